/*
 * Runs the app start through SplashActivity and then follows the self-update flow. Once the splash
 * starts FullPlayVideoActivity, the application starts UpdateDialog, and pressing its upgrade
 * button starts DownloadService. The ServiceTestSupport helpers poll the looper until a condition
 * holds and find and click views by their text.
 */
package com.dalsaria.oslive;

import static com.dalsaria.standard.live.ServiceTestSupport.await;
import static com.dalsaria.standard.live.ServiceTestSupport.click;
import static com.dalsaria.standard.live.ServiceTestSupport.findText;
import static com.dalsaria.standard.live.ServiceTestSupport.prepare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dalsaria.downloader.core.DownloadService;
import com.dalsaria.oslive.splash.SplashActivity;
import com.dalsaria.standard.live.activity.fullplay.FullPlayVideoActivity;
import com.dalsaria.update.view.UpdateDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServer;

/** Self-update from the start: after the splash opens the player, the update offer; OK starts the download service. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateStartTest {

    /** Before the application is created: it talks to the API host at once. */
    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Test
    public void updateOfferAfterTheSplashStartsTheDownload() throws Exception {
        prepare(null);
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls until the splash has recorded a started activity; the intent is then taken off the
        // shadow's queue.
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(FullPlayVideoActivity.class.getName(), next.getComponent().getClassName());
        // The player is kept as a controller rather than its activity, so it can be paused,
        // stopped and destroyed at the end.
        ActivityController<FullPlayVideoActivity> player = Robolectric.buildActivity(FullPlayVideoActivity.class, next).setup();

        // The update offer is read from the application's shadow rather than the splash's.
        Intent offer = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(UpdateDialog.class.getName(), offer.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(UpdateDialog.class, offer).setup().get();
        // The upgrade button is found by its label text anywhere under the dialog's decor view and
        // clicked.
        click(findText(dialog.getWindow().getDecorView(), "立即升级"));
        // The download start is read from the application's shadow, and the next assert requires
        // that it is DownloadService.
        Intent download = await(() -> shadowOf(app).getNextStartedService());
        assertNotNull(download);
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // the player leaves the shared event buses to the next test class
        player.pause().stop().destroy();
    }
}
