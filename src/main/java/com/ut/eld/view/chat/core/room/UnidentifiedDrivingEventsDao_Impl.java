/*
 * Stores and reads UnidentifiedDrivingEvent rows in the unidentified_driving_event SQLite table
 * through the RoomDatabase passed to the constructor, implementing UnidentifiedDrivingEventsDao.
 * The constructor builds four reusable pieces: an insert-or-replace adapter, an update adapter
 * that matches rows by driverId and startTime, and two DELETE statements. Each write method runs
 * one of these inside its own transaction. Both queries read rows still marked needSync = 1 back
 * into new entities. One Converters instance turns eldEventType and type into stored text and
 * back. needSync is stored as 1 or 0, and both bind methods fill their placeholders by position,
 * so they must follow the column order written in their SQL.
 */
package com.ut.eld.view.chat.core.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ut.eld.EldEventType;
import com.ut.eld.api.model.UnidentifiedDrivingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method first calls assertNotSuspendingTransaction. Write methods then open their
 * own begin, setTransactionSuccessful and endTransaction sequence; read methods run a single query
 * with no transaction.
 */
@SuppressWarnings("unchecked")
public final class UnidentifiedDrivingEventsDao_Impl implements UnidentifiedDrivingEventsDao {
  /**
   * Database that every adapter and statement below is created against; all transactions in this
   * class begin and end on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE. A row that clashes on a unique constraint is
   * deleted and the new row written, so a re-inserted event overwrites the old one instead of
   * failing.
   */
  private final EntityInsertionAdapter<UnidentifiedDrivingEvent> __insertionAdapterOfUnidentifiedDrivingEvent;

  /**
   * Rewrites all nineteen columns of the row whose driverId and startTime equal the entity's own
   * values.
   */
  private final EntityDeletionOrUpdateAdapter<UnidentifiedDrivingEvent> __updateAdapterOfUnidentifiedDrivingEvent;

  /**
   * Reusable delete for one driver's rows. clear(long) acquires it before use and releases it
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Reusable delete of every row in the table, used by clear().
   */
  private final SharedSQLiteStatement __preparedStmtOfClear_1;

  /**
   * One Converters instance used by both adapters and both queries for the eldEventType and type
   * columns.
   */
  private final Converters __converters = new Converters();

  public UnidentifiedDrivingEventsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUnidentifiedDrivingEvent = new EntityInsertionAdapter<UnidentifiedDrivingEvent>(__db) {
      @Override
      public String createQuery() {
        // There are nineteen placeholders, and bind() fills them by position 1 to 19 in exactly
        // this column order. Adding or moving a column means renumbering bind() and the update
        // binding as well.
        return "INSERT OR REPLACE INTO `unidentified_driving_event` (`driverId`,`id`,`startTime`,`endTime`,`vehicleDisplayId`,`vehicleInternalId`,`locationFrom`,`locationTo`,`distance`,`comment`,`eldEventType`,`coordinatesStart`,`coordinatesEnd`,`odometerStart`,`odometerEnd`,`engineHoursStart`,`engineHoursEnd`,`type`,`needSync`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          UnidentifiedDrivingEvent entity) {
        // driverId is a primitive long, so it is always bound. Only object-valued fields such as
        // id need the null check that follows.
        stmt.bindLong(1, entity.getDriverId());
        // Nullable text columns bind SQL NULL explicitly instead of passing null to bindString.
        if (entity.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getId());
        }
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindLong(4, entity.getEndTime());
        if (entity.getVehicleDisplayId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getVehicleDisplayId());
        }
        stmt.bindLong(6, entity.getVehicleInternalId());
        if (entity.getLocationFrom() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getLocationFrom());
        }
        if (entity.getLocationTo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.getLocationTo());
        }
        stmt.bindDouble(9, entity.getDistance());
        if (entity.getComment() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getComment());
        }
        final String _tmp;
        // The converter decides which text is stored for the event type. A null result is written
        // as NULL in column 11 rather than passed to bindString.
        _tmp = __converters.fromDrivingStatus(entity.getEldEventType());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        if (entity.getCoordinatesStart() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.getCoordinatesStart());
        }
        if (entity.getCoordinatesEnd() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.getCoordinatesEnd());
        }
        stmt.bindDouble(14, entity.getOdometerStart());
        stmt.bindDouble(15, entity.getOdometerEnd());
        stmt.bindDouble(16, entity.getEngineHoursStart());
        stmt.bindDouble(17, entity.getEngineHoursEnd());
        final String _tmp_1;
        // Same pattern as column 11: the converter's text for the event's type goes to column 18,
        // or NULL when it returns null.
        _tmp_1 = __converters.fromUnidentifiedEventType(entity.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_1);
        }
        final int _tmp_2;
        // SQLite has no boolean type, so needSync is written as 1 for true and 0 for false. Both
        // queries below select on needSync = 1, so only true values are picked up as pending.
        _tmp_2 = entity.getNeedSync() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
      }
    };
    this.__updateAdapterOfUnidentifiedDrivingEvent = new EntityDeletionOrUpdateAdapter<UnidentifiedDrivingEvent>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 19 carry the new values and 20 and 21 carry the WHERE key. If no row
        // has that driverId and startTime, the statement changes nothing and adds no row. OR
        // REPLACE means a unique-constraint clash with a different row deletes that other row.
        return "UPDATE OR REPLACE `unidentified_driving_event` SET `driverId` = ?,`id` = ?,`startTime` = ?,`endTime` = ?,`vehicleDisplayId` = ?,`vehicleInternalId` = ?,`locationFrom` = ?,`locationTo` = ?,`distance` = ?,`comment` = ?,`eldEventType` = ?,`coordinatesStart` = ?,`coordinatesEnd` = ?,`odometerStart` = ?,`odometerEnd` = ?,`engineHoursStart` = ?,`engineHoursEnd` = ?,`type` = ?,`needSync` = ? WHERE `driverId` = ? AND `startTime` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          UnidentifiedDrivingEvent entity) {
        // Positions 1 to 19 mirror the insert binding line for line. Keep the two bind methods in
        // step when columns change.
        stmt.bindLong(1, entity.getDriverId());
        if (entity.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getId());
        }
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindLong(4, entity.getEndTime());
        if (entity.getVehicleDisplayId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getVehicleDisplayId());
        }
        stmt.bindLong(6, entity.getVehicleInternalId());
        if (entity.getLocationFrom() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getLocationFrom());
        }
        if (entity.getLocationTo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.getLocationTo());
        }
        stmt.bindDouble(9, entity.getDistance());
        if (entity.getComment() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getComment());
        }
        final String _tmp;
        _tmp = __converters.fromDrivingStatus(entity.getEldEventType());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        if (entity.getCoordinatesStart() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.getCoordinatesStart());
        }
        if (entity.getCoordinatesEnd() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.getCoordinatesEnd());
        }
        stmt.bindDouble(14, entity.getOdometerStart());
        stmt.bindDouble(15, entity.getOdometerEnd());
        stmt.bindDouble(16, entity.getEngineHoursStart());
        stmt.bindDouble(17, entity.getEngineHoursEnd());
        final String _tmp_1;
        _tmp_1 = __converters.fromUnidentifiedEventType(entity.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = entity.getNeedSync() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        // The WHERE key comes from the same entity as the SET values, so an update finds its row
        // by the entity's current driverId and startTime and cannot move a row to new values of
        // either. Example: an entity with driverId 7 and startTime 1000 rewrites only the row
        // where driverId = 7 and startTime = 1000.
        stmt.bindLong(20, entity.getDriverId());
        stmt.bindLong(21, entity.getStartTime());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM unidentified_driving_event WHERE driverId =?";
        return _query;
      }
    };
    this.__preparedStmtOfClear_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM unidentified_driving_event ";
        return _query;
      }
    };
  }

  /**
   * Returns the row id that insertAndReturnId reports for the written row.
   * setTransactionSuccessful runs only after the insert returns, so an exception skips it and
   * endTransaction rolls the write back.
   */
  @Override
  public long insert(final UnidentifiedDrivingEvent unidentifiedDrivingEvent) {
    // Fails fast if called from within a suspending transaction, before this method opens its own
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUnidentifiedDrivingEvent.insertAndReturnId(unidentifiedDrivingEvent);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All given events are written in one transaction, so if any row throws, none of them remain. An
   * empty array opens and commits a transaction that writes nothing.
   */
  @Override
  public void insert(final UnidentifiedDrivingEvent... unidentifiedDrivingEvents) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUnidentifiedDrivingEvent.insert(unidentifiedDrivingEvents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same all-or-nothing behaviour as the array overload, applied to the elements of a list.
   */
  @Override
  public void insert(final List<? extends UnidentifiedDrivingEvent> unidentifiedDrivingEvents) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUnidentifiedDrivingEvent.insert(unidentifiedDrivingEvents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the update adapter for one entity. The changed-row count that handle produces is
   * discarded, so the caller is not told when no row matched.
   */
  @Override
  public void update(final UnidentifiedDrivingEvent unidentifiedDrivingEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUnidentifiedDrivingEvent.handle(unidentifiedDrivingEvent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Each event is matched by its own driverId and startTime inside one shared transaction. Either
   * every matched row is rewritten or, on an exception, none is.
   */
  @Override
  public void update(final UnidentifiedDrivingEvent... unidentifiedDrivingEvents) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUnidentifiedDrivingEvent.handleMultiple(unidentifiedDrivingEvents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of the multi-row update, with the same single-transaction rule and the same silent
   * skip for events that match no row.
   */
  @Override
  public void update(final List<? extends UnidentifiedDrivingEvent> unidentifiedDrivingEvents) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUnidentifiedDrivingEvent.handleMultiple(unidentifiedDrivingEvents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row for the given driver. The shared statement is bound before the transaction
   * opens. It is released in the finally block after endTransaction, so it becomes reusable even
   * when the delete throws.
   */
  @Override
  public void clear(final long driverId) {
    __db.assertNotSuspendingTransaction();
    // Each acquire is paired with the release in the finally block below; skipping the release
    // would keep the shared statement from being handed out again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, driverId);
    __db.beginTransaction();
    try {
      // The number of deleted rows is ignored, so a driver with no rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * Empties the whole table for all drivers. It uses the parameterless statement with the same
   * acquire, transaction and release order as clear(long).
   */
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear_1.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear_1.release(_stmt);
    }
  }

  /**
   * Returns every row for the driver still marked needSync = 1, in whatever order SQLite yields
   * them. With no match the result is an empty list, never null.
   */
  @Override
  public List<UnidentifiedDrivingEvent> loadNotSynced(final long driverId) {
    final String _sql = "SELECT * FROM unidentified_driving_event WHERE driverId =? AND needSync = 1";
    // Pooled query object sized for one bind argument. It is released in the finally block, after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, driverId);
    __db.assertNotSuspendingTransaction();
    // No transaction is opened for the read. The false argument tells DBUtil not to copy the
    // cursor first, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order of
      // SELECT * does not matter. A missing column throws here rather than yielding misread
      // fields.
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfVehicleDisplayId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleDisplayId");
      final int _cursorIndexOfVehicleInternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleInternalId");
      final int _cursorIndexOfLocationFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFrom");
      final int _cursorIndexOfLocationTo = CursorUtil.getColumnIndexOrThrow(_cursor, "locationTo");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfEldEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eldEventType");
      final int _cursorIndexOfCoordinatesStart = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinatesStart");
      final int _cursorIndexOfCoordinatesEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinatesEnd");
      final int _cursorIndexOfOdometerStart = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerStart");
      final int _cursorIndexOfOdometerEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerEnd");
      final int _cursorIndexOfEngineHoursStart = CursorUtil.getColumnIndexOrThrow(_cursor, "engineHoursStart");
      final int _cursorIndexOfEngineHoursEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "engineHoursEnd");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNeedSync = CursorUtil.getColumnIndexOrThrow(_cursor, "needSync");
      // The list is presized to the row count the cursor reports, so its capacity matches the
      // result.
      final List<UnidentifiedDrivingEvent> _result = new ArrayList<UnidentifiedDrivingEvent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UnidentifiedDrivingEvent _item;
        final long _tmpDriverId;
        _tmpDriverId = _cursor.getLong(_cursorIndexOfDriverId);
        final String _tmpId;
        // Each nullable text column is checked with isNull and mapped to null explicitly before
        // any getString call.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final String _tmpVehicleDisplayId;
        if (_cursor.isNull(_cursorIndexOfVehicleDisplayId)) {
          _tmpVehicleDisplayId = null;
        } else {
          _tmpVehicleDisplayId = _cursor.getString(_cursorIndexOfVehicleDisplayId);
        }
        final long _tmpVehicleInternalId;
        _tmpVehicleInternalId = _cursor.getLong(_cursorIndexOfVehicleInternalId);
        final String _tmpLocationFrom;
        if (_cursor.isNull(_cursorIndexOfLocationFrom)) {
          _tmpLocationFrom = null;
        } else {
          _tmpLocationFrom = _cursor.getString(_cursorIndexOfLocationFrom);
        }
        final String _tmpLocationTo;
        if (_cursor.isNull(_cursorIndexOfLocationTo)) {
          _tmpLocationTo = null;
        } else {
          _tmpLocationTo = _cursor.getString(_cursorIndexOfLocationTo);
        }
        final float _tmpDistance;
        // distance is read with getFloat because the entity constructor takes a float in this
        // position.
        _tmpDistance = _cursor.getFloat(_cursorIndexOfDistance);
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        final EldEventType _tmpEldEventType;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEldEventType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEldEventType);
        }
        // The stored text, or null for a NULL column, goes to the converter. The converter alone
        // decides which EldEventType the entity receives.
        _tmpEldEventType = __converters.toDrivingStatus(_tmp);
        final String _tmpCoordinatesStart;
        if (_cursor.isNull(_cursorIndexOfCoordinatesStart)) {
          _tmpCoordinatesStart = null;
        } else {
          _tmpCoordinatesStart = _cursor.getString(_cursorIndexOfCoordinatesStart);
        }
        final String _tmpCoordinatesEnd;
        if (_cursor.isNull(_cursorIndexOfCoordinatesEnd)) {
          _tmpCoordinatesEnd = null;
        } else {
          _tmpCoordinatesEnd = _cursor.getString(_cursorIndexOfCoordinatesEnd);
        }
        final double _tmpOdometerStart;
        _tmpOdometerStart = _cursor.getDouble(_cursorIndexOfOdometerStart);
        final double _tmpOdometerEnd;
        _tmpOdometerEnd = _cursor.getDouble(_cursorIndexOfOdometerEnd);
        final double _tmpEngineHoursStart;
        _tmpEngineHoursStart = _cursor.getDouble(_cursorIndexOfEngineHoursStart);
        final double _tmpEngineHoursEnd;
        _tmpEngineHoursEnd = _cursor.getDouble(_cursorIndexOfEngineHoursEnd);
        final UnidentifiedDrivingEvent.Type _tmpType;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfType);
        }
        // The type column goes through the same converter path, yielding the
        // UnidentifiedDrivingEvent.Type handed to the constructor.
        _tmpType = __converters.toUnidentifiedEventType(_tmp_1);
        final boolean _tmpNeedSync;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfNeedSync);
        // Any nonzero stored value counts as true. For example, a stored 1 gives true and 0 gives
        // false, matching how the adapters write the flag.
        _tmpNeedSync = _tmp_2 != 0;
        // Arguments follow the constructor's parameter order, which is also the insert column
        // order. The reads above are by name, so only this call depends on that order.
        _item = new UnidentifiedDrivingEvent(_tmpDriverId,_tmpId,_tmpStartTime,_tmpEndTime,_tmpVehicleDisplayId,_tmpVehicleInternalId,_tmpLocationFrom,_tmpLocationTo,_tmpDistance,_tmpComment,_tmpEldEventType,_tmpCoordinatesStart,_tmpCoordinatesEnd,_tmpOdometerStart,_tmpOdometerEnd,_tmpEngineHoursStart,_tmpEngineHoursEnd,_tmpType,_tmpNeedSync);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on both the normal path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one pending row for the driver, or null when none is marked needSync = 1. With LIMIT 1
   * and no ORDER BY, the row returned is whichever one SQLite yields first, not necessarily the
   * earliest by startTime.
   */
  @Override
  public UnidentifiedDrivingEvent getFirstNotSynced(final long driverId) {
    final String _sql = "SELECT * FROM unidentified_driving_event WHERE driverId =? AND needSync = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, driverId);
    // Same guard as the write methods, checked after binding but before the query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfVehicleDisplayId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleDisplayId");
      final int _cursorIndexOfVehicleInternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleInternalId");
      final int _cursorIndexOfLocationFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFrom");
      final int _cursorIndexOfLocationTo = CursorUtil.getColumnIndexOrThrow(_cursor, "locationTo");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfEldEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eldEventType");
      final int _cursorIndexOfCoordinatesStart = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinatesStart");
      final int _cursorIndexOfCoordinatesEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinatesEnd");
      final int _cursorIndexOfOdometerStart = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerStart");
      final int _cursorIndexOfOdometerEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerEnd");
      final int _cursorIndexOfEngineHoursStart = CursorUtil.getColumnIndexOrThrow(_cursor, "engineHoursStart");
      final int _cursorIndexOfEngineHoursEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "engineHoursEnd");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNeedSync = CursorUtil.getColumnIndexOrThrow(_cursor, "needSync");
      final UnidentifiedDrivingEvent _result;
      // moveToFirst returns false on an empty result, which leads to the null return below. LIMIT
      // 1 means at most one row is ever present.
      if(_cursor.moveToFirst()) {
        final long _tmpDriverId;
        _tmpDriverId = _cursor.getLong(_cursorIndexOfDriverId);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final String _tmpVehicleDisplayId;
        if (_cursor.isNull(_cursorIndexOfVehicleDisplayId)) {
          _tmpVehicleDisplayId = null;
        } else {
          _tmpVehicleDisplayId = _cursor.getString(_cursorIndexOfVehicleDisplayId);
        }
        final long _tmpVehicleInternalId;
        _tmpVehicleInternalId = _cursor.getLong(_cursorIndexOfVehicleInternalId);
        final String _tmpLocationFrom;
        if (_cursor.isNull(_cursorIndexOfLocationFrom)) {
          _tmpLocationFrom = null;
        } else {
          _tmpLocationFrom = _cursor.getString(_cursorIndexOfLocationFrom);
        }
        final String _tmpLocationTo;
        if (_cursor.isNull(_cursorIndexOfLocationTo)) {
          _tmpLocationTo = null;
        } else {
          _tmpLocationTo = _cursor.getString(_cursorIndexOfLocationTo);
        }
        final float _tmpDistance;
        _tmpDistance = _cursor.getFloat(_cursorIndexOfDistance);
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        final EldEventType _tmpEldEventType;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEldEventType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEldEventType);
        }
        _tmpEldEventType = __converters.toDrivingStatus(_tmp);
        final String _tmpCoordinatesStart;
        if (_cursor.isNull(_cursorIndexOfCoordinatesStart)) {
          _tmpCoordinatesStart = null;
        } else {
          _tmpCoordinatesStart = _cursor.getString(_cursorIndexOfCoordinatesStart);
        }
        final String _tmpCoordinatesEnd;
        if (_cursor.isNull(_cursorIndexOfCoordinatesEnd)) {
          _tmpCoordinatesEnd = null;
        } else {
          _tmpCoordinatesEnd = _cursor.getString(_cursorIndexOfCoordinatesEnd);
        }
        final double _tmpOdometerStart;
        _tmpOdometerStart = _cursor.getDouble(_cursorIndexOfOdometerStart);
        final double _tmpOdometerEnd;
        _tmpOdometerEnd = _cursor.getDouble(_cursorIndexOfOdometerEnd);
        final double _tmpEngineHoursStart;
        _tmpEngineHoursStart = _cursor.getDouble(_cursorIndexOfEngineHoursStart);
        final double _tmpEngineHoursEnd;
        _tmpEngineHoursEnd = _cursor.getDouble(_cursorIndexOfEngineHoursEnd);
        final UnidentifiedDrivingEvent.Type _tmpType;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfType);
        }
        _tmpType = __converters.toUnidentifiedEventType(_tmp_1);
        final boolean _tmpNeedSync;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfNeedSync);
        _tmpNeedSync = _tmp_2 != 0;
        // The entity is built exactly as in loadNotSynced, so a column change has to be made in
        // both read paths.
        _result = new UnidentifiedDrivingEvent(_tmpDriverId,_tmpId,_tmpStartTime,_tmpEndTime,_tmpVehicleDisplayId,_tmpVehicleInternalId,_tmpLocationFrom,_tmpLocationTo,_tmpDistance,_tmpComment,_tmpEldEventType,_tmpCoordinatesStart,_tmpCoordinatesEnd,_tmpOdometerStart,_tmpOdometerEnd,_tmpEngineHoursStart,_tmpEngineHoursEnd,_tmpType,_tmpNeedSync);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when building the entity throws, as in
      // loadNotSynced.
      _cursor.close();
      _statement.release();
    }
  }
}
