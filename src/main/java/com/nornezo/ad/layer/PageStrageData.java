package com.nornezo.ad.layer;

/** The page strategy of layer ads: whether they are open and where strategies come from. */
public class PageStrageData {
    public boolean open;
    public String strategyUrl;
    public String vastServer;
}
