/*
 * Fetches a play URL for a channel, starts playback and recovers from errors. Each of the three
 * set*Path methods checks a LiveUrlOption, resets the retry budget and calls requestPlayUrl. That
 * method's PlayController query stores the URL, preview and price fields and posts
 * Process302Runable. openVideo then checks the remaining preview time, tags the URL and passes it
 * to the wrapped video view. The error observer and doRePlay share retryCount, playStartTime and
 * mLiveUrlOption, and doRePlay moves the option's time position for each live mode before querying
 * again.
 */
package com.nornezo.iptv.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.media.VideoViewInternal;
import com.media.VideoViewWrap;
import com.nornezo.iptv.Common.Contants;
import com.nornezo.iptv.Common.FunctionConfig;
import com.nornezo.iptv.WasuLiveSDK;
import com.nornezo.iptv.bean.LiveUrlOption;
import com.nornezo.iptv.bean.PriceInfoBean;
import com.nornezo.iptv.player.Iinterface.IEmptyMediaObserver;
import com.nornezo.iptv.player.Iinterface.IPlayUrlQueryInterface;

import live.play.LivePlayerView;
import live.play.PlayController;
import live.play.PlayStatisticListener;
import live.play.SurfaceCallback;
import live.play.TimeMoveUtils;
import live.util.PreviewTimeTracker;
import live.util.SdkLog;

public class WasuLivePlayerView extends LivePlayerView {
    /**
     * Budget of automatic replays: every set*Path call with valid input sets it to 10, and each
     * replay started by the error observer takes one.
     */
    public int retryCount = 0;
    /**
     * Wall-clock milliseconds taken just before setVideoPath; the error observer compares it with
     * the current time to decide on a late-error replay.
     */
    public long playStartTime = 0;
    // Held here: VideoViewWrap keeps its observers only weakly.
    public PlayStatisticListener playState;

    public WasuLivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public WasuLivePlayerView(Context context) {
        super(context);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        videoView = new VideoViewWrap(context.getApplicationContext());
        observer = new IEmptyMediaObserver(this) {
            @Override
            public void onError(MediaPlayer mp, int what, int extra) {
                // An error more than 1,800,000 ms after playback began, with budget left, triggers
                // a replay: e.g. started at t, error at t+1,900,000 with retryCount 10 gives
                // retryCount 9 and a new query.
                if ( retryCount > 0 && (System.currentTimeMillis() - playStartTime) > 1800000 ) {
                    SdkLog.logInfo("播放超过1800000后出错，尝试重新起播");
                    --retryCount;
                    WasuLivePlayerView.this.doRePlay();
                } else {
                    // Otherwise a system-player error switches to the Exo path. Clearing
                    // isUsingSystemPlayer means a second such error in the same option falls
                    // through to the base handling.
                    if(FunctionConfig.IS_RETRY_WHEN_SYSPLAYER_ERROR &&
                            WasuLiveSDK.getInstance().isExoContain() &&
                            mLiveUrlOption != null && mLiveUrlOption.isUsingSystemPlayer
                            ) {
                        SdkLog.logInfo("系统播放器播放出错，尝试EXO重新起播");
                        mLiveUrlOption.isUsingSystemPlayer = false;
                        --retryCount;
                        WasuLivePlayerView.this.doRePlay();
                    } else {
                        super.onError(mp, what, extra);
                    }
                }
            }
        };
        // openVideo updates playState's statistics, and doRePlay reads them to find where to
        // resume.
        videoView.addObserver(observer);
        playState = new PlayStatisticListener();
        videoView.addObserver(playState);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the full-size video view beneath any other children of this view.
        addView(videoView.getVideoView(), 0, params);

        // The surface is the video view itself when it is a VideoViewInternal, or is searched for
        // inside a ViewGroup; if none is found, no SurfaceCallback is attached.
        SurfaceView surface = null;
        if(videoView.getVideoView() instanceof VideoViewInternal){
            surface = ((VideoViewInternal)videoView.getVideoView());
        }else if(videoView.getVideoView() instanceof ViewGroup){
            surface = findSurfaceView(videoView.getVideoView());
        }
        if(surface != null){
            surface.getHolder().addCallback(new SurfaceCallback(WasuLivePlayerView.this));
        }
    }

    public final void requestPlayUrl() {
        // Cancels any earlier query, then builds a new one from the current option and live model.
        cancelGet();
        mQuery = new PlayController(this, mLiveUrlOption, mLiveModel);
        mQuery.state = 1;
        mQuery.queryListener = new IPlayUrlQueryInterface() {
            @Override
            public void onSuccess(String url, boolean ispreview, int previewTime, int failureTime, PriceInfoBean priceList) {
                SdkLog.logInfo("doGet success: isPreView = " + ispreview + ", channel = " + mLiveUrlOption.getChannelId());
                mRealurl = url;
                mIsPreView = ispreview;
                mPreviewTime = previewTime;
                mFailureTime = failureTime;
                mPriceInfo = priceList;
                mAyncHandler.post(Process302Runable);
            }
            @Override
            public void onFailed(String errorCodeWasu, String errorCode, String message) {
                // Query failures pass false as the first argument, unlike the validation and open
                // errors, which pass true.
                postError(false, errorCodeWasu, errorCode, message);
            }
        };
        // The listener is set before this message starts the query on the controller's handler.
        mQuery.handler.sendEmptyMessage(0);
    }

    /**
     * Replays with no pause, so offset and start times are moved by zero.
     */
    public void doRePlay() {
        doRePlay(0);
    }

    /**
     * 返回剩余试看时长（毫秒），已用完时返回0
     */
    public long getPreviewTime() {
        if (mLiveUrlOption == null) {
            SdkLog.logInfo("getPreviewTime mLiveUrlOption为空，强制返回0");
            return 0;
        }
        SdkLog.logInfo("getPreviewTime 当前ID = " + mLiveUrlOption.getChannelId());
        long viewdTime = PreviewTimeTracker.getInstance().checkDayChange(mLiveUrlOption.getChannelId());
        int returnTime = 0;
        // Both values are in minutes, and when both are positive the smaller one wins: preview 5
        // and failure 3 gives 3. A failure time on its own is ignored and gives 0.
        if (mPreviewTime > 0 && mFailureTime > 0) {
            if (mPreviewTime > mFailureTime) {
                SdkLog.logInfo("返回失效时间：" + mFailureTime);
                returnTime = mFailureTime;
            } else {
                SdkLog.logInfo("返回试看时间：" + mPreviewTime);
                returnTime = mPreviewTime;
            }
        } else if (mPreviewTime > 0) {
            SdkLog.logInfo("返回试看时间2：" + mPreviewTime);
            returnTime = mPreviewTime;
        } else {
            SdkLog.logInfo("返回试看000");
        }
        SdkLog.logInfo("returnTime：" + returnTime + " , viewdTime = " + viewdTime);
        // Minutes are turned into milliseconds, less the viewed time PreviewTimeTracker returns
        // for this channel: 3 minutes with 60,000 ms viewed gives 180,000 − 60,000 = 120,000.
        // Results at or below zero return 0.
        long previewTime = returnTime * 60 * 1000 - viewdTime;
        SdkLog.logInfo("试看计算的实际时间：" + previewTime);
        if (previewTime <= 0) {
            return 0;
        }
        return previewTime;
    }

    @Override
    public void openVideo() {
        super.openVideo();

        // Base handling runs first; with no resolved URL there is nothing to open yet.
        if (TextUtils.isEmpty(mRealurl)) {
            return;
        }

        try {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            // Preview playback needs time left. postOnPreview gets the remaining milliseconds and
            // the full allowance, e.g. 120,000 and 300,000 for a 5-minute preview.
            if (mIsPreView) {
                int previewTime = (int) getPreviewTime();
                if (previewTime <= 0) {
                    // 已经超过了试看时长，不能进入试看了
                    postError(true, "0205", "", "付费资产，已经超过了最大预览时长!");
                    return;
                }
                postOnPreview(previewTime, mPreviewTime * 60 * 1000);
                SdkLog.logInfo("付费影片试看播放提示：mPreviewTime = " + mPreviewTime);
            } else {
                postOnFree(getChannelId());
            }

            // Appends the play type ("0" in back mode, "1" otherwise) and the channel id; the
            // tagged string replaces mRealurl.
            mRealurl = Uri.parse(mRealurl).buildUpon().appendQueryParameter("WasuProxyPlayType", mLiveModel == Contants.LIVEMODEL_BACK ? "0" : "1")
                    .appendQueryParameter("WasuContentID", getChannelId()).build().toString();


            // mLiveUrlOption is dereferenced here, so it must be set before openVideo reaches this
            // point.
            playState.updateStatistic(getChannelId(), getChannelName(), mLiveUrlOption.getProgramName()
                    , mLiveUrlOption.getStartUTCtime(), mLiveUrlOption.getEndUTCtime()
                    , mLiveUrlOption.getOffset()
                    , getPriceInfo(), mLiveModel);


            // Taken right before setVideoPath, so the 1,800,000 ms check in onError measures from
            // this start.
            playStartTime = System.currentTimeMillis();

            if(mLiveUrlOption != null && mLiveUrlOption.isUsingSystemPlayer) {
            }
            videoView.setVideoPath(mRealurl, getUrlProperty());
        } catch (Exception e) {
            e.printStackTrace();
            postError(true, "0304", "", "setVideoPath 播放失败！播放地址无法解析，错误");
        }catch (UnknownError e){
            e.printStackTrace();
            postError(true, "0304", "","setVideoPath 播放失败！播放地址无法解析，错误unknow");
        }
    }

    @Override
    public void release() {
        // Base release runs first. Afterwards videoView and observer are null, so methods that use
        // them must not be called after release.
        super.release();
        try {
            stopPlayback();
            clearObservers();
            observer = null;
            videoView = null;
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.logError("播放器release error !!!");
        }
    }

    @Override
    public void setLiveVideoPath(LiveUrlOption url) {
        super.setLiveVideoPath(url);
        String errorMsg;
        // super runs before validation. A non-empty message from primeCheck ends the request here
        // with error 0399/0001.
        if (!TextUtils.isEmpty(errorMsg = url.primeCheck())) {
            postError(true, "0399", "0001", "直播参数有误，" + errorMsg);
            return;
        }
        // A valid request gets a fresh budget of 10 replays and a wanted start position of 0
        // before querying.
        retryCount = 10;
        observer.setmWantPlayTime(0);
        requestPlayUrl();
    }

    @Override
    public void setPlayBackVideoPath(LiveUrlOption url) {
        super.setPlayBackVideoPath(url);
        String errorMsg;
        // Same flow as setLiveVideoPath, with backCheck doing the validation.
        if (!TextUtils.isEmpty(errorMsg = url.backCheck())) {
            postError(true, "0399", "0001", "回看参数有误，" + errorMsg);
            return;
        }
        retryCount = 10;
        observer.setmWantPlayTime(0);
        requestPlayUrl();
    }

    @Override
    public void setSeekVideoPath(LiveUrlOption url) {
        super.setSeekVideoPath(url);
        String errorMsg;
        // Same flow as setLiveVideoPath, with seekCheck doing the validation.
        if (!TextUtils.isEmpty(errorMsg = url.seekCheck())) {
            postError(true, "0399", "0001", "时移参数有误，" + errorMsg);
            return;
        }
        retryCount = 10;
        observer.setmWantPlayTime(0);
        requestPlayUrl();
    }

    /**
     * pauseTimeMs is the pause to account for; negative values are clamped to 0 before the mode
     * adjustment.
     */
    public void doRePlay(long pauseTimeMs) {
        if (mLiveUrlOption == null) {
            SdkLog.logInfo("播放信息被清除，取消重新起播");
            return;
        }

        // With the flag on, the observer is marked so that this start counts as a replay.
        if(FunctionConfig.IS_SKIP_REPLAY_NOTIFICATION) {
            observer.setIsReplay(true);
        }

        if(pauseTimeMs < 0) {
            pauseTimeMs = 0L;
        }

        SdkLog.logInfo("doRePlay , pauseTimeMs = " + pauseTimeMs);
        // Each mode adjusts the option before the new query. Live requests as before, and offset
        // seek moves offset by the pause. Start seek moves startUTCtime by the real play time from
        // statistics. Back keeps the times and resumes at the last position through
        // setmWantPlayTime.
        switch (mLiveModel) {
            case Contants.LIVEMODEL_LIVE:
                //直播重新起播，相当于重新请求
                SdkLog.logInfo("直播重新起播，频道 = " + mLiveUrlOption.getChannelId());
                break;
            case Contants.LIVEMODEL_SEEK_OFFSET:
                mLiveUrlOption.offset = TimeMoveUtils.getInstance().getOffsetMove(mLiveUrlOption.offset, pauseTimeMs);
                SdkLog.logInfo("时移offset重新起播，频道 = " + mLiveUrlOption.getChannelId() + " , offset = " + mLiveUrlOption.offset);
                break;
            case Contants.LIVEMODEL_SEEK_START:
                mLiveUrlOption.startUTCtime = TimeMoveUtils.getInstance().getStarttimeMove(mLiveUrlOption.startUTCtime, playState.mStatistic.getRealPlayTimeMs());
                SdkLog.logInfo("时移SEEK重新起播，频道 = " + mLiveUrlOption.getChannelId() + " , startUTCtime = " + mLiveUrlOption.startUTCtime);
                break;
            case Contants.LIVEMODEL_BACK:
                long seek = playState.mStatistic.getLastPosition();
                SdkLog.logInfo("回看重新起播，频道 = " + mLiveUrlOption.getChannelId() + "，偏移时间点：" + seek);
                observer.setmWantPlayTime(seek);
                break;
        }
        SdkLog.logInfo("doRePlay");
        requestPlayUrl();
    }
}
