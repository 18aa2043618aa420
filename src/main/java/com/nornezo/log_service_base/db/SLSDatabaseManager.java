package com.nornezo.log_service_base.db;

import android.content.Context;

import com.nornezo.log_service_base.db.bean.LogEntityDao;

/**
 * Holds the single AppDatabase for the process and hands out its DAO; init must run first.
 */
public class SLSDatabaseManager {
    public static volatile AppDatabase gInstance;

    /**
     * The first successful call wins and later memory flags are ignored; if newDatabase returned
     * null, the next call tries again.
     */
    public static void init(Context context, boolean memory) {
        if (gInstance == null) {
            gInstance = AppDatabase.newDatabase(context, memory);
        }
    }

    public static LogEntityDao logEntityDao() {
        // Also thrown when init ran but database creation failed.
        if (gInstance == null) throw new IllegalStateException("init first");
        return gInstance.logEntityDao();
    }
}
