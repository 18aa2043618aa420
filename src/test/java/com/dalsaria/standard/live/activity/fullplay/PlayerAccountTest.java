package com.dalsaria.standard.live.activity.fullplay;

import static com.dalsaria.standard.live.AccountTestSupport.press;
import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.await;
import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.dialog.ExitDialog;
import com.dalsaria.standard.live.dialog.LoginDialog;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.view.channel.ChannelInfoView;
import com.dalsaria.standard.live.view.player.PlayMenuView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiHosts;
import stubs.server.StandInServer;

/**
 * The account jobs of the player screen, reached with the remote: the exit dialog on BACK, the scan
 * login from the menu's avatar, the person centre of the menu's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAccountTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) throws InterruptedException {
        return (T) await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
    }

    /** The menu the player opens by itself on its first channel. */
    private static PlayMenuView openedMenu(FullPlayVideoActivity player) throws InterruptedException {
        PlayMenuView menu = player.findViewById(R.id.play_menu_view);
        assertTrue("the menu opens on the first channel", await(menu::isShowing));
        return menu;
    }

    /** BACK closes the menu, then (once the channel banner is gone) brings the exit dialog with its QR; 10 s idle close it. */
    @Test
    public void backOnLiveShowsTheExitDialogThatClosesWhenIdle() throws Exception {
        FullPlayVideoActivity player = PlayerScreen.open();
        PlayMenuView menu = openedMenu(player);
        press(player, KeyEvent.KEYCODE_BACK);
        assertTrue(await(() -> !menu.isShowing()));
        ChannelInfoView banner = player.findViewById(R.id.channel_info_view);
        assertTrue(await(() -> !banner.isShowing()));

        press(player, KeyEvent.KEYCODE_BACK);
        ExitDialog exit = shown(ExitDialog.class);
        assertNotNull("BACK on live shows the exit dialog", exit);
        assertEquals("扫码关注", ((TextView) exit.findViewById(R.id.tv_title)).getText().toString());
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
        PlayMenuView menu = openedMenu(player);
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
}
