/*
 * Stores and lists bought elf numbers in the purchased_elf table. Writes run inside a transaction
 * on the shared RoomDatabase and commit only if no exception comes first. getAll walks the cursor
 * of a pooled query and builds one PurchasedElf per row.
 */
package io.solbetor.elfmail.repository.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.solbetor.elfmail.repository.entity.PurchasedElf;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed PurchasedElfDao. The elf number is the key and is stored as given.
 */
public final class PurchasedElfDao_Impl implements PurchasedElfDao {
  private final RoomDatabase __db;

  /**
   * Binds the elf number as the whole row, so storing 3 twice leaves a single row for 3.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPurchasedElf;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPurchases;

  public PurchasedElfDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchasedElf = new EntityInsertionAdapter<PurchasedElf>(__db) {
      @Override
      public String createQuery() {
        // The key is not generated, so there is no nullif; an elf number already stored is
        // replaced.
        return "INSERT OR REPLACE INTO `purchased_elf`(`elf_number`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchasedElf value) {
        stmt.bindLong(1, value.getElfNumber());
      }
    };
    this.__preparedStmtOfDeleteAllPurchases = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchased_elf";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PurchasedElf purchasedElf) {
    __db.beginTransaction();
    try {
      // A throw skips setTransactionSuccessful, so endTransaction rolls the insert back.
      __insertionAdapterOfPurchasedElf.insert(purchasedElf);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllPurchases() {
    // The reusable DELETE is acquired before the transaction and released in the finally after it
    // ends, even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPurchases.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllPurchases.release(_stmt);
    }
  }

  @Override
  public List<PurchasedElf> getAll() {
    final String _sql = "SELECT * FROM purchased_elf";
    // Zero arguments: the query selects every row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfElfNumber = _cursor.getColumnIndexOrThrow("elf_number");
      // No rows gives an empty list; rows come back in whatever order SQLite returns, as the query
      // has no ORDER BY.
      final List<PurchasedElf> _result = new ArrayList<PurchasedElf>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PurchasedElf _item;
        final int _tmpElfNumber;
        _tmpElfNumber = _cursor.getInt(_cursorIndexOfElfNumber);
        _item = new PurchasedElf(_tmpElfNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned on both success and failure.
      _cursor.close();
      _statement.release();
    }
  }
}
