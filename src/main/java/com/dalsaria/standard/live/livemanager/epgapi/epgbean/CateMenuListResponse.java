/*
 * Maps the category endpoint's body to a list of id and name pairs. getCateMenuList answers with
 * CommonChannelSortBean rows built from sources like this.
 */
package com.dalsaria.standard.live.livemanager.epgapi.epgbean;

import java.util.List;

/**
 * Categories of the API host's channel menu (GET /data/category).
 */
public class CateMenuListResponse {
    /**
     * Starts null and stays null unless the body sets it, so check it before iterating.
     */
    private List<CateMenuBean> list;

    public List<CateMenuBean> getList() {
        return list;
    }

    public void setList(List<CateMenuBean> list) {
        this.list = list;
    }

    /**
     * The class is static nested so a JSON mapper can create it without an outer instance.
     */
    public static class CateMenuBean {
        private String categoryId;
        private String categoryName;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }
    }
}
