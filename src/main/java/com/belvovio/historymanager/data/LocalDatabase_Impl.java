/*
 * Implements LocalDatabase over a single table, operations. createOpenHelper hands Room a delegate
 * that creates, drops, opens and validates that table at schema version 1.
 * createInvalidationTracker watches the table for changes, and operationsDao lazily builds one
 * OperationsDao_Impl shared by all callers. clearAllTables deletes every row and then compacts the
 * file.
 */
package com.belvovio.historymanager.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's generated database class for LocalDatabase, in the form Room 2.6.1 writes it. The table's
 * columns are those OperationsDao_Impl reads and writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalDatabase_Impl extends LocalDatabase {
  // Volatile for the unlocked read in operationsDao(), so no thread sees a partly built DAO.
  private volatile OperationsDao _operationsDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // On open, RoomOpenHelper compares the hash in room_master_table with the two hashes passed
    // after this delegate, and refuses to open a file that matches neither.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Must agree with onValidateSchema: uuid is the primary key, and latitude, longitude,
        // address and op_description are the only nullable columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `operations` (`uuid` TEXT NOT NULL, `identifier_type` INTEGER NOT NULL, `op_date` INTEGER NOT NULL, `identity_name` TEXT NOT NULL, `latitude` REAL, `longitude` REAL, `address` TEXT, `op_description` TEXT, `date_added` INTEGER NOT NULL, `status` INTEGER NOT NULL, `software_id` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id makes INSERT OR REPLACE keep a single row, holding the hash checked on
        // later opens.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c0b1f3e8a4d2e6f7b9c1d0a3e5f7a92')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Used for a destructive migration: every operation row is lost, and each registered
        // callback is told once the table is gone.
        db.execSQL("DROP TABLE IF EXISTS `operations`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Set before the invalidation tracker and callbacks run, so they already see the open
        // database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops Room's FTS content-sync triggers before a migration; this schema declares no FTS
        // table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Expected columns mirror createAllTables; the fourth argument is the primary-key
        // position, 1 for uuid and 0 for all others.
        final HashMap<String, TableInfo.Column> _columnsOperations = new HashMap<String, TableInfo.Column>(11);
        _columnsOperations.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperations.put("identifier_type", new TableInfo.Column("identifier_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperations.put("op_date", new TableInfo.Column("op_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperations.put("identity_name", new TableInfo.Column("identity_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperations.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperations.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperations.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperations.put("op_description", new TableInfo.Column("op_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperations.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperations.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperations.put("software_id", new TableInfo.Column("software_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOperations = new TableInfo("operations", _columnsOperations, _foreignKeysOperations, _indicesOperations);
        final TableInfo _existingOperations = TableInfo.read(db, "operations");
        // A mismatch in columns, types, nullability, keys or indices fails validation, and the
        // message below shows the expected and found tables side by side.
        if (!_infoOperations.equals(_existingOperations)) {
          return new RoomOpenHelper.ValidationResult(false, "operations(com.belvovio.historymanager.data.entities.OperationEntity).\n"
                  + " Expected:\n" + _infoOperations + "\n"
                  + " Found:\n" + _existingOperations);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5c0b1f3e8a4d2e6f7b9c1d0a3e5f7a92", "a4e1c7d9b3f5e2a8c6d0b4f1e7a9c3d5");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only operations is observed; no FTS shadow tables or views exist, so both maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "operations");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed on the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `operations`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally even if the delete failed; the full WAL checkpoint moves logged pages into
      // the main file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when clearAllTables was called
      // within an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // When the database is initialised, Room checks that the converters the DAO requires were
    // supplied to the builder.
    _typeConvertersMap.put(OperationsDao.class, OperationsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist, so a version change needs a Migration on the builder or a
    // destructive fallback.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public OperationsDao operationsDao() {
    // Fast path without the lock; the locked re-check creates the DAO at most once.
    if (_operationsDao != null) {
      return _operationsDao;
    } else {
      synchronized(this) {
        if(_operationsDao == null) {
          _operationsDao = new OperationsDao_Impl(this);
        }
        return _operationsDao;
      }
    }
  }
}
