package com.nornezo.ad.layer;

/** A layer ad was shown, removed, or its image failed. */
public interface ILayerAdStateInterface {
    void onStart();

    void onStop();

    void onError();
}
