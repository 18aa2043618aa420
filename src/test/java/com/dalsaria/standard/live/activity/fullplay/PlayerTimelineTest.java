package com.dalsaria.standard.live.activity.fullplay;

import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.await;
import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.pass;
import static com.dalsaria.standard.live.activity.fullplay.PlayerScreen.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.member.RechargeMemberActivity;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.dialog.DialogTrySeeOver;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.standard.live.view.channel.TrySeeDisplayView;
import com.dalsaria.standard.live.view.player.playback.PlayBackProgressView;
import com.dalsaria.standard.live.view.player.timeshift.TimeShiftControllerView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.hubei.StandInMediaPlayer;
import stubs.server.ApiHosts;
import stubs.server.StandInServer;

/**
 * The player's timeline from the remote: catch-up of a past programme, time shift of the live
 * stream, the trial of paid channels, and what the screen does when a URL is lost or the sound
 * stops.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTimelineTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    /** The player engine is one per process: this test's stream and dialogs end with it. */
    @After
    public void closeScreen() {
        RxJavaPlugins.reset();
        PlayerScreen.close();
    }

    private static void member() {
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, "token-u1002");
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, JSON.toJSONString(JSON.parseObject(
                "{\"id\":\"1002\",\"userId\":\"u1002\",\"nickname\":\"会员乙\",\"isVip\":1,\"vetime\":4102444800}")));
    }

    /** A remote key as the box sends it: down, then up. */
    private static void key(FullPlayVideoActivity player, int code) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        pass(1);
    }

    private static FullPlayViewModel model(FullPlayVideoActivity player) {
        return ViewModelProviders.of(player).get(FullPlayViewModel.class);
    }

    private static CommonChannelPlayBean playing(FullPlayVideoActivity player) {
        return (CommonChannelPlayBean) field(player, "currentChannelPlayBean");
    }

    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String url(FullPlayVideoActivity player) {
        return String.valueOf(video(player).getPlayUrl());
    }

    @Test
    public void pastProgrammeFromTheGuidePlaysWithProgressBarSeeksAndBackReturnsToLive() throws Exception {
        member();
        FullPlayVideoActivity player = PlayerScreen.open();
        // the streams as the stand-in CDN serves them: a programme's time range is a recording as long
        StandInMediaPlayer.install();
        ChannelDetailBean channel = (ChannelDetailBean) field(player, "currentChannelDetailBean");
        // the guide's date column: yesterday
        CommonConfigBean config = (CommonConfigBean) field(player, "commonConfig");
        CommonConfigBean.DateBean yesterday = config.new DateBean();
        long dayStart = java.time.LocalDate.now().minusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        yesterday.setBtime(dayStart);
        yesterday.setEtime(dayStart + 24 * 3600 - 1);
        LiveDataInstance.getInstance().setLiveDataChannelProgramBean(channel.getChannelId(), null);
        model(player).setLiveDataFullOperate(new FullOperateParam(14, channel, yesterday));
        CommonChannelProgramBean past = await(() -> {
            List<CommonChannelProgramBean> guide = LiveDataInstance.getInstance().getProgramListByChannelId(channel.getChannelId());
            return guide != null && !guide.isEmpty() && guide.get(0).getEndTimeStamp() < System.currentTimeMillis() ? guide.get(0) : null;
        });
        assertNotNull(past);

        // the programme column's click on a past programme
        model(player).setLiveDataFullOperate(new FullOperateParam(2, past, channel));
        assertTrue(await(() -> LiveJudgeUtil.isPlayBack(playing(player)) && video(player).isPlaying()
                && video(player).getTotalTime() == past.getEndTimeStamp() - past.getStartTimeStamp()));

        PlayBackProgressView bar = player.findViewById(R.id.play_progress_view);
        // the channel menu, opened by itself on entry, closes after its idle time
        assertTrue(await(player::isInterceptEvent));
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(bar.isShowing());
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(await(() -> video(player).getCurrentTime() >= 30 * 1000));

        // OK on the bar pauses: a pause is no end of the programme (no back-to-live offer)
        assertTrue(bar.isShowing());
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(video(player).isPlaying());
        assertEquals(null, field(player, "backCompleteDialog"));
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> video(player).isPlaying()));

        key(player, KeyEvent.KEYCODE_BACK);
        assertFalse(bar.isShowing());
        key(player, KeyEvent.KEYCODE_BACK);
        assertTrue(await(() -> LiveJudgeUtil.isLive(playing(player)) && video(player).isPlaying()));
        // the banner on live again tells today's programmes, not yesterday's guide
        String next = "下个节目：" + PlayerKeysTest.programmesNow()[1];
        assertNotNull(await(() -> next.equals(PlayerKeysTest.text(player.findViewById(R.id.channel_info_view), R.id.tv_next_channel_content))));
    }

    @Test
    public void leftOnLiveShiftsBackOkPausesAndPlaysBackReturnsToLive() throws Exception {
        member();
        FullPlayVideoActivity player = PlayerScreen.open();
        TimeShiftControllerView shift = player.findViewById(R.id.play_back_view);
        assertTrue(await(player::isInterceptEvent));
        long before = System.currentTimeMillis();
        // the first LEFT opens the bar at the live edge, the next steps back
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(shift.isShowing());
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        // 600 ms after the last step the shifted stream is asked for: it starts before now
        assertTrue(await(() -> LiveJudgeUtil.isTimeShift(playing(player)) && video(player).isPlaying()));
        assertTrue(playing(player).getBTimeShift() < before);
        String shifted = url(player);

        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(video(player).isPlaying());
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> video(player).isPlaying()));
        assertTrue(LiveJudgeUtil.isTimeShift(playing(player)));

        key(player, KeyEvent.KEYCODE_BACK);
        assertFalse(shift.isShowing());
        key(player, KeyEvent.KEYCODE_BACK);
        // the live stream, once its URL has come in place of the shifted one
        assertNotNull(await(() -> LiveJudgeUtil.isLive(playing(player)) && video(player).isPlaying()
                && !shifted.equals(url(player))));
    }

    @Test
    public void viewerWithoutMembershipGetsTrialCountdownThenTrialOverDialog() throws Exception {
        FullPlayVideoActivity player = PlayerScreen.open();
        // the channel list's click on a paid channel with a trial
        ChannelDetailBean paid = new ChannelDetailBean();
        paid.setChannelId("hntv");
        paid.setCategoryId("c2");
        paid.setName("湖南卫视");
        paid.setIsPay("1");
        model(player).setLiveDataFullOperate(new FullOperateParam(4, paid));
        assertTrue(await(() -> url(player).contains("/hntv/") && video(player).isPlaying()));
        TrySeeDisplayView countdown = await(() -> (TrySeeDisplayView) field(player, "trySeeDisplayView"));
        assertNotNull("the countdown is created", countdown);
        assertTrue(await(() -> countdown.getVisibility() == View.VISIBLE));

        // config tryTime: 300 s
        pass(300);
        Dialog over = await(() -> ShadowDialog.getLatestDialog() instanceof DialogTrySeeOver ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(over);
        assertTrue(over.isShowing());
        assertFalse(video(player).isPlaying());
        assertTrue(countdown.getVisibility() != View.VISIBLE);
    }

    @Test
    public void lostUrlIsReportedSilenceFetchesNewUrlAndLeftWithoutMembershipOpensRecharge() throws Exception {
        // the silence watchdog's period runs on a clock the test moves
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> {
            for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                if (e.getMethodName().equals("startRetryRequestPlayUrlTimer")) {
                    return clock;
                }
            }
            return scheduler;
        });
        FullPlayVideoActivity player = PlayerScreen.open();

        // a channel the area's servers no longer know: no URL, and the failure goes to the API host
        ChannelDetailBean gone = new ChannelDetailBean();
        gone.setChannelId("gone");
        gone.setCategoryId("c1");
        gone.setName("gone");
        gone.setIsPay("0");
        model(player).setLiveDataFullOperate(new FullOperateParam(4, gone));
        assertNotNull(await(() -> ApiHosts.POSTED.stream()
                .filter(p -> "gone".equals(p.get("channelId")) && "3".equals(p.get("ctype")) && p.containsKey("errCode"))
                .findFirst().orElse(null)));
        assertTrue(url(player).contains("/cctv1/"));

        // sound on: the watchdog leaves the stream alone
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsMusicActive(true);
        for (int i = 0; i < 2; i++) {
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            pass(60);
        }
        assertEquals(0, (int) (Integer) field(player, "retryPlayTime"));
        // silent for two periods: a new URL is fetched and plays
        shadowOf(audio).setIsMusicActive(false);
        for (int i = 0; i < 2; i++) {
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            pass(60);
        }
        assertTrue(await(() -> (Integer) field(player, "retryPlayTime") == 1 && video(player).isPlaying()));

        // time shift is for members: LEFT opens the recharge screen
        assertTrue(await(player::isInterceptEvent));
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(RechargeMemberActivity.class.getName(), next.getComponent().getClassName());
    }
}
