/*
 * Receives one stream result, tagged with the request key it answers.
 */
package com.ixrevan.living.sdk;

public interface StreamCallback {
    void onStreamReady(PlaybackSession session, String requestId);

    void onStreamError(String error, String requestId);
}
