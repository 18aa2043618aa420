package com.dalsaria.standard.live.db;

import android.arch.persistence.room.RoomDatabase;

import com.dalsaria.standard.live.db.dao.ChannelListBeanDao;
import com.dalsaria.standard.live.db.dao.ChannelSortBeanDao;

/**
 * The channel cache "dalsaria_live_data": tables CommonChannelSortBean and ChannelDetailBean
 * (version 1). Room.databaseBuilder finds AppDatabase_Impl by name.
 */
public abstract class AppDatabase extends RoomDatabase {

    public abstract ChannelSortBeanDao getChannelMenuDao();

    public abstract ChannelListBeanDao getChannelListBeanDao();
}
