/*
 * Action strings that HeNanLiveRequest sends as its "action" request parameter.
 */
package com.dalsaria.standard.live.livemanager.area.henan;

public interface PlayType {

    //直播
    String LIVE = "live";
    String LIVETRY = "livetry";
    //回看
    String REVIEW = "review";
    //时移
    String TIMESHIFT = "timeshift";

}
