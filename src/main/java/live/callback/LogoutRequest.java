package live.callback;

import com.nornezo.iptv.WasuSDK;

/**
 * The arguments of one logout call (account, tvId, and provinceIdThird = the caller's province id),
 * kept for LogoutCallback so a province-mismatch retry can repeat it.
 */
public class LogoutRequest {
    public final UpmClient queryClient;
    public final String account;
    public final String tvId;
    public final String provinceIdThird;
    public final WasuSDK.onQueryResult<String> result;

    public LogoutRequest(UpmClient queryClient, String account, String tvId, String provinceIdThird, WasuSDK.onQueryResult<String> result) {
        this.queryClient = queryClient;
        this.account = account;
        this.tvId = tvId;
        this.provinceIdThird = provinceIdThird;
        this.result = result;
    }
}
