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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.activity.fullplay.mvp.FullPlayPresenter;
import com.dalsaria.standard.live.db.dao.ChannelListBeanDao;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.dialog.BaseDialog;
import com.dalsaria.standard.live.dialog.DialogTrySeeOver;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.view.channel.TrySeeDisplayView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import stubs.server.ApiHosts;
import stubs.server.StandInServer;

/**
 * What the player screen does by itself: the trial of paid channels (none for members), the answer
 * to play errors, and the channel cache's lifetime.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAutomaticTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @After
    public void closeScreen() {
        PlayerScreen.close();
    }

    /** What a channel-list click hands the screen (command 4: play this channel live). */
    private static void play(FullPlayVideoActivity player, String channelId, String cateId, String isPay) {
        ChannelDetailBean bean = new ChannelDetailBean();
        bean.setChannelId(channelId);
        bean.setCategoryId(cateId);
        bean.setName(channelId);
        bean.setIsPay(isPay);
        // Posting to the view model the activity observes switches the channel with no key events;
        // the bean's name is just its id, since only the id and category reach the stream URL
        // checks.
        ViewModelProviders.of(player).get(FullPlayViewModel.class).setLiveDataFullOperate(new FullOperateParam(4, bean));
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks from the runtime class up to its topmost superclass, so fields declared in a base
        // activity (such as mPresenter) are still found; it throws only when no class in the chain
        // declares the name.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // the field is declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void memberWatchesPaidChannelWithoutTrial() throws Exception {
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, "token-u1002");
        // Stored before the screen opens, so the screen starts with this member already logged in.
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, JSON.toJSONString(JSON.parseObject(
                "{\"id\":\"1002\",\"userId\":\"u1002\",\"nickname\":\"会员乙\",\"isVip\":1,\"vetime\":4102444800}")));
        FullPlayVideoActivity player = PlayerScreen.open();
        play(player, "hntv", "c2", "1");
        // Waits until the stream URL names the channel and playback has begun, not just until a
        // URL is set.
        assertTrue(await(() -> String.valueOf(video(player).getPlayUrl()).contains("/hntv/") && video(player).isPlaying()));
        // Lets 301 seconds of playback pass; afterwards a member must still see no countdown, no
        // trial-over dialog, and a running stream.
        pass(301);
        TrySeeDisplayView countdown = (TrySeeDisplayView) field(player, "trySeeDisplayView");
        // The countdown view may never have been created, so null counts as hidden.
        assertTrue(countdown == null || countdown.getVisibility() != View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogTrySeeOver);
        assertTrue(video(player).isPlaying());
    }

    @Test
    public void playErrorOffersNextChannelAndRetriesUpToTheLimit() throws Exception {
        FullPlayVideoActivity player = PlayerScreen.open();
        // every stream of CCTV-5 fails once started, before its first frame
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (!stubs.hubei.StandInMediaPlayer.url(source).contains("/cctv5/")) {
                return PlayerScreen.live();
            }
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(0, 0);
            // The default events are cleared so that the only event left is the error at 1 ms,
            // before any frame.
            info.events.clear();
            info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        play(player, "cctv5", "c1", "0");
        assertTrue(await(() -> String.valueOf(video(player).getPlayUrl()).contains("/cctv5/")));
        Dialog dialog = null;
        // Up to 90 rounds, each passing one second and sleeping 20 ms so background threads can
        // post, until a BaseDialog is showing.
        for (int i = 0; i < 90 && !(dialog instanceof BaseDialog && dialog.isShowing()); i++) {
            pass(1);
            Thread.sleep(20);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof BaseDialog);
        assertTrue(dialog.isShowing());
        assertNotNull(PlayerScreen.text(dialog.getWindow().getDecorView(), "切换下一个频道"));
        // fieldOrNull yields null while the counter is still 0, so await keeps polling until at
        // least one retry has happened.
        int retries = await(() -> (Integer) fieldOrNull(player, "retryPlayTime"));
        assertTrue(retries >= 1);

        // MAX_RETRY_PLAY_TIME (10) is passed once: the eleventh retry is the last
        for (int i = 0; i < 120 && (Integer) field(player, "retryPlayTime") < 11; i++) {
            pass(5);
            Thread.sleep(20);
        }
        assertEquals(11, (int) (Integer) field(player, "retryPlayTime"));
        // A further 60 seconds must leave the counter unchanged.
        pass(60);
        assertEquals("retries stop at the limit", 11, (int) (Integer) field(player, "retryPlayTime"));
    }

    private static Object fieldOrNull(Object owner, String name) {
        try {
            Object value = field(owner, name);
            // Only a positive Integer is returned; zero, another type or a missing field all give
            // null, which await treats as not yet.
            return value instanceof Integer && (Integer) value > 0 ? value : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void channelCacheServesWithinItsLifetimeAndIsRefreshedAfter() throws Exception {
        FullPlayVideoActivity player = PlayerScreen.open();
        // Declared in a superclass of the activity, which is why field searches upward.
        FullPlayPresenter presenter = (FullPlayPresenter) field(player, "mPresenter");
        ChannelListBeanDao dao = DalsaRiaLive.getInstance().getAppDatabase().getChannelListBeanDao();

        // config cacheDuration is 600 s: a row saved 100 s ago is served as it is
        cache(dao, "c1", "旧频道", TimeUtil.getCurrentTimeMill() - 100 * 1000L);
        presenter.requestChannelListByCateId("c1");
        // Two seconds plus half a second of real time give any server reply the chance to
        // overwrite the row; the unchanged name shows the cached row was served.
        pass(2);
        Thread.sleep(500);
        assertEquals("旧频道", dao.getChannelListByCateId("c1").get(0).getName());

        // a row saved 700 s ago is replaced by the server's list
        cache(dao, "c1", "旧频道", TimeUtil.getCurrentTimeMill() - 700 * 1000L);
        presenter.requestChannelListByCateId("c1");
        // await needs a non-null result, so the match is mapped to TRUE or null.
        assertNotNull(await(() -> dao.getChannelListByCateId("c1").stream()
                .anyMatch(c -> "CCTV-1".equals(c.getName())) ? Boolean.TRUE : null));
    }

    private static void cache(ChannelListBeanDao dao, String cateId, String name, long savedAt) {
        List<ChannelDetailBean> old = dao.getChannelListByCateId(cateId);
        // Old rows of the category are removed first, so the single row inserted here is the first
        // one read back.
        if (!old.isEmpty()) {
            dao.deleteChannel(old);
        }
        ChannelDetailBean bean = new ChannelDetailBean();
        bean.setChannelId("cctv1");
        bean.setCategoryId(cateId);
        bean.setName(name);
        // The row's age, and so whether it is still within the cache lifetime, is measured from
        // this save time.
        bean.setSaveTimeMill(savedAt);
        dao.insertChannelList(Collections.singletonList(bean));
    }
}
