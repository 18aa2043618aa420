/*
 * Wraps the SDK's LivingPlayer as a BasePlayVideoView. The constructor adds a full-window
 * FrameLayout and only then builds the player inside it, so the container must exist first. open
 * takes the JSON play bean made by HuBeiLiveRequest and starts live, playback or time-shift play
 * by channel id, while the transport methods forward straight to the player. SDK play events are
 * passed on to the registered OnPlayerStateListener, and isUserSeeking is shared between seekTo
 * and onSeeking so the listener can tell a requested seek from other seeks.
 */
package com.dalsaria.standard.live.livemanager.area.hubei;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.player.BasePlayVideoView;
import com.dalsaria.standard.live.player.OnPlayerStateListener;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.xlog.XLog;
import com.ixrevan.living.sdk.api.LivingPlayer;
import com.ixrevan.living.sdk.api.interfaces.PlayCallback;
import com.ixrevan.living.sdk.api.model.PlayerState;

public class HuBeiPlayView extends BasePlayVideoView {
    private final static String TAG = HuBeiPlayView.class.getSimpleName();
    /** The SDK's error for a play its preview gate refuses (PlayerView.play). */
    public final static int PREVIEW_OVER = 304308;
    private LivingPlayer livingPlayer;
    /**
     * Set by seekTo and cleared by the next onSeeking, which reports it.
     */
    private boolean isUserSeeking;
    /**
     * May be null; every forwarding callback checks it before use.
     */
    private OnPlayerStateListener onPlayStateListener;
    private FrameLayout frameLayoutContainer;
    private ConstraintLayout.LayoutParams containLayoutParam;

    public HuBeiPlayView(Context context) {
        super(context);
        addPlayerContainerView(context);
        initPlayer();
    }

    private void addPlayerContainerView(Context context) {
        frameLayoutContainer = new FrameLayout(context);
        // The view is added before its layout params are read, because a child gets default params
        // from its parent only when added; the cast below expects those params to be the
        // ConstraintLayout kind.
        addView(frameLayoutContainer);
        containLayoutParam = ((ConstraintLayout.LayoutParams) frameLayoutContainer.getLayoutParams());
        containLayoutParam.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        containLayoutParam.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        containLayoutParam.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        containLayoutParam.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        // Sized to the whole window and pinned on all four sides to the parent.
        containLayoutParam.width = ResUtil.getWindowWidth();
        containLayoutParam.height = ResUtil.getWindowHeight();

        frameLayoutContainer.setLayoutParams(containLayoutParam);
    }

    @Override
    public void setOnPlayStateListener(OnPlayerStateListener onPlayStateListener) {
        this.onPlayStateListener = onPlayStateListener;
    }

    @Override
    public void release() {
        livingPlayer.destroy();
    }

    @Override
    public boolean isPlaying() {
        // Any player state other than PlayerState.Playing reports false.
        return livingPlayer.getPlayerState() == PlayerState.Playing;
    }

    @Override
    public void pause() {
        livingPlayer.pause();
    }

    @Override
    public void start() {
        // Resumes the current stream; it does not start one, which is done by open.
        livingPlayer.resume();
    }

    @Override
    public void stop() {
        livingPlayer.stop();
    }

    @Override
    public void open(String channelPlayBeanUrl, int decodeType) {
        XLog.i(TAG, " hubei start player");
        // A null or empty string starts nothing.
        if (!TextUtils.isEmpty(channelPlayBeanUrl)) {
            CommonChannelPlayBean channelPlayBean = FastJsonUtil.getInstance().fromJson(channelPlayBeanUrl, CommonChannelPlayBean.class);
            // A bean whose play type matches none of the three kinds plays nothing.
            if (LiveJudgeUtil.isLive(channelPlayBean.getPlayType())) {
                livingPlayer.startLive(channelPlayBean.getChannelId());
            } else if (LiveJudgeUtil.isPlayBack(channelPlayBean.getPlayType())) {
                livingPlayer.startBackward(channelPlayBean.getChannelId(), channelPlayBean.getEpgId());
            } else if (LiveJudgeUtil.isTimeShift(channelPlayBean.getPlayType())) {
                // The offset is given in seconds back from now: if btime lies 90,000 ms before the
                // current time, 90,000 / 1000 passes 90.
                livingPlayer.startTimeShift(channelPlayBean.getChannelId(), (TimeUtil.getCurrentTimeMill() - channelPlayBean.getBTimeShift()) / 1000);
            }
        }
    }

    @Override
    public int getVideoWidth() {
        return livingPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return livingPlayer.getVideoHeight();
    }

    @Override
    public void changeViewSize(int width, int height, boolean isExactSize) {
        // SDK ratio modes: 4 full window, 0 source size, 2 for 16:9, 3 for 4:3
        if (width == ResUtil.getWindowWidth() && height == ResUtil.getWindowHeight()) {
            livingPlayer.setVideoRatio(4);
        } else if (width == getVideoWidth() && height == getVideoHeight()) {
            livingPlayer.setVideoRatio(0);
        } else if (width == 16 && height == 9) {
            livingPlayer.setVideoRatio(2);
        } else if (width == 4 && height == 3) {
            livingPlayer.setVideoRatio(3);
        }

    }

    @Override
    public long getCurrentTime() {
        return livingPlayer.getCurrentTime();
    }

    @Override
    public long getTotalTime() {
        return livingPlayer.getDuration();
    }

    @Override
    public void seekTo(long time) {
        // The flag is raised after the request, so the following onSeeking is reported as a
        // requested seek.
        livingPlayer.seekTo(time);
        isUserSeeking = true;
    }

    @Override
    public Bitmap getCurrentPlayBitmap() {
        return null;
    }

    @Override
    public String getPlayUrl() {
        // This player has no URL to report; streams are chosen by channel id in open.
        return null;
    }

    private void initPlayer() {
        // Built on the container, so the SDK draws the video into the full-window FrameLayout.
        livingPlayer = new LivingPlayer(frameLayoutContainer, new PlayCallback() {
            @Override
            public void onPrepared() {
                XLog.i(TAG, "onPrepared");
                if (onPlayStateListener != null) {
                    onPlayStateListener.onVideoPrepared();
                }
            }

            @Override
            public void onStartPlaying() {
                XLog.i(TAG, "onStartPlaying");
                if (onPlayStateListener != null) {
                    onPlayStateListener.onVideoPlaying();
                }
            }

            @Override
            public void onStopPlaying() {
                XLog.i(TAG, "onStopPlaying");
            }

            @Override
            public void onPausePlaying() {
                XLog.i(TAG, "onPausePlaying");
            }

            @Override
            public void onResumePlaying() {
                XLog.i(TAG, "onResumePlaying");
            }

            @Override
            public void onPreviewMode(boolean isPreview) {
                XLog.i(TAG, "onPreviewMode isPreview=" + isPreview);
            }

            @Override
            public void onPreviewComplete() {
                XLog.i(TAG, "onPreviewComplete");
                if (onPlayStateListener != null) {
                    // The SDK has stopped the non-VIP preview; the app hears it under the code the
                    // SDK gives when that same preview gate refuses a play without an account.
                    onPlayStateListener.onVideoPlayError(PREVIEW_OVER, "");
                }
            }

            @Override
            public void onProgress(long currentTime, long duration) {
                XLog.i(TAG, "onProgress time=" + currentTime + ", totalTime=" + duration);
            }

            @Override
            public void onBufferingUpdate(int progress) {
                XLog.i(TAG, "onBufferingUpdate percent=" + progress);
            }

            @Override
            public void onSeeking() {
                XLog.i(TAG, "onSeeking");
                if (onPlayStateListener != null) {
                    // Reports whether this seek came from seekTo, then clears the flag so later
                    // seeks count as not requested.
                    onPlayStateListener.onVideoSeekTo(isUserSeeking);
                    if (isUserSeeking) {
                        isUserSeeking = false;
                    }
                }
            }

            @Override
            public void onSeekComplete() {
                XLog.i(TAG, "onSeekComplete");
            }

            @Override
            public void onBufferingStart() {
                XLog.i(TAG, "onBufferingStart");
                if (onPlayStateListener != null) {
                    // Buffering is reported through the same seek callback with false, and
                    // onBufferingEnd reports playing again.
                    onPlayStateListener.onVideoSeekTo(false);
                }
            }

            @Override
            public void onBufferingEnd() {
                XLog.i(TAG, "onBufferingEnd");
                if (onPlayStateListener != null) {
                    onPlayStateListener.onVideoPlaying();
                }
            }

            @Override
            public void onComplete() {
                XLog.i(TAG, "onComplete");
                if (onPlayStateListener != null) {
                    onPlayStateListener.onVideoCompleted();
                }
            }

            @Override
            public void onError(int errType) {
                XLog.i(TAG, "onError errorType=" + errType);
                if (onPlayStateListener != null) {
                    // The SDK error type is passed on unchanged, with an empty message.
                    onPlayStateListener.onVideoPlayError(errType, "");
                }
            }
        });
    }

}
