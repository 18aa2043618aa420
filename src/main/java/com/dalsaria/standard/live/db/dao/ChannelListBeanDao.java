/*
 * Lets callers store channel rows in bulk, delete given rows, and read back the rows whose
 * categoryId equals a given value.
 */
package com.dalsaria.standard.live.db.dao;

import com.dalsaria.standard.live.db.table.ChannelDetailBean;

import java.util.List;

/**
 * The cached channels of each category (ChannelListBeanDao_Impl).
 */
public interface ChannelListBeanDao {
    void insertChannelList(List<ChannelDetailBean> lists);

    void deleteChannel(List<ChannelDetailBean> beans);

    List<ChannelDetailBean> getChannelListByCateId(String categoryId);
}
