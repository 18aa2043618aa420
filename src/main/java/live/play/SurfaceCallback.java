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
        // Surface creation and destruction are forwarded to the player's play statistic. Size and
        // format changes are not forwarded.
        playerView.playState.mStatistic.onSurfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        playerView.playState.mStatistic.onSurfaceDestroyed();
    }
}
