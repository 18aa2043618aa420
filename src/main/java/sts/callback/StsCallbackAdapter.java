/*
 * Passes token results into the shared STSUtils. Either outcome clears its isRequesting flag
 * before notifying, and a success also stores the credentials there first.
 */
package sts.callback;

import com.nornezo.stshelper.Iinterface.StsServerInterface;
import com.nornezo.stshelper.STSUtils;
import com.nornezo.stshelper.bean.CredentialsBean;

public class StsCallbackAdapter implements StsServerInterface {
    public final STSUtils utils;

    public StsCallbackAdapter(STSUtils utils) {
        this.utils = utils;
    }

    @Override
    public void getTokenFailed(String code, String errorMessage) {
        utils.isRequesting = false;
        utils.notifyTokenFailed(code, errorMessage);
    }

    @Override
    public void getTokenSuccess(CredentialsBean bean) {
        utils.isRequesting = false;
        // Stored before notifyTokenSuccess so the listeners it reaches can already read
        // utils.credentials.
        utils.credentials = bean;
        utils.credentials.StsExpireTimeMs = bean.StsExpireTimeMs;

        // 此处是获取token成功的回调
        utils.notifyTokenSuccess(bean);

    }
}
