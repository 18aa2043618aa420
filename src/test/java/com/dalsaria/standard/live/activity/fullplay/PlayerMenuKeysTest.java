package com.dalsaria.standard.live.activity.fullplay;

import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.util.ChannelSettingEnum;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.view.channel.ChannelSettingView;
import com.dalsaria.standard.live.view.player.PlayMenuView;
import com.dalsaria.standard.live.view.player.definition.DefinitionSettingView;
import com.dalsaria.standard.live.view.player.playersetting.PlayerSettingView;
import com.dalsaria.standard.live.view.player.ratesetting.RateSettingView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;

import stubs.server.StandInServer;

/**
 * The player screen's menus reached by the remote: the bottom settings panel (MENU) and the
 * first-level settings pages of the channel menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class PlayerMenuKeysTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    /** The screens opened, their stream and dialogs end with the test: they would outlive it in its JVM. */
    @After
    public void closeScreen() {
        PlayerScreen.close();
    }

    /**
     * A key as the box's window sends it: down to the activity, an arrow no view took moves the
     * focus that way (the window's input stage), then the key-up.
     */
    private static void press(FullPlayVideoActivity player, int code) {
        long now = SystemClock.uptimeMillis();
        View root = player.getWindow().getDecorView();
        if (!player.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))) {
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focused = root.findFocus();
            View next = direction == 0 || focused == null ? null : focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        player.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0));
        // a viewer's next key comes a while later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** Presses the key until the view holds the focus. */
    private static void moveTo(FullPlayVideoActivity player, int code, int id) {
        View target = player.findViewById(id);
        for (int i = 0; i < 15 && !target.hasFocus(); i++) {
            press(player, code);
        }
        assertTrue(player.getResources().getResourceEntryName(id) + " takes the focus", target.hasFocus());
    }

    /** OK on a row of the first-level page: the page it opens, once it has slid in. */
    private static View open(FullPlayVideoActivity player, int row) throws InterruptedException {
        moveTo(player, KeyEvent.KEYCODE_DPAD_DOWN, row);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        ViewGroup pages = player.findViewById(R.id.view_menu_second_fl_container_setting);
        View page = await(() -> pages.getChildCount() > 1 && pages.getChildAt(1).getAlpha() == 1f ? pages.getChildAt(1) : null);
        assertNotNull(player.getResources().getResourceEntryName(row) + " opens its page", page);
        return page;
    }

    /** BACK (or LEFT) on a page: back on the first-level page, on the row that opened it. */
    private static void back(FullPlayVideoActivity player, int code, int row) throws InterruptedException {
        press(player, code);
        ViewGroup pages = player.findViewById(R.id.view_menu_second_fl_container_setting);
        assertNotNull("the page closes", await(() -> pages.getChildCount() == 1));
        assertTrue(player.findViewById(row).hasFocus());
    }

    /** The text a QR code image holds. */
    private static String qr(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return new QRCodeReader().decode(binary, hints).getText();
    }

    @Test
    public void menuKeyOpensThePanelWhoseRowsTakeTheRemoteAndWhichHidesWhenIdle() throws Exception {
        FullPlayVideoActivity player = PlayerScreen.open();
        ChannelSettingView panel = player.findViewById(R.id.channel_setting_view);
        View line = panel.findViewById(R.id.channel_view_setting_line);
        PlayMenuView menu = player.findViewById(R.id.play_menu_view);

        // at the start the channel menu opens by itself (its slide hides the gone panel once more);
        // MENU pressed as it comes up opens the panel over it
        assertNotNull(await(menu::isShowing));
        press(player, KeyEvent.KEYCODE_MENU);
        // the panel slides in; its line stands on the first row once the slide ends
        assertNotNull("the panel opens", await(() -> panel.isShowing() && line.getVisibility() == View.VISIBLE));
        // left alone, it goes after 10 s
        PlayerScreen.pass(11);
        assertNotNull("the idle panel hides", await(() -> !panel.isShowing()));

        press(player, KeyEvent.KEYCODE_MENU);
        assertNotNull(await(() -> panel.isShowing() && line.getVisibility() == View.VISIBLE));
        // the first row's second button is the programme list: it opens the channel menu
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull("the programme list opens", await(() -> menu.isShowing()));
        assertNotNull("the panel gives way to it", await(() -> !panel.isShowing()));
    }

    @Test
    public void firstLevelPagesOpenFromTheChannelMenuAndDoTheirWork() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "guide.cache");
        Files.write(cached.toPath(), new byte[4096]);
        FullPlayVideoActivity player = PlayerScreen.open();
        PlayMenuView menu = PlayerScreen.openedMenu(player);
        // left to the categories, the settings button under them, then right into the first-level page
        moveTo(player, KeyEvent.KEYCODE_DPAD_LEFT, R.id.view_menu_first_rv);
        moveTo(player, KeyEvent.KEYCODE_DPAD_DOWN, R.id.view_menu_first_tv_setting);
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(player.findViewById(R.id.view_setting_ll_reverse_tab).hasFocus());

        // definition: the config's clarities; the other one chosen is kept and played
        View definition = open(player, R.id.view_setting_rl_definition);
        assertTrue(definition instanceof DefinitionSettingView);
        assertNotNull(PlayerScreen.text(definition, "高清"));
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull(await(() -> "2".equals(CommonSpUtil.getString(CommonSpUtil.SpKey.VIDEO_DEFINITION_SETTING, ""))));
        back(player, KeyEvent.KEYCODE_BACK, R.id.view_setting_rl_definition);

        // ratio: 16:9 is current, 4:3 below it
        assertTrue(open(player, R.id.view_setting_rl_rate) instanceof RateSettingView);
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(ChannelSettingEnum.FOUR_TO_THREE.getType(), CommonSpUtil.getInt(CommonSpUtil.SpKey.SCREEN_SIZE_KEY, 0));
        back(player, KeyEvent.KEYCODE_BACK, R.id.view_setting_rl_rate);
        assertEquals("4:3", ((TextView) player.findViewById(R.id.view_setting_tv_rate_setting)).getText().toString());

        // decoder: the system one is current, soft above it
        assertTrue(open(player, R.id.view_setting_rl_player) instanceof PlayerSettingView);
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull(await(() -> CommonSpUtil.getInt(CommonSpUtil.SpKey.CHANNEL_PLAYER_TYPE, 0)
                == ChannelSettingEnum.PLAYER_SOFT_DECODE.getType()));
        back(player, KeyEvent.KEYCODE_BACK, R.id.view_setting_rl_player);
        assertEquals(player.getString(R.string.setting_player_soft),
                ((TextView) player.findViewById(R.id.view_setting_tv_player_setting)).getText().toString());

        // clear cache opens no page: it empties the cache there and then
        moveTo(player, KeyEvent.KEYCODE_DPAD_DOWN, R.id.view_setting_rl_clear_cache);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull("the cache is cleared", await(() -> !cached.exists()));
        assertEquals(player.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());

        // about: the version; its agreement rows are still to come
        View about = open(player, R.id.view_setting_rl_about_us);
        assertNotNull(PlayerScreen.text(about, "当前版本1.0.8-live-outgoing"));
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(player.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
        back(player, KeyEvent.KEYCODE_BACK, R.id.view_setting_rl_about_us);

        // feedback: a QR code to the feedback page for this area and app
        View feedback = open(player, R.id.view_setting_rl_report_problem);
        ImageView code = feedback.findViewById(R.id.iv_pay_qr_code);
        assertNotNull("the feedback QR code is drawn", await(() -> code.getDrawable() instanceof BitmapDrawable));
        String address = qr(code);
        assertTrue(address, address.contains("publics/feedback?token=&cp=1&appKey="));
        back(player, KeyEvent.KEYCODE_BACK, R.id.view_setting_rl_report_problem);

        // city: the area's city on the row, its QR code on the page
        moveTo(player, KeyEvent.KEYCODE_DPAD_DOWN, R.id.view_setting_rl_city_info);
        assertEquals("湖南", ((TextView) player.findViewById(R.id.view_setting_tv_city_name)).getText().toString());
        View city = open(player, R.id.view_setting_rl_city_info);
        assertNotNull(await(() -> city.findViewById(R.id.setting_city_qr_code).hasFocus()));
        back(player, KeyEvent.KEYCODE_DPAD_LEFT, R.id.view_setting_rl_city_info);

        // BACK on the first-level page closes the menu
        press(player, KeyEvent.KEYCODE_BACK);
        assertNotNull("the menu closes", await(() -> !menu.isShowing()));
    }
}
