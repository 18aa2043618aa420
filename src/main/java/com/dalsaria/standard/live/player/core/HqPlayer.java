/*
 * A facade that drives one playback engine, picked from the manager's player sequence at its
 * current index. It registers itself as the engine's prepared, seek, completion, error and
 * first-frame listener, and turns those callbacks into HqPlayerState values. Each state change or
 * error is forwarded to a controller held by weak reference. The expected order is construction,
 * which calls switchPlayer, then setDataSource, prepareAsync, then start, pause, seek and stop.
 * Most calls do nothing when no engine exists and log any exception they catch; setDataSource and
 * prepareAsync also report the failure as an error state.
 */
package com.dalsaria.standard.live.player.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.dalsaria.standard.live.player.HqMediaPlayerManager;
import com.dalsaria.standard.live.player.constant.HqPlayerState;
import com.dalsaria.standard.live.player.constant.HqPlayerType;
import com.dalsaria.standard.live.player.controller.IHqController;
import com.dalsaria.standard.live.player.listener.OnCompletionListener;
import com.dalsaria.standard.live.player.listener.OnErrorListener;
import com.dalsaria.standard.live.player.listener.OnPreparedListener;
import com.dalsaria.standard.live.player.listener.OnRenderedFirstFrameListener;
import com.dalsaria.standard.live.player.listener.OnSeekToListener;
import com.dalsaria.standard.live.player.player.ExoPlayer;
import com.dalsaria.standard.live.player.player.IjkPlayer;
import com.dalsaria.standard.live.player.player.SystemPlayer;
import com.dalsaria.xlog.XLog;

import java.lang.ref.WeakReference;

/**
 * IjkPlayer MediaPlayer 的代理类
 */

public final class HqPlayer implements IHqPlayer, OnPreparedListener, OnSeekToListener, OnCompletionListener, OnErrorListener, OnRenderedFirstFrameListener {

    private static final String TAG = HqPlayer.class.getSimpleName();

    /**
     * The last state recorded by this facade. It changes on calls and callbacks here, not by
     * polling the engine.
     */
    private HqPlayerState mPlayerState;
    /**
     * A weak reference, so the controller can be collected. getHqController then returns null and
     * notifications are skipped.
     */
    private WeakReference<IHqController> hqControllerRef;
    /**
     * Null after release until switchPlayer creates a new engine.
     */
    private IPlayer player;
    /**
     * A manual size override, where 0 means unset. These values survive switchPlayer, but a new
     * engine receives them only when setOriginSize is called again.
     */
    private int originWidth, originHeight;//手动重置后的 视频大小

    public HqPlayer(Context context) {
        mPlayerState = HqPlayerState.PLAYER_STATE_IDLE;
        // The engine is built with the application context, not the context that was passed in.
        switchPlayer(context.getApplicationContext());
    }

    @Override
    public void onHqPlayerStateChanged(HqPlayerState playerState) {
        // The state is stored even when no controller is attached, so getHqPlayerState stays
        // current.
        mPlayerState = playerState;
        IHqController controller = getHqController();
        if (controller != null) {
            controller.onPlayerStateChanged(playerState);
        }
    }

    public int getOriginWidth() {
        return originWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    @Override
    public void onPlayerError(Throwable e) {
        // Only setDataSource, prepareAsync and engine onError callbacks reach here. Failures in
        // start, pause, stop, seek and reset are only logged.
        mPlayerState = HqPlayerState.PLAYER_STATE_ERROR;
        IHqController controller = getHqController();
        if (controller != null) {
            controller.onPlayerError(e);
        }
    }

    private IHqController getHqController() {
        return hqControllerRef == null ? null : hqControllerRef.get();
    }

    @Override
    public HqPlayerState getHqPlayerState() {
        return mPlayerState;
    }

    @Override
    public void onHqPlayerAttached(IHqController controller) {
        // A null controller is ignored, and any existing controller stays attached.
        if (controller == null) {
            return;
        }
        IHqController hqController = getHqController();
        if (hqController != null) {
            // The previous controller is told it is detached before it is replaced. Re-attaching
            // the same controller detaches it and then attaches it again.
            hqController.onPlayerDetached();
        }
        hqControllerRef = new WeakReference<>(controller);
        controller.onPlayerAttached(this);
    }

    @Override
    public void setOriginSize(int originWidth, int originHeight) {
        this.originHeight = originHeight;
        this.originWidth = originWidth;
        if (player != null) {
            player.setOriginSize(originWidth, originHeight);
        }
    }

    @Override
    public void switchPlayer(Context context) {
        // Releasing first discards the old engine. The index comes from the manager, so it must be
        // valid for the sequence array.
        release();
        int currentPlayerSequenceIndex = HqMediaPlayerManager.getInstance().getCurrentPlayerSequenceIndex();
        HqPlayerType[] playerSequence = HqMediaPlayerManager.getInstance().getHqPlayerOption().getPlayerSequence();
        XLog.i(TAG, "switchPlayer: " + playerSequence[currentPlayerSequenceIndex]);
        switch (playerSequence[currentPlayerSequenceIndex]) {
            case SYSTEM_PLAYER: {
                player = new SystemPlayer();
                break;
            }
            case EXO_PLAYER: {
                player = new ExoPlayer(context);
                break;
            }
            case IJK_PLAYER_HARD: {
                player = new IjkPlayer(true);
                break;
            }
            case IJK_PLAYER_SOFT: {
                player = new IjkPlayer(false);
                break;
            }
            default:
        }
        // Listeners set earlier through the setOn*Listener methods are not carried over, because
        // this new engine gets this facade as every listener.
        player.setOnPreparedListener(this);
        player.setOnSeekToListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnRenderedFirstFrameListener(this);
        // Set after release, so a new engine always starts from IDLE.
        mPlayerState = HqPlayerState.PLAYER_STATE_IDLE;
    }

    @Override
    public String getDataSource() {
        return player.getDataSource();
    }

    @Override
    public void setDataSource(String path) {
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            Log.e(TAG, "HqPlayer.setDataSource-->", e);
            onPlayerError(e);
        }
    }

    @Override
    public void prepareAsync() {
        try {
            // The loop count from the manager's option is applied before preparing. PREPARING is
            // reported only when prepareAsync returns without throwing.
            setLoop(HqMediaPlayerManager.getInstance().getHqPlayerOption().getLoopCount());
            player.prepareAsync();
            onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_PREPARING);
        } catch (Exception e) {
            Log.e(TAG, "HqPlayer.prepareAsync-->", e);
            onPlayerError(e);
        }
    }

    @Override
    public void start() {
        try {
            if (player != null) {
                player.start();
                // PLAYING_CLEAR is reported as soon as start returns, without waiting for an
                // engine callback.
                onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_PLAYING_CLEAR);
            }
        } catch (Exception e) {
            Log.e(TAG, "HqPlayer.start-->", e);
        }
    }

    @Override
    public void pause() {
        try {
            if (player != null) {
                player.pause();
                onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_PAUSED);
            }
        } catch (Exception e) {
            Log.e(TAG, "HqPlayer.pause-->", e);
        }
    }

    @Override
    public void stop() {
        try {
            if (player != null) {
                player.stop();
            }
            // STOPPED is reported even when there is no engine.
            onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_STOPPED);
        } catch (Exception e) {
            Log.e(TAG, "HqPlayer.stop-->", e);
        }
    }


    @Override
    public void seekTo(long time) {
        try {
            // The system player is not asked to seek while it is still preparing. This matches the
            // -1 returned by getDuration in that state.
            if (getPlayerType() == HqPlayerType.SYSTEM_PLAYER && getHqPlayerState() == HqPlayerState.PLAYER_STATE_PREPARING) {
                return;
            }
            // Seek state is not set here. The engine's buffering callbacks drive it through
            // onSeekTo.
            player.seekTo(time);
            XLog.i(TAG, "seekTo" + time);
        } catch (Exception e) {
            Log.e(TAG, "HqPlayer.seekTo-->", e);
        }
    }

    @Override
    public void reset() {
        try {
            player.reset();
            XLog.i(TAG, "HqPlayer.reset-->");
        } catch (Exception e) {
            Log.e(TAG, "HqPlayer.reset-->", e);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // IDLE is set before the engine is released. If release throws, the engine reference
            // is left in place.
            mPlayerState = HqPlayerState.PLAYER_STATE_IDLE;
            try {
                player.release();
                player = null;
                XLog.i(TAG, "HqPlayer.release-->");
            } catch (Exception e) {
                Log.e(TAG, "HqPlayer.release-->", e);
            }
        }
    }

    @Override
    public void setVolume(float value) {
        if (player != null) {
            player.setVolume(value);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            if (player != null) {
                player.setSurface(surface);
            }
        } catch (Exception e) {
            Log.d(TAG, "HqPlayer.setSurface-->", e);
        }
    }

    @Override
    public boolean isPlaying() {
        if (player == null) {
            return false;
        } else {
            return player.isPlaying();
        }
    }

    @Override
    public int getOriginVideoWidth() {
        if (player == null) {
            return -1;
        } else {
            // A positive override wins. For example, after setOriginSize(1280, 720) this returns
            // 1280 whatever size the engine reports.
            return originWidth > 0 ? originWidth : player.getOriginVideoWidth();
        }
    }

    @Override
    public int getOriginVideoHeight() {
        if (player == null) {
            return -1;
        } else {
            return originHeight > 0 ? originHeight : player.getOriginVideoHeight();
        }
    }

    @Override
    public int getVideoWidth() {
        // Returns 0 with no engine, unlike the -1 from the origin-size and position getters.
        if (player != null) {
            return player.getVideoWidth();
        } else {
            return 0;
        }
    }

    @Override
    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        } else {
            return 0;
        }
    }

    @Override
    public long getCurrentPosition() {
        if (player == null) {
            return -1;
        } else {
            return player.getCurrentPosition();
        }
    }

    @Override
    public long getDuration() {
        if (getPlayerType() == HqPlayerType.SYSTEM_PLAYER && getHqPlayerState() == HqPlayerState.PLAYER_STATE_PREPARING) {
            return -1;
        }
        if (player == null) {
            return -1;
        } else {
            return player.getDuration();
        }
    }

    /**
     * Passes the listener straight to the engine. switchPlayer registers this facade through the
     * same setters.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        if (player == null) {
            return;
        }
        player.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(listener);
    }

    @Override
    public void setOnSeekToListener(OnSeekToListener listener) {
        if (player == null) {
            return;
        }
        player.setOnSeekToListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        if (player == null) {
            return;
        }
        player.setOnErrorListener(listener);
    }

    @Override
    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        if (player == null) {
            return;
        }
        player.setOnRenderedFirstFrameListener(listener);
    }

    @Override
    public void clearVideoSurface() {
        if (player == null) {
            return;
        }
        player.clearVideoSurface();
    }

    @Override
    public void setLoop(int loopCount) {
        if (player == null) {
            return;
        }
        player.setLoop(loopCount);
    }

    @Override
    public void onPrepared(IPlayer player) {
        // When pause was requested before preparation finished, the pause is applied again and
        // PAUSED is reported instead of PREPARED.
        if (getHqPlayerState() == HqPlayerState.PLAYER_STATE_PAUSED) {
            pause();
        } else {
            onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_PREPARED);
        }
    }

    @Override
    public void onSeekTo(IPlayer player, int what) {
        XLog.i(TAG, what + " onSeekTo  " + player.getDuration() + "  " + player.getCurrentPosition());
        XLog.i(TAG, what + " onSeekTo  " + getHqPlayerState());
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            //缓冲开始 SEEKING
            onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_SEEKING_SHOW);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            //缓冲结束
            if (getHqPlayerState() == HqPlayerState.PLAYER_STATE_PAUSED) {
                // A pause made before the seek finished takes priority over playing.
                onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_PAUSED);
            } else if (isPlaying()) {
                //SEEKING END
                if (player.getDuration() != 0) {//直播时总时长为0
                    //当前位置超过总时长或距结尾不足1500ms时视为播放完成
                    if (player.getCurrentPosition() <= player.getDuration() && Math.abs(player.getCurrentPosition() - player.getDuration()) > 1500) {
                        onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_PLAYING_CLEAR);
                    } else {
                        onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_COMPLETED);
                        // The engine is paused directly and not through this.pause(), so the
                        // COMPLETED state just reported is not replaced by PAUSED.
                        player.pause();
                    }
                } else {
                    // With a duration of 0 the end-of-media check is skipped and playback simply
                    // resumes.
                    onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_PLAYING_CLEAR);
                }
            } else {
                //SEEKING END
                onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_PAUSED);
            }
        }
    }

    @Override
    public void onCompletion(IPlayer player) {
        // Reports COMPLETED directly, with no position check.
        onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_COMPLETED);
    }

    @Override
    public HqPlayerType getPlayerType() {
        // A null engine fails every instanceof test and yields UNKNOWN_PLAYER. Ijk engines report
        // their own hard or soft type.
        return player instanceof ExoPlayer ? HqPlayerType.EXO_PLAYER
                : player instanceof IjkPlayer ? ((IjkPlayer) player).getIjkPlayerType()
                : player instanceof SystemPlayer ? HqPlayerType.SYSTEM_PLAYER
                : HqPlayerType.UNKNOWN_PLAYER;
    }

    @Override
    public void onError(Throwable throwable) {
        onPlayerError(throwable);
    }

    @Override
    public void onRenderedFirstFrame() {
        // The first rendered frame is treated as the start of playback.
        onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_PLAYING_CLEAR);
    }
}
