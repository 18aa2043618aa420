package com.nornezo.ad.layer;

import android.content.Context;

import com.media.IMediaControl;

/** Layer (corner/banner) ads over a playing video: check for a content, close. */
public interface ILayerAdInterface {
    void check(String ccid, String cid, String kidsId, IMediaControl mediaControl, Context activity);

    void close();
}
