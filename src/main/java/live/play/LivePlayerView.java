/*
 * Holds the playback state behind a live-TV player view and forwards player commands to a wrapped
 * VideoViewWrap. A caller picks a mode through setLiveVideoPath, setPlayBackVideoPath or
 * setSeekVideoPath. Each of these wipes the earlier state, then records mLiveModel and the
 * LiveUrlOption, which getUrlProperty and the getters read later together with the PlayController
 * in mQuery. pause and start share paused and pauseTime, so that resuming a time-shifted stream
 * after a long pause replays from a shifted point instead of continuing where it stopped.
 * stopPlayback tears down the player, the pending query and work queued on mAyncHandler, while
 * listener events go to the observer and clearSFView blanks the video surface with EGL.
 */
package live.play;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.media.IMediaControl;
import com.media.IVideoView;
import com.media.UrlProperty;
import com.media.VideoViewInternal;
import com.media.VideoViewWrap;
import com.nornezo.iptv.Common.Contants;
import com.nornezo.iptv.Common.FunctionConfig;
import com.nornezo.iptv.WasuLiveSDK;
import com.nornezo.iptv.bean.LiveUrlOption;
import com.nornezo.iptv.bean.PriceInfoBean;
import com.nornezo.iptv.player.Iinterface.IEmptyMediaObserver;
import com.nornezo.iptv.player.Iinterface.ILivePlayControl;
import com.nornezo.iptv.player.Iinterface.ILivePlayerListener;
import com.nornezo.iptv.player.WasuLivePlayerView;
import com.nornezo.iptv.upm.bean.QueryPriceResult;
import live.api.LiveRequests;
import live.user.UserManager;
import live.util.SdkLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class LivePlayerView extends FrameLayout implements ILivePlayControl {

    /**
     * Most methods null-check this before use and fall back to a log entry or a 0/false result
     * when it is missing.
     */
    public VideoViewWrap videoView = null;
    public Context mActivity;

    /**
     * Set by pause only when FunctionConfig.IS_LIVE_SEEK_PAUSE is on; start clears it and uses it
     * to choose between resuming and replaying.
     */
    public boolean paused;

    public int mLiveModel;//1=直播  2根据开始时间时移 3根据offset时移 4回看
    public LiveUrlOption mLiveUrlOption;

    public PriceInfoBean mPriceInfo;

    public boolean mIsPreView;

    public int mPreviewTime;

    /**
     * The query controller for the current channel; cancelGet stops and drops it, and
     * getChannelName and getUrlProperty read its results.
     */
    public PlayController mQuery;

    public IEmptyMediaObserver observer;

    /**
     * Wall-clock milliseconds of the last pause, compared against the time start is called;
     * clearAllData and a seek replay reset it to 0.
     */
    public long pauseTime;

    public void abandonScreenControl(boolean isKeyEvent){
        if(videoView!=null){
            videoView.abandonScreenCrontrol(isKeyEvent);
        }
    }

    /**
     * Null listeners are ignored, and so is every call made while no observer exists.
     */
    @Override
    public void addObserver(ILivePlayerListener listener) {
        if(listener!=null&&observer!=null){
            observer.addObserver(listener);
        }

    }

    /**
     * Clears the controller's queued handler messages and sets stopped, so callbacks still in
     * flight, such as QueryCallback.onSuccess, see the flag and return; the reference is then
     * dropped so getChannelName and getUrlProperty stop reading it.
     */
    public void cancelGet() {
        if(mQuery!=null){
            mQuery.handler.removeCallbacksAndMessages(null);
            mQuery.stopped = true;
            mQuery = null;
        }
    }

    public void clearObservers() {
        if(observer!=null){
            observer.clearObserver();
        }
    }


    /**
     * Picks the SurfaceView behind the player and paints it black: the player view itself when it
     * is a VideoViewInternal, otherwise the first SurfaceView found in its view tree. Any
     * exception, including the one raised when videoView is null, is logged and ignored.
     */
    public void clearSFView() {
        try {
            SurfaceView surface = null;
            if (videoView.getVideoView() instanceof VideoViewInternal) {
                 surface = (VideoViewInternal)(videoView.getVideoView());
            } else if (videoView.getVideoView() instanceof ViewGroup) {
                surface = findSurfaceView(videoView.getVideoView());
            }
            if (surface!=null) {
                clearSurface(surface);
            }
        } catch (Exception e) {
            SdkLog.logError("清除SurfaceView 失败！");
            e.printStackTrace();
        }
    }



    /**
     * Depth-first search that returns the first SurfaceView in child order, descending into a
     * nested ViewGroup before looking at that group's later siblings. It gives null for a null or
     * non-group view, when videoView is null, or when nothing matches.
     */
    public SurfaceView findSurfaceView(View player) {
        SurfaceView surfaceView = null;
        if (player == null || !(player instanceof ViewGroup)||videoView==null) {
            return surfaceView;
        }

        for (int i = 0; i <=((ViewGroup) player).getChildCount(); i++) {

            View childAt =  ((ViewGroup) player).getChildAt(i);

            if (childAt instanceof ViewGroup) {
                surfaceView = findSurfaceView(childAt);
                if (surfaceView!=null) {
                    return surfaceView;
                }
            } else if(childAt instanceof SurfaceView) {
                surfaceView = (SurfaceView) childAt;
                return surfaceView;
            }
        }
        return surfaceView;
    }


    public String getChannelId() {
        if (mLiveUrlOption != null) {
            return mLiveUrlOption.getChannelId();
        } else {
            return "";
        }
    }

    /**
     * Prefers the name resolved by the query controller, then falls back to the option's name,
     * then to an empty string.
     */
    public String getChannelName() {
        if(mQuery!=null&&!TextUtils.isEmpty(mQuery.getChannelName())){
            return mQuery.getChannelName();
        }else if (mLiveUrlOption != null) {
            return mLiveUrlOption.getChannelName();
        } else {
            return "";
        }
    }

    @Override
    public int getCurrentPosition() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        } else {
            SdkLog.logError("can not getCurrentPosition");
            return 0;
        }
    }

    /**
     * Only playback mode (LIVEMODEL_BACK) reports a duration; live and time-shifted modes return
     * 0.
     */
    @Override
    public int getDuration() {
        if (videoView != null&&mLiveModel==Contants.LIVEMODEL_BACK) {
            return videoView.getDuration();
        } else {
            return 0;
        }
    }

    public String getEndUTCtime() {
        if (mLiveUrlOption != null) {
            return mLiveUrlOption.getEndUTCtime();
        } else {
            return "";
        }
    }

    public PriceInfoBean getPriceInfo(){
        return mPriceInfo;
    }

    public String getStartUTCtime() {
        if (mLiveUrlOption != null) {
            return mLiveUrlOption.getStartUTCtime();
        } else {
            return "";
        }
    }

    /**
     * Builds the request properties: ExoV2 unless the option asks for the system player or no
     * option is set, and the channel id as the resource id. isFree is true only when the query's
     * price data has isOrder equal to "1", and it is left unset when there is no controller.
     */
    public UrlProperty getUrlProperty() {
        UrlProperty property = new UrlProperty();
        property.setAppId("YOUR_APP_ID");
        property.setTvId(UserManager.getInstance().getInfo("key_tvid"));
        if (mLiveUrlOption != null && !mLiveUrlOption.isUsingSystemPlayer) {
            property.setPreferPlayer(IMediaControl.PreferPlayer.ExoV2);
        } else {
            property.setPreferPlayer(IMediaControl.PreferPlayer.SYSTEM);
        }
        property.setResourceId(getChannelId());
        if (mQuery != null) {
            QueryPriceResult.DataBean priceData = mQuery.priceData;
            property.setIsFree(priceData != null ? priceData.getIsOrder().equals("1") : false);
        }
        return property;
    }

    public String getoffset() {
        if (mLiveUrlOption != null) {
            return mLiveUrlOption.getOffset();
        } else {
            return "";
        }
    }

    @Override
    public int getVideoHeight() {
        if(videoView!=null){
            return videoView.getVideoHeight();

        }else{
            return 0;
        }
    }

    @Override
    public int getVideoWidth() {
        if(videoView!=null){
            return videoView.getVideoWidth();
        }else{
            return 0;
        }

    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isPlaying() {
        if (videoView != null) {
            return videoView.isPlaying();
        } else {
            SdkLog.logError("can not isPlaying");
            return false;
        }
    }

    /**
     * With IS_LIVE_SEEK_PAUSE on, every mode can pause, and a repeated pause returns early so
     * pauseTime keeps the moment of the first pause. With the flag off, only playback mode pauses
     * and other modes just log.
     */
    @Override
    public void pause() {
        if(videoView==null){
            SdkLog.logError("videoView null ! can not viewviewo.pause");
            return;
        }
        if (FunctionConfig.IS_LIVE_SEEK_PAUSE) {
            if(paused){
                SdkLog.logInfo("is paused！ just return");
                return;
            }
            pauseTime = System.currentTimeMillis();
            paused = true;
            videoView.pause();
        }else{
            if (mLiveModel == Contants.LIVEMODEL_BACK) {
                videoView.pause();
            } else {
                SdkLog.logError("only live back can viewviewo.pause");
            }
        }
    }

    /**
     * The post methods forward events to the observer and silently drop them when none is set.
     */
    public void postError(boolean isFatal, String qostype, String qosAction, String cdn) {
        if (observer != null) {
            observer.postOnError(isFatal, qostype, qosAction, cdn);
        }
    }

    public void postOnFree(String currRate) {
        if (observer != null) {
            observer.postFreePlay(currRate);
        }
    }

    public void postOnInfo(int what, int extra) {
        if (observer != null) {
            observer.postOnInfo(what, extra);
        }
    }

    public void postOnPreview(long currenturl, long previewTime) {
        if (observer != null) {
            observer.postOnPreview(currenturl, previewTime);
        }
    }

    @Override
    public void release() {
        SdkLog.logInfo("on release");
    }

    @Override
    public void removeObserver(ILivePlayerListener listener) {
        if(listener!=null&&observer!=null){
            observer.removeObserver(listener);
        }
    }

    /**
     * Seeking is limited to playback mode; in other modes the call only logs.
     */
    @Override
    public void seekTo(int msec) {
        if (videoView != null&&mLiveModel==Contants.LIVEMODEL_BACK) {
            videoView.seekTo(msec);
        } else {
            SdkLog.logInfo("seek 无效！");
        }
    }


    /**
     * Switches to live mode and throws if the SDK is not initialised or the option is null.
     * clearAllData runs before the new option is stored, because the reset nulls mLiveUrlOption.
     */
    @Override
    public void setLiveVideoPath(LiveUrlOption liveUrlOption) {
        if(!WasuLiveSDK.getInstance().isInited){
            throw new IllegalStateException("请先注册设备！");
        }
        observer.setIsReplay(false);
        mLiveModel = Contants.LIVEMODEL_LIVE;
        if (liveUrlOption == null) {
            throw new IllegalArgumentException("直播参数不允许为 null！");
        }
        // These are static fields, so the last call on any instance decides their values.
        LiveRequests.currentChannelId = liveUrlOption.getChannelId();
        LiveRequests.currentChannelName = liveUrlOption.getChannelName();
        clearAllData();
        mLiveUrlOption = liveUrlOption;
        SdkLog.logExternalCall("setLiveVideoPath，直播起播", JSON.toJSONString(liveUrlOption));
    }

    /**
     * Same sequence as setLiveVideoPath, but selects playback mode.
     */
    @Override
    public void setPlayBackVideoPath(LiveUrlOption liveUrlOption) {
        if(!WasuLiveSDK.getInstance().isInited){
            throw new IllegalStateException("请先注册设备！");
        }
        observer.setIsReplay(false);
        mLiveModel = Contants.LIVEMODEL_BACK;
        if (liveUrlOption == null) {
            throw new IllegalArgumentException("回看参数不允许为 null！");
        }
        LiveRequests.currentChannelId = liveUrlOption.getChannelId();
        LiveRequests.currentChannelName = liveUrlOption.getChannelName();
        clearAllData();
        mLiveUrlOption = liveUrlOption;
        SdkLog.logExternalCall("setPlayBackVideoPath，回看起播", JSON.toJSONString(liveUrlOption));
    }

    @Override
    public void setScaleType(IVideoView.ScaleType scaleType){
        if(videoView!=null&&scaleType!=null){
            videoView.setScaleType(scaleType);
        }
    }

    /**
     * Chooses the time-shift model from the option: a non-empty startUTCtime wins over offset, and
     * when both are empty mLiveModel keeps its previous value.
     */
    @Override
    public void setSeekVideoPath(LiveUrlOption liveUrlOption) {
        if(!WasuLiveSDK.getInstance().isInited){
            throw new IllegalStateException("请先注册设备！");
        }
        observer.setIsReplay(false);
        if (liveUrlOption == null) {
            throw new IllegalArgumentException("时移参数不允许为 null！");
        }
        if(!TextUtils.isEmpty(liveUrlOption.startUTCtime)){
            mLiveModel = Contants.LIVEMODEL_SEEK_START;
        } else if(!TextUtils.isEmpty(liveUrlOption.offset)){
            mLiveModel = Contants.LIVEMODEL_SEEK_OFFSET;
        }
        LiveRequests.currentChannelId = liveUrlOption.getChannelId();
        LiveRequests.currentChannelName = liveUrlOption.getChannelName();
        clearAllData();
        mLiveUrlOption = liveUrlOption;
        SdkLog.logExternalCall("setSeekVideoPath，时移起播", JSON.toJSONString(liveUrlOption));
    }

    /**
     * After a pause under IS_LIVE_SEEK_PAUSE, live and playback modes replay through doRePlay when
     * the observer asks for it. Time-shifted modes replay with the pause length once it exceeds 10
     * s. In every other case videoView.start continues from where playback stopped.
     */
    @Override
    public void start() {
        if (videoView != null) {
            if(FunctionConfig.IS_LIVE_SEEK_PAUSE&&paused){
                paused = false;
                boolean isTimeMove = false;
                if(mLiveModel == Contants.LIVEMODEL_SEEK_START||mLiveModel == Contants.LIVEMODEL_SEEK_OFFSET){
                    isTimeMove = true;
                }
                if(!isTimeMove&&mLiveModel == Contants.LIVEMODEL_LIVE||mLiveModel == Contants.LIVEMODEL_BACK){
                    if(observer!=null&&observer.isNeedRestartPausePlay()){
                        SdkLog.logInfo("pause to start, doRePlay . mLiveModel = " + mLiveModel );
                        ((WasuLivePlayerView) this).doRePlay();
                        return;
                    }
                }

                long restTime = System.currentTimeMillis();
                long minTime = 10 * 1000;
                // For example, a time-shifted stream paused at 1000 and resumed at 16000 calls
                // doRePlay(15000), while a resume at 9000 falls through to videoView.start.
                if (isTimeMove&&(restTime - pauseTime > minTime)) {//pause超过10秒点击start 触发SEEK
                    SdkLog.logInfo("pause to start, time = " + (restTime - pauseTime) +" . mLiveModel = " + mLiveModel );
                    ((WasuLivePlayerView) this).doRePlay(restTime - pauseTime);
                    pauseTime = 0;
                    return;
                }
            }
            videoView.start();
        } else {
            SdkLog.logError("can not videoview.start");
        }
    }

    /**
     * Stops the player first, then cancels the query and resets state, and finally removes
     * anything still queued on mAyncHandler so none of it runs after the stop.
     */
    @Override
    public void stopPlayback() {
        SdkLog.logInfo("user call stopPlayback");
        if (videoView != null) {
            videoView.stopPlayback();
        }else{
            SdkLog.logError("can not stopPlayback");
        }
        cancelGet();
        clearAllData();
        mAyncHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Declared final, so subclasses cannot change what a reset clears. It drops the pause state,
     * the resolved URL and the option, but leaves mLiveModel and mQuery as they are.
     */
    public final void clearAllData() {
        SdkLog.logInfo("on clearAllData");
        paused = false;
        pauseTime = 0;
        mRealurl = null;
        mLiveUrlOption = null;
    }

    /**
     * Created with the looper of the thread that constructs the view.
     */
    public Handler mAyncHandler = new Handler();

    public Runnable Process302Runable = new Runnable() {
        @Override
        public void run() {
            openVideo();

        }
    };

    /**
     * Resolved stream address; clearAllData sets it back to null.
     */
    public String mRealurl;

    public int mFailureTime;

    public void openVideo() {

    }




    // Fills the surface with opaque black through a temporary EGL context
    public final void clearSurface(SurfaceView surface) {
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        EGLDisplay eglDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl10.eglInitialize(eglDisplay, null);

        // Requests 8-bit RGBA with OpenGL ES 2 rendering on the default display and takes the
        // first matching config.
        int[] configAttributes = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        egl10.eglChooseConfig(eglDisplay, configAttributes, configs, 1, numConfigs);
        EGLConfig eglConfig = configs[0];
        int[] contextAttributes = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // The context shares nothing with other contexts and targets ES 2, matching the renderable
        // type chosen above.
        EGLContext context = egl10.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT,
                contextAttributes);

        int[] surfaceAttributes = { EGL14.EGL_NONE };
        // Binds a window surface to the SurfaceView and makes it current on the calling thread, so
        // the GLES20 calls below draw into it.
        EGLSurface eglSurface = egl10.eglCreateWindowSurface(eglDisplay, eglConfig, surface, surfaceAttributes);
        egl10.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, context);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Swapping posts the cleared frame to the display.
        egl10.eglSwapBuffers(eglDisplay, eglSurface);

        // Teardown runs in reverse order: destroy the surface, release the current binding,
        // destroy the context, then terminate the display connection.
        egl10.eglDestroySurface(eglDisplay, eglSurface);
        egl10.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl10.eglDestroyContext(eglDisplay, context);
        egl10.eglTerminate(eglDisplay);
    }

    public LivePlayerView(Context context) {
        super(context);
        mActivity = context;
    }

    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = context;
    }
}
