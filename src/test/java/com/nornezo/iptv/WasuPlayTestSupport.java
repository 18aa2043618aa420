package com.nornezo.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/** WasuTestSupport for tests outside this package. */
public final class WasuPlayTestSupport {
    private WasuPlayTestSupport() {
    }

    /** Signs the app with a throw-away certificate the SDK does not allow. */
    public static void signWithTestCertificate(Context context) throws Exception {
        WasuTestSupport.signWithTestCertificate(context);
    }

    public static WasuLiveSDK enterSdk(Context context) throws Exception {
        return WasuTestSupport.sdkBehindSignatureCheck(context);
    }

    public static void await(CountDownLatch latch) throws InterruptedException {
        WasuTestSupport.await(latch);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
