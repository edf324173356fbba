/*
 * Maps between WordByWordTranslation objects and the WordByWordTranslation table through a
 * RoomDatabase: one method writes a single row, and the rest run SQL queries and rebuild objects
 * or scalar answers from the returned cursor. The constructor builds an insertion adapter once,
 * and insert reuses it for every call. Each query method follows the same order: acquire a pooled
 * statement, bind its arguments, check the database is not in a suspending transaction, run the
 * query, read the cursor, then close the cursor and release the statement in a finally block.
 * Lookups are by chapter, verse and word number, by word text, or by root text.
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

import the.explorer.quran.app.db.entities.WordByWordTranslation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WordByWordTranslationDao_Impl implements WordByWordTranslationDao {
  // The database that every method in this class queries or writes through; it is shared with the
  // insertion adapter built in the constructor.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insert, so the INSERT statement and its binding
  // logic are defined in one place.
  private final EntityInsertionAdapter<WordByWordTranslation> __insertionAdapterOfWordByWordTranslation;

  // The adapter is created here rather than per call because it needs the database handle and
  // holds no per-row state.
  public WordByWordTranslationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWordByWordTranslation = new EntityInsertionAdapter<WordByWordTranslation>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row whose id or other constraint clashes with an existing row
        // replace that row.
        return "INSERT OR REPLACE INTO `WordByWordTranslation` (`word_by_word_translationID`,`verse_tbl_id`,`chapter_no`,`verse_no`,`word_no`,`word`,`root`,`translation`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Placeholder positions 1 to 8 must follow the column order in createQuery; reordering
      // either side alone would write values into the wrong columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, WordByWordTranslation value) {
        // The int fields are widened to long because the statement only offers bindLong for
        // integers.
        stmt.bindLong(1, value.getWordId());
        stmt.bindLong(2, value.getVerseTableId());
        stmt.bindLong(3, value.getChapterNo());
        stmt.bindLong(4, value.getVerseNo());
        stmt.bindLong(5, value.getWordNo());
        // Each text field is bound as SQL NULL when absent; bindString is only reached with a
        // non-null value.
        if (value.getWord() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWord());
        }
        if (value.getRoot() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRoot());
        }
        if (value.getTranslation() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTranslation());
        }
      }
    };
  }

  // Wraps the single-row insert in its own transaction so a failed insert leaves no partial
  // change.
  @Override
  public void insert(final WordByWordTranslation word_by_word_translation) {
    // Room throws here if the call is made inside a suspending transaction, where a blocking
    // transaction on this thread could conflict with it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWordByWordTranslation.insert(word_by_word_translation);
      // Marking success before endTransaction is what commits the row; if insert throws, this line
      // is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the row at one chapter, verse and word position, for example chapter 2, verse 255,
  // word 3, or null when no row has that triple.
  @Override
  public WordByWordTranslation loadWordByWordTranslation(final int chapter, final int verse,
      final int wordNo) {
    final String _sql = "SELECT * FROM WordByWordTranslation WHERE chapter_no = ? AND verse_no = ? AND word_no = ?";
    // The statement comes from a shared pool sized for 3 arguments, so it has to be released after
    // use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapter);
    _argIndex = 2;
    _statement.bindLong(_argIndex, verse);
    _argIndex = 3;
    _statement.bindLong(_argIndex, wordNo);
    // Reads are checked the same way as insert before the query runs.
    __db.assertNotSuspendingTransaction();
    // The false argument asks for no cancellation signal wrapping; the null is the cancellation
    // signal itself.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before reading, so a missing column fails fast
      // with an exception instead of reading the wrong field.
      final int _cursorIndexOfWordId = CursorUtil.getColumnIndexOrThrow(_cursor, "word_by_word_translationID");
      final int _cursorIndexOfVerseTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_tbl_id");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfWordNo = CursorUtil.getColumnIndexOrThrow(_cursor, "word_no");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "root");
      final int _cursorIndexOfTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
      final WordByWordTranslation _result;
      // Only the first row is used; if several rows share the same chapter, verse and word number,
      // the others are ignored and, with no ORDER BY, which one comes first is left to SQLite.
      if (_cursor.moveToFirst()) {
        final int _tmpWordId;
        _tmpWordId = _cursor.getInt(_cursorIndexOfWordId);
        final int _tmpVerseTableId;
        _tmpVerseTableId = _cursor.getInt(_cursorIndexOfVerseTableId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final int _tmpWordNo;
        _tmpWordNo = _cursor.getInt(_cursorIndexOfWordNo);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpRoot;
        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
        final String _tmpTranslation;
        _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
        _result = new WordByWordTranslation(_tmpWordId,_tmpVerseTableId,_tmpChapterNo,_tmpVerseNo,_tmpWordNo,_tmpWord,_tmpRoot,_tmpTranslation);
      } else {
        // No matching row gives null rather than an exception, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement returns the pooled statement only after
      // its results are no longer read.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every word row of one verse in cursor order; with no ORDER BY the order is whatever
  // SQLite yields, and a verse with no rows gives an empty list, never null.
  @Override
  public List<WordByWordTranslation> loadWordByWordTranslation(final int chapter, final int verse) {
    final String _sql = "SELECT * FROM WordByWordTranslation WHERE chapter_no = ? AND verse_no = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapter);
    _argIndex = 2;
    _statement.bindLong(_argIndex, verse);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWordId = CursorUtil.getColumnIndexOrThrow(_cursor, "word_by_word_translationID");
      final int _cursorIndexOfVerseTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_tbl_id");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfWordNo = CursorUtil.getColumnIndexOrThrow(_cursor, "word_no");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "root");
      final int _cursorIndexOfTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
      // The list is presized to the row count so adding each row never grows it.
      final List<WordByWordTranslation> _result = new ArrayList<WordByWordTranslation>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop body runs once per row and not at all
      // on an empty cursor.
      while(_cursor.moveToNext()) {
        final WordByWordTranslation _item;
        final int _tmpWordId;
        _tmpWordId = _cursor.getInt(_cursorIndexOfWordId);
        final int _tmpVerseTableId;
        _tmpVerseTableId = _cursor.getInt(_cursorIndexOfVerseTableId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final int _tmpWordNo;
        _tmpWordNo = _cursor.getInt(_cursorIndexOfWordNo);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpRoot;
        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
        final String _tmpTranslation;
        _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
        _item = new WordByWordTranslation(_tmpWordId,_tmpVerseTableId,_tmpChapterNo,_tmpVerseNo,_tmpWordNo,_tmpWord,_tmpRoot,_tmpTranslation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Answers whether any row has exactly this root text by counting matching roots.
  @Override
  public boolean isGivenWordRoot(final String rootWord) {
    final String _sql = "SELECT COUNT(root) FROM WordByWordTranslation WHERE root = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and root = NULL is never true in SQL, so a null root always
    // yields a count of 0 and false.
    if (rootWord == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rootWord);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // COUNT returns one row even when nothing matches, so this branch normally reads a number
      // such as 0 or 4, and any non-zero count means true.
      if (_cursor.moveToFirst()) {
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

  // Returns the root stored with the first row whose word text matches, or null when none does or
  // when that row's root is itself NULL.
  @Override
  public String loadRootOfGivenWord(final String word) {
    // Only the root column is selected, so it is read at index 0 below.
    final String _sql = "SELECT root FROM WordByWordTranslation WHERE word = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (word == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, word);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // With several rows sharing the same word text, only the first returned row's root is used.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The argument is compared with the root column, not the word column, so callers pass a root to
  // get the words built on it.
  @Override
  public List<WordByWordTranslation> loadAllRootRelatedWords(final String word) {
    // GROUP BY word collapses rows to one per distinct word text; for a root found on five rows
    // spelling two different words, two items come back, each carrying the other columns of one
    // row from its group as SQLite picks them.
    final String _sql = "SELECT DISTINCT(word), * FROM WordByWordTranslation WHERE root = ? GROUP BY word";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in isGivenWordRoot, a null argument matches no rows and gives an empty list.
    if (word == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, word);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The word column appears twice in the result because of DISTINCT(word) followed by *, so it
      // is looked up under two variables.
      final int _cursorIndexOfWord2 = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordId = CursorUtil.getColumnIndexOrThrow(_cursor, "word_by_word_translationID");
      final int _cursorIndexOfVerseTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_tbl_id");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfWordNo = CursorUtil.getColumnIndexOrThrow(_cursor, "word_no");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "root");
      final int _cursorIndexOfTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
      final List<WordByWordTranslation> _result = new ArrayList<WordByWordTranslation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordByWordTranslation _item;
        final String _tmpWord2;
        _tmpWord2 = _cursor.getString(_cursorIndexOfWord2);
        final int _tmpWordId;
        _tmpWordId = _cursor.getInt(_cursorIndexOfWordId);
        final int _tmpVerseTableId;
        _tmpVerseTableId = _cursor.getInt(_cursorIndexOfVerseTableId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final int _tmpWordNo;
        _tmpWordNo = _cursor.getInt(_cursorIndexOfWordNo);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpRoot;
        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
        final String _tmpTranslation;
        _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
        // The object is built with the word read through the first lookup, while every other field
        // comes from the columns expanded by *.
        _item = new WordByWordTranslation(_tmpWordId,_tmpVerseTableId,_tmpChapterNo,_tmpVerseNo,_tmpWordNo,_tmpWord2,_tmpRoot,_tmpTranslation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports whether the table holds any row with a chapter number, which an empty table answers
  // with false.
  @Override
  public boolean hasData() {
    // COUNT(chapter_no) counts only rows whose chapter_no is not NULL.
    final String _sql = "SELECT COUNT(chapter_no) FROM WordByWordTranslation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // A count of 0, as on an empty table, gives false; any positive count gives true.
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
