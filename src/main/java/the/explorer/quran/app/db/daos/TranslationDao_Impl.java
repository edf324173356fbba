/*
 * Persists Translation rows and tracks which of them are marked downloaded. The constructor
 * prepares four reusable statements on the shared RoomDatabase: an insert-or-replace, a delete by
 * translation_id, a full-row update by translation_id, and a one-column update of is_downloaded.
 * Each write method runs one of these inside its own transaction. The read methods fetch one row
 * by id, rows for a list of ids, all rows or only downloaded ones sorted by language_name, a count
 * of downloaded rows, or whatever a caller-built raw query returns. Fixed queries map columns with
 * getColumnIndexOrThrow, while the raw query uses a converter that tolerates missing columns.
 */
package the.explorer.quran.app.db.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import the.explorer.quran.app.db.entities.Translation;

/**
 * Data access for Translation rows, keyed by translation_id. is_downloaded is stored as 1 or 0.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TranslationDao_Impl implements TranslationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Translation> __insertionAdapterOfTranslation;

  private final EntityDeletionOrUpdateAdapter<Translation> __deletionAdapterOfTranslation;

  // Rewrites every column of the row whose translation_id equals the object's own id; used by
  // update.
  private final EntityDeletionOrUpdateAdapter<Translation> __updateAdapterOfTranslation;

  // Reused UPDATE of is_downloaded alone. setDownloaded acquires it and must release it after each
  // run.
  private final SharedSQLiteStatement __preparedStmtOfSetDownloaded;

  // Builds the four reusable statements once; each compiles its SQL when first acquired.
  public TranslationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTranslation = new EntityInsertionAdapter<Translation>(__db) {
      @Override
      public String createQuery() {
        // The nine placeholders are bound in this column order by the bind method below. OR
        // REPLACE means an existing row with the same translation_id, or any other clashing unique
        // key, is removed and replaced instead of the insert failing.
        return "INSERT OR REPLACE INTO `Translation` (`translation_id`,`language_code`,`language_name`,`author_name`,`english_name`,`country_code`,`column_name`,`modified_timestamp`,`is_downloaded`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Translation value) {
        // Every text column maps a null field to SQL NULL, so loaders read those fields back as
        // null.
        if (value.getTranslationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTranslationId());
        }
        if (value.getLanguageCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLanguageCode());
        }
        if (value.getLanguageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguageName());
        }
        if (value.getAuthorName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthorName());
        }
        if (value.getAuthorEnglishName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAuthorEnglishName());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCountryCode());
        }
        if (value.getColumnName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getColumnName());
        }
        // The timestamp is stored as a long, unchanged. is_downloaded follows as 1 for true and 0
        // for false.
        stmt.bindLong(8, value.getModifiedTimestamp());
        final int _tmpIsDownloaded;
        _tmpIsDownloaded = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(9, _tmpIsDownloaded);
      }
    };
    this.__deletionAdapterOfTranslation = new EntityDeletionOrUpdateAdapter<Translation>(__db) {
      @Override
      public String createQuery() {
        // Deletes by translation_id only. Because "= NULL" is never true in SQL, a Translation
        // with a null id deletes nothing.
        return "DELETE FROM `Translation` WHERE `translation_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Translation value) {
        if (value.getTranslationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTranslationId());
        }
      }
    };
    this.__updateAdapterOfTranslation = new EntityDeletionOrUpdateAdapter<Translation>(__db) {
      @Override
      public String createQuery() {
        // translation_id is set to its own value, so the key does not change, and the same id is
        // bound again for the WHERE at position 10. OR REPLACE means that if the new values clash
        // with another row's unique key, SQLite drops that other row rather than failing.
        return "UPDATE OR REPLACE `Translation` SET `translation_id` = ?,`language_code` = ?,`language_name` = ?,`author_name` = ?,`english_name` = ?,`country_code` = ?,`column_name` = ?,`modified_timestamp` = ?,`is_downloaded` = ? WHERE `translation_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Translation value) {
        if (value.getTranslationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTranslationId());
        }
        if (value.getLanguageCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLanguageCode());
        }
        if (value.getLanguageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguageName());
        }
        if (value.getAuthorName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthorName());
        }
        if (value.getAuthorEnglishName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAuthorEnglishName());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCountryCode());
        }
        if (value.getColumnName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getColumnName());
        }
        stmt.bindLong(8, value.getModifiedTimestamp());
        final int _tmpIsDownloaded;
        _tmpIsDownloaded = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(9, _tmpIsDownloaded);
        // Position 10 is the WHERE clause, so the same id appears at positions 1 and 10. A null id
        // here matches no row and the update does nothing.
        if (value.getTranslationId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTranslationId());
        }
      }
    };
    this.__preparedStmtOfSetDownloaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Two placeholders: is_downloaded first, then translation_id, which is the order
        // setDownloaded binds them in.
        final String _query = "UPDATE Translation SET is_downloaded=? WHERE translation_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Translation translation) {
    // The insert runs in its own transaction. An exception skips setTransactionSuccessful, and
    // endTransaction then rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTranslation.insert(translation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean hasData() {
    // count(*) yields one row holding the full count, so LIMIT 1 changes nothing. An empty table
    // gives false; 40 rows give true.
    final String _sql = "SELECT count(*) FROM Translation LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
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

  // Returns the row with this id, or null when none exists. A null id is bound as NULL, and
  // "translation_id=NULL" is never true, so a null argument always yields null.
  @Override
  public Translation loadTranslation(final String translationId) {
    final String _sql = "SELECT * FROM Translation WHERE translation_id=?";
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
      // Each lookup throws if the result lacks that column, so a schema change without matching
      // code fails here rather than reading the wrong column.
      final int _cursorIndexOfTranslationId = CursorUtil.getColumnIndexOrThrow(_cursor, "translation_id");
      final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
      final int _cursorIndexOfLanguageName = CursorUtil.getColumnIndexOrThrow(_cursor, "language_name");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "author_name");
      final int _cursorIndexOfAuthorEnglishName = CursorUtil.getColumnIndexOrThrow(_cursor, "english_name");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "column_name");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_downloaded");
      final Translation _result;
      // The table is keyed by translation_id, so at most one row is expected and only the first is
      // read.
      if(_cursor.moveToFirst()) {
        final String _tmpTranslationId;
        _tmpTranslationId = _cursor.getString(_cursorIndexOfTranslationId);
        final String _tmpLanguageCode;
        _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
        final String _tmpLanguageName;
        _tmpLanguageName = _cursor.getString(_cursorIndexOfLanguageName);
        final String _tmpAuthorName;
        _tmpAuthorName = _cursor.getString(_cursorIndexOfAuthorName);
        final String _tmpAuthorEnglishName;
        _tmpAuthorEnglishName = _cursor.getString(_cursorIndexOfAuthorEnglishName);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpColumnName;
        _tmpColumnName = _cursor.getString(_cursorIndexOfColumnName);
        final long _tmpModifiedTimestamp;
        // modified_timestamp is read with getLong to keep the full 64-bit value.
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsDownloaded;
        final int _tmpIsDownloadedInt;
        _tmpIsDownloadedInt = _cursor.getInt(_cursorIndexOfIsDownloaded);
        // Any nonzero is_downloaded reads as true: 1, or for example 2 if it was written through
        // setDownloaded.
        _tmpIsDownloaded = _tmpIsDownloadedInt != 0;
        _result = new Translation(_tmpTranslationId,_tmpLanguageCode,_tmpLanguageName,_tmpAuthorName,_tmpAuthorEnglishName,_tmpCountryCode,_tmpColumnName,_tmpModifiedTimestamp,_tmpIsDownloaded);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // For two ids this builds "SELECT * FROM Translation WHERE translation_id in (?,?)" and binds
  // them at positions 1 and 2. An empty list gives "in ()", which SQLite accepts and which matches
  // no row, so the result is empty. Duplicate ids still return each row once, null elements match
  // nothing, and with no ORDER BY the rows need not follow the list's order.
  @Override
  public List<Translation> loadTranslationsWhereIdsAreIn(final List<String> translationIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Translation WHERE translation_id in (");
    final int _inputSize = translationIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // There is one bind argument per id and no others, so _argCount equals the list size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding follows the list's iteration order, with each null id bound as NULL.
    for (String _item : translationIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTranslationId = CursorUtil.getColumnIndexOrThrow(_cursor, "translation_id");
      final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
      final int _cursorIndexOfLanguageName = CursorUtil.getColumnIndexOrThrow(_cursor, "language_name");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "author_name");
      final int _cursorIndexOfAuthorEnglishName = CursorUtil.getColumnIndexOrThrow(_cursor, "english_name");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "column_name");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_downloaded");
      final List<Translation> _result = new ArrayList<Translation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Translation _item_1;
        final String _tmpTranslationId;
        _tmpTranslationId = _cursor.getString(_cursorIndexOfTranslationId);
        final String _tmpLanguageCode;
        _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
        final String _tmpLanguageName;
        _tmpLanguageName = _cursor.getString(_cursorIndexOfLanguageName);
        final String _tmpAuthorName;
        _tmpAuthorName = _cursor.getString(_cursorIndexOfAuthorName);
        final String _tmpAuthorEnglishName;
        _tmpAuthorEnglishName = _cursor.getString(_cursorIndexOfAuthorEnglishName);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpColumnName;
        _tmpColumnName = _cursor.getString(_cursorIndexOfColumnName);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsDownloaded;
        final int _tmpIsDownloadedInt;
        _tmpIsDownloadedInt = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmpIsDownloadedInt != 0;
        _item_1 = new Translation(_tmpTranslationId,_tmpLanguageCode,_tmpLanguageName,_tmpAuthorName,_tmpAuthorEnglishName,_tmpCountryCode,_tmpColumnName,_tmpModifiedTimestamp,_tmpIsDownloaded);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Sorted by language_name ascending. SQLite puts NULL names first, and rows with equal names
  // come in no set order.
  @Override
  public List<Translation> loadAllTranslationsOrderedByLanguage() {
    final String _sql = "SELECT * FROM Translation ORDER BY language_name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTranslationId = CursorUtil.getColumnIndexOrThrow(_cursor, "translation_id");
      final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
      final int _cursorIndexOfLanguageName = CursorUtil.getColumnIndexOrThrow(_cursor, "language_name");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "author_name");
      final int _cursorIndexOfAuthorEnglishName = CursorUtil.getColumnIndexOrThrow(_cursor, "english_name");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "column_name");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_downloaded");
      // Capacity comes from getCount, so the list fills without resizing.
      final List<Translation> _result = new ArrayList<Translation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Translation _item;
        final String _tmpTranslationId;
        _tmpTranslationId = _cursor.getString(_cursorIndexOfTranslationId);
        final String _tmpLanguageCode;
        _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
        final String _tmpLanguageName;
        _tmpLanguageName = _cursor.getString(_cursorIndexOfLanguageName);
        final String _tmpAuthorName;
        _tmpAuthorName = _cursor.getString(_cursorIndexOfAuthorName);
        final String _tmpAuthorEnglishName;
        _tmpAuthorEnglishName = _cursor.getString(_cursorIndexOfAuthorEnglishName);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpColumnName;
        _tmpColumnName = _cursor.getString(_cursorIndexOfColumnName);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsDownloaded;
        final int _tmpIsDownloadedInt;
        _tmpIsDownloadedInt = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmpIsDownloadedInt != 0;
        _item = new Translation(_tmpTranslationId,_tmpLanguageCode,_tmpLanguageName,_tmpAuthorName,_tmpAuthorEnglishName,_tmpCountryCode,_tmpColumnName,_tmpModifiedTimestamp,_tmpIsDownloaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows whose is_downloaded is exactly 1. A row holding another nonzero value loads as
  // downloaded but is not counted here. Returns 0 if the cursor has no row.
  @Override
  public int getDownloadedCount() {
    final String _sql = "SELECT count(*) FROM Translation WHERE is_downloaded=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // count(*) always returns a row, so the else branch only covers an empty cursor.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Uses the same filter as getDownloadedCount, so its size matches that count. Rows are sorted as
  // in loadAllTranslationsOrderedByLanguage.
  @Override
  public List<Translation> loadAllDownloadedTranslationsOrderedByLanguage() {
    final String _sql = "SELECT * FROM Translation WHERE is_downloaded=1 ORDER BY language_name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTranslationId = CursorUtil.getColumnIndexOrThrow(_cursor, "translation_id");
      final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
      final int _cursorIndexOfLanguageName = CursorUtil.getColumnIndexOrThrow(_cursor, "language_name");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "author_name");
      final int _cursorIndexOfAuthorEnglishName = CursorUtil.getColumnIndexOrThrow(_cursor, "english_name");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "column_name");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_downloaded");
      final List<Translation> _result = new ArrayList<Translation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Translation _item;
        final String _tmpTranslationId;
        _tmpTranslationId = _cursor.getString(_cursorIndexOfTranslationId);
        final String _tmpLanguageCode;
        _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
        final String _tmpLanguageName;
        _tmpLanguageName = _cursor.getString(_cursorIndexOfLanguageName);
        final String _tmpAuthorName;
        _tmpAuthorName = _cursor.getString(_cursorIndexOfAuthorName);
        final String _tmpAuthorEnglishName;
        _tmpAuthorEnglishName = _cursor.getString(_cursorIndexOfAuthorEnglishName);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpColumnName;
        _tmpColumnName = _cursor.getString(_cursorIndexOfColumnName);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsDownloaded;
        final int _tmpIsDownloadedInt;
        _tmpIsDownloadedInt = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmpIsDownloadedInt != 0;
        _item = new Translation(_tmpTranslationId,_tmpLanguageCode,_tmpLanguageName,_tmpAuthorName,_tmpAuthorEnglishName,_tmpCountryCode,_tmpColumnName,_tmpModifiedTimestamp,_tmpIsDownloaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Stores isDownloaded as given, without mapping it to 1 or 0, into the row with this id. Passing
  // 1 marks a translation as downloaded for every reader. An unknown or null id updates no row and
  // raises no error.
  @Override
  public void setDownloaded(final String translationId, final int isDownloaded) {
    __db.assertNotSuspendingTransaction();
    // acquire hands back the shared compiled statement when it is free. Its bindings are
    // overwritten below on every call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDownloaded.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isDownloaded);
    _argIndex = 2;
    if (translationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, translationId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed, which is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally, after the transaction ends, so it is given back even
      // when the update throws.
      __preparedStmtOfSetDownloaded.release(_stmt);
    }
  }

  // Runs a query built by the caller and maps each row with the lenient converter, so the query
  // may select any subset of Translation's columns. Only the cursor is closed here; the query
  // object is left to the caller.
  @Override
  public List<Translation> executeRawQuery(final SimpleSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<Translation> _result = new ArrayList<Translation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Translation _item;
        _item = __entityCursorConverter_theExplorerQuranAppDbEntitiesTranslation(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Rewrites the whole row through the update adapter. An object whose id matches no row changes
  // nothing.
  @Override
  public void update(final Translation translation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTranslation.handle(translation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row with the object's translation_id inside its own transaction, rolled back if
  // the delete throws.
  @Override
  public void delete(final Translation translation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTranslation.handle(translation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Used by the raw query: a column the query leaves out reads as 0, false or null.
  private Translation __entityCursorConverter_theExplorerQuranAppDbEntitiesTranslation(final Cursor _cursor) {
    final Translation _entity;
    // Indexes are looked up by name for each row, so the raw query may list columns in any order,
    // as long as their names or aliases match these.
    final int _cursorIndexOfTranslationId = CursorUtil.getColumnIndex(_cursor, "translation_id");
    final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndex(_cursor, "language_code");
    final int _cursorIndexOfLanguageName = CursorUtil.getColumnIndex(_cursor, "language_name");
    final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndex(_cursor, "author_name");
    final int _cursorIndexOfAuthorEnglishName = CursorUtil.getColumnIndex(_cursor, "english_name");
    final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndex(_cursor, "country_code");
    final int _cursorIndexOfColumnName = CursorUtil.getColumnIndex(_cursor, "column_name");
    final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndex(_cursor, "modified_timestamp");
    final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndex(_cursor, "is_downloaded");
    final String _tmpTranslationId;
    if (_cursorIndexOfTranslationId == -1) {
      _tmpTranslationId = null;
    } else {
      _tmpTranslationId = _cursor.getString(_cursorIndexOfTranslationId);
    }
    final String _tmpLanguageCode;
    if (_cursorIndexOfLanguageCode == -1) {
      _tmpLanguageCode = null;
    } else {
      _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
    }
    final String _tmpLanguageName;
    if (_cursorIndexOfLanguageName == -1) {
      _tmpLanguageName = null;
    } else {
      _tmpLanguageName = _cursor.getString(_cursorIndexOfLanguageName);
    }
    final String _tmpAuthorName;
    if (_cursorIndexOfAuthorName == -1) {
      _tmpAuthorName = null;
    } else {
      _tmpAuthorName = _cursor.getString(_cursorIndexOfAuthorName);
    }
    final String _tmpAuthorEnglishName;
    if (_cursorIndexOfAuthorEnglishName == -1) {
      _tmpAuthorEnglishName = null;
    } else {
      _tmpAuthorEnglishName = _cursor.getString(_cursorIndexOfAuthorEnglishName);
    }
    final String _tmpCountryCode;
    if (_cursorIndexOfCountryCode == -1) {
      _tmpCountryCode = null;
    } else {
      _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
    }
    final String _tmpColumnName;
    if (_cursorIndexOfColumnName == -1) {
      _tmpColumnName = null;
    } else {
      _tmpColumnName = _cursor.getString(_cursorIndexOfColumnName);
    }
    final long _tmpModifiedTimestamp;
    if (_cursorIndexOfModifiedTimestamp == -1) {
      _tmpModifiedTimestamp = 0;
    } else {
      _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
    }
    final boolean _tmpIsDownloaded;
    if (_cursorIndexOfIsDownloaded == -1) {
      _tmpIsDownloaded = false;
    } else {
      // Any nonzero value reads as true, matching the fixed queries.
      _tmpIsDownloaded = _cursor.getInt(_cursorIndexOfIsDownloaded) != 0;
    }
    _entity = new Translation(_tmpTranslationId,_tmpLanguageCode,_tmpLanguageName,_tmpAuthorName,_tmpAuthorEnglishName,_tmpCountryCode,_tmpColumnName,_tmpModifiedTimestamp,_tmpIsDownloaded);
    return _entity;
  }
}
