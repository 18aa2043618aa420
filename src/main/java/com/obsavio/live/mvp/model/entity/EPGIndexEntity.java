/*
 * Holds the EPG index reply: epgParams carries loosely typed named values, uriConfig holds the
 * four service base URLs, and BaseEntity supplies the result state beside them.
 */
package com.obsavio.live.mvp.model.entity;

import java.util.Map;

/** EPG index: named parameters (live_drm_keyserver_info...) and the service hosts. */
public class EPGIndexEntity extends BaseEntity {
    /**
     * Values stay as the parser produced them, typed as Object, so each reader converts the entry
     * it needs, for example the live_drm_keyserver_info value into LiveDrmKeyserverInfo.
     */
    private Map<String, Object> epgParams;
    private UriConfig uriConfig;

    public Map<String, Object> getEpgParams() {
        return epgParams;
    }

    public void setEpgParams(Map<String, Object> epgParams) {
        this.epgParams = epgParams;
    }

    public UriConfig getUriConfig() {
        return uriConfig;
    }

    public void setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
    }

    /** Base URLs (ending in "/") of the services the HostType header picks. */
    public static class UriConfig {
        /**
         * Each URL is a String kept as sent; a host missing from the reply stays null.
         */
        private String aaaUrl;
        private String startUpUrl;
        private String mediaAssetsUrl;
        private String channelUrl;

        public String getAaaUrl() {
            return aaaUrl;
        }

        public void setAaaUrl(String aaaUrl) {
            this.aaaUrl = aaaUrl;
        }

        public String getStartUpUrl() {
            return startUpUrl;
        }

        public void setStartUpUrl(String startUpUrl) {
            this.startUpUrl = startUpUrl;
        }

        public String getMediaAssetsUrl() {
            return mediaAssetsUrl;
        }

        public void setMediaAssetsUrl(String mediaAssetsUrl) {
            this.mediaAssetsUrl = mediaAssetsUrl;
        }

        public String getChannelUrl() {
            return channelUrl;
        }

        public void setChannelUrl(String channelUrl) {
            this.channelUrl = channelUrl;
        }
    }
}
