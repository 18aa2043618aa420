/*
 * Request holder carrying one category business id, which the constructor sets.
 */
package com.nornezo.authsdk.entity;

public class PlanExpireQueryBean {
    public PlanExpireQueryBean(String categoryBizId) {
        this.categoryBizId = categoryBizId;
    }

    public String categoryBizId;
}
