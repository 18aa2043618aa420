package com.nornezo.ad.yingpu;

import org.json.JSONObject;

/** Answer of the YingPu switch request. */
public interface YingPuParseListen {
    void onComplete(JSONObject result);

    void onFaile();

    void onCancle();
}
