/*
 * Handles the OkHttp reply to a logout request. It parses the body as JSON into a result that
 * carries a numeric code. On code 0 it logs, clears the stored preferences and reports success
 * through the request's result callback. A nonzero code goes to the query client's error handler,
 * which decides whether the logout is sent again with the same account, TV id and province values
 * or reported as a failure through ErrorHandler. Network failures, empty bodies and unparsable
 * bodies also end in a failure report.
 */
package live.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nornezo.iptv.Common.NetworkCodeAndMsg;
import com.nornezo.iptv.upm.bean.LogoutResult;

import java.io.IOException;

import live.text.StringUtils2;
import live.api.LiveRequests;
import live.util.ErrorHandler;
import live.util.SdkLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LogoutCallback implements Callback {
    
    public final LogoutRequest request;
    /**
     * Province id captured when the callback was created; it is handed to handleUpmError next to
     * the request's third-party province id when deciding on a retry.
     */
    public final String cachedProvinceId;
    
    public LogoutCallback(LogoutRequest request, String cachedProvinceId) {
        this.request = request;
        this.cachedProvinceId = cachedProvinceId;
    }
    
    @Override
    public void onFailure(Call call, IOException exception) {
        // A transport-level failure is classified as a secondary-server network error, because
        // handleNetworkFailure passes isPrimary false.
        ErrorHandler.getInstance().handleNetworkFailure(request.result, "登出", exception);
    }
    
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Declared outside the try so the catch block can still include whatever body was read in
        // its message.
        String body = "";
        
        try {
            // OkHttp's string() reads and closes the body, so the body can be consumed only once.
            body = response.body().string();
            
            if (!TextUtils.isEmpty(body)) {
                NetworkCodeAndMsg logoutResult = JSON.parseObject(body, LogoutResult.class);
                
                if (logoutResult != null) {
                    int errorCode = logoutResult.code;
                    
                    if (errorCode == 0) {
                        SdkLog.logInfo("登出成功：" + request.account);
                        // Preferences are cleared before success is posted to the main thread, so
                        // the caller's handler runs after the local state is gone.
                        LiveRequests.clearPreferences();
                        ErrorHandler.getInstance().notifySuccess(request.result, "success");
                    } else {
                        // A true result means the request should be repeated; the arguments name
                        // the module and the operation and carry both province ids plus the server
                        // code and message.
                        boolean shouldRetry = request.queryClient.handleUpmError(
                                "登出",
                                "logout",
                                cachedProvinceId,
                                request.provinceIdThird,
                                errorCode, logoutResult.getMessage()
                        );
                        
                        if (shouldRetry) {
                            // The retry reissues the logout with the original arguments and the
                            // same result callback, so the final outcome reaches the same caller.
                            request.queryClient.logout(
                                    request.account,
                                    request.tvId,
                                    request.provinceIdThird,
                                    request.result);
                        } else {
                            SdkLog.logError("登出失败，logoutResult.code = " + logoutResult.code);
                            ErrorHandler.getInstance().dealUpmError("登出", logoutResult.code, logoutResult.getMessage(), request.result);
                        }
                    }
                    // Returning here limits the empty-data report below to bodies that are empty
                    // or that parse to null.
                    return;
                }
            }
            // Reached when the body is empty or fastjson yields null; it is reported with code
            // 0202 and an empty second code.
            ErrorHandler.getInstance().reportFailure("登出", request.result, "0202", "", "服务器返回的登出数据为空");
        } catch (Exception exception) {
            // Any exception while reading or parsing, including a missing body or malformed JSON,
            // is reported as 0202 with the raw body appended.
            ErrorHandler.getInstance().reportFailure("登出", request.result, "0202", "", StringUtils2.concat("无法解析的登出数据, content=", body));
            exception.printStackTrace();
        }
    }
}
