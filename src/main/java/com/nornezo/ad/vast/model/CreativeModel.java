package com.nornezo.ad.vast.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One VAST creative: its media files, duration in ms, tracking URLs by event and click-through. */
public class CreativeModel {
    public String id;
    public int duration;
    public String clickThrough;
    public List<MediaFileModel> mediaFiles = new ArrayList<>();
    public Map<String, List<String>> trackingEvents = new HashMap<>();
}
