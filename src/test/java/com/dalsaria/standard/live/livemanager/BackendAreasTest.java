/*
 * Starts the app from the splash in an area picked by a system property, then checks the HeNan
 * ("4") and ChongQing ("3") areas. It checks the URL handed to the player view, the area request's
 * menu, channel list and guide, and the catch-up and time-shift URLs it builds. startInArea resets
 * the live-data singleton and the database before each start, and started records each controller
 * so tearDown can destroy it. await idles the main looper between polls. Heard turns the
 * asynchronous LiveDataCallBack answers into values that await can wait on.
 */
package com.dalsaria.standard.live.livemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;

import com.dalsaria.oslive.splash.SplashActivity;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.AccountTestSupport;
import com.dalsaria.standard.live.activity.fullplay.FullPlayVideoActivity;
import com.dalsaria.standard.live.activity.fullplay.FullPlayViewModel;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.livemanager.area.chongqing.ChongQingLiveRequest;
import com.dalsaria.standard.live.livemanager.area.henan.HeNanLiveRequest;
import com.dalsaria.standard.live.livemanager.base.BaseLiveCallBack;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.bean.CommonLiveExceptionEvent;
import com.dalsaria.standard.live.livemanager.callback.LiveDataCallBack;
import com.dalsaria.standard.live.livemanager.request.BaseRequest;
import com.dalsaria.standard.live.livemanager.request.LiveChannelListRequest;
import com.dalsaria.standard.live.livemanager.request.LivePlayUrlRequest;
import com.dalsaria.standard.live.livemanager.request.LiveProgramListRequest;
import com.dalsaria.standard.live.livemanager.response.CommonChannelListResponse;
import com.dalsaria.standard.live.player.view.PlayVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import stubs.hubei.StandInMediaPlayer;
import stubs.server.ApiHosts;
import stubs.server.StandInServer;

/**
 * HeNan and ChongQing from the start: the splash's area check names the area, the player gets its
 * lists, guide and play URLs from the API host's /data/* (HeNan's URL DES-coded).
 */
@RunWith(RobolectricTestRunner.class)
public class BackendAreasTest {

    /**
     * Every expected play URL in these tests starts with this prefix.
     */
    private static final String STREAM = "http://" + ApiHosts.HOST + "/live/";

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // the media engine plays what the API host's streams hold
        StandInMediaPlayer.install();
        // Granting both storage permissions on the shadow application makes permission checks for
        // them come back granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Destroys every controller recorded through started, so no screen keeps working into the
        // next test. The area property is then cleared so the next test sets its own.
        closeStarted();
        System.clearProperty(ApiHosts.AREA_PROPERTY);
    }

    /** Idles the main looper while the app's threads work, until the condition holds (30 s at most). */
    static <T> T await(Supplier<T> condition) throws InterruptedException {
        // 3000 rounds of a 10 ms sleep give about 30 s. idle() runs the main looper's queued work
        // on each round, and the sleep leaves time for background threads.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            // A Boolean false counts as "not yet", so a supplier can return a condition as well as
            // a value. Any other non-null value is returned at once, and null comes back only on
            // timeout.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Starts from the launcher with the area check answering cp; returns the player's activity. */
    static Activity startInArea(String cp) throws Exception {
        // The area check reads this property. For example, "4" must lead to a HeNanLiveRequest and
        // "3" to a ChongQingLiveRequest, as the tests assert.
        System.setProperty(ApiHosts.AREA_PROPERTY, cp);
        // as on a fresh box: no live data or cached channels of an earlier test's area (the
        // database outlives a test in the app's singleton)
        ReflectionHelpers.setStaticField(LiveDataInstance.class, "instance", null);
        DalsaRiaLive.getInstance().getAppDatabase().clearAllTables();
        // The splash goes through started as well, so tearDown destroys it along with the player.
        SplashActivity splash = started(Robolectric.buildActivity(SplashActivity.class).setup()).get();
        // the self-update dialog may be started first
        Intent next = await(() -> {
            // Each call removes one intent from the queue, so an intent for another screen is
            // skipped and the next round looks at the following one.
            Intent started = shadowOf(splash).getNextStartedActivity();
            return started != null && FullPlayVideoActivity.class.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
        assertNotNull("the splash opens the player", next);
        // The player is built from the splash's intent and recorded for teardown.
        return started(Robolectric.buildActivity(FullPlayVideoActivity.class, next).setup()).get();
    }

    /**
     * Shared by every test in the class: started adds to it, and closeStarted empties it after
     * each test.
     */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    static <A extends Activity> ActivityController<A> started(ActivityController<A> controller) {
        STARTED.add(controller);
        return controller;
    }

    /** Closes the screens a test opened, so none of them works on into the next test. */
    static void closeStarted() {
        for (ActivityController<?> controller : STARTED) {
            try {
                // The lifecycle runs in order: pause, stop, destroy. A RuntimeException here is
                // dropped so the remaining controllers are still closed.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        STARTED.clear();
    }

    /** What a LiveDataCallBack heard: the data, or the failure. */
    static final class Heard<T> implements LiveDataCallBack<T> {
        /**
         * The callback may run on another thread while await reads it on the test thread, hence
         * the atomic reference.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onSuccess(T data) {
            // A null answer is stored as the string "null", because await treats null as "not yet"
            // and would otherwise time out on a real answer.
            value.set(data == null ? "null" : data);
        }

        @Override
        public void onFail(CommonLiveExceptionEvent event) {
            // A failure is stored as the event itself, so a test can tell it apart with
            // instanceof.
            value.set(event);
        }

        @SuppressWarnings("unchecked")
        T get() throws InterruptedException {
            // The cast is unchecked, so a failure event or the "null" string also comes back typed
            // as T. A caller that uses the result as T then fails with a ClassCastException.
            // Assigning it to Object, as the refused-URL test does, avoids the cast.
            return (T) await(value::get);
        }
    }

    /**
     * The category is always "all". A btime of 0 means no programme, so the epg id is null.
     * Otherwise it is channelId + "-epg", for example "cctv1-epg", which ChongQing's catch-up URL
     * carries back.
     */
    static LivePlayUrlRequest playRequest(String channelId, String playType, long btime, long etime) {
        LivePlayUrlRequest request = new LivePlayUrlRequest();
        request.setChannelId(channelId);
        request.setCateId("all");
        request.setPlayType(playType);
        request.setEpgId(btime == 0 ? null : channelId + "-epg");
        request.setBtime(btime);
        request.setEtime(etime);
        return request;
    }

    /** Menu, a category's channels and a channel's guide as the player asks the area for them. */
    static void listsAndGuide(BaseLiveCallBack area) throws InterruptedException {
        // The server's menu must hold three categories.
        Heard<List<CommonChannelSortBean>> menu = new Heard<>();
        area.getCateMenuList(new BaseRequest(), menu);
        assertEquals(3, menu.get().size());

        // The "ys" category must list two channels, the first being cctv1 with number 1.
        LiveChannelListRequest channels = new LiveChannelListRequest();
        channels.setCateId("ys");
        Heard<CommonChannelListResponse> ys = new Heard<>();
        area.getChannelList(channels, ys);
        List<ChannelDetailBean> beans = ys.get().getChannelDetailBeans();
        assertEquals(2, beans.size());
        assertEquals("cctv1", beans.get(0).getChannelId());
        assertEquals(1, beans.get(0).getNum());

        long now = System.currentTimeMillis();
        LiveProgramListRequest guide = new LiveProgramListRequest();
        guide.setChannelId("cctv1");
        // the guide's times are PHP times (seconds), as the config's guide days give them
        guide.setStartTime(now / 1000 - 3600L);
        guide.setEndTime(now / 1000 + 3600L);
        Heard<List<CommonChannelProgramBean>> programmes = new Heard<>();
        area.getProgramListByChannelId(guide, programmes);
        assertTrue(programmes.get().size() > 0);
        // Status 1 marks the programme on now. At least one programme in the window must have it.
        boolean onNow = false;
        for (CommonChannelProgramBean programme : programmes.get()) {
            onNow |= programme.getStatus() == 1;
        }
        assertTrue("one programme is on now", onNow);
    }

    @Test
    public void heNanPlaysTheDesCodedUrlAndAsksForCatchUpAndTimeShift() throws Exception {
        Activity player = startInArea("4");
        PlayVideoView videoView = player.findViewById(R.id.video_view);
        // await returns the first non-null play URL the view is given.
        String url = await(videoView::getPlayUrl);
        assertNotNull("the player was handed a channel's play URL", url);
        assertTrue(url, url.startsWith(STREAM) && url.contains("action=livetry&starttime="));
        // isPlaying yields a Boolean. false keeps await polling, so the assertNotNull fails only
        // if the view never plays within about 30 s.
        assertNotNull(await(videoView::isPlaying));

        // A fresh area request built for this activity; the instanceof check proves that area "4"
        // maps to HeNan.
        BaseLiveCallBack area = BuildLiveRequestManager.buildLiveRequestObject(player);
        assertTrue(area instanceof HeNanLiveRequest);
        listsAndGuide(area);

        // Two hours back (7200000 ms), with a one-hour programme. HeNan puts starttime in
        // milliseconds and length in seconds: 3600000 / 1000 = 3600. Time shift (type "2", etime
        // 0) carries the start alone.
        long start = System.currentTimeMillis() - 7200000L;
        Heard<CommonChannelPlayBean> catchUp = new Heard<>();
        area.getPlayUrl(playRequest("cctv1", "1", start, start + 3600000L), catchUp);
        assertEquals(STREAM + "cctv1.m3u8?action=review&starttime=" + start + "&length=3600", catchUp.get().getPlayUrl());
        Heard<CommonChannelPlayBean> shift = new Heard<>();
        area.getPlayUrl(playRequest("cctv1", "2", start, 0), shift);
        assertEquals(STREAM + "cctv1.m3u8?action=timeshift&starttime=" + start, shift.get().getPlayUrl());
    }

    @Test
    public void heNanMemberPlaysBackAPastProgrammeFromTheGuide() throws Exception {
        // The account JSON has isVip 1. It is stored before the start, so the player starts as a
        // member.
        AccountTestSupport.loggedInAs("token-u1002",
                "{\"id\":\"1002\",\"userId\":\"u1002\",\"nickname\":\"会员乙\",\"isVip\":1,\"vetime\":4102444800}");
        Activity player = startInArea("4");
        PlayVideoView videoView = player.findViewById(R.id.video_view);
        assertNotNull(await(videoView::getPlayUrl));
        // the guide the player's menu shows, through the player's own area request
        BaseLiveCallBack area = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mPresenter"), "baseLiveRequest");
        LiveProgramListRequest guide = new LiveProgramListRequest();
        guide.setChannelId("cctv1");
        guide.setStartTime(System.currentTimeMillis() / 1000 - 24 * 3600L);
        guide.setEndTime(System.currentTimeMillis() / 1000);
        Heard<List<CommonChannelProgramBean>> programmes = new Heard<>();
        area.getProgramListByChannelId(guide, programmes);
        // Status 2 marks a finished programme; the first one found is used.
        CommonChannelProgramBean past = programmes.get().stream().filter(p -> p.getStatus() == 2).findFirst().orElse(null);
        assertNotNull(past);
        // what the guide's OK on a past programme hands the screen (command 2: play it back)
        ChannelDetailBean channel = ReflectionHelpers.getField(player, "currentChannelDetailBean");
        // Command 2 carries the programme and the current channel through the view model, as the
        // guide's OK does.
        ViewModelProviders.of((FullPlayVideoActivity) player).get(FullPlayViewModel.class)
                .setLiveDataFullOperate(new FullOperateParam(2, past, channel));
        // The expected length is in seconds. For example, a programme of 1800000 ms gives
        // length=1800.
        String review = STREAM + "cctv1.m3u8?action=review&starttime=" + past.getStartTimeStamp()
                + "&length=" + (past.getEndTimeStamp() - past.getStartTimeStamp()) / 1000;
        assertNotNull("the DES-coded catch-up address reached the player", await(() -> review.equals(videoView.getPlayUrl()) ? review : null));
        // a recording as long as the programme
        assertNotNull(await(() -> videoView.isPlaying() && videoView.getTotalTime() == past.getEndTimeStamp() - past.getStartTimeStamp()));
    }

    @Test
    public void aRefusedPlayUrlReachesThePlayerAsAFailure() throws Exception {
        Activity player = startInArea("4");
        BaseLiveCallBack area = BuildLiveRequestManager.buildLiveRequestObject(player);
        // the server refuses a channel it has no stream for (code 404): the caller hears onFail
        Heard<CommonChannelPlayBean> unknown = new Heard<>();
        // An unknown channel, type "3", with btime 0, so no epg id is sent.
        area.getPlayUrl(playRequest("nosuch", "3", 0, 0), unknown);
        Object heard = unknown.get();
        assertTrue(String.valueOf(heard), heard instanceof CommonLiveExceptionEvent);
        // The server's own message reaches the event.
        assertEquals("no such channel", ((CommonLiveExceptionEvent) heard).getErrorMessage());
    }

    @Test
    public void chongQingPlaysThePlainUrlAndAsksForCatchUp() throws Exception {
        Activity player = startInArea("3");
        PlayVideoView videoView = player.findViewById(R.id.video_view);
        String url = await(videoView::getPlayUrl);
        assertNotNull("the player was handed a channel's play URL", url);
        // ChongQing's live address is the plain stream with no query, so it ends in ".m3u8".
        assertTrue(url, url.startsWith(STREAM) && url.endsWith(".m3u8"));
        assertNotNull(await(videoView::isPlaying));

        BaseLiveCallBack area = BuildLiveRequestManager.buildLiveRequestObject(player);
        assertTrue(area instanceof ChongQingLiveRequest);
        listsAndGuide(area);

        long start = System.currentTimeMillis() - 7200000L;
        Heard<CommonChannelPlayBean> catchUp = new Heard<>();
        area.getPlayUrl(playRequest("cctv1", "1", start, start + 3600000L), catchUp);
        // ChongQing passes the epg id and both times in milliseconds unchanged, so etime is start
        // + 3600000. Time shift drops etime.
        assertEquals(STREAM + "cctv1.m3u8?epgId=cctv1-epg&btime=" + start + "&etime=" + (start + 3600000L), catchUp.get().getPlayUrl());
        Heard<CommonChannelPlayBean> shift = new Heard<>();
        area.getPlayUrl(playRequest("cctv1", "2", start, 0), shift);
        assertEquals(STREAM + "cctv1.m3u8?epgId=cctv1-epg&btime=" + start, shift.get().getPlayUrl());
    }
}
