package com.dalsaria.standard.live.activity.fullplay;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaria.oslive.splash.SplashActivity;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.player.view.PlayVideoView;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.view.player.PlayMenuView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import stubs.server.StandInServer;

/**
 * The player screen reached as a box reaches it: the launcher's SplashActivity, then the
 * FullPlayVideoActivity it starts, playing its first channel (HuNan, the default area).
 */
final class PlayerScreen {

    private PlayerScreen() {
    }

    /** Opens the player as the splash starts it and waits until its first channel plays. */
    static FullPlayVideoActivity open() throws Exception {
        StandInServer.start();
        // animation frames come with the clock, so the menu's endless playing mark lets idle() end
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        ShadowMediaPlayer.setMediaInfoProvider(source -> live());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the agreement was read on an earlier start
        CommonSpUtil.putBoolean(CommonSpUtil.SpKey.LOOK_USER_AGREEN, true);
        ActivityController<SplashActivity> splashScreen = Robolectric.buildActivity(SplashActivity.class).setup();
        STARTED.add(splashScreen);
        SplashActivity splash = splashScreen.get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertNotNull("the splash opens the player", next);
        ActivityController<FullPlayVideoActivity> playerScreen = Robolectric.buildActivity(FullPlayVideoActivity.class, next).setup();
        STARTED.add(playerScreen);
        FullPlayVideoActivity player = playerScreen.get();
        // the player engine is one for the process: a test's own screen must have been handed a URL
        Boolean plays = await(() -> video(player).getPlayUrl() != null && video(player).isPlaying());
        assertNotNull("the first channel plays (url " + video(player).getPlayUrl() + ", playing " + video(player).isPlaying() + ")", plays);
        last = player;
        return player;
    }

    /**
     * The channel menu that opens by itself at the start, once the playing category's channels
     * have taken the focus: keys pressed before would lose it to them.
     */
    static PlayMenuView openedMenu(FullPlayVideoActivity player) throws InterruptedException {
        PlayMenuView menu = player.findViewById(R.id.play_menu_view);
        assertNotNull("the channel menu opens at the start on its channels", await(() -> menu.isShowing()
                && menu.findFocus() != null && ((View) menu.findFocus().getParent()).getId() == R.id.rv_channel_second_list));
        return menu;
    }

    private static FullPlayVideoActivity last;

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /**
     * Ends the last opened screen's stream and the dialogs shown, and leaves the screens as leaving
     * the app does: all of them outlive a test in its JVM.
     */
    static void close() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        if (last != null) {
            video(last).release();
            last = null;
        }
        for (ActivityController<?> screen : STARTED) {
            screen.pause().stop().destroy();
        }
        STARTED.clear();
    }

    /** A live stream: plays on and never completes (its only event lies at the end of time). */
    static ShadowMediaPlayer.MediaInfo live() {
        ShadowMediaPlayer.MediaInfo live = new ShadowMediaPlayer.MediaInfo(0, 0);
        live.events.clear();
        live.scheduleEventAtOffset(Integer.MAX_VALUE, (mp, smp) -> { });
        // the renderer shows the first frame at once
        live.scheduleInfoAtOffset(1, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return live;
    }

    static PlayVideoView video(FullPlayVideoActivity player) {
        return player.findViewById(R.id.video_view);
    }

    /** Lets the main looper (20 ms of its clock a step, 20 s at most) and the app's threads run until the condition holds. */
    static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        // a loaded machine: the app's threads get up to 30 s more, with the clock standing
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Lets seconds of the app's clock pass. */
    static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The first view under root showing exactly this text. */
    static View text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
