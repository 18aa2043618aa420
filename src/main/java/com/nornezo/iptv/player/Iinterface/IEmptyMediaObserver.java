/*
 * Receives media player callbacks, turns them into numeric playback states and forwards each
 * state, together with the player view, to every registered ILivePlayerListener. When playback is
 * prepared it starts a viewing session and uses the single shared Handler to schedule one timed
 * task. For a preview, that task cuts playback off after the preview time; otherwise it
 * re-requests playback after mFailureTime minutes. Stop, switch and completion cancel pending
 * Handler tasks and record the elapsed preview time. Replay mode suppresses several state posts
 * and starts playback itself once prepared.
 */
package com.nornezo.iptv.player.Iinterface;

import android.media.MediaPlayer;
import android.os.Handler;

import com.nornezo.iptv.Common.FunctionConfig;
import com.nornezo.iptv.Common.WErrdef;
import com.nornezo.iptv.player.WasuLivePlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import live.util.ErrorReporter;
import live.util.PreviewTimeTracker;
import live.util.SdkLog;

/**
 * 播放器IMediaListener观察者
 */

public class IEmptyMediaObserver implements IPlayListener {

    /**播放错误*/
    public static final int STATE_ERROR = -1;
    /**播放空闲，可播放*/
    public static final int STATE_IDLE = 0;

    /**开始播放*/
    public static final int STATE_START = 1;
    /**准备中*/
    public static final int STATE_PREPARING = 2;
    /**准备完毕*/
    public static final int STATE_PREPARED = 3;
    /**缓冲中*/
    public static final int STATE_BUFFERING = 4;
    /**缓冲结束*/
    public static final int STATE_BUFFEREND = 5;
    /**播放中*/
    public static final int STATE_PLAYING = 6;
    /**暂停*/
    public static final int STATE_PAUSED = 7;
    /**停止*/
    public static final int STATE_STOP = 8;
    /**播放结束*/
    public static final int STATE_COMPLETED = 9;
    /**seek播放结束*/
    public static final int STATE_SEEK_COMPLETE =10;

    /**
     * Passed as the view argument in every listener callback; each direct call on it is
     * null-checked.
     */
    public WasuLivePlayerView playerView;
    /**
     * Kept in registration order with no nulls or duplicates as long as entries are added through
     * addObserver.
     */
    public List<ILivePlayerListener> mListeners = new ArrayList<ILivePlayerListener>();

    //实际播放的时候，需要使用wanttime
    public long mWantPlayTime;

    //当前播放过程的起始时间
    public long mViewdTime = -1;
    /**
     * Channel id captured in onPrepareComplete; used as the key when preview time is recorded.
     */
    public String mPlayId;

    //标识当前观看是否为试看
    public boolean mIsCurrectPreView = false;

    //倒计时 处理
    public Handler mLiveHandler;

    //是否需要 暂停后继续 播放，防止seek
    public boolean mNeedRestartPausePlay = false;

    //是否为回看模块
    public boolean mIsReplay = false;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so scheduled cutoff and
     * re-request tasks run on that thread.
     */
    public IEmptyMediaObserver(WasuLivePlayerView playView){
        this.playerView = playView;
        if (mLiveHandler == null){
            mLiveHandler = new Handler();
        }
    }

    /**
     * A null token removes every pending callback and message, which covers both the preview
     * cutoff and the re-request task.
     */
    private void cancelLiveHandler() {
        if (mLiveHandler != null) {
            mLiveHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Records time only when a session was started and flagged as a preview. Example: prepared at
     * 1,000,000 ms and stopped at 1,090,000 ms gives 90,000 ms, which is logged as 90 seconds.
     * Only preview sessions reset mViewdTime to -1, so a second stop or completion records nothing
     * more.
     */
    private void updateViewdTime() {
        if (playerView == null)
            return;

        if (mViewdTime >= 0) {
            if (mIsCurrectPreView) {//是试看
                long preViewTime = System.currentTimeMillis() - mViewdTime;
                // 超过48小时的记录视为无效
                if (preViewTime > 172800000L) {
                    SdkLog.logError("updateViewdTime 计算超过48H！跳过本次记录！playid = " + mPlayId);
                } else {
                    SdkLog.logInfo("updateViewdTime, 观看了" + (preViewTime / 1000) + "秒. playid = " + mPlayId);
                    PreviewTimeTracker.getInstance().recordPreviewTime(mPlayId, preViewTime);
                }

                mViewdTime = -1;
            } else {
                SdkLog.logInfo("updateViewdTime, 非试看不记录：" + mPlayId);
            }
        } else {
            SdkLog.logInfo("updateViewdTime 观看时间计算失败！mViewdTime = " + mViewdTime + ", playid = " + mPlayId);
        }

    }

    public void addObserver(ILivePlayerListener listener) {
        if (listener!= null && mListeners != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void clearObserver() {
        if (mListeners != null) {
            // Swaps in a new empty list instead of clearing the old one; dropped listeners are not
            // notified.
            mListeners = new ArrayList<ILivePlayerListener>();
        }
    }

    /**
     * True when the re-request came due while paused with FunctionConfig.IS_LIVE_SEEK_PAUSE on, so
     * doRePlay was skipped; the next prepare resets it.
     */
    public boolean isNeedRestartPausePlay() {
        return mNeedRestartPausePlay;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Timers are cancelled first so a preview cutoff cannot fire after playback has completed.
        cancelLiveHandler();
        updateViewdTime();
        postStatusChanged(STATE_COMPLETED);
    }

    @Override
    public void onAdStatusChanged(int status, int type) {

    }

    @Override
    public void onError(MediaPlayer mediaPlayer, int what, int extra) {
        cancelLiveHandler();
        SdkLog.logError("player onError, i=" + what + " , i2 = " + extra);
        postStatusChanged(STATE_ERROR);

        // Listeners receive the code produced by WErrdef.generalErrCode from "0399" and the
        // framework's what value; the extra value travels as the message.
        postOnError(true, "0399",what+"",extra+"");
    }

    @Override
    public void onStatusChanged(MediaPlayer player, int state) {

    }

    @Override
    public void onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Buffering start and end change the state; all other codes go to listeners unchanged.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            postStatusChanged(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            postStatusChanged(STATE_BUFFEREND);
        } else {
            postOnInfo(what, extra);
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
        postStatusChanged(STATE_PAUSED);
    }

    @Override
    public void onPrepareComplete(MediaPlayer mediaPlayer) {
        // In replay, no PREPARED state is posted; instead the view is started right away.
        if (!mIsReplay) {
            postStatusChanged(STATE_PREPARED);
        } else {
            //如果是回看的话需要start
            if (playerView != null)
                playerView.start();
        }

        mNeedRestartPausePlay = false;

        //记录观看时间
        mViewdTime = System.currentTimeMillis();
        // The session clock and id are set before the null checks below, so time is recorded even
        // when no timer gets scheduled.
        mPlayId = playerView != null ? playerView.getChannelId() : null;
        mIsCurrectPreView = false;

        // Clears the previous session's tasks so only one cutoff or re-request is pending.
        cancelLiveHandler();

        if (playerView == null) {
            SdkLog.logInfo("onPrepareComplete playview为空，无法设定时间");
            return;
        }

        // Without mLiveUrlOption no timer is scheduled, although the session has already started.
        if (playerView.mLiveUrlOption == null) {
            SdkLog.logInfo("onPrepareComplete mLiveUrlOption为空，无法设定时间");
            return;
        }

        if (playerView.mIsPreView) {
            mIsCurrectPreView = true;

            long prevTime = playerView.getPreviewTime();

            //启动预览时间处理
            mLiveHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Type "0205" is not sent to ErrorReporter by postOnError, but listeners still
                    // receive onError.
                    postOnError(true, "0205", "", "付费资产，预览超时");

                    if (playerView != null)
                    playerView.stopPlayback();
                }
            },prevTime);

            SdkLog.logInfo("付费直播，" + prevTime + "毫秒后截断");
        } else if (!playerView.mIsPreView){

            int mFailureTime = playerView.mFailureTime;
            if (mFailureTime >0){
                mIsCurrectPreView = false;

                //cdn防超时处理
                int delayMillis = mFailureTime * 60 * 1000;
                mLiveHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playerView != null) {
                            // When paused with the feature on, the re-request is deferred through
                            // mNeedRestartPausePlay instead of interrupting the pause.
                            if (playerView.isPaused() && FunctionConfig.IS_LIVE_SEEK_PAUSE) {
                                mNeedRestartPausePlay = true;
                            } else {
                                playerView.doRePlay();
                            }
                        }
                    }
                },delayMillis);
                SdkLog.logInfo("cdn防超时处理，" + delayMillis + "毫秒后续请求");
            }
        }

    }

    @Override
    public void onPreparing(MediaPlayer mediaPlayer) {
        if (!mIsReplay) {
            postStatusChanged(STATE_PREPARING);
        }
    }

    @Override
    public void onProgress(int position, int duration, int percent) {
        if (mListeners != null) {
            for (ILivePlayerListener listener:mListeners){
                listener.onProgress(playerView,position,duration,percent);
            }
        }
    }

    @Override
    public void onResume(MediaPlayer mediaPlayer) {
        postStatusChanged(STATE_PLAYING);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        postStatusChanged(STATE_SEEK_COMPLETE);
    }

    @Override
    public void onSeeking(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        if (!mIsReplay) {
            postStatusChanged(STATE_START);
        }

        // The pending start position is applied once and then cleared, so later onStart calls do
        // not seek again; the cast to int limits it to about 24.8 days in ms.
        if (playerView != null && mWantPlayTime > 0) {
            playerView.seekTo((int) mWantPlayTime);
            mWantPlayTime = 0;
        }
    }

    @Override
    public void onStop(MediaPlayer mediaPlayer) {
        // Same cancel-then-record order as onCompletion; in replay, only the STOP post is skipped.
        cancelLiveHandler();
        updateViewdTime();
        if (!mIsReplay) {
            postStatusChanged(STATE_STOP);
        }
    }

    @Override
    public void onSwitchPlay() {
        // A switch counts as a stop: timers are cancelled, preview time is recorded and STOP is
        // posted.
        this.onStop(null);
    }

    @Override
    public void onWasuError(int code, String msg) {
        cancelLiveHandler();
        SdkLog.logError("onWasuError, i=" + code + " , msg = " + msg);
        // Unlike onError, this posts no STATE_ERROR; the numeric code becomes the second error
        // code.
        postOnError(true, "0399",code+"",msg);
    }

    @Override
    public void onWasuPlayLimit(int i, String s) {

    }

    public void postFreePlay(String errCode) {
        // Free-play notices are not sent in replay mode.
        if (mIsReplay) return;

        if (mListeners != null && mListeners.size() > 0) {
            for (ILivePlayerListener listener : mListeners) {
                listener.onFreePlay(playerView, errCode);
            }
        }
    }

    /**
     * When isReport is true, every type except "0205" goes to ErrorReporter. Listeners receive the
     * combined code from WErrdef.generalErrCode, and null entries are skipped.
     */
    public void postOnError(boolean isReport, String type, String msgCode ,String msg) {
        SdkLog.logError("播放器 postOnError , errCode1 = " + type + " , errCode2 = " + msgCode + " , msg = " + msg);

        if (isReport && type != null && !type.equals("0205")) {
            ErrorReporter.getInstance().reportError("播放", type,
                    msgCode, msg);
        }
        if (mListeners != null && mListeners.size() > 0) {
            ListIterator<ILivePlayerListener> pIterator = mListeners.listIterator();
            while (pIterator.hasNext()) {
                ILivePlayerListener listener = pIterator.next();
                if (listener != null)
                    listener.onError(playerView, WErrdef.generalErrCode(type, msgCode), msg);
            }
        }
    }

    public void postOnInfo(int what, int extra) {
        if (mListeners != null && mListeners.size() > 0) {
            for (ILivePlayerListener listener : mListeners) {
                listener.onInfo(playerView, what, extra);
            }
        }
    }

    public void postOnPreview(long time, long total) {

        if (mListeners != null && mListeners.size() > 0) {
            for (ILivePlayerListener listener : mListeners) {
                listener.onPreView(playerView,time,total);
            }
        }


    }

    /**
     * Every state change is logged, even when no listener is registered.
     */
    public void postStatusChanged(int state) {
        SdkLog.logInfo("postStatusChanged:" + state);
        if (mListeners != null && mListeners.size() > 0) {
            for (ILivePlayerListener listener : mListeners) {
                listener.onStatusChanged(playerView, state);
            }
        }
    }

    public void removeObserver(ILivePlayerListener listener) {
        if (listener!= null && mListeners != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    public void setIsReplay(boolean isReplay) {
        this.mIsReplay = isReplay;
    }

    /**
     * Negative values clamp to 0, and 0 means onStart performs no seek.
     */
    public void setmWantPlayTime(long mWantPlayTime) {
        if (mWantPlayTime < 0){
            this.mWantPlayTime = 0;
        }else{
            this.mWantPlayTime = mWantPlayTime;
        }
    }
}
