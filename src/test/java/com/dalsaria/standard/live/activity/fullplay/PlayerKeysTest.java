package com.dalsaria.standard.live.activity.fullplay;

import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.await;
import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.pass;
import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalsaria.standard.live.AccountTestSupport;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.dialog.LoginDialog;
import com.dalsaria.standard.live.view.channel.ChannelInfoView;
import com.dalsaria.standard.live.view.player.PlayMenuView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.server.StandInServer;

/**
 * The player screen's remote keys (HuNan, the default area): channel up/down, number entry, the
 * channel banner, and the channel menu OK opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class PlayerKeysTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    /** The screens opened, their stream and dialogs end with the test: they would outlive it in its JVM. */
    @After
    public void closeScreen() {
        PlayerScreen.close();
    }

    @Test
    public void upDownSwitchesChannelAndTheBannerTellsTheProgrammes() throws Exception {
        FullPlayVideoActivity player = liveWithoutMenu();
        assertTrue(video(player).getPlayUrl().contains("/cctv1/"));

        // CCTV-1 is the first of 央视 (CCTV-1, CCTV-5): DOWN wraps round to its last channel
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNotNull(await(() -> video(player).getPlayUrl().contains("/cctv5/") && video(player).isPlaying()));
        ChannelInfoView banner = player.findViewById(R.id.channel_info_view);
        assertTrue(banner.isShowing());
        assertEquals("005", text(banner, R.id.tv_channel_code));
        assertEquals("CCTV-5", text(banner, R.id.tv_channel_type));
        String[] guide = programmesNow();
        assertEquals(guide[0], text(banner, R.id.tv_channel_content));
        assertEquals("下个节目：" + guide[1], text(banner, R.id.tv_next_channel_content));
    }

    @Test
    public void numbersSwitchChannelAndTheBannerTellsItsProgrammes() throws Exception {
        FullPlayVideoActivity player = liveWithoutMenu();
        // 1, 1: after two quiet seconds channel 11 (湖南卫视, another category, whose guide was never asked for) plays
        press(player, KeyEvent.KEYCODE_1);
        press(player, KeyEvent.KEYCODE_1);
        pass(2);
        assertNotNull(await(() -> video(player).getPlayUrl().contains("/hntv/") && video(player).isPlaying()));
        ChannelInfoView banner = player.findViewById(R.id.channel_info_view);
        String[] guide = programmesNow();
        assertNotNull(await(() -> ("下个节目：" + guide[1]).equals(text(banner, R.id.tv_next_channel_content))));
        assertEquals("011", text(banner, R.id.tv_channel_code));
        assertEquals(guide[0], text(banner, R.id.tv_channel_content));
    }

    @Test
    public void okOpensCategoriesChannelsAndTheGuideByDateAndLongPressAsksForALogin() throws Exception {
        FullPlayVideoActivity player = liveWithoutMenu();
        PlayMenuView menu = player.findViewById(R.id.play_menu_view);
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull(await(() -> menu.isShowing() && PlayerScreen.text(menu, "卫视") != null));
        settle();

        // the menu opens on the playing category (LEFT stays there); DOWN to 卫视: its channels come up
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNotNull(await(() -> shown(menu, "湖南卫视") != null && row(menu, "卫视").isFocused()));
        pass(1);
        // RIGHT to its first channel, RIGHT again to the guide's days (today chosen)
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        pass(1);
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        View guide = player.findViewById(R.id.channel_list_third_view);
        assertNotNull(await(() -> guide.getVisibility() == View.VISIBLE && row(guide, "黄金剧场") != null));
        // UP: yesterday, when everything has ended
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertNotNull(await(() -> "已结束".equals(text(row(guide, "黄金剧场"), R.id.tv_program_state))));

        // LEFT back to the channels; a long press asks a viewer who is not logged in to log in
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        pass(1);
        View channel = player.getWindow().getDecorView().findFocus();
        assertEquals("湖南卫视", text(channel, R.id.tv_channel_info));
        channel.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(player.getString(R.string.please_login_again_collect), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    /** Lets the menu's lists, asked for again when it opens, arrive and lay out. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            pass(1);
        }
    }

    /** The view showing this text, if it is on screen. */
    static View shown(View root, String text) {
        View view = PlayerScreen.text(root, text);
        return view != null && view.isShown() ? view : null;
    }

    /** The list row (its item view) showing this programme or channel name. */
    static View row(View root, String name) {
        View text = PlayerScreen.text(root, name);
        return text == null ? null : (View) text.getParent();
    }

    /** A remote key through the window's input stages, as the box sends it (unhandled arrows move focus). */
    static void key(FullPlayVideoActivity player, int code) {
        AccountTestSupport.press(player, code);
        pass(1);
    }

    /** The player as a viewer finds it on a first start: the channel menu opens by itself; BACK closes it. */
    static FullPlayVideoActivity liveWithoutMenu() throws Exception {
        FullPlayVideoActivity player = PlayerScreen.open();
        PlayMenuView menu = player.findViewById(R.id.play_menu_view);
        // it opens half a second after the lists arrive, with a row focused
        assertNotNull(await(() -> menu.isShowing() && menu.findFocus() != null));
        press(player, KeyEvent.KEYCODE_BACK);
        assertNotNull(await(() -> !menu.isShowing()));
        return player;
    }

    /** A remote key as the box hands it to the front window: down, then up. */
    private static void press(FullPlayVideoActivity player, int code) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The HuNan guide's programme on now and the next one (the app's placeholder where there is none). */
    static String[] programmesNow() throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/hunan/channels.json")),
                StandardCharsets.UTF_8));
        JSONArray schedule = data.getJSONArray("schedule");
        String now = new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
        String[] names = {"精彩节目", "精彩节目"};
        for (int i = schedule.size() - 1; i >= 0; i--) {
            JSONObject s = schedule.getJSONObject(i);
            if (now.compareTo(s.getString("beginTime")) >= 0 && now.compareTo(s.getString("endTime")) < 0) {
                names[0] = s.getString("name");
            } else if (now.compareTo(s.getString("beginTime")) < 0) {
                names[1] = s.getString("name");
            }
        }
        return names;
    }
}
