/*
 * Checks WasuLiveSDK start-up. With a test certificate, init must throw "sign error!" and leave
 * isInited false. The second test skips the check through sdkBehindSignatureCheck and forces an IP
 * lookup, after which the SDK's province and IP getters report the looked-up values and
 * refreshProvinceId throws.
 */
package com.nornezo.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import live.api.LiveRequests;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WasuSdkInitTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initRefusesAnApkWithoutTheAllowedSignature() throws Exception {
        StandInServer.start();
        WasuTestSupport.signWithTestCertificate(app);
        // Cleared so getInstance builds a new SDK instead of reusing one marked inited by another
        // test.
        WasuLiveSDK.instance = null;
        WasuTestSupport.Result<String> cb = new WasuTestSupport.Result<>();
        try {
            WasuLiveSDK.getInstance().init(app, "user-1", "stb-1", cb);
            fail("init passed the signature check");
        } catch (RuntimeException expected) {
            assertEquals("sign error!", expected.getMessage());
        }
        assertFalse(WasuLiveSDK.getInstance().isInited);
    }

    @Test
    public void provinceAndIpComeFromTheIpLookup() throws Exception {
        WasuLiveSDK sdk = WasuTestSupport.sdkBehindSignatureCheck(app);
        WasuTestSupport.Result<String> init = new WasuTestSupport.Result<>();
        // Fills the IP provider before the SDK getters read it; the callback receives the province
        // "33".
        LiveRequests.getIpProvider().forceUpdateIP(init, false);
        assertEquals("33", init.get());

        WasuTestSupport.Result<String> province = new WasuTestSupport.Result<>();
        sdk.getProvinceId(province);
        assertEquals("33", province.get());
        WasuTestSupport.Result<String> ip = new WasuTestSupport.Result<>();
        sdk.getIpAddress(ip);
        assertEquals("198.51.100.23", ip.get());
        try {
            // Throws at once rather than answering through the callback.
            sdk.refreshProvinceId(null, province);
            fail("this channel has no province refresh");
        } catch (RuntimeException expected) {
            assertEquals("不支持的渠道 ！", expected.getMessage());
        }
    }
}
