/*
 * Plain holder of one VIP plan: a numeric id, display strings, and a nested Products object for
 * the billing side. Nothing is derived or checked, so each getter returns exactly what was last
 * set: null for an unset string or object, 0 for an unset id.
 */
package com.dalsaria.standard.live.bean;

/**
 * One VIP plan (GET /publics/viplist); products carries the billing plan behind it.
 */
public class MemberTypeBean {
    private int id;
    private String name;
    /**
     * price and oldPrice are stored as given strings; nothing here parses, compares or formats
     * them.
     */
    private String price;
    private String oldPrice;
    private String description;
    private String tag;
    /**
     * Null until set, so getProducts().getPlanId() needs a null check first.
     */
    private Products products;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Products getProducts() {
        return products;
    }

    public void setProducts(Products products) {
        this.products = products;
    }

    /**
     * Static nested type, so it can be built without an outer MemberTypeBean; its own price is
     * separate from the outer price, and nothing here keeps the two in step.
     */
    public static class Products {
        private String planName;
        private String planId;
        private String price;

        public String getPlanName() {
            return planName;
        }

        public void setPlanName(String planName) {
            this.planName = planName;
        }

        public String getPlanId() {
            return planId;
        }

        public void setPlanId(String planId) {
            this.planId = planId;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
