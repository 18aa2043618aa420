/*
 * Stand-in for the outside video-ad engine's ad view. The engine is not available, so no ad view
 * is ever handed out (WasuAdEngine.getVideoAd answers null); this class only gives the type its
 * members: it tracks its own play state and reports stop/skip to its listener.
 */
package com.nornezo.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import com.nornezo.ad.vast.model.AdExtension;

public class AdView extends RelativeLayout {

    /** What the engine says about a loaded ad. */
    public static class Property {
        public int duration;
        public String adId;
    }

    private final AdViewListener listener;
    private String adSpace;
    private AdExtension extension;
    private int totalTime;
    private int leftTime;
    private boolean paused;

    public AdView(Context context, AdViewListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setAdSpace(String adSpace) {
        this.adSpace = adSpace;
    }

    public String getAdSpace() {
        return adSpace;
    }

    public AdExtension getAdExtesion() {
        return extension;
    }

    public int getToatalTime() {
        return totalTime;
    }

    public int getLeftTime() {
        return leftTime;
    }

    public void pauseAd() {
        paused = true;
    }

    public void resumeAd() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void skipAD(String reason) {
        if (listener != null) {
            listener.AdSkipped();
        }
    }

    public void stopAd() {
        leftTime = 0;
        if (listener != null) {
            listener.AdStopped();
        }
    }

    public void destroyAd() {
        leftTime = 0;
    }
}
