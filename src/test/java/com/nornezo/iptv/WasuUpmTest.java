/*
 * Each test starts from a fresh SDK behind its signature check, with the province set to "33" by a
 * forced IP lookup. It then calls one SDK feature and checks both what the listener received and
 * what the server recorded in WasuHosts (orders, payments, sessions) or the SDK stored as
 * preferences. The listener classes at the end record each callback as an outcome string and count
 * down latches. WasuTestSupport.await waits on those latches while idling the main looper. The
 * QR-polling tests move Robolectric's clock with idleFor, so timed ticks fire without real
 * waiting.
 */
package com.nornezo.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.nornezo.iptv.interf.IPayInterface;
import com.nornezo.iptv.interf.IPayListener;
import com.nornezo.iptv.player.Iinterface.IBindListener;
import com.nornezo.iptv.upm.bean.QueryPriceResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import live.api.LiveRequests;
import live.pay.PayWebView;
import live.url.UrlConfig;
import okhttp3.Request;
import okhttp3.Response;
import stubs.server.WasuHosts;

/** UPM and ZWUGS calls of the SDK: location QR, pay QR, pay dialog, price, logout, and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WasuUpmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WasuLiveSDK sdk;

    @Before
    public void setUp() throws Exception {
        // Resets singletons and server state before each test, so no session, order or stored user
        // carries over between tests.
        sdk = WasuTestSupport.sdkBehindSignatureCheck(app);
        WasuTestSupport.Result<String> ip = new WasuTestSupport.Result<>();
        LiveRequests.getIpProvider().forceUpdateIP(ip, false);
        assertEquals("33", ip.get());
    }

    @Test
    public void locationQrBindsTheScannedArea() throws Exception {
        // The qr latch opens on onQrCode or onQrFailed; the result latch opens on a bind outcome.
        BindListener listener = new BindListener();
        sdk.getQrCode("user-1", "stb-1", listener);
        WasuTestSupport.await(listener.qr);
        // The second onQrCode argument, stored as ttl, is 60 for a location QR.
        assertEquals(60, listener.ttl);
        // The quid query parameter of the QR URL names the pending bind that the server-side scan
        // must match.
        String quid = Uri.parse(listener.qrUrl).getQueryParameter("quid");

        // the first poll finds nothing yet; the scan is the viewer's (here the test's) act
        assertTrue(WasuHosts.scanLocation(quid, "35"));
        // a tick asks again only once the last poll has answered: the ticks come on till one finds it
        for (int i = 0; i < 11 && listener.result.getCount() > 0; i++) {
            // Each 5 s step fires one tick. The inner loop then gives the poll up to 40 × 50 ms of
            // real time to answer and have its callback run. Eleven steps cover 55 s of clock
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            for (int j = 0; j < 40 && listener.result.getCount() > 0; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
        WasuTestSupport.await(listener.result);
        // "success:35" means onBindAreaSuccess reported the scanned area, which also became the IP
        // provider's province.
        assertEquals("success:35", listener.outcome);
        assertEquals("35", LiveRequests.getIpProvider().getProvinceId());
        assertFalse(sdk.qrLocating);
    }

    @Test
    public void locationQrThatIsNeverScannedTimesOut() throws Exception {
        BindListener listener = new BindListener();
        sdk.getQrCode("user-1", "stb-1", listener);
        WasuTestSupport.await(listener.qr);
        // Up to 13 steps of 5 s move the clock 65 s without any scan; each step gets 50 ms of real
        // time.
        for (int i = 0; i < 13 && listener.result.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        WasuTestSupport.await(listener.result);
        // The unscanned QR ends in onBindFailed with "0299-0002".
        assertEquals("failed:0299-0002", listener.outcome);
    }

    @Test
    public void payQrIsShownAndTheOrderStaysUnpaid() throws Exception {
        PayListener listener = new PayListener();
        sdk.getPayQrCode("user-1", "stb-1", "33", "plan-vip", "VIP月卡", "25", "order-1", listener);
        WasuTestSupport.await(listener.done);
        // The listener text is "qr:" plus the URL; a pay QR reports 300 as its second value, not
        // the 60 of the location QR.
        assertTrue(listener.outcome, listener.outcome.startsWith("qr:http://ugs-zw.media.example/vipBiz/pay?uid="));
        assertEquals(300, listener.ttl);
        // Showing the pay QR creates exactly one order on the server, still unpaid.
        List<JSONObject> orders = WasuHosts.orders();
        assertEquals(1, orders.size());
        assertFalse(orders.get(0).getBooleanValue("paid"));

        WasuTestSupport.Result<QueryPriceResult.DataBean> price = new WasuTestSupport.Result<>();
        sdk.queryPrice("1001", "user-1", "stb-1", "33", price);
        // With the order unpaid, the price query reports isOrder "0" and the expiry query answers
        // "0".
        assertEquals("0", ((QueryPriceResult.DataBean) price.get()).getIsOrder());
        WasuTestSupport.Result<String> expires = new WasuTestSupport.Result<>();
        sdk.getUserExpires("user-1", "plan-vip", "stb-1", "33", expires);
        assertEquals("0", expires.get());
    }

    @Test
    public void anOrderPaidByTheTestGivesRights() throws Exception {
        PayListener listener = new PayListener();
        sdk.getPayQrCode("user-1", "stb-1", "33", "plan-vip", "VIP月卡", "25", "order-2", listener);
        WasuTestSupport.await(listener.done);
        // substring(3) drops the "qr:" prefix to get the URL back, and its uid parameter names the
        // order to settle.
        String uid = Uri.parse(listener.outcome.substring(3)).getQueryParameter("uid");
        assertTrue(WasuHosts.markPaid(uid, "2099-01-01 00:00:00"));

        WasuTestSupport.Result<QueryPriceResult.DataBean> price = new WasuTestSupport.Result<>();
        sdk.queryPrice("1001", "user-1", "stb-1", "33", price);
        QueryPriceResult.DataBean data = (QueryPriceResult.DataBean) price.get();
        // After payment, the price query shows the order flag "1" and the exact paid-until time
        // given to markPaid.
        assertEquals("1", data.getIsOrder());
        assertEquals("2099-01-01 00:00:00", data.getExpireTime());
    }

    @Test
    public void payQrRulesRefuseGuestsAndReusedOrderIds() throws Exception {
        PayListener guest = new PayListener();
        // An empty user id fails through onQrFailed with "0299-0001" rather than by throwing.
        sdk.getPayQrCode("", "stb-1", "33", "plan-vip", "VIP月卡", "25", "order-3", guest);
        WasuTestSupport.await(guest.done);
        assertEquals("failed:0299-0001", guest.outcome);

        // Reusing "order-3" throws IllegalArgumentException synchronously, even though the first
        // request with it failed, and no order reaches the server.
        try {
            sdk.getPayQrCode("user-1", "stb-1", "33", "plan-vip", "VIP月卡", "25", "order-3", new PayListener());
            fail("a reused spOrderId was accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(WasuHosts.orders().isEmpty());
        }
    }

    @Test
    public void aSessionTheServerForgotIsReportedAndTheStoredUserCleared() throws Exception {
        // The first query opens a session and stores a user key; only its completion matters, not
        // its value.
        WasuTestSupport.Result<QueryPriceResult.DataBean> first = new WasuTestSupport.Result<>();
        sdk.queryPrice("1001", "user-1", "stb-1", "33", first);
        first.get();
        WasuHosts.reset();   // the UPM forgets the session; the box still holds its user key

        WasuTestSupport.Result<QueryPriceResult.DataBean> second = new WasuTestSupport.Result<>();
        sdk.queryPrice("1001", "user-1", "stb-1", "33", second);
        // The forgotten session comes back as "failed:0209", and the stored "wasuUserKey"
        // preference is cleared to an empty string.
        assertEquals("failed:0209", second.get());
        assertEquals("", LiveRequests.getPreference("wasuUserKey"));
    }

    @Test
    public void anErrorStatusIsAnsweredAfterItsRetry() throws Exception {
        // the SDK's requests are retried once on a non-2xx status; the second answer is returned
        Request request = LiveRequests.newRetryRequestBuilder().url(UrlConfig.getUpmUrl() + "upm-ip/none").get().build();
        // The path does not exist on the server; try-with-resources closes the response body.
        try (Response response = LiveRequests.getHttpClient().newCall(request).execute()) {
            assertEquals(404, response.code());
        }
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheStoredUser() throws Exception {
        WasuTestSupport.Result<QueryPriceResult.DataBean> price = new WasuTestSupport.Result<>();
        sdk.queryPrice("1001", "user-1", "stb-1", "33", price);
        price.get();
        // A successful SDK call stores the third-party user id as the "thirdId" preference, which
        // logout later clears.
        assertEquals("user-1", LiveRequests.getPreference("thirdId"));

        WasuTestSupport.Result<String> logout = new WasuTestSupport.Result<>();
        sdk.logout("user-1", "stb-1", "33", logout);
        assertEquals("success", logout.get());
        assertEquals("", LiveRequests.getPreference("thirdId"));
    }

    @Test
    public void payDialogLoadsThePayPageWithTheBoxAndCancelsOnRepeatedBack() throws Exception {
        // Builds and resumes an Activity, because the pay dialog needs a window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayResult result = new PayResult();
        sdk.showPayDialog(activity, "stb-1", "33", "order-9", "user-1", result);
        PayWebView page = sdk.dialogPay.webView;
        // getCount is overridden to stay 1 until the WebView has loaded a URL. The real count is
        // 0, so each await(10 ms) returns at once and the waiting loop runs on looper idling
        // alone.
        WasuTestSupport.await(new CountDownLatch(0) {
            @Override
            public long getCount() {
                return shadowOf(page).getLastLoadedUrl() == null ? 1 : 0;
            }
        });
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .startsWith("http://pay.example/vipBiz/index?tvId="));
        // The page reaches the box through the JavaScript interface registered as "WR_Term"; its
        // getDeviceInfo JSON carries province, box id and a "uk-" user key.
        PayWebView.PayJsBridge bridge = (PayWebView.PayJsBridge) shadowOf(page).getJavascriptInterface("WR_Term");
        JSONObject info = JSONObject.parseObject(bridge.getDeviceInfo());
        assertEquals("33", info.getString("provinceId"));
        assertEquals("stb-1", info.getString("stbId"));
        assertTrue(info.getString("userKey").startsWith("uk-"));

        // Three BACK key-downs in a row are what cancel the dialog.
        for (int i = 0; i < 3; i++) {
            sdk.dialogPay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // Runs tasks delayed by up to a second, so the cancel callback and dismissal have happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("canceled", result.outcome);
        assertFalse(sdk.dialogPay.isShowing());
    }

    /**
     * Keeps only the last pay callback as an outcome string; it has no latch, so callers idle the
     * looper before reading it.
     */
    static final class PayResult implements IPayInterface {
        String outcome;

        @Override
        public void onPaySuccess(String order) {
            outcome = "paid";
        }

        @Override
        public void onPayCanceled() {
            outcome = "canceled";
        }

        @Override
        public void onPayFailed(String errCode, String errMsg) {
            outcome = "failed:" + errCode;
        }
    }

    /**
     * onQrFailed opens both latches, so a test waiting for the QR or for the bind result stops
     * either way.
     */
    static final class BindListener implements IBindListener {
        final CountDownLatch qr = new CountDownLatch(1);
        final CountDownLatch result = new CountDownLatch(1);
        String qrUrl;
        int ttl;
        String outcome;

        @Override
        public void onQrCode(String url, int code) {
            qrUrl = url;
            ttl = code;
            qr.countDown();
        }

        @Override
        public void onQrFailed(String text, String error) {
            outcome = "qrFailed:" + text;
            qr.countDown();
            result.countDown();
        }

        @Override
        public void onBindAreaSuccess(String text) {
            outcome = "success:" + text;
            result.countDown();
        }

        @Override
        public void onBindAreaFailed(String text) {
            outcome = "outside:" + text;
            result.countDown();
        }

        @Override
        public void onBindFailed(String text, String error) {
            outcome = "failed:" + text;
            result.countDown();
        }
    }

    /**
     * Either callback opens the single latch. The outcome is "qr:<url>" with the countdown in ttl,
     * or "failed:<code>".
     */
    static final class PayListener implements IPayListener {
        final CountDownLatch done = new CountDownLatch(1);
        String outcome;
        int ttl;

        @Override
        public void onQrCode(String qrUrl, int startFrom) {
            outcome = "qr:" + qrUrl;
            ttl = startFrom;
            done.countDown();
        }

        @Override
        public void onQrFailed(String errCode, String errMsg) {
            outcome = "failed:" + errCode;
            done.countDown();
        }
    }
}
