package com.dalsaria.standard.live.activity.fullplay;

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

import android.arch.lifecycle.ViewModelProviders;
import android.view.KeyEvent;
import android.view.View;

import com.dalsaria.standard.live.AccountTestSupport;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.dialog.DialogSubscribeChannel;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.http.request.SubscribeChannelRequest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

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

    /** The screens opened, their stream and dialogs end with the test: they would outlive it in its JVM. */
    @After
    public void closeScreen() {
        PlayerScreen.close();
    }

    @Test
    public void memberFavouritesByLongPressAndSubscribesAComingProgrammeConfirmingAClash() throws Exception {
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
        View guide = player.findViewById(R.id.channel_list_third_view);
        assertNotNull("the row shows it subscribed",
                await(() -> "已预约".equals(text(row(guide, "午间新闻"), R.id.tv_program_lable))));

        // the same slot on CCTV-5, as its guide row hands it to the screen: the API answers 106,
        // the dialog's confirm sends it again and it replaces the first
        ShadowToast.reset();
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        SubscribeChannelRequest request = new SubscribeChannelRequest();
        request.setChannelId("cctv5");
        request.setCateId("c1");
        request.setChannelName("CCTV-5");
        request.setEpgId("cctv5-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(noon.getTime()) + "-3");
        request.setEpgName("午间新闻");
        request.setStartTime(noon.getTimeInMillis());
        ViewModelProviders.of(player).get(FullPlayViewModel.class).setLiveDataFullOperate(new FullOperateParam(1, true, request));
        android.app.Dialog confirm = await(() -> ShadowDialog.getLatestDialog() instanceof DialogSubscribeChannel
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("106 asks to confirm", confirm);
        PlayerScreen.text(confirm.getWindow().getDecorView(), "预约").performClick();
        assertNotNull(await(() -> player.getString(R.string.live_popupwindow_make_success).equals(ShadowToast.getTextOfLatestToast())));

        // the menu, shown again, asks for the favourites (我的收藏): the channel is one of them
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new FullOperateParam(16, true));
        FullPlayViewModel model = ViewModelProviders.of(player).get(FullPlayViewModel.class);
        assertNotNull(await(() -> Collections.singletonList("hntv").equals(model.getLiveDataCollectChannelIdList().getValue())));
    }

    /** From the focused channel: RIGHT to the guide's days, tomorrow chosen; the row of the named (coming) programme. */
    private static View comingProgramme(FullPlayVideoActivity player, String name) throws Exception {
        View guide = player.findViewById(R.id.channel_list_third_view);
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertNotNull(await(() -> guide.getVisibility() == View.VISIBLE && row(guide, "明天") != null));
        row(guide, "明天").requestFocus();
        // tomorrow's list of this channel: even its first programme is still to come, the named one
        // not yet subscribed
        assertNotNull(await(() -> "未开始".equals(text(row(guide, "午夜剧场"), R.id.tv_program_state))
                && "预约".equals(text(row(guide, name), R.id.tv_program_lable))));
        View programme = row(guide, name);
        programme.requestFocus();
        return programme;
    }
}
