/*
 * Receives the outcome of a token refresh started by SlsClient.sendLog. On success it installs the
 * new credentials, posts each log parked in pendingLogs for upload, and then starts a new empty
 * list. On failure it only logs, so parked logs wait for a later successful refresh.
 */
package sls.client;

import com.nornezo.log_service_base.SLSLog;
import com.nornezo.log_service_base.model.STSCacheBean;
import com.nornezo.stshelper.Iinterface.StsServerInterface;
import com.nornezo.stshelper.bean.CredentialsBean;

import java.util.ArrayList;

/**
 * 从服务器中取得临时秘钥，刷新STS
 */

public class StsTokenListener implements StsServerInterface {

    public final SlsClient client;

    public StsTokenListener(SlsClient client) {
        this.client = client;
    }

    @Override
    public void getTokenFailed(String code, String msg) {
        SLSLog.logInfo("获取sts失败！code = " + code + " , msg = " + msg);
    }

    @Override
    public void getTokenSuccess(CredentialsBean bean) {
        SLSLog.logInfo("获取sts成功，" + " 过期时间：" + bean.StsExpireTimeMs);
        //更新凭证
        client.updateCredentials(bean);

        //重新发送等待凭证的日志
        for (STSCacheBean cachedLog : client.pendingLogs) {
            client.handler.post(new SendLogTask(client, cachedLog.log, cachedLog.ip));
        }
        client.pendingLogs = new ArrayList<>();
    }
}
