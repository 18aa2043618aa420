/*
 * Stand-in for the outside video-ad engine (head/middle/tail video ads). The engine and its ad
 * service are not available: it keeps the ad parameters it is given and has no video ads, so
 * players go straight to the programme.
 */
package com.nornezo.ad;

import java.util.HashMap;
import java.util.Map;

public class WasuAdEngine {

    /** A surface that may show video ads. */
    public interface VideoSurface {
        String getSurfaceId();
    }

    private static WasuAdEngine instance;
    private final Map<String, String> params = new HashMap<>();
    public int refreshCount;

    public static synchronized WasuAdEngine getInstance() {
        if (instance == null) {
            instance = new WasuAdEngine();
        }
        return instance;
    }

    public void refreshParams(Map<String, String> map, boolean sync) {
        if (map != null) {
            params.putAll(map);
        }
    }

    public Map<String, String> getParams() {
        return new HashMap<>(params);
    }

    public void refreshAD() {
        refreshCount++;
    }

    public void removeDirectP() {
    }

    public boolean hasHeadVideoAd() {
        return false;
    }

    public boolean hasTailVideoAd(int duration) {
        return false;
    }

    /** No ad engine: no video ad for any slot (position 0 head, -1 tail, else middle). */
    public AdView getVideoAd(VideoSurface surface, int position, int duration, String tip, AdViewListener listener) {
        return null;
    }
}
