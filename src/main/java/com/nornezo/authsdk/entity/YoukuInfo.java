package com.nornezo.authsdk.entity;

import com.nornezo.module.datafetch.ObjectBase;

/**
 * The partner (Youku) account id bound to the user (UPM 1102061).
 */
public class YoukuInfo extends ObjectBase {
    public int code;
    public String description;
    public String youkuId;
}
