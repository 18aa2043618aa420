/*
 * A video view built on HqVideoView that lays optional loading and paused overlays on top of the
 * picture and shows or hides them from the parent's UI-state hooks. It also forwards player state
 * changes and errors to one registered listener. Playback starts through playVideo, which first
 * needs a network, or through playVideoIgnoreNetwork; both stop the current video, remember the
 * URL and attach the player, and resumeVideo replays that remembered URL. Detaching from the
 * window stops playback unless setManualStop(true) was called. Static helpers report the network
 * type, and changeViewSize fits the view to the window while keeping the video's aspect ratio.
 */
package com.dalsaria.standard.live.view.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalsaria.standard.live.player.constant.HqPlayerState;
import com.dalsaria.standard.live.player.controller.HqVideoView;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.xlog.XLog;

/**
 * Subclasses supply overlays by overriding getLoadingView and getPausedView; each constructor
 * calls initView right after super, so the overlays are added once per instance.
 */
public class CVideoView extends HqVideoView implements CommonVideoView {

    /**
     * Callbacks are fired from onPlayerStateChanged and onPlayerError, and only while a listener
     * is set; the view holds a single listener.
     */
    public interface OnXVideoViewListener {

        void onVideoPreparing();

        void onVideoPrepared();

        void onVideoPlaying();

        void onVideoCompleted();

        /**
         * Calls when an error happens.
         */
        void onVideoPlayError(Throwable e);

        /**
         * The argument is the inherited isUserSeekTo flag at the moment of the SEEKING_SHOW state,
         * and the flag is reset to false right after the call.
         */
        void onVideoSeekTo(boolean isUserSeekTo);
    }

    /**
     * getNetworkState returns this when there is no usable network, so isNetAvailable treats every
     * other result ("wifi", "mobile", "ethernet") as available.
     */
    public static final String NET_UNAVAILABLE = "unavailable";
    public static final String TAG = CVideoView.class.getSimpleName();

    private boolean isPauseVideoWhenVisible = false;  //当view不可见的时候播放器暂停和播放的标识

    private OnXVideoViewListener listener;
    /**
     * Set by playVideoNow or setPlayingUrl; resumeVideo does nothing while it is null.
     */
    private String playingUrl;

    /**
     * Both overlays come from the subclass hooks; null means no overlay, so every use checks for
     * null first.
     */
    private View pausedView;
    private View loadingView;

    /**
     * While true, updateControllerUi returns early and currentLength and totalLength stop
     * refreshing.
     */
    private boolean actionDown; // 主要用于长按快进情况，默认false,表示当前不处于长按状态

    /**
     * Both values are written only in updateControllerUi.
     */
    private long currentLength; // 当前的播放进度
    private long totalLength;   // 总的时长进度

    /**
     * When true, the caller has to stop playback itself, because onDetachedFromWindow then skips
     * stopVideo.
     */
    private boolean manualStop = false; // 主动出发stop，而不是onDetachedFromWindow

    public CVideoView(Context context) {
        super(context);
        initView();
    }

    public CVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * This runs during construction, so an overriding getPausedView or getLoadingView sees the
     * subclass's own fields not yet initialized, as Java always does for overrides called from a
     * superclass constructor.
     */
    protected void initView() {
        this.pausedView = getPausedView();
        if (this.pausedView != null) {
            ViewGroup.LayoutParams lp = this.pausedView.getLayoutParams();
            if (lp == null) {
                // A view with no layout params gets a wrap-content size, centered; params the view
                // already has are passed to addView unchanged.
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
            }
            this.addView(this.pausedView, lp);
            // Overlays start hidden and are shown only by the state hooks below.
            this.pausedView.setVisibility(View.GONE);
        }
        this.loadingView = getLoadingView();
        if (this.loadingView != null) {
            ViewGroup.LayoutParams lp = this.loadingView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
            }
            this.addView(this.loadingView, lp);
            this.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loading and paused views when video is playing.
     */
    private void setVideoPlaying() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // The paused overlay changes only when isShowPausedView is true, so a subclass that
        // returns false keeps whatever visibility it set itself.
        if (pausedView != null && isShowPausedView()) {
            pausedView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading view when video is loading.
     */
    private void setVideoLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (pausedView != null && isShowPausedView()) {
            pausedView.setVisibility(View.GONE);
        }
    }


    /**
     * Called from both paused UI hooks: hides the loading overlay and shows the paused one.
     */
    private void setVideoPaused() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (pausedView != null && isShowPausedView()) {
            pausedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets the view to displayed when video is loading.
     * Override this and return a view (loading view ) instance.
     *
     * @return the view to displayed when video is loading.
     */

    @Override
    public View getLoadingView() {
        return null;
    }


    /**
     * Null by default, so there is no paused overlay unless a subclass returns one.
     */
    @Override
    public View getPausedView() {
        return null;
    }

    /**
     * Controls every visibility change of the paused overlay, including the one in
     * onPlayerStateChanged for SEEKING_CLEAR.
     */
    public boolean isShowPausedView() {
        return true;
    }

    /**
     * Both getters read the player directly rather than the cached currentLength and totalLength
     * fields.
     */
    public long getVideoLength() {
        return getDuration();
    }

    public long getCurrentLength() {
        return getCurrentPosition();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void attachPlayerAndPlay(String url) {
        // Shows the loading overlay before the parent starts attaching, so it appears at once; a
        // later playing hook hides it again.
        setVideoLoading();
        super.attachPlayerAndPlay(url);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // For example, removing the view from its parent stops the video unless
        // setManualStop(true) was called first.
        if (!manualStop) {
            stopVideo();
        }
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * All four playing hooks (half or full screen, show or clear) hide both overlays through
     * setVideoPlaying.
     */
    @Override
    protected void changeUiToHalfScreenPlayingShow() {
        setVideoPlaying();
    }

    @Override
    protected void changeUiToFullscreenPlayingShow() {
        setVideoPlaying();
    }

    @Override
    protected void changeUiToHalfScreenPlayingClear() {
        setVideoPlaying();
    }

    @Override
    protected void changeUiToFullscreenPlayingClear() {
        setVideoPlaying();
    }

    /**
     * The prepared, preparing and seeking hooks all show the loading overlay and hide the paused
     * one.
     */
    @Override
    protected void changeUiToFullscreenPrepared() {
        setVideoLoading();
    }

    @Override
    protected void changeUiToHalfScreenPrepared() {
        setVideoLoading();
    }

    @Override
    protected void changeUiToFullscreenPreparing() {
        setVideoLoading();
    }

    @Override
    protected void changeUiToHalfScreenPreparing() {
        setVideoLoading();
    }

    @Override
    protected void changeUiToFullscreenSeekingClear() {
        setVideoLoading();
    }

    @Override
    protected void changeUiToHalfScreenSeekingClear() {
        setVideoLoading();
    }

    @Override
    protected void changeUiToFullscreenSeekingShow() {
        setVideoLoading();
    }

    @Override
    protected void changeUiToHalfScreenSeekingShow() {
        setVideoLoading();
    }

    @Override
    protected void changeUiToFullscreenPaused() {
        Log.d(TAG, "changeUiToFullscreenPaused");
        setVideoPaused();
    }

    @Override
    protected void changeUiToHalfScreenPaused() {
        Log.d(TAG, "changeUiToHalfScreenPaused");
        setVideoPaused();
    }

    @Override
    public void onPlayerStateChanged(HqPlayerState state) {
        super.onPlayerStateChanged(state);
        XLog.i(TAG, "onPlayerStateChanged: " + state.toString());
        // Only PREPARING, PREPARED, SEEKING_SHOW, PLAYING_CLEAR and COMPLETED reach the listener;
        // PLAYING_SHOW does not call onVideoPlaying.
        switch (state) {
            case PLAYER_STATE_IDLE:
                break;
            case PLAYER_STATE_PREPARING:
                if (listener != null) {
                    listener.onVideoPreparing();
                }
                break;
            case PLAYER_STATE_PREPARED:
                if (listener != null) {
                    listener.onVideoPrepared();
                }
                break;
            case PLAYER_STATE_SEEKING_SHOW:
                if (listener != null) {
                    listener.onVideoSeekTo(isUserSeekTo);
                }
                // Resetting here means a later seek that nothing flags is reported to the listener
                // as false.
                isUserSeekTo = false;
                break;
            case PLAYER_STATE_SEEKING_CLEAR:
                // This shows the paused overlay, while the SeekingClear UI hooks hide it through
                // setVideoLoading, so whichever runs last decides what is visible.
                if (pausedView != null && isShowPausedView()) {
                    pausedView.setVisibility(View.VISIBLE);
                }
                break;
            case PLAYER_STATE_PLAYING_SHOW:
                break;
            case PLAYER_STATE_STOPPED:
                break;
            case PLAYER_STATE_PLAYING_CLEAR:
                if (listener != null) {
                    listener.onVideoPlaying();
                }
                break;
            case PLAYER_STATE_PAUSED:
                break;
            case PLAYER_STATE_COMPLETED:
                if (listener != null) {
                    listener.onVideoCompleted();
                }
                break;
            // Errors reach the listener through onPlayerError instead.
            case PLAYER_STATE_ERROR:
                break;
        }

    }

    @Override
    public void onPlayerError(Throwable throwable) {
        // The parent handles the error first, then the listener is told.
        super.onPlayerError(throwable);
        if (listener != null) {
            listener.onVideoPlayError(throwable);
        }
    }

    @Override
    protected void updateControllerUi(int showSeconds) {
        // While a long press is active, stored progress is frozen; the showSeconds argument is not
        // used here.
        if (actionDown) {
            return;
        }
        currentLength = getCurrentPosition();
        totalLength = getDuration();
    }

    @Override
    public void playVideo(String url) {
        // With no network this returns silently: no listener call, no loading overlay and no
        // change to playingUrl.
        if (!isNetAvailable(getContext())) {
            return;
        }
        playVideoNow(url);
    }

    public void playVideoIgnoreNetwork(String url) {
        playVideoNow(url);
    }

    /**
     * 不管网络状态如何都直接播放视频
     *
     * @param url
     */
    private void playVideoNow(String url) {
        // Stopping first tears down any current playback, and the URL is stored before attaching
        // so resumeVideo can reuse it.
        stopVideo();
        playingUrl = url;
        attachPlayerAndPlay(url);
    }

    @Override
    public void frontwardVideo(boolean actionDown) {
        // The flag is stored before anything else so that updateControllerUi stops refreshing
        // progress while the button is held; pressing applies an offset of 1000 * 15 = 15000, and
        // releasing calls seekVideoToProgressPosition.
        this.actionDown = actionDown;
        if (actionDown) {
            setProgressOffset(1000 * 15);
        } else {
            // 长按结束时，拖动播放器播放进度条
            seekVideoToProgressPosition();
        }
    }

    @Override
    public void backwardVideo(boolean actionDown) {
        this.actionDown = actionDown;
        if (actionDown) {
            // Same as frontwardVideo but with an offset of -15000.
            setProgressOffset(-1000 * 15);
        } else {
            seekVideoToProgressPosition();
        }
    }

    private void seekVideoToProgressPosition() {
        if (isProgressInValid()) {
            return;
        }

    }

    /**
     * 返回当前播放器进度值是否不可用
     *
     * @return
     */
    private boolean isProgressInValid() {
        // Reads the live position and duration; for example, a duration of 0 before the video is
        // prepared makes progress invalid.
        return isVideoInValide(getCurrentPosition(), getDuration());
    }

    /**
     * 对播放器播放进度进行微调
     *
     * @param offset
     */

    private void setProgressOffset(final int offset) {
        if (isProgressInValid()) {
            return;
        }

    }

    @Override
    public void pauseVideo() {
        super.pauseVideo();
    }

    @Override
    public void resumeVideo() {
        // Needs a URL from an earlier play call or from setPlayingUrl, which is passed to the
        // parent's resumeVideo(String).
        if (playingUrl == null) {
            return;
        }
        super.resumeVideo(playingUrl);
    }

    @Override
    public void stopVideo() {
        super.stopVideo();
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnXVideoViewListener(OnXVideoViewListener listener) {
        this.listener = listener;
    }

    /**
     * @return 当view不可见的时候播放器暂停和播放的标识
     */
    public boolean isPauseVideoWhenVisible() {
        return isPauseVideoWhenVisible;
    }

    public void setPauseVideoWhenVisible(boolean isPauseVideoWhenVisible) {
        this.isPauseVideoWhenVisible = isPauseVideoWhenVisible;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    public void setPlayingUrl(String playingUrl) {
        this.playingUrl = playingUrl;
    }

    /**
     * Checks the active network first, then Wi-Fi, mobile and Ethernet in that order, and the
     * first one that is CONNECTED or CONNECTING wins. For example, Wi-Fi connecting with mobile
     * connected gives "wifi". An available active network of some other type still gives
     * NET_UNAVAILABLE.
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager connectivityServices = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityServices == null) {
            return NET_UNAVAILABLE;
        }

        NetworkInfo networkInfo = connectivityServices.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return NET_UNAVAILABLE;
        }

        NetworkInfo wifiInfo = connectivityServices.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null
                    && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return "wifi";
            }
        }

        NetworkInfo mobileInfo = connectivityServices.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null) {
            NetworkInfo.State state = mobileInfo.getState();
            if (state != null
                    && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return "mobile";
            }
        }

        NetworkInfo ethernetInfo = connectivityServices.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (ethernetInfo != null) {
            NetworkInfo.State state = ethernetInfo.getState();
            if (state != null
                    && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return "ethernet";
            }
        }

        return NET_UNAVAILABLE;
    }

    /**
     * True for any result other than NET_UNAVAILABLE.
     */
    public static boolean isNetAvailable(Context context) {
        return !NET_UNAVAILABLE.equals(getNetworkState(context));
    }

    public void setManualStop(boolean manualStop) {
        this.manualStop = manualStop;
    }

    /**
     * 对播放器的控件设置宽高值
     *
     * @param width      播放器控件的宽度
     * @param height     播放器空间的高度
     * @param isExactSize true,表示直接使用传入的宽高值
     *                   false，表示根据当前播放视频的大小和窗口的大小
     *                   对播放的控件大小进行调整，以保持视频的比例尺寸
     */
    public void changeViewSize(int width, int height, boolean isExactSize) {
        // With isExactSize false, width and height are the video's size, and the result fits the
        // window while keeping the video's aspect ratio. Example: a 1920x1080 window (ratio 1.78)
        // and a 4:3 video (ratio 1.33) fit by height, giving 1440x1080.
        final ViewGroup.LayoutParams params = getLayoutParams();
        // The view must already have layout params, because params is used directly; in exact mode
        // width and height are copied as given.
        if (isExactSize) {
            params.width = width;
            params.height = height;
        } else {
            int actualWidth = ResUtil.getWindowWidth();
            int actualHeight = ResUtil.getWindowHeight();
            float playerRatio = actualWidth * 1f / actualHeight;    //控件的比例
            float videoRatio = width * 1f / height;  //视频的比例
            // Zero or negative video sizes leave the layout untouched.
            if (width <= 0 || height <= 0) {
                return;
            }
            // For the width branch, a 1080x1920 window (ratio 0.5625) and a 1920x1080 video (ratio
            // 1.78) give a width of 1080 and a height of (int) (1080 / 1.78) = 607; the int casts
            // drop the fraction.
            if (playerRatio <= videoRatio) {
                //控件的比例小于等于视频比例时，从控件的宽开始适配
                params.width = actualWidth;
                params.height = (int) (actualWidth / videoRatio);
            } else {
                //控件的比例大于视频比例时，从控件的高开始适配
                params.width = (int) (actualHeight * videoRatio);
                params.height = actualHeight;
            }
        }

        // The parent gets the same final size through setOriginSize before the new layout params
        // are applied.
        setOriginSize(params.width, params.height);
        setLayoutParams(params);
        XLog.i(TAG, "changeViewSize: " + params.width + "  " + params.height);
    }

    /**
     * @return 获取当前播放视频的画面截图
     */
    public Bitmap getCurrentPlayBitmap() {
        // Returns whatever the parent's takeScreenshot gives for the current frame.
        return takeScreenshot();
    }


    /**
     * Progress is invalid when the position is negative, the duration is zero or less, or the
     * position is past the duration; for example, 5000 of 4000 is invalid and 0 of 4000 is valid.
     */
    private boolean isVideoInValide(long currentPosition, long duration) {
        return currentPosition < 0 || duration <= 0 || currentPosition > duration;
    }
}
