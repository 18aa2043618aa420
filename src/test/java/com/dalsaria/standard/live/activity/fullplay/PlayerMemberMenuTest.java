package com.dalsaria.standard.live.activity.fullplay;

import static com.dalsaria.standard.live.activity.fullplay.PlayerKeysTest.comingProgramme;
import static com.dalsaria.standard.live.activity.fullplay.PlayerKeysTest.key;
import static com.dalsaria.standard.live.activity.fullplay.PlayerKeysTest.liveWithoutMenu;
import static com.dalsaria.standard.live.activity.fullplay.PlayerKeysTest.row;
import static com.dalsaria.standard.live.activity.fullplay.PlayerKeysTest.settle;
import static com.dalsaria.standard.live.activity.fullplay.PlayerKeysTest.shown;
import static com.dalsaria.standard.live.activity.fullplay.PlayerKeysTest.text;
import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.await;
import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;
import android.view.View;

import com.dalsaria.standard.live.AccountTestSupport;
import com.dalsaria.standard.live.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * A member's channel menu (its own JVM: the first start of a fresh box): favourite by long press,
 * subscribe to a coming programme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class PlayerMemberMenuTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Test
    public void memberFavouritesByLongPressAndSubscribesAComingProgramme() throws Exception {
        FullPlayVideoActivity player = liveWithoutMenu();
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        View menu = player.findViewById(R.id.play_menu_view);
        assertNotNull(await(() -> shown(menu, "卫视") != null));
        settle();
        // (LEFT stays on the categories) DOWN to 卫视, RIGHT to its first channel
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNotNull(await(() -> shown(menu, "湖南卫视") != null && row(menu, "卫视").isFocused()));
        pass(1);
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        View channel = player.getWindow().getDecorView().findFocus();
        assertEquals("湖南卫视", text(channel, R.id.tv_channel_info));
        // a member's login (as the login QR stores it, here while the menu is open); a long press
        // (OK held) makes the channel a favourite
        AccountTestSupport.loggedInAs("token-u1002",
                "{\"id\":\"1002\",\"userId\":\"u1002\",\"nickname\":\"会员乙\",\"isVip\":1,\"vetime\":4102444800}");
        channel.performLongClick();
        assertNotNull(await(() -> player.getString(R.string.channel_favorite_success).equals(ShadowToast.getTextOfLatestToast())));

        // its guide for tomorrow: OK on a coming programme subscribes it
        comingProgramme(player, "午间新闻").performClick();
        assertNotNull(await(() -> player.getString(R.string.live_popupwindow_make_success).equals(ShadowToast.getTextOfLatestToast())));
    }

}
