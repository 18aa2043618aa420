package com.dalsaria.standard.live.activity.fullplay;

import static com.dalsaria.standard.live.AccountTestSupport.press;
import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.await;
import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.standard.live.AccountTestSupport;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.ServiceTestSupport;
import com.dalsaria.standard.live.dialog.ExitDialog;
import com.dalsaria.standard.live.dialog.LoginDialog;
import com.dalsaria.standard.live.report.DataReportModel;
import com.dalsaria.standard.live.util.ChannelSettingEnum;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.view.channel.ChannelSettingView;
import com.dalsaria.standard.live.view.channel.ChannelInfoView;
import com.dalsaria.standard.live.view.player.PlayMenuView;
import com.dalsaria.standard.live.view.player.personcenter.PersonCenterView;

import androidx.test.platform.app.InstrumentationRegistry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.ApiHosts;
import stubs.server.ReportHosts;
import stubs.server.StandInServer;

/**
 * The account jobs of the player screen, reached with the remote: the exit dialog on BACK, the scan
 * login from the menu's avatar, the person centre of the menu's settings, a member's watch and
 * collect reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class PlayerAccountTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Before
    public void remoteOnly() {
        // a TV box has no touch mode: its windows focus their views and the remote moves focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // the channel list's long-press guide was seen on an earlier start (its popup is no part of these jobs)
        CommonSpUtil.putBoolean(CommonSpUtil.SpKey.COLLECT_GUIDE_FLAG, true);
    }

    @After
    public void closeScreen() {
        RxJavaPlugins.reset();
        PlayerScreen.close();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) throws InterruptedException {
        return (T) await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
    }

    /** What the last key started, within two seconds of the app's clock (a menu left alone closes after ten). */
    private static <T> T soon(java.util.function.Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** BACK closes the menu, then (once the channel banner is gone) brings the exit dialog with its QR; 10 s idle close it. */
    @Test
    public void backOnLiveShowsTheExitDialogThatClosesWhenIdle() throws Exception {
        FullPlayVideoActivity player = PlayerScreen.open();
        PlayMenuView menu = PlayerScreen.openedMenu(player);
        press(player, KeyEvent.KEYCODE_BACK);
        assertTrue(await(() -> !menu.isShowing()));
        ChannelInfoView banner = player.findViewById(R.id.channel_info_view);
        assertTrue(await(() -> !banner.isShowing()));

        // BACK first closes whatever still shows over the live picture, then brings the exit dialog
        ExitDialog exit = null;
        for (int i = 0; i < 3 && exit == null; i++) {
            press(player, KeyEvent.KEYCODE_BACK);
            exit = soon(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog && ShadowDialog.getLatestDialog().isShowing()
                    ? (ExitDialog) ShadowDialog.getLatestDialog() : null);
        }
        assertNotNull("BACK on live shows the exit dialog", exit);
        assertEquals("扫码关注", ((TextView) exit.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("取消", ((TextView) exit.findViewById(R.id.btn_cancel)).getText().toString());
        assertEquals("退出", ((TextView) exit.findViewById(R.id.btn_ok)).getText().toString());
        ImageView qr = exit.findViewById(R.id.iv_qr_code);
        assertNotNull("the config's QR image", await(() -> qr.getDrawable() instanceof BitmapDrawable));
        PlayerScreen.pass(10);
        assertFalse(exit.isShowing());
        assertFalse(player.isFinishing());
    }

    /** The avatar above the menu's categories opens the login QR; once a phone confirms it, the player shows the viewer. */
    @Test
    public void scanLoginFromTheMenuAvatar() throws Exception {
        FullPlayVideoActivity player = PlayerScreen.open();
        PlayMenuView menu = PlayerScreen.openedMenu(player);
        // from the channels left to the categories, up to the avatar above them
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LoginDialog login = shown(LoginDialog.class);
        assertNotNull("OK on the avatar opens the login QR", login);
        ImageView qr = login.findViewById(R.id.iv_qr_code);
        assertNotNull(await(() -> qr.getDrawable() instanceof BitmapDrawable));

        ApiHosts.scanLatestLogin("u1001");
        assertTrue(await(() -> !login.isShowing()));
        assertTrue(ShadowToast.showedToast(player.getString(R.string.login_success)));
        assertEquals("token-u1001", CommonSpUtil.getToken());
        assertNotNull("the menu shows the viewer", await(() -> text(menu, "观众甲")));
    }

    /** Presses the key until the view with this id has focus (at most twenty times). */
    private static boolean moveTo(FullPlayVideoActivity player, int key, int id) {
        for (int i = 0; i < 20; i++) {
            press(player, key);
            // what the key posted (focus restored, pages slid in)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            View focus = focus(player);
            if (focus != null && focus.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private static View focus(FullPlayVideoActivity player) {
        return player.getWindow().getDecorView().findFocus();
    }

    private static View shownText(View root, String text) {
        View found = text(root, text);
        return found != null && found.isShown() ? found : null;
    }

    /** A logged-in member finds the person centre under the menu's settings: name, membership end, logout. */
    @Test
    public void personCentreShowsTheMemberAndLogsOut() throws Exception {
        AccountTestSupport.loggedInAs("token-u1002", "{\"id\":\"1002\",\"userId\":\"u1002\",\"nickname\":\"会员乙\",\"isVip\":1,\"vetime\":4102444800}");
        FullPlayVideoActivity player = PlayerScreen.open();
        PlayMenuView menu = PlayerScreen.openedMenu(player);
        assertTrue(moveTo(player, KeyEvent.KEYCODE_DPAD_DOWN, R.id.view_menu_first_tv_setting));
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(moveTo(player, KeyEvent.KEYCODE_DPAD_DOWN, R.id.view_setting_rl_person_center));
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        PersonCenterView centre = soon(() -> (PersonCenterView) ServiceTestSupport.find(menu, PersonCenterView.class));
        assertNotNull("OK on the row opens the person centre", centre);
        assertNotNull("the member's name: " + ((TextView) centre.findViewById(R.id.tv_user_nickname)).getText(),
                shownText(centre, "会员乙"));
        // the API stand-in's member (users.json) stays a member for 365 days from today
        String end = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 365 * 24 * 3600 * 1000L));
        assertNotNull(shownText(centre, "会员有效期：" + end));
        View renew = soon(() -> focus(player) != null && focus(player).getId() == R.id.btn_renewer_member ? focus(player) : null);
        assertNotNull("the page takes focus: " + focus(player), renew);
        assertEquals(player.getString(R.string.setting_renewer_member), ((TextView) renew).getText().toString());

        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(player.getString(R.string.out_login_success), ShadowToast.getTextOfLatestToast());
        assertFalse(CommonSpUtil.isLogin());
        assertNotNull("the menu shows no viewer", await(() -> shownText(menu, player.getString(R.string.live_no_login))));
    }

    private static boolean reported(String topic) {
        return ReportHosts.REPORTS.stream().anyMatch(r -> topic.equals(r.get("topic")));
    }

    /**
     * A member watches the first channel while the menu stands on its favourites row, then on its
     * settings button: the watch report (config reportingInterval 300 s, checked from 60 s on) and,
     * once the channel is added to the favourites, the collect report carry the playing channel's
     * category and reach the collector.
     */
    @Test
    public void watchAndCollectReportsOfAMember() throws Exception {
        // the watch report's timer runs on the app's clock
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> {
            for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                if (e.getMethodName().equals("watchInfoReport")) {
                    return AndroidSchedulers.mainThread();
                }
            }
            return scheduler;
        });
        AccountTestSupport.loggedInAs("token-u1002", "{\"id\":\"1002\",\"userId\":\"u1002\",\"nickname\":\"会员乙\",\"isVip\":1,\"vetime\":4102444800}");
        FullPlayVideoActivity player = PlayerScreen.open();
        PlayerScreen.openedMenu(player);
        PlayerScreen.pass(300);
        assertFalse(reported("live_media_play"));
        PlayerScreen.pass(60);
        assertTrue(await(() -> reported("live_media_play")));
        // CCTV-1's category, not the favourites row the menu stood on
        assertEquals("c1", DataReportModel.getInstance().getCateId());

        ChannelSettingView panel = player.findViewById(R.id.channel_setting_view);
        // what the panel's favourite row hands the screen when clicked
        ChannelSettingEnum.ADD_FAVORITE.setContent("收藏频道");
        panel.getSettingLiveData().setValue(ChannelSettingEnum.ADD_FAVORITE);
        assertTrue(await(() -> ShadowToast.showedToast(player.getString(R.string.channel_favorite_success))));
        assertTrue(await(() -> reported("focus")));
    }
}
