/*
 * Maps ChannelDetailBean objects to and from rows of the ChannelDetailBean table through Room on
 * the RoomDatabase given to the constructor. The constructor builds an insert adapter and a delete
 * adapter, each binding one bean into a reusable statement. insertChannelList and deleteChannel
 * run these over a whole list inside one transaction, so a failure part way leaves the table
 * unchanged. getChannelListByCateId rebuilds a bean column by column for each row of one category,
 * and it closes its cursor and query on every exit.
 */
package com.dalsaria.standard.live.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.dalsaria.standard.live.db.table.ChannelDetailBean;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ChannelListBeanDao_Impl implements ChannelListBeanDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT text and the bind step for one bean; it is built once and reused for each
   * insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChannelDetailBean;

  /**
   * Deletes by id alone, so the other fields of the bean are ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChannelDetailBean;

  public ChannelListBeanDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelDetailBean = new EntityInsertionAdapter<ChannelDetailBean>(__db) {
      @Override
      public String createQuery() {
        // The 17 placeholders follow the column list, and bind must fill them at the same
        // positions. nullif turns an id of 0 into NULL so the database picks the key, while any
        // other id is written as given. OR ABORT makes a clash on an existing key throw instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `ChannelDetailBean`(`id`,`channelId`,`name`,`categoryId`,`icon`,`num`,`caps`,`isCollect`,`isPay`,`saveTimeMill`,`maxShiftTime`,`currentProgramName`,`programId`,`isReplay`,`playUrl`,`sdkPlay`,`isShowLimitedFree`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelDetailBean value) {
        stmt.bindLong(1, value.getId());
        // A null String getter is bound with bindNull, because bindString cannot take null.
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategoryId());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
        stmt.bindLong(6, value.getNum());
        if (value.getCaps() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCaps());
        }
        stmt.bindLong(8, value.getIsCollect());
        if (value.getIsPay() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIsPay());
        }
        stmt.bindLong(10, value.getSaveTimeMill());
        if (value.getMaxShiftTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMaxShiftTime());
        }
        if (value.getCurrentProgramName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCurrentProgramName());
        }
        if (value.getProgramId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getProgramId());
        }
        final int _tmp;
        // isReplay, sdkPlay and isShowLimitedFree are stored as 1 or 0, and on reading any
        // non-zero value becomes true.
        _tmp = value.getIsReplay() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        if (value.getPlayUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPlayUrl());
        }
        final int _tmp_1;
        _tmp_1 = value.isSdkPlay() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isShowLimitedFree() ? 1 : 0;
        stmt.bindLong(17, _tmp_2);
      }
    };
    this.__deletionAdapterOfChannelDetailBean = new EntityDeletionOrUpdateAdapter<ChannelDetailBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ChannelDetailBean` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelDetailBean value) {
        // A bean whose id matches no row deletes nothing and raises no error.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertChannelList(List<ChannelDetailBean> lists) {
    // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back the
    // rows already written. For example, in a list of 5 beans where the 3rd clashes on id, none of
    // the 5 is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelDetailBean.insert(lists);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteChannel(List<ChannelDetailBean> beans) {
    __db.beginTransaction();
    try {
      // The whole list is deleted in one transaction, so on an exception no row is removed.
      __deletionAdapterOfChannelDetailBean.handleMultiple(beans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChannelDetailBean> getChannelListByCateId(String categoryId) {
    final String _sql = "SELECT * FROM channeldetailbean where categoryId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null category is bound as NULL, but categoryId=NULL is never true in SQL, so null returns
    // an empty list.
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; if a column is absent,
      // getColumnIndexOrThrow throws instead of letting fields be filled wrongly.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfCaps = _cursor.getColumnIndexOrThrow("caps");
      final int _cursorIndexOfIsCollect = _cursor.getColumnIndexOrThrow("isCollect");
      final int _cursorIndexOfIsPay = _cursor.getColumnIndexOrThrow("isPay");
      final int _cursorIndexOfSaveTimeMill = _cursor.getColumnIndexOrThrow("saveTimeMill");
      final int _cursorIndexOfMaxShiftTime = _cursor.getColumnIndexOrThrow("maxShiftTime");
      final int _cursorIndexOfCurrentProgramName = _cursor.getColumnIndexOrThrow("currentProgramName");
      final int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("programId");
      final int _cursorIndexOfIsReplay = _cursor.getColumnIndexOrThrow("isReplay");
      final int _cursorIndexOfPlayUrl = _cursor.getColumnIndexOrThrow("playUrl");
      final int _cursorIndexOfSdkPlay = _cursor.getColumnIndexOrThrow("sdkPlay");
      final int _cursorIndexOfIsShowLimitedFree = _cursor.getColumnIndexOrThrow("isShowLimitedFree");
      // The list is sized to the row count and comes back empty, not null, when nothing matches.
      final List<ChannelDetailBean> _result = new ArrayList<ChannelDetailBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelDetailBean _item;
        _item = new ChannelDetailBean();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setChannelId(_cursor.getString(_cursorIndexOfChannelId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setNum(_cursor.getInt(_cursorIndexOfNum));
        _item.setCaps(_cursor.getString(_cursorIndexOfCaps));
        _item.setIsCollect(_cursor.getInt(_cursorIndexOfIsCollect));
        _item.setIsPay(_cursor.getString(_cursorIndexOfIsPay));
        _item.setSaveTimeMill(_cursor.getLong(_cursorIndexOfSaveTimeMill));
        _item.setMaxShiftTime(_cursor.getString(_cursorIndexOfMaxShiftTime));
        _item.setCurrentProgramName(_cursor.getString(_cursorIndexOfCurrentProgramName));
        _item.setProgramId(_cursor.getString(_cursorIndexOfProgramId));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsReplay);
        _item.setIsReplay(_tmp != 0);
        _item.setPlayUrl(_cursor.getString(_cursorIndexOfPlayUrl));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSdkPlay);
        _item.setSdkPlay(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsShowLimitedFree);
        _item.setShowLimitedFree(_tmp_2 != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // This runs even when a lookup or read throws, so a failed call leaves neither the cursor
      // nor the query open.
      _cursor.close();
      _statement.release();
    }
  }
}
