package com.ixrevan.living.sdk;

/**
 * The preview listener a PlayerView registers with PreviewCenter; it leads back to that view, so
 * LivingSdkImp.updateAccount can reach the view's PlayCallback.
 */
public class PlayerViewPreviewCallback implements SdkMarker {
    public PlayerView playerView;

    public PlayerViewPreviewCallback(PlayerView playerView) {
        this.playerView = playerView;
    }
}
