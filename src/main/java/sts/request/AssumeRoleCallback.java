/*
 * Handles the HTTP reply to the signed AssumeRole GET. Transport failures go to
 * StsNetworkUtils.notifyFailure. Otherwise the body is parsed with fastjson into a TokenBean, and
 * its Credentials get an absolute expiry in epoch milliseconds before being passed to
 * getTokenSuccess. Missing or unparsable content ends in getTokenFailed with code 0102.
 */
package sts.request;

import com.alibaba.fastjson.JSON;
import com.nornezo.stshelper.Iinterface.StsServerInterface;
import com.nornezo.stshelper.bean.CredentialsBean;
import com.nornezo.stshelper.bean.TokenBean;
import com.nornezo.stshelper.utils.STSLog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import sts.util.StsNetworkUtils;

public class AssumeRoleCallback implements Callback {

    public final StsServerInterface server;

    /**
     * The request argument is not kept; only the receiver of the outcome is stored.
     */
    public AssumeRoleCallback(AssumeRoleRequest request, StsServerInterface server) {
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

            TokenBean bean = JSON.parseObject(body, TokenBean.class);

            // A reply that parses but has no Credentials object, such as an error document, is
            // reported together with its raw body.
            if (bean == null || bean.Credentials == null) {
                server.getTokenFailed("0102", "java bean 为空, content = "+body);
            } else {
                CredentialsBean credentialsBean = bean.Credentials;
                // 过期时间为世界标准时间（UTC）

                try {
                    String expiration = credentialsBean.getExpiration();
                    // The expiry text ends in a literal Z, so the parser is pinned to UTC;
                    // otherwise the device zone would shift the result by its offset.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    Date date = sdf.parse(expiration);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    credentialsBean.StsExpireTimeMs = calendar.getTimeInMillis();

                } catch (ParseException e) {
                    e.printStackTrace();
                    STSLog.logError("无法转换的时间");
                    // 无法解析时默认15分钟后过期
                    credentialsBean.StsExpireTimeMs = System.currentTimeMillis() + 900 * 1000;

                }

                server.getTokenSuccess(bean.Credentials);

            }
        } catch (Exception e) {
            // Reached for an unreadable body, bad JSON, or an exception thrown from
            // getTokenSuccess itself, so the server can be told of a failure after a success.
            server.getTokenFailed("0102", "无法解析的数据");
            e.printStackTrace();
        }
    }
}
