/*
 * Holds the HuNan SDK's programme guide grouped by day. Each DatasBean has a day string and its
 * ScheduleListBean entries, whose begin and end are times within that day. A reader gets a full
 * timestamp by appending a time to its day and parsing the result, as
 * DateFormatUtil.parseDayAndTime does.
 */
package com.dalsaria.standard.live.livemanager.area.hunan.bean;

import java.util.List;

/**
 * HuNan SDK programme guide (GetPlaybillsByChannelId): per day, begin/end times appended to the day string.
 */
public class ProgramBeanResponse {
    private List<DatasBean> datas;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    public static class DatasBean {
        /**
         * Eight digits, year then month then day, the text that times are appended to.
         */
        private String day;
        private List<ScheduleListBean> scheduleList;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public List<ScheduleListBean> getScheduleList() {
            return scheduleList;
        }

        public void setScheduleList(List<ScheduleListBean> scheduleList) {
            this.scheduleList = scheduleList;
        }

        public static class ScheduleListBean {
            private String channelId;
            private String id;
            private String name;
            /**
             * Example: an eight-digit day string and "203000" joined give the fourteen digits that
             * parseDayAndTime reads as yyyyMMddHHmmss.
             */
            private String beginTime;
            /**
             * Joined to the same day string as beginTime to get a full time.
             */
            private String endTime;
            /**
             * A string flag; its values are not checked here.
             */
            private String canReplay;

            public String getChannelId() {
                return channelId;
            }

            public void setChannelId(String channelId) {
                this.channelId = channelId;
            }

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

            public String getBeginTime() {
                return beginTime;
            }

            public void setBeginTime(String beginTime) {
                this.beginTime = beginTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public String getCanReplay() {
                return canReplay;
            }

            public void setCanReplay(String canReplay) {
                this.canReplay = canReplay;
            }
        }
    }
}
