/*
 * Runs AuthSDK against the local server started by StandInServer. Each test first builds a
 * device-logged-in SDK through loggedIn, then calls SDK methods through call or expiry. Those
 * helpers turn the asynchronous AuthListener and UpmResult callbacks into return values by
 * counting down a latch. While waiting, await keeps running the Robolectric main looper, so
 * callbacks posted there can run. WasuHosts holds server-side state that the tests reset, seed
 * (addAuthOrder) and change (markPaid) between SDK calls, and later calls see the change.
 */
package com.nornezo.authsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.nornezo.authsdk.entity.OrderPlanList;
import com.nornezo.authsdk.entity.PlanExpireQueryBean;
import com.nornezo.authsdk.entity.PriceInfo;
import com.nornezo.authsdk.entity.UserOrderPlan;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;
import stubs.server.WasuHosts;

/** The auth SDK against the UPM stand-in: device login (RSA channel), user login and info, prices, plans, orders, expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthSdkTest {

    /**
     * Runs once for the class, so both tests share one running server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static AuthSDK loggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AuthSDK sdk = new AuthSDK();
        // Both UPM base URLs are built from WasuHosts host names plus "/upm", which sends the
        // SDK's manage and play requests to hosts the tests control.
        sdk.init(app, new AuthConfig("site-1", "03019Q990", "http://" + WasuHosts.AUTH_MANAGE + "/upm",
                "http://" + WasuHosts.AUTH_PLAY + "/upm", "http://pay.example/", "", false));
        assertEquals(0, call(l -> sdk.deviceLogin(l)).code);   // unregistered: registers the device
        assertEquals(0, call(l -> sdk.deviceLogin(l)).code);   // then logs in and gets the channel key
        // Only the key's length is checked, not its contents: a stored value longer than 100
        // characters counts as having received the channel key.
        assertTrue(sdk.getValue("publicKey").length() > 100);
        return sdk;
    }

    @Test
    public void userLoginInfoPricesPlansOrdersAndExpiry() throws Exception {
        // Clears server-side accounts, sessions and orders, so orders added here start from an
        // empty list and orders.get(0) is the one this test adds.
        WasuHosts.reset();
        AuthSDK sdk = loggedIn();
        Map<String, Object> login = new HashMap<>();
        login.put("account", "13800000001");
        login.put("accountType", 1);
        login.put("passwd", "pass-0001");
        assertEquals(0, call(l -> sdk.userLoginByAccount(login, l)).code);
        // The user key is issued by the server on a correct password; its "auk-" prefix shows it
        // came from this login.
        assertTrue(sdk.getValue("userKey").startsWith("auk-"));

        Outcome info = call(l -> sdk.getUserExtInfo(new HashMap<String, Object>(), l));
        // For this call the listener's data is raw bytes, decoded here as UTF-8 JSON before
        // reading nickName.
        assertEquals("客厅电视", JSONObject.parseObject(new String((byte[]) info.data, StandardCharsets.UTF_8)).getString("nickName"));

        Map<String, Object> resource = new HashMap<>();
        resource.put("resourceId", "CH1002");
        PriceInfo price = (PriceInfo) call(l -> sdk.queryPrice(resource, l)).data;
        // The server's price for CH1002 is 25 with an original price of 30, so the SDK must map
        // both fields separately.
        assertEquals(25.0, price.getPrice(), 0.001);
        assertEquals(30.0, price.getOriginalPrice(), 0.001);

        OrderPlanList plans = (OrderPlanList) call(l -> sdk.queryAllOrderPlan(new HashMap<String, Object>(), l)).data;
        // The check depends on order: the server returns two plans and the first must be
        // "plan-vip".
        assertEquals(2, plans.plans.size());
        assertEquals("plan-vip", plans.plans.get(0).planId);

        // Creates an unpaid order on the server side and returns its uid, which markPaid needs
        // later to settle that same order.
        String uid = WasuHosts.addAuthOrder("13800000001", "plan-vip");
        UserOrderPlan orders = (UserOrderPlan) call(l -> sdk.queryOrderPlanByUser(l)).data;
        assertEquals("unpaid", orders.orders.get(0).status);
        // While the only vip order is unpaid, the expiry comes back as an empty string through
        // onSuccess, not as a failure.
        assertEquals("", expiry(sdk, "vip"));

        WasuHosts.markPaid(uid, "2099-01-01 00:00:00");
        // Once the order is marked paid, the same query returns exactly the paid-until time given
        // to markPaid.
        assertEquals("2099-01-01 00:00:00", expiry(sdk, "vip"));
    }

    @Test
    public void wrongPasswordIsAServerError() throws Exception {
        // No reset here: this test relies only on the account that the password is checked
        // against, not on orders.
        AuthSDK sdk = loggedIn();
        Map<String, Object> login = new HashMap<>();
        login.put("account", "13800000001");
        login.put("accountType", 1);
        login.put("passwd", "wrong");
        Outcome outcome = call(l -> sdk.userLoginByAccount(login, l));
        // A refused login still arrives through the listener, with code 604; the server's own code
        // "101" shows up inside the message, which is also the assertion text on failure.
        assertEquals(604, outcome.code);
        assertTrue(outcome.message, outcome.message.contains("101"));
    }

    /**
     * Returns the expiry string on success, or "failed:<code>" on failure, so a comparison with a
     * date shows the error code when it fails.
     */
    private static String expiry(AuthSDK sdk, String category) throws Exception {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals yet must hand a value back.
        final String[] value = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        sdk.queryPlanExpireTime(new PlanExpireQueryBean(category), new UpmResult<String>() {
            @Override
            public void onSuccess(String result) {
                value[0] = result;
                done.countDown();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                value[0] = "failed:" + errorCode;
                done.countDown();
            }
        });
        // The value is read only after the latch opens; countDown and await also make the
        // callback's write visible to this thread.
        await(done);
        return value[0];
    }

    /**
     * A listener-taking action that may throw checked exceptions, so SDK calls can be passed as
     * lambdas to call.
     */
    interface Call {
        void run(AuthListener listener) throws Exception;
    }

    /**
     * Holds the three listener arguments of a single callback; code stays 0 and message and data
     * stay null until the callback runs.
     */
    static final class Outcome {
        int code;
        String message;
        Object data;
    }

    private static Outcome call(Call call) throws Exception {
        Outcome outcome = new Outcome();
        CountDownLatch done = new CountDownLatch(1);
        // The lambda is the AuthListener: it copies code, message and result, then releases the
        // waiting test thread.
        call.run((errorCode, errorMsg, result) -> {
            outcome.code = errorCode;
            outcome.message = errorMsg;
            outcome.data = result;
            done.countDown();
        });
        await(done);
        assertNotNull(outcome);
        return outcome;
    }

    /**
     * Waits at most 15 s. Each round runs every task queued on the paused main looper, then blocks
     * up to 10 ms on the latch. A count still above zero at the end fails with "timed out".
     */
    private static void await(CountDownLatch done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            // Robolectric does not run main-looper tasks on its own, so without this any SDK
            // callback posted to the main thread would never fire.
            shadowOf(Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals("timed out", 0, done.getCount());
    }
}
