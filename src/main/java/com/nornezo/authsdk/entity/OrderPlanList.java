package com.nornezo.authsdk.entity;

import com.nornezo.module.datafetch.ObjectBase;

import java.util.List;

/**
 * Plans on sale (UPM 1104122 / 1104130): id, name, price and length of each.
 */
public class OrderPlanList extends ObjectBase {
    public int code;
    public String description;
    public List<Plan> plans;

    public static class Plan {
        public String planId;
        public String planName;
        public String categoryBizId;
        public double price;
        public double originalPrice;
        public int validDays;
    }
}
