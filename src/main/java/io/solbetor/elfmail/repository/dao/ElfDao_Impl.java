/*
 * Implements ElfDao on a RoomDatabase. The constructor builds an insert adapter, a delete adapter,
 * an update adapter and a shared delete-all statement, each holding its SQL and the order in which
 * Elf fields are bound to it. Every write method opens a transaction on the shared database, runs
 * its adapter or statement, marks success and ends the transaction in finally, so a thrown
 * exception rolls the write back. Read methods acquire a pooled query, map cursor rows to Elf
 * objects by column name, then close the cursor and release the query in finally.
 */
package io.solbetor.elfmail.repository.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.solbetor.elfmail.repository.entity.Elf;

import java.util.ArrayList;
import java.util.List;

public final class ElfDao_Impl implements ElfDao {
  /**
   * All adapters, statements and queries here run against this database, and it owns the
   * transactions the write methods open.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfElf;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfElf;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfElf;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllElves;

  public ElfDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfElf = new EntityInsertionAdapter<Elf>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an Elf whose id is 0 is inserted with a NULL key
        // rather than the value 0.
        return "INSERT OR REPLACE INTO `elf`(`elf_id`,`elf_name`,`kid_name`,`elf_number`,`elf_portrait`,`rating`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Elf value) {
        // Positions 1 to 6 must follow the column order in the INSERT text, or values land in the
        // wrong columns.
        stmt.bindLong(1, value.getElfId());
        // A null name is stored as SQL NULL, and the read methods get it back as null through
        // getString.
        if (value.getElfName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getElfName());
        }
        if (value.getKidName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKidName());
        }
        stmt.bindLong(4, value.getElfNumber());
        stmt.bindLong(5, value.getElfPortrait());
        stmt.bindLong(6, value.getRating());
      }
    };
    this.__deletionAdapterOfElf = new EntityDeletionOrUpdateAdapter<Elf>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on elf_id alone, so the other fields of the Elf passed in play no part;
        // an id with no row deletes nothing and raises no error.
        return "DELETE FROM `elf` WHERE `elf_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Elf value) {
        stmt.bindLong(1, value.getElfId());
      }
    };
    this.__updateAdapterOfElf = new EntityDeletionOrUpdateAdapter<Elf>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement. The exception then skips
        // setTransactionSuccessful in update, so the whole batch rolls back.
        return "UPDATE OR ABORT `elf` SET `elf_id` = ?,`elf_name` = ?,`kid_name` = ?,`elf_number` = ?,`elf_portrait` = ?,`rating` = ? WHERE `elf_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Elf value) {
        stmt.bindLong(1, value.getElfId());
        if (value.getElfName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getElfName());
        }
        if (value.getKidName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKidName());
        }
        stmt.bindLong(4, value.getElfNumber());
        stmt.bindLong(5, value.getElfPortrait());
        stmt.bindLong(6, value.getRating());
        // Parameter 7 fills the WHERE clause with the same id as parameter 1, so an update never
        // changes a row's key. An Elf whose id matches no row updates nothing.
        stmt.bindLong(7, value.getElfId());
      }
    };
    // Compiled once and shared, so each deleteAllElves call must acquire it and release it again.
    this.__preparedStmtOfDeleteAllElves = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM elf";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Elf elf) {
    // Wrapping the single insert in a transaction means a failure inside the adapter is rolled
    // back by endTransaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfElf.insert(elf);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Elf... elves) {
    __db.beginTransaction();
    try {
      // Each Elf is deleted in turn inside one transaction. If one delete throws, the earlier ones
      // roll back too, and an empty array deletes nothing.
      __deletionAdapterOfElf.handleMultiple(elves);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Elf... elves) {
    __db.beginTransaction();
    try {
      __updateAdapterOfElf.handleMultiple(elves);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllElves() {
    // Acquired before the transaction opens and released in finally after endTransaction, so the
    // shared statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllElves.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllElves.release(_stmt);
    }
  }

  @Override
  public List<Elf> getAll() {
    final String _sql = "SELECT * FROM elf";
    // Zero bound arguments; the pooled query must be released in finally, or it is never returned
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are looked up by name once, before the loop. A missing column throws, so the table
      // must keep these column names.
      final int _cursorIndexOfElfId = _cursor.getColumnIndexOrThrow("elf_id");
      final int _cursorIndexOfElfName = _cursor.getColumnIndexOrThrow("elf_name");
      final int _cursorIndexOfKidName = _cursor.getColumnIndexOrThrow("kid_name");
      final int _cursorIndexOfElfNumber = _cursor.getColumnIndexOrThrow("elf_number");
      final int _cursorIndexOfElfPortrait = _cursor.getColumnIndexOrThrow("elf_portrait");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<Elf> _result = new ArrayList<Elf>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Elf _item;
        final String _tmpElfName;
        _tmpElfName = _cursor.getString(_cursorIndexOfElfName);
        final String _tmpKidName;
        _tmpKidName = _cursor.getString(_cursorIndexOfKidName);
        final int _tmpElfNumber;
        _tmpElfNumber = _cursor.getInt(_cursorIndexOfElfNumber);
        final int _tmpElfPortrait;
        _tmpElfPortrait = _cursor.getInt(_cursorIndexOfElfPortrait);
        // The constructor takes only four fields, so id and rating are filled in through setters
        // after construction.
        _item = new Elf(_tmpElfName,_tmpKidName,_tmpElfNumber,_tmpElfPortrait);
        final int _tmpElfId;
        _tmpElfId = _cursor.getInt(_cursorIndexOfElfId);
        _item.setElfId(_tmpElfId);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Elf getFirst() {
    // No ORDER BY, so SQLite does not define which row comes back when there are several; an empty
    // table gives null.
    final String _sql = "SELECT * FROM elf LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfElfId = _cursor.getColumnIndexOrThrow("elf_id");
      final int _cursorIndexOfElfName = _cursor.getColumnIndexOrThrow("elf_name");
      final int _cursorIndexOfKidName = _cursor.getColumnIndexOrThrow("kid_name");
      final int _cursorIndexOfElfNumber = _cursor.getColumnIndexOrThrow("elf_number");
      final int _cursorIndexOfElfPortrait = _cursor.getColumnIndexOrThrow("elf_portrait");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final Elf _result;
      if(_cursor.moveToFirst()) {
        final String _tmpElfName;
        _tmpElfName = _cursor.getString(_cursorIndexOfElfName);
        final String _tmpKidName;
        _tmpKidName = _cursor.getString(_cursorIndexOfKidName);
        final int _tmpElfNumber;
        _tmpElfNumber = _cursor.getInt(_cursorIndexOfElfNumber);
        final int _tmpElfPortrait;
        _tmpElfPortrait = _cursor.getInt(_cursorIndexOfElfPortrait);
        _result = new Elf(_tmpElfName,_tmpKidName,_tmpElfNumber,_tmpElfPortrait);
        final int _tmpElfId;
        _tmpElfId = _cursor.getInt(_cursorIndexOfElfId);
        _result.setElfId(_tmpElfId);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        _result.setRating(_tmpRating);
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
  public Elf findById(final int id) {
    // IS compares like = here, because an int argument is never NULL. An id with no row returns
    // null.
    final String _sql = "SELECT * FROM elf where elf_id is ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfElfId = _cursor.getColumnIndexOrThrow("elf_id");
      final int _cursorIndexOfElfName = _cursor.getColumnIndexOrThrow("elf_name");
      final int _cursorIndexOfKidName = _cursor.getColumnIndexOrThrow("kid_name");
      final int _cursorIndexOfElfNumber = _cursor.getColumnIndexOrThrow("elf_number");
      final int _cursorIndexOfElfPortrait = _cursor.getColumnIndexOrThrow("elf_portrait");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final Elf _result;
      if(_cursor.moveToFirst()) {
        final String _tmpElfName;
        _tmpElfName = _cursor.getString(_cursorIndexOfElfName);
        final String _tmpKidName;
        _tmpKidName = _cursor.getString(_cursorIndexOfKidName);
        final int _tmpElfNumber;
        _tmpElfNumber = _cursor.getInt(_cursorIndexOfElfNumber);
        final int _tmpElfPortrait;
        _tmpElfPortrait = _cursor.getInt(_cursorIndexOfElfPortrait);
        _result = new Elf(_tmpElfName,_tmpKidName,_tmpElfNumber,_tmpElfPortrait);
        final int _tmpElfId;
        _tmpElfId = _cursor.getInt(_cursorIndexOfElfId);
        _result.setElfId(_tmpElfId);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        _result.setRating(_tmpRating);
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
  public int countElves() {
    final String _sql = "SELECT COUNT(*) from elf";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) always yields one row, even for an empty table (value 0), so the else branch is
      // only a fallback.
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
