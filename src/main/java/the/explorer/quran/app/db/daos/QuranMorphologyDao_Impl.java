/*
 * Writes and reads rows of the QuranMorphology table. Each row is identified by chapter, verse,
 * word and token numbers and carries form, tag and features text. The constructor builds one
 * insertion adapter whose column list and bind positions must stay in step, and insert runs it
 * inside a transaction on the shared RoomDatabase. loadByVerse maps every matching cursor row back
 * into a QuranMorphology, and hasData asks whether the table holds any row at all.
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

import the.explorer.quran.app.db.entities.QuranMorphology;

/**
 * Data access for QuranMorphology rows, one per token of a word.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QuranMorphologyDao_Impl implements QuranMorphologyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QuranMorphology> __insertionAdapterOfQuranMorphology;

  public QuranMorphologyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuranMorphology = new EntityInsertionAdapter<QuranMorphology>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite delete any existing row that clashes on a primary or unique key
        // before storing the new one. Re-inserting a row with the same key therefore overwrites it
        // instead of failing.
        return "INSERT OR REPLACE INTO `QuranMorphology` (`chapter_no`,`verse_no`,`word_no`,`token_no`,`form`,`tag`,`features`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuranMorphology value) {
        // Positions are 1-based and follow the column list above: chapter 1, verse 2, word 3,
        // token 4, then the three text columns. A null text field is bound as SQL NULL.
        stmt.bindLong(1, value.getChapterNo());
        stmt.bindLong(2, value.getVerseNo());
        stmt.bindLong(3, value.getWordNo());
        stmt.bindLong(4, value.getTokenNo());
        if (value.getForm() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getForm());
        }
        if (value.getTag() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTag());
        }
        if (value.getFeatures() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFeatures());
        }
      }
    };
  }

  @Override
  public void insert(final QuranMorphology quranMorphology) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuranMorphology.insert(quranMorphology);
      // Success is marked only after insert returns. If insert throws, this line is skipped and
      // endTransaction in the finally block rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every row for one chapter and verse, or an empty list when none match. There is no
  // ORDER BY, so rows come in whatever order SQLite yields.
  @Override
  public List<QuranMorphology> loadByVerse(final int chapterNo, final int verseNo) {
    final String _sql = "SELECT * FROM QuranMorphology WHERE chapter_no=? AND verse_no=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapterNo);
    _argIndex = 2;
    _statement.bindLong(_argIndex, verseNo);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is resolved by name once, before the loop, and throws if the result lacks that
      // column.
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfWordNo = CursorUtil.getColumnIndexOrThrow(_cursor, "word_no");
      final int _cursorIndexOfTokenNo = CursorUtil.getColumnIndexOrThrow(_cursor, "token_no");
      final int _cursorIndexOfForm = CursorUtil.getColumnIndexOrThrow(_cursor, "form");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "features");
      final List<QuranMorphology> _result = new ArrayList<QuranMorphology>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuranMorphology _item;
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final int _tmpWordNo;
        _tmpWordNo = _cursor.getInt(_cursorIndexOfWordNo);
        final int _tmpTokenNo;
        _tmpTokenNo = _cursor.getInt(_cursorIndexOfTokenNo);
        final String _tmpForm;
        _tmpForm = _cursor.getString(_cursorIndexOfForm);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final String _tmpFeatures;
        _tmpFeatures = _cursor.getString(_cursorIndexOfFeatures);
        _item = new QuranMorphology(_tmpChapterNo,_tmpVerseNo,_tmpWordNo,_tmpTokenNo,_tmpForm,_tmpTag,_tmpFeatures);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean hasData() {
    // count(*) always yields exactly one row holding the full count, so LIMIT 1 changes nothing.
    // An empty table gives 0 and false; 3000 rows give 3000 and true.
    final String _sql = "SELECT count(*) FROM QuranMorphology LIMIT 1";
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
}
