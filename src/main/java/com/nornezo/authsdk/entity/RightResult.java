package com.nornezo.authsdk.entity;

import com.nornezo.module.datafetch.ObjectBase;

/**
 * Rights package received or activated for the box (tvid).
 */
public class RightResult extends ObjectBase {
    public int code;
    public String description;
    public String packageId;
    public boolean received;
    public String expireTime;
}
