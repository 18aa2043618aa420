/*
 * Plain string record of the remote control's OTA state from the settings provider, with one
 * getter and one setter per field. Nothing is validated or derived; in particular the digest is
 * only stored as given. One constructor leaves every field null, and the other fills in only the
 * local version.
 */
package com.dalsaria.lerad.entity.settings.remotecontrol;

/**
 * Remote-control OTA state as kept by the launcher settings provider.
 */
public class RemoteControlOtaProviderEntity implements java.io.Serializable {

    private String otaFilePath;
    private String otaManufactor;
    /**
     * Digest text stored as given; no hashing or comparison happens in this class.
     */
    private String md5Str;
    private String mark;
    private String otaVerName;
    private String localVerName;

    public RemoteControlOtaProviderEntity() {
    }

    /**
     * @param localVerName the version the remote control runs now
     */
    public RemoteControlOtaProviderEntity(String localVerName) {
        // Only the local version is set; every other field stays null until its setter runs.
        this.localVerName = localVerName;
    }

    public String getOtaFilePath() {
        return otaFilePath;
    }

    public void setOtaFilePath(String otaFilePath) {
        this.otaFilePath = otaFilePath;
    }

    public String getOtaManufactor() {
        return otaManufactor;
    }

    public void setOtaManufactor(String otaManufactor) {
        this.otaManufactor = otaManufactor;
    }

    public String getMd5Str() {
        return md5Str;
    }

    public void setMd5Str(String md5Str) {
        this.md5Str = md5Str;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getOtaVerName() {
        return otaVerName;
    }

    public void setOtaVerName(String otaVerName) {
        this.otaVerName = otaVerName;
    }

    public String getLocalVerName() {
        return localVerName;
    }

    public void setLocalVerName(String localVerName) {
        this.localVerName = localVerName;
    }
}
