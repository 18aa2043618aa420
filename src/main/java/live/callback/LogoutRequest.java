package live.callback;

import com.nornezo.iptv.WasuSDK;

/**
 * The arguments of one logout call (account, password = tvId, token = the caller's province id),
 * kept for LogoutCallback so a province-mismatch retry can repeat it.
 */
public class LogoutRequest {
    public final UpmClient queryClient;
    public final String account;
    public final String password;
    public final String token;
    public final WasuSDK.onQueryResult<String> result;

    public LogoutRequest(UpmClient queryClient, String account, String password, String token, WasuSDK.onQueryResult<String> result) {
        this.queryClient = queryClient;
        this.account = account;
        this.password = password;
        this.token = token;
        this.result = result;
    }
}
