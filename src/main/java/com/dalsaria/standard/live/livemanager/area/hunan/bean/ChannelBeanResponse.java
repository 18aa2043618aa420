/*
 * Holds the HuNan SDK's channel list as nested beans. Each ChannelBean keeps its values as
 * strings, even the number, the shift window and the pay flag. It may also carry a
 * CurrPlaybillBean with the id and name of one programme. No field is parsed or checked here, so
 * readers convert and null-check each value themselves.
 */
package com.dalsaria.standard.live.livemanager.area.hunan.bean;

import java.util.List;

/**
 * HuNan SDK channels (GetChannelsList); categoryId is a "|"-separated list, callsign the icon.
 */
public class ChannelBeanResponse {
    private List<ChannelBean> channelList;

    public List<ChannelBean> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<ChannelBean> channelList) {
        this.channelList = channelList;
    }

    /**
     * One channel as the SDK sends it; its categories come as one joined string rather than a
     * list.
     */
    public static class ChannelBean {
        private String channelName;
        private String callsign;
        /**
         * A string, so any numeric sorting or parsing is the reader's job, and a non-numeric value
         * stays as sent.
         */
        private String channelNumber;
        private String channelId;
        /**
         * Kept as text, like the max shift time the Sichuan code writes into ChannelDetailBean.
         */
        private String maxShiftTime;
        private CurrPlaybillBean currPlaybill;
        /**
         * Several ids in one string, e.g. "1|4|7", so a reader splits on "|" before matching one
         * category id.
         */
        private String categoryId;
        /**
         * A string flag rather than a boolean; its values are not checked here.
         */
        private String isPay;

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getCallsign() {
            return callsign;
        }

        public void setCallsign(String callsign) {
            this.callsign = callsign;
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

        public String getMaxShiftTime() {
            return maxShiftTime;
        }

        public void setMaxShiftTime(String maxShiftTime) {
            this.maxShiftTime = maxShiftTime;
        }

        public CurrPlaybillBean getCurrPlaybill() {
            return currPlaybill;
        }

        public void setCurrPlaybill(CurrPlaybillBean currPlaybill) {
            this.currPlaybill = currPlaybill;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getIsPay() {
            return isPay;
        }

        public void setIsPay(String isPay) {
            this.isPay = isPay;
        }

        /**
         * The object held in currPlaybill; that field is null unless set.
         */
        public static class CurrPlaybillBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
