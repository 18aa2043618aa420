package com.nornezo.ad.layer;

import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * One scheduled layer ad: position id, type (0 banner, 1 corner), start and display time in ms,
 * its image and tracking URLs, and the view while it shows.
 */
public class LayerAdDataBean {
    public String pos;
    public int product_ad_type;
    public String product_show_type;
    public int start_time;
    /** Display time in ms; a VAST duration of 5 to 20 s replaces it. */
    public int time = 10000;
    public String corner_img;
    public boolean isshow;
    public View view;
    public Map<String, List<String>> trackingEvents;
}
