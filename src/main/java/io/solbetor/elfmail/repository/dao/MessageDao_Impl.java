/*
 * Turns Message objects into rows of the message table and back. The constructor builds one insert
 * adapter, one delete adapter and one update adapter, plus a shared delete-all statement, all
 * bound to the same RoomDatabase. Each write method runs its work inside a transaction that
 * commits only if no exception is thrown before setTransactionSuccessful. The two finders bind
 * their arguments to a pooled query, walk the cursor and rebuild each Message through its
 * constructor and setters. They close the cursor and release the query whether or not reading
 * succeeds.
 */
package io.solbetor.elfmail.repository.dao;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.solbetor.elfmail.repository.entity.Content;
import io.solbetor.elfmail.repository.entity.Message;
import io.solbetor.elfmail.repository.typeconverter.DateTypeConverter;
import io.solbetor.elfmail.repository.typeconverter.UriTypeConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Room-backed MessageDao. sent_at goes through DateTypeConverter and contenturi through
 * UriTypeConverter; the embedded Content is stored in contenttext and contenturi.
 */
public final class MessageDao_Impl implements MessageDao {
  /**
   * The database every adapter and query here runs against; transactions are opened on it rather
   * than on single statements.
   */
  private final RoomDatabase __db;

  /**
   * Writes one row per Message; its SQL replaces any row that has the same message_id.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMessage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessage;

  /**
   * Rewrites every column of the row found by message_id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessage;

  /**
   * One compiled DELETE, reused across calls through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMessages;

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // nullif lets SQLite generate the key for a Message whose id is still 0.
        return "INSERT OR REPLACE INTO `message`(`message_id`,`sent_at`,`owner_id`,`is_child_message`,`job_id`,`contenttext`,`contenturi`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // Bound as given; with the nullif above, 0 becomes NULL so a fresh key is assigned, while
        // an id of 7 replaces row 7.
        stmt.bindLong(1, value.getMessageId());
        final Long _tmp;
        _tmp = DateTypeConverter.toLong(value.getSentAt());
        // A null from the converter is stored as NULL, which sent_at allows.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.getOwnerId());
        final int _tmp_1;
        // The boolean is stored as 1 or 0, the form the finders read back with != 0.
        _tmp_1 = value.isChildMessage() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindLong(5, value.getJobId());
        final Content _tmpContent = value.getContent();
        // Without a Content, both content columns are NULL. A Content whose text and uri are both
        // null is written the same way, so it reads back as null.
        if(_tmpContent != null) {
          if (_tmpContent.getText() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpContent.getText());
          }
          final String _tmp_2;
          _tmp_2 = UriTypeConverter.toString(_tmpContent.getUri());
          if (_tmp_2 == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmp_2);
          }
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
      }
    };
    // Only message_id is bound, so the other fields of the passed Message play no part; a Message
    // whose id matches no row deletes nothing.
    this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `message` WHERE `message_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        stmt.bindLong(1, value.getMessageId());
      }
    };
    this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `message` SET `message_id` = ?,`sent_at` = ?,`owner_id` = ?,`is_child_message` = ?,`job_id` = ?,`contenttext` = ?,`contenturi` = ? WHERE `message_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // The id is bound here and again at position 8, so the row keeps its key and only its
        // other columns change.
        stmt.bindLong(1, value.getMessageId());
        final Long _tmp;
        _tmp = DateTypeConverter.toLong(value.getSentAt());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.getOwnerId());
        final int _tmp_1;
        _tmp_1 = value.isChildMessage() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindLong(5, value.getJobId());
        final Content _tmpContent = value.getContent();
        if(_tmpContent != null) {
          if (_tmpContent.getText() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpContent.getText());
          }
          final String _tmp_2;
          _tmp_2 = UriTypeConverter.toString(_tmpContent.getUri());
          if (_tmp_2 == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmp_2);
          }
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
        stmt.bindLong(8, value.getMessageId());
      }
    };
    // Deletes every row with no WHERE clause, so there are no arguments to bind.
    this.__preparedStmtOfDeleteAllMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM message";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Message message) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessage.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Message... messages) {
    __db.beginTransaction();
    try {
      // Each Message is bound and executed in turn inside this one transaction, so a failure
      // partway undoes the earlier ones; calling with no arguments runs nothing.
      __deletionAdapterOfMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Message... messages) {
    __db.beginTransaction();
    try {
      // Uses the same all-or-nothing handling as delete; a Message whose id has no row changes
      // nothing.
      __updateAdapterOfMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllMessages() {
    // The statement is taken before the transaction and given back only after it ends, in the
    // finally, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMessages.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllMessages.release(_stmt);
    }
  }

  @Override
  public List<Message> findMessagesById(final int elfId) {
    // IS with a bound integer behaves like =; the table name Message matches message because
    // SQLite names ignore case.
    final String _sql = "SELECT * FROM Message WHERE owner_id IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // elfId is matched against owner_id, not against message_id.
    _statement.bindLong(_argIndex, elfId);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // rather than reading the wrong one.
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("message_id");
      final int _cursorIndexOfSentAt = _cursor.getColumnIndexOrThrow("sent_at");
      final int _cursorIndexOfOwnerId = _cursor.getColumnIndexOrThrow("owner_id");
      final int _cursorIndexOfIsChildMessage = _cursor.getColumnIndexOrThrow("is_child_message");
      final int _cursorIndexOfJobId = _cursor.getColumnIndexOrThrow("job_id");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("contenttext");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("contenturi");
      // Sized to the row count; no rows gives an empty list, never null.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        final Date _tmpSentAt;
        final Long _tmp;
        // A NULL sent_at is passed on as a null Long, so the converter decides the Date.
        if (_cursor.isNull(_cursorIndexOfSentAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfSentAt);
        }
        _tmpSentAt = DateTypeConverter.toDate(_tmp);
        final int _tmpOwnerId;
        _tmpOwnerId = _cursor.getInt(_cursorIndexOfOwnerId);
        final boolean _tmpIsChildMessage;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsChildMessage);
        // Any nonzero value reads as true, matching the 1 the adapters write.
        _tmpIsChildMessage = _tmp_1 != 0;
        final Content _tmpContent;
        // The embedded Content is null only when both of its columns are NULL.
        if (! (_cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfUri))) {
          final String _tmpText;
          // Each half of the Content is read from its own column and can be null when only the
          // other column is set.
          _tmpText = _cursor.getString(_cursorIndexOfText);
          final Uri _tmpUri;
          final String _tmp_2;
          _tmp_2 = _cursor.getString(_cursorIndexOfUri);
          _tmpUri = UriTypeConverter.toUri(_tmp_2);
          _tmpContent = new Content(_tmpText,_tmpUri);
        }  else  {
          _tmpContent = null;
        }
        // The constructor sets jobId to -1, so the stored id and jobId are set afterwards.
        _item = new Message(_tmpOwnerId,_tmpContent,_tmpSentAt,_tmpIsChildMessage);
        final int _tmpMessageId;
        _tmpMessageId = _cursor.getInt(_cursorIndexOfMessageId);
        _item.setMessageId(_tmpMessageId);
        final int _tmpJobId;
        _tmpJobId = _cursor.getInt(_cursorIndexOfJobId);
        _item.setJobId(_tmpJobId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on return and on exceptions alike, so the cursor is closed and the pooled query
      // returned in every case.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Message> findMessagesByIdAndIsChild(final int elfId, final boolean isChild) {
    // Narrows findMessagesById by side; == is SQLite's equality, and the flag is compared as 1 or
    // 0.
    final String _sql = "SELECT * FROM Message WHERE owner_id IS ? AND is_child_message == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, elfId);
    _argIndex = 2;
    final int _tmp;
    // Converted the same way the adapters store is_child_message, so true matches rows written
    // with 1.
    _tmp = isChild ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("message_id");
      final int _cursorIndexOfSentAt = _cursor.getColumnIndexOrThrow("sent_at");
      final int _cursorIndexOfOwnerId = _cursor.getColumnIndexOrThrow("owner_id");
      final int _cursorIndexOfIsChildMessage = _cursor.getColumnIndexOrThrow("is_child_message");
      final int _cursorIndexOfJobId = _cursor.getColumnIndexOrThrow("job_id");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("contenttext");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("contenturi");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      // Rows are turned into Messages exactly as in findMessagesById.
      while(_cursor.moveToNext()) {
        final Message _item;
        final Date _tmpSentAt;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfSentAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfSentAt);
        }
        _tmpSentAt = DateTypeConverter.toDate(_tmp_3);
        final int _tmpOwnerId;
        _tmpOwnerId = _cursor.getInt(_cursorIndexOfOwnerId);
        final boolean _tmpIsChildMessage;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsChildMessage);
        _tmpIsChildMessage = _tmp_1 != 0;
        final Content _tmpContent;
        if (! (_cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfUri))) {
          final String _tmpText;
          _tmpText = _cursor.getString(_cursorIndexOfText);
          final Uri _tmpUri;
          final String _tmp_2;
          _tmp_2 = _cursor.getString(_cursorIndexOfUri);
          _tmpUri = UriTypeConverter.toUri(_tmp_2);
          _tmpContent = new Content(_tmpText,_tmpUri);
        }  else  {
          _tmpContent = null;
        }
        _item = new Message(_tmpOwnerId,_tmpContent,_tmpSentAt,_tmpIsChildMessage);
        final int _tmpMessageId;
        _tmpMessageId = _cursor.getInt(_cursorIndexOfMessageId);
        _item.setMessageId(_tmpMessageId);
        final int _tmpJobId;
        _tmpJobId = _cursor.getInt(_cursorIndexOfJobId);
        _item.setJobId(_tmpJobId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
