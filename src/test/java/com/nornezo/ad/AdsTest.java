/*
 * Tests layer ads and the YingPu switch under Robolectric, against the hosts named in WasuHosts
 * after StandInServer.start(). The first test drives LayerAdSdk by posting playback positions in
 * milliseconds as Message.what to its MovieHandler, then watches the children of the layer view.
 * The second calls YingPuADQuery.getADByUrl and checks which calls fill in VdySdk fields. idle()
 * runs pending main-looper work. waitFor() repeats idling and checking for up to 10 s.
 */
package com.nornezo.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.media.VideoViewWrap;
import com.nornezo.ad.layer.LayerAdModule;
import com.nornezo.ad.layer.LayerAdSdk;
import com.nornezo.ad.yingpu.YingPuADQuery;
import com.setting.WSetting;
import com.videoyi.sdk.VdySdk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;
import stubs.server.WasuHosts;

/** Layer ads (strategy, VAST creative, shown at its point, removed after its time) and the YingPu switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsTest {
    /**
     * The test expects VdySdk.tvid9 to be the first nine characters of this value.
     */
    private static final String TVID = "03019Q990AABBCCDDEEFF";

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void layerAdIsShownAtItsPointAndRemovedAfterItsTime() throws Exception {
        // Resets WasuHosts before init.
        WasuHosts.reset();
        Application app = RuntimeEnvironment.getApplication();
        LayerAdModule.getInstance().init(TVID, "http://" + WasuHosts.AD_STRATEGY + "/layer/strategy",
                "http://" + WasuHosts.AD_VAST + "/vast");
        FrameLayout videoParent = new FrameLayout(app);
        LayerAdSdk sdk = new LayerAdSdk();
        sdk.initLayout(app, videoParent, 1280, 720);
        // initLayout puts the layer view as the first child of videoParent.
        ViewGroup layer = (ViewGroup) videoParent.getChildAt(0);

        int duration = 20 * 60 * 1000;
        sdk.initData("ccid-1", "cid-1", "fixed", duration);
        int point = duration / 4;   // "1/4" of the programme
        // The position is sent again on every poll, so the ad shows once the strategy and the
        // creative have loaded.
        waitFor(() -> {
            sdk.MovieHandler.sendMessage(Message.obtain(sdk.MovieHandler, point));
            return layer.getChildCount() > 0;
        });
        assertTrue(layer.getChildAt(0) instanceof ImageView);

        // the creative asks for 8 s on screen (the default is 10 s), pushed back by the image load time
        sdk.MovieHandler.sendMessage(Message.obtain(sdk.MovieHandler, point + 7000));
        // The 8 s display time plus the load time ends between 7 s and 9 s after the point. So the
        // image is still there at 7 s and gone at 9 s.
        idle();
        assertEquals(1, layer.getChildCount());
        sdk.MovieHandler.sendMessage(Message.obtain(sdk.MovieHandler, point + 9000));
        idle();
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void yingPuSdkIsStartedOnlyWhereTheSwitchIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WSetting.putSetting("ad.yingpu.open", true);
        WSetting.putSetting("ad.yingpu.checkurl", "http://" + WasuHosts.AD_YINGPU + "/switch/");
        VideoViewWrap video = new VideoViewWrap(app);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(video.getVideoView());
        VdySdk vdy = VdySdk.getInstance();

        // The switch reply for column col-2 starts nothing. The sleep plus idle gives the reply
        // time to arrive before tvid is checked.
        YingPuADQuery.getInstance().getADByUrl(TVID, "cp-1", "col-2", "mid-1", "1", video, activity);
        Thread.sleep(300);
        idle();
        assertNull(vdy.tvid);

        // closed while the switch request is pending: the reply starts nothing
        YingPuADQuery.getInstance().getADByUrl(TVID, "cp-1", "col-1", "mid-1", "1", video, activity);
        YingPuADQuery.getInstance().closeYingpuAd();
        Thread.sleep(300);
        idle();
        assertNull(vdy.tvid);

        // With col-1 and no close, VdySdk receives the ids, which waitFor polls for.
        YingPuADQuery.getInstance().getADByUrl(TVID, "cp-1", "col-1", "mid-1", "1", video, activity);
        waitFor(() -> vdy.tvid != null);
        assertEquals("03019Q990", vdy.tvid9);
        assertEquals("col-1", vdy.columnId);
        // The listener accepts the first URL and rejects the one on a different host.
        assertTrue(vdy.adUrlListener.adurl("http://ad.wasu.tv/x"));
        assertFalse(vdy.adUrlListener.adurl("http://elsewhere.example/x"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Checks one last time, so a condition met right at the deadline still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
