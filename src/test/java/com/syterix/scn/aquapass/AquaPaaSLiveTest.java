/*
 * Covers the live TV path of the AquaPaaS library against the test server. It tests device login
 * with the session kept in AquaPaaSDatabaseHelper's database, then channel lists, schedules and
 * EPG over a day window. It also tests play URLs for live, start-over and time-shift, ticket
 * checks that gate those URLs, session renewal after rejection, and a connectivity probe. setUp
 * initialises the database before building the user, because a user built for the device can start
 * from a saved session. Most calls are *Sync methods that fill a caller list and return an
 * XHResult, while callback forms are awaited by idling the main looper.
 */
package com.syterix.scn.aquapass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.syterix.aquapass.schedule.Channel;
import com.syterix.aquapass.schedule.ChannelRequest;
import com.syterix.aquapass.schedule.EPG;
import com.syterix.aquapass.schedule.EPGRequest;
import com.syterix.aquapass.schedule.Schedule;
import com.syterix.aquapass.schedule.ScheduleRequest;
import com.syterix.mylibaquapaas.AquaPaaSDatabaseHelper;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;
import com.syterix.scn.aquapass.schedule.ConnectivityTest;
import com.syterix.scn.aquapass.schedule.ContentURL;
import com.syterix.scn.aquapass.schedule.ContentURLRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AquaPaaSHosts;
import stubs.server.StandInServer;

/** The Sichuan live path of the AquaPaaS library against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AquaPaaSLiveTest {

    /**
     * Built fresh in each setUp. Several tests send requests with it without calling login first.
     */
    private User user;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AquaPaaSDatabaseHelper.init(RuntimeEnvironment.getApplication());
        user = newUser();
    }

    private static User newUser() {
        return newUser("stb-0001");
    }

    private static User newUser(String name) {
        // Every user gets the same device MAC and differs only by name. No password is given, and
        // builderRejectsMissingCredentials shows which missing value makes build fail.
        return new AquaPaaSUserBuilder().aquaPaaSAddress(AquaPaaSHosts.DOMAIN).appKey("key").appSecret("secret")
                .deviceModel(AquaPaaSUserBuilder.X_AQUA_DEVICE_MODEL_TV).deviceMAC("00:11:22:33:44:55")
                .userName(name).build();
    }

    /** Waits for a Callback that posts to the main looper. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about 5 s, and then returns null.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    @Test
    public void loginGivesABossSessionKeptInTheDatabase() {
        assertTrue(user.login(true).isSuccess());
        // The server derives the user id by prefixing "boss-" to the device user name, and the
        // type comes back as BOSS.
        assertEquals("boss-stb-0001", user.user_id);
        assertEquals(User.EUserType.BOSS, user.user_type);
        // a user built again for the same device starts with the saved session
        User again = newUser();
        assertTrue(again.getIsLogin());
        // The second object carries the same access token, so its session was loaded rather than
        // issued again.
        assertEquals(user.access_token, again.access_token);
    }

    @Test
    public void builderRejectsMissingCredentials() {
        // Leaving out appSecret makes build return null instead of throwing.
        assertEquals(null, new AquaPaaSUserBuilder().aquaPaaSAddress(AquaPaaSHosts.DOMAIN).appKey("key")
                .deviceModel(AquaPaaSUserBuilder.X_AQUA_DEVICE_MODEL_TV).userName("stb-0001").build());
    }

    @Test
    public void categoryChannelsAndTheirGuide() {
        ArrayList<Channel> channels = new ArrayList<>();
        // Filtering by category cctv yields two channels, in the order the server lists them; the
        // first is 101, with liveType basic.
        XHResult r = ChannelRequest.getChannelListSync(user,
                new ChannelRequest.GetListReqParam.Builder().chCategory("cctv").build(), channels, true, Channel.class);
        assertTrue(r.isSuccess());
        assertEquals(2, channels.size());
        assertEquals("101", channels.get(0).channel_id);
        assertEquals("basic", channels.get(0).liveType[0]);

        // today's guide (the box's day), and this evening's programmes from 19:00 to 19:59
        Calendar day = Calendar.getInstance();
        // Truncates to local midnight. The window is then formatted in UTC, so at UTC+8 local
        // midnight formats as 16:00Z on the previous date.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long midnight = day.getTimeInMillis();
        ArrayList<Schedule> schedule = new ArrayList<>();
        assertTrue(ScheduleRequest.getListScheduleSync(user, new ScheduleRequest.GetListReqParam.Builder()
                .channel_ids("101").start_time_range_start(utc.format(midnight))
                .end_time_range_end(utc.format(midnight + 24 * 3600000L)).end(99).build(), schedule, true, Schedule.class).isSuccess());
        assertEquals(8, schedule.size());
        assertEquals("新闻联播", schedule.get(5).program_name);
        // without end() the request keeps the whole range, not only the first programme
        schedule.clear();
        assertTrue(ScheduleRequest.getListScheduleSync(user, new ScheduleRequest.GetListReqParam.Builder()
                .channel_ids("101").start_time_range_start(utc.format(midnight))
                .end_time_range_end(utc.format(midnight + 24 * 3600000L)).build(), schedule, true, Schedule.class).isSuccess());
        assertEquals(8, schedule.size());

        ArrayList<EPG> guide = new ArrayList<>();
        // The window runs from 19:00 to 19:59:59 local time: 20 * 3600000 - 1000 ms stops one
        // second before 20:00, so programmes starting at 20:00 fall outside it. Three events
        // across channels 101 and 201 match.
        assertTrue(EPGRequest.getListEPGSync(user, new EPGRequest.GetListReqParam.Builder().channel_id_IN("101", "201")
                .event_start_time_between(utc.format(midnight + 19 * 3600000L), utc.format(midnight + 20 * 3600000L - 1000))
                .build(), guide, true, EPG.class).isSuccess());
        assertEquals(3, guide.size());
        assertEquals("新闻联播", guide.get(0).title);
    }

    @Test
    public void playUrlsForLiveStartOverAndTimeShift() throws Exception {
        AtomicReference<ArrayList<ContentURL>> live = new AtomicReference<>();
        // The asynchronous form delivers its list through success; await pumps the main looper
        // until live is set.
        ContentURLRequest.getContentURLs(user, new ContentURLRequest.GetListReqParam.Builder().channel_id("102").build(),
                new Callback<ArrayList<ContentURL>>() {
                    @Override
                    public void success(ArrayList<ContentURL> result) {
                        live.set(result);
                    }
                });
        assertNotNull(await(live));
        assertEquals("http://stream.aquapaas.sc.test/live/102/hd.m3u8", live.get().get(0).url);

        ArrayList<ContentURL> startOver = new ArrayList<>();
        assertTrue(ContentURLRequest.getStartoverContentURLsSync(user, ContentURLRequest.GetStartoverContentURLsReqParam.builder()
                .channel_id("201").begin_time("2026-12-17T11:30:00Z").end_time("2026-12-17T12:00:00Z").build(), startOver, true).isSuccess());
        // The requested begin and end times reappear unchanged in the returned URL's query as
        // shifttime and shiftend.
        assertTrue(startOver.get(0).url.endsWith("?shifttime=2026-12-17T11:30:00Z&shiftend=2026-12-17T12:00:00Z"));

        ArrayList<ContentURL> shift = new ArrayList<>();
        assertTrue(ContentURLRequest.getShifttimeContentURLsSync(user, ContentURLRequest.GetShifttimeContentURLsReqParam.builder()
                .channel_id("201").Shift_time("90").build(), shift, true).isSuccess());
        // The Shift_time value becomes the delay parameter of the returned URL, so "90" gives
        // "?delay=90".
        assertTrue(shift.get(0).url.endsWith("?delay=90"));
    }

    @Test
    public void ticketCheckGatesPlayUrls() {
        ArrayList<ContentURL> urls = new ArrayList<>();
        ContentURLRequest.GetListReqParam premium = new ContentURLRequest.GetListReqParam.Builder().channel_id("301").build();
        // Channel 301 needs the premium product. Without a ticket the call fails with 403 and
        // error code ticket.not_found, and urls stays empty.
        XHResult refused = ContentURLRequest.getContentURLsSync(user, premium, urls, true);
        assertFalse(refused.isSuccess());
        assertEquals(403, refused.getCode());
        assertEquals("ticket.not_found", refused.getErrorCode());
        assertTrue(urls.isEmpty());

        XHResult noLiveType = ContentURLRequest.getContentURLsSync(user,
                new ContentURLRequest.GetListReqParam.Builder().channel_id("901").build(), urls, true);
        // Channel 901 is answered with code 440; urls is reused here and is still empty
        // afterwards.
        assertEquals(440, noLiveType.getCode());

        // Granting the product on the test host lets the very same request succeed and fill urls.
        AquaPaaSHosts.grantProduct("premium");
        assertTrue(ContentURLRequest.getContentURLsSync(user, premium, urls, true).isSuccess());
        assertEquals("http://stream.aquapaas.sc.test/live/301/hd.m3u8", urls.get(0).url);
    }

    @Test
    public void aRejectedSessionLogsInAgainAndRetries() {
        assertTrue(user.login(true).isSuccess());
        String oldToken = user.access_token;
        // The server drops every session, and moving getTokenTime back by 10000 ages the client's
        // record of its token.
        AquaPaaSHosts.expireSessions();
        user.getTokenTime -= 10000;
        ArrayList<Channel> channels = new ArrayList<>();
        assertTrue(ChannelRequest.getChannelListSync(user, new ChannelRequest.GetListReqParam.Builder().build(),
                channels, true, Channel.class).isSuccess());
        // The request still succeeds with all five channels and a new access token. So the
        // rejected call was answered by logging in again and retrying.
        assertEquals(5, channels.size());
        assertFalse(oldToken.equals(user.access_token));
    }

    @Test
    public void connectivityTestFetchesTheTestChannelStream() throws Exception {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        // success and fail both set ok, so await returns as soon as either answer arrives. The
        // request log then proves that channel 101's stream was actually fetched.
        ConnectivityTest.testConnectivity(user, new ConnectivityTest.Callback() {
            @Override
            public void success() {
                ok.set(true);
            }

            @Override
            public void fail() {
                ok.set(false);
            }
        });
        assertEquals(Boolean.TRUE, await(ok));
        assertTrue(AquaPaaSHosts.requests.contains("GET /live/101/hd.m3u8"));
    }

    @Test
    public void aStreamWhoseQueryHoldsASlashIsFetched() {
        xhr.xhrParameter p = new xhr.xhrParameter();
        // The slash inside the query string must reach the server intact, and a 200 shows the
        // stream was found.
        p.url = "http://stream.aquapaas.sc.test/live/101/hd.m3u8?token=ab/cd";
        assertEquals(200, xhr.requestToServer(p).code);
    }

    @Test
    public void eachUserOfTheBoxHasItsOwnTicketCheck() {
        ContentURLRequest.GetListReqParam channel = new ContentURLRequest.GetListReqParam.Builder().channel_id("201").build();
        // Two users are built for the same MAC. The check on the requests recorded after the first
        // user's call shows the second user runs its own ticket check instead of reusing the first
        // one's result.
        assertTrue(ContentURLRequest.getContentURLsSync(newUser("stb-0002"), channel, new ArrayList<ContentURL>(), true).isSuccess());
        int before = AquaPaaSHosts.requests.size();
        assertTrue(ContentURLRequest.getContentURLsSync(newUser("stb-0003"), channel, new ArrayList<ContentURL>(), true).isSuccess());
        assertTrue(AquaPaaSHosts.requests.subList(before, AquaPaaSHosts.requests.size()).toString().contains("/ticket/checkwithtoken"));
    }
}
