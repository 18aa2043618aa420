/*
 * Tests the playback proxy end to end. ProxyApi.getPlayUrl hands back a loopback URL, and the test
 * fetches the playlist and its segments over HTTP through get(). It then checks the media sequence
 * numbers against the wall clock, the error codes gathered by the listener into errors, and the
 * stats reports that pile up in HeBeiHosts.STATS. A test that reads stats first notes
 * STATS.size(), so stat() only looks at reports made after that point. The last test covers
 * PlayApi on a plain m3u8 URL and an offline download played back through PlayApi.
 */
package com.jaldelio.playProxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.HeBeiHosts;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProxyApiTest {
    /**
     * A CopyOnWriteArrayList, so the test thread can poll isEmpty() and size() while the error
     * listener adds codes.
     */
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        // Each test registers a new listener that adds every reported error code to errors.
        ProxyApi.setOnErrorListener(errors::add);
    }

    @After
    public void tearDown() {
        ProxyApi.stopProxyServer();
    }

    /** Live: a loopback URL whose playlist and first segment come through the proxy; start/stop stats. */
    @Test
    public void livePlaysThroughLocalProxy() throws Exception {
        // Reports already in STATS come from earlier tests, so stat() starts its search at this
        // index.
        int before = HeBeiHosts.STATS.size();
        String url = ProxyApi.getPlayUrl(context, "open-1", "cctv1", 0, 0);
        assertTrue(url, url.startsWith("http://127.0.0.1:"));

        String playlist = new String(get(url), StandardCharsets.UTF_8);
        assertTrue(playlist, playlist.startsWith("#EXTM3U") && !playlist.contains("#EXT-X-ENDLIST"));
        long seq = firstSeq(playlist);
        // The live sequence is wall-clock seconds divided by SEGMENT_SECONDS. At 1000000 s it is
        // 500000, so sequences 499995 to 500000 are accepted and the playlist may lag up to five
        // segments.
        long live = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS;
        assertTrue(seq + " vs " + live, seq >= live - 5 && seq <= live);
        byte[] ts = get(url.replace("/index.m3u8", firstSegment(playlist)));
        // The segment body must equal seg(seq % 3).ts. For sequence 500000 that is seg2.ts.
        assertArrayEquals(Files.readAllBytes(StandInServer.dataFile("hebei/seg" + (seq % 3) + ".ts").toPath()), ts);

        // Stopping the proxy sends the play-action reports. stat() matches on at, so the first
        // assert only checks that an action-0 report arrived, and the second checks that the
        // action-2 report names the channel.
        ProxyApi.stopProxyServer();
        assertEquals("0", stat(before, "0").get("at"));
        assertEquals("cctv1", stat(before, "2").get("id"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void timeShiftAndPlaybackPlaylists() throws Exception {
        // With 600 and SEGMENT_SECONDS 2, the playlist should start 300 segments behind live. The
        // check allows a further 10 segments of slack.
        String url = ProxyApi.getPlayUrl(context, "open-1", "hebtv", 600, 1);
        String shifted = new String(get(url), StandardCharsets.UTF_8);
        long live = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS;
        long seq = firstSeq(shifted);
        assertTrue(seq + " vs " + live, seq <= live - 300 && seq >= live - 310);
        assertTrue(get(url.replace("/index.m3u8", firstSegment(shifted))).length > 0);

        int before = HeBeiHosts.STATS.size();
        // For 2000 to 2020, the playlist must start at sequence 1000 (2000 / 2), end with ENDLIST
        // and hold 5 #EXTINF entries. Splitting on the marker gives one more piece than there are
        // entries.
        String playback = new String(get(ProxyApi.getPlayUrl(context, "open-1", "cctv1", 2000, 2020, 0)), StandardCharsets.UTF_8);
        assertTrue(playback, playback.contains("#EXT-X-MEDIA-SEQUENCE:1000") && playback.endsWith("#EXT-X-ENDLIST\n"));
        assertEquals(5, playback.split("#EXTINF").length - 1);
        assertEquals("1", stat(before, "0").get("ib"));
    }

    @Test
    public void portalRefusalRaisesErrorOnceAndNoPlaylist() throws Exception {
        String url = ProxyApi.getPlayUrl(context, "open-1", "closed", 0, 0);
        // status() is used here instead of get(), because get() would fail the test on any code
        // other than 200.
        assertEquals(504, status(url));
        // The listener may fire after the 504 has been returned, so this waits up to 5 s for it.
        long deadline = System.currentTimeMillis() + 5000;
        while (errors.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(1, errors.size());
        assertEquals(1008, (int) errors.get(0));
        // the stop report carries 100000 + the error
        int before = HeBeiHosts.STATS.size();
        ProxyApi.stopProxyServer();
        assertEquals("closed", stat(before, "101008").get("id"));
    }

    /** The manager gives up (1005) once the player has not asked for the playlist for 30 s. */
    @Test
    public void playerThatStopsAskingEndsThePlay() throws Exception {
        String url = ProxyApi.getPlayUrl(context, "open-1", "cctv1", 0, 0);
        get(url);
        // Moves the shadow clock 31 s forward, past the 30 s limit, with no real wait. The loop
        // then polls up to 8 s for the listener to fire.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        long deadline = System.currentTimeMillis() + 8000;
        while (errors.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Comparing with a singleton list requires exactly one error, and that error must be 1005.
        assertEquals(Collections.singletonList(1005), errors);
    }

    /** PlayApi on a plain m3u8 url, then an offline download played back through PlayApi. */
    @Test
    public void playApiAndOfflineDownload() throws Exception {
        List<Object> infos = new CopyOnWriteArrayList<>();
        // Each info event is stored as "what:extra", the form checked below.
        PlayApi.setOnInfoListener((what, extra) -> infos.add(what + ":" + extra));
        String url = PlayApi.getPlayUrl("http://cdn.hebei.example/live/cctv1/index.m3u8?pt=4", -1, "ut", 1, 2, 3, "sig", 4);
        String live = new String(get(url), StandardCharsets.UTF_8);
        assertEquals(376, get(url.replace("/index.m3u8", firstSegment(live))).length);
        assertTrue(infos.toString(), infos.contains("401003:cdn.hebei.example"));
        PlayApi.stopProxyServer();

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected Wi-Fi network as active on the shadow ConnectivityManager before the
        // offline task is added and resumed.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        OfflineTask task = OfflineApi.addTask(context, "task-1",
                "http://cdn.hebei.example/live/cctv1/index.m3u8?pt=4&start=100&end=106",
                context.getCacheDir().getPath(), "res-1", 0);
        // The range start=100&end=106 spans 6 s, which is 3 segments of 2 s.
        assertEquals(3, task.getTsTotalNum());
        OfflineApi.resume(context);
        long deadline = System.currentTimeMillis() + 10000;
        while (task.getStatus() != OfflineTaskStatus.finished && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(OfflineTaskStatus.finished, task.getStatus());

        // Sequence 50 is 100 / 2. Segment 50 must equal seg2.ts, since 50 % 3 = 2, the same
        // rotation as the live test.
        String offline = PlayApi.getPlayUrlOffline(context, "task-1");
        String playlist = new String(get(offline), StandardCharsets.UTF_8);
        assertTrue(playlist, playlist.contains("#EXT-X-MEDIA-SEQUENCE:50") && playlist.endsWith("#EXT-X-ENDLIST\n"));
        assertArrayEquals(Files.readAllBytes(StandInServer.dataFile("hebei/seg2.ts").toPath()),
                get(offline.replace("/index.m3u8", "/ts/50.ts")));
        PlayApi.stopProxyServer();
    }

    /**
     * Must match the segment length the server uses, or the expected sequence numbers drift.
     */
    private static final int SEGMENT_SECONDS = 2;

    /**
     * Returns the first EXT-X-MEDIA-SEQUENCE value. If there is none, it fails with the whole
     * playlist as the message.
     */
    private static long firstSeq(String playlist) {
        Matcher m = Pattern.compile("#EXT-X-MEDIA-SEQUENCE:(\\d+)").matcher(playlist);
        assertTrue(playlist, m.find());
        return Long.parseLong(m.group(1));
    }

    /**
     * Returns the first segment path, such as /ts/50.ts. Callers put it in place of /index.m3u8 in
     * the proxy URL to build the segment URL.
     */
    private static String firstSegment(String playlist) {
        for (String line : playlist.split("\n")) {
            if (line.startsWith("/ts/")) {
                return line;
            }
        }
        throw new AssertionError(playlist);
    }

    /** The first stats report since index from with action at, waiting for the report thread. */
    private static Map<String, String> stat(int from, String at) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            List<Map<String, String>> list = HeBeiHosts.STATS;
            // Locks STATS while iterating its tail, since reports may be added as it is read. A
            // match also needs path /api/playaction. It polls for up to 5 s.
            synchronized (list) {
                for (Map<String, String> r : list.subList(from, list.size())) {
                    if (at.equals(r.get("at")) && "/api/playaction".equals(r.get("path"))) {
                        return r;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no play action " + at);
    }

    private static int status(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setReadTimeout(20000);
        // Returns the code without asserting anything, so error statuses such as 504 can be
        // checked.
        return conn.getResponseCode();
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setReadTimeout(20000);
        // Fails fast on any code other than 200, with the URL as the message. It then reads the
        // whole body until read returns 0 or less.
        assertEquals(url, 200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
