package com.nornezo.ad.vast.model;

/** The extension block of a playing VAST ad: its ad id, type and click-through address. */
public class AdExtension {
    public String adId;
    public String type;
    public String clickThrough;
}
