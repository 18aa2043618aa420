/*
 * Holds the fixed settings an AuthSDK instance is started with: site id, tvid prefix, service
 * URLs, encryption key, debug flag and SDK version string. Each shorter constructor chains into
 * the nine-argument one, filling configUrl with the empty string and sdkV with SDK_VERSION when
 * they are not given. Only the activity URL can change after construction.
 */
package com.nornezo.authsdk;

public class AuthConfig {
    private static final String SDK_VERSION = "2.0.0";
    public final String siteId;//站点Id

    public final String tvidPre;//默认TVID前缀

    public final String manageUrl;//对应的UPM管理平台的URL

    public final String playUrl;

    public final String payUrl;//支付界面的URL

    public final String configUrl;//config的URL

    public final String encryptKey;//加密key

    public final boolean debug;

    public final String sdkV;

    public AuthConfig(String siteId, String tvidPre, String manageUrl,
                      String playUrl, String payUrl, String encryptKey, boolean debug) {
        // Without a config URL, configUrl becomes the empty string rather than null, and sdkV
        // takes SDK_VERSION.
        this(siteId, tvidPre, manageUrl, playUrl, payUrl, "", encryptKey, debug, SDK_VERSION);
    }

    public AuthConfig(String siteId, String tvidPre, String manageUrl, String playUrl,
                      String payUrl, String configUrl, String encryptKey, boolean debug) {
        this(siteId, tvidPre, manageUrl, playUrl, payUrl, configUrl, encryptKey, debug, SDK_VERSION);
    }

    public AuthConfig(String siteId, String tvidPre, String manageUrl, String playUrl,
                      String payUrl, String encryptKey, boolean debug, String sdkV) {
        // Lets callers set their own sdkV while configUrl still defaults to the empty string.
        this(siteId, tvidPre, manageUrl, playUrl, payUrl, "", encryptKey, debug, sdkV);
    }

    public AuthConfig(String siteId, String tvidPre, String manageUrl, String playUrl,
                      String payUrl, String configUrl, String encryptKey, boolean debug, String sdkV) {
        this.siteId = siteId;
        this.tvidPre = tvidPre;
        this.playUrl = playUrl;
        this.manageUrl = manageUrl;
        this.payUrl = payUrl;
        this.configUrl = configUrl;
        this.encryptKey = encryptKey;
        this.debug = debug;
        this.sdkV = sdkV;
    }

    /**
     * The only mutable setting; AuthSDK.xhyyjEnquiry throws IllegalArgumentException while it is
     * null or empty, so set it before that call.
     */
    private String xhyyjActivityUrl;

    public String getXhyyjActivityUrl() {
        return xhyyjActivityUrl;
    }

    public void setXhyyjActivityUrl(String xhyyjActivityUrl) {
        this.xhyyjActivityUrl = xhyyjActivityUrl;
    }
}
