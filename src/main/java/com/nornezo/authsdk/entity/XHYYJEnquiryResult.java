package com.nornezo.authsdk.entity;

import com.nornezo.module.datafetch.ObjectBase;

/**
 * Answer of the activity enquiry: whether the activity is open to the user.
 */
public class XHYYJEnquiryResult extends ObjectBase {
    public int code;
    public String description;
    public String activityId;
    public boolean joined;
    public String expireTime;
}
