/*
 * Drives SplashActivity against StandInServer, with area rules set through ApiHosts, and checks
 * three outcomes. Out of area with no province gives a dialog that only exits. Out of area with a
 * province gives a ShiftDialog whose poll opens the player once ApiHosts binds the box's MAC. A
 * refused storage permission gives a toast, and the start still reaches the player. setUp prepares
 * the box before each test, and tearDown clears the rules and the binding.
 */
package com.dalsaria.oslive.splash;

import static com.dalsaria.standard.live.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;

import com.dalsaria.oslive.R;
import com.dalsaria.standard.live.AccountTestSupport;
import com.dalsaria.standard.live.activity.fullplay.FullPlayVideoActivity;
import com.dalsaria.standard.live.dialog.BaseDialog;
import com.dalsaria.standard.live.dialog.ShiftDialog;
import com.dalsaria.standard.live.util.DBIdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiHosts;
import stubs.server.StandInServer;

/**
 * The splash's account jobs: the area lock (exit dialog), relocation by QR (the 5 s poll opens the
 * player once the box is located), and a refused storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAccountTest {

    /**
     * %s receives extra JSON fields for the rule: an empty string adds nothing, while a leading
     * comma and a province field add a province.
     */
    private static final String OUT_OF_AREA = "[{\"macPrefix\":\"*\",\"isTrue\":0,\"resultCode\":1,\"message\":\"不在指定区域\"%s}]";

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Starts the server, grants storage and marks the agreement as seen, so the splash goes
        // straight to the area check.
        AccountTestSupport.setUpBox();
    }

    @After
    public void tearDown() {
        // The rules and the binding are reset after every test, since ApiHosts is shared with the
        // other test classes.
        ApiHosts.setAreaRules(null);
        ApiHosts.bind(null, null);
    }

    /** Out of area with no relocation on offer (no province): a dialog whose only button exits. */
    @Test
    public void areaLockShowsTheExitDialog() throws Exception {
        ApiHosts.setAreaRules(String.format(OUT_OF_AREA, ""));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Returns null until the latest dialog is a BaseDialog, so await keeps polling until the
        // area lock shows.
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(dialog);
        Button exit = button(dialog.getWindow().getDecorView());
        // The single button found must carry the exit label from resources.
        assertEquals(splash.getString(R.string.os_exit), exit.getText().toString());
        exit.performClick();
        // Clicking exit finishes the splash, and nothing was started in its place.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Depth-first search that returns the first Button in child order, or null when the tree has
     * none.
     */
    private static Button button(android.view.View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Button found = button(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The phone that scanned the relocation QR locates the box: the next poll opens the player. */
    @Test
    public void relocationPollOpensThePlayerOnceLocated() throws Exception {
        ApiHosts.setAreaRules(String.format(OUT_OF_AREA, ",\"province\":\"湖南\""));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShiftDialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof ShiftDialog ? (ShiftDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull(dialog);
        // Waits past one 5 s poll period while the box is still unbound; await(() -> true) then
        // runs the due messages once and returns.
        Thread.sleep(6000);
        await(() -> true);
        assertNull("no player while the box is out of area", shadowOf(splash).getNextStartedActivity());

        // Binding the box's own MAC makes the next poll succeed, so the splash starts the player.
        ApiHosts.bind(DBIdUtils.getMac(RuntimeEnvironment.getApplication()), "1");
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertNotNull("the poll opens the player", next);
        assertEquals(FullPlayVideoActivity.class.getName(), next.getComponent().getClassName());
        // The relocation dialog is dismissed once the player is started.
        assertFalse(dialog.isShowing());
    }

    /** Storage refused: a toast, and the start goes on to the player. */
    @Test
    public void refusedStoragePermissionStillOpensThePlayer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With storage denied, the first thing the splash starts is the system permission prompt.
        assertEquals("the system's prompt", PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // The denial is delivered by hand, as the system would deliver it after the prompt.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(R.string.do_not_have_permission), ShadowToast.getTextOfLatestToast());
        // the player, whatever the update check opens beside it
        Intent next = await(() -> {
            // Each poll drains every started activity and skips any that is not the player, so
            // another screen started beside it cannot hide it.
            for (Intent started = shadowOf(splash).getNextStartedActivity(); started != null; started = shadowOf(splash).getNextStartedActivity()) {
                if (FullPlayVideoActivity.class.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
            return null;
        });
        assertNotNull("the player opens", next);
    }
}
