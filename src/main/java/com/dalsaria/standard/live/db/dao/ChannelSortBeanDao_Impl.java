/*
 * Stores and reads CommonChannelSortBean rows through Room. insertChannelMenu adds one bean in its
 * own transaction. deleteChannelMenu empties the table through one statement kept for reuse.
 * getAllChannelMenu returns one bean per distinct cateId, in ascending id order.
 */
package com.dalsaria.standard.live.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dalsaria.standard.live.db.table.CommonChannelSortBean;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ChannelSortBeanDao_Impl implements ChannelSortBeanDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCommonChannelSortBean;

  /**
   * Compiled once and shared across calls; each acquire must be matched by a release after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteChannelMenu;

  public ChannelSortBeanDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommonChannelSortBean = new EntityInsertionAdapter<CommonChannelSortBean>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif, so the database assigns the key. OR ABORT makes
        // a repeated id throw, and insertChannelMenu's transaction then ends without being marked
        // successful.
        return "INSERT OR ABORT INTO `CommonChannelSortBean`(`id`,`cateId`,`name`,`isPlay`,`requestTime`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommonChannelSortBean value) {
        stmt.bindLong(1, value.getId());
        if (value.getCateId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCateId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final int _tmp;
        // isPlay is stored as 1 or 0 and read back as true for any non-zero value.
        _tmp = value.isPlay() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getRequestTime());
      }
    };
    this.__preparedStmtOfDeleteChannelMenu = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement has no WHERE clause, so every row is removed.
        final String _query = "Delete FROM commonchannelsortbean";
        return _query;
      }
    };
  }

  @Override
  public void insertChannelMenu(CommonChannelSortBean bean) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCommonChannelSortBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteChannelMenu() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChannelMenu.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is handed back in the finally, after the transaction ends, so it is returned
      // even when the delete throws.
      __preparedStmtOfDeleteChannelMenu.release(_stmt);
    }
  }

  @Override
  public List<CommonChannelSortBean> getAllChannelMenu() {
    // GROUP BY cateId merges rows that share a cateId, so three saved beans with one cateId come
    // back as a single bean. Its other columns come from one row of that group, and the query does
    // not fix which row.
    final String _sql = "SELECT * FROM commonchannelsortbean  group by cateId order by id asc";
    // The query has no placeholders, so it is acquired with 0 arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCateId = _cursor.getColumnIndexOrThrow("cateId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfIsPlay = _cursor.getColumnIndexOrThrow("isPlay");
      final int _cursorIndexOfRequestTime = _cursor.getColumnIndexOrThrow("requestTime");
      final List<CommonChannelSortBean> _result = new ArrayList<CommonChannelSortBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CommonChannelSortBean _item;
        _item = new CommonChannelSortBean();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setCateId(_cursor.getString(_cursorIndexOfCateId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPlay);
        _item.setPlay(_tmp != 0);
        _item.setRequestTime(_cursor.getLong(_cursorIndexOfRequestTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
