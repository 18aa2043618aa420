/*
 * A FrameLayout that plays a channel's live stream, a time-shifted live stream or a program, and
 * relays the player's numbered media events to a PlayCallback. play checks the preview quota in
 * PreviewCenter, then asks LivingController for the stream. When the reply still matches
 * curPlayKey, it builds and signs a URL and opens it through playUrl. Media events are reposted to
 * the main thread, where onMediaEvent1 updates the shared flags hasError, isComplete and
 * curPlayKey, starts or stops the preview timer, and reports start, stop, completion and error
 * events. While paused with time shift on, a once-per-second message grows timeShiftOffset, and
 * setPlaying uses that offset to resume.
 */
package com.ixrevan.living.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ixrevan.living.sdk.api.LivingSdkImp;
import com.ixrevan.living.sdk.api.interfaces.PlayCallback;

import java.util.Timer;

/**
 * 直播播放器，支持直播和回看
 */
public class PlayerView extends FrameLayout {
    /**
     * Main-thread handler for message 1: each tick adds 1000 ms to timeShiftOffset and reschedules
     * itself, but only while the player reports state 4 and time shift is on. Ninety ticks give
     * 90000 ms; the chain ends when either check fails or stopTimeShiftTimer removes it.
     */
    public Handler timeShiftHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (getPlayerState() == 4 && timeShiftEnabled) {
                    timeShiftOffset += 1000;
                    LiveLog.debug(TAG, "MSG_TIME_SHIFT " + timeShiftOffset);
                    if (timeShiftEnabled) {
                        timeShiftHandler.sendEmptyMessageDelayed(1,1000);
                    }
                }
            }
        }
    };
    private static final String TAG = "PlayerView";

    /**
     * 视频渲染
     */
    public PlayerTypes basePlayer;
    /**
     * Full-size child that hosts the video output; kept INVISIBLE until a start event arrives for
     * the current key.
     */
    public FrameLayout playerContainer;

    /**
     * 回调接口
     */
    public PlayCallback playCallback;
    /**
     * Set in the constructor; it reposts every event to the main looper, so the state below is
     * changed by events only on that thread.
     */
    public MediaEventListener mediaListener;

    /**
     * 播放标记变量
     */
    public static final int zero = 0;
    /**
     * Once true, every later media event is ignored until releasePlayer clears it; set by a play
     * error or by the end of the preview.
     */
    public Boolean hasError = false;
    /**
     * Keeps a completion event from being handled twice for one play.
     */
    public Boolean isComplete = false;

    public Boolean destroyed = false;
    /**
     * Key of the play in progress; null means none, and both stream replies for other keys and
     * start events with no key are dropped.
     */
    public ProgramKey curPlayKey = null;
    /**
     * Text of the key last played, kept after curPlayKey is cleared so stop, error and completion
     * reports can still name it.
     */
    public String curKeyDesc = null;
    /**
     * Starts true, so a stop event reaches onStopPlaying only after reset has cleared it, and then
     * once.
     */
    public boolean stopNotified = true;
    public int videoRatio = zero;
    /**
     * Counts layout passes without a size change; after each change, up to two such passes still
     * resize the video and later ones are skipped.
     */
    public int layoutRetry = 0;
    /**
     * Milliseconds; set from the play offset and grown by the time-shift ticks while paused.
     */
    public long timeShiftOffset;
    /**
     * Two hours in milliseconds, 2 * 60 * 60 * 1000 = 7200000; resuming with a larger offset falls
     * back to live.
     */
    public long maxTimeShift = 2 * 60 * 60 * 1000;
    /**
     * Turned on when a stream reply is accepted, and off again for a program played as a closed
     * start-to-end range.
     */
    public Boolean timeShiftEnabled = false;

    /**
     * 预览监听器，用于接口预览结束
     */
    public SdkMarker previewListener = new PreviewEndListener();

    /**
     * 预览时长用完时由 PreviewCenter 调用
     */
    public class PreviewEndListener extends PlayerViewPreviewCallback {
        /**
         * Binds this listener to the enclosing view through the superclass.
         */
        public PreviewEndListener() {
            super(PlayerView.this);
        }

        /**
         * releasePlayer clears hasError, so hasError is set to true only afterwards; this keeps
         * events still queued from the old player from being handled.
         */
        public void onPreviewEnd(ProgramKey key) {
            LiveLog.debug(TAG, "onPreviewEnd " + key.toString());
            if (basePlayer != null) {
                releasePlayer();
            }
            hasError = true;
            curPlayKey = null;
            isComplete = false;
            if (playCallback != null) {
                playCallback.onPreviewComplete();
            }
        }
    }

    /**
     * 构造函数，初始化播放器
     */
    public PlayerView(Context context) {
        super(context);
        // Events are reposted to timeShiftHandler's main looper, so onMediaEvent1 runs on the main
        // thread in arrival order.
        mediaListener = new MediaEventListener() {
            @Override
            public void onMediaEvent(int eventType, Bundle bundle) {
                timeShiftHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMediaEvent1(eventType, bundle);
                    }
                });
            }
        };
        // Builds the container and a first player; a later play releases that player, and playUrl
        // then creates a fresh one.
        initPlayer();
    }

    /**
     * 处理播放事件
     */
    private void onMediaEvent1(int eventType, Bundle bundle) {
        // After an error or a preview end, all events are ignored until releasePlayer, through
        // play or reset, clears the flag.
        if (hasError) {
            LiveLog.debug(TAG, "mediaEventCallback video play error has occurred");
            return;
        }
        LiveLog.debug(TAG, "mediaEventCallback eventType=" + eventType);
        // Report id 20101 is used for error, completion and stop reports; the start event switches
        // it to 20100.
        String requestType = "20101";
        String notifyStatus = null;
        String errorMsg = null;
        switch (eventType) {
            case 109:  // 播放失败
                // Play error: quota counting stops and status 400004 is reported with the bundle's
                // type, or -1 without a bundle. The error is then marked and the key dropped
                // before the caller hears of it.
                PreviewCenter.getInstance().stopProgressTimer();
                int errCode = -1;
                if (bundle != null) {
                    errCode = bundle.getInt("type", -1);
                }

                notifyStatus = "400004";
                errorMsg = "play error type=" + errCode + ", " + curKeyDesc;
                LivingController.getInstance().getDelegate().reportEvent(requestType, "-1", notifyStatus, errorMsg);
                hasError = true;
                curPlayKey = null;
                LiveLog.debug(TAG, "mediaEventCallback PLAY_ERROR type=" + errCode);
                if (playCallback != null) {
                    playCallback.onError(errCode);
                }
                break;
            case 103:
                LiveLog.debug(TAG, "mediaEventCallback BUFFERING_START");
                PreviewCenter.getInstance().stopProgressTimer();
                
                if (playCallback != null) {
                    playCallback.onBufferingStart();
                }
                break;
            case 104:  // 视频缓冲进度
                // Read straight from the bundle; a missing key reads as 0.
                int percent = bundle.getInt("percent");
                LiveLog.debug(TAG, "mediaEventCallback EVENT_MEDIA_BUFFERING, percent=" + percent);
                if (playCallback != null) {
                    playCallback.onBufferingUpdate(percent);
                }
                break;
            case 105:
                LiveLog.debug(TAG, "mediaEventCallback BUFFERING_END");
                // After buffering, quota counting resumes only when the player reports state 3.
                if (getPlayerState() == 3) {
                    PreviewCenter.getInstance().startProgressTimer(curPlayKey, previewListener);
                }
                if (playCallback != null) {
                    playCallback.onBufferingEnd();
                }
                break;
            case 110:
                // Completion is handled once per play; releasePlayer clears isComplete again.
                if (isComplete) {
                    break;
                }
                PreviewCenter.getInstance().stopProgressTimer();
                LiveLog.debug(TAG, "mediaEventCallback PLAY_COMPLETE");
                isComplete = true;
                curPlayKey = null;
                if (playCallback != null) {
                    playCallback.onComplete();
                }

                notifyStatus = "400003";
                errorMsg = "stopPlay, " + curKeyDesc;
                LivingController.getInstance().getDelegate().reportEvent(requestType, "0", notifyStatus, errorMsg);
                break;
            case 106:  // 开始播放
                LiveLog.debug(TAG, "mediaEventCallback STARTPLAY curPlayKey=" + curPlayKey);
                // A start event arriving after the key was cleared (by an error, completion,
                // preview end or release) is ignored, and the container stays as it was.
                if (curPlayKey == null) {
                    return;
                }
                playerContainer.setVisibility(VISIBLE);
                // Pending time-shift ticks are cancelled once playback runs.
                stopTimeShiftTimer();
                if (playCallback != null) {
                    playCallback.onStartPlaying();
                    // Preview mode is reported as the opposite of the VIP flag.
                    playCallback.onPreviewMode(!LivingSdkImp.ins().sdkParams.isVip);
                }
                // Counting continues from the key's stored total in PreviewCenter, so repeated
                // plays of one key share a single quota.
                PreviewCenter.getInstance().startProgressTimer(curPlayKey, previewListener);
                requestType = "20100";
                notifyStatus = "400001";
                errorMsg = "startPlay, " + curPlayKey.toString();
                LivingController.getInstance().getDelegate().reportEvent(requestType, "0", notifyStatus, errorMsg);
                break;
            case 132:
                LiveLog.debug(TAG, "mediaEventCallback ON_PAUSE");
                PreviewCenter.getInstance().stopProgressTimer();
                // While paused with time shift on, the first tick comes one second later;
                // timeShiftHandler keeps it going while the player stays in state 4.
                if (timeShiftEnabled) {
                    timeShiftHandler.sendEmptyMessageDelayed(1, 1000);
                }
                if (playCallback != null) {
                    playCallback.onPausePlaying();
                }
                break;
            case 133:
                LiveLog.debug(TAG, "mediaEventCallback ON_RESUME");
                // On resume, ticks stop and quota counting restarts for the current key; with a
                // null key PreviewCenter only stores the listener.
                stopTimeShiftTimer();
                PreviewCenter.getInstance().startProgressTimer(curPlayKey, previewListener);
                if (playCallback != null) {
                    playCallback.onResumePlaying();
                }
                break;
            case 134:
                LiveLog.debug(TAG, "mediaEventCallback ON_SEEKING");
                PreviewCenter.getInstance().stopProgressTimer();
                if (playCallback != null) {
                    playCallback.onSeeking();
                }
                break;
            case 131:
                LiveLog.debug(TAG, "mediaEventCallback ON_STOP");
                PreviewCenter.getInstance().stopProgressTimer();
                
                // Every stop is reported as 400002, but onStopPlaying fires only once after each
                // reset.
                notifyStatus = "400002";
                errorMsg = "stopPlay, " + curKeyDesc;
                LivingController.getInstance().getDelegate().reportEvent(requestType, "0", notifyStatus, errorMsg);
                if (!stopNotified) {
                    if (playCallback != null) {
                        playCallback.onStopPlaying();
                        stopNotified = true;
                    }
                }
                break;
            case 112:
                LiveLog.debug(TAG, "mediaEventCallback PREPARED");
                if (playCallback != null) {
                    playCallback.onPrepared();
                }
                break;
            case 113:
                LiveLog.debug(TAG, "mediaEventCallback SEEK_COMPLETE");
                if (playCallback != null) {
                    playCallback.onSeekComplete();
                }
                break;
            case 600:
                // Absent keys read as 0, and an update whose total is 0 or less is not passed to
                // the callback.
                long currentTime = bundle.getLong("time");
                long totalTime = bundle.getLong("totaltime");
                LiveLog.debug(TAG, "position change, currentTime" + currentTime + ", totalTime=" + totalTime);
                if (playCallback != null && totalTime > 0) {
                    playCallback.onProgress(currentTime, totalTime);
                }
                break;
        }
    }

    /**
     * 停止时移
     */
    public final void stopTimeShiftTimer() {
        // Removes only queued ticks; timeShiftOffset keeps its value.
        timeShiftHandler.removeMessages(1);
    }

    /**
     * The container is added at full size and hidden; with no context the player stays null and
     * playUrl creates one later.
     */
    public final void initPlayer() {
        playerContainer = new FrameLayout(getContext()) ;
        playerContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(playerContainer);
        playerContainer.setVisibility(INVISIBLE);
        Context context = getContext();
        basePlayer = context == null ? null : new AbstractPlayer(context, playerContainer, mediaListener, null, PlayerTypes.PlayerType.NATIVE_PLAYER);
    }

    /**
     * 开始播放
     */
    public void play(String channelId, String programId, final long offset, final PlayCallback playCallback) {
        // A destroyed view refuses to play, and the callback is not replaced.
        if (destroyed) {
            LiveLog.error(TAG, "player is destroyed");
            return;
        }
        // Replaced before the checks below, so it is kept even when this call returns early.
        this.playCallback = playCallback;
        final ProgramKey curKey = new ProgramKey(channelId, programId);
        // The preview quota is checked before anything else. Without an account id the caller gets
        // error 304308; otherwise it gets onPreviewComplete.
        if (!PreviewCenter.getInstance().canPlay(curKey)) {
            // Quota denied: the old player is released before the caller is told.
            releasePlayer();
            if (this.playCallback != null) {
                if (LivingSdkImp.ins().sdkParams != null && !TextUtils.isEmpty(LivingSdkImp.ins().sdkParams.accountId)) {
                    this.playCallback.onPreviewComplete();
                } else {
                    this.playCallback.onError(304308);
                }
            }
            return;
        }
        // The same key at the same offset as the current play does nothing; for example, two
        // play("c1", null, 0, cb) calls start only once. Any other key or offset restarts.
        if (curPlayKey != null && TextUtils.equals(curKey.getKey(), curPlayKey.getKey())
                && offset == timeShiftOffset) {
            LiveLog.debug(TAG, "play same, return");
            return;
        }
        // Stored before the release, which leaves it untouched, so the next same-play check and a
        // later resume see this offset.
        timeShiftOffset = offset;

        releasePlayer();
        // Set after the release because releasePlayer clears it; stream replies are matched
        // against it.
        curPlayKey = curKey;
        
        LiveLog.debug(TAG, "play start request info");
        curKeyDesc = curPlayKey.toString();
        final PlayerView playerView = this;
        // The reply's key is compared with curPlayKey, so a reply to an earlier play that arrives
        // late is dropped.
        LivingController.getInstance().requestProgram(curKey, new StreamCallback() {
            @Override
            public void onStreamReady(PlaybackSession info, String pk) {
                // Drops responses for a key that is no longer current, so a slow reply to an
                // earlier play call cannot start the wrong stream. A null curPlayKey also drops
                // the response.
                if (curPlayKey == null || !TextUtils.equals(pk, curPlayKey.getKey())) {
                    return;
                }
                // An accepted reply turns time shift on for live and program streams alike.
                timeShiftEnabled = true;
                String playUrl = null;
                // An empty programCode means the channel's live stream. A positive offset is
                // appended as lhs_offset_unix_ms_8, for example 60000 for one minute back. Every
                // URL is signed with the played time.
                if (TextUtils.isEmpty(info.programCode)) { // 直播
                    if (offset > 0) {
                        playUrl = String.format("%s?aliyunols=on&lhs_offset_unix_ms_8=%s", info.channelLiveStreamUrl, offset);
                        playUrl(PlayerView.this, PlaybackSession.signUrl(playUrl, info.getPlayedTime()));
                    } else {
                        playUrl(playerView, PlaybackSession.signUrl(info.channelLiveStreamUrl, info.getPlayedTime()));
                    }
                } else {
                    // When endTime is before the played time, the program plays as a range from
                    // startTime to endTime with time shift turned off.
                    if (info.endTime < info.getPlayedTime()) {
                        // The back-stream URL carries startTime and endTime as the range bounds.
                        playUrl = String.format("%s?aliyunols=on&lhs_start_unix_ms_8=%s&lhs_vodend_unix_ms_8=%s",
                                info.programBackStreamUrl, info.startTime, info.endTime);
                        playUrl(PlayerView.this, PlaybackSession.signUrl(playUrl, info.getPlayedTime()));
                        timeShiftEnabled = false;
                    } else {
                        // A program whose end time is not yet past plays its live stream with time
                        // shift left on.
                        playUrl(playerView, PlaybackSession.signUrl(info.programLiveStreamUrl, info.getPlayedTime()));
                    }
                }
            }

            @Override
            public void onStreamError(String err, String pk) {
                // Unlike onStreamReady, an error is still reported when there is no current key,
                // so after a release the caller can still receive 304306.
                if (curPlayKey != null && !TextUtils.equals(pk, curPlayKey.getKey())) {
                    return;
                }
                LiveLog.error(TAG, "onGetFailed error=" + err);
                curPlayKey = null;
                if (PlayerView.this.playCallback != null) {
                    PlayerView.this.playCallback.onError(304306);
                }
            }
        });
    }

    /**
     * Creates a player when none exists and applies the stored videoRatio. The URL is opened only
     * if the player has an engine and the URL is non-empty.
     */
    public static void playUrl(PlayerView playerView, String playUrl) {
        if (playerView.basePlayer == null) {
            Context context = playerView.getContext();
            AbstractPlayer newPlayer = context == null ? null : new AbstractPlayer(context, playerView.playerContainer, playerView.mediaListener, null, PlayerTypes.PlayerType.NATIVE_PLAYER);
            playerView.basePlayer = newPlayer;
            newPlayer.setDisplayMode(playerView.videoRatio, false);
        }
        if (playerView.basePlayer != null) {
            AbstractPlayer player = (AbstractPlayer) playerView.basePlayer;
            if (player.player != null && !TextUtils.isEmpty(playUrl)) {
                MpLog.info("AbsPlayer", " [playinfo] startPlayByUrl", "url:" + playUrl + "   offset:0");
                // The old playtime timer is stopped before a new one runs every 1000 ms, starting
                // after 1000 ms. A 45000 ms load watch starts, and then the URL opens at position
                // 0.
                player.stopPlaytimeTimer();
                player.playtimeTimer = new Timer();
                ProgressTimerTask task = new ProgressTimerTask(player);
                player.playtimeTimer.schedule(task, 1000L, 1000L);
                player.loadWatcher.startLoad(45000L);
                player.player.open(playUrl, 0L);
            }
        }
    }

    /**
     * Releases the player and re-arms the stop notice, so the next stop event calls onStopPlaying
     * once.
     */
    public void reset() {
        releasePlayer();
        stopNotified = false;
    }

    /**
     * 释放视频资源
     */
    public final void releasePlayer() {
        // Cancels time-shift ticks, destroys the player, hides the container, drops the key, stops
        // quota counting and clears the error and completion flags; curKeyDesc and timeShiftOffset
        // are kept.
        stopTimeShiftTimer();
        if (basePlayer != null) {
            AbstractPlayer mllPlayer = (AbstractPlayer) basePlayer;
            mllPlayer.destroy();
            basePlayer = null;
        }
        playerContainer.setVisibility(INVISIBLE);
        curPlayKey = null;
        PreviewCenter.getInstance().stopProgressTimer();
        hasError = isComplete = false;
    }

    /**
     * The engine behind an AbstractPlayer: its MediaListPlayer's NativePlayer, or null.
     */
    private static NativePlayer nativePlayer(AbstractPlayer player) {
        // Both casts assume these exact classes, and a different class throws ClassCastException.
        MediaListPlayer listPlayer = (MediaListPlayer) player.player;
        return listPlayer == null ? null : (NativePlayer) listPlayer.player;
    }

    public String getCurChannelId() {
        return curPlayKey != null ? curPlayKey.channelId : null;
    }

    public long getMaxTimeShift() {
        return maxTimeShift;
    }

    /**
     * 获取已经播放的时移偏移量，仅供参考，返回秒
     */
    public long getTimeShiftOffset() {
        // Integer division truncates: 1999 ms gives 1 second.
        return timeShiftOffset / 1000;
    }

    public long getCurrentTime() {
        // Without a player, both time getters return 0.
        if (basePlayer == null) return 0;
        AbstractPlayer player = (AbstractPlayer) basePlayer;
        return player.currentTime;
    }

    public long getDuration() {
        if (basePlayer == null) return 0;
        AbstractPlayer player = (AbstractPlayer) basePlayer;
        return player.totalTime;
    }

    /**
     * 如果播放器处于PAUSE状态下调用该接口后会接着播放
     */
    public void setPlaying(Boolean play) {
        String error = null;
        if (basePlayer != null) {
            AbstractPlayer player = (AbstractPlayer) basePlayer;
            // Pause goes straight to the engine, whatever curPlayKey and the player state are.
            if (play == false) {
                MpLog.info("AbsPlayer", "pause", "start");
                NativePlayer mediaPlayer = nativePlayer(player);
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    MpLog.info("AbsPlayer", "pause", "end");
                }
                return;
            }
            if (curPlayKey == null) {
                return;
            }
            // Resume proceeds only in state 4; any other state logs an error.
            if (getPlayerState() == 4) {
                if (timeShiftEnabled) {
                    // With time shift on, resuming restarts the channel stream with no program id
                    // at the accumulated offset, or live past maxTimeShift. Three paused minutes
                    // give 180000 ms, so play gets offset 180000.
                    if (timeShiftOffset > maxTimeShift) {
                        LiveLog.error(TAG, "timeShift limited, maxTimeShift=" + maxTimeShift + "ms, change to play live");
                        play(curPlayKey.channelId, null, 0, playCallback);
                        return;
                    }
                    long offset = timeShiftOffset;
                    // Zeroed first so play's same-play check compares against 0 and does not skip
                    // the restart as a repeat.
                    timeShiftOffset = 0;
                    play(curPlayKey.channelId, null, offset, playCallback);
                } else {
                    // Without time shift, as for a program played as a closed range, the engine
                    // simply continues.
                    MpLog.info("AbsPlayer", "resume", "start");
                    NativePlayer mediaPlayer = nativePlayer(player);
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        MpLog.info("AbsPlayer", "resume", "end");
                    }
                }
                return;
            } else {
                error = "not paused, skip resume";
            }
        } else {
            error = "play is destroyed";
        }
        LiveLog.error(TAG, error);
    }

    /**
     * 获取当前播放器所处状态
     */
    public int getPlayerState() {
        // Returns 7 when no player exists.
        int state = 7;
        if (basePlayer != null) {
            NativePlayer mediaPlayer = nativePlayer((AbstractPlayer) basePlayer);
            if (mediaPlayer != null) {
                state = mediaPlayer.mPlayerState;
            }
        }
        return state;
    }

    /**
     * 获取视频宽度
     */
    public int getVideoWidth() {
        // Width and height stay 0 until an engine exists.
        int width = zero;
        if (basePlayer != null) {
            NativePlayer mediaPlayer = nativePlayer((AbstractPlayer) basePlayer);
            if (mediaPlayer != null) {
                width = mediaPlayer.mVideoPixelWidth;
            }
        }
        return width;
    }

    /**
     * 获取视频高度
     */
    public int getVideoHeight() {
        int height = zero;
        if (basePlayer != null) {
            NativePlayer mediaPlayer = nativePlayer((AbstractPlayer) basePlayer);
            if (mediaPlayer != null) {
                height = mediaPlayer.mVideoPixelHeight;
            }
        }
        return height;
    }

    /**
     * 调整输出图像大小和位置
     */
    public void setVideoRatio(int videoRatio) {
        // Stored so that a player created later in playUrl starts with this mode.
        this.videoRatio = videoRatio;
        if (basePlayer != null) {
            ((AbstractPlayer) basePlayer).setDisplayMode(videoRatio, true);
        }
    }

    public int getVideoRatio() {
        return videoRatio;
    }

    @Override
    public void onLayout(boolean change, int l, int t, int r, int b) {
        super.onLayout(change, l, t, r, b);
        // A size change resets the counter, and the resize is posted so getWidth and getHeight
        // read the finished layout.
        if (change) {
            layoutRetry = 0;
        } else if (layoutRetry < 2) {
            layoutRetry++;
        } else {
            return;
        }
        post(new Runnable() {
            public void run() {
                int width = getWidth();
                int height = getHeight();
                if (width > zero && height > zero) {
                    LiveLog.debug(TAG, "onLayout");
                    setVideoSize(width, height);
                }
            }
        });
    }

    private void setVideoSize(int width, int height){
        if (basePlayer == null) {
            return;
        }
        AbstractPlayer player = (AbstractPlayer) basePlayer;
        MpLog.info("AbsPlayer", "setBoundary", "x:0 y:0 w:" + width + " h" + height);
        // The stored rect uses inclusive corners, while the engine gets the full size: 1920x1080
        // gives Rect(0, 0, 1919, 1079) and setDisplayRect(0, 0, 1920, 1080).
        player.displayRect = new Rect(0, 0, width - 1, height - 1);
        NativePlayer mediaPlayer = nativePlayer(player);
        if (mediaPlayer != null) {
            // The engine's current display mode is applied again so the picture fits the new size.
            player.player.setDisplayRect(zero, zero, width, height);
            player.setDisplayMode(mediaPlayer.mDisplayMode, true);
        }
    }
}
