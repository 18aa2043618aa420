/*
 * Picks base addresses by WasuSDK.isTestModel, using test hosts when it is set and production ones
 * otherwise. The UPM base ends in a slash because callers append paths such as "upm-ip/getIP"
 * directly.
 */
package live.url;

import com.nornezo.iptv.WasuSDK;

public class UrlConfig {
    public static final String getZwugsUrl() {
        if (WasuSDK.isTestModel) {
            return "http://zwugs-test.media.example";
        }
        return "http://ugs-zw.media.example";
    }

    public static final String getUpmUrl() {
        if (WasuSDK.isTestModel) {
            return "http://upm-private.develop.devhost.example:81/";
        }
        // wasu.upm.url (unset by default) replaces the production address.
        return System.getProperty("wasu.upm.url", "https://itf-zw.upm.media.example/");
    }

}
