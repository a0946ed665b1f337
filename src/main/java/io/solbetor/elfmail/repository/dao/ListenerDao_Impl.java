/*
 * Implements ListenerDao on a RoomDatabase for a table keyed by an int id with three nullable text
 * columns. The constructor builds a replacing insert adapter and a shared delete-all statement.
 * insert and deleteAllListeners each run inside a transaction that rolls back if an exception
 * escapes, and getFirst reads one row through a pooled query closed in finally.
 */
package io.solbetor.elfmail.repository.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.solbetor.elfmail.repository.entity.Listener;

public final class ListenerDao_Impl implements ListenerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfListener;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllListeners;

  public ListenerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfListener = new EntityInsertionAdapter<Listener>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites any row already holding the same id instead of failing the insert.
        return "INSERT OR REPLACE INTO `Listener`(`id`,`kidCollection`,`listeners`,`parent`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Listener value) {
        // The int id is bound as a long. Unlike the Elf insert, it is not wrapped in nullif, so an
        // id of 0 is stored as 0.
        stmt.bindLong(1, value.getId());
        if (value.getKidCollection() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKidCollection());
        }
        if (value.getListeners() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getListeners());
        }
        if (value.getParent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParent());
        }
      }
    };
    // Shared statement; deleteAllListeners acquires it before use and releases it in finally.
    this.__preparedStmtOfDeleteAllListeners = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM listener";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Listener listener) {
    // A failure inside the adapter skips setTransactionSuccessful, so endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfListener.insert(listener);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllListeners() {
    // Release happens after endTransaction in finally, so the shared statement is returned whether
    // or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllListeners.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllListeners.release(_stmt);
    }
  }

  @Override
  public Listener getFirst() {
    // Without ORDER BY, which row comes back is up to SQLite when several exist; callers get null
    // for an empty table.
    final String _sql = "SELECT * FROM listener LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfKidCollection = _cursor.getColumnIndexOrThrow("kidCollection");
      final int _cursorIndexOfListeners = _cursor.getColumnIndexOrThrow("listeners");
      final int _cursorIndexOfParent = _cursor.getColumnIndexOrThrow("parent");
      final Listener _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpKidCollection;
        _tmpKidCollection = _cursor.getString(_cursorIndexOfKidCollection);
        final String _tmpListeners;
        _tmpListeners = _cursor.getString(_cursorIndexOfListeners);
        final String _tmpParent;
        _tmpParent = _cursor.getString(_cursorIndexOfParent);
        // All four columns go through the constructor, and NULL text columns arrive as null
        // Strings.
        _result = new Listener(_tmpId,_tmpKidCollection,_tmpListeners,_tmpParent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
