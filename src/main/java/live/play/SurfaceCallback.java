package live.play;

import android.view.SurfaceHolder;

import com.nornezo.iptv.player.WasuLivePlayerView;

public class SurfaceCallback implements SurfaceHolder.Callback {

    public final WasuLivePlayerView playerView;

    public SurfaceCallback(WasuLivePlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Surface creation and destruction are forwarded to the player's observer. Size and format
        // changes are not forwarded.
        playerView.livePlayer.observer.onSurfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        playerView.livePlayer.observer.onSurfaceDestroyed();
    }
}
