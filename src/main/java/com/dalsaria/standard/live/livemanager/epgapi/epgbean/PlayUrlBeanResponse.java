/*
 * Maps the play-URL body to protocols, each holding transcodes with one URL each. Reaching an
 * address therefore takes two list lookups.
 */
package com.dalsaria.standard.live.livemanager.epgapi.epgbean;

import java.util.List;

/**
 * Play addresses of a channel (GET /data/playurl): the first transcode URL of the first protocol is played.
 */
public class PlayUrlBeanResponse {
    /**
     * Either list may be null or empty. A reader taking protocol.get(0).getTranscode().get(0) must
     * check both lists first, or the call throws.
     */
    private List<ProtocolBean> protocol;

    public List<ProtocolBean> getProtocol() {
        return protocol;
    }

    public void setProtocol(List<ProtocolBean> protocol) {
        this.protocol = protocol;
    }

    public static class ProtocolBean {
        private List<TranscodeBean> transcode;

        public List<TranscodeBean> getTranscode() {
            return transcode;
        }

        public void setTranscode(List<TranscodeBean> transcode) {
            this.transcode = transcode;
        }

        public static class TranscodeBean {
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
