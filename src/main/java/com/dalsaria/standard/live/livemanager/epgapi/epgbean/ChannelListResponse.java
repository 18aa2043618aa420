/*
 * Maps a channel-list body to ChannelBean entries. Each entry holds identity and display fields,
 * playback flags, the programme now airing and a direct HLS address. The nested classes are static
 * so a JSON mapper can create them on their own. Every field keeps its Java default when the body
 * omits it.
 */
package com.dalsaria.standard.live.livemanager.epgapi.epgbean;

import java.util.List;

/**
 * Channels of a category, or of an id list (POST /data/channel); channelNumber is numeric text, maxTimeShift in seconds.
 */
public class ChannelListResponse {
    /**
     * Null when the body has no list, so check it before iterating.
     */
    private List<ChannelBean> list;

    public List<ChannelBean> getList() {
        return list;
    }

    public void setList(List<ChannelBean> list) {
        this.list = list;
    }

    public static class ChannelBean {
        private String channelName;
        private String logo;
        /**
         * Held as text, so parse it before sorting: string order puts "10" before "9", while
         * numeric order puts 9 first.
         */
        private String channelNumber;
        private String channelId;
        /**
         * Booleans default to false when absent, so a missing showLimitedFree, replay or sdkPlay
         * flag reads as off.
         */
        private boolean showLimitedFree;
        private boolean replay;
        /**
         * Per the class comment this is in seconds, so multiply by 1000 before comparing it with
         * the ms guide times. For example, 7200 becomes 7,200,000 ms, which is two hours.
         */
        private long maxTimeShift;
        /**
         * Null when the body omits it, so check it before reading the current programme's id or
         * name.
         */
        private CurrentEpgBean currentEpg;
        /**
         * isPay is text, not a boolean, so test it with equals.
         */
        private String isPay;
        private boolean sdkPlay;
        /**
         * A ready stream address carried in the channel list itself. PlayUrlBeanResponse is a
         * separate source of addresses.
         */
        private String hlsurl;

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getChannelNumber() {
            return channelNumber;
        }

        public void setChannelNumber(String channelNumber) {
            this.channelNumber = channelNumber;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public boolean isShowLimitedFree() {
            return showLimitedFree;
        }

        public void setShowLimitedFree(boolean showLimitedFree) {
            this.showLimitedFree = showLimitedFree;
        }

        public boolean isReplay() {
            return replay;
        }

        public void setReplay(boolean replay) {
            this.replay = replay;
        }

        public long getMaxTimeShift() {
            return maxTimeShift;
        }

        public void setMaxTimeShift(long maxTimeShift) {
            this.maxTimeShift = maxTimeShift;
        }

        public CurrentEpgBean getCurrentEpg() {
            return currentEpg;
        }

        public void setCurrentEpg(CurrentEpgBean currentEpg) {
            this.currentEpg = currentEpg;
        }

        public String getIsPay() {
            return isPay;
        }

        public void setIsPay(String isPay) {
            this.isPay = isPay;
        }

        public boolean isSdkPlay() {
            return sdkPlay;
        }

        public void setSdkPlay(boolean sdkPlay) {
            this.sdkPlay = sdkPlay;
        }

        public String getHlsurl() {
            return hlsurl;
        }

        public void setHlsurl(String hlsurl) {
            this.hlsurl = hlsurl;
        }

        /**
         * Holds only the airing programme's id and name. Its start and end times have to come from
         * the guide entries.
         */
        public static class CurrentEpgBean {
            private String epgId;
            private String epgName;

            public String getEpgId() {
                return epgId;
            }

            public void setEpgId(String epgId) {
                this.epgId = epgId;
            }

            public String getEpgName() {
                return epgName;
            }

            public void setEpgName(String epgName) {
                this.epgName = epgName;
            }
        }
    }
}
