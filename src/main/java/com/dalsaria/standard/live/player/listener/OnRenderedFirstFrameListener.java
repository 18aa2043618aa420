/*
 * Callback for when an engine has drawn its first video frame.
 */
package com.dalsaria.standard.live.player.listener;

public interface OnRenderedFirstFrameListener {
    void onRenderedFirstFrame();
}
