package com.nornezo.stshelper.Iinterface;

import com.nornezo.stshelper.bean.STSConfig;

/**
 * One way of getting an STS token (Aliyun AssumeRole or the tvid token server).
 */
public interface ImplBase {
    void assumeRole(STSConfig stsConfig, StsServerInterface stsServerInterface);
}
