/*
 * Holds the launcher's update record from the settings provider as ten strings, each with a plain
 * getter and setter and no checks. Flags, version numbers and paths all stay text, so every
 * comparison or conversion happens in the caller, and a field that was never set reads as null.
 */
package com.dalsaria.lerad.entity.settings.launcher;

/**
 * Launcher update state as kept by the launcher settings provider; needUpdate is "true"/"false".
 */
public class LauncherInfoProviderEntity implements java.io.Serializable {

    private String id;
    /**
     * Compare with "true".equals(needUpdate); that test also treats a null field as no update
     * needed.
     */
    private String needUpdate;
    private String downloadFilePath;
    private String packageName;
    private String versionName;
    /**
     * The version code is text, so comparing two codes as strings orders them by character:
     * "10".compareTo("9") is negative because '1' sorts before '9'. Parse the codes to numbers
     * before comparing versions.
     */
    private String versionCode;
    private String fileName;
    private String appName;
    private String icon;
    private String updateInfo;

    public LauncherInfoProviderEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(String needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }
}
