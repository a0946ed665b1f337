/*
 * Room's database implementation for the Listener and KidListener tables: it creates them, checks
 * their shape, clears them and hands out their DAOs. createOpenHelper wraps a RoomOpenHelper
 * delegate in the helper from the configured factory. That delegate creates the tables on a first
 * open and, on later opens, checks that the stored tables have the columns listed here.
 * createInvalidationTracker names both tables so that observers can be told of writes to them.
 * Each DAO is built on first request, then reused for the life of this database object.
 */
package io.solbetor.elfmail.repository.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.solbetor.elfmail.repository.dao.KidListenerDao;
import io.solbetor.elfmail.repository.dao.KidListenerDao_Impl;
import io.solbetor.elfmail.repository.dao.ListenerDao;
import io.solbetor.elfmail.repository.dao.ListenerDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room-backed ListenerDatabase, found by Room.databaseBuilder through its name. The columns follow
 * the Kotlin entities, so only Listener's kidCollection may be NULL.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ListenerDatabase_Impl extends ListenerDatabase {
  // Set once by getListenerDao. It is volatile so that the unlocked first read sees a DAO fully
  // published by another thread.
  private volatile ListenerDao _listenerDao;

  private volatile KidListenerDao _kidListenerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. RoomOpenHelper compares the hash passed as its last argument
    // with the one stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The id here is an INTEGER key, while KidListener's id is TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Listener` (`id` INTEGER NOT NULL, `kidCollection` TEXT, `listeners` TEXT NOT NULL, `parent` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KidListener` (`id` TEXT NOT NULL, `audioBucket` TEXT NOT NULL, `imageBucket` TEXT NOT NULL, `messages` TEXT NOT NULL, `profile` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds one row, id 42. INSERT OR REPLACE keeps it at one row, with the
        // same hash literal that is passed to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f44a9ae1771a9f715e88ce6e3940a128')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration. Both tables go first, so every registered callback then
        // sees them gone.
        _db.execSQL("DROP TABLE IF EXISTS `Listener`");
        _db.execSQL("DROP TABLE IF EXISTS `KidListener`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and change tracking set up on it before any callback runs, so
        // callbacks get a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration. The schema here declares no FTS tables, so there are only
        // triggers of that kind to drop if an older schema left them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The Column arguments are name, type, NOT NULL flag, primary-key position (1 for the key,
        // 0 otherwise) and default. The map is sized for the four columns.
        final HashMap<String, TableInfo.Column> _columnsListener = new HashMap<String, TableInfo.Column>(4);
        _columnsListener.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsListener.put("kidCollection", new TableInfo.Column("kidCollection", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsListener.put("listeners", new TableInfo.Column("listeners", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsListener.put("parent", new TableInfo.Column("parent", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysListener = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesListener = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoListener = new TableInfo("Listener", _columnsListener, _foreignKeysListener, _indicesListener);
        // equals compares columns, foreign keys and indices. A changed type, an extra column or a
        // loosened NOT NULL therefore fails, and the message shows both the expected and the found
        // layouts.
        final TableInfo _existingListener = TableInfo.read(_db, "Listener");
        if (! _infoListener.equals(_existingListener)) {
          return new RoomOpenHelper.ValidationResult(false, "Listener(io.solbetor.elfmail.repository.entity.Listener).\n"
                  + " Expected:\n" + _infoListener + "\n"
                  + " Found:\n" + _existingListener);
        }
        // All five KidListener columns are NOT NULL TEXT, with id as the key.
        final HashMap<String, TableInfo.Column> _columnsKidListener = new HashMap<String, TableInfo.Column>(5);
        _columnsKidListener.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidListener.put("audioBucket", new TableInfo.Column("audioBucket", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidListener.put("imageBucket", new TableInfo.Column("imageBucket", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidListener.put("messages", new TableInfo.Column("messages", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKidListener.put("profile", new TableInfo.Column("profile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKidListener = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKidListener = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKidListener = new TableInfo("KidListener", _columnsKidListener, _foreignKeysKidListener, _indicesKidListener);
        final TableInfo _existingKidListener = TableInfo.read(_db, "KidListener");
        if (! _infoKidListener.equals(_existingKidListener)) {
          return new RoomOpenHelper.ValidationResult(false, "KidListener(io.solbetor.elfmail.repository.entity.KidListener).\n"
                  + " Expected:\n" + _infoKidListener + "\n"
                  + " Found:\n" + _existingKidListener);
        }
        // The schema is valid only when both tables matched. The first mismatch returns early, so
        // the KidListener check never runs after a Listener failure.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f44a9ae1771a9f715e88ce6e3940a128");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Listener","KidListener");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The two deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Listener`");
      _db.execSQL("DELETE FROM `KidListener`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This sits in finally, so it runs even when a delete throws. The full checkpoint writes the
      // WAL back to the main file before VACUUM. VACUUM is skipped when a caller's outer
      // transaction is still open, because it cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ListenerDao getListenerDao() {
    // This is double-checked locking. The unlocked check serves later calls; the locked re-check
    // makes two racing first calls share one DAO.
    if (_listenerDao != null) {
      return _listenerDao;
    } else {
      synchronized(this) {
        if(_listenerDao == null) {
          _listenerDao = new ListenerDao_Impl(this);
        }
        return _listenerDao;
      }
    }
  }

  @Override
  public KidListenerDao getKidListenerDao() {
    // The same double-checked pattern as getListenerDao, guarding _kidListenerDao with the same
    // lock on this.
    if (_kidListenerDao != null) {
      return _kidListenerDao;
    } else {
      synchronized(this) {
        if(_kidListenerDao == null) {
          _kidListenerDao = new KidListenerDao_Impl(this);
        }
        return _kidListenerDao;
      }
    }
  }
}
