/*
 * Receives a fetched ChannelItem list on success, or a message string on failure.
 */
package com.ixrevan.living.sdk.api.interfaces;

import com.ixrevan.living.sdk.api.model.ChannelItem;

import java.util.List;

/**
 * 获取频道列表
 */
public interface ChannelListener {

    void onGetSuccess(List<ChannelItem> list);

    void onGetFailed(String msg);
}
