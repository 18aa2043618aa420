/*
 * Receives the result of the first STS token request and hands a successful token to its
 * SlsClient.
 */
package sls.client;

import com.nornezo.log_service_base.SLSLog;
import com.nornezo.stshelper.Iinterface.StsServerInterface;
import com.nornezo.stshelper.bean.CredentialsBean;

/**
 * The first STS token of a started SlsClient: it becomes the dispatcher's credentials.
 */
public class InitialStsListener implements StsServerInterface {
    public final SlsClient client;

    public InitialStsListener(SlsClient client) {
        this.client = client;
    }

    @Override
    public void getTokenFailed(String code, String msg) {
        // A failure is only logged; this method leaves the client's credentials as they were.
        SLSLog.logError("初始化获取sts失败！code = " + code + " , msg = " + msg);
    }

    @Override
    public void getTokenSuccess(CredentialsBean bean) {
        SLSLog.logInfo("初始化获取sts成功，过期时间：" + bean.StsExpireTimeMs);
        // The bean is passed on whole, expiry included.
        client.updateCredentials(bean);
    }
}
