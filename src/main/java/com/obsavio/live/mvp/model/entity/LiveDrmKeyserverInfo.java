/*
 * Carries the four key server settings of that EPG parameter as plain strings, with no checks or
 * defaults, so absent entries stay null.
 */
package com.obsavio.live.mvp.model.entity;

/** EPG parameter live_drm_keyserver_info: the CAProxy key server settings. */
public class LiveDrmKeyserverInfo {
    private String user;
    private String terminal;
    private String verification;
    private String aus_main;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getVerification() {
        return verification;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    /**
     * The getter and setter keep the underscore, so bean-style binding sees the property as
     * aus_main, the same name as the field.
     */
    public String getAus_main() {
        return aus_main;
    }

    public void setAus_main(String aus_main) {
        this.aus_main = aus_main;
    }
}
