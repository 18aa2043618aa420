package com.dalsaria.oslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalsaria.oslive.splash.SplashActivity;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayVideoActivity;
import com.dalsaria.standard.live.player.view.PlayVideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Supplier;

import stubs.server.StandInServer;
import stubs.shadows.ShadowCAProxy;

/**
 * The start as a TV box does it: LiveApplication from the manifest, the launcher's SplashActivity,
 * the area check, and the player opened on a channel (HuNan, the default area).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCAProxy.class)
public class AppStartTest {

    /** Before the application is created: LiveApplication already talks to the API host. */
    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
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

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertNotNull("the splash opens the player", next);
        assertEquals(FullPlayVideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(await(splash::isFinishing));

        Activity player = Robolectric.buildActivity(FullPlayVideoActivity.class, next).setup().get();
        PlayVideoView videoView = player.findViewById(R.id.video_view);
        String url = await(() -> videoView.getPlayUrl());
        assertNotNull("the player was handed a channel's play URL", url);
        assertTrue(url, url.startsWith("http://"));
    }
}
