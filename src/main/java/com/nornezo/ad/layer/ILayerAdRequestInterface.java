package com.nornezo.ad.layer;

import org.json.JSONObject;

/** Answer of a layer-ad strategy request. */
public interface ILayerAdRequestInterface {
    void onComplete(JSONObject json);

    void onFaile();

    void onCancle();
}
