/*
 * Holds one set of temporary STS credentials as public fields named like the JSON members. The
 * four string members have getters and setters; StsExpireTimeMs has no accessor and is compared
 * against the clock by STSUtils.isTokenexpired.
 */
package com.nornezo.stshelper.bean;

/**
 * Temporary STS credentials; StsExpireTimeMs is the expiry in epoch milliseconds, worked out from
 * Expiration by the request's callback.
 */
public class CredentialsBean {
    public String AccessKeyId;
    public String AccessKeySecret;
    public String SecurityToken;
    public String Expiration;
    /**
     * Zero until set, which makes isTokenexpired report the token as expired.
     */
    public long StsExpireTimeMs;

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        AccessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        AccessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        SecurityToken = securityToken;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
    }
}
