package live.callback;

import com.nornezo.iptv.WasuSDK;

/**
 * What a silent login was called with, kept for LoginCallback: provinceIdThird is the caller's
 * province id, thirdId the account id and stbId the box id, so a retry can repeat the same login.
 */
public class LoginContext {
    public final UpmClient upmClient;
    public final String thirdId;
    public final String stbId;
    public final String provinceIdThird;
    public final WasuSDK.onQueryResult<String> callback;

    public LoginContext(UpmClient upmClient, String thirdId, String stbId, String provinceIdThird, WasuSDK.onQueryResult<String> callback) {
        this.upmClient = upmClient;
        this.thirdId = thirdId;
        this.stbId = stbId;
        this.provinceIdThird = provinceIdThird;
        this.callback = callback;
    }
}
