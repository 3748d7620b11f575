/*
 * Stores UserSettings rows in the user_settings table through Room and reads them back. Writes go
 * through an insert-or-replace adapter, an update adapter keyed on id, and two reusable DELETE
 * statements, and each runs in its own transaction. The two reads map at most one row back into a
 * UserSettings. Booleans are stored as 0/1 integers and read back as "nonzero is true", so the
 * bind methods and the readers must agree on that encoding. Every public method first asserts it
 * is not called from inside a suspending transaction.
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

import com.ut.eld.view.chat.core.model.UserSettings;

@SuppressWarnings("unchecked")
public final class UserSettingsDao_Impl implements UserSettingsDao {
  /**
   * Database every adapter and statement below is tied to; it supplies the transactions and runs
   * the queries.
   */
  private final RoomDatabase db;

  /**
   * Writes a whole row; because the SQL is INSERT OR REPLACE, inserting settings whose id already
   * exists replaces the stored row instead of failing.
   */
  private final EntityInsertionAdapter<UserSettings> insertionAdapter;

  /**
   * Rewrites every column of the row matched by id; the id is bound twice, once as a new value and
   * once in the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<UserSettings> updateAdapter;

  /**
   * Reused DELETE for one id; each acquire must be paired with a release after execution.
   */
  private final SharedSQLiteStatement clearByIdStatement;

  /**
   * Reused DELETE with no arguments that empties the table.
   */
  private final SharedSQLiteStatement clearAllStatement;

  public UserSettingsDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<UserSettings>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_settings` (`id`,`isNightMode`,`isYardMovesMode`,`isPersonalConveyanceMode`,`notes`,`lastUsedAgo`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSettings value) {
        // A null id is bound as SQL NULL rather than passed to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final int _tmp;
        // True is stored as 1 and false as 0; find and findLastUsed decode any nonzero value as
        // true.
        _tmp = value.isNightMode() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isYardMovesMode() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isPersonalConveyanceMode() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        if (value.getNotes() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNotes());
        }
        // Stored as a plain long; findLastUsed orders rows by this column.
        stmt.bindLong(6, value.getLastUsedAgo());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserSettings>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 6 are the new values in the same order as the insert, and parameter 7
        // selects the row; UPDATE OR ABORT rolls back this statement on a constraint conflict.
        return "UPDATE OR ABORT `user_settings` SET `id` = ?,`isNightMode` = ?,`isYardMovesMode` = ?,`isPersonalConveyanceMode` = ?,`notes` = ?,`lastUsedAgo` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSettings value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final int _tmp;
        _tmp = value.isNightMode() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isYardMovesMode() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isPersonalConveyanceMode() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        if (value.getNotes() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNotes());
        }
        stmt.bindLong(6, value.getLastUsedAgo());
        // The WHERE id comes from the same getId, so if no stored row has this id the update
        // changes nothing and does not insert.
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
      }
    };
    this.clearByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Under SQL rules "id = NULL" matches no row, so clear(null) deletes nothing.
        final String _query = "DELETE FROM user_settings WHERE id =?";
        return _query;
      }
    };
    this.clearAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_settings";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UserSettings userGroupSettings) {
    // endTransaction in finally rolls back unless setTransactionSuccessful was reached, so an
    // exception from the adapter leaves the table unchanged.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapter.insert(userGroupSettings);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(final UserSettings userGroupSettings) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle binds the entity into the UPDATE and executes it for that one object.
      updateAdapter.handle(userGroupSettings);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void clear(final String id) {
    db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction, so
    // the shared instance is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = clearByIdStatement.acquire();
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      clearByIdStatement.release(_stmt);
    }
  }

  @Override
  public void clear() {
    db.assertNotSuspendingTransaction();
    // Same acquire, execute and release order as clear(String), but it removes all rows.
    final SupportSQLiteStatement _stmt = clearAllStatement.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      clearAllStatement.release(_stmt);
    }
  }

  @Override
  public UserSettings find(final String id) {
    // LIMIT 1 keeps the result to at most one row even if several rows share an id.
    final String _sql = "SELECT * FROM user_settings WHERE id =? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    db.assertNotSuspendingTransaction();
    // The cursor is read directly, with no copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Columns are looked up by name, so the order of SELECT * does not matter; a missing column
      // throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsNightMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isNightMode");
      final int _cursorIndexOfIsYardMovesMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isYardMovesMode");
      final int _cursorIndexOfIsPersonalConveyanceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersonalConveyanceMode");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfLastUsedAgo = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedAgo");
      final UserSettings _result;
      // An id with no matching row returns null, so callers must handle null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final boolean _tmpIsNightMode;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNightMode);
        _tmpIsNightMode = _tmp != 0;
        final boolean _tmpIsYardMovesMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsYardMovesMode);
        _tmpIsYardMovesMode = _tmp_1 != 0;
        final boolean _tmpIsPersonalConveyanceMode;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPersonalConveyanceMode);
        _tmpIsPersonalConveyanceMode = _tmp_2 != 0;
        final String _tmpNotes;
        _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        final long _tmpLastUsedAgo;
        _tmpLastUsedAgo = _cursor.getLong(_cursorIndexOfLastUsedAgo);
        // Constructor arguments follow the column order used by both bind methods.
        _result = new UserSettings(_tmpId,_tmpIsNightMode,_tmpIsYardMovesMode,_tmpIsPersonalConveyanceMode,_tmpNotes,_tmpLastUsedAgo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed and the query released in finally, even when reading a column throws.
      _statement.release();
    }
  }

  @Override
  public UserSettings findLastUsed() {
    // Sorting by lastUsedAgo descending returns the row with the largest value; for rows holding 5
    // and 12, the 12 row comes back, and an empty table gives null.
    final String _sql = "SELECT * FROM user_settings ORDER BY lastUsedAgo DESC LIMIT 1";
    // Zero bind arguments, because this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsNightMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isNightMode");
      final int _cursorIndexOfIsYardMovesMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isYardMovesMode");
      final int _cursorIndexOfIsPersonalConveyanceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersonalConveyanceMode");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfLastUsedAgo = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedAgo");
      final UserSettings _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final boolean _tmpIsNightMode;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNightMode);
        _tmpIsNightMode = _tmp != 0;
        final boolean _tmpIsYardMovesMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsYardMovesMode);
        _tmpIsYardMovesMode = _tmp_1 != 0;
        final boolean _tmpIsPersonalConveyanceMode;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPersonalConveyanceMode);
        _tmpIsPersonalConveyanceMode = _tmp_2 != 0;
        final String _tmpNotes;
        _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        final long _tmpLastUsedAgo;
        _tmpLastUsedAgo = _cursor.getLong(_cursorIndexOfLastUsedAgo);
        _result = new UserSettings(_tmpId,_tmpIsNightMode,_tmpIsYardMovesMode,_tmpIsPersonalConveyanceMode,_tmpNotes,_tmpLastUsedAgo);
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
