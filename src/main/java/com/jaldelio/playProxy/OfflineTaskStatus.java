/*
 * Stages of an offline download; a new OfflineTask starts at ready.
 */
package com.jaldelio.playProxy;

public enum OfflineTaskStatus {
    ready,
    running,
    paused,
    finished,
    failed
}
