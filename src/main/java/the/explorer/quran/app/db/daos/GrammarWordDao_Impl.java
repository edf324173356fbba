/*
 * Writes and reads per-word grammar entries in a GrammarWord table of a Room database, each entry
 * named by chapter, verse and word numbers plus three optional text fields. insert() writes one
 * entry in its own transaction through a reusable insertion adapter. loadWord returns a single
 * entry or null, loadVerse returns every entry of a verse, and hasData reports whether the table
 * has any row. Each reader borrows a pooled query, maps cursor rows into GrammarWord objects and
 * releases the cursor and the query in finally.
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

import the.explorer.quran.app.db.entities.GrammarWord;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GrammarWordDao_Impl implements GrammarWordDao {
  private final RoomDatabase __db;

  // Compiled once in the constructor and reused by every insert() call.
  private final EntityInsertionAdapter<GrammarWord> __insertionAdapterOfGrammarWord;

  public GrammarWordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGrammarWord = new EntityInsertionAdapter<GrammarWord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a conflicting row replace the existing one. The surrounding transaction
        // in insert() then commits as usual.
        return "INSERT OR REPLACE INTO `GrammarWord` (`chapter_no`,`verse_no`,`word_no`,`arabic_grammar`,`english_grammar`,`english_meaning`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GrammarWord value) {
        // Bind positions follow the column list: 1 chapter_no, 2 verse_no, 3 word_no, then the
        // three text columns at 4 to 6.
        stmt.bindLong(1, value.getChapterNo());
        stmt.bindLong(2, value.getVerseNo());
        stmt.bindLong(3, value.getWordNo());
        // A null text field is bound through bindNull rather than passed to bindString, so the
        // column stores SQL NULL.
        if (value.getArabicGrammar() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getArabicGrammar());
        }
        if (value.getEnglishGrammar() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEnglishGrammar());
        }
        if (value.getEnglishMeaning() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEnglishMeaning());
        }
      }
    };
  }

  @Override
  public void insert(final GrammarWord grammarWord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If binding or execution throws, setTransactionSuccessful is skipped and the transaction
      // rolls back in finally.
      __insertionAdapterOfGrammarWord.insert(grammarWord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public GrammarWord loadWord(final int chapterNo, final int verseNo, final int wordNo) {
    // All three numbers must match, and only the first matching row is used.
    final String _sql = "SELECT * FROM GrammarWord WHERE chapter_no = ? AND verse_no = ? AND word_no = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapterNo);
    _argIndex = 2;
    _statement.bindLong(_argIndex, verseNo);
    _argIndex = 3;
    _statement.bindLong(_argIndex, wordNo);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfWordNo = CursorUtil.getColumnIndexOrThrow(_cursor, "word_no");
      final int _cursorIndexOfArabicGrammar = CursorUtil.getColumnIndexOrThrow(_cursor, "arabic_grammar");
      final int _cursorIndexOfEnglishGrammar = CursorUtil.getColumnIndexOrThrow(_cursor, "english_grammar");
      final int _cursorIndexOfEnglishMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "english_meaning");
      final GrammarWord _result;
      // Returns null when no entry has these chapter, verse and word numbers.
      if(_cursor.moveToFirst()) {
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final int _tmpWordNo;
        _tmpWordNo = _cursor.getInt(_cursorIndexOfWordNo);
        final String _tmpArabicGrammar;
        // getString returns null for a NULL column, so null text fields written by insert() come
        // back as null.
        _tmpArabicGrammar = _cursor.getString(_cursorIndexOfArabicGrammar);
        final String _tmpEnglishGrammar;
        _tmpEnglishGrammar = _cursor.getString(_cursorIndexOfEnglishGrammar);
        final String _tmpEnglishMeaning;
        _tmpEnglishMeaning = _cursor.getString(_cursorIndexOfEnglishMeaning);
        _result = new GrammarWord(_tmpChapterNo,_tmpVerseNo,_tmpWordNo,_tmpArabicGrammar,_tmpEnglishGrammar,_tmpEnglishMeaning);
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
  public List<GrammarWord> loadVerse(final int chapterNo, final int verseNo) {
    // The query has no ORDER BY, so it does not fix the order of words in the returned list.
    final String _sql = "SELECT * FROM GrammarWord WHERE chapter_no = ? AND verse_no = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapterNo);
    _argIndex = 2;
    _statement.bindLong(_argIndex, verseNo);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfWordNo = CursorUtil.getColumnIndexOrThrow(_cursor, "word_no");
      final int _cursorIndexOfArabicGrammar = CursorUtil.getColumnIndexOrThrow(_cursor, "arabic_grammar");
      final int _cursorIndexOfEnglishGrammar = CursorUtil.getColumnIndexOrThrow(_cursor, "english_grammar");
      final int _cursorIndexOfEnglishMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "english_meaning");
      // The list is sized to the row count and is empty, not null, for a verse with no entries.
      final List<GrammarWord> _result = new ArrayList<GrammarWord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GrammarWord _item;
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final int _tmpWordNo;
        _tmpWordNo = _cursor.getInt(_cursorIndexOfWordNo);
        final String _tmpArabicGrammar;
        _tmpArabicGrammar = _cursor.getString(_cursorIndexOfArabicGrammar);
        final String _tmpEnglishGrammar;
        _tmpEnglishGrammar = _cursor.getString(_cursorIndexOfEnglishGrammar);
        final String _tmpEnglishMeaning;
        _tmpEnglishMeaning = _cursor.getString(_cursorIndexOfEnglishMeaning);
        _item = new GrammarWord(_tmpChapterNo,_tmpVerseNo,_tmpWordNo,_tmpArabicGrammar,_tmpEnglishGrammar,_tmpEnglishMeaning);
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
    // Counts every row; a single row is enough to make hasData() true.
    final String _sql = "SELECT COUNT(chapter_no) FROM GrammarWord";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // A count of 0 gives false, and any positive count gives true; an empty cursor also gives
        // false.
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
