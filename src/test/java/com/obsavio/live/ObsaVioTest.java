/*
 * Drives the ObsaVio SDK end to end under Robolectric, against the local server that
 * StandInServer.start() brings up before each test, and releases the SDK singleton after each
 * test. Every scenario funnels its asynchronous answer into the shared result reference.
 * initAndAuth chains init into requestAppAuth, requestPlay issues a play-auth request and then
 * registers its listener, and await pumps the main looper until some listener writes result.
 * Listener answers are flattened into strings such as "ok <type> <tryTimes> <url>" or "fail <code>
 * <message>", so each check is one string comparison. Because result is shared, each call must be
 * awaited before the next one starts.
 */
package com.obsavio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obsavio.live.config.Config;
import com.obsavio.live.interfaces.OnAppAuthListener;
import com.obsavio.live.interfaces.OnInitListener;
import com.obsavio.live.interfaces.OnPlayAuthListener;
import com.obsavio.live.interfaces.OnPlayerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.HuNanHosts;
import stubs.server.StandInServer;
import stubs.shadows.ShadowCAProxy;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ObsaVioTest {

    /**
     * One slot that whichever listener answers writes into. await clears it before waiting, so
     * after an await it holds the answer to the most recent call only.
     */
    private final AtomicReference<String> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        // getInstance() returns the same object in every test, so releasing it here keeps one
        // test's SDK state from being seen by the next.
        ObsaVio.getInstance().release();
    }

    /** init (EPG index) -> app licence -> play auth -> play address through the CAProxy local proxy. */
    @Test
    public void initAuthAndPlayAddressThroughLocalProxy() throws Exception {
        ObsaVio sdk = initAndAuth("box-token-1");
        // ShadowCAProxy records the parameters handed to the CA proxy during authorisation. The
        // token is only checked for its prefix because the rest of it comes from the server.
        assertEquals("drm-user", ShadowCAProxy.PARAMS.get("user"));
        assertTrue(ShadowCAProxy.PARAMS.get("token").startsWith("ca-"));
        assertNotNull(Config.LICENSE);

        requestPlay(sdk, "cctv1", "1");
        String url = result.get();
        // The encrypted channel's address is rewritten to the loopback proxy rather than the CDN
        // address, reported as type pass with zero trial times.
        assertTrue(url, url.startsWith("ok pass 0 http://127.0.0.1:43603/chsProxy/"));
        // Cutting at the first "http" drops the "ok pass 0 " prefix. The fetch then shows that the
        // proxy actually serves a playlist naming segments.
        String playlist = fetch(url.substring(url.indexOf("http")));
        assertTrue(playlist, playlist.contains("seg0.ts"));
    }

    @Test
    public void playRights_freeUnencryptedTrialPaidAndUnknown() throws Exception {
        ObsaVio sdk = initAndAuth("box-token-2");

        // Here the address comes back exactly as the server lists it, with no proxy rewriting.
        requestPlay(sdk, "cctv5", "1"); // encryption off: the CDN address as given
        assertEquals("ok pass 0 http://cdn.hunan.example/live/cctv5/index.m3u8", result.get());

        requestPlay(sdk, "hntv", "1"); // trial
        assertTrue(result.get(), result.get().startsWith("ok half 3 http://127.0.0.1:43603/"));

        requestPlay(sdk, "movie", "1"); // paid, not bought: no rights
        // Code 0107 is the refusal for a channel the user holds no rights to, whether the channel
        // is paid or does not exist.
        assertTrue(result.get(), result.get().startsWith("fail 0107 "));
        // Marking the channel paid for the current user on the test host turns the same request
        // from 0107 into a plain CDN address.
        HuNanHosts.markPaid(Config.USER_ID, "movie");
        requestPlay(sdk, "movie", "1");
        assertEquals("ok pass 0 http://cdn.hunan.example/live/movie/index.m3u8", result.get());

        requestPlay(sdk, "nosuch", "1"); // no rights
        assertTrue(result.get(), result.get().startsWith("fail 0107 "));
    }

    @Test
    public void failures_epgRefusedAndNoLicence() throws Exception {
        ObsaVio sdk = ObsaVio.getInstance();
        // An empty sub-project id makes init fail with code 1 before any network authorisation
        // takes place.
        sdk.init("", new OnInitListener() {
            @Override
            public void onInitSuccess() {
                result.set("ok");
            }

            @Override
            public void onInitFailure(String errorCode, String errorMessage) {
                result.set("fail " + errorCode + " " + errorMessage);
            }
        });
        await();
        assertEquals("fail 1 subProjectId missing", result.get());

        // An id that was never licensed makes play auth fail with 0103, which is a different code
        // from the no-rights 0107.
        Config.USER_ID = "never-licensed";
        requestPlay(sdk, "cctv1", "1");
        assertTrue(result.get(), result.get().startsWith("fail 0103 "));
    }

    @Test
    public void channelDataPassthroughAndPlayerReports() throws Exception {
        ObsaVio sdk = initAndAuth("box-token-3");
        Map<String, Object> query = new HashMap<>();
        query.put("categoryId", "c2");
        // These calls return observables of raw response bodies. blockingFirst waits for the first
        // emission and string() reads the body, so the server's JSON is checked as sent. Category
        // c2 holds hntv but not cctv1.
        String channels = sdk.getChannelsList(query).blockingFirst().string();
        assertTrue(channels.contains("hntv") && !channels.contains("cctv1"));
        query.clear();
        query.put("channelId", "cctv1");
        query.put("beginDate", "20261217");
        String bills = sdk.getPlaybillsByChannelId(query).blockingFirst().string();
        assertTrue(bills, bills.contains("\"day\":\"20261217\"") && bills.contains("cctv1-20261217-0"));

        requestPlay(sdk, "cctv1", "1");
        // REPORTS grows by one entry per report request the test host receives. Recording its size
        // first lets the scan below look only at reports caused by the three player events.
        int before = HuNanHosts.REPORTS.size();
        OnPlayerListener reports = sdk.getOnPlayerListener();
        reports.onPreparing();
        reports.onVideoFirstFrame();
        reports.onError(-38, 1, -1004);
        // The loop only sleeps and never idles the main looper, so these reports must reach the
        // host from other threads. It waits up to 5 s for three new entries and then checks
        // whatever arrived.
        long deadline = System.currentTimeMillis() + 5000;
        while (HuNanHosts.REPORTS.size() < before + 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        boolean firstFrame = false;
        boolean playerError = false;
        for (Map<String, String> r : HuNanHosts.REPORTS.subList(before, HuNanHosts.REPORTS.size())) {
            // Matches the first-frame API report by its f, t and channel path fields. The
            // player-error report must carry r "2" and an e value ending in the third onError
            // argument, -1004.
            firstFrame |= "/apiReported".equals(r.get("path")) && "0".equals(r.get("f")) && "8".equals(r.get("t"))
                    && "/live/cctv1/index.m3u8".equals(r.get("l"));
            playerError |= "/playerReported".equals(r.get("path")) && "2".equals(r.get("r")) && "9.1.-1004".equals(r.get("e"));
        }
        assertTrue(firstFrame);
        assertTrue(playerError);
    }

    /**
     * The app-auth listener is installed before init, so requestAppAuth, which is called from
     * onInitSuccess, already has someone to answer. A single await therefore covers both steps,
     * and it succeeds only when result reads "auth <token>".
     */
    private ObsaVio initAndAuth(String token) throws Exception {
        final ObsaVio sdk = ObsaVio.getInstance();
        sdk.setOnAppAuthListener(new OnAppAuthListener() {
            @Override
            public void onAuthSuccess(String userToken) {
                result.set("auth " + userToken);
            }

            @Override
            public void onAuthFailure(String errorCode, String errorMessage) {
                result.set("fail " + errorCode);
            }
        });
        sdk.init("sub-hunan", new OnInitListener() {
            @Override
            public void onInitSuccess() {
                sdk.requestAppAuth(token);
            }

            @Override
            public void onInitFailure(String errorCode, String errorMessage) {
                result.set("fail " + errorCode);
            }
        });
        await();
        assertEquals("auth " + token, result.get());
        return sdk;
    }

    private void requestPlay(ObsaVio sdk, String channel, String type) throws Exception {
        // as HuNanLiveRequest does: request first, listener right after
        sdk.requestAuthGetPlayUrl(channel, type, "", "");
        // Each call replaces the play-auth listener, so only the newest listener writes result.
        sdk.setOnPlayAuthListener(new OnPlayAuthListener() {
            @Override
            public void onPlayUrlSuccess(String videoId, String type, int tryTimes, String playUrl) {
                result.set("ok " + type + " " + tryTimes + " " + playUrl);
            }

            @Override
            public void onPlayUrlFailure(String videoId, String errorCode, String errorMessage) {
                result.set("fail " + errorCode + " " + errorMessage);
            }
        });
        await();
    }

    /** Runs the main looper until a listener has answered. */
    private void await() throws InterruptedException {
        // Clearing comes before the looper is first idled. An answer written before that point
        // would be wiped, so callers rely on answers arriving during idle().
        result.set(null);
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            // idle() runs every task queued on the main looper, which is where the listener
            // callbacks are delivered. The 10 ms sleep lets network threads post more work, within
            // a 10 s limit.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("no answer", result.get() == null);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token. An empty body would make next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
