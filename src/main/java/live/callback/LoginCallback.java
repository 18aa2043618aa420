/*
 * Handles the HTTP response of a silent login and routes the outcome to the caller through
 * ErrorHandler. An empty or unparseable body reports code 0202. A non-zero code or a missing user
 * key goes to UpmClient, which either allows a fresh login with the same context or leads to an
 * error report. On success, the ids and the user key are stored as preferences before the caller
 * gets the key.
 */
package live.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nornezo.iptv.upm.bean.LoginResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import live.api.LiveRequests;
import live.user.UserManager;
import live.util.ErrorHandler;
import live.util.SdkLog;

/**
 * 静默登录请求的回调
 */
public class LoginCallback implements Callback {

    public final LoginContext context;
    public final String location;

    public LoginCallback(LoginContext context, String location) {
        this.context = context;
        this.location = location;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport failures go straight to ErrorHandler with the caller's callback, and no retry
        // is made here.
        ErrorHandler.getInstance().handleNetworkFailure(context.callback, "登录", e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Declared outside the try so that the catch can put the raw body into its message.
        String content = "";
        try {
            content = response.body().string();
            if (TextUtils.isEmpty(content)) {
                ErrorHandler.getInstance().reportFailure("登录", context.callback,
                        "0202", "", "服务器返回的登录数据为空");
                return;
            }
            LoginResult loginResult = JSON.parseObject(content, LoginResult.class);
            if (loginResult == null) {
                ErrorHandler.getInstance().reportFailure("登录", context.callback,
                        "0202", "", "服务器返回的登录数据为空");
                return;
            }

            // An empty user key counts as failure even when the code is 0.
            if (loginResult.code != 0 || TextUtils.isEmpty(loginResult.getUserKey())) {
                UpmClient upmClient = context.upmClient;
                boolean canRetry = upmClient.handleUpmError("登录", "slientLogin", location, context.provinceIdThird, loginResult.code, loginResult.message);
                if (canRetry) {
                    // The retry sends the login again with the same context values and the
                    // original caller callback.
                    upmClient.login(context.thirdId, context.stbId, context.provinceIdThird, context.callback);
                } else {
                    SdkLog.logError("登录失败，loginResult.code = " + loginResult.code + " , userKey = " + loginResult.getUserKey());
                    ErrorHandler.getInstance().dealUpmError("登录", loginResult.code, loginResult.message, context.callback);
                }
            } else {
                LiveRequests.putPreference("thirdId", context.thirdId);
                LiveRequests.putPreference("location", location);
                // The stored stbId is the value UserManager resolves from the given stbId.
                String finalId = UserManager.getInstance().resolveTvid(context.stbId);
                LiveRequests.putPreference("stbId", finalId);
                LiveRequests.putPreference("wasuUserKey", loginResult.data.getUserKey());

                LiveRequests.putPreference("tvid", UserManager.getInstance().getInfo("key_tvid"));
                SdkLog.logInfo("登陆成功，三方id = " + context.thirdId);
                ErrorHandler.getInstance().notifySuccess(context.callback, loginResult.data.getUserKey());
            }
        } catch (Exception e) {
            // Any exception in the block, whether from parsing or from the calls after it, lands
            // here and is reported as unparseable data.
            String error = "无法解析的登录数据, content=" + content;
            ErrorHandler.getInstance().reportFailure("登录", context.callback, "0202", "", error);
            e.printStackTrace();
        }

    }
}
