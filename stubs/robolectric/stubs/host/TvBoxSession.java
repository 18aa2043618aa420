/*
 * The TV box's session inside Robolectric (see TvBox): starts the launcher activity, follows the
 * activities the app starts and finishes, sends the remote's keys to the window in front and prints
 * the screen after each.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.hubei.ShadowLiveSdkTool;
import stubs.hubei.StandInMediaPlayer;
import stubs.shadows.StandInWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// a TV's landscape screen (the layouts are drawn for 1920x1080)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi", instrumentedPackages = "com.ixrevan.living.sdk",
        shadows = {ShadowLiveSdkTool.class, StandInMediaPlayer.class, StandInWebView.class})
public class TvBoxSession {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();
    private final java.util.Map<Class<?>, android.app.Service> services = new java.util.HashMap<>();
    private int serviceStarts;
    private final PrintStream out = System.out;
    /** The system's permission prompt in front: OK grants, BACK refuses. */
    private Activity asking;
    /** The system's page that lets the app install apps, in front of this screen: OK allows, BACK denies. */
    private ActivityController<? extends Activity> installPage;

    @Test
    public void run() throws Exception {
        // a TV box is driven by keys: no touch mode, so windows give focus to their first focusable view
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // frames follow the app's clock, so endless animations (the menu's Lottie views) don't keep the looper busy
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        StandInMediaPlayer.install();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Application app = RuntimeEnvironment.getApplication();
        // a TV box is on Ethernet (Robolectric's default active network is mobile data)
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_ETHERNET, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        settle(3000);
        print("START");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim().toUpperCase();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("WAIT")) {
                String[] parts = line.split("\\s+");
                int seconds = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
                for (int i = 0; i < seconds; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    settle(100);
                }
            } else if (line.startsWith("SCAN")) {
                // a phone scans the login QR on the screen and confirms it as this user (stubs/data/api/users.json)
                String[] parts = line.split("\\s+");
                scan(parts.length > 1 ? parts[1].toLowerCase() : "u1002");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            } else {
                Integer code = keyCode(line);
                if (code == null) {
                    out.println("unknown key: " + line);
                    continue;
                }
                press(code);
            }
            settle(1500);
            print(line);
            if (stack.isEmpty()) {
                break;
            }
        }
    }

    static Integer keyCode(String name) {
        switch (name) {
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "OK": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "MENU": return KeyEvent.KEYCODE_MENU;
            case "BACK": return KeyEvent.KEYCODE_BACK;
            default:
                if (name.length() == 1 && Character.isDigit(name.charAt(0))) {
                    return KeyEvent.KEYCODE_0 + (name.charAt(0) - '0');
                }
                return null;
        }
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // Each start builds a new instance on top of the stack whatever the intent's flags or
            // the activity's launch mode, where Android can reuse or clear existing instances
            // (singleTop, singleTask, FLAG_ACTIVITY_CLEAR_TOP).
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            out.println("cannot start " + intent + ": " + e);
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void press(int code) {
        if (asking != null) {
            answerPermissions(code == KeyEvent.KEYCODE_DPAD_CENTER);
            return;
        }
        if (installPage != null) {
            // OK only sets the package manager's flag. The page then closes without an activity
            // result, where Android delivers one (at least RESULT_CANCELED) if the app started the
            // page for a result.
            if (code == KeyEvent.KEYCODE_DPAD_CENTER) {
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            }
            // the page closes and the screen below comes back
            installPage.restart().resume();
            stopped.remove(installPage);
            installPage = null;
            return;
        }
        long now = android.os.SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
        KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0);
        Dialog dialog = frontDialog();
        Activity top = top();
        if (dialog == null && top == null) {
            return;
        }
        View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        boolean handled = dialog != null ? dialog.dispatchKeyEvent(down) : top.dispatchKeyEvent(down);
        if (!handled) {
            moveFocus(root, code);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (dialog != null) {
            dialog.dispatchKeyEvent(up);
        } else {
            top.dispatchKeyEvent(up);
        }
    }

    /** What the window's input stage does with an arrow key that no view took: focus moves that way. */
    private static void moveFocus(View root, int code) {
        int direction;
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        View focused = root.findFocus();
        if (focused == null) {
            root.restoreDefaultFocus();
            return;
        }
        View next = focused.focusSearch(direction);
        if (next != null && next != focused) {
            next.requestFocus(direction);
        }
    }

    /** Lets the app's threads and main looper run for a while, and follows activity starts and finishes. */
    private void settle(long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (System.nanoTime() < end) {
            // the app's clock moves on with the box's, a frame at a time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            follow();
            runServices();
            createSurfaces(top() == null ? null : top().getWindow().getDecorView());
            Thread.sleep(20);
        }
    }

    private final java.util.Set<android.view.SurfaceView> surfaces = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** As the box's window system does: a SurfaceView shown in the window gets its surface once. */
    private void createSurfaces(View view) {
        // Only surfaceCreated is called, once per view instance; surfaceChanged and
        // surfaceDestroyed never come, while Android follows surfaceCreated with surfaceChanged
        // and calls surfaceDestroyed when the view leaves the window.
        if (view instanceof android.view.SurfaceView && view.isAttachedToWindow() && surfaces.add((android.view.SurfaceView) view)) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                    ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void follow() {
        boolean frontGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                frontGone |= i == stack.size() - 1;
                stack.remove(i);
                stopped.remove(controller);
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
        }
        // the activity that comes to the front again is resumed (restarted first if it was stopped)
        if (frontGone && !stack.isEmpty()) {
            ActivityController<? extends Activity> front = stack.get(stack.size() - 1);
            if (stopped.remove(front)) {
                front.restart();
            }
            front.resume();
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            Intent next;
            while ((next = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                startStarted(next);
            }
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            startStarted(next);
        }
    }

    private void startStarted(Intent next) {
        ComponentName component = next.getComponent();
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            // The prompt is no activity here, so the asking activity stays resumed, whereas on
            // Android the system's prompt window pauses it until it is answered.
            asking = top();
            return;
        }
        if (android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.getAction()) && !stack.isEmpty()) {
            installPage = stack.get(stack.size() - 1);
            installPage.pause().stop();
            stopped.add(installPage);
            return;
        }
        if (Intent.ACTION_VIEW.equals(next.getAction()) && "application/vnd.android.package-archive".equals(next.getType())) {
            out.println("system: installs " + next.getData());
            return;
        }
        // Intents for another package are dropped, and so are implicit intents, which are not
        // resolved: Android would resolve them through the package manager, even to one of this
        // app's own activities.
        if (component != null && !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            component = null;
        }
        if (component == null) {
            out.println("started outside the app: " + next);
            return;
        }
        ActivityController<? extends Activity> behind = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (behind != null) {
            behind.pause();
        }
        start(next);
        // as the system does: an activity behind a translucent one (a dialog-styled screen) stays visible, only paused
        if (behind != null && !translucent(top())) {
            behind.stop();
            stopped.add(behind);
        }
    }

    /** Activities behind the front one that were stopped (the others behind are only paused). */
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();

    private static boolean translucent(Activity activity) {
        android.content.res.TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    private void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // One answer covers every permission in the request, where Android's prompt asks about
            // each permission group on its own.
            results[i] = grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Activity activity = asking;
        asking = null;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Services the app started run as on a box: created and handed each start command. */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> cls =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
                android.app.Service service = services.get(cls);
                if (service == null) {
                    service = Robolectric.buildService(cls, intent).create().get();
                    services.put(cls, service);
                }
                // The start id counts across all services, not per service as on Android, and the
                // service is never stopped or destroyed here, even after stopSelf.
                service.onStartCommand(intent, 0, ++serviceStarts);
            } catch (ClassNotFoundException | RuntimeException e) {
                out.println("cannot run service " + intent + ": " + e);
            }
        }
    }

    private void print(String after) {
        out.println("=== after " + after);
        Activity top = top();
        out.println("activity: " + (top == null ? "(none: the app has ended)" : top.getClass().getName()));
        for (int i = stack.size() - 2; i >= 0; i--) {
            out.println("behind: " + stack.get(i).get().getClass().getName());
        }
        if (asking != null) {
            out.println("system: the app asks for " + java.util.Arrays.toString(
                    shadowOf(asking).getLastRequestedPermission().requestedPermissions) + " (OK allows, BACK denies)");
        }
        if (installPage != null) {
            out.println("system: the app asks to install apps (OK allows, BACK denies)");
        }
        Dialog dialog = frontDialog();
        if (dialog != null) {
            out.println("dialog: " + dialog.getClass().getName() + " " + texts(dialog.getWindow().getDecorView()));
        }
        if (top != null) {
            out.println("texts: " + texts(top.getWindow().getDecorView()));
            View focus = (dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView().findFocus();
            if (focus != null) {
                out.println("focus: " + describe(focus));
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.println("toast: " + toast);
        }
        if (top != null) {
            for (com.dalsaria.standard.live.player.view.PlayVideoView view : views(top.getWindow().getDecorView(), com.dalsaria.standard.live.player.view.PlayVideoView.class, new ArrayList<>())) {
                if (view.getPlayUrl() != null) {
                    out.println("video: " + view.getPlayUrl() + (view.isPlaying() ? " (playing)" : " (not playing)"));
                }
            }
        }
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            if (shadow.getDataSource() != null) {
                out.println("player: " + StandInMediaPlayer.url(shadow.getDataSource()) + " (" + shadow.getState() + ")");
            }
        }
        out.flush();
    }

    /** The views of that type under view (it included). */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static String describe(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                name += " " + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name += " #" + view.getId();
            }
        }
        List<String> texts = texts(view);
        return texts.isEmpty() ? name : name + " " + texts;
    }

    /** The topmost dialog still showing over the activity in front. */
    private Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            android.content.Context context = dialog.getContext();
            while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == top()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * A phone scans the login QR on the screen and confirms it as this user: it reads the QR's
     * address and asks the API host for it with the user's id, as the phone's page does.
     */
    private void scan(String userId) throws IOException {
        Dialog dialog = frontDialog();
        String url = null;
        for (android.widget.ImageView view : views(dialog != null ? dialog.getWindow().getDecorView()
                : top().getWindow().getDecorView(), android.widget.ImageView.class, new ArrayList<>())) {
            String text = view.isShown() ? readQr(view) : null;
            if (text != null && text.contains("/user/scan?")) {
                url = text;
            }
        }
        if (url == null) {
            out.println("phone: no login QR on the screen");
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "&userId=" + userId).openConnection();
        try (InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            out.println("phone: " + url + " as " + userId + ": " + new String(body.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** What a phone's camera reads from the QR an image view shows, or null. */
    private static String readQr(android.widget.ImageView view) {
        if (!(view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) {
            return null;
        }
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                    new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                            bitmap.getWidth(), bitmap.getHeight(), pixels))),
                    java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (com.google.zxing.ReaderException e) {
            return null;
        }
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof android.webkit.WebView && StandInWebView.text(view) != null) {
            texts.add(StandInWebView.text(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
