/*
 * Wraps a PlayerView placed inside a caller's FrameLayout and exposes live, replay and time-shift
 * playback through it. Playback commands (start, pause, resume, seek, stop) are posted to a
 * main-looper Handler, so they run on the main thread in the order they were issued, while the
 * getters read the view directly on the caller's thread. Internal integer codes for player state
 * and aspect ratio are translated to and from the public PlayerState and VideoRatio values. Time
 * shift is exchanged with callers in seconds and converted to milliseconds for the view. destroy
 * tears down the view and its player and detaches both callbacks.
 */
package com.ixrevan.living.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrevan.living.sdk.api.interfaces.PlayCallback;
import com.ixrevan.living.sdk.api.model.PlayerState;
import com.ixrevan.living.sdk.api.model.VideoRatio;
import com.ixrevan.living.sdk.MpLog;
import com.ixrevan.living.sdk.PlayerTypes;
import com.ixrevan.living.sdk.PlayerView;
import com.ixrevan.living.sdk.PreviewCenter;
import com.ixrevan.living.sdk.MediaListPlayerApi;
import com.ixrevan.living.sdk.AbstractPlayer;

/**
 * 播放器
 */
public class LivingPlayer {
    /**
     * Bound to the main looper, so every posted command runs on the UI thread whatever thread
     * called it.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * May be null, so each direct use is guarded; it is passed to the view on every play call and
     * cleared by destroy.
     */
    private PlayCallback playCallback;
    private PlayerView playerView;

    /**
     * 直播
     *
     * @param container    播放容器
     * @param playCallback 播放回调
     */
    public LivingPlayer(FrameLayout container, PlayCallback playCallback) {
        // The view is created and attached synchronously here rather than posted, so construction
        // must already be on the main thread.
        if (!LiveSdkTool.isMainThread()) {
            throw new IllegalStateException("must in main thread");
        }
        if (container == null) {
            throw new IllegalArgumentException("container must not be null");
        }
        // The view fills the container through MATCH_PARENT layout params; the container itself is
        // not kept.
        playerView = new PlayerView(container.getContext());
        this.playCallback = playCallback;
        container.addView(playerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 获取直播频道Id
     *
     * @return 直播频道ID
     */
    public String getCurChannelId() {
        return playerView.getCurChannelId();
    }

    /**
     * 获取当前播放位置
     */
    public long getCurrentTime() {
        return playerView.getCurrentTime();
    }

    /**
     * 获取视频总时长
     */
    public long getDuration() {
        return playerView.getDuration();
    }

    /**
     * 获取最大时移时间（秒）
     */
    public long getMaxTimeShift() {
        // Integer division by 1000 turns the view's value into seconds, e.g. 7,200,000 becomes
        // 7200; without a view the fallback is 2*60*60 = 7200 seconds.
        if (playerView != null) {
            return playerView.getMaxTimeShift() / 1000;
        }
        return 2 * 60 * 60;
    }

    /**
     * 获取播放状态
     *
     * @return PlayerState 播放器状态
     */
    public PlayerState getPlayerState() {
        // Starts as Destroyed, and that value is also kept for any view code outside -1 to 5.
        PlayerState state = PlayerState.Destroyed;
        if (playerView != null) {
            switch (playerView.getPlayerState()) {
                case -1:
                    //播放错误
                    state = PlayerState.Error;
                    break;
                case 0:
                    //播放器未初始化
                    state = PlayerState.Idle;
                    break;
                case 1:
                    //播放器初始化中
                    state = PlayerState.Preparing;
                    break;
                case 2:
                    //播放器初始化完位置
                    state = PlayerState.Prepared;
                    break;
                case 3:
                    //播放中
                    state = PlayerState.Playing;
                    break;
                case 4:
                    //播放暂停
                    state = PlayerState.Paused;
                    break;
                case 5:
                    //播放结束
                    state = PlayerState.PlaybackCompleted;
                    break;
                default:
            }
        }
        return state;
    }

    /**
     * 获取时移偏移时间
     */
    public long getTimeShiftOffset() {
        if (playerView != null) {
            return playerView.getTimeShiftOffset();
        }
        return 0;
    }

    /**
     * 获取视频高度
     */
    public int getVideoHeight() {
        if (playerView != null) {
            return playerView.getVideoHeight();
        }
        return 0;
    }

    /**
     * 获取视频宽高比
     */
    public int getVideoRatio() {
        if (playerView != null) {
            if (playerView != null) {
                // Internal codes 1, 2, 3 and 5 map to FILL, 16:9, 4:3 and 2.35:1; any other code
                // falls through to return 0.
                int videoRatio = playerView.getVideoRatio();
                if (videoRatio == 1) {
                    return VideoRatio.RATIO_FILL;
                } else if (videoRatio == 2) {
                    return VideoRatio.RATIO_16_9;
                } else if (videoRatio == 3) {
                    return VideoRatio.RATIO_4_3;
                } else if (videoRatio == 5) {
                    return VideoRatio.RATIO_235_100;
                }
            }
        }
        return 0;
    }

    /**
     * 获取视频宽度
     */
    public int getVideoWidth() {
        if (playerView != null) {
            return playerView.getVideoWidth();
        }
        return 0;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Posted rather than run inline, so a pause issued right after a start runs after the
        // start, in issue order.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                playerView.setPlaying(false);
            }
        });
    }

    /**
     * 重新开始播放
     */
    public void resume() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                playerView.setPlaying(true);
            }
        });
    }

    /**
     * 跳转到指定播放位置
     */
    public void seekTo(final long time) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reaches into the view's current player, which is cast to AbstractPlayer; if
                // there is no player or no list player yet, the seek is dropped.
                PlayerTypes player = playerView.basePlayer;
                if (player != null) {
                    AbstractPlayer abstractPlayer = (AbstractPlayer) player;
                    MpLog.info("AbsPlayer", "seekTo", "time : " + time);
                    MediaListPlayerApi listPlayer = abstractPlayer.player;
                    if (listPlayer != null) {
                        // a seek to within 6 s of the live point (or with keepLiveEdge set) stays at the live edge
                        if (time <= -6000L) {
                            if (abstractPlayer.keepLiveEdge) {
                                abstractPlayer.atLiveEdge = true;
                            } else if (abstractPlayer.atLiveEdge && time < -6000L) {
                                abstractPlayer.atLiveEdge = false;
                            }
                        } else {
                            abstractPlayer.atLiveEdge = true;
                        }
                        // The time is forwarded unchanged, after the live-edge flag has been
                        // updated.
                        listPlayer.seekTo(time);
                    }
                }
            }
        });
    }

    /**
     * 设置视频宽高比
     */
    public void setVideoRatio(int ratio) {
        // Inverse of getVideoRatio: 2.35:1 becomes 5, 16:9 becomes 2, 4:3 becomes 3 and FILL
        // becomes 1, while an unrecognised ratio sends 0 to the view.
        int finalRatio = 0;
        if (ratio == VideoRatio.RATIO_235_100) {
            finalRatio = 5;
        } else if (ratio == VideoRatio.RATIO_16_9) {
            finalRatio = 2;
        } else if (ratio == VideoRatio.RATIO_4_3) {
            finalRatio = 3;
        } else if (ratio == VideoRatio.RATIO_FILL) {
            finalRatio = 1;
        }
        // Unlike the playback commands, this runs on the caller's thread and is not posted.
        if (playerView != null) {
            playerView.setVideoRatio(finalRatio);
        }
    }

    /**
     * 播放视频
     */
    public void startBackward(final String channelId, final String programId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty or null program id resets the view and reports error code 304310
                // instead of playing.
                if (TextUtils.isEmpty(programId)) {
                    playerView.reset();
                    if (playCallback != null) {
                        playCallback.onError(304310);
                    }
                } else {
                    // Offset 0 requests the replay of programId with no time shift.
                    playerView.play(channelId, programId, 0, playCallback);
                }
            }
        });
    }

    /**
     * 播放
     */
    public void startLive(final String channelId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(channelId)) {
                    playerView.reset();
                    if (playCallback != null) {
                        playCallback.onError(304310);
                    }
                } else {
                    // A null program id with offset 0 asks the view for live playback of the
                    // channel.
                    playerView.play(channelId, null, 0, playCallback);
                }
            }
        });
    }

    /**
     * 时移
     */
    public void startTimeShift(final String channelId, final long timeOffset) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(channelId)) {
                    playerView.reset();
                    if (playCallback != null) {
                        playCallback.onError(304310);
                    }
                } else {
                    // Clamps the offset to 0 through getMaxTimeShift() seconds, e.g. 9000 with a
                    // 7200 maximum becomes 7200 and -5 becomes 0.
                    long offset = timeOffset;
                    if (offset < 0) {
                        offset = 0;
                    } else if (offset > getMaxTimeShift()) {
                        offset = getMaxTimeShift();
                    }
                    // Seconds are converted to milliseconds here, so 7200 becomes 7,200,000.
                    playerView.play(channelId, null, offset * 1000, playCallback);
                }
            }
        });
    }

    /**
     * 停止播放
     */
    public void stop() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Resets playback but leaves the view attached and usable, unlike destroy.
                playerView.reset();
            }
        });
    }

    /**
     * 销毁播放器
     */
    public void destroy() {
        // On the main thread the teardown runs inline; from any other thread it re-posts itself so
        // the view is only touched on the UI thread.
        if (LiveSdkTool.isMainThread()) {
            playerView.destroyed = true; // 标识播放器已销毁
            playerView.isComplete = playerView.hasError = false; // 重置
            playerView.stopTimeShiftTimer();
            // Drops every pending message on the time-shift handler after its timer is stopped.
            playerView.timeShiftHandler.removeCallbacksAndMessages(null);
            PlayerTypes player = playerView.basePlayer;
            // The player is destroyed before the reference is cleared, so no later view code
            // reaches a released player.
            if (player != null) {
                ((AbstractPlayer) player).destroy();
                playerView.basePlayer = null;
            }
            // Stops the progress timer held by the shared PreviewCenter singleton, not one owned
            // by this player.
            PreviewCenter.getInstance().stopProgressTimer();
            if (null != playerView.getParent()) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            // Both the view's callback and this wrapper's callback are cleared, so neither side
            // reports events after teardown.
            this.playerView.playCallback = null;
            this.playCallback = null;
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    destroy();
                }
            });
        }
    }
}
