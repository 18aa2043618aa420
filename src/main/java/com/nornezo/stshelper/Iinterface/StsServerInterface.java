package com.nornezo.stshelper.Iinterface;

import com.nornezo.stshelper.bean.CredentialsBean;

/**
 * Outcome of one STS token request.
 */
public interface StsServerInterface {
    void getTokenFailed(String code, String msg);

    void getTokenSuccess(CredentialsBean bean);
}
