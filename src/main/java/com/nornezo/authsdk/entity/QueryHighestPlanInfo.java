/*
 * Plain public-field holder for a plan result: status, category and plan ids, name, price and an
 * integer auto-subscribe flag.
 */
package com.nornezo.authsdk.entity;

public class QueryHighestPlanInfo {
    public int code;
    public String description;
    public String categoryId;
    public String planId;
    public String planName;
    public double price;
    public int autoSub;
}
