/*
 * Implements KidListenerDao on a RoomDatabase, with String-keyed rows whose five text columns may
 * each be NULL. A replacing insert adapter and a shared delete-all statement are built once in the
 * constructor. The write methods wrap their work in a transaction that rolls back if anything
 * throws. The read methods acquire a pooled query, map rows by column name to KidListener objects
 * and release the cursor and query in finally.
 */
package io.solbetor.elfmail.repository.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.solbetor.elfmail.repository.entity.KidListener;

import java.util.ArrayList;
import java.util.List;

public final class KidListenerDao_Impl implements KidListenerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfKidListener;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllKidListeners;

  public KidListenerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKidListener = new EntityInsertionAdapter<KidListener>(__db) {
      @Override
      public String createQuery() {
        // The insert names the table KidListener, while the queries use kidlistener. SQLite table
        // names ignore case, so both refer to the same table.
        return "INSERT OR REPLACE INTO `KidListener`(`id`,`audioBucket`,`imageBucket`,`messages`,`profile`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KidListener value) {
        // Each of the five values is bound as SQL NULL when its getter returns null, so a listener
        // with a null id is stored with a NULL key.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getAudioBucket() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAudioBucket());
        }
        if (value.getImageBucket() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageBucket());
        }
        if (value.getMessages() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessages());
        }
        if (value.getProfile() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProfile());
        }
      }
    };
    // Shared compiled statement; deleteAllKidListeners acquires it and must release it after each
    // use.
    this.__preparedStmtOfDeleteAllKidListeners = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM kidlistener";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final KidListener... kidListeners) {
    // One transaction covers the whole varargs batch. If one row fails, the rows already written
    // in this call are rolled back.
    __db.beginTransaction();
    try {
      // Each listener is inserted in array order with OR REPLACE, so if two share an id in one
      // call, the later one overwrites the earlier.
      __insertionAdapterOfKidListener.insert(kidListeners);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllKidListeners() {
    // Acquired before the transaction and released in finally after endTransaction, so the
    // statement goes back even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllKidListeners.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllKidListeners.release(_stmt);
    }
  }

  @Override
  public List<KidListener> getAll() {
    // Returns every row in an ArrayList sized from the cursor count; an empty table gives an empty
    // list, not null.
    final String _sql = "SELECT * FROM kidlistener";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Lookup by name throws if a column is missing, so these names must match the table's
      // columns exactly.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAudioBucket = _cursor.getColumnIndexOrThrow("audioBucket");
      final int _cursorIndexOfImageBucket = _cursor.getColumnIndexOrThrow("imageBucket");
      final int _cursorIndexOfMessages = _cursor.getColumnIndexOrThrow("messages");
      final int _cursorIndexOfProfile = _cursor.getColumnIndexOrThrow("profile");
      final List<KidListener> _result = new ArrayList<KidListener>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final KidListener _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpAudioBucket;
        _tmpAudioBucket = _cursor.getString(_cursorIndexOfAudioBucket);
        final String _tmpImageBucket;
        _tmpImageBucket = _cursor.getString(_cursorIndexOfImageBucket);
        final String _tmpMessages;
        _tmpMessages = _cursor.getString(_cursorIndexOfMessages);
        final String _tmpProfile;
        _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
        // All five columns pass straight to the constructor, and a NULL column arrives as a null
        // String.
        _item = new KidListener(_tmpId,_tmpAudioBucket,_tmpImageBucket,_tmpMessages,_tmpProfile);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public KidListener getFirst() {
    // Without ORDER BY, SQLite decides which row is first; an empty table returns null.
    final String _sql = "SELECT * FROM kidlistener LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAudioBucket = _cursor.getColumnIndexOrThrow("audioBucket");
      final int _cursorIndexOfImageBucket = _cursor.getColumnIndexOrThrow("imageBucket");
      final int _cursorIndexOfMessages = _cursor.getColumnIndexOrThrow("messages");
      final int _cursorIndexOfProfile = _cursor.getColumnIndexOrThrow("profile");
      final KidListener _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpAudioBucket;
        _tmpAudioBucket = _cursor.getString(_cursorIndexOfAudioBucket);
        final String _tmpImageBucket;
        _tmpImageBucket = _cursor.getString(_cursorIndexOfImageBucket);
        final String _tmpMessages;
        _tmpMessages = _cursor.getString(_cursorIndexOfMessages);
        final String _tmpProfile;
        _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
        _result = new KidListener(_tmpId,_tmpAudioBucket,_tmpImageBucket,_tmpMessages,_tmpProfile);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public KidListener findById(final String id) {
    // IS is used instead of =, so a null id binds NULL and matches a row whose id is NULL, while =
    // would match nothing.
    final String _sql = "SELECT * FROM kidlistener where id is ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument has to go through bindNull, since the query text expects a value at position
    // 1 either way.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAudioBucket = _cursor.getColumnIndexOrThrow("audioBucket");
      final int _cursorIndexOfImageBucket = _cursor.getColumnIndexOrThrow("imageBucket");
      final int _cursorIndexOfMessages = _cursor.getColumnIndexOrThrow("messages");
      final int _cursorIndexOfProfile = _cursor.getColumnIndexOrThrow("profile");
      final KidListener _result;
      // No matching row leaves the cursor empty, so the method returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpAudioBucket;
        _tmpAudioBucket = _cursor.getString(_cursorIndexOfAudioBucket);
        final String _tmpImageBucket;
        _tmpImageBucket = _cursor.getString(_cursorIndexOfImageBucket);
        final String _tmpMessages;
        _tmpMessages = _cursor.getString(_cursorIndexOfMessages);
        final String _tmpProfile;
        _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
        _result = new KidListener(_tmpId,_tmpAudioBucket,_tmpImageBucket,_tmpMessages,_tmpProfile);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countKidListeners() {
    final String _sql = "SELECT COUNT(*) from kidlistener";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) returns exactly one row, so the result comes from the data; 0 in the else branch
      // is only a fallback.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
