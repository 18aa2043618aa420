/*
 * Stand-in for the YingPu (videoyi) in-video ad SDK, an outside library that is not available. It
 * keeps what the app gives it (layout, box and content ids, listeners) and the play positions it
 * is fed, shows nothing and fetches nothing.
 */
package com.videoyi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

public class VdySdk {
    private static VdySdk instance;
    public static AdListener adlistener;

    public ViewGroup container;
    public int width;
    public int height;
    public String tvid;
    public String columnId;
    public String tvid9;
    public String mid;
    public String cpid;
    public AdUrlListener adUrlListener;
    public volatile int lastPosition = -1;
    public boolean closed;

    public final Handler MovieHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            lastPosition = msg.what;
        }
    };

    public static synchronized VdySdk getInstance() {
        if (instance == null) {
            instance = new VdySdk();
        }
        return instance;
    }

    public void initLayout(Context context, ViewGroup container, int width, int height) {
        this.container = container;
        this.width = width;
        this.height = height;
        closed = false;
    }

    public void setParams(String tvid, String columnId, String tvid9) {
        this.tvid = tvid;
        this.columnId = columnId;
        this.tvid9 = tvid9;
    }

    public void sethttp(String mid, String cpid) {
        this.mid = mid;
        this.cpid = cpid;
    }

    public void setAdUrlListener(AdUrlListener listener) {
        adUrlListener = listener;
    }

    public void switchScreen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void closeCurrentAd() {
        closed = true;
    }
}
