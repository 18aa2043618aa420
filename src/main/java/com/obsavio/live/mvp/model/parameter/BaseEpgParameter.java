/*
 * Common EPG form fields taken from Config at construction: the same project, version, mac and did
 * values as BaseAAADataParameter, but without the user fields or a timestamp.
 */
package com.obsavio.live.mvp.model.parameter;

import com.obsavio.live.config.Config;

/** EPGIndex form, read from Config when built. */
public class BaseEpgParameter {
    /**
     * These values are copied once when the object is built; a later Config change does not update
     * this instance.
     */
    private String subProjectId = Config.SUB_PROJECT_ID;
    private String version = Config.VERSION;
    private String mac = Config.MAC;
    private String did = Config.DID;

    public String getSubProjectId() {
        return subProjectId;
    }

    public void setSubProjectId(String subProjectId) {
        this.subProjectId = subProjectId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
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
}
