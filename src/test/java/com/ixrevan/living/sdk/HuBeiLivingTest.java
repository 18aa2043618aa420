package com.ixrevan.living.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.ixrevan.living.sdk.api.LivingPlayer;
import com.ixrevan.living.sdk.api.LivingSdkImp;
import com.ixrevan.living.sdk.api.interfaces.CategoryListener;
import com.ixrevan.living.sdk.api.interfaces.InitCallBack;
import com.ixrevan.living.sdk.api.interfaces.PlayCallback;
import com.ixrevan.living.sdk.api.interfaces.ProgramListener;
import com.ixrevan.living.sdk.api.model.CategoryItem;
import com.ixrevan.living.sdk.api.model.ChannelItem;
import com.ixrevan.living.sdk.api.model.InitParams;
import com.ixrevan.living.sdk.api.model.OneDayProgramItem;
import com.ixrevan.living.sdk.api.model.PlayerState;
import com.ixrevan.living.sdk.api.model.ProgramItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.hubei.ShadowLiveSdkTool;
import stubs.hubei.StandInMediaPlayer;
import stubs.server.HuBeiHosts;
import stubs.server.StandInServer;

/**
 * The HuBei living SDK against the stand-in liveapi/CDN host: init/auth, lists, live, catch-up and
 * time-shift play, controls, preview limit, load timeout, progress ticks and reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.ixrevan.living.sdk", shadows = {ShadowLiveSdkTool.class, StandInMediaPlayer.class})
public class HuBeiLivingTest {
    // Day strings are computed in this zone, the one the tests compare against the programme dates
    // and ids the SDK returns.
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private final Context context = RuntimeEnvironment.getApplication();
    // Every player a test makes, so tearDown can destroy each one.
    private final List<LivingPlayer> players = new ArrayList<>();
    // Kept by identity, so each player maps to the exact view it created.
    private final Map<LivingPlayer, PlayerView> views = new IdentityHashMap<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // the auth URL is https; the stand-in answers it as plain HTTP through the proxy
        System.setProperty("hubei.auth.url", "http://" + HuBeiHosts.API_HOST + "/sdkconfig/auth");
        // Installed again for every test, before any player asks for a media engine.
        StandInMediaPlayer.install();
        // The SDK is a process-wide singleton; a second init is skipped, so a failed first init
        // would surface in the test that ran it.
        if (!LivingSdkImp.ins().isInitialized()) {
            InitParams params = new InitParams();
            params.appId = "test-app";
            params.appSecret = "test-secret";
            params.accountId = "user-1";
            params.wiredMac = "aa:bb:cc:dd:ee:ff";
            params.channel = "test";
            // Holds "ok" or the FailedReason, so a failed init shows its reason in the assertion
            // message.
            final AtomicReference<Object> result = new AtomicReference<>();
            LivingSdkImp.ins().init(context, params, new InitCallBack() {
                @Override
                public void onSuccess() {
                    result.set("ok");
                }

                @Override
                public void onFailed(FailedReason reason) {
                    result.set(reason);
                }
            });
            await(() -> result.get() != null);
            assertEquals("ok", result.get());
        }
    }

    @After
    public void tearDown() {
        for (LivingPlayer player : players) {
            player.destroy();
        }
        // Idling after destroy runs the work that destroy posted before the next test starts.
        idle();
    }

    // ---- init, lists ----

    @Test
    public void initAuthenticatesAndReportsIt() {
        assertTrue(LivingSdkImp.ins().isInitialized());
        // The auth answer is kept in AppVersion.info; a non-empty suid and token show that auth
        // succeeded.
        AuthInfo info = AppVersion.info;
        assertFalse(info.suid.isEmpty());
        assertFalse(info.token.isEmpty());
        // the device part of each request is built from the init params
        assertEquals("aabbccddeeff", new RequestBuilder().deviceInfo().optString("mac"));
        // The auth report carries event 20000 with net status 0 and business status 200.
        await(() -> report("20000", "0", "200") != null);
    }

    @Test
    public void authRefusalFailsAtOnceWithoutRetry() {
        AuthInfo refused = new AuthInfo();
        refused.appId = "";
        final AtomicReference<String> failure = new AtomicReference<>();
        LivingController controller = new LivingController();
        // The auth calls are counted before init, so exactly one more call afterwards proves there
        // was no retry.
        int authCalls = count(HuBeiHosts.calls(), "/sdkconfig/auth");
        try {
            controller.init(refused, new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    failure.set(msg);
                }

                @Override
                public void onSuccess() {
                    failure.set("success");
                }
            });
            await(() -> failure.get() != null);
        } finally {
            // This controller's init writes its refused AuthInfo into the shared AppVersion.info,
            // so the SDK's own params are put back for later tests.
            AppVersion.info = LivingSdkImp.ins().sdkParams;
        }
        assertEquals("app not authorized", failure.get());
        assertEquals(authCalls + 1, count(HuBeiHosts.calls(), "/sdkconfig/auth"));
        // nothing is asked of a controller that is not authenticated
        final AtomicReference<String> notInit = new AtomicReference<>();
        // No await is needed: a controller whose init failed answers "sdk not init" at once,
        // inside this call.
        controller.requestCategories(new CategoryListener() {
            @Override
            public void onGetSuccess(List<CategoryItem> list) {
                notInit.set("success");
            }

            @Override
            public void onGetFailed(String msg) {
                notInit.set(msg);
            }
        });
        assertEquals("sdk not init", notInit.get());
    }

    @Test
    public void categoryListCarriesChannels() {
        final AtomicReference<List<CategoryItem>> categories = new AtomicReference<>();
        LivingSdkImp.ins().getCategoryList(new CategoryListener() {
            @Override
            public void onGetSuccess(List<CategoryItem> list) {
                categories.set(list);
            }

            @Override
            public void onGetFailed(String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> categories.get() != null);
        // Two categories are served; the first is cctv, and its second channel is checked field by
        // field.
        assertEquals(2, categories.get().size());
        CategoryItem cctv = categories.get().get(0);
        assertEquals("cctv", cctv.id);
        ChannelItem cctv13 = cctv.channelList.get(1);
        assertEquals("cctv13", cctv13.id);
        assertEquals("CCTV-13 新闻", cctv13.name);
        assertEquals("http://img.hubei-live.example/logo/cctv13.png", cctv13.tvPicUrl);
        assertEquals(1, cctv13.boundary);
        assertFalse(cctv13.isSupportMove);
        // The current programme code starts with the channel id and an underscore, the same form
        // the programme ids take.
        assertTrue(cctv13.currentProgramCode.startsWith("cctv13_"));
        assertFalse(cctv13.currentProgramDisplayName.isEmpty());
    }

    @Test
    public void programListGivesTheDay() {
        // Yesterday as yyyy-MM-dd, the format getProgramsList takes and dateStr returns.
        String day = LocalDate.now(ZONE).minusDays(1).toString();
        List<OneDayProgramItem> days = programs("cctv1", day);
        assertEquals(1, days.size());
        assertEquals(day, days.get(0).dateStr);
        List<ProgramItem> items = days.get(0).programItems;
        assertEquals(10, items.size());
        ProgramItem news = items.get(6);
        // A programme id is the channel id, an underscore, the date without dashes and the start
        // as HHmm; item 6 starts at 19:00.
        assertEquals("cctv1_" + day.replace("-", "") + "1900", news.id);
        assertEquals("新闻联播", news.name);
        // 30 × 60 × 1000 = 1,800,000 ms, a 30-minute programme.
        assertEquals(30 * 60 * 1000L, news.endTime - news.startTime);
    }

    // ---- play ----

    @Test
    public void livePlaysASignedChannelUrlAndReportsTheStart() {
        Recorder callback = new Recorder();
        LivingPlayer player = player(callback);
        player.startLive("cctv1");
        String url = playing(player, callback);
        assertTrue(url, url.startsWith("http://cdn.hubei-live.example/live/cctv1/index.m3u8?auth_key="));
        // the key expires 48 h after the server's time
        long expiry = Long.parseLong(url.substring(url.indexOf("auth_key=") + 9).split("-")[0]);
        // The expiry is the part after auth_key= up to the first dash, in seconds: now/1000 +
        // 172800 (48 × 3600), allowing 60 s either way.
        assertEquals(System.currentTimeMillis() / 1000 + 172800, expiry, 60);
        assertEquals(PlayerState.Playing, player.getPlayerState());
        assertEquals("cctv1", player.getCurChannelId());
        assertTrue(callback.has("onPrepared"));
        // A non-VIP account plays live in preview mode, so onPreviewMode reports true.
        assertTrue(callback.has("onPreviewMode:true"));
        // The live start report is event 20100 with business status 400001.
        await(() -> report("20100", "0", "400001") != null);
    }

    @Test
    public void stopBeforeTheStreamArrivesPlaysNothing() {
        LivingPlayer player = player(new Recorder());
        player.startLive("cctv13");
        player.stop();
        // stop must drop the pending stream request; once it is gone no native player exists, so
        // the stream answer did not start playback.
        LiveRequester requester = (LiveRequester) LivingController.getInstance().getDelegate();
        await(() -> requester.pendingStreamRequest == null);
        assertEquals(null, nativePlayer(player));
    }

    @Test
    public void catchUpPlaysTheRecordedRangeWithProgress() {
        String day = LocalDate.now(ZONE).minusDays(1).toString();
        // Item 6 of yesterday, the 30-minute programme checked in programListGivesTheDay.
        ProgramItem news = programs("cctv1", day).get(0).programItems.get(6);
        Recorder callback = new Recorder();
        LivingPlayer player = player(callback);
        player.startBackward("cctv1", news.id);
        String url = playing(player, callback);
        // The catch-up URL carries the programme's start and end in milliseconds ahead of the auth
        // key.
        assertTrue(url, url.startsWith("http://cdn.hubei-live.example/back/cctv1/index.m3u8?aliyunols=on&lhs_start_unix_ms_8="
                + news.startTime + "&lhs_vodend_unix_ms_8=" + news.endTime + "&auth_key="));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of looper time yields a tick of 10000 ms played out of 1,800,000.
        await(() -> callback.has("onProgress:10000/1800000"));
        assertEquals(1800000L, player.getDuration());

        // 600000 ms plus the 2 s of looper time idled below gives a current time of 602000.
        player.seekTo(600000);
        await(() -> callback.has("onSeekComplete"));
        assertTrue(callback.has("onSeeking"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> player.getCurrentTime() == 602000);

        // a recorded programme pauses and resumes in place (no time shift)
        player.pause();
        await(() -> callback.has("onPausePlaying"));
        player.resume();
        await(() -> callback.has("onResumePlaying"));
        assertEquals(PlayerState.Playing, player.getPlayerState());
    }

    @Test
    public void recordedProgrammeCompletesAndReportsIt() {
        String day = LocalDate.now(ZONE).minusDays(2).toString();
        ProgramItem talk = programs("cctv1", day).get(0).programItems.get(4);
        Recorder callback = new Recorder();
        LivingPlayer player = player(callback);
        // The account becomes VIP so the preview limit cannot end playback before the programme
        // completes; finally turns it back.
        LivingSdkImp.ins().updateAccount("user-1", true);
        try {
            idle();
            player.startBackward("cctv1", talk.id);
            playing(player, callback);
            // Seeking to 5 s before the end and then idling 6 s runs past the end, which must fire
            // onComplete and the completion report.
            player.seekTo(talk.endTime - talk.startTime - 5000);
            await(() -> callback.has("onSeekComplete"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            await(() -> callback.has("onComplete"));
            await(() -> report("20101", "0", "400003") != null);
        } finally {
            LivingSdkImp.ins().updateAccount("user-1", false);
            idle();
        }
    }

    @Test
    public void timeShiftPlaysBehindLiveWithinTwoHours() {
        Recorder callback = new Recorder();
        LivingPlayer player = player(callback);
        // An offset of 600 s appears in the URL as 600000 ms.
        player.startTimeShift("cctv1", 600);
        String url = playing(player, callback);
        assertTrue(url, url.startsWith("http://cdn.hubei-live.example/live/cctv1/index.m3u8?aliyunols=on&lhs_offset_unix_ms_8=600000&auth_key="));
        assertEquals(600, player.getTimeShiftOffset());

        // 9000 s is over the two-hour limit, so the offset is held at 7200 s, that is 7200000 ms
        // in the URL.
        player.startTimeShift("cctv1", 9000);
        url = playing(player, callback);
        assertTrue(url, url.contains("lhs_offset_unix_ms_8=7200000&"));
        assertEquals(7200, player.getTimeShiftOffset());
    }

    @Test
    public void pauseShiftsLiveAndResumeReplaysFromThere() {
        Recorder callback = new Recorder();
        LivingPlayer player = player(callback);
        player.startLive("cctv13");
        playing(player, callback);
        player.pause();
        await(() -> callback.has("onPausePlaying"));
        assertEquals(PlayerState.Paused, player.getPlayerState());
        // each paused second moves the live point one second further away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5, player.getTimeShiftOffset());
        callback.clear();
        player.resume();
        String url = playing(player, callback);
        // Resuming restarts as a time shift five seconds behind live, 5000 ms in the URL.
        assertTrue(url, url.contains("lhs_offset_unix_ms_8=5000&"));

        // The ratio is passed down to the native player's display mode.
        player.setVideoRatio(2);
        idle();
        assertEquals(2, player.getVideoRatio());
        assertEquals(2, nativePlayer(player).mDisplayMode);

        // stop destroys the player and hides its container.
        player.stop();
        idle();
        assertEquals(PlayerState.Destroyed, player.getPlayerState());
        assertEquals(View.INVISIBLE, playerView(player).playerContainer.getVisibility());
    }

    @Test
    public void previewEndsAfter300SecondsUnlessVip() {
        Recorder callback = new Recorder();
        LivingPlayer player = player(callback);
        player.startLive("hbws");
        playing(player, callback);
        // 299 s of preview is not yet the limit; two more seconds, 301 in all, pass 300 and end
        // the preview, destroying the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        assertFalse(callback.has("onPreviewComplete"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(callback.has("onPreviewComplete"));
        assertEquals(PlayerState.Destroyed, player.getPlayerState());
        // the same programme key stays locked
        callback.clear();
        // Starting the same channel again ends at once with onPreviewComplete and no playback
        // events.
        player.startLive("hbws");
        idle();
        assertEquals(Collections.singletonList("onPreviewComplete"), callback.events());

        // a VIP plays on
        LivingSdkImp.ins().updateAccount("user-1", true);
        try {
            idle();
            player.startLive("hbws");
            playing(player, callback);
            // With a VIP account the player leaves preview mode and keeps playing past 301 s.
            assertTrue(callback.has("onPreviewMode:false"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
            assertFalse(callback.has("onPreviewComplete"));
            assertEquals(PlayerState.Playing, player.getPlayerState());
        } finally {
            // back to a preview account while playing: the player is told, and the used-up
            // preview ends at the next tick
            callback.clear();
            LivingSdkImp.ins().updateAccount("user-1", false);
            idle();
        }
        // Only onPreviewMode:true arrives when the account changes; the preview ends at the next
        // one-second tick.
        assertEquals(Collections.singletonList("onPreviewMode:true"), callback.events());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("onPreviewMode:true", "onPreviewComplete"), callback.events());
    }

    @Test
    public void streamThatNeverLoadsTimesOut() {
        Recorder callback = new Recorder();
        LivingPlayer player = player(callback);
        player.startLive("hbjy");
        // The surface is created although the hbjy stream never loads, so only the load timeout
        // can end the attempt.
        createSurface(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        // After 46 s of looper time the load has timed out with error 304301, and playback never
        // started.
        await(() -> callback.has("onError:304301"));
        assertFalse(callback.has("onStartPlaying"));
    }

    @Test
    public void aTimeoutListenerCanArmTheNextDeadline() {
        // Synchronised because the listener may run on the watcher's own thread rather than the
        // test thread.
        List<String> timeouts = Collections.synchronizedList(new ArrayList<>());
        // A one-element array lets the listener reach the watcher it is passed to.
        LoadTimeoutWatcher[] watcher = new LoadTimeoutWatcher[1];
        watcher[0] = new LoadTimeoutWatcher(() -> {
            timeouts.add("timeout");
            // Arming the next deadline from inside the listener must work; the second timeout
            // below proves it.
            watcher[0].startLoad(1000L);
        });
        watcher[0].startLoad(1000L);
        // Two rounds of 2 s looper time each wait for the count to reach 1, then 2.
        for (int i = 1; i <= 2; i++) {
            int expected = i;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            await(() -> timeouts.size() >= expected);
        }
        // Stops the watcher's thread so it does not keep running after the test.
        watcher[0].loadThread.stopped = true;
    }

    @Test
    public void playErrorsAreReported() {
        Recorder callback = new Recorder();
        LivingPlayer player = player(callback);
        player.startLive("");
        idle();
        // An empty channel id fails with 304310 as the only event, without any network wait.
        assertEquals(Collections.singletonList("onError:304310"), callback.events());

        // a programme not yet aired has no stream
        String tomorrow = LocalDate.now(ZONE).plusDays(1).toString().replace("-", "");
        callback.clear();
        // The id is built for 06:00 tomorrow, in the same form as the served ids, and fails with
        // 304306.
        player.startBackward("cctv1", "cctv1_" + tomorrow + "0600");
        await(() -> callback.has("onError:304306"));

        // a programme older than the catch-up days is not recorded: the player fails and says so
        String old = LocalDate.now(ZONE).minusDays(10).toString();
        // Item 1 of ten days ago is still listed but has no recording.
        ProgramItem gone = programs("cctv1", old).get(0).programItems.get(1);
        callback.clear();
        player.startBackward("cctv1", gone.id);
        createSurface(player);
        await(() -> callback.has("onError:304302"));
        assertFalse(callback.has("onStartPlaying"));
        // The failure is reported as event 20101 with net status -1 and business status 400004.
        await(() -> report("20101", "-1", "400004") != null);
    }

    @Test
    public void runningProgrammePlaysLive() {
        final AtomicReference<List<CategoryItem>> categories = new AtomicReference<>();
        LivingSdkImp.ins().getCategoryList(new CategoryListener() {
            @Override
            public void onGetSuccess(List<CategoryItem> list) {
                categories.set(list);
            }

            @Override
            public void onGetFailed(String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> categories.get() != null);
        ChannelItem cctv1 = categories.get().get(0).channelList.get(0);
        Recorder callback = new Recorder();
        LivingPlayer player = player(callback);
        // Asking for catch-up of the programme that is on now plays the live URL instead.
        player.startBackward("cctv1", cctv1.currentProgramCode);
        String url = playing(player, callback);
        assertTrue(url, url.startsWith("http://cdn.hubei-live.example/live/cctv1/index.m3u8?auth_key="));
    }

    // ---- helpers ----

    private LivingPlayer player(PlayCallback callback) {
        FrameLayout container = new FrameLayout(context);
        LivingPlayer player = new LivingPlayer(container, callback);
        // LivingPlayer puts its PlayerView into the container it is given
        views.put(player, (PlayerView) container.getChildAt(0));
        players.add(player);
        return player;
    }

    private PlayerView playerView(LivingPlayer player) {
        return views.get(player);
    }

    // Follows PlayerView.basePlayer, then AbstractPlayer.player, then MediaListPlayer.player, to
    // reach the native engine; it is null until the engine exists.
    private NativePlayer nativePlayer(LivingPlayer player) {
        AbstractPlayer abstractPlayer = (AbstractPlayer) playerView(player).basePlayer;
        if (abstractPlayer == null || abstractPlayer.player == null) {
            return null;
        }
        return (NativePlayer) ((MediaListPlayer) abstractPlayer.player).player;
    }

    /** Waits for the stream URL, lets the window system create the surface, waits for playback. */
    private String playing(LivingPlayer player, Recorder callback) {
        // Clearing first keeps an onStartPlaying from an earlier play from satisfying the wait.
        callback.clear();
        NativePlayer engine = createSurface(player);
        await(() -> callback.has("onStartPlaying"));
        // Reads the data source the media player shadow recorded and passes it through
        // StandInMediaPlayer.url to get the URL string the tests assert on.
        return StandInMediaPlayer.url(((ShadowMediaPlayer) Shadow.extract(engine.mediaPlayer)).getDataSource());
    }

    private NativePlayer createSurface(LivingPlayer player) {
        // Waits until the engine exists and has been given a URL, the point at which it is waiting
        // for a surface.
        await(() -> nativePlayer(player) != null && nativePlayer(player).mUrlToPlay != null);
        NativePlayer engine = nativePlayer(player);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(engine.surfaceView)).getFakeSurfaceHolder();
        // A copy of the callbacks is iterated, so a callback that changes the holder's list cannot
        // break the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
        }
        return engine;
    }

    private List<OneDayProgramItem> programs(String channelId, String date) {
        final AtomicReference<List<OneDayProgramItem>> days = new AtomicReference<>();
        LivingSdkImp.ins().getProgramsList(channelId, date, new ProgramListener() {
            @Override
            public void onGetSuccess(List<OneDayProgramItem> list) {
                days.set(list);
            }

            @Override
            public void onGetFailed(String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> days.get() != null);
        return days.get();
    }

    // Returns the first recorded report that matches all three fields, or null, so callers can
    // poll until it appears.
    private static JSONObject report(String eventId, String netStatus, String businessStatus) {
        for (JSONObject report : HuBeiHosts.reports()) {
            if (eventId.equals(report.optString("eventId")) && netStatus.equals(report.optString("eventNetStatus"))
                    && businessStatus.equals(report.optString("eventBusinessStatus"))) {
                return report;
            }
        }
        return null;
    }

    private static int count(List<String> list, String value) {
        // Counts exact matches, so the calls before and after are compared as numbers.
        return Collections.frequency(list, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) {
        // The ten-second limit is taken from nanoTime, so changes to the wall clock cannot shorten
        // or lengthen it.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Idling before each check runs whatever other threads have posted to the main looper.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives worker threads time between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records the callbacks in order, as "name" or "name:value". */
    static class Recorder implements PlayCallback {
        /**
         * Synchronised because callbacks may arrive from player threads; events() returns a copy
         * so readers never iterate the live list.
         */
        private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        List<String> events() {
            return new ArrayList<>(events);
        }

        boolean has(String event) {
            return events().contains(event);
        }

        void clear() {
            events.clear();
        }

        @Override public void onPrepared() { events.add("onPrepared"); }
        @Override public void onBufferingStart() { events.add("onBufferingStart"); }
        @Override public void onBufferingEnd() { events.add("onBufferingEnd"); }
        @Override public void onBufferingUpdate(int percent) { events.add("onBufferingUpdate:" + percent); }
        @Override public void onComplete() { events.add("onComplete"); }
        @Override public void onError(int errorCode) { events.add("onError:" + errorCode); }
        @Override public void onPausePlaying() { events.add("onPausePlaying"); }
        @Override public void onResumePlaying() { events.add("onResumePlaying"); }
        @Override public void onStopPlaying() { events.add("onStopPlaying"); }
        @Override public void onStartPlaying() { events.add("onStartPlaying"); }
        @Override public void onSeeking() { events.add("onSeeking"); }
        @Override public void onSeekComplete() { events.add("onSeekComplete"); }
        @Override public void onPreviewMode(boolean isLocked) { events.add("onPreviewMode:" + isLocked); }
        @Override public void onPreviewComplete() { events.add("onPreviewComplete"); }
        @Override public void onProgress(long currentTime, long dur) { events.add("onProgress:" + currentTime + "/" + dur); }
    }
}
