/*
 * Unit checks of the rules the player relies on, each run through the app's own utilities, with
 * CommonSpUtil initialised on the Robolectric application before every test. Membership is checked
 * by writing a user JSON and a token into preferences. Pay and play-type codes are passed as
 * strings. Channel navigation, trial records and the Room channel cache use small hand-built
 * lists. The network tests run an OkHttp client and an HttpOnResultObserver without a real server.
 * One test changes the debug flag and a system property and restores both in finally, because
 * DalsaRiaLive is a shared singleton.
 */
package com.dalsaria.standard.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.persistence.room.Room;

import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.db.AppDatabase;
import com.dalsaria.standard.live.db.dao.ChannelListBeanDao;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.livemanager.bean.TryChannelBean;
import com.dalsaria.standard.live.network.RequestUrlUtil;
import com.dalsaria.standard.live.network.interceptor.BasicParamsInterceptor;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.util.ChannelDBCacheUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.standard.live.util.live.LivePlayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The rules the player screen rests on: membership, pay states, channel order, trials, the cache,
 * and the common parameters of requests to the API host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveRulesTest {

    @Before
    public void setUp() {
        CommonSpUtil.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes both keys isVip reads: the user JSON, with the VIP flag and an expiry in seconds, and
     * a token.
     */
    private static void login(int isVip, long vetimeSeconds) {
        UserInfoBean user = new UserInfoBean();
        user.setIsVip(isVip);
        user.setVetime(vetimeSeconds);
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, FastJsonUtil.getInstance().toJson(user));
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, "token");
    }

    @Test
    public void membershipNeedsLoginAndAnUnexpiredVip() {
        // Seconds since the epoch, the same unit as vetime.
        long now = TimeUtil.getCurrentTimeMill() / 1000;
        login(1, now + 3600);
        assertTrue(LiveJudgeUtil.isVip());
        // An expiry 60 s in the past counts as expired even though the VIP flag is 1.
        login(1, now - 60);
        assertFalse("expired", LiveJudgeUtil.isVip());
        login(0, now + 3600);
        assertFalse("not a member", LiveJudgeUtil.isVip());
        login(1, now + 3600);
        // Blanking the token counts as logged out even though the stored user is a VIP.
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, "");
        assertFalse("logged out", LiveJudgeUtil.isVip());
    }

    @Test
    public void payStatesAndPlayTypes() {
        // "0" and null are free; "1" is paid and viewable and not free; "2" is paid and not
        // viewable.
        assertTrue(LiveJudgeUtil.isFree("0"));
        assertTrue(LiveJudgeUtil.isFree(null));
        assertTrue(LiveJudgeUtil.isPayCanSee("1"));
        assertFalse(LiveJudgeUtil.isFree("1"));
        assertTrue(LiveJudgeUtil.isPayNoCanSee("2"));
        assertTrue(LiveJudgeUtil.isLive("3"));
        // Play type "3" is live, while "1" and "2" both count as playback or time shift.
        assertTrue(LiveJudgeUtil.isPlayBackOrTimeShift("1"));
        assertTrue(LiveJudgeUtil.isPlayBackOrTimeShift("2"));
        assertFalse(LiveJudgeUtil.isPlayBackOrTimeShift("3"));
    }

    private static ChannelDetailBean channel(String id, String cateId) {
        ChannelDetailBean bean = new ChannelDetailBean();
        bean.setChannelId(id);
        // The name is the id, so a failing assert shows which channel came back.
        bean.setName(id);
        bean.setCategoryId(cateId);
        return bean;
    }

    @Test
    public void channelUpAndDownWrapRound() {
        List<ChannelDetailBean> list = Arrays.asList(channel("a", "c"), channel("b", "c"), channel("c", "c"));
        // Next from the last channel wraps to the first, and previous from the first wraps to the
        // last.
        assertEquals("a", LivePlayUtil.getNextChannelInfo(list.get(2), list).getChannelId());
        assertEquals("c", LivePlayUtil.getLastChannelInfo(list.get(0), list).getChannelId());
        // A channel missing from the list gives the first one, and an empty list gives null.
        assertEquals("a", LivePlayUtil.getNextChannelInfo(channel("x", "c"), list).getChannelId());
        assertNull(LivePlayUtil.getNextChannelInfo(list.get(0), Arrays.asList()));
        // Channel numbers are zero-padded to three digits: 7 becomes "007".
        assertEquals("007", LivePlayUtil.fullChannelId(7));
    }

    @Test
    public void trialRecordIsKeptPerChannel() {
        TryChannelBean first = new TryChannelBean();
        first.setChannelId("cctv5");
        first.setHavePlayTime(1000);
        LivePlayUtil.putTryChannelInfo(first);
        TryChannelBean again = new TryChannelBean();
        again.setChannelId("cctv5");
        again.setTryFinish(true);
        // A second record with the same channel id replaces the first, so the stored one is the
        // finished trial.
        LivePlayUtil.putTryChannelInfo(again);
        assertTrue(LivePlayUtil.getTryChannelBean("cctv5").isTryFinish());
        assertNull(LivePlayUtil.getTryChannelBean("cctv1"));
        // the areas blank the record on a new day; nothing is left then
        CommonSpUtil.putString(CommonSpUtil.SpKey.CHANNEL_TRY_TIME_INFO, "");
        assertNull(LivePlayUtil.getTryChannelBean("cctv5"));
    }

    @Test
    public void channelCacheReplacesACategoryAndAgesOut() {
        // An in-memory database that allows main-thread queries lets the DAO calls run
        // synchronously in the test.
        AppDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        ChannelListBeanDao dao = db.getChannelListBeanDao();
        ChannelDBCacheUtil.getInstance().saveChannelListToDB(dao, "ys", Arrays.asList(channel("cctv1", "ys"), channel("cctv5", "ys")));
        ChannelDBCacheUtil.getInstance().saveChannelListToDB(dao, "ws", Arrays.asList(channel("hunanws", "ws")));
        // Saving "ys" again replaces its two channels with the single new one, and "ws" is left as
        // it was.
        ChannelDBCacheUtil.getInstance().saveChannelListToDB(dao, "ys", Arrays.asList(channel("cctv13", "ys")));
        List<ChannelDetailBean> ys = dao.getChannelListByCateId("ys");
        assertEquals(1, ys.size());
        assertEquals("cctv13", ys.get(0).getChannelId());
        assertTrue("channels play through the area SDK unless listed with their own URL", ys.get(0).isSdkPlay());
        assertFalse(LivePlayUtil.isChannelInfoLost(ys));
        // A save time one hour back is already past the cache duration.
        ys.get(0).setSaveTimeMill(TimeUtil.getCurrentTimeMill() - 3600 * 1000L);
        assertTrue("older than the cache duration", LivePlayUtil.isChannelInfoLost(ys));
        // Clearing all tables empties every category, including "ws".
        db.clearAllTables();
        assertTrue(dao.getChannelListByCateId("ws").isEmpty());
        db.close();
    }

    @Test
    public void commonParametersGoToTheReleaseHostThatIsSet() throws Exception {
        // With debug off, getBaseUrl uses the release host, which the system property points at
        // localhost.
        DalsaRiaLive.getInstance().setDebug(false);
        System.setProperty("live.api.release.url", "http://localhost/");
        try {
            AtomicReference<HttpUrl> sent = new AtomicReference<>();
            // The first interceptor adds appKey; the second records the final URL and answers 200
            // itself, so no request leaves the test.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new BasicParamsInterceptor.Builder().addQueryParam("appKey", "key").build())
                    .addInterceptor(chain -> {
                        sent.set(chain.request().url());
                        return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                                .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                    })
                    .build();
            client.newCall(new Request.Builder().url(RequestUrlUtil.getBaseUrl() + "publics/timestamp").build()).execute().close();
            // The query is stripped so the host and path can be compared apart from the added
            // parameters.
            assertEquals("http://localhost/publics/timestamp", sent.get().newBuilder().query(null).build().toString());
            assertEquals("key", sent.get().queryParameter("appKey"));
        } finally {
            System.clearProperty("live.api.release.url");
            DalsaRiaLive.getInstance().setDebug(true);
        }
    }

    @Test
    public void requestFailuresReachOnErrorWithTheirCode() {
        AtomicReference<RxCompatException> error = new AtomicReference<>();
        HttpOnResultObserver<Object> observer = new HttpOnResultObserver<Object>() {
            @Override
            protected void onResult(Object o) {
            }

            @Override
            protected void onError(RxCompatException e) {
                error.set(e);
            }
        };
        // An HTTP 502 keeps its status code as the error code.
        observer.onError(new HttpException(Response.error(502, ResponseBody.create(MediaType.get("text/plain"), "bad gateway"))));
        assertEquals(502, error.get().getCode());
        // A host that cannot be resolved is reported with the network error code instead of an
        // HTTP status.
        observer.onError(new java.net.UnknownHostException("testapi.live.example"));
        assertEquals(RxCompatException.CODE_NETWORK, error.get().getCode());
    }
}
