/*
 * Each test enters the SDK through WasuPlayTestSupport and registers a MediaInfoProvider that
 * records the data source of every media player Robolectric prepares. It then gives a
 * WasuLivePlayerView a LiveUrlOption and waits for the player's listener to report a preview or an
 * error. The trial test follows the play URL to the media player and then counts the playbegin
 * logs the server received, before and after the surface is destroyed and recreated. The refusal
 * tests expect an error code and no opened source.
 */
package com.nornezo.iptv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.nornezo.iptv.WasuPlayTestSupport;
import com.nornezo.iptv.bean.LiveUrlOption;
import com.nornezo.iptv.player.Iinterface.ILivePlayControl;
import com.nornezo.iptv.player.Iinterface.ILivePlayerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import live.play.SurfaceCallback;
import live.util.PreviewTimeTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.WasuHosts;

/** The player fetches its own play URL (OBMP, UPM enquiry, CDN 302) and hands it to the video view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WasuLivePlayerViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance per method, so each test starts with an empty list of
     * opened sources.
     */
    private final List<String> opened = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        WasuPlayTestSupport.enterSdk(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Reads the media player's private "dataSource" field; String.valueOf records an
            // absent source as "null" instead of failing.
            opened.add(String.valueOf((Object) ReflectionHelpers.getField(source, "dataSource")));
            // Answers for every source, so any URL handed to the player can be prepared.
            return new ShadowMediaPlayer.MediaInfo(0, 10);
        });
    }

    private static LiveUrlOption option(String channelId) {
        LiveUrlOption option = new LiveUrlOption();
        option.channelId = channelId;
        option.stbid = "stb-1";
        option.thirdUserId = "user-1";
        option.location = "33";
        return option;
    }

    @Test
    public void liveTrialPlaysTheUrlTheCdnRedirectsTo() throws Exception {
        WasuLivePlayerView player = new WasuLivePlayerView(app);
        Listener listener = new Listener();
        player.addObserver(listener);
        player.setLiveVideoPath(option("1001"));
        WasuPlayTestSupport.await(listener.preview);

        // Channel 1001 offers a trial, reported to onPreView with a total of 5 × 60 × 1000 =
        // 300000 ms.
        assertEquals(5 * 60 * 1000L, listener.previewTotal);
        String url = player.mRealurl;
        // mRealurl is the address the CDN redirected to, followed by the player's own proxy and
        // content-id parameters.
        assertTrue(url, url.startsWith("http://cdn-node2.live.example/live/1001/index.m3u8?sid=1001"));
        assertTrue(url, url.endsWith("&WasuProxyPlayType=1&WasuContentID=1001"));
        WasuPlayTestSupport.idle();
        // Exactly one source is opened; on failure the message shows any error code the listener
        // got.
        assertEquals("error " + listener.errorCode, 1, opened.size());
        assertTrue(opened.get(0), opened.get(0).startsWith(url));

        // prepared: the play statistics open a session and upload its playbegin for the channel
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // A count of 0 waits for the first playbegin to arrive.
        List<JSONObject> begins = playbeginsAfter(0);
        assertTrue("no playbegin uploaded", !begins.isEmpty());
        JSONObject begin = begins.get(begins.size() - 1);
        assertTrue(begin.toJSONString(), begin.toJSONString().contains("1001"));

        // the surface is lost and made again: the playback that resumes opens a new session
        SurfaceView surface = (SurfaceView) player.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        int count = playbegins().size();
        // Iterates over a copy, so callbacks that add or remove themselves cannot disturb the
        // loop; only the player's SurfaceCallback gets the destroy and create.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (callback instanceof SurfaceCallback) {
                callback.surfaceDestroyed(holder);
                callback.surfaceCreated(holder);
            }
        }
        // Recreating the surface must add exactly one playbegin, the one for the resumed session.
        assertEquals(count + 1, playbeginsAfter(count).size());
    }

    /** The uploaded playbegins, once there are more than count of them or 10 s have passed. */
    private static List<JSONObject> playbeginsAfter(int count) throws InterruptedException {
        // Polls while idling the looper. After 10 s it returns whatever has arrived and leaves the
        // size check to the caller.
        List<JSONObject> begins = playbegins();
        long end = System.currentTimeMillis() + 10000;
        while (begins.size() <= count && System.currentTimeMillis() < end) {
            WasuPlayTestSupport.idle();
            begins = playbegins();
            Thread.sleep(20);
        }
        return begins;
    }

    private static List<JSONObject> playbegins() {
        List<JSONObject> begins = new ArrayList<>();
        for (JSONObject group : WasuHosts.slsLogs()) {
            // Only the first log of each uploaded group is looked at.
            JSONObject log = group.getJSONArray("__logs__").getJSONObject(0);
            if ("playbegin".equals(log.getString("event_name"))) {
                begins.add(log);
            }
        }
        return begins;
    }

    @Test
    public void unpaidChannelWithoutTrialIsRefused() throws Exception {
        WasuLivePlayerView player = new WasuLivePlayerView(app);
        Listener listener = new Listener();
        player.addObserver(listener);
        // Channel 1002 has no trial and no order for this user, so the player refuses it with
        // "0205" before opening anything.
        player.setLiveVideoPath(option("1002"));
        WasuPlayTestSupport.await(listener.error);

        assertEquals("0205", listener.errorCode);
        assertTrue(opened.isEmpty());
    }

    @Test
    public void trialIsRefusedOnceTodaysAllowanceIsUsed() throws Exception {
        // Cleared so the tracker is rebuilt and starts from this test's records only.
        PreviewTimeTracker.instance = null;
        PreviewTimeTracker tracker = PreviewTimeTracker.getInstance();
        tracker.checkDayChange("1001");
        // Records the full 5 minutes for channel 1001, the trial total the first test sees, so no
        // trial time is left today.
        tracker.recordPreviewTime("1001", 5 * 60 * 1000L);
        try {
            WasuLivePlayerView player = new WasuLivePlayerView(app);
            Listener listener = new Listener();
            player.addObserver(listener);
            player.setLiveVideoPath(option("1001"));
            WasuPlayTestSupport.await(listener.error);

            assertEquals("0205", listener.errorCode);
            assertTrue(opened.isEmpty());
        } finally {
            // Cleared again so the used-up allowance does not leak into other tests.
            PreviewTimeTracker.instance = null;
        }
    }

    @Test
    public void playbackOfAChannelWithoutRecordingsIsRefused() throws Exception {
        WasuLivePlayerView player = new WasuLivePlayerView(app);
        Listener listener = new Listener();
        player.addObserver(listener);
        LiveUrlOption option = option("1002");
        // A start and end time make this a playback request for a channel the test expects to have
        // no recordings.
        option.startUTCtime = "20261216T100000Z";
        option.endUTCtime = "20261216T110000Z";
        player.setPlayBackVideoPath(option);
        WasuPlayTestSupport.await(listener.error);

        // Only the "03" prefix of the code is fixed here.
        assertTrue(listener.errorCode, listener.errorCode.startsWith("03"));
        assertTrue(opened.isEmpty());
    }

    /**
     * Records only the first error code and the preview total; the other callbacks are ignored.
     */
    static final class Listener implements ILivePlayerListener {
        final CountDownLatch preview = new CountDownLatch(1);
        final CountDownLatch error = new CountDownLatch(1);
        long previewTotal;
        String errorCode;

        @Override
        public void onError(ILivePlayControl view, String code, String msg) {
            errorCode = code;
            error.countDown();
        }

        @Override
        public void onInfo(ILivePlayControl view, int what, int extra) {
        }

        @Override
        public void onPreView(ILivePlayControl view, long currentTime, long totalTime) {
            previewTotal = totalTime;
            preview.countDown();
        }

        @Override
        public void onFreePlay(ILivePlayControl view, String msg) {
        }

        @Override
        public void onStatusChanged(ILivePlayControl view, int state) {
        }

        @Override
        public void onProgress(ILivePlayControl view, int curPosition, int duration, int percent) {
        }
    }
}
