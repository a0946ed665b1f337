/*
 * Builds and checks the SQLite schema behind ElfDatabase and hands out its three DAOs.
 * createOpenHelper wires up a RoomOpenHelper delegate. The delegate creates the tables on first
 * open, drops them on a destructive migration, switches on foreign keys at each open and compares
 * the live schema with the expected one. Each DAO getter builds its DAO once and caches it in a
 * volatile field. clearAllTables empties every table while keeping the foreign keys from failing
 * midway.
 */
package io.solbetor.elfmail.repository.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.solbetor.elfmail.repository.dao.ElfDao;
import io.solbetor.elfmail.repository.dao.ElfDao_Impl;
import io.solbetor.elfmail.repository.dao.MessageDao;
import io.solbetor.elfmail.repository.dao.MessageDao_Impl;
import io.solbetor.elfmail.repository.dao.PurchasedElfDao;
import io.solbetor.elfmail.repository.dao.PurchasedElfDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room-backed ElfDatabase, found by Room.databaseBuilder through its name. The tables follow the
 * Elf, Message and PurchasedElf entities; deleting an elf deletes its messages.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ElfDatabase_Impl extends ElfDatabase {
  // Volatile so that a DAO published under the lock in a getter is seen fully built by threads
  // that read it without the lock.
  private volatile ElfDao _elfDao;

  private volatile MessageDao _messageDao;

  private volatile PurchasedElfDao _purchasedElfDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version, matching version = 1 on ElfDatabase; the identity hash passed
    // after the delegate is the same one written into room_master_table below, and Room compares
    // the two when opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `elf` (`elf_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `elf_name` TEXT, `kid_name` TEXT, `elf_number` INTEGER NOT NULL, `elf_portrait` INTEGER NOT NULL, `rating` INTEGER NOT NULL)");
        // owner_id must name an existing elf_id while foreign keys are on, and ON DELETE CASCADE
        // removes an elf's messages along with it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`message_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sent_at` INTEGER, `owner_id` INTEGER NOT NULL, `is_child_message` INTEGER NOT NULL, `job_id` INTEGER NOT NULL, `contenttext` TEXT, `contenturi` TEXT, FOREIGN KEY(`owner_id`) REFERENCES `elf`(`elf_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes owner_id, the column the message finders filter on and the cascade looks up.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_owner_id` ON `message` (`owner_id`)");
        // Keyed by elf_number alone, with no AUTOINCREMENT, so each number can appear only once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchased_elf` (`elf_number` INTEGER NOT NULL, PRIMARY KEY(`elf_number`))");
        // Room's bookkeeping table; its row holds the identity hash that ties this file to the
        // expected schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '52979726a9647bbfed755ddc398fe151')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the three entity tables, then tells each registered callback that a destructive
        // migration took place; mCallbacks is null when none were registered.
        _db.execSQL("DROP TABLE IF EXISTS `elf`");
        _db.execSQL("DROP TABLE IF EXISTS `message`");
        _db.execSQL("DROP TABLE IF EXISTS `purchased_elf`");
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
        mDatabase = _db;
        // SQLite leaves foreign keys off unless asked, and the message cascade needs them.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Starts change tracking for the three tables listed in createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Reads the actual columns, foreign keys and indices of each table and compares them with
      // the expected ones, in the order elf, message, purchased_elf. The first mismatch returns
      // false with both descriptions, and true comes back only after all three match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsElf = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are name, type, NOT NULL, primary-key position, then default; elf_id is
        // NOT NULL and the first key column, while 0 marks columns outside the key.
        _columnsElf.put("elf_id", new TableInfo.Column("elf_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElf.put("elf_name", new TableInfo.Column("elf_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElf.put("kid_name", new TableInfo.Column("kid_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElf.put("elf_number", new TableInfo.Column("elf_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElf.put("elf_portrait", new TableInfo.Column("elf_portrait", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElf.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysElf = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesElf = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoElf = new TableInfo("elf", _columnsElf, _foreignKeysElf, _indicesElf);
        final TableInfo _existingElf = TableInfo.read(_db, "elf");
        if (! _infoElf.equals(_existingElf)) {
          return new RoomOpenHelper.ValidationResult(false, "elf(io.solbetor.elfmail.repository.entity.Elf).\n"
                  + " Expected:\n" + _infoElf + "\n"
                  + " Found:\n" + _existingElf);
        }
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(7);
        _columnsMessage.put("message_id", new TableInfo.Column("message_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("sent_at", new TableInfo.Column("sent_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("owner_id", new TableInfo.Column("owner_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("is_child_message", new TableInfo.Column("is_child_message", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("job_id", new TableInfo.Column("job_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("contenttext", new TableInfo.Column("contenttext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("contenturi", new TableInfo.Column("contenturi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the parent table, the delete action, the update action, then the child and
        // parent columns, matching the CREATE TABLE above.
        _foreignKeysMessage.add(new TableInfo.ForeignKey("elf", "CASCADE", "NO ACTION",Arrays.asList("owner_id"), Arrays.asList("elf_id")));
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(1);
        _indicesMessage.add(new TableInfo.Index("index_message_owner_id", false, Arrays.asList("owner_id")));
        final TableInfo _infoMessage = new TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(_db, "message");
        if (! _infoMessage.equals(_existingMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "message(io.solbetor.elfmail.repository.entity.Message).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsPurchasedElf = new HashMap<String, TableInfo.Column>(1);
        // Here elf_number is NOT NULL and at key position 1, unlike in the elf table, where it is
        // an ordinary column.
        _columnsPurchasedElf.put("elf_number", new TableInfo.Column("elf_number", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchasedElf = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchasedElf = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchasedElf = new TableInfo("purchased_elf", _columnsPurchasedElf, _foreignKeysPurchasedElf, _indicesPurchasedElf);
        final TableInfo _existingPurchasedElf = TableInfo.read(_db, "purchased_elf");
        if (! _infoPurchasedElf.equals(_existingPurchasedElf)) {
          return new RoomOpenHelper.ValidationResult(false, "purchased_elf(io.solbetor.elfmail.repository.entity.PurchasedElf).\n"
                  + " Expected:\n" + _infoPurchasedElf + "\n"
                  + " Found:\n" + _existingPurchasedElf);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "52979726a9647bbfed755ddc398fe151");
    // The file name comes from the builder's configuration, and the open callback above runs
    // creation, migration and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only the three named tables are watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "elf","message","purchased_elf");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread when main-thread queries are not allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With checks deferred or off, the order of these deletes cannot trip a foreign key; message
      // is cleared explicitly because the cascade does not run while foreign keys are off.
      _db.execSQL("DELETE FROM `elf`");
      _db.execSQL("DELETE FROM `message`");
      _db.execSQL("DELETE FROM `purchased_elf`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // The checkpoint and VACUUM run after the transaction ends; VACUUM is skipped if a
      // transaction is still open, as SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ElfDao getElfDao() {
    // Double-checked: the unlocked read returns the cached DAO, and the second check under the
    // lock lets only the first caller build it.
    if (_elfDao != null) {
      return _elfDao;
    } else {
      synchronized(this) {
        if(_elfDao == null) {
          _elfDao = new ElfDao_Impl(this);
        }
        return _elfDao;
      }
    }
  }

  @Override
  public MessageDao getElfMessageDao() {
    // Uses the same once-only creation as getElfDao, for the message DAO.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public PurchasedElfDao getPurchasedElfDao() {
    // Uses the same once-only creation as getElfDao, for the purchased-elf DAO.
    if (_purchasedElfDao != null) {
      return _purchasedElfDao;
    } else {
      synchronized(this) {
        if(_purchasedElfDao == null) {
          _purchasedElfDao = new PurchasedElfDao_Impl(this);
        }
        return _purchasedElfDao;
      }
    }
  }
}
