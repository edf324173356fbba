/*
 * Writes and reads rows of the Part table, which holds a name, an alpha_arabic_name and a starting
 * and ending verse id for each partID. insert goes through one insertion adapter built in the
 * constructor and runs in its own transaction. The two reads run plain queries and build Part
 * objects by passing all five columns to its constructor. Nothing here deletes or updates rows
 * except through the replace that insert performs.
 */
package the.explorer.quran.app.db.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import the.explorer.quran.app.db.entities.Part;

/**
 * Data access for Part rows, keyed by partID.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PartDao_Impl implements PartDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Part> __insertionAdapterOfPart;

  public PartDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE: inserting a partID that already exists deletes the old row and stores the
    // new one, so re-inserting the same part leaves a single row holding the latest values.
    this.__insertionAdapterOfPart = new EntityInsertionAdapter<Part>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Part` (`partID`,`name`,`alpha_arabic_name`,`starting_verse_id`,`ending_verse_id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Part value) {
        // Indexes 1 to 5 follow the column list in createQuery; a null name or alpha_arabic_name
        // is stored as SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAlphaArabicName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAlphaArabicName());
        }
        stmt.bindLong(4, value.getStartingVerseId());
        stmt.bindLong(5, value.getEndingVerseId());
      }
    };
  }

  // On an exception, endTransaction runs without setTransactionSuccessful, so the write is rolled
  // back and the exception propagates.
  @Override
  public void insert(final Part part) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPart.insert(part);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Looks up by partID and maps only the first row; returns null when no part has that id, for
  // example an id that was never inserted.
  @Override
  public Part loadPartById(final int partId) {
    final String _sql = "SELECT * FROM Part WHERE partID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, partId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "partID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAlphaArabicName = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha_arabic_name");
      final int _cursorIndexOfStartingVerseId = CursorUtil.getColumnIndexOrThrow(_cursor, "starting_verse_id");
      final int _cursorIndexOfEndingVerseId = CursorUtil.getColumnIndexOrThrow(_cursor, "ending_verse_id");
      final Part _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAlphaArabicName;
        _tmpAlphaArabicName = _cursor.getString(_cursorIndexOfAlphaArabicName);
        final int _tmpStartingVerseId;
        _tmpStartingVerseId = _cursor.getInt(_cursorIndexOfStartingVerseId);
        final int _tmpEndingVerseId;
        _tmpEndingVerseId = _cursor.getInt(_cursorIndexOfEndingVerseId);
        // Unlike Collection, Part receives its id through the constructor, so all five columns are
        // needed to build it.
        _result = new Part(_tmpId,_tmpName,_tmpAlphaArabicName,_tmpStartingVerseId,_tmpEndingVerseId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every part in whatever order SQLite yields, as there is no ORDER BY; an empty table
  // gives an empty list, never null.
  @Override
  public List<Part> loadAllParts() {
    final String _sql = "SELECT * FROM Part";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once; getColumnIndexOrThrow throws if a column is
      // missing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "partID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAlphaArabicName = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha_arabic_name");
      final int _cursorIndexOfStartingVerseId = CursorUtil.getColumnIndexOrThrow(_cursor, "starting_verse_id");
      final int _cursorIndexOfEndingVerseId = CursorUtil.getColumnIndexOrThrow(_cursor, "ending_verse_id");
      // Presized to the cursor's row count.
      final List<Part> _result = new ArrayList<Part>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Part _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAlphaArabicName;
        _tmpAlphaArabicName = _cursor.getString(_cursorIndexOfAlphaArabicName);
        final int _tmpStartingVerseId;
        _tmpStartingVerseId = _cursor.getInt(_cursorIndexOfStartingVerseId);
        final int _tmpEndingVerseId;
        _tmpEndingVerseId = _cursor.getInt(_cursorIndexOfEndingVerseId);
        _item = new Part(_tmpId,_tmpName,_tmpAlphaArabicName,_tmpStartingVerseId,_tmpEndingVerseId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
