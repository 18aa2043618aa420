/*
 * Two Robolectric tests of the log upload path, both reading WasuHosts.slsLogs() as the record of
 * what reached the server. The first lets the SDK's load report upload by itself, checks each
 * group's project, logstore and fields, and then checks how long the STS token is kept. The second
 * dispatches one log group with credentials the server refuses and expects a 401 and one stored
 * row. It then swaps in access-key credentials and resends the store until it is empty. Outcome
 * records each result and releases the latch the second test waits on.
 */
package live.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.nornezo.iptv.WasuPlayTestSupport;
import com.nornezo.log_service.statistic.LogStatistic;
import com.nornezo.log_service_base.db.SLSDatabaseManager;
import com.nornezo.log_service_base.model.Log;
import com.nornezo.log_service_base.model.LogGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import sls.auth.AccessKeyCredentials;
import sls.auth.StsCredentials;
import sls.callback.SendCallback;
import sls.client.CacheManager;
import sls.client.ClientConfig;
import sls.client.LogClient;
import sls.client.LogException;
import sls.client.Request;
import sls.core.Result;
import sls.request.LogRequest;
import stubs.server.WasuHosts;

/** Play and SDK logs: uploaded to SLS with an STS token; failed groups kept in the Room log store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadReportGoesToSlsWithAnStsToken() throws Exception {
        WasuPlayTestSupport.enterSdk(app);
        // The third argument comes back as "area" inside each log's "args" JSON, as the loop below
        // asserts.
        Statistics.getInstance().reportLoad("user-1", "stb-1", "33");

        List<String> events = new ArrayList<>();
        // Uploads are asynchronous, so the server is polled for up to 15 seconds until two events
        // have arrived.
        long end = System.currentTimeMillis() + 15000;
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            WasuPlayTestSupport.idle();
            Thread.sleep(20);
            // The list is rebuilt from every stored group on each pass, so a group seen twice is
            // never counted twice.
            events.clear();
            for (JSONObject group : WasuHosts.slsLogs()) {
                assertEquals("example-project", group.getString("_project"));
                assertEquals("ip-sdk", group.getString("_logstore"));
                // Only the first log of each group is read.
                JSONObject log = group.getJSONArray("__logs__").getJSONObject(0);
                events.add(log.getString("event_name"));
                assertEquals("TVZW", log.getString("terminal"));
                assertEquals("33", JSONObject.parseObject(log.getString("args")).getString("area"));
            }
        }
        // Both events must be present; their order is not checked.
        assertTrue(events.toString(), events.contains("regist") && events.contains("load"));
        // The STS reply's UTC Expiration is an hour away, and the token is kept that long.
        long expiry = LogStatistic.getInstance().client.stsUtils.credentials.StsExpireTimeMs;
        // Passes within one minute of now plus one hour: an expiry of now + 3,590,000 ms differs
        // by 10,000 ms, which is under 60,000.
        assertTrue(String.valueOf(expiry), Math.abs(expiry - System.currentTimeMillis() - 3600 * 1000L) < 60 * 1000L);
    }

    @Test
    public void aRefusedUploadIsStoredAndResentLater() throws Exception {
        WasuPlayTestSupport.enterSdk(app);
        SLSDatabaseManager.init(app, true);
        ClientConfig config = new ClientConfig();
        // With caching on, a refused request is written to the Room store rather than dropped,
        // which the count below relies on.
        config.cacheEnabled = true;
        LogClient client = new LogClient(app, "example-project", "https://cn-hangzhou.log.aliyuncs.com", false,
                new StsCredentials("STS.unknown", "secret", "not-an-issued-token"), config);

        Log log = new Log();
        log.PutContent("event_name", "playend");
        LogGroup group = new LogGroup("sls", "198.51.100.23");
        group.PutLog(log);
        LogRequest request = new LogRequest("example-project", "ip-sdk", group);
        Outcome refused = new Outcome();
        // The callback is registered under this request before dispatch, so it is already in place
        // when the result arrives.
        client.callbacks.put(request, refused);
        client.dispatcher.dispatch(request, client.requestCallback);
        WasuPlayTestSupport.await(refused.done);
        assertEquals("failure:401", refused.result);
        assertEquals(1, SLSDatabaseManager.logEntityDao().queryRecordFromDB().size());
        assertTrue(WasuHosts.slsLogs().isEmpty());

        // The credentials are swapped before the resend so the server accepts the cached group.
        client.setCredentialProvider(new AccessKeyCredentials("test-key", "test-secret"));
        new CacheManager(client).resendCachedLogs();
        long end = System.currentTimeMillis() + 10000;
        // The resend is asynchronous, so the store is polled for up to 10 seconds until its row is
        // removed.
        while (!SLSDatabaseManager.logEntityDao().queryRecordFromDB().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(SLSDatabaseManager.logEntityDao().queryRecordFromDB().isEmpty());
        // get(0) works because the refused attempt left the server list empty, as asserted above.
        assertEquals("playend", WasuHosts.slsLogs().get(0).getJSONArray("__logs__").getJSONObject(0).getString("event_name"));
    }

    /**
     * Each callback sets result before counting down, so once await returns, the waiting thread
     * sees the value.
     */
    static final class Outcome implements SendCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String result;

        @Override
        public void onSuccess(Request request, Result r) {
            result = "success";
            done.countDown();
        }

        @Override
        public void onFailure(Request request, LogException exception) {
            result = "failure:" + exception.statusCode;
            done.countDown();
        }
    }
}
