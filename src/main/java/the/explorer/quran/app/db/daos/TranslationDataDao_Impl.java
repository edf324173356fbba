/*
 * Room data access for TranslationData rows: one insert that overwrites a conflicting row, a
 * lookup of one translation text by translation id and verse id, an existence check by translation
 * id, and a delete of all rows of a translation id. Both writes run in a transaction that is
 * begun, marked successful and ended in finally, so a failed statement rolls back. Both reads bind
 * their arguments into a pooled RoomSQLiteQuery and close the cursor and release the query in
 * finally. Each method first asserts it is not called inside a suspending transaction.
 */
package the.explorer.quran.app.db.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import the.explorer.quran.app.db.entities.TranslationData;

/**
 * Data access for TranslationData rows, keyed by translation_id and verse_id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TranslationDataDao_Impl implements TranslationDataDao {
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement used by insert(); with SQLite's OR REPLACE, a
  // row that conflicts on a unique key is deleted and the new one written instead of the insert
  // failing.
  private final EntityInsertionAdapter<TranslationData> __insertionAdapterOfTranslationData;

  // One compiled DELETE kept for reuse; deleteTranslationAgainstTranslationId acquires it before
  // each call and releases it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTranslationAgainstTranslationId;

  public TranslationDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTranslationData = new EntityInsertionAdapter<TranslationData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TranslationData` (`translation_id`,`verse_id`,`translation`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TranslationData value) {
        // Bind indexes are 1-based and follow the column order in createQuery: 1 translation_id, 2
        // verse_id, 3 translation. A null id or text is stored as SQL NULL.
        if (value.getTranslationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTranslationId());
        }
        stmt.bindLong(2, value.getVerseId());
        if (value.getTranslation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTranslation());
        }
      }
    };
    this.__preparedStmtOfDeleteTranslationAgainstTranslationId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TranslationData WHERE translation_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TranslationData translationData) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTranslationData.insert(translationData);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; if the insert throws,
      // the transaction rolls back and the exception propagates.
      __db.endTransaction();
    }
  }

  @Override
  public String loadTranslationForTranslationIdAndVerseId(final String translationId, final int verseId) {
    final String _sql = "SELECT translation FROM TranslationData WHERE translation_id=? AND verse_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null id binds NULL, and in SQL translation_id=NULL is never true, so no row matches and
    // the method returns null.
    if (translationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, translationId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, verseId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Null is returned both when no row matches and when the matched row's translation is NULL,
      // so a caller cannot tell the two apart.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool even if reading the cursor throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean translationDataExistsAgainstTranslationId(final String translationId) {
    // EXISTS always yields one row holding 0 or 1, and LIMIT 1 lets the subquery stop at the first
    // match.
    final String _sql = "SELECT EXISTS(SELECT * FROM TranslationData WHERE translation_id=? LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (translationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, translationId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // For example, 1 from EXISTS gives true and 0 gives false.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteTranslationAgainstTranslationId(final String translationId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins, and it is released in
    // finally after the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTranslationAgainstTranslationId.acquire();
    int _argIndex = 1;
    if (translationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, translationId);
    }
    __db.beginTransaction();
    try {
      // Removes every row with this translation id, whatever its verse; when no row matches, the
      // transaction still commits with nothing deleted.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTranslationAgainstTranslationId.release(_stmt);
    }
  }
}
