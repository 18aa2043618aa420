/*
 * Picks the API base URL from the debug flag of DalsaRiaLive: a test host in debug, otherwise a
 * release host. It can switch to a backup URL and can check whether a URL points at any known
 * host.
 */
package com.dalsaria.standard.live.network;

import android.text.TextUtils;

import com.dalsaria.standard.live.DalsaRiaLive;

public class RequestUrlUtil {
    /**
     * This public flag is read on every getBaseUrl call, but it only has an effect while
     * getBakeUpUrl returns a non-empty value.
     */
    public static boolean isSwitchBackUrl = false;

    private static String getMajorUrl() {
        String url;
        if (DalsaRiaLive.getInstance().isDebug()) {
            url = "http://testapi.live.example/";//测试环境地址
        } else {
            // live.api.release.url: a stand-in for the https host (the start command and tests set it)
            url = System.getProperty("live.api.release.url", "https://api.live.example/");//正式环境地址
        }
        return url;
    }

    private static String getBakeUpUrl() {
        String url;
        if (DalsaRiaLive.getInstance().isDebug()) {
            url = "http://testapi.live.example/";//测试环境地址
        } else {
            url = "";
        }
        return url;
    }

    public static String getBaseUrl() {
        // The emptiness check keeps a blank base URL from being returned, so in release, where the
        // backup is empty, the major URL is used.
        if (isSwitchBackUrl && !TextUtils.isEmpty(getBakeUpUrl())) {
            return getBakeUpUrl();
        } else {
            return getMajorUrl();
        }
    }

    public static boolean isContainBaseOrBackupUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("https://api.live.example/") || url.contains(getMajorUrl()) || url.contains("http://testapi.live.example/") || url.contains("http://testapi.live.example/"));
    }
}
