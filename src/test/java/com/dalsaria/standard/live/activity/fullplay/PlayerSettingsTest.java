package com.dalsaria.standard.live.activity.fullplay;

import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.await;
import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.os.Looper;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.dialog.LoginDialog;
import com.dalsaria.standard.live.util.ChannelSettingEnum;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.view.channel.ChannelSettingView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.server.ApiHosts;
import stubs.server.StandInServer;

/**
 * The player screen's settings: what the rows of the bottom panel (the MENU key's) do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class PlayerSettingsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once for the class, before any screen is built; PlayerScreen.open calls it again
        // inside each test.
        StandInServer.start();
    }

    /** The screens opened, their stream and dialogs end with the test: they would outlive it in its JVM. */
    @After
    public void closeScreen() {
        PlayerScreen.close();
    }

    /** What a row of the panel hands the screen when clicked (ChannelLineItemView posts it). */
    private static void choose(ChannelSettingView panel, ChannelSettingEnum setting, String content) {
        // Enum constants are single shared instances, so this content stays on the constant for
        // any later use in the same JVM.
        setting.setContent(content);
        // setValue delivers to observers at once on this thread, which is the main thread under
        // Robolectric.
        panel.getSettingLiveData().setValue(setting);
        // Runs the main looper's due tasks without moving its clock, so only work posted without
        // delay is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void panelRowsSetRatioAndDecoderSendFeedbackAndGateFavourite() throws Exception {
        FullPlayVideoActivity player = PlayerScreen.open();
        ChannelSettingView panel = player.findViewById(R.id.channel_setting_view);

        choose(panel, ChannelSettingEnum.FOUR_TO_THREE, "4:3");
        // The ratio is stored as the enum's type; the default of 0 is returned when nothing was
        // written.
        assertEquals(ChannelSettingEnum.FOUR_TO_THREE.getType(), CommonSpUtil.getInt(CommonSpUtil.SpKey.SCREEN_SIZE_KEY, 0));

        // a new decoder plays the channel on
        choose(panel, ChannelSettingEnum.PLAYER_SOFT_DECODE, "软解");
        assertEquals(ChannelSettingEnum.PLAYER_SOFT_DECODE.getType(), CommonSpUtil.getInt(CommonSpUtil.SpKey.CHANNEL_PLAYER_TYPE, 0));
        // Polled rather than checked once, because the decoder change restarts playback through
        // the looper and the app's threads.
        assertTrue(await(() -> video(player).isPlaying()));

        choose(panel, ChannelSettingEnum.QUESTION_FEED, "无法播放");
        // Searches every recorded post for the feedback path whose fields carry the chosen
        // problem; returning null keeps await polling.
        Map<String, String> feedback = await(() -> ApiHosts.POSTED.stream()
                .filter(p -> "/user/feedback".equals(p.get("path")) && p.toString().contains("无法播放"))
                .findFirst().orElse(null));
        assertNotNull("the problem reached the API host", feedback);

        // favourite needs a login first
        choose(panel, ChannelSettingEnum.ADD_FAVORITE, "收藏频道");
        // Compared with the app's string resource, so the check follows the text the app itself
        // shows.
        assertEquals(player.getString(R.string.please_login_again_collect), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }
}
