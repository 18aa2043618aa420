/*
 * Hand-written Room DAO for the LogEntity table that prepares its SQL once in the constructor and
 * wraps each write in a transaction. Insert and update bind all six columns in column order,
 * update adds the id again for its WHERE clause, and delete binds only the id. Reads go through a
 * cursor that copies each row into a new LogEntity and maps NULL columns to null fields.
 */
package com.nornezo.log_service_base.db.bean;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class LogEntityDao_Impl implements LogEntityDao {
    /**
     * Database that owns the transactions and compiled statements used below.
     */
    public final RoomDatabase __db;

    public final EntityInsertionAdapter __insertionAdapterOfLogEntity;

    public final EntityDeletionOrUpdateAdapter __deletionAdapterOfLogEntity;

    public final EntityDeletionOrUpdateAdapter __updateAdapterOfLogEntity;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LogEntityDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE: a row that conflicts on a constraint is replaced instead of failing
        // the insert.
        this.__insertionAdapterOfLogEntity = new EntityInsertionAdapter<LogEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `LogEntity`(`id`,`endPoint`,`project`,`store`,`jsonString`,`timestamp`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LogEntity value) {
                // Bind indexes are 1-based and follow the column list order; null fields must use
                // bindNull because bindLong and bindString take non-null values.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.endPoint == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.endPoint);
                }
                if (value.project == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.project);
                }
                if (value.store == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.store);
                }
                if (value.jsonString == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.jsonString);
                }
                if (value.timestamp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.timestamp);
                }
            }
        };
        // Deletes by id only; a null id binds NULL, and id = NULL is never true in SQL, so such an
        // entity deletes nothing.
        this.__deletionAdapterOfLogEntity = new EntityDeletionOrUpdateAdapter<LogEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `LogEntity` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LogEntity value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
            }
        };
        // The seventh placeholder is the WHERE id, so a row's id can only be changed to itself; OR
        // REPLACE resolves conflicts by replacing the conflicting row.
        this.__updateAdapterOfLogEntity = new EntityDeletionOrUpdateAdapter<LogEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `LogEntity` SET `id` = ?,`endPoint` = ?,`project` = ?,`store` = ?,`jsonString` = ?,`timestamp` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LogEntity value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.endPoint == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.endPoint);
                }
                if (value.project == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.project);
                }
                if (value.store == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.store);
                }
                if (value.jsonString == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.jsonString);
                }
                if (value.timestamp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.timestamp);
                }
                if (value.id == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.id);
                }
            }
        };
        // Shared statement reused across calls; acquire and release must be paired.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM LogEntity";
                return _query;
            }
        };
    }

    @Override
    public void deleteAll() {
        // Acquiring before the transaction and releasing in finally returns the statement even if
        // execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Reached only when the delete succeeds; otherwise endTransaction rolls the change
            // back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteRecordFromDB(LogEntity... entities) {
        __db.beginTransaction();
        try {
            // Rows are deleted one by one inside one transaction, so either all deletions stay or
            // none do; the affected-row count is discarded.
            __deletionAdapterOfLogEntity.handleMultiple(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(LogEntity... entities) {
        __db.beginTransaction();
        try {
            // All entities are inserted in one transaction; a failure on any of them rolls back
            // the whole batch.
            __insertionAdapterOfLogEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<LogEntity> queryRecordFromDB() {
        final String _sql = "SELECT * FROM LogEntity";
        // No bind arguments, hence 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Throws if a column is missing from the result, e.g. after a schema change.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfEndPoint = _cursor.getColumnIndexOrThrow("endPoint");
            final int _cursorIndexOfProject = _cursor.getColumnIndexOrThrow("project");
            final int _cursorIndexOfStore = _cursor.getColumnIndexOrThrow("store");
            final int _cursorIndexOfJsonString = _cursor.getColumnIndexOrThrow("jsonString");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            // Presized to the row count to avoid list growth.
            final List<LogEntity> _result = new ArrayList<LogEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogEntity _item;
                _item = new LogEntity();
                // getLong returns 0 for NULL, so isNull is checked first to keep null ids
                // distinct; getString already returns null for NULL.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                _item.endPoint = _cursor.getString(_cursorIndexOfEndPoint);
                _item.project = _cursor.getString(_cursorIndexOfProject);
                _item.store = _cursor.getString(_cursorIndexOfStore);
                _item.jsonString = _cursor.getString(_cursorIndexOfJsonString);
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _item.timestamp = null;
                } else {
                    _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor and pooled query are released even if mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int update(LogEntity... entities) {
        __db.beginTransaction();
        try {
            int _total = 0;
            // Count of rows actually changed; an entity whose id matches no row adds 0.
            _total += __updateAdapterOfLogEntity.handleMultiple(entities);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }
}
