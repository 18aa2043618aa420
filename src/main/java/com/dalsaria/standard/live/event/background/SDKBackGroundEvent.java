package com.dalsaria.standard.live.event.background;

/**
 * The app went to the background ("0") or came back ("1").
 */
public class SDKBackGroundEvent {
    private String sdkStatus;

    public SDKBackGroundEvent(String sdkStatus) {
        this.sdkStatus = sdkStatus;
    }

    public String getSdkStatus() {
        return sdkStatus;
    }
}
