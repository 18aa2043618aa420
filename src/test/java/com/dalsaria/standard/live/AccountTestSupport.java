package com.dalsaria.standard.live;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.dalsaria.standard.live.util.CommonSpUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.function.Supplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.server.StandInServer;

/**
 * What the account tests share: the stand-ins and permissions of a started box, a stored login,
 * the app's Rx timers on a clock the test moves, and a wait that lets the app's threads work.
 */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** The stand-in server, storage granted, the agreement already seen. */
    public static void setUpBox() throws IOException {
        StandInServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        CommonSpUtil.putBoolean(CommonSpUtil.SpKey.LOOK_USER_AGREEN, true);
    }

    /** Puts the app's Rx timers on a clock the test moves (undo with RxJavaPlugins.reset()). */
    public static TestScheduler rxClock() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        return clock;
    }

    /** Stores a login as the app does after a scan: the token and the user's info. */
    public static void loggedInAs(String token, String userJson) {
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, token);
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, userJson);
    }

    /** Moves the Rx timers on and runs what they posted to the main thread. */
    public static void advance(TestScheduler clock, long seconds) {
        clock.advanceTimeBy(seconds, java.util.concurrent.TimeUnit.SECONDS);
        runDue();
    }

    /** A remote key pressed on a screen, through its window's input stages (focus moves, as on a box). */
    public static void press(android.app.Activity activity, int code) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.View window = activity.getWindow().getDecorView();
        if (!window.hasWindowFocus()) {
            ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                    window.getViewRootImpl())).callWindowFocusChanged(true);
            runDue();
        }
        window.getViewRootImpl().dispatchInputEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, code, 0));
        runDue();
        window.getViewRootImpl().dispatchInputEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_UP, code, 0));
        runDue();
    }

    /** Runs what is due on the main looper, at most 500 messages (a screen may keep re-posting). */
    public static void runDue() {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int k = 0; k < 500 && !looper.isIdle(); k++) {
            looper.runOneTask();
        }
    }

    /** Lets the main looper and the app's worker threads run until the condition holds (null if never). */
    public static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            runDue();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        return null;
    }
}
