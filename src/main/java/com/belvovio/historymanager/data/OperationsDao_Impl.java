/*
 * Implements OperationsDao on a RoomDatabase for the operations table: batch inserts that replace
 * conflicting rows, deletion of every row with a given identity_name, and reads through a raw
 * query built by the caller. Each method wraps its SQL in a Callable and hands it, with the Kotlin
 * continuation, to CoroutinesRoom.execute, so callers suspend while Room runs it. Writes run
 * inside an explicit transaction. Reads map each cursor row to an OperationEntity through one row
 * converter, which shares CustomConverters with the insert binder.
 */
package com.belvovio.historymanager.data;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belvovio.historymanager.data.converters.CustomConverters;
import com.belvovio.historymanager.data.entities.OperationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OperationsDao_Impl implements OperationsDao {
  // Database handle shared by every query, transaction and prepared statement in this class.
  private final RoomDatabase __db;
  
  // Built once in the constructor; it compiles the INSERT OR REPLACE statement and binds each
  // entity into it.
  private final EntityInsertionAdapter<OperationEntity> __insertionAdapterOfOperationEntity;
  
  // Handles UUID-to-text and Date-to-timestamp conversion in both directions, so changing it
  // changes stored and read values together.
  private final CustomConverters __customConverters = new CustomConverters();
  
  // Prepared delete reused across calls; each acquire must be paired with a release so the next
  // call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForDevice;
  
  public OperationsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOperationEntity = new EntityInsertionAdapter<OperationEntity>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order here fixes the bind indexes below: 1 is uuid, 9 is date_added, 11
        // is software_id. Under SQLite's OR REPLACE, a row that clashes with an existing one on a
        // unique or primary key deletes the old row instead of failing.
        return "INSERT OR REPLACE INTO `operations` (`uuid`,`identifier_type`,`op_date`,`identity_name`,`latitude`,`longitude`,`address`,`op_description`,`date_added`,`status`,`software_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }
      
      @Override
      public void bind(SupportSQLiteStatement stmt, OperationEntity value) {
        // If the converter yields null, the column is bound to SQL NULL rather than failing the
        // insert.
        final String _tmp = __customConverters.uuidToString(value.getUuid());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindLong(2, value.getIdentifierType());
        // Both dates go through dateToTimestamp with no null branch, so the stored value is
        // whatever numeric timestamp the converter returns.
        stmt.bindLong(3, __customConverters.dateToTimestamp(value.getDate()));
        if (value.getIdentityName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIdentityName());
        }
        // Latitude and longitude are boxed Doubles; null means no coordinate and is kept as SQL
        // NULL rather than 0.0.
        if (value.getLatitude() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getLongitude());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAddress());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        stmt.bindLong(9, __customConverters.dateToTimestamp(value.getDateAdded()));
        stmt.bindLong(10, value.getStatus());
        if (value.getSoftwareId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSoftwareId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllForDevice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM operations WHERE identity_name = ?";
        return _query;
      }
    };
  }
  
  @Override
  public Object insertAll(final OperationEntity[] operations,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The whole array is inserted in one transaction. If any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row of the
        // batch.
        __db.beginTransaction();
        try {
          __insertionAdapterOfOperationEntity.insert(operations);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
  
  @Override
  public Object deleteAllForDevice(final String deviceName,
      Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForDevice.acquire();
        int _argIndex = 1;
        // A null name binds NULL, and in SQL identity_name = NULL is never true, so a null name
        // deletes nothing and returns 0.
        if (deviceName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, deviceName);
        }
        __db.beginTransaction();
        try {
          // The result is the count of deleted rows; for example, three rows stored under one
          // identity name yield 3.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Released after the transaction ends, even on failure, so the shared statement goes
          // back for reuse by later calls.
          __preparedStmtOfDeleteAllForDevice.release(_stmt);
        }
      }
    }, continuation);
  }
  
  @Override
  public Object getAll(final SimpleSQLiteQuery query,
      Continuation<? super List<OperationEntity>> continuation) {
    // false marks a plain read outside a transaction; the cancellation signal lets a cancelled
    // coroutine abort the running query.
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<OperationEntity>>() {
      @Override
      public List<OperationEntity> call() throws Exception {
        // The query is run exactly as the caller built it, so its selected columns and row order
        // decide which entity fields get filled; nothing here adds filters.
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          // Sized to the row count up front; an empty result gives an empty list, never null.
          final List<OperationEntity> _result = new ArrayList<OperationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OperationEntity _item;
            _item = __entityCursorConverter_comBit4idHistorymanagerDataEntitiesOperationEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, continuation);
  }
  
  // Reports no converter classes that must be supplied from outside; CustomConverters is
  // instantiated directly by this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
  
  // Finds columns by name, so a query that selects only some columns still maps: a missing column
  // gives null, or 0 for identifier_type and status. For example, SELECT uuid, status FROM
  // operations yields entities with uuid and status set, identifierType 0 and every other field
  // null.
  private OperationEntity __entityCursorConverter_comBit4idHistorymanagerDataEntitiesOperationEntity(
      Cursor cursor) {
    final int _cursorIndexOfUuid = cursor.getColumnIndex("uuid");
    final int _cursorIndexOfIdentifierType = cursor.getColumnIndex("identifier_type");
    final int _cursorIndexOfDate = cursor.getColumnIndex("op_date");
    final int _cursorIndexOfIdentityName = cursor.getColumnIndex("identity_name");
    final int _cursorIndexOfLatitude = cursor.getColumnIndex("latitude");
    final int _cursorIndexOfLongitude = cursor.getColumnIndex("longitude");
    final int _cursorIndexOfAddress = cursor.getColumnIndex("address");
    final int _cursorIndexOfDescription = cursor.getColumnIndex("op_description");
    final int _cursorIndexOfDateAdded = cursor.getColumnIndex("date_added");
    final int _cursorIndexOfStatus = cursor.getColumnIndex("status");
    final int _cursorIndexOfSoftwareId = cursor.getColumnIndex("software_id");
    final UUID _result;
    if (_cursorIndexOfUuid == -1) {
      _result = null;
    } else {
      final String _tmp;
      // A uuid column that is present but NULL still goes through fromStringToUUID with null,
      // unlike a missing column, which skips the converter.
      if (cursor.isNull(_cursorIndexOfUuid)) {
        _tmp = null;
      } else {
        _tmp = cursor.getString(_cursorIndexOfUuid);
      }
      _result = __customConverters.fromStringToUUID(_tmp);
    }
    final int _tmpIdentifierType;
    if (_cursorIndexOfIdentifierType == -1) {
      _tmpIdentifierType = 0;
    } else {
      _tmpIdentifierType = cursor.getInt(_cursorIndexOfIdentifierType);
    }
    final Date _result_1;
    if (_cursorIndexOfDate == -1) {
      _result_1 = null;
    } else {
      final long _tmp_1;
      _tmp_1 = cursor.getLong(_cursorIndexOfDate);
      _result_1 = __customConverters.fromTimestamp(_tmp_1);
    }
    final String _tmpIdentityName;
    if (_cursorIndexOfIdentityName == -1) {
      _tmpIdentityName = null;
    } else {
      if (cursor.isNull(_cursorIndexOfIdentityName)) {
        _tmpIdentityName = null;
      } else {
        _tmpIdentityName = cursor.getString(_cursorIndexOfIdentityName);
      }
    }
    final Double _tmpLatitude;
    if (_cursorIndexOfLatitude == -1) {
      _tmpLatitude = null;
    } else {
      if (cursor.isNull(_cursorIndexOfLatitude)) {
        _tmpLatitude = null;
      } else {
        _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
      }
    }
    final Double _tmpLongitude;
    if (_cursorIndexOfLongitude == -1) {
      _tmpLongitude = null;
    } else {
      if (cursor.isNull(_cursorIndexOfLongitude)) {
        _tmpLongitude = null;
      } else {
        _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
      }
    }
    final String _tmpAddress;
    if (_cursorIndexOfAddress == -1) {
      _tmpAddress = null;
    } else {
      if (cursor.isNull(_cursorIndexOfAddress)) {
        _tmpAddress = null;
      } else {
        _tmpAddress = cursor.getString(_cursorIndexOfAddress);
      }
    }
    final String _tmpDescription;
    if (_cursorIndexOfDescription == -1) {
      _tmpDescription = null;
    } else {
      if (cursor.isNull(_cursorIndexOfDescription)) {
        _tmpDescription = null;
      } else {
        _tmpDescription = cursor.getString(_cursorIndexOfDescription);
      }
    }
    final Date _tmpDateAdded;
    if (_cursorIndexOfDateAdded == -1) {
      _tmpDateAdded = null;
    } else {
      final long _tmp_2;
      _tmp_2 = cursor.getLong(_cursorIndexOfDateAdded);
      _tmpDateAdded = __customConverters.fromTimestamp(_tmp_2);
    }
    final int _tmpStatus;
    if (_cursorIndexOfStatus == -1) {
      _tmpStatus = 0;
    } else {
      _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
    }
    final String _tmpSoftwareId;
    if (_cursorIndexOfSoftwareId == -1) {
      _tmpSoftwareId = null;
    } else {
      if (cursor.isNull(_cursorIndexOfSoftwareId)) {
        _tmpSoftwareId = null;
      } else {
        _tmpSoftwareId = cursor.getString(_cursorIndexOfSoftwareId);
      }
    }
    OperationEntity _cursorPojoResult = new OperationEntity(_result,_tmpIdentifierType,_result_1,_tmpIdentityName,_tmpLatitude,_tmpLongitude,_tmpAddress,_tmpDescription,_tmpDateAdded,_tmpStatus,_tmpSoftwareId);
    return _cursorPojoResult;
  }
}
