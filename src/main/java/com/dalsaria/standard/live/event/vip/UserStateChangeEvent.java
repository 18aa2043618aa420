/*
 * Carries a user-state code and an optional payload as a plain mutable event object. Both values
 * can still be replaced after construction through the setters.
 */
package com.dalsaria.standard.live.event.vip;

public class UserStateChangeEvent {
    private int userState;
    private Object extraData;

    /**
     * Leaves extraData null, so receivers must cope with a missing payload.
     */
    public UserStateChangeEvent(int userState){
        this. userState = userState;
    }

    public UserStateChangeEvent(int userState, Object extraData){
        this. userState = userState;
        this.extraData = extraData;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }
}
