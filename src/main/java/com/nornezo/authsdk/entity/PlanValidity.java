package com.nornezo.authsdk.entity;

import com.nornezo.module.datafetch.ObjectBase;

/**
 * Whether the user's rights on a plan are valid, and until when (UPM 1104046).
 */
public class PlanValidity extends ObjectBase {
    public int code;
    public String description;
    public String planId;
    public boolean valid;
    public String expireTime;
}
