/*
 * Starts the app from the splash in the SDK areas: "1" is HuNan, "5" is HuBei and "2" is HeBei. It
 * follows the channel to the PlayVideoView through number keys, the guide's play-back command,
 * time-shift keys, a 300 s preview and an out-of-area gate. The last tests call the area request
 * classes directly to check play types, delivery on the main thread, and what release leaves
 * running. setUp gives every shadow media player 60 s of media. startIn records each player
 * controller in PLAYERS for tearDown to destroy. createSurfaces fires the SurfaceView callbacks
 * the HuBei tests poll alongside isPlaying.
 */
package com.dalsaria.standard.live.livemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.dalsaria.oslive.splash.SplashActivity;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.AccountTestSupport;
import com.dalsaria.standard.live.ServiceTestSupport;
import com.dalsaria.standard.live.activity.fullplay.FullPlayVideoActivity;
import com.dalsaria.standard.live.activity.fullplay.FullPlayViewModel;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.ixrevan.living.sdk.PlayerView;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.request.LiveProgramListRequest;
import com.dalsaria.standard.live.dialog.DialogReLocation;
import com.dalsaria.standard.live.dialog.DialogTrySeeOver;
import com.dalsaria.standard.live.livemanager.area.hebei.HeBeiLiveRequest;
import com.dalsaria.standard.live.livemanager.area.hubei.HuBeiLiveRequest;
import com.dalsaria.standard.live.livemanager.area.hubei.HuBeiPlayView;
import com.dalsaria.standard.live.livemanager.area.hunan.HuNanLiveRequest;
import com.dalsaria.standard.live.livemanager.area.hunan.util.DateFormatUtil;
import com.dalsaria.standard.live.livemanager.base.BaseLiveCallBack;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonLiveExceptionEvent;
import com.dalsaria.standard.live.livemanager.callback.LiveDataCallBack;
import com.dalsaria.standard.live.livemanager.request.BaseRequest;
import com.dalsaria.standard.live.livemanager.request.LivePlayUrlRequest;
import com.dalsaria.standard.live.player.view.PlayVideoView;
import com.dalsaria.standard.live.util.SendGetLiveDataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import stubs.hubei.ShadowLiveSdkTool;
import stubs.hubei.StandInMediaPlayer;
import stubs.server.ApiHosts;
import stubs.server.HuBeiHosts;
import stubs.server.StandInServer;

/**
 * The SDK areas from the start: the area check answers HuNan (the default), HuBei or HeBei, and the
 * player gets a channel through that area's SDK; then the area requests' rules and gates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixrevan.living.sdk", shadows = {ShadowLiveSdkTool.class, StandInMediaPlayer.class})
public class HuNanHuBeiHeBeiStartTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInMediaPlayer.install();
        // MediaInfo(60000, 0) means every data source reports a 60000 ms duration and prepares
        // with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The player screens started: closed after each test, as leaving the app does. */
    private static final List<ActivityController<FullPlayVideoActivity>> PLAYERS = new ArrayList<>();

    @After
    public void tearDown() {
        // Players stay alive until here, unlike the splash, which startIn destroys itself.
        // Clearing PLAYERS lets each test find its own player at index 0.
        System.clearProperty(ApiHosts.AREA_PROPERTY);
        for (ActivityController<FullPlayVideoActivity> player : PLAYERS) {
            player.pause().stop().destroy();
        }
        PLAYERS.clear();
    }

    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        // The same polling as elsewhere: up to 3000 rounds of idling the main looper and sleeping
        // 10 ms, about 30 s. A false or null result means "not yet", and null is returned on
        // timeout.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The box starts with the area check answering cp; the splash is destroyed once the player is up. */
    private static PlayVideoView startIn(String cp) throws InterruptedException {
        System.setProperty(ApiHosts.AREA_PROPERTY, cp);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Takes the first activity the splash starts, with no check of which screen it is.
        Intent next = await(() -> shadowOf(splash.get()).getNextStartedActivity());
        assertNotNull("the splash opens the player", next);
        ActivityController<FullPlayVideoActivity> player = Robolectric.buildActivity(FullPlayVideoActivity.class, next).setup();
        PLAYERS.add(player);
        // The splash is destroyed only after the player is set up, so each test sees the player
        // working after the splash's teardown.
        splash.pause().stop().destroy();
        return player.get().findViewById(R.id.video_view);
    }

    @Test
    public void huNanPlaysThroughObsaVioAfterTheSplashIsGone() throws Exception {
        PlayVideoView video = startIn("1");
        String url = await(video::getPlayUrl);
        assertNotNull("the splash's release left the player's ObsaVio session alone", url);
        // The live address must belong to cctv1.
        assertTrue(url, url.contains("/live/cctv1/"));
        assertTrue(await(video::isPlaying));
    }

    @Test
    public void huNanUnpaidChannelByNumberIsRefusedAndTheChannelPlayingStays() throws Exception {
        PlayVideoView video = startIn("1");
        String live = await(video::getPlayUrl);
        assertNotNull(live);
        // Index 0 is this test's only player, because tearDown clears the list after each test.
        FullPlayVideoActivity player = PLAYERS.get(0).get();
        // the viewer keys in 20, the paid film channel not bought: ObsaVio hears no rights (0107)
        for (int key : new int[] {KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_0}) {
            // Each digit is sent as DOWN then UP through the activity, as a remote sends it.
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Runs any main-thread work posted to run within 2 s after the digits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The expected toast text comes from the app's resources and is compared with the latest
        // toast.
        String refused = player.getString(R.string.data_request_play_url_fail_please_retry);
        assertNotNull(await(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        // showing returns null when no relocation dialog is on screen.
        assertNull("no relocation for a channel not bought", showing(DialogReLocation.class));
        // An unchanged URL shows that the refused channel did not replace the one playing.
        assertEquals(live, video.getPlayUrl());
    }

    @Test
    public void huBeiPlaysThroughTheLivingSdk() throws Exception {
        // Clearing the recorded calls first means the contains check below sees only this start's
        // calls.
        HuBeiHosts.clear();
        PlayVideoView video = startIn("5");
        // In area "5" the video view's first child is the HuBei play view.
        assertTrue(video.getChildAt(0) instanceof HuBeiPlayView);
        assertTrue("the channel was handed to the SDK player",
                await(() -> HuBeiHosts.calls().contains("/live/channel/stream")));
        // createSurfaces always returns true, so the condition rests on isPlaying. Calling it on
        // every round reaches SurfaceViews added later.
        assertTrue(await(() -> createSurfaces(video) && video.isPlaying()));
    }

    @Test
    public void huBeiNumberKeysReachAChannelOfTheSdkAndItPlays() throws Exception {
        StandInMediaPlayer.install();
        PlayVideoView video = startIn("5");
        assertTrue(await(() -> createSurfaces(video) && video.isPlaying()));
        FullPlayVideoActivity player = PLAYERS.get(0).get();
        // 2, 1: 湖北卫视, as the menu lists the SDK's channels
        for (int key : new int[] {KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_1}) {
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The current play bean must name "hbws" and the view must play again.
        assertTrue(await(() -> "hbws".equals(LiveDataInstance.getInstance().getCommonChannelPlayBean().getChannelId())
                && createSurfaces(video) && video.isPlaying()));
    }

    @Test
    public void huBeiPreviewEndsInTheTrialOverDialog() throws Exception {
        StandInMediaPlayer.install(); // the live stream plays on
        PlayVideoView video = startIn("5");
        assertTrue(await(() -> createSurfaces(video) && video.isPlaying()));
        // a viewer who is no member: the SDK counts 300 s of preview on the channel, then stops it
        for (int second = 0; second < 300; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // showing scans every shown dialog, because the trial-over dialog need not be the latest
        // one.
        assertNotNull("the trial-over dialog gates the channel", await(() -> showing(DialogTrySeeOver.class)));
        assertFalse(video.isPlaying());
    }

    @Test
    public void huNanMemberPicksAPastProgrammeFromTheGuideAndObsaVioGivesItsAddress() throws Exception {
        AccountTestSupport.loggedInAs("token-u1002",
                "{\"id\":\"1002\",\"userId\":\"u1002\",\"nickname\":\"会员乙\",\"isVip\":1,\"vetime\":4102444800}");
        PlayVideoView video = startIn("1");
        assertNotNull(await(video::getPlayUrl));
        FullPlayVideoActivity player = PLAYERS.get(0).get();
        // A finished cctv1 programme from the last 24 hours, asked of the player's own area
        // request.
        CommonChannelProgramBean past = pastProgramme(player);
        // what the guide's OK on a past programme hands the screen (command 2: play it back)
        ChannelDetailBean channel = ReflectionHelpers.getField(player, "currentChannelDetailBean");
        ViewModelProviders.of(player).get(FullPlayViewModel.class).setLiveDataFullOperate(new FullOperateParam(2, past, channel));
        // HuNan's play-back address carries the programme's start and end formatted by
        // DateFormatUtil.getFullYear.
        String from = "starttime=" + DateFormatUtil.getFullYear(past.getStartTimeStamp());
        // String.valueOf turns a null URL into "null", so contains can be called before any URL is
        // set.
        String url = await(() -> String.valueOf(video.getPlayUrl()).contains(from) ? video.getPlayUrl() : null);
        assertNotNull(from, url);
        assertTrue(url, url.contains("/live/cctv1/") && url.contains("endtime=" + DateFormatUtil.getFullYear(past.getEndTimeStamp())));
        assertTrue(await(video::isPlaying));
    }

    @Test
    public void heBeiMemberPlaysBackAPastProgrammeThroughTheLocalProxy() throws Exception {
        AccountTestSupport.loggedInAs("token-u1002",
                "{\"id\":\"1002\",\"userId\":\"u1002\",\"nickname\":\"会员乙\",\"isVip\":1,\"vetime\":4102444800}");
        PlayVideoView video = startIn("2");
        String live = await(video::getPlayUrl);
        assertNotNull(live);
        FullPlayVideoActivity player = PLAYERS.get(0).get();
        CommonChannelProgramBean past = pastProgramme(player);
        ChannelDetailBean channel = ReflectionHelpers.getField(player, "currentChannelDetailBean");
        ViewModelProviders.of(player).get(FullPlayViewModel.class).setLiveDataFullOperate(new FullOperateParam(2, past, channel));
        // Waits for an address different from the live one the player started with.
        String url = await(() -> video.getPlayUrl() != null && !live.equals(video.getPlayUrl()) ? video.getPlayUrl() : null);
        assertNotNull("the player was handed the programme's address", url);
        // The HeBei addresses are served on the loopback host.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        // Play type "1" is the one the play-back request uses, as in the direct HeBei test below.
        assertEquals("1", LiveDataInstance.getInstance().getCommonChannelPlayBean().getPlayType());
        assertTrue(await(video::isPlaying));
    }

    /** A finished programme of cctv1 from the guide the player's menu shows, through the area's request. */
    private static CommonChannelProgramBean pastProgramme(FullPlayVideoActivity player) throws InterruptedException {
        LiveProgramListRequest guide = new LiveProgramListRequest();
        guide.setChannelId("cctv1");
        // the guide's days are PHP times (seconds), as the config's dates give them
        guide.setStartTime(System.currentTimeMillis() / 1000 - 24 * 3600L);
        guide.setEndTime(System.currentTimeMillis() / 1000);
        guide.setUserId(SendGetLiveDataUtil.getUserId(player));
        // Outcome, like Heard, stores a null success under a non-null marker so await can see it.
        Outcome<List<CommonChannelProgramBean>> programmes = new Outcome<>();
        // the player's own area request (HuNan's holds the SDK session)
        BaseLiveCallBack area = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mPresenter"), "baseLiveRequest");
        area.getProgramListByChannelId(guide, programmes);
        @SuppressWarnings("unchecked")
        List<CommonChannelProgramBean> list = (List<CommonChannelProgramBean>) await(programmes.result::get);
        CommonChannelProgramBean past = list.stream().filter(p -> p.getStatus() == 2).findFirst().orElse(null);
        assertNotNull(past);
        return past;
    }

    @Test
    public void huBeiMemberPicksAPastProgrammeFromTheGuideAndTheSdkPlaysItBack() throws Exception {
        AccountTestSupport.loggedInAs("token-u1002",
                "{\"id\":\"1002\",\"userId\":\"u1002\",\"nickname\":\"会员乙\",\"isVip\":1,\"vetime\":4102444800}");
        StandInMediaPlayer.install();
        PlayVideoView video = startIn("5");
        assertTrue(await(() -> createSurfaces(video) && video.isPlaying()));
        FullPlayVideoActivity player = PLAYERS.get(0).get();
        CommonChannelProgramBean past = pastProgramme(player);
        // Cleared after the guide is fetched, so only the play-back's SDK calls are checked below.
        HuBeiHosts.clear();
        // what the guide's OK on a past programme hands the screen (command 2: play it back)
        ChannelDetailBean channel = ReflectionHelpers.getField(player, "currentChannelDetailBean");
        ViewModelProviders.of(player).get(FullPlayViewModel.class).setLiveDataFullOperate(new FullOperateParam(2, past, channel));
        assertTrue("the programme was asked of the SDK", await(() -> HuBeiHosts.calls().contains("/live/program/stream")));
        assertTrue(await(() -> createSurfaces(video) && video.isPlaying()));
        // The play bean must carry the programme's epg id.
        assertEquals(past.getEpgId(), LiveDataInstance.getInstance().getCommonChannelPlayBean().getEpgId());
    }

    @Test
    public void huBeiMemberShiftsLiveBackAndTheSdkPlaysTheShiftedStream() throws Exception {
        AccountTestSupport.loggedInAs("token-u1002",
                "{\"id\":\"1002\",\"userId\":\"u1002\",\"nickname\":\"会员乙\",\"isVip\":1,\"vetime\":4102444800}");
        PlayVideoView video = startIn("5");
        assertTrue(await(() -> createSurfaces(video) && video.isPlaying()));
        FullPlayVideoActivity player = PLAYERS.get(0).get();
        // Taken before the keys, so the shifted start must lie before it.
        long before = System.currentTimeMillis();
        // LEFT opens the bar at the live edge, the next steps back; the shifted stream is asked for after it
        for (int step = 0; step < 2; step++) {
            // Two LEFT presses, each followed by a 1 s idle so the bar can react.
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        CommonChannelPlayBean shifted = LiveDataInstance.getInstance().getCommonChannelPlayBean();
        assertTrue(LiveJudgeUtil.isTimeShift(shifted) && shifted.getBTimeShift() < before);
        // the SDK's player plays the live stream that many seconds back
        PlayerView sdkPlayer = (PlayerView) ServiceTestSupport.find(video, PlayerView.class);
        assertTrue(await(() -> sdkPlayer.timeShiftOffset > 0 && createSurfaces(video) && video.isPlaying()));
    }

    /** The shown dialog of this type still on screen (the agreement dialog may stand in front). */
    private static Dialog showing(Class<? extends Dialog> type) {
        // getShownDialogs also lists dialogs already dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    // Weak keys let the surfaces of destroyed players be collected, and the set stops callbacks
    // from firing twice on one view.
    private static final Set<SurfaceView> SURFACES = Collections.newSetFromMap(new WeakHashMap<>());

    /** As the window system does once the SDK player's SurfaceView is shown. */
    private static boolean createSurfaces(View view) {
        // add returns false for a surface already handled, so surfaceCreated fires once per
        // SurfaceView.
        if (view instanceof SurfaceView && SURFACES.add((SurfaceView) view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            // The callbacks are copied first, so a callback that changes the holder's list does
            // not disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
        // Always true, so it can sit inside the && conditions that await polls.
        return true;
    }

    @Test
    public void heBeiPlaysThroughTheLocalProxy() throws Exception {
        PlayVideoView video = startIn("2");
        String url = await(video::getPlayUrl);
        assertNotNull(url);
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertTrue(await(video::isPlaying));
        // 8: the other channel of the line-up, 河北卫视, plays through the proxy too
        FullPlayVideoActivity player = PLAYERS.get(0).get();
        // A single digit, 8, sent as DOWN then UP.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The play bean must name "hebtv", with an address other than the first and the view
        // playing.
        assertTrue(await(() -> "hebtv".equals(LiveDataInstance.getInstance().getCommonChannelPlayBean().getChannelId())
                && !url.equals(video.getPlayUrl()) && video.isPlaying()));
    }

    // A fixed user, "user-1". btime is one hour back and etime half an hour back, so the window is
    // 1800000 ms long.
    private static LivePlayUrlRequest play(String channelId, String playType, String epgId) {
        LivePlayUrlRequest request = new LivePlayUrlRequest();
        request.setUserId("user-1");
        request.setChannelId(channelId);
        request.setPlayType(playType);
        request.setEpgId(epgId);
        request.setBtime(System.currentTimeMillis() - 3600_000L);
        request.setEtime(System.currentTimeMillis() - 1800_000L);
        return request;
    }

    /** Records the outcome of a request, and the thread that delivered it. */
    private static final class Outcome<T> implements LiveDataCallBack<T> {
        final AtomicReference<Object> result = new AtomicReference<>();
        /**
         * Written by whichever thread delivers the answer and read by the test thread, hence
         * volatile.
         */
        volatile Thread thread;

        @Override
        public void onSuccess(T data) {
            // The thread is recorded before the result is set, so once await sees the result, the
            // thread is visible too.
            thread = Thread.currentThread();
            result.set(data == null ? "success" : data);
        }

        @Override
        public void onFail(CommonLiveExceptionEvent event) {
            thread = Thread.currentThread();
            result.set(event);
        }
    }

    @Test
    public void huBeiCatchUpCarriesItsProgrammeOnTheMainThread() throws Exception {
        Outcome<CommonChannelPlayBean> outcome = new Outcome<>();
        // Built on the application context rather than a player. The programme id "cctv1_prog"
        // with type "1" asks for catch-up.
        new HuBeiLiveRequest(RuntimeEnvironment.getApplication()).getPlayUrl(play("cctv1", "1", "cctv1_prog"), outcome);
        CommonChannelPlayBean bean = (CommonChannelPlayBean) await(outcome.result::get);
        // The answer must arrive on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), outcome.thread);
        // HuBeiPlayView.open reads the bean back from its "URL"
        assertEquals("cctv1_prog", JSON.parseObject(bean.getPlayUrl(), CommonChannelPlayBean.class).getEpgId());
    }

    @Test
    public void huNanBoxOutOfItsAreaGetsTheRelocationQrThroughTheSdkCallback() throws Exception {
        // The request under test; the second one below stands for the splash's request, which
        // never started.
        HuNanLiveRequest request = new HuNanLiveRequest();
        // the splash's request never started a session: its release leaves the SDK alone
        new HuNanLiveRequest().release();
        Outcome<String> sdk = new Outcome<>();
        BaseRequest base = new BaseRequest();
        base.setUserId("user-1");
        // await yields "success" whether initSdk answers with null data or with that string.
        request.initSdk(base, sdk);
        assertEquals("success", await(sdk.result::get));

        // Reset so the next await waits for a new answer on this same callback, which is where the
        // gate arrives.
        sdk.result.set(null);
        // a phone located the box in HeBei: the area check no longer places it in HuNan
        String mac = com.obsavio.live.config.Config.MAC.replace('-', ':');
        ApiHosts.bind(mac, "2");
        Outcome<CommonChannelPlayBean> play = new Outcome<>();
        request.getPlayUrl(play("cctv1", "3", null), play);
        CommonLiveExceptionEvent gate = (CommonLiveExceptionEvent) await(sdk.result::get);
        // Unbound at once, since this class's tearDown does not unbind.
        ApiHosts.bind(null, null);
        // The gate comes as error "0202", with the locate address for this MAC as its message.
        assertEquals("0202", gate.getErrorCode());
        assertEquals("http://" + ApiHosts.HOST + "/publics/locate?mac=" + mac, gate.getErrorMessage());
        // The play callback itself is never answered.
        assertNull(play.result.get());
        request.release();
    }

    @Test
    public void heBeiPlayTypesAndTheSplashsRelease() throws Exception {
        HeBeiLiveRequest player = new HeBeiLiveRequest(RuntimeEnvironment.getApplication());
        HeBeiLiveRequest splash = new HeBeiLiveRequest(RuntimeEnvironment.getApplication());
        Outcome<CommonChannelPlayBean> unknown = new Outcome<>();
        // An unknown play type, "9". The result is read with no wait, so the failure must be
        // delivered before getPlayUrl returns.
        player.getPlayUrl(play("cctv1", "9", null), unknown);
        assertEquals("播放地址为空", ((CommonLiveExceptionEvent) unknown.result.get()).getErrorMessage());

        Outcome<CommonChannelPlayBean> catchUp = new Outcome<>();
        player.getPlayUrl(play("cctv1", "1", null), catchUp);
        String url = ((CommonChannelPlayBean) catchUp.result.get()).getPlayUrl();
        // A catch-up bean must carry 500 try times.
        assertEquals(500, ((CommonChannelPlayBean) catchUp.result.get()).getTryTimes());
        Outcome<CommonChannelPlayBean> timeShift = new Outcome<>();
        player.getPlayUrl(play("hebtv", "2", null), timeShift);
        assertTrue(((CommonChannelPlayBean) timeShift.result.get()).getPlayUrl().startsWith("http://127.0.0.1:"));
        // The catchUp outcome is reused, and this second answer overwrites the first.
        player.getPlayUrl(play("cctv1", "1", null), catchUp);
        url = ((CommonChannelPlayBean) catchUp.result.get()).getPlayUrl();
        // the splash's request never used the proxy: its release leaves the player's stream up
        splash.release();
        // Opening the catch-up address after the splash's release must still get HTTP 200 from the
        // proxy.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        // The player's request is released last, after the check.
        player.release();
    }
}
