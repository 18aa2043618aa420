package com.nornezo.authsdk.entity;

import com.nornezo.module.datafetch.ObjectBase;

import java.util.List;

/**
 * The user's orders (UPM 1104029): plan, order time, expiry and state of each.
 */
public class UserOrderPlan extends ObjectBase {
    public int code;
    public String description;
    public List<Order> orders;

    public static class Order {
        public String orderId;
        public String planId;
        public String planName;
        public String orderTime;
        public String expireTime;
        public String status;
    }
}
