package com.nornezo.iptv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import live.api.LiveRequests;
import live.callback.UpmClient;
import live.user.UserManager;
import live.util.Statistics;
import stubs.server.StandInServer;
import stubs.server.WasuHosts;

/** Shared set-up of the WaSu tests: stand-in server, a fresh SDK entered behind its signature check. */
final class WasuTestSupport {

    private WasuTestSupport() {
    }

    /**
     * Signs the app under test with a throw-away test certificate (not one the SDK allows) and gives
     * it a version name, as an installed APK always carries both.
     */
    static void signWithTestCertificate(Context context) throws Exception {
        String pem;
        try (InputStream in = WasuTestSupport.class.getResourceAsStream("/wasu/test-signer.pem")) {
            pem = new String(readAll(in), StandardCharsets.US_ASCII);
        }
        byte[] der = Base64.decode(pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""), Base64.DEFAULT);
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[]{new Signature(der)};
        info.versionName = "1.0.0";
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Starts the stand-ins and does what WasuSDK.init does after its signature check (context,
     * device info, log statistics, inited flag), without passing the check.
     */
    static WasuLiveSDK sdkBehindSignatureCheck(Context context) throws Exception {
        StandInServer.start();
        WasuHosts.reset();
        signWithTestCertificate(context);
        WasuLiveSDK.instance = null;
        UpmClient.instance = null;
        UserManager.instance = null;
        LiveRequests.ipProvider = null;
        LiveRequests.defaultClient = null;
        LiveRequests.noRedirectClient = null;
        WasuSDK.IS_HTTPDNS_ENABLE = false;
        WasuLiveSDK sdk = WasuLiveSDK.getInstance();
        sdk.mContext = context.getApplicationContext();
        UserManager.getInstance().initDeviceInfo();
        Statistics.getInstance().init2(context);
        sdk.isInited = true;
        return sdk;
    }

    /** Waits for the latch while running what the SDK posts to the main looper. */
    static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", latch.getCount() == 0);
    }

    /** Collects one onQueryResult answer: the data, or "failed:<code>". */
    static final class Result<T> implements WasuSDK.onQueryResult<T> {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onSuccess(T data) {
            value.set(data);
            done.countDown();
        }

        @Override
        public void onFailed(String errCode, String errMsg) {
            value.set("failed:" + errCode);
            done.countDown();
        }

        Object get() throws InterruptedException {
            await(done);
            return value.get();
        }
    }
}
