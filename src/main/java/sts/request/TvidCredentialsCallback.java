/*
 * Turns the reply to the tvId credential POST into a CredentialsBean. The body is parsed directly
 * as credentials, checked for an AccessKeyId, given an expiry in epoch milliseconds and passed to
 * getTokenSuccess. Transport errors go to StsNetworkUtils.notifyFailure, and other problems go to
 * getTokenFailed with code 0102.
 */
package sts.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nornezo.stshelper.Iinterface.StsServerInterface;
import com.nornezo.stshelper.bean.CredentialsBean;
import com.nornezo.stshelper.utils.STSLog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import sts.util.StsNetworkUtils;

public class TvidCredentialsCallback implements Callback {

    public final StsServerInterface server;

    public TvidCredentialsCallback(TvidTokenRequest tvidTokenRequest, StsServerInterface server) {
        this.server = server;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        StsNetworkUtils.notifyFailure(e, server);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            String body = response.body().string();

            CredentialsBean bean = JSON.parseObject(body, CredentialsBean.class);

            // An empty AccessKeyId marks the reply as unusable even when other fields parsed.
            if (bean == null || TextUtils.isEmpty(bean.getAccessKeyId())) {
                server.getTokenFailed("0102", "java bean 为空, content = "+body);
            } else {

                try {
                    String expiration = bean.getExpiration();
                    // No zone is set, so the expiry text is read in the device default zone,
                    // unlike the UTC parsing in AssumeRoleCallback.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date parse = sdf.parse(expiration);

                    bean.StsExpireTimeMs = parse.getTime();

                } catch (ParseException e) {
                    e.printStackTrace();
                    STSLog.logError("无法转换的时间");
                    // 无法解析时默认15分钟后过期
                    bean.StsExpireTimeMs = System.currentTimeMillis() + 900 * 1000;

                }

                server.getTokenSuccess(bean);

            }
        } catch (Exception e) {
            // Also catches exceptions thrown from getTokenSuccess, so the server can be told of a
            // failure after a success.
            server.getTokenFailed("0102", "无法解析的数据");
            e.printStackTrace();
        }
    }
}
