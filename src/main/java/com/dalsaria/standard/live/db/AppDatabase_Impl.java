/*
 * Room database for the two channel cache tables. createOpenHelper supplies the schema callback
 * and opens SQLite through the configured factory; createInvalidationTracker watches both tables;
 * clearAllTables empties them in one transaction; and each DAO getter lazily builds a single _Impl
 * bound to this database. The string passed to RoomOpenHelper is the identity hash that Room
 * stores in the file and compares on open.
 */
package com.dalsaria.standard.live.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import com.dalsaria.standard.live.db.dao.ChannelListBeanDao;
import com.dalsaria.standard.live.db.dao.ChannelListBeanDao_Impl;
import com.dalsaria.standard.live.db.dao.ChannelSortBeanDao;
import com.dalsaria.standard.live.db.dao.ChannelSortBeanDao_Impl;

/**
 * Creates the two tables with the columns the DAO _Impl classes bind and read, and hands out one
 * DAO of each kind.
 */
@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile, so the double-checked locking in the getters hands other threads a fully built DAO.
   */
  private volatile ChannelSortBeanDao _channelSortBeanDao;

  private volatile ChannelListBeanDao _channelListBeanDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The number given to the Delegate is the schema version; Room compares it with the version of
    // an existing file to decide whether a migration is needed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names and types must match what the DAO _Impl classes bind and read. Primitive
        // fields map to NOT NULL columns and Strings to nullable TEXT; booleans such as isReplay
        // are stored as INTEGER 1 or 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CommonChannelSortBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cateId` TEXT, `name` TEXT, `isPlay` INTEGER NOT NULL, `requestTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChannelDetailBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelId` TEXT, `name` TEXT, `categoryId` TEXT, `icon` TEXT, `num` INTEGER NOT NULL, `caps` TEXT, `isCollect` INTEGER NOT NULL, `isPay` TEXT, `saveTimeMill` INTEGER NOT NULL, `maxShiftTime` TEXT, `currentProgramName` TEXT, `programId` TEXT, `isReplay` INTEGER NOT NULL, `playUrl` TEXT, `sdkPlay` INTEGER NOT NULL, `isShowLimitedFree` INTEGER NOT NULL)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CommonChannelSortBean`");
        _db.execSQL("DROP TABLE IF EXISTS `ChannelDetailBean`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened database in the base class and starts the invalidation tracker on it,
        // so observers hear about changes to the two tables.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
      }
    }, "dalsaria_live_data_v1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists both tables so that writes to either can be reported; a new table has to be named here
    // too.
    return new InvalidationTracker(this, "CommonChannelSortBean", "ChannelDetailBean");
  }

  @Override
  public void clearAllTables() {
    // Clearing runs blocking SQL, so it is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CommonChannelSortBean`");
      _db.execSQL("DELETE FROM `ChannelDetailBean`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL checkpoint writes the changes back to the main file.
      // VACUUM, which SQLite rejects inside a transaction, runs only when none is open and shrinks
      // the file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ChannelSortBeanDao getChannelMenuDao() {
    // Double-checked locking: the unsynchronised read serves every later call, and the second
    // check inside synchronized stops two threads from each building a DAO.
    if (_channelSortBeanDao != null) {
      return _channelSortBeanDao;
    } else {
      synchronized (this) {
        if (_channelSortBeanDao == null) {
          _channelSortBeanDao = new ChannelSortBeanDao_Impl(this);
        }
        return _channelSortBeanDao;
      }
    }
  }

  @Override
  public ChannelListBeanDao getChannelListBeanDao() {
    // Same lazy pattern as getChannelMenuDao, using the same lock on this database.
    if (_channelListBeanDao != null) {
      return _channelListBeanDao;
    } else {
      synchronized (this) {
        if (_channelListBeanDao == null) {
          _channelListBeanDao = new ChannelListBeanDao_Impl(this);
        }
        return _channelListBeanDao;
      }
    }
  }
}
