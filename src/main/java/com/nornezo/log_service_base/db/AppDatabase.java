/*
 * Builds the Room database that holds LogEntity rows, either in memory or in a file named
 * appdatabase, with SQLCipher's SupportFactory as the open helper. The passphrase comes from
 * PassphraseUtil.decrypt applied to a stored string and is handed to SupportFactory as UTF-8
 * bytes.
 */
package com.nornezo.log_service_base.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.nornezo.log_service_base.db.bean.LogEntityDao;

import net.sqlcipher.database.SupportFactory;

import sls.crypto.PassphraseUtil;

public abstract class AppDatabase extends RoomDatabase {

    public abstract LogEntityDao logEntityDao();

    /**
     * Any exception during setup, including passphrase handling, is printed and yields null
     * instead of a database.
     */
    public static AppDatabase newDatabase(Context context, boolean memory) {
        try {
            if (memory) {
                // In-memory variant: contents are lost when the process ends.
                return Room.inMemoryDatabaseBuilder(context.getApplicationContext(), AppDatabase.class).openHelperFactory(
                        new SupportFactory(PassphraseUtil.decrypt(PassphraseUtil.getKey(), "zITIs2TgDn76zYTmsatU/x3tL8WYSu2bIZhiGtfDAih=").getBytes("UTF-8")))
                        .allowMainThreadQueries() // 允许在主线程操作数据库，默认不允许
                        .build();
            } else {
                return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "appdatabase").openHelperFactory(
                        new SupportFactory(PassphraseUtil.decrypt(PassphraseUtil.getKey(), "zITIs2TgDn76zYTmsatU/x3tL8WYSu2bIZhiGtfDAih=").getBytes("UTF-8")))
                        .allowMainThreadQueries() // 允许在主线程操作数据库，默认不允许
                        .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
