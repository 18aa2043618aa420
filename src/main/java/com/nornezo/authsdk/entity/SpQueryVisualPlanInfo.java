/*
 * Response holder with a status code and description plus a list of virtual packages, each with
 * its own nested list of plan entries.
 */
package com.nornezo.authsdk.entity;

import java.util.List;

public class SpQueryVisualPlanInfo {
    public int code;
    public String description;
    public List<DataBean> data;

    /**
     * One virtual package, with its id, its name and the plans grouped under it.
     */
    public static class DataBean {

        public String virtualPackageId;
        public String virtualPackageName;
        public List<PlanDatasBean> planDatas;
        /**
         * One plan inside a package, with category and plan ids, name, description, integer price,
         * site, type and creation time.
         */
        public static class PlanDatasBean {
            public String categoryBizId;
            public String planBizId;
            public String planName;
            public String description;
            public int price;
            public String siteId;
            public int type;
            public long createTime;
        }
    }
}
