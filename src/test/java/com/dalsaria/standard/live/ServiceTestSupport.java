package com.dalsaria.standard.live;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalsaria.oslive.splash.SplashActivity;
import com.dalsaria.standard.live.activity.fullplay.FullPlayVideoActivity;
import com.dalsaria.standard.live.player.view.PlayVideoView;
import com.dalsaria.standard.live.util.CommonSpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import stubs.server.StandInServer;

/** The start from the launcher to a playing channel, and the helpers the service-job tests share. */
public final class ServiceTestSupport {

    private ServiceTestSupport() {
    }

    /** Stand-in servers, a stream that plays for an hour, storage permission, an optional login. */
    public static void prepare(String token) throws Exception {
        StandInServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, token == null ? "" : token);
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, "");
    }

    private static ActivityController<FullPlayVideoActivity> playerController;

    /** Splash, then the player it opens, until a channel plays. */
    public static FullPlayVideoActivity startPlayer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        playerController = Robolectric.buildActivity(FullPlayVideoActivity.class, next).setup();
        FullPlayVideoActivity player = playerController.get();
        PlayVideoView videoView = player.findViewById(R.id.video_view);
        await(videoView::isPlaying);
        return player;
    }

    /** Closes the player the last test started (its push connection, its subscriptions). */
    public static void closePlayer() {
        if (playerController != null) {
            playerController.pause().stop().destroy();
            playerController = null;
        }
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    public static <T> T await(Supplier<T> condition) throws InterruptedException {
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

    /** A request of the test's own (a phone, another box) to a stand-in host; returns its data. */
    public static JSONObject call(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** The view under root showing exactly this text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root of this type, or null. */
    public static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or its nearest clickable parent, as the remote's OK does. */
    public static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static String playUrl(Activity player) {
        return ((PlayVideoView) player.findViewById(R.id.video_view)).getPlayUrl();
    }
}
