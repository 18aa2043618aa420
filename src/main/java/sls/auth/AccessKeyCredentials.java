/*
 * Credentials from one access key id and secret fixed at construction; it keeps the base
 * getSecurityToken, so requests signed with it carry no x-acs-security-token header.
 */
package sls.auth;

/**
 * A fixed access key pair.
 */
public class AccessKeyCredentials extends CredentialsProvider {
    public final String accessKeyId;
    public final String accessKeySecret;

    public AccessKeyCredentials(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    @Override
    public String getAccessKeyId() {
        return accessKeyId;
    }

    @Override
    public String getAccessKeySecret() {
        return accessKeySecret;
    }
}
