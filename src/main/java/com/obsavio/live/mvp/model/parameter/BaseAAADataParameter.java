/*
 * Base of the AAA data objects: each field starts from Config when the object is built, and the
 * setters let a caller replace any of them before the object is serialized and signed.
 */
package com.obsavio.live.mvp.model.parameter;

import com.obsavio.live.config.Config;

/** Fields every AAA data JSON carries, read from Config when built. */
public class BaseAAADataParameter {
    /**
     * Field initializers copy Config at construction, so a later change to Config does not reach
     * an instance that is already built.
     */
    private String subProjectId = Config.SUB_PROJECT_ID;
    private String userToken = Config.USER_TOKEN;
    private String userId = Config.USER_ID;
    private String mac = Config.MAC;
    private String did = Config.DID;
    private String version = Config.VERSION;
    /**
     * Holds milliseconds since the epoch at construction; an instance reused for a later request
     * still carries its first stamp.
     */
    private long timestamp = System.currentTimeMillis();

    public String getSubProjectId() {
        return subProjectId;
    }

    public void setSubProjectId(String subProjectId) {
        this.subProjectId = subProjectId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
