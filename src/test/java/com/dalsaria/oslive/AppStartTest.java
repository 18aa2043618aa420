package com.dalsaria.oslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalsaria.oslive.splash.SplashActivity;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayVideoActivity;
import com.dalsaria.standard.live.dialog.ShiftDialog;
import com.dalsaria.standard.live.player.view.PlayVideoView;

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

import java.util.function.Supplier;

import stubs.server.ApiHosts;
import stubs.server.StandInServer;

/**
 * The start as a TV box does it: LiveApplication from the manifest, the launcher's SplashActivity,
 * the area check, and the player opened on a channel (HuNan, the default area).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Before the application is created (LiveApplication already talks to the API host); this runs
     * outside the test's sandbox, so setUp starts the sandbox's own server too, the one the test
     * hooks and the other test classes share.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // a stream the stand-in answers plays as a 60 s video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        ApiHosts.setAreaRules(null);
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void launcherStartOpensThePlayerOnAChannel() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LiveApplication);
        assertNotNull(DalsaRiaLive.getInstance().getAppDatabase());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertNotNull("the splash opens the player", next);
        assertEquals(FullPlayVideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(await(splash::isFinishing));

        Activity player = Robolectric.buildActivity(FullPlayVideoActivity.class, next).setup().get();
        PlayVideoView videoView = player.findViewById(R.id.video_view);
        String url = await(videoView::getPlayUrl);
        assertNotNull("the player was handed a channel's play URL", url);
        assertTrue(url, url.startsWith("http://"));
        assertTrue(await(videoView::isPlaying));
    }

    @Test
    public void outOfAreaBoxGetsTheRelocationQrInsteadOfThePlayer() throws Exception {
        ApiHosts.setAreaRules("[{\"macPrefix\":\"*\",\"isTrue\":0,\"resultCode\":1,\"message\":\"不在指定区域\",\"province\":\"湖南\"}]");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        assertTrue(dialog instanceof ShiftDialog);
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(com.dalsaria.standard.live.R.id.shift_error_title);
        assertTrue(title.getText().toString().contains("湖南"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
