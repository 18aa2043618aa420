/*
 * Holds one STS key pair and its security token; the fields are final, so each new token needs a
 * new instance handed to the dispatcher.
 */
package sls.auth;

/**
 * Temporary STS keys with their security token; empty until the first token arrives.
 */
public class StsCredentials extends CredentialsProvider {
    public final String accessKeyId;
    public final String accessKeySecret;
    public final String securityToken;

    public StsCredentials() {
        // All three values are null, so RequestDispatcher.dispatch throws "no credentials yet"
        // while this instance is in use.
        this(null, null, null);
    }

    public StsCredentials(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    @Override
    public String getAccessKeyId() {
        return accessKeyId;
    }

    @Override
    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    @Override
    public String getSecurityToken() {
        return securityToken;
    }
}
