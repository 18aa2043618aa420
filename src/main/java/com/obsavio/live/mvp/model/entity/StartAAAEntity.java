/*
 * Holds the item that StartAAAModel.getAppAuth emits; its three fields are Strings, and the
 * underscore name user_id is kept so it binds under that same property name.
 */
package com.obsavio.live.mvp.model.entity;

/** App licence: the user id, licence and the CAProxy token. */
public class StartAAAEntity {
    private String user_id;
    private String license;
    private String token;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
