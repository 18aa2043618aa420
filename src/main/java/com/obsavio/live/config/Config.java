/*
 * Static SDK state shared by every caller: ids, auth results and the latest EPG index. The manage
 * views are built fresh on each getter call, so they always reflect the index last passed to
 * setEpgIndexEntity.
 */
package com.obsavio.live.config;

import com.obsavio.live.mvp.model.entity.EPGIndexEntity;
import com.obsavio.live.utils.AppUtils;

import java.util.Collections;
import java.util.Map;

/**
 * SDK-wide settings: the caller's ids, what app auth returned, and the EPG index (its parameters
 * and the hosts of the AAA, start-up, media-asset and channel services). Until the EPG index
 * names them, every host is the start-up host BASE_URL, which stays the Retrofit base URL.
 */
public class Config {
    public static final String BASE_URL = "http://epg.hunan.example/";

    public static String SUB_PROJECT_ID;
    public static String USER_TOKEN;
    public static String USER_ID;
    public static String LICENSE;
    public static String VERSION = "1.00.00.005";
    /**
     * Evaluated once when Config is first loaded, so a later MAC change is not picked up.
     */
    public static String MAC = AppUtils.getMac();
    public static String PARENT_VERSION;
    public static String DID;

    /**
     * Marked volatile so a view built on any thread sees the index stored by another thread.
     */
    private static volatile EPGIndexEntity epgIndexEntity;

    public static void setEpgIndexEntity(EPGIndexEntity entity) {
        epgIndexEntity = entity;
    }

    public static EpgParamsConfigManage getEpgParamsConfigManage() {
        return new EpgParamsConfigManage(epgIndexEntity);
    }

    public static EpgUriConfigManage getEpgUriConfigManage() {
        return new EpgUriConfigManage(epgIndexEntity == null ? null : epgIndexEntity.getUriConfig());
    }

    public static class EpgParamsConfigManage {
        private final Map<String, Object> params;

        EpgParamsConfigManage(EPGIndexEntity entity) {
            Map<String, Object> map = entity == null ? null : entity.getEpgParams();
            // A missing index or parameter map becomes an immutable empty map, so callers can
            // iterate without null checks but cannot add entries.
            params = map == null ? Collections.<String, Object>emptyMap() : map;
        }

        public Map<String, Object> getEpgParamsMap() {
            return params;
        }
    }

    public static class EpgUriConfigManage {
        private final EPGIndexEntity.UriConfig uri;

        EpgUriConfigManage(EPGIndexEntity.UriConfig uri) {
            this.uri = uri;
        }

        /**
         * Always the fixed base URL, whatever the index holds.
         */
        public String getBaseUrl() {
            return BASE_URL;
        }

        public String getAaaUrl() {
            // A null uri config and a null host are handled the same way, by falling back to
            // BASE_URL.
            return uri == null || uri.getAaaUrl() == null ? BASE_URL : uri.getAaaUrl();
        }

        public String getStartUpUrl() {
            return uri == null || uri.getStartUpUrl() == null ? BASE_URL : uri.getStartUpUrl();
        }

        public String getMediaAssetsUrl() {
            return uri == null || uri.getMediaAssetsUrl() == null ? BASE_URL : uri.getMediaAssetsUrl();
        }

        public String getChannelUrl() {
            return uri == null || uri.getChannelUrl() == null ? BASE_URL : uri.getChannelUrl();
        }
    }
}
