/*
 * Callback that receives the error an engine hit while playing.
 */
package com.dalsaria.standard.live.player.listener;

public interface OnErrorListener {
    void onError(Throwable throwable);
}
