/*
 * Lifecycle states a player can be in, from Error to Destroyed.
 */
package com.ixrevan.living.sdk.api.model;

/**
 * 播放器状态
 */
public enum PlayerState {
    Error, Idle, Preparing, Prepared, Playing, Paused, PlaybackCompleted, Destroyed
}
