/*
 * Drives a first launch through Robolectric with the agreement flag cleared. The splash opens the
 * player, and the test waits for the agreement dialog on it. A click on the protocol text must
 * start a screen whose "url" extra ends in "?index=1". A click on continue must set the flag and
 * bring up the guide dialog, which the centre key then closes. The server is started once for the
 * class, and the box is set up before each test.
 */
package com.dalsaria.standard.live.dialog;

import static com.dalsaria.standard.live.AccountTestSupport.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.dalsaria.oslive.splash.SplashActivity;
import com.dalsaria.standard.live.AccountTestSupport;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayVideoActivity;
import com.dalsaria.standard.live.util.CommonSpUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/** The user agreement and guide of a first run. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunDialogsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUpBox();
    }

    /** The launcher's start: the splash, then the player it opens. */
    private static FullPlayVideoActivity startPlayer() throws InterruptedException {
        // setup() takes the splash through create, start and resume. await then keeps asking until
        // the splash has started another activity. A null after the wait fails the assertNotNull
        // below.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertNotNull(next);
        // The player is built from the splash's own intent, so any extras the splash put on it
        // reach the player.
        return Robolectric.buildActivity(FullPlayVideoActivity.class, next).setup().get();
    }

    @Test
    public void firstRunShowsTheAgreementThenTheGuide() throws Exception {
        // A false flag marks the box as not yet agreed, so the agreement dialog is due. The test
        // later checks that continue sets the flag back to true.
        CommonSpUtil.putBoolean(CommonSpUtil.SpKey.LOOK_USER_AGREEN, false);
        FullPlayVideoActivity player = startPlayer();
        // Another dialog may be the latest one at first. The lambda yields null until the latest
        // is the agreement, so await keeps polling.
        DialogUserAgreement agreement = await(() -> ShadowDialog.getLatestDialog() instanceof DialogUserAgreement
                ? (DialogUserAgreement) ShadowDialog.getLatestDialog() : null);
        assertNotNull(agreement);
        agreement.findViewById(R.id.dialog_agree_secret_protocol_tv).performClick();
        // getNextStartedActivity takes the next intent off the queue. Passing the url as the
        // assertion message shows the actual address when the suffix check fails.
        Intent html = shadowOf(player).getNextStartedActivity();
        assertTrue(html.getStringExtra("url"), html.getStringExtra("url").endsWith("?index=1"));

        agreement.findViewById(R.id.dialog_user_agree_continue_tv).performClick();
        assertTrue(CommonSpUtil.getBoolean(CommonSpUtil.SpKey.LOOK_USER_AGREEN, false));
        DialogUserGuide guide = await(() -> ShadowDialog.getLatestDialog() instanceof DialogUserGuide
                ? (DialogUserGuide) ShadowDialog.getLatestDialog() : null);
        assertNotNull(guide);
        // The key goes straight to the dialog's onKeyDown rather than through the window's
        // dispatch.
        guide.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(guide.isShowing());
    }
}
