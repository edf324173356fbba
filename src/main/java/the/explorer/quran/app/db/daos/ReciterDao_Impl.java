/*
 * Inserts, loads and deletes Reciter rows keyed by reciterID. Reciters can be loaded by id, all at
 * once, or as one arbitrary row. The constructor builds an insertion adapter and a deletion
 * adapter once, and both work on the RoomDatabase passed in. Each write runs in its own
 * transaction. Reads map the reciterID, name, language and has_bismillah columns back into a
 * Reciter by column name.
 */
package the.explorer.quran.app.db.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import the.explorer.quran.app.db.entities.Reciter;

/**
 * Data access for Reciter rows, keyed by reciterID.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReciterDao_Impl implements ReciterDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Reciter> __insertionAdapterOfReciter;

  private final EntityDeletionOrUpdateAdapter<Reciter> __deletionAdapterOfReciter;

  public ReciterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReciter = new EntityInsertionAdapter<Reciter>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets insert overwrite a reciter already stored under the same reciterID
        // instead of failing on the key clash.
        return "INSERT OR REPLACE INTO `Reciter` (`reciterID`,`name`,`language`,`has_bismillah`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reciter value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguage());
        }
        final int _tmpHasBismillah;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The loaders turn any
        // nonzero value back into true.
        _tmpHasBismillah = value.getHasBismillah() ? 1 : 0;
        stmt.bindLong(4, _tmpHasBismillah);
      }
    };
    this.__deletionAdapterOfReciter = new EntityDeletionOrUpdateAdapter<Reciter>(__db) {
      @Override
      public String createQuery() {
        // Only the id takes part in the delete, so a Reciter whose other fields differ from the
        // stored row still removes it. An id with no row changes nothing.
        return "DELETE FROM `Reciter` WHERE `reciterID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reciter value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  // Returns the row with this reciterID, or null when none exists. Only the first cursor row is
  // read.
  @Override
  public Reciter loadReciterById(final int id) {
    final String _sql = "SELECT * FROM Reciter WHERE reciterID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "reciterID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfHasBismillah = CursorUtil.getColumnIndexOrThrow(_cursor, "has_bismillah");
      final Reciter _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final boolean _tmpHasBismillah;
        final int _tmpHasBismillahInt;
        _tmpHasBismillahInt = _cursor.getInt(_cursorIndexOfHasBismillah);
        _tmpHasBismillah = _tmpHasBismillahInt != 0;
        _result = new Reciter(_tmpId,_tmpName,_tmpLanguage,_tmpHasBismillah);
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
  public void insert(final Reciter reciter) {
    // The single insert runs in its own transaction, so an exception leaves the table as it was.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReciter.insert(reciter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns all rows in no set order, or an empty list for an empty table.
  @Override
  public List<Reciter> loadAllReciters() {
    final String _sql = "SELECT * FROM Reciter";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "reciterID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfHasBismillah = CursorUtil.getColumnIndexOrThrow(_cursor, "has_bismillah");
      // Capacity comes from getCount, so the list fills without resizing.
      final List<Reciter> _result = new ArrayList<Reciter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Reciter _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final boolean _tmpHasBismillah;
        final int _tmpHasBismillahInt;
        _tmpHasBismillahInt = _cursor.getInt(_cursorIndexOfHasBismillah);
        _tmpHasBismillah = _tmpHasBismillahInt != 0;
        _item = new Reciter(_tmpId,_tmpName,_tmpLanguage,_tmpHasBismillah);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // With no ORDER BY, SQLite decides which row comes back. This tells whether some reciter exists
  // and returns one of them, or null when the table is empty.
  @Override
  public Reciter loadAllRecitersLimitTo1() {
    final String _sql = "SELECT * FROM Reciter LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "reciterID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfHasBismillah = CursorUtil.getColumnIndexOrThrow(_cursor, "has_bismillah");
      final Reciter _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final boolean _tmpHasBismillah;
        final int _tmpHasBismillahInt;
        _tmpHasBismillahInt = _cursor.getInt(_cursorIndexOfHasBismillah);
        _tmpHasBismillah = _tmpHasBismillahInt != 0;
        _result = new Reciter(_tmpId,_tmpName,_tmpLanguage,_tmpHasBismillah);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Keeps only reciters whose id is in the list. For ids [1, 3] the SQL becomes "DELETE FROM
  // Reciter WHERE reciterID NOT IN (?,?)", with 1 bound at position 1 and 3 at position 2, so rows
  // 2 and 4 are removed. A null element is bound as NULL. Under SQL rules, NOT IN with a NULL
  // member is never true, so in that case no row is deleted.
  @Override
  public void deleteAllRecitersHavingIdOtherThanGivenIds(final List<Integer> reciterIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM Reciter WHERE reciterID NOT IN (");
    final int _inputSize = reciterIds.size();
    // One placeholder per id. An empty list gives "NOT IN ()", which every row passes.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled for exactly this placeholder count, so it is built afresh on each
    // call rather than shared.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : reciterIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the delete itself runs inside the transaction; if it throws, endTransaction rolls it
    // back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Reciter reciter) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfReciter.handle(reciter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
