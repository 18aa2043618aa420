/*
 * Holds one update reply as public fields with setters and a few getters, plus a nested
 * DangbeimarketBean section. Update.handleUpdateInfo parses code as an integer and compares update
 * with the text Yes. The whole object is put into a Bundle as Serializable to reach UpdateDialog,
 * which is why the nested bean is Serializable too. Apart from dangbeimarket and the two
 * content_length ints, every field is a String.
 */
package com.dalsaria.update.bean;

import java.io.Serializable;

/**
 * 服务器返回的数据实体类
 */
public class UpdateInfo implements Serializable {
        /**
         * The fields are public and the setters assign them directly, so both routes write the
         * same state. The setters use camelCase names for the snake_case fields; for example,
         * setDbscDownUrl writes dbsc_downurl.
         */
        public String appkey;
        public String channel;
        /**
         * Update compares this with equals("Yes"), so any other text, including a different case,
         * means no update, and a null value makes that call throw.
         */
        public String update;
        public String is_mkt_upt;
        public String md5v;
        /**
         * Kept as text, but parsed with Integer.parseInt when compared with the installed version
         * code.
         */
        public String code;
        public String new_version;
        public String apk_url;

        public String size;
        /**
         * Stays 0 until setContentLength is called.
         */
        public int content_length;
        public String appid;
        public String appico;
        public String detail_url;
        public String update_log;
        public String reurl;
        public String update_mdl;
        public String dbsc_downurl;
        public String update_time;
        public String fromdb;
        public String app_name;

        public void setReUrl2(String reurl2) {
                this.reurl2 = reurl2;
        }

        /**
         * Written by setReUrl2, while setReUrl writes the separate reurl field.
         */
        public String reurl2;
        /**
         * This must stay Serializable, or serializing the outer object for the Bundle fails.
         */
        public DangbeimarketBean dangbeimarket;

        public void setCode(String code) {
                this.code = code;
        }

        public void setDbscDownUrl(String dbscDownUrl) {
                this.dbsc_downurl = dbscDownUrl;
        }

        public void setSize(String size) {
                this.size = size;
        }


        public String getUpdate() {
                return update;
        }

        public void setUpdate(String update) {
                this.update = update;
        }

        public void setUpdateLog(String updateLog) {
                this.update_log = updateLog;
        }

        public void setApkUrl(String apkUrl) {
                this.apk_url = apkUrl;
        }

        public String getApkUrl() {
                return apk_url;
        }

        public String getUpdateLog() {
                return update_log;
        }

        public void setUpdateMdl(String updateMdl) {
                this.update_mdl = updateMdl;
        }

        public void setUpdateTime(String updateTime) {
                this.update_time = updateTime;
        }

        public DangbeimarketBean getDangbeimarket() {
                return dangbeimarket;
        }

        public String getUpdateMdl() {
                return update_mdl;
        }

        public String getCode() {
                return code;
        }

        /**
         * Repeats several outer fields (appid, md5v, dbsc_downurl, reurl, reurl2 and
         * content_length) for the nested section, and adds dbpackage.
         */
        public static class DangbeimarketBean implements Serializable {
                public String appid;
                public String md5v;
                public String dbpackage;
                public String dbsc_downurl;
                public String reurl;
                public String reurl2;
                public int content_length;

                public void setReUrl2(String reurl2) {
                        this.reurl2 = reurl2;
                }

                public void setContentLength(int contentLength) {
                        this.content_length = contentLength;
                }

                public void setDbPackage(String dbPackage) {
                        this.dbpackage = dbPackage;
                }

                public void setAppId(String appid) {
                        this.appid = appid;
                }

                public void setDbscDownUrl(String dbscDownUrl) {
                        this.dbsc_downurl = dbscDownUrl;
                }

                public void setMd5(String md5) {
                        this.md5v = md5;
                }

                /**
                 * Fills dbpackage only when it is null or empty, then returns the resulting value.
                 * For example, with dbpackage empty and pkg a.b it stores and returns a.b, while
                 * with dbpackage x it returns x and ignores pkg. A null pkg turns an empty value
                 * into null.
                 */
                public String fillDbPackage(String pkg) {
                        if (this.dbpackage == null || this.dbpackage.length() < 1) {
                                this.dbpackage = pkg;
                        }
                        return this.dbpackage;
                }


                public void setReUrl(String reUrl) {
                        this.reurl = reUrl;
                }
        }

        public String getNewVersion() {
                return new_version;
        }
        public String getDetailUrl() {
                return detail_url;
        }

        public String getSize() {
                return size;
        }

        public void setMd5(String md5) {
                this.md5v = md5;
        }

        public void setAppKey(String appkey) {
                this.appkey = appkey;
        }

        public void setNewVersion(String newVersion) {
                this.new_version = newVersion;
        }

        public void setChannel(String channel) {
                this.channel = channel;
        }

        public void setReUrl(String reurl) {
                this.reurl = reurl;
        }

        public void setDetailUrl(String detail_url) {
                this.detail_url = detail_url;
        }

        public void setContentLength(int content_length) {
                this.content_length = content_length;
        }
        public void setFromDb(String flag) {
                this.fromdb = flag;
        }
        /**
         * Writes the appico field that getAppIcon returns.
         */
        public void setAppIcon(String id) {
                this.appico = id;
        }
        public void setIsMktUpt(String isMktUpt) {
                this.is_mkt_upt = isMktUpt;
        }
        public void setAppName(String appName) {
                this.app_name = appName;
        }

        public void setAppId(String id) {
                this.appid = id;
        }
        public String getFromDb() {
                return fromdb;
        }
        public String getIsMktUpt() {
                return is_mkt_upt;
        }

        public void setDangbeimarket(DangbeimarketBean bean) {
                this.dangbeimarket = bean;
        }
        public String getAppIcon() {
                return appico;
        }
}
