/*
 * Sets up the SQLite file behind the LogEntity log store. The open helper creates the table and
 * Room's master table when the file is first created, keeps the database on open and starts
 * invalidation tracking, and reports any existing schema as valid. The DAO is created once per
 * database object, and clearAllTables empties the table and then compacts the file.
 */
package com.nornezo.log_service_base.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.nornezo.log_service_base.db.bean.LogEntityDao;
import com.nornezo.log_service_base.db.bean.LogEntityDao_Impl;

import java.util.HashMap;
import java.util.Set;

/** Shaped like the database class that androidx Room 2.6 generates for AppDatabase (table LogEntity). */
public final class AppDatabase_Impl extends AppDatabase {
    private volatile LogEntityDao _logEntityDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1. The same hash string is passed as identity and legacy hash and is the
        // one written into room_master_table, so the stored hash matches the expected one.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `LogEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `endPoint` TEXT, `project` TEXT, `store` TEXT, `jsonString` TEXT, `timestamp` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'sls-log-1')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `LogEntity`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Keeps the opened database and lets the invalidation tracker set itself up on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports every schema as valid without inspecting db.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "sls-log-1", "sls-log-1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views are mapped; LogEntity is the only table watched for
        // changes.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "LogEntity");
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `LogEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint writes the WAL back into the main file, and VACUUM then shrinks it.
            // SQLite refuses VACUUM inside a transaction, hence the check. Being in finally, both
            // steps run even when the delete throws.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public LogEntityDao logEntityDao() {
        if (_logEntityDao != null) {
            return _logEntityDao;
        }
        // Double-checked: the volatile field lets later calls skip the lock, and the lock keeps
        // two threads from building two DAOs.
        synchronized (this) {
            if (_logEntityDao == null) {
                _logEntityDao = new LogEntityDao_Impl(this);
            }
            return _logEntityDao;
        }
    }
}
