/*
 * Receives a fetched CategoryItem list on success, or a message string on failure.
 */
package com.ixrevan.living.sdk.api.interfaces;

import com.ixrevan.living.sdk.api.model.CategoryItem;

import java.util.List;

/**
 * 获取频道分组列表
 */
public interface CategoryListener {

    void onGetSuccess(List<CategoryItem> list);

    void onGetFailed(String msg);
}
