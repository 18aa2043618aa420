/*
 * Holds the HuNan SDK's category list as id and name pairs, in list order, with no checks.
 */
package com.dalsaria.standard.live.livemanager.area.hunan.bean;

import java.util.List;

/**
 * HuNan SDK categories (GetCategorysById).
 */
public class LiveMenuBeanResponse {
    private List<CategoryListBean> categoryList;

    public List<CategoryListBean> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<CategoryListBean> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * One category; its id is the kind of value that ChannelBean.categoryId joins with "|".
     */
    public static class CategoryListBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
