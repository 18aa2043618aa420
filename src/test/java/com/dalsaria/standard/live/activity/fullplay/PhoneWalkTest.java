/*
 * Walks a phone's first start by touch alone: the splash opens the player, then the agreement, the
 * guide, the channel menu, the settings, the login and the recharge screen are each reached by
 * tapping the control a user would tap. Every tap goes through touch, which first calls onScreen
 * to check that the control shows, has a size and lies wholly on the screen, then sends a down and
 * an up at its middle through the window's root view. Each step waits with await for what the
 * previous touch started before it asserts, so the steps must run in this order.
 */
package com.dalsaria.standard.live.activity.fullplay;

import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.oslive.splash.SplashActivity;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.html.HtmlActivity;
import com.dalsaria.standard.live.activity.member.RechargeMemberActivity;
import com.dalsaria.standard.live.dialog.DialogUserAgreement;
import com.dalsaria.standard.live.dialog.DialogUserGuide;
import com.dalsaria.standard.live.dialog.LoginDialog;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.view.player.PlayMenuView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import stubs.server.StandInServer;

/**
 * A first start on a phone (360 x 740 dp, portrait), followed by touch from the launcher: each
 * control touched must show with a size, lie on the screen and take the touch at its middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWalkTest {

    /**
     * Before the application is created (LiveApplication already talks to the API host), as in
     * AppStartTest; the test starts the sandbox's own server too.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        // Runs after each test, even when an assertion failed midway, so the next test does not
        // start with this one's player still open.
        PlayerScreen.close();
    }

    @Test
    public void firstStartIsWalkedByTouch() throws Exception {
        StandInServer.start();
        // Frame callbacks now run 16 ms after they are posted, as on a 60 Hz screen, so fades and
        // layouts advance as the looper is idled for time.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        // Every source the player opens gets the media info that PlayerScreen.live() returns.
        ShadowMediaPlayer.setMediaInfoProvider(source -> PlayerScreen.live());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls until the splash has started another activity; the intent is then used to build
        // the player directly.
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertNotNull("the splash opens the player", next);
        FullPlayVideoActivity player = Robolectric.buildActivity(FullPlayVideoActivity.class, next).setup().get();

        // The dialog counts only while it is the latest one and still showing, so a dismissed
        // agreement is not picked up again.
        DialogUserAgreement agreement = await(() -> shown(DialogUserAgreement.class));
        assertNotNull("a first start shows the agreement", agreement);
        touch(agreement.findViewById(R.id.dialog_user_agree_continue_tv));
        assertTrue(CommonSpUtil.getBoolean(CommonSpUtil.SpKey.LOOK_USER_AGREEN, false));
        DialogUserGuide guide = await(() -> shown(DialogUserGuide.class));
        assertNotNull("the guide follows the agreement", guide);
        // The guide is tapped anywhere on its whole window; onScreen names this view "the window"
        // because a decor view has no id.
        touch(guide.getWindow().getDecorView());
        assertFalse(guide.isShowing());

        // the menu opens by itself on the playing category's channels
        PlayMenuView menu = player.findViewById(R.id.play_menu_view);
        assertNotNull("the menu opens at the start", await(menu::isShowing));
        RecyclerView channels = player.findViewById(R.id.rv_channel_second_list);
        // getChildAt returns null until the list has laid out at least two rows, so this waits for
        // the second channel to exist.
        View secondChannel = await(() -> channels.getChildAt(1));
        // The current URL is read before the touch so a change afterwards shows that the touched
        // channel plays.
        String url = PlayerScreen.video(player).getPlayUrl();
        touch(secondChannel);
        assertNotNull("a touched channel plays", await(() -> !url.equals(PlayerScreen.video(player).getPlayUrl())));

        // a new channel closes the menu; a tap on the video opens it again
        assertNotNull("the menu closes on the new channel", await(() -> !menu.isShowing()));
        touch(PlayerScreen.video(player));
        assertNotNull("a tap on the video opens the menu", await(menu::isShowing));
        touch(player.findViewById(R.id.view_menu_first_fl_setting));
        // the settings page fades in, and takes touches once it shows whole
        View settings = ((ViewGroup) player.findViewById(R.id.view_menu_second_fl_container_setting)).getChildAt(0);
        // Waiting for alpha 1 rather than only for isShown keeps the touch below from landing
        // while the page is still fading in.
        assertNotNull("the setting button opens the settings", await(() -> settings.isShown() && settings.getAlpha() == 1f));
        View aboutUs = player.findViewById(R.id.view_setting_rl_about_us);
        touch(aboutUs);
        // The about page's view is null until the page is shown, so finding it proves the touch
        // opened it.
        assertNotNull("a setting opens its page by touch", await(() -> player.findViewById(R.id.view_setting_about_user_agreen)));

        touch(player.findViewById(R.id.view_menu_top_lin_head));
        LoginDialog login = await(() -> shown(LoginDialog.class));
        assertNotNull("the avatar opens the login", login);
        // A width above zero means the QR image has been laid out, and only then can onScreen
        // check its bounds.
        assertNotNull("the login's QR shows", await(() -> login.findViewById(R.id.iv_qr_code).getWidth() > 0));
        onScreen(login.findViewById(R.id.iv_qr_code));
        touch(login.findViewById(R.id.btn_back));
        // No waiting is needed here: touch has already idled the looper for 100 ms, long enough
        // for the click and the dismissal.
        assertFalse("its back button closes the login", login.isShowing());

        // a sideways swipe on the video takes a viewer who isn't a member to the recharge screen
        swipe(PlayerScreen.video(player));
        Intent recharge = await(() -> shadowOf(player).getNextStartedActivity());
        assertNotNull("a swipe opens the recharge screen", recharge);
        assertEquals(RechargeMemberActivity.class.getName(), recharge.getComponent().getClassName());
        RechargeMemberActivity member = Robolectric.buildActivity(RechargeMemberActivity.class, recharge).setup().get();
        assertNotNull("the plans are listed", await(() -> ((RecyclerView) member.findViewById(R.id.rv_member_type)).getChildAt(0)));
        onScreen(member.findViewById(R.id.rv_member_type));
        touch(member.findViewById(R.id.user_protocol_linear));
        // Read without await, because touch has already run the click that starts the terms
        // screen.
        Intent terms = shadowOf(member).getNextStartedActivity();
        assertNotNull("the member terms open by touch", terms);
        assertEquals(HtmlActivity.class.getName(), terms.getComponent().getClassName());
    }

    /**
     * Only the most recent dialog is looked at, so a dialog hidden behind a newer one is never
     * returned.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        Dialog latest = ShadowDialog.getLatestDialog();
        return type.isInstance(latest) && latest.isShowing() ? type.cast(latest) : null;
    }

    /** A finger's tap at the control's middle, once it shows with a size, whole on the screen. */
    private static void touch(View control) {
        onScreen(control);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // Window coordinates are used because the events go to the root view of the control's own
        // window; a control at (100, 200) sized 80 by 40 is tapped at (140, 220).
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = control.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms, so it reads as a tap and not as a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // the view clicks in a message of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger's quick swipe across the view's middle, from right to left. */
    private static void swipe(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The finger starts three quarters across and ends one quarter across, level with the
        // middle; on a view 720 px wide it moves from 540 through 360 to 180 within 40 ms.
        float x = at[0] + view.getWidth() * 0.75f;
        float y = at[1] + view.getHeight() / 2f;
        float left = at[0] + view.getWidth() * 0.25f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (x + left) / 2, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, left, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void onScreen(View control) {
        // a window shown just now is laid out with the next frames
        PlayerScreen.pass(1);
        // getId() > 0 leaves out views without an id, which would make getResourceEntryName fail.
        String name = control.getId() > 0 ? control.getResources().getResourceEntryName(control.getId()) : "the window";
        assertTrue(name + " shows", control.isShown());
        Rect onScreen = new Rect();
        int[] at = new int[2];
        control.getLocationOnScreen(at);
        // The control's bounds in screen pixels; at xhdpi one dp is two pixels, so the phone's
        // screen is 720 px wide.
        onScreen.set(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight());
        DisplayMetrics screen = control.getResources().getDisplayMetrics();
        assertFalse(name + " has a size " + onScreen, onScreen.isEmpty());
        // contains holds only when the whole rectangle is within the screen, so a control partly
        // off an edge fails here as well.
        assertTrue(name + " lies on the screen " + onScreen,
                new Rect(0, 0, screen.widthPixels, screen.heightPixels).contains(onScreen));
    }
}
