/*
 * Pairs a programme guide entry id with a flag saying whether that entry is to be subscribed; both
 * fields can be changed after construction.
 */
package com.dalsaria.standard.live.event.play;

public class UserSubscribeEvent {

    private String epgId;
    private boolean isSureSubscribe;

    public UserSubscribeEvent(String epgId, boolean isSureSubscribe) {
        this.epgId = epgId;
        this.isSureSubscribe = isSureSubscribe;
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public boolean isSureSubscribe() {
        return isSureSubscribe;
    }

    public void setSureSubscribe(boolean sureSubscribe) {
        isSureSubscribe = sureSubscribe;
    }
}
