package com.nornezo.ad.vast.util;

/** Ad server addresses; empty until the ad module is configured. */
public class AdUrlBuildType {
    /** VAST server asked for each ad position's creative. */
    public static String VAST_SERVER = "";
}
