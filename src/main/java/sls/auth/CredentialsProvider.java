package sls.auth;

/**
 * Supplies the keys that sign SLS requests.
 */
public abstract class CredentialsProvider {
    public abstract String getAccessKeyId();

    public abstract String getAccessKeySecret();

    /** The STS security token, or null for a plain access key. */
    public String getSecurityToken() {
        return null;
    }
}
