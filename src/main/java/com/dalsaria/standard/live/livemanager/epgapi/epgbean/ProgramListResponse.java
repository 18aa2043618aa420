/*
 * Maps a guide body to ProgramBean entries. Their epgName, startTime and endTime correspond to
 * CommonChannelProgramBean's name and start and end stamps.
 */
package com.dalsaria.standard.live.livemanager.epgapi.epgbean;

import java.util.List;

/**
 * Programme guide of a channel (GET /data/epg); times in ms.
 */
public class ProgramListResponse {
    /**
     * Stays null if the body lacks the list, so check it before iterating.
     */
    private List<ProgramBean> list;

    public List<ProgramBean> getList() {
        return list;
    }

    public void setList(List<ProgramBean> list) {
        this.list = list;
    }

    public static class ProgramBean {
        private String epgId;
        private String epgName;
        /**
         * Both times default to 0 when absent. The length of a programme is endTime minus
         * startTime; for example, an hour-long programme gives 3,600,000.
         */
        private long startTime;
        private long endTime;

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

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}
