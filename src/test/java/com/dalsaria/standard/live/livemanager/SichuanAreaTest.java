/*
 * Runs the app in area "6" under Robolectric against StandInServer and checks two things: the
 * player starts on a live stream URL, and the area object from BuildLiveRequestManager logs in,
 * lists categories and channels, returns a guide and builds live, start-over and shift URLs. Each
 * test opens the player through BackendAreasTest.startInArea. Each asynchronous answer is captured
 * in a BackendAreasTest.Heard and read back with get(). setUp prepares the media player shadow and
 * storage permissions before any activity starts. tearDown closes started activities and clears
 * the area property so the next test starts unset.
 */
package com.dalsaria.standard.live.livemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.livemanager.area.sichuan.SichuanLiveRequest;
import com.dalsaria.standard.live.livemanager.base.BaseLiveCallBack;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.bean.CommonLiveExceptionEvent;
import com.dalsaria.standard.live.livemanager.request.BaseRequest;
import com.dalsaria.standard.live.livemanager.request.LiveChannelListRequest;
import com.dalsaria.standard.live.livemanager.request.LiveProgramListRequest;
import com.dalsaria.standard.live.livemanager.response.CommonChannelListResponse;
import com.dalsaria.standard.live.player.view.PlayVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubs.server.ApiHosts;
import stubs.server.StandInServer;

/** Sichuan (cp 6) from the start: login, lists, guide and play URLs from the AquaPaaS platform. */
@RunWith(RobolectricTestRunner.class)
public class SichuanAreaTest {

    /**
     * Every expected play URL is this base plus a path such as "live/101/hd.m3u8", so its trailing
     * slash is part of the match.
     */
    private static final String STREAM = "http://stream.aquapaas.sc.test/";

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Every source the shadow media player opens reports a 60000 ms duration with no
        // preparation delay, so playback can start without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Started activities are closed and the area property cleared, so one test's area and
        // screens do not carry into the next.
        BackendAreasTest.closeStarted();
        System.clearProperty(ApiHosts.AREA_PROPERTY);
    }

    @Test
    public void sichuanPlaysTheChannelsContentUrlAndAsksForStartOverAndShift() throws Exception {
        Activity player = BackendAreasTest.startInArea("6");
        PlayVideoView videoView = player.findViewById(R.id.video_view);
        // The play URL is set after startup has fetched lists and play data, so it is awaited
        // rather than read once.
        String url = BackendAreasTest.await(videoView::getPlayUrl);
        assertNotNull("the player was handed a channel's play URL", url);
        assertTrue(url, url.startsWith(STREAM + "live/") && url.endsWith(".m3u8"));

        // The area object is chosen from the running activity, and the instanceof check confirms
        // that area "6" maps to SichuanLiveRequest.
        BaseLiveCallBack area = BuildLiveRequestManager.buildLiveRequestObject(player);
        assertTrue(area instanceof SichuanLiveRequest);
        BackendAreasTest.Heard<String> auth = new BackendAreasTest.Heard<>();
        area.initSdk(new BaseRequest(), auth);
        // Only a String answer counts as a login; anything else is printed as the failure message.
        assertTrue(String.valueOf(auth.get()), auth.get() instanceof String);

        BackendAreasTest.Heard<List<CommonChannelSortBean>> menu = new BackendAreasTest.Heard<>();
        area.getCateMenuList(new BaseRequest(), menu);
        // The first category's id "cctv" is reused below to ask for that category's channels.
        assertEquals("cctv", menu.get().get(0).getCateId());
        assertEquals("央视", menu.get().get(0).getName());
        LiveChannelListRequest channels = new LiveChannelListRequest();
        channels.setCateId("cctv");
        BackendAreasTest.Heard<CommonChannelListResponse> cctv = new BackendAreasTest.Heard<>();
        area.getChannelList(channels, cctv);
        List<ChannelDetailBean> beans = cctv.get().getChannelDetailBeans();
        assertEquals(2, beans.size());
        assertEquals("101", beans.get(0).getChannelId());

        long now = System.currentTimeMillis();
        LiveProgramListRequest guide = new LiveProgramListRequest();
        guide.setChannelId("101");
        // The guide window is 12 hours centred on now, in seconds: with now = 1,000,000,000,000 ms
        // it runs from 999,978,400 to 1,000,021,600.
        guide.setStartTime((now - 6 * 3600000L) / 1000);
        guide.setEndTime((now + 6 * 3600000L) / 1000);
        BackendAreasTest.Heard<List<CommonChannelProgramBean>> programmes = new BackendAreasTest.Heard<>();
        area.getProgramListByChannelId(guide, programmes);
        assertTrue(String.valueOf(programmes.get()), programmes.get() instanceof List && !programmes.get().isEmpty());

        BackendAreasTest.Heard<CommonChannelPlayBean> live = new BackendAreasTest.Heard<>();
        // Type "3" with zero times asks for live and must give the bare stream URL with no query.
        area.getPlayUrl(BackendAreasTest.playRequest("101", "3", 0, 0), live);
        assertEquals(STREAM + "live/101/hd.m3u8", live.get().getPlayUrl());
        // Start is two hours ago, and start-over covers the hour from start to start + 3600000 ms.
        long start = now - 7200000L;
        BackendAreasTest.Heard<CommonChannelPlayBean> startOver = new BackendAreasTest.Heard<>();
        area.getPlayUrl(BackendAreasTest.playRequest("101", "1", start, start + 3600000L), startOver);
        // Both ends appear in the URL as UTC timestamps with a Z suffix, so the formatter is
        // pinned to UTC and Locale.US to match regardless of the machine's zone and locale.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(STREAM + "live/101/hd.m3u8?shifttime=" + utc.format(new Date(start)) + "&shiftend="
                + utc.format(new Date(start + 3600000L)), startOver.get().getPlayUrl());
        BackendAreasTest.Heard<CommonChannelPlayBean> shift = new BackendAreasTest.Heard<>();
        area.getPlayUrl(BackendAreasTest.playRequest("101", "2", start, 0), shift);
        // The shift delay is the seconds since start, about 7200; the regex accepts 7200 to 7209
        // to allow for seconds passing between computing start and building the URL, and \Q...\E
        // keeps the dots and ? of the prefix literal.
        assertTrue(shift.get().getPlayUrl(), shift.get().getPlayUrl().matches("\\Q" + STREAM + "live/101/hd.m3u8?delay=\\E720\\d"));

        // a channel the platform has no stream for: the player hears a failure
        BackendAreasTest.Heard<CommonChannelPlayBean> none = new BackendAreasTest.Heard<>();
        area.getPlayUrl(BackendAreasTest.playRequest("901", "3", 0, 0), none);
        // The cast to Object is needed because the holder is typed CommonChannelPlayBean and an
        // instanceof test against the unrelated event class would not compile otherwise.
        assertTrue(String.valueOf(none.get()), (Object) none.get() instanceof CommonLiveExceptionEvent);
    }

    @Test
    public void numberKeysFindTheChannelInTheAllChannelsCategory() throws Exception {
        Activity player = BackendAreasTest.startInArea("6");
        PlayVideoView videoView = player.findViewById(R.id.video_view);
        // The first channel must be playing before keys are sent, so the digits reach a ready
        // player.
        assertNotNull(BackendAreasTest.await(videoView::getPlayUrl));
        // 2 1: 四川卫视, whose categories are satellite and local, not the config's all-channels one
        for (int key : new int[] {KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_1}) {
            // Each digit is sent as a down and an up event, like a remote key press; 2 then 1
            // enter channel number 21.
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Advancing the main looper two seconds lets main-thread work that the key handling posted
        // with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Channel 21 must end up playing stream "live/201".
        assertNotNull(BackendAreasTest.await(() -> (STREAM + "live/201/hd.m3u8").equals(videoView.getPlayUrl())));
    }
}
