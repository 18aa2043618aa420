/*
 * Abstract round-corner video layout that binds one player from HqMediaPlayerManager to a surface
 * or texture render view, turns player state changes into UI updates implemented by subclasses,
 * and forwards events to an optional HqVideoViewListener. attachPlayerAndPlay gets a player
 * through switchPlayer and attaches this view; the player then calls onPlayerAttached, which
 * builds the render view and handler, and onPlayerStateChanged, which drives the UI. While a
 * playing state is active the handler refreshes the controller every 500 ms, and a shown
 * controller is hidden after 3 s. Player errors trigger a bounded number of re-attach retries.
 */
package com.dalsaria.standard.live.player.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.player.HqMediaPlayerManager;
import com.dalsaria.standard.live.player.callback.HqVideoViewListener;
import com.dalsaria.standard.live.player.constant.HqPlayerState;
import com.dalsaria.standard.live.player.constant.HqPlayerType;
import com.dalsaria.standard.live.player.constant.HqRenderType;
import com.dalsaria.standard.live.player.core.IHqPlayer;
import com.dalsaria.standard.live.player.options.DisposableOption;
import com.dalsaria.standard.live.player.render.HqSurfaceView;
import com.dalsaria.standard.live.player.render.HqTextureView;
import com.dalsaria.standard.live.player.render.IRenderView;
import com.dalsaria.standard.live.player.render.ISurfaceListener;
import com.dalsaria.standard.live.player.round.RoundCornerFrameLayout;
import com.dalsaria.standard.live.player.round.RoundCornerUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.xlog.XLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * video view 基类
 */
public abstract class BaseHqVideoView extends RoundCornerFrameLayout
        implements IHqController, IHqVideoView, ISurfaceListener {
    private static final String TAG = BaseHqVideoView.class.getSimpleName();
    /**
     * Message codes for HqVideoViewHandler: a self-repeating controller refresh and a one-shot
     * hide of the shown controller.
     */
    protected static final int HANDLER_UPDATE_UI = 364;
    private static final int HANDLER_INVISIBLE_CONTROLLER = 651;
    /**
     * Read by the handler to widen the controller's time window while a key is held; onKeyDown
     * sets it to false.
     */
    private boolean isKeyUp = true;//是否抬起了按键，默认为最开始的状态为抬起状态
    private long onKeyDownTime;//按键按下的时间
    private IRenderView renderView;
    /**
     * Null until a player is attached and after onPlayerDetached; most public methods do nothing
     * or return defaults while it is null.
     */
    private IHqPlayer hqPlayer;
    /**
     * Created on the first attach and dropped on detach; it holds this view only weakly.
     */
    protected HqVideoViewHandler mHandler;
    // 用户手动拖动进度条回调标记
    protected boolean isUserSeekTo = false;

    /**
     * One-shot start position, consumed when the player reaches PREPARING.
     */
    private DisposableOption<Long> seekToPosOption;
    /**
     * Counts consecutive player errors; reset to 0 once playback reaches PLAYING_CLEAR.
     */
    protected int errorTryTimes = 0;
    /**
     * Optional observer; every callback site checks it for null first.
     */
    private HqVideoViewListener hqVideoViewListener;

    /**
     * Because onPlayerError compares the value before incrementing, counts 0 through 6 all retry,
     * which gives up to seven re-attaches before giving up.
     */
    private static final int ERROR_MAX_RETRY_TIME = 6;

    public BaseHqVideoView(Context context) {
        this(context, null);
    }

    public BaseHqVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHqVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Package-private set-up hook that only turns off keep-screen-on.
     */
    void init() {
        setKeepScreenOn(false);
    }

    @Override
    public void onPlayerAttached(IHqPlayer player) {
        // The render type comes from the shared player option; any value other than SURFACE_VIEW
        // falls back to a texture view.
        HqRenderType renderType = HqMediaPlayerManager.getInstance().getHqPlayerOption().getRenderType();
        switch (renderType) {
            case SURFACE_VIEW:
                renderView = new HqSurfaceView(getContext());
                break;
            case TEXTURE_VIEW:
            default:
                renderView = new HqTextureView(getContext());
                break;
        }
        // Registering this view as surface listener is what later hands each new surface to the
        // player in onSurfaceAvailable.
        renderView.setSurfaceListener(this);
        renderView.addView(this);
        hqPlayer = player;
        // The handler is kept across re-attaches rather than recreated.
        if (mHandler == null) {
            mHandler = new HqVideoViewHandler(this);
        }
    }

    @Override
    public void onPlayerDetached() {
        // Assumes onPlayerAttached ran first, since renderView is used without a null check.
        renderView.removeSurfaceListener();
        renderView.removeView(this);
        renderView = null;
        hqPlayer = null;
        if (mHandler != null) {
            // Only the refresh loop is cancelled here; a queued hide message does nothing while
            // hqPlayer is null.
            mHandler.removeMessages(HANDLER_UPDATE_UI);
            mHandler = null;
        }

    }

    @Override
    public void onPlayerStateChanged(HqPlayerState hqPlayerState) {
        // Cancels both pending messages so each state starts clean; for example, leaving
        // PLAYING_SHOW for PAUSED stops the refresh loop and the pending hide.
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_UPDATE_UI);
            mHandler.removeMessages(HANDLER_INVISIBLE_CONTROLLER);
        }
        switch (hqPlayerState) {
            case PLAYER_STATE_PREPARING:
                changeUiToPreparing();
                // 跳转到预设的起播位置，只生效一次
                if (seekToPosOption != null) {
                    // Only positive positions seek, so a stored 0, or the -1 given as the second
                    // constructor argument in setSeekToPos, plays from the start.
                    long startPos = seekToPosOption.getAndReset();
                    if (startPos > 0) {
                        hqPlayer.seekTo(startPos);
                    }
                }
                if (hqVideoViewListener != null) {
                    hqVideoViewListener.onVideoPreparing();
                }
                break;
            case PLAYER_STATE_PREPARED:
                // Posted so the layout pass runs after this callback returns; renderView is
                // rechecked because the player may have been detached by then.
                post(() -> {
                    if (renderView != null) {
                        renderView.requestLayout();
                    }
                });
                changeUiToPrepared();
                setPlayerInfo();
                if (hqVideoViewListener != null) {
                    hqVideoViewListener.onVideoPrepared();
                }
                break;
            case PLAYER_STATE_SEEKING_SHOW:
                changeUiToSeekingShow();
                if (hqVideoViewListener != null) {
                    hqVideoViewListener.onVideoSeeking();
                }
                break;
            case PLAYER_STATE_SEEKING_CLEAR:
                changeUiToSeekingClear();
                if (hqVideoViewListener != null) {
                    hqVideoViewListener.onVideoSeeking();
                }
                break;
            case PLAYER_STATE_PLAYING_CLEAR:
                changeUiToPlayingClear();
                // Reaching clear playback clears the error count, so a later failure gets a fresh
                // retry budget.
                errorTryTimes = 0;
                if (mHandler != null) {
                    // Starts the refresh loop; the handler re-posts HANDLER_UPDATE_UI to itself
                    // every 500 ms.
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_UI);
                }
                if (hqVideoViewListener != null) {
                    hqVideoViewListener.onVideoPlaying();
                }
                post(() -> {
                    if (renderView != null) {
                        renderView.requestLayout();
                    }
                });
                break;
            case PLAYER_STATE_PLAYING_SHOW:
                changeUiToPlayingShow();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_UI);
                    // After 3000 ms the handler switches PLAYING_SHOW to PLAYING_CLEAR, hiding the
                    // controller if nothing changed the state first.
                    mHandler.sendEmptyMessageDelayed(HANDLER_INVISIBLE_CONTROLLER, 3000);
                }
                if (hqVideoViewListener != null) {
                    hqVideoViewListener.onVideoPlaying();
                }
                break;
            case PLAYER_STATE_PAUSED:
                changeUiToPaused();
                if (hqVideoViewListener != null) {
                    hqVideoViewListener.onVideoPaused();
                }
                break;
            // STOPPED and COMPLETED only notify the listener; no UI method is called for them.
            case PLAYER_STATE_STOPPED:
                if (hqVideoViewListener != null) {
                    hqVideoViewListener.onVideoStopped();
                }
                break;
            case PLAYER_STATE_COMPLETED:
                if (hqVideoViewListener != null) {
                    hqVideoViewListener.onVideoCompleted();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the player type, device model, SDK level and render type in a black overlay when the
     * shared option enables it. The TextView is created once and found again by its id on later
     * calls.
     */
    private void setPlayerInfo() {
        if (hqPlayer != null && HqMediaPlayerManager.getInstance().getHqPlayerOption().isShowPlayerInfo()) {
            TextView info = findViewById(R.id.player_info_tv);
            if (info == null) {
                info = new TextView(getContext());
                info.setBackgroundColor(0xff000000);
                info.setTextColor(0xFFFFFFFF);
                info.setTextSize(20);
                info.setId(R.id.player_info_tv);
                addView(info, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            info.setText(hqPlayer.getPlayerType() + "\n"
                    + Build.MODEL + "\n"
                    + Build.VERSION.SDK_INT + "\n"
                    + HqMediaPlayerManager.getInstance().getHqPlayerOption().getRenderType());
        }

    }

    @Override
    public void onPlayerError(Throwable throwable) {
        HqMediaPlayerManager.getInstance().getHqPlayerOption().isShowPlayerInfo();
        // Worked example: the first error sees 0 and retries, leaving 1; the seventh sees 6 and
        // retries, leaving 7; the eighth sees 7 and stops. A retry re-attaches using the current
        // player's data source, so hqPlayer must be set here. The listener is told about every
        // error, retried or not.
        if (errorTryTimes++ <= ERROR_MAX_RETRY_TIME) {
            XLog.i(TAG, "onPlayerError errorTryTimes" + errorTryTimes);
            attachPlayerAndPlay(hqPlayer.getDataSource());
        }
        if (hqVideoViewListener != null) {
            hqVideoViewListener.onVideoError(throwable);
        }
    }

    /**
     * Asks the manager, not the attached player, so the answer reflects the manager's current
     * player.
     */
    public boolean isPlaying() {
        return HqMediaPlayerManager.getInstance().isPlaying();
    }

    @Override
    public int[] getRenderViewSize() {
        // Fits the source video size into this view's size; requires an attached player.
        return RoundCornerUtil.getRenderViewSize(
                hqPlayer.getOriginVideoWidth(),
                hqPlayer.getOriginVideoHeight(),
                getWidth(),
                getHeight()
        );
    }

    /**
     * Toggles the controller between shown and clear for the seeking and playing states; other
     * states ignore the touch.
     */
    protected void onScreenTouchUp() {
        if (hqPlayer == null) {
            return;
        }
        HqPlayerState state = hqPlayer.getHqPlayerState();
        switch (state) {
            case PLAYER_STATE_SEEKING_CLEAR:
                hqPlayer.onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_SEEKING_SHOW);
                break;
            case PLAYER_STATE_SEEKING_SHOW:
                hqPlayer.onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_SEEKING_CLEAR);
                break;
            case PLAYER_STATE_PLAYING_CLEAR:
                hqPlayer.onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_PLAYING_SHOW);
                break;
            case PLAYER_STATE_PLAYING_SHOW:
                hqPlayer.onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_PLAYING_CLEAR);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for a null or empty URL or when the manager returns no player. The stored
     * origin size is zeroed before attaching. An IDLE player is prepared; a STOPPED or COMPLETED
     * one is reset, given the URL and prepared again; any other state is replayed through
     * onHqPlayerStateChanged so the UI catches up with a player already in progress.
     */
    @Override
    public void attachPlayerAndPlay(String videoUrl) {
        try {
            if (TextUtils.isEmpty(videoUrl)) {
                return;
            }
            hqPlayer = HqMediaPlayerManager.getInstance().switchPlayer(videoUrl, getContext());
            if (hqPlayer == null) {
                return;
            }
            hqPlayer.setOriginSize(0, 0);
            hqPlayer.onHqPlayerAttached(this);
            switch (hqPlayer.getHqPlayerState()) {
                case PLAYER_STATE_IDLE:
                    hqPlayer.prepareAsync();
                    break;
                case PLAYER_STATE_STOPPED:
                case PLAYER_STATE_COMPLETED:
                    hqPlayer.reset();
                    hqPlayer.setDataSource(videoUrl);
                    hqPlayer.prepareAsync();
                    break;
                default:
                    hqPlayer.onHqPlayerStateChanged(hqPlayer.getHqPlayerState());
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (hqVideoViewListener != null) {
                hqVideoViewListener.onVideoError(e);
            }
        }
    }

    @Override
    public void attachPlayerAndPlay(String videoUrl, int width, int height) {
        // The size is set after the attach so that it replaces the 0 x 0 set inside
        // attachPlayerAndPlay.
        attachPlayerAndPlay(videoUrl);
        if (hqPlayer != null) {
            hqPlayer.setOriginSize(width, height);
        }
    }

    @Override
    public void stopVideo() {
        // A player already in STOPPED is not stopped again; pauseVideo applies the same check.
        if (hqPlayer != null && hqPlayer.getHqPlayerState() != HqPlayerState.PLAYER_STATE_STOPPED) {
            hqPlayer.stop();
        }
    }

    @Override
    public void releaseVideo() {
        if (hqPlayer != null) {
            hqPlayer.release();
        }
    }

    @Override
    public void resetVideo() {
        if (hqPlayer != null) {
            hqPlayer.reset();
        }
    }

    @Override
    public void startVideo() {
        if (hqPlayer != null) {
            hqPlayer.start();
        }
    }

    @Override
    public void pauseVideo() {
        if (hqPlayer != null && hqPlayer.getHqPlayerState() != HqPlayerState.PLAYER_STATE_STOPPED) {
            hqPlayer.pause();
        }
    }

    @Override
    public void resumeVideo() {
        resumeVideo(null);
    }

    /**
     * With a player it just calls start; without one it attaches the URL. The no-argument overload
     * passes null, so it does nothing when no player is attached.
     */
    @Override
    public void resumeVideo(String videoUrl) {
        if (hqPlayer != null) {
            hqPlayer.start();
        } else {
            if (!TextUtils.isEmpty(videoUrl)) {
                attachPlayerAndPlay(videoUrl);
            }
        }
    }

    public void setVolume(float volume) {
        if (hqPlayer != null) {
            hqPlayer.setVolume(volume);
        }
    }

    /**
     * Marks the seek as user-driven and starts playback if the player was not playing, so seeking
     * from pause also resumes.
     */
    @Override
    public void seekTo(long position) {
        if (hqPlayer != null) {
            hqPlayer.seekTo(position);
            // 用户进行过拖动进度条操作，则置标记为true
            isUserSeekTo = true;

            if (!hqPlayer.isPlaying()) {
                hqPlayer.start();
            }
        }
    }

    @Override
    public String getVideoUrl() {
        if (hqPlayer != null) {
            return hqPlayer.getDataSource();
        }
        return null;
    }

    /**
     * Duration, position and size getters return 0 when no player is attached.
     */
    @Override
    public long getDuration() {
        if (hqPlayer != null) {
            return hqPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (hqPlayer != null) {
            return hqPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (hqPlayer != null) {
            return hqPlayer.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (hqPlayer != null) {
            return hqPlayer.getVideoHeight();
        }
        return 0;
    }

    /**
     * Records when the key went down for the handler's hold-time check and stops the refresh loop;
     * playback states that post HANDLER_UPDATE_UI start it again.
     */
    protected void onKeyDown() {

        //更改标志位
        isKeyUp = false;
        //赋值长按时间
        onKeyDownTime = TimeUtil.getCurrentTimeMill();
        //清除刷新控制栏的消息
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_UPDATE_UI);
        }
    }

    /**
     * Receives 15, 30 or 60 from the handler, depending on how long a key has been held.
     */
    protected abstract void updateControllerUi(int showSeconds);

    @Override
    public void onSurfaceAvailable(Surface surface) {
        if (hqPlayer != null) {
            hqPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
    }

    /**
     * The player lets go of the surface before it is released; returning true tells the caller the
     * surface is finished with.
     */
    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        if (hqPlayer != null) {
            hqPlayer.clearVideoSurface();
        }
        surface.release();
        return true;
    }

    //设置起播位置
    public void setSeekToPos(long milliseconds) {
        if (seekToPosOption == null) {
            seekToPosOption = new DisposableOption<>(milliseconds, -1L);
        } else {
            seekToPosOption.set(milliseconds);
        }
    }

    //获取Player状态
    @Override
    public HqPlayerState getPlayerState() {
        // With no player attached, the state is reported as PLAYER_STATE_ERROR.
        if (hqPlayer == null) {
            return HqPlayerState.PLAYER_STATE_ERROR;
        } else {
            return hqPlayer.getHqPlayerState();
        }
    }

    @Override
    public HqPlayerType getPlayerType() {
        if (hqPlayer == null) {
            return HqPlayerType.UNKNOWN_PLAYER;
        } else {
            return hqPlayer.getPlayerType();
        }
    }

    @Override
    public void resetLoopMode() {
        // The loop count comes from the shared option; any exception is printed and swallowed.
        try {
            if (hqPlayer != null) {
                int loopCount = HqMediaPlayerManager.getInstance().getHqPlayerOption().getLoopCount();
                hqPlayer.setLoop(loopCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays the current player state so the subclass redraws its UI.
     */
    public void setFullscreen(boolean fullScreen) {
        if (hqPlayer != null) {
            onPlayerStateChanged(hqPlayer.getHqPlayerState());
        }
    }

    /**
     * Assumes the render view already has layout params; the new size applies on the next layout
     * pass.
     */
    protected void resetRenderViewSize(int mVideoWidth, int mVideoHeight) {
        if (renderView != null) {
            ViewGroup.LayoutParams layoutParams = renderView.getLayoutParams();
            layoutParams.width = mVideoWidth;
            layoutParams.height = mVideoHeight;
            renderView.requestLayout();
        }
    }

    public Bitmap takeScreenshot() {
        if (renderView == null) {
            return null;
        }
        return renderView.takeScreenshot();
    }

    public void setHqVideoViewListener(HqVideoViewListener hqVideoViewListener) {
        this.hqVideoViewListener = hqVideoViewListener;
    }

    public void setOriginSize(int width, int height) {
        if (hqPlayer != null) {
            hqPlayer.setOriginSize(width, height);
        }
    }
    abstract void changeUiToSeekingClear();
    abstract void changeUiToSeekingShow();
    abstract void changeUiToPlayingShow();
    abstract void changeUiToPlayingClear();
    abstract void changeUiToPaused();
    abstract void changeUiToPreparing();
    abstract void changeUiToPrepared();


    /**
     * Holds the view through a weak reference, so queued messages do not keep a released view
     * alive; messages arriving after collection are dropped.
     */
    protected static class HqVideoViewHandler extends Handler {
        private final WeakReference<BaseHqVideoView> hqVideoViewRef;

        HqVideoViewHandler(BaseHqVideoView hqVideoView) {
            hqVideoViewRef = new WeakReference<>(hqVideoView);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseHqVideoView hqVideoView = hqVideoViewRef.get();
            if (hqVideoView == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_UPDATE_UI:
                    // Worked example: key released gives 15; held 3 s (diff 3000 > 2000) gives 30;
                    // held 6 s (diff 6000 > 5000) gives 60.
                    int showTime = 15;
                    if (!hqVideoView.isKeyUp) {
                        //如果没有抬起按键，则获取下长按经历的时间
                        long diff = TimeUtil.getCurrentTimeMill() - hqVideoView.onKeyDownTime;
                        if (diff > 5000L) {//超过5秒
                            showTime = 60;
                        } else if (diff > 2000L) {//超过2秒
                            showTime = 30;
                        }
                    }
                    hqVideoView.updateControllerUi(showTime);
                    // Re-posts itself, keeping a 500 ms loop until a state change, key press or
                    // detach removes the message.
                    sendEmptyMessageDelayed(HANDLER_UPDATE_UI, 500L);
                    break;
                case HANDLER_INVISIBLE_CONTROLLER:
                    // Hides only if the controller is still shown, so a state change within the 3
                    // s wait is left as it is.
                    if (hqVideoView.hqPlayer != null &&
                            hqVideoView.hqPlayer.getHqPlayerState() == HqPlayerState.PLAYER_STATE_PLAYING_SHOW) {
                        hqVideoView.hqPlayer.onHqPlayerStateChanged(HqPlayerState.PLAYER_STATE_PLAYING_CLEAR);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
