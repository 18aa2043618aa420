/*
 * Category rows go in one bean per call; neither the delete nor the read takes an argument, and
 * the read returns a list.
 */
package com.dalsaria.standard.live.db.dao;

import com.dalsaria.standard.live.db.table.CommonChannelSortBean;

import java.util.List;

/**
 * The cached category menu (ChannelSortBeanDao_Impl).
 */
public interface ChannelSortBeanDao {
    void insertChannelMenu(CommonChannelSortBean bean);

    void deleteChannelMenu();

    List<CommonChannelSortBean> getAllChannelMenu();
}
