/*
 * Wraps WasuLivePlayerView as a BasePlayVideoView. The constructor places the SDK player inside a
 * FrameLayout container and registers a single ILivePlayerListener. open decodes the JSON play url
 * into a CommonChannelPlayBean and fills a LiveUrlOption with device id, channel, third-party user
 * id and the stored province id. It then starts the live, playback or time-shift path by play
 * type. SDK status changes become OnPlayerStateListener calls; the listener is detached when the
 * view leaves the window and re-added when it returns. Size changes resize the container, not the
 * SDK view, and may also change the SDK scale type.
 */
package com.dalsaria.standard.live.livemanager.area.huashu;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalsaria.edeviceid.DeviceUtils;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.player.BasePlayVideoView;
import com.dalsaria.standard.live.player.OnPlayerStateListener;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.DBIdUtils;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.xlog.XLog;
import com.media.IVideoView;
import com.nornezo.iptv.bean.LiveUrlOption;
import com.nornezo.iptv.player.Iinterface.IEmptyMediaObserver;
import com.nornezo.iptv.player.Iinterface.ILivePlayControl;
import com.nornezo.iptv.player.Iinterface.ILivePlayerListener;
import com.nornezo.iptv.player.WasuLivePlayerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 华数播放器
 */

public class WaSuPlayView extends BasePlayVideoView {

    private static final String TAG = WaSuPlayView.class.getSimpleName();
    /**
     * Created once in the constructor and never reassigned, so it holds the same SDK player for
     * the life of this view.
     */
    private WasuLivePlayerView livingPlayer;
    private final Context mContext;
    private FrameLayout frameLayoutContainer;
    private OnPlayerStateListener onPlayStateListener;
    /**
     * Kept in a field so the same listener instance can be cleared and re-added on window attach
     * and detach.
     */
    private ILivePlayerListener playerListener;

    public WaSuPlayView(Context context) {
        super(context);
        mContext = context;
        // Order matters: the container must exist before initPlayer, which adds the SDK view into
        // it.
        addPlayerContainerView(context);
        initPlayer(context);
    }

    /**
     * 添加播放器容器，让一个帧布局包裹华数提供的播放器视图
     */
    private void addPlayerContainerView(Context context) {
        frameLayoutContainer = new FrameLayout(context);
        addView(frameLayoutContainer);
        // Reads the params that addView generated. The cast works only because this view supplies
        // ConstraintLayout params. Tying all four sides to the parent centres the wrap-content
        // container.
        ConstraintLayout.LayoutParams layoutParam = (ConstraintLayout.LayoutParams) frameLayoutContainer.getLayoutParams();
        layoutParam.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParam.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParam.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParam.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        layoutParam.width = LayoutParams.WRAP_CONTENT;
        layoutParam.height = LayoutParams.WRAP_CONTENT;
        frameLayoutContainer.setLayoutParams(layoutParam);
    }

    @Override
    public void setOnPlayStateListener(OnPlayerStateListener onPlayStateListener) {
        this.onPlayStateListener = onPlayStateListener;
    }

    /**
     * This player exposes neither a frame snapshot nor its play url; both getters return null.
     */
    @Override
    public Bitmap getCurrentPlayBitmap() {
        return null;
    }

    @Override
    public String getPlayUrl() {
        return null;
    }

    @Override
    public void release() {
        if (livingPlayer != null) {
            XLog.i(TAG, "release");
            // Delegates to the SDK; livingPlayer is not set to null afterwards.
            livingPlayer.release();
        }
    }

    @Override
    public boolean isPlaying() {
        return livingPlayer != null && livingPlayer.isPlaying();
    }

    @Override
    public void pause() {
        if (livingPlayer != null) {
            XLog.i(TAG, "pause");
            // the SDK pauses only in playback mode (4): the mode is lent for the pause and given back
            int liveModel = livingPlayer.mLiveModel;
            livingPlayer.mLiveModel = 4;
            livingPlayer.pause();
            // Restoring the saved mode right after pause keeps later open and start calls on the
            // mode they expect.
            livingPlayer.mLiveModel = liveModel;
        }
    }

    @Override
    public void start() {
        if (livingPlayer != null) {
            XLog.i(TAG, "start");
            livingPlayer.start();
        }
    }

    @Override
    public void stop() {
        if (livingPlayer != null) {
            XLog.i(TAG, "stop");
            livingPlayer.stopPlayback();
        }
    }

    @Override
    public void open(String url, int decodeType) {
        XLog.i(TAG, " wasu start player");
        // An empty url does nothing: no SDK call and no listener call.
        if (!TextUtils.isEmpty(url)) {
            // Only channel id, play type and the begin and end times of the decoded bean are used
            // here.
            CommonChannelPlayBean commonChannelPlayBean = FastJsonUtil.getInstance().fromJson(url
                    , CommonChannelPlayBean.class);
            LiveUrlOption liveUrlOption = new LiveUrlOption();
            String deviceId = DBIdUtils.getDeviceId(getContext());
            liveUrlOption.stbid = deviceId;
            liveUrlOption.channelId = commonChannelPlayBean.getChannelId();
            String wasu_third_id_key = DeviceUtils.getMac(mContext);
            // Without a stored login id, the third-party user id falls back to "sample_user_" plus
            // the device MAC; for example, MAC "aa:bb" gives "sample_user_aa:bb".
            liveUrlOption.thirdUserId = CommonSpUtil.getString(CommonSpUtil.SpKey.OS_LOGIN_WASU_THIRD_ID, "sample_user_" + wasu_third_id_key);
            // Province id saved by a successful SDK init; empty if init never succeeded.
            liveUrlOption.location = CommonSpUtil.getString(CommonSpUtil.SpKey.WASU_PROVINCEID, "");
            if (livingPlayer != null) {
                // A play type outside the three checked kinds falls through, and nothing is
                // played.
                if (LiveJudgeUtil.isLive(commonChannelPlayBean.getPlayType())) {
                    livingPlayer.setLiveVideoPath(liveUrlOption);
                } else if (LiveJudgeUtil.isPlayBack(commonChannelPlayBean.getPlayType())) {
                    XLog.i("234234234", "utc time= " + commonChannelPlayBean.getBTimeShift());
                    // Logging only: the begin timestamp is formatted and logged as UTC. A
                    // ParseException just prints a stack trace, and playback setup continues.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        XLog.i("234234234", "date == " + CalendarUtil.getUTCTimeStr(simpleDateFormat.parse(simpleDateFormat.format(Long.valueOf(commonChannelPlayBean.getBTimeShift()))), ""));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Both bounds are converted from timestamps to the SDK's UTC string. An empty
                    // or null conversion becomes "", so the option never holds null here.
                    liveUrlOption.startUTCtime = TextUtils.isEmpty(CalendarUtil.getUtcTimeFromTimestamp(commonChannelPlayBean.getBTimeShift())) ? "" : CalendarUtil.getUtcTimeFromTimestamp(commonChannelPlayBean.getBTimeShift());
                    liveUrlOption.endUTCtime = !TextUtils.isEmpty(CalendarUtil.getUtcTimeFromTimestamp(commonChannelPlayBean.geteTimeShift())) ? CalendarUtil.getUtcTimeFromTimestamp(commonChannelPlayBean.geteTimeShift()) : "";
                    livingPlayer.setPlayBackVideoPath(liveUrlOption);
                } else if (LiveJudgeUtil.isTimeShift(commonChannelPlayBean.getPlayType())) {
                    // Time-shift needs only a start time; endUTCtime is left unset.
                    liveUrlOption.startUTCtime = !TextUtils.isEmpty(CalendarUtil.getUtcTimeFromTimestamp(commonChannelPlayBean.getBTimeShift())) ? CalendarUtil.getUtcTimeFromTimestamp(commonChannelPlayBean.getBTimeShift()) : "";
                    livingPlayer.setSeekVideoPath(liveUrlOption);
                }
            }
        }
    }


    @Override
    public int getVideoWidth() {
        return livingPlayer == null ? 0 : livingPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return livingPlayer == null ? 0 : livingPlayer.getVideoHeight();
    }

    @Override
    public void changeViewSize(int width, int height, boolean isExactSize) {
        // The scale type follows the requested size. The full window gives fitXY, the video's own
        // size gives normal, and the literal pairs 16x9 and 4x3 give crop. Any other size keeps
        // the current scale type.
        if (width == ResUtil.getWindowWidth() && height == ResUtil.getWindowHeight()) {
            livingPlayer.setScaleType(IVideoView.ScaleType.fitXY);
        } else if (width == getVideoWidth() && height == getVideoHeight()) {
            livingPlayer.setScaleType(IVideoView.ScaleType.normal);
        } else if (width == 16 && height == 9) {
            livingPlayer.setScaleType(IVideoView.ScaleType.crop);
        } else if (width == 4 && height == 3) {
            livingPlayer.setScaleType(IVideoView.ScaleType.crop);
        }
        ViewGroup.LayoutParams layoutParams = frameLayoutContainer.getLayoutParams();

        // In non-exact mode, width and height act only as an aspect ratio fitted inside the
        // window. Example: window 1920x1080 (1.78), request 4x3 (1.33). The window ratio is
        // larger, so width = 1080 × 1.33 = 1440 and height = 1080.
        if (!isExactSize) {

            //以下是自定义比例设置视频大小
            int windowWidth = ResUtil.getWindowWidth();
            int windowHeight = ResUtil.getWindowHeight();

            float windowRatio = windowWidth * 1.0f / windowHeight;
            float videoRatio = width * 1.0f / height;

            // The check follows the float division, which gives infinity or NaN rather than an
            // exception. A zero or negative size returns after the scale type may already have
            // changed but before the container is resized.
            if (width <= 0 || height <= 0) return;
            // Example: window 1920x1080, request 21x9 (2.33). The window ratio 1.78 is not larger,
            // so width = 1920 and height = 1920 / 2.33 ≈ 822.
            if (windowRatio <= videoRatio) {
                layoutParams.width = windowWidth;
                layoutParams.height = (int) (windowWidth / videoRatio);
            } else {
                layoutParams.width = (int) (windowHeight * videoRatio);
                layoutParams.height = windowHeight;
            }

        } else {
            // Exact mode uses the two numbers as pixel sizes, unchanged.
            layoutParams.width = width;
            layoutParams.height = height;
        }

        frameLayoutContainer.setLayoutParams(layoutParams);
        XLog.i(TAG, "changeViewSize: " + layoutParams.width + "  " + layoutParams.height);
    }

    @Override
    public long getCurrentTime() {
        return livingPlayer == null ? 0 : livingPlayer.getCurrentPosition();
    }

    @Override
    public long getTotalTime() {
        return livingPlayer == null ? 0 : livingPlayer.getDuration();
    }

    @Override
    public void seekTo(long time) {
        if (livingPlayer != null) {
            // The long position is narrowed to int for the SDK; values above Integer.MAX_VALUE
            // wrap around.
            livingPlayer.seekTo((int) time);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initPlayer already registered the listener before the first attach, so clearing first
        // keeps exactly one copy registered.
        if (livingPlayer != null && playerListener != null) {
            livingPlayer.clearObservers();
            livingPlayer.addObserver(playerListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (livingPlayer != null) {
            // The observer is added in initPlayer and again in onAttachedToWindow, so state
            // callbacks reach onPlayStateListener once the view is attached again.
            livingPlayer.clearObservers();
        }
    }

    private void preparedScreen() {
        // 视频大小
        int videoWidth = livingPlayer.getVideoWidth();
        int videoHeight = livingPlayer.getVideoHeight();

        // 屏幕大小
        int screenWidth = ResUtil.getWindowWidth();
        int screenHeight = ResUtil.getWindowHeight();

        XLog.e("videoScaleType", "videoWidth : " + videoWidth + " ; videoHeight : " + videoHeight);

        // 按屏幕高度等比计算视频宽度
        int reSizeWidth = (int) (screenHeight * (videoWidth / Double.valueOf(videoHeight)));

        ConstraintLayout.LayoutParams layoutParam = (ConstraintLayout.LayoutParams) frameLayoutContainer.getLayoutParams();
        layoutParam.width = reSizeWidth;
        layoutParam.height = screenHeight;

        frameLayoutContainer.setLayoutParams(layoutParam);
        XLog.e("videoScaleType", "width : " + reSizeWidth + " ; height : " + screenHeight);
    }

    private void initPlayer(Context context) {
        livingPlayer = new WasuLivePlayerView(context);
        frameLayoutContainer.addView(livingPlayer);
        // Every mapped state checks for a listener before calling it, because
        // setOnPlayStateListener may run after construction.
        playerListener = new ILivePlayerListener() {
            @Override
            public void onStatusChanged(ILivePlayControl iLivePlayControl, int status) {
                switch (status) {
                    case IEmptyMediaObserver.STATE_START:
                        XLog.i(TAG, "STATE_START");
                        break;
                    case IEmptyMediaObserver.STATE_PREPARING:
                        XLog.i(TAG, "STATE_PREPARING");
                        break;
                    case IEmptyMediaObserver.STATE_PREPARED:
                        XLog.i(TAG, "STATE_PREPARED");
                        // The view starts playback itself on STATE_PREPARED, so callers of open
                        // never need to call start.
                        livingPlayer.start();
                        if (onPlayStateListener != null) {
                            onPlayStateListener.onVideoPrepared();
                        }
                        break;
                    case IEmptyMediaObserver.STATE_PLAYING:
                        XLog.i(TAG, "STATE_PLAYING");
                        if (onPlayStateListener != null) {
                            onPlayStateListener.onVideoPlaying();
                        }
                        break;
                    // Buffering is reported as onVideoSeekTo(false) and its end as
                    // onVideoPrepared, so the listener gets a prepared event both at first prepare
                    // and after each buffering pause.
                    case IEmptyMediaObserver.STATE_BUFFERING:
                        XLog.i(TAG, "STATE_BUFFERING");
                        if (onPlayStateListener != null) {
                            onPlayStateListener.onVideoSeekTo(false);
                        }
                        break;
                    case IEmptyMediaObserver.STATE_BUFFEREND:
                        XLog.i(TAG, "STATE_BUFFEREND");
                        if (onPlayStateListener != null) {
                            onPlayStateListener.onVideoPrepared();
                        }
                        break;
                    case IEmptyMediaObserver.STATE_COMPLETED:
                        XLog.i(TAG, "STATE_COMPLETED");
                        if (onPlayStateListener != null) {
                            onPlayStateListener.onVideoCompleted();
                        }
                        break;
                    // A finished seek is reported as playing again, the same as STATE_PLAYING.
                    case IEmptyMediaObserver.STATE_SEEK_COMPLETE:
                        XLog.i(TAG, "STATE_SEEK_COMPLETE");
                        if (onPlayStateListener != null) {
                            onPlayStateListener.onVideoPlaying();
                        }
                        break;
                    default:
                        break;
                }
            }

            // 播放出错回调；
            @Override
            public void onError(ILivePlayControl iLivePlayControl, String errorType, String mediaPlayerError) {
                XLog.i(TAG, "onError errorType=" + errorType);
                // errorType is "code" or "code-subcode" (e.g. "0399-0001"); the code is passed on.
                // A non-numeric code only prints a stack trace, and the listener is not told.
                try {
                    if (onPlayStateListener != null) {
                        onPlayStateListener.onVideoPlayError(Integer.parseInt(errorType.split("-")[0]), mediaPlayerError);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(ILivePlayControl iLivePlayControl, int curTime, int bufPercent, int bufLen) {
                // Runs on every progress tick, so onVideoPlaying fires repeatedly during playback;
                // curTime and the buffer figures are not passed on.
                if (onPlayStateListener != null) {
                    onPlayStateListener.onVideoPlaying();
                }
            }

            @Override
            public void onInfo(ILivePlayControl iLivePlayControl, int what, int extra) {
                XLog.i(TAG, "onInfo what=" + what + ", extra=" + extra);
            }

            // Preview and free-play events are only logged; the remaining preview time never
            // reaches the listener.
            @Override
            public void onPreView(ILivePlayControl iLivePlayControl, long remainTime, long totalTime) {
                XLog.i(TAG, "onPreviewMode  remainTime=" + remainTime + " totalPreviewTime==" + totalTime);
            }

            @Override
            public void onFreePlay(ILivePlayControl iLivePlayControl, String channelId) {
                XLog.i(TAG, "onFreePlay  播放免费节目 channelId= " + channelId);
            }
        };
        // First registration of this listener instance; onAttachedToWindow clears observers and
        // re-adds this same instance.
        livingPlayer.addObserver(playerListener);
    }
}
