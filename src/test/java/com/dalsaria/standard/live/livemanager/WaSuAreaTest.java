package com.dalsaria.standard.live.livemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.oslive.splash.SplashActivity;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayVideoActivity;
import com.dalsaria.standard.live.livemanager.area.huashu.WaSuLiveRequest;
import com.dalsaria.standard.live.livemanager.area.huashu.WaSuPlayView;
import com.dalsaria.standard.live.livemanager.base.BaseLiveCallBack;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.player.OnPlayerStateListener;
import com.dalsaria.standard.live.player.view.PlayVideoView;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.nornezo.iptv.WasuLiveSDK;
import com.nornezo.iptv.WasuPlayTestSupport;
import com.nornezo.iptv.player.WasuLivePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.ApiHosts;
import stubs.server.StandInServer;

/** WaSu (cp 8) from the start: the SDK's signature check, and what lies behind it. */
@RunWith(RobolectricTestRunner.class)
public class WaSuAreaTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        WaSuLiveRequest.isSDKInitialized = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ApiHosts.setAreaRules("[{\"macPrefix\":\"*\",\"isTrue\":1,\"cp\":\"8\",\"resultCode\":0,\"message\":\"浙江\",\"splashBgPic\":\"kuandai\",\"province\":\"浙江\"}]");
    }

    @After
    public void tearDown() {
        ApiHosts.setAreaRules(null);
        WaSuLiveRequest.isSDKInitialized = false;
    }

    /** Texts shown in a view tree. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void anApkTheSdkDoesNotAllowIsRefusedAtTheSplash() throws Exception {
        WasuPlayTestSupport.signWithTestCertificate(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = BackendAreasTest.await(ShadowDialog::getLatestDialog);
        assertNotNull("the refusal is shown", dialog);
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()), texts(dialog.getWindow().getDecorView()).contains(splash.getString(R.string.sdk_initialize_failed)));
        assertFalse(WaSuLiveRequest.isSDKInitialized);
        assertFalse(WasuLiveSDK.getInstance().isInited);
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertFalse(FullPlayVideoActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void behindTheSignatureCheckTheChannelPlaysInTheWaSuPlayer() throws Exception {
        // what a passed init leaves: the SDK entered, its province stored, the app's flag set
        WasuPlayTestSupport.enterSdk(RuntimeEnvironment.getApplication());
        CommonSpUtil.putString(CommonSpUtil.SpKey.WASU_PROVINCEID, "33");
        WaSuLiveRequest.isSDKInitialized = true;

        Activity player = BackendAreasTest.startInArea("8", "浙江");
        PlayVideoView videoView = player.findViewById(R.id.video_view);
        assertTrue(videoView.getChildAt(0) instanceof WaSuPlayView);
        WaSuPlayView wasuView = (WaSuPlayView) videoView.getChildAt(0);
        WasuLivePlayerView wasuPlayer = (WasuLivePlayerView) ((ViewGroup) wasuView.getChildAt(0)).getChildAt(0);
        String url = BackendAreasTest.await(() -> wasuPlayer.mRealurl);
        assertNotNull("the WaSu player fetched a stream", url);
        assertTrue(url, url.contains("/live/cctv1/") && url.contains("WasuProxyPlayType=1"));
        assertEquals("33", wasuPlayer.mLiveUrlOption.location);

        // pausing live leaves the player in live mode
        wasuView.pause();
        assertEquals(1, wasuPlayer.mLiveModel);

        // catch-up and time shift: the area's play bean, opened by the WaSu view
        BaseLiveCallBack area = BuildLiveRequestManager.buildLiveRequestObject(player);
        assertTrue(area instanceof WaSuLiveRequest);
        long start = System.currentTimeMillis() - 7200000L;
        BackendAreasTest.Heard<CommonChannelPlayBean> catchUp = new BackendAreasTest.Heard<>();
        area.getPlayUrl(BackendAreasTest.playRequest("cctv1", "1", start, start + 3600000L), catchUp);
        wasuView.open(catchUp.get().getPlayUrl(), 0);
        assertEquals(4, wasuPlayer.mLiveModel);
        assertNotNull(wasuPlayer.mLiveUrlOption.startUTCtime);
        BackendAreasTest.Heard<CommonChannelPlayBean> shift = new BackendAreasTest.Heard<>();
        area.getPlayUrl(BackendAreasTest.playRequest("cctv1", "2", start, 0), shift);
        wasuView.open(shift.get().getPlayUrl(), 0);
        assertEquals(2, wasuPlayer.mLiveModel);

        // an SDK error "code-subcode" reaches the player's listener with its code
        AtomicInteger errorCode = new AtomicInteger();
        wasuView.setOnPlayStateListener((OnPlayerStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnPlayerStateListener.class}, (proxy, method, args) -> {
                    if ("onVideoPlayError".equals(method.getName())) {
                        errorCode.set((Integer) args[0]);
                    }
                    return null;
                }));
        wasuView.open("{\"playType\":\"3\",\"channelId\":\"\"}", 0);
        assertEquals(399, (int) BackendAreasTest.await(() -> errorCode.get() == 0 ? null : errorCode.get()));
    }
}
