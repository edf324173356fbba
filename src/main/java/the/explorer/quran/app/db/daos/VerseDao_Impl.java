/*
 * Implements the verse data-access interface on a Room database. Writes go through a reusable
 * insert, an update matched on verseID and two bulk UPDATE statements, each run alone inside a
 * transaction that rolls back if it throws. Readers map cursor rows to Verse objects, or to
 * VerseWithChapter objects joined with Chapter. For the joined readers the cursor is walked twice:
 * first to collect distinct chapter numbers into a LongSparseArray of empty lists, which a private
 * helper fills with one batched IN query, then to build each object and attach the list for its
 * chapter. Pooled queries and cursors are released in finally blocks.
 */
package the.explorer.quran.app.db.daos;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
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

import the.explorer.quran.app.db.entities.Chapter;
import the.explorer.quran.app.db.entities.Verse;
import the.explorer.quran.app.db.entities.VerseWithChapter;

/**
 * All fields are final and assigned once in the constructor; the only state shared between calls
 * lives inside the database object and the four reusable statements held here.
 */
@SuppressWarnings("unchecked")
public final class VerseDao_Impl implements VerseDao {
  /**
   * Every statement and query below runs against this database; it also supplies the transaction
   * calls and the suspending-transaction check made before each access.
   */
  private final RoomDatabase __db;

  /**
   * Reusable INSERT for one Verse; its column list and the positions used in bind must stay in the
   * same order, or values land in the wrong columns.
   */
  private final EntityInsertionAdapter<Verse> __insertionAdapterOfVerse;

  /**
   * Reusable UPDATE that picks its row by verseID; update runs it for one entity through handle.
   */
  private final EntityDeletionOrUpdateAdapter<Verse> __updateAdapterOfVerse;

  /**
   * Reusable statement that clears the sync flag of every verse holding a note; it is acquired and
   * released around each call of setAllVersesWithNotesNotSynced.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetAllVersesWithNotesNotSynced;

  /**
   * Reusable statement that empties every note and sets every sync flag, used by deleteAllNotes.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllNotes;

  /**
   * Builds the four statements from the given database. Each anonymous class only supplies SQL
   * text through createQuery and, for the entity adapters, binding logic, so the constructor
   * itself issues no query.
   */
  public VerseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVerse = new EntityInsertionAdapter<Verse>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes an insert that breaks a constraint, such as a verseID already present if
        // that column is unique, fail with an exception instead of replacing the row; the
        // transaction in insert is then rolled back.
        return "INSERT OR ABORT INTO `Verse` (`verseID`,`chapter_no`,`verse_no`,`text`,`text_uthmani`,`text_indopak`,`text_clean`,`passage_no`,`has_prostration`,`note`,`is_synced`,`modified_timestamp`,`comma_separated_diff`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Verse value) {
        // Positions 1 to 13 follow the column list above one for one, from verseID through
        // comma_separated_diff. Adding or moving a column means changing the SQL and these
        // positions together, and the same in the update adapter.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChapterNo());
        stmt.bindLong(3, value.getVerseNo());
        // Each String column is bound as SQL NULL when its getter returns null, so bindString only
        // ever receives a real string; the int, long and boolean fields need no such check.
        if (value.getVerseSimple() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVerseSimple());
        }
        if (value.getVerseUthmani() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVerseUthmani());
        }
        if (value.getVerseIndoPak() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVerseIndoPak());
        }
        if (value.getVerseWithoutVowels() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVerseWithoutVowels());
        }
        stmt.bindLong(8, value.getPassageNo());
        final int _tmp;
        // The boolean is stored as 1 for true and 0 for false; the readers below turn any nonzero
        // value back into true.
        _tmp = value.getHasProstration() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.getNote() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNote());
        }
        final int _tmp_1;
        // Same 1/0 encoding for the sync flag. The is_synced = 0 queries further down depend on
        // it: a false flag must be stored as exactly 0 for the verse to be listed or counted as
        // unsynced.
        _tmp_1 = value.isSynced() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        // Stored as a long; loadAllVersesWithNotes sorts by this column, newest value first.
        stmt.bindLong(12, value.getModifiedTimestamp());
        if (value.getCommaSeparatedDiff() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCommaSeparatedDiff());
        }
      }
    };
    this.__updateAdapterOfVerse = new EntityDeletionOrUpdateAdapter<Verse>(__db) {
      @Override
      public String createQuery() {
        // Every column, verseID included, is rewritten from the entity, while the trailing WHERE
        // on verseID picks the row; OR ABORT turns a constraint violation into an exception that
        // rolls back update's transaction.
        return "UPDATE OR ABORT `Verse` SET `verseID` = ?,`chapter_no` = ?,`verse_no` = ?,`text` = ?,`text_uthmani` = ?,`text_indopak` = ?,`text_clean` = ?,`passage_no` = ?,`has_prostration` = ?,`note` = ?,`is_synced` = ?,`modified_timestamp` = ?,`comma_separated_diff` = ? WHERE `verseID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Verse value) {
        // Positions 1 to 13 repeat the insert binding exactly; only position 14, for the WHERE
        // clause, is extra.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChapterNo());
        stmt.bindLong(3, value.getVerseNo());
        if (value.getVerseSimple() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVerseSimple());
        }
        if (value.getVerseUthmani() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVerseUthmani());
        }
        if (value.getVerseIndoPak() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVerseIndoPak());
        }
        if (value.getVerseWithoutVowels() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVerseWithoutVowels());
        }
        stmt.bindLong(8, value.getPassageNo());
        final int _tmp;
        _tmp = value.getHasProstration() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.getNote() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNote());
        }
        final int _tmp_1;
        _tmp_1 = value.isSynced() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        stmt.bindLong(12, value.getModifiedTimestamp());
        if (value.getCommaSeparatedDiff() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCommaSeparatedDiff());
        }
        // Position 14 feeds the WHERE clause, so the entity's own id selects the row: with id 42
        // the statement rewrites row 42 and sets its verseID back to 42. If no row has that id,
        // nothing changes and no error is raised.
        stmt.bindLong(14, value.getId());
      }
    };
    this.__preparedStmtOfSetAllVersesWithNotesNotSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQL, note != '' yields NULL rather than true for a NULL note, so only rows with a
        // non-empty, non-null note are matched; rows with an empty or NULL note keep whatever sync
        // flag they had.
        final String _query = "UPDATE Verse SET is_synced = 0 WHERE note != ''";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllNotes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row gets an empty note and is_synced = 1, so right afterwards
        // getNotesCount and getNonSyncedVersesCount both return 0.
        final String _query = "UPDATE Verse SET note = '', is_synced = 1";
        return _query;
      }
    };
  }

  /**
   * Stores one new verse. An exception from the insert leaves the database unchanged and
   * propagates to the caller.
   */
  @Override
  public void insert(final Verse verse) {
    // Room's guard against calling this blocking method from within a suspending transaction; it
    // throws instead of running the write.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction; if it throws, setTransactionSuccessful is skipped
    // and the endTransaction call in finally rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVerse.insert(verse);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row whose verseID equals the entity's id with all of the entity's
   * fields.
   */
  @Override
  public void update(final Verse verse) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds and runs the UPDATE for this one entity; its row count is not returned, so
      // updating a verse whose id is not stored changes nothing and returns normally.
      __updateAdapterOfVerse.handle(verse);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Clears the sync flag of every verse with a non-empty note, so those verses are then listed by
   * loadAllNonSyncedVerses and counted by getNonSyncedVersesCount; verses without a note are
   * untouched.
   */
  @Override
  public void setAllVersesWithNotesNotSynced() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction starts and handed back only in finally, after
    // endTransaction, so it returns for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetAllVersesWithNotesNotSynced.acquire();
    __db.beginTransaction();
    try {
      // Runs the UPDATE; the number of rows it changed is not passed back to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetAllVersesWithNotesNotSynced.release(_stmt);
    }
  }

  /**
   * Although named for deleting, this runs an UPDATE: every row stays in place and only its note
   * and sync columns change, inside one transaction.
   */
  @Override
  public void deleteAllNotes() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, run and release order as setAllVersesWithNotesNotSynced, with release in
    // finally so a failure still hands the statement back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNotes.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllNotes.release(_stmt);
    }
  }

  /**
   * Returns the verse with the given chapter and verse number together with its chapter list, or
   * null when the join yields no row. Only the first row is read, so any further matching rows are
   * ignored.
   */
  @Override
  public VerseWithChapter loadVerse(int chapNum, int verseNum) {
    // The implicit join keeps a verse only when a Chapter row with the same chapter_no exists, so
    // a verse whose chapter row is absent is reported as null here.
    final String _sql = "SELECT * FROM Verse, Chapter WHERE Verse.chapter_no = ? AND Verse.verse_no = ? AND Verse.chapter_no = Chapter.chapter_no";
    // Pooled query with two bind slots, numbered from 1; it is handed back to the pool by release
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapNum);
    _argIndex = 2;
    _statement.bindLong(_argIndex, verseNum);
    __db.assertNotSuspendingTransaction();
    // The true flag is passed by every reader in this class that rewinds its cursor for a second
    // pass; readers that walk the cursor once pass false.
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      // These lookups throw if a name is missing from the result, so a renamed Verse column fails
      // at the first query instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "verseID");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfVerseSimple = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfVerseUthmani = CursorUtil.getColumnIndexOrThrow(_cursor, "text_uthmani");
      final int _cursorIndexOfVerseIndoPak = CursorUtil.getColumnIndexOrThrow(_cursor, "text_indopak");
      final int _cursorIndexOfVerseWithoutVowels = CursorUtil.getColumnIndexOrThrow(_cursor, "text_clean");
      final int _cursorIndexOfPassageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "passage_no");
      final int _cursorIndexOfHasProstration = CursorUtil.getColumnIndexOrThrow(_cursor, "has_prostration");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfCommaSeparatedDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "comma_separated_diff");
      // Both joined tables have a chapter_no column, so this and the earlier lookup use the same
      // name; the join condition forces both columns to hold the same value, so either index reads
      // the right number.
      final int _cursorIndexOfChapterNo_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      // Keyed by chapter number; each key maps to one list that the relation helper fills and that
      // every verse row of that chapter is later given.
      final LongSparseArray<ArrayList<Chapter>> _collectionChapter = new LongSparseArray<ArrayList<Chapter>>();
      // First pass only gathers the distinct chapter numbers, creating one empty list per number;
      // a row repeating a number reuses the existing entry.
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_cursorIndexOfChapterNo);
        ArrayList<Chapter> _tmpChaptersCollection = _collectionChapter.get(_tmpKey);
        if (_tmpChaptersCollection == null) {
          _tmpChaptersCollection = new ArrayList<Chapter>();
          _collectionChapter.put(_tmpKey, _tmpChaptersCollection);
        }
      }
      // Rewinds to before the first row, since the first pass left the cursor past the end; the
      // reads below start again from row 0.
      _cursor.moveToPosition(-1);
      // Fills every list in the map with the Chapter rows for its key; this has to happen before
      // the lists are attached to the results below.
      __fetchRelationshipChapterAstheExplorerQuranAppDbEntitiesChapter(_collectionChapter);
      final VerseWithChapter _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final String _tmpVerseSimple;
        _tmpVerseSimple = _cursor.getString(_cursorIndexOfVerseSimple);
        final String _tmpVerseUthmani;
        _tmpVerseUthmani = _cursor.getString(_cursorIndexOfVerseUthmani);
        final String _tmpVerseIndoPak;
        _tmpVerseIndoPak = _cursor.getString(_cursorIndexOfVerseIndoPak);
        final String _tmpVerseWithoutVowels;
        _tmpVerseWithoutVowels = _cursor.getString(_cursorIndexOfVerseWithoutVowels);
        final int _tmpPassageNo;
        _tmpPassageNo = _cursor.getInt(_cursorIndexOfPassageNo);
        final boolean _tmpHasProstration;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasProstration);
        // Any nonzero integer reads as true, matching the 1/0 written by the bind methods.
        _tmpHasProstration = _tmp != 0;
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final boolean _tmpIsSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp_1 != 0;
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final String _tmpCommaSeparatedDiff;
        _tmpCommaSeparatedDiff = _cursor.getString(_cursorIndexOfCommaSeparatedDiff);
        _cursor.getInt(_cursorIndexOfChapterNo_1);
        // Finds the list for this row's chapter. The first pass put every chapter_no of the cursor
        // in the map, so this is the list the helper filled, which is empty if no Chapter row came
        // back for it.
        ArrayList<Chapter> _tmpChaptersCollection_1 = _collectionChapter.get(_cursor.getLong(_cursorIndexOfChapterNo));
        if (_tmpChaptersCollection_1 == null) {
          _tmpChaptersCollection_1 = new ArrayList<Chapter>();
        }
        // Builds the result from the thirteen Verse columns, in the same order the Verse
        // constructor takes them, then attaches the chapter list.
        _result = new VerseWithChapter(_tmpId,_tmpChapterNo,_tmpVerseNo,_tmpVerseSimple,_tmpVerseUthmani,_tmpVerseIndoPak,_tmpVerseWithoutVowels,_tmpPassageNo,_tmpHasProstration,_tmpNote,_tmpIsSynced,_tmpModifiedTimestamp,_tmpCommaSeparatedDiff);
        _result.setChapters(_tmpChaptersCollection_1);
      } else {
        // No matching row gives null rather than an empty object, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor is closed first and the pooled query handed back second, on every exit including
      // exceptions.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every verse of the chapter whose verse number is at most verseNum: chapter 3 with
   * verseNum 4 yields the rows of chapter 3 numbered 4 or lower. With no ORDER BY, rows come back
   * in the order SQLite produces them.
   */
  @Override
  public List<VerseWithChapter> loadVerses(int chapNum, int verseNum) {
    // Same join as loadVerse, with <= in place of = on verse_no; a verseNum below every stored
    // number gives an empty list.
    final String _sql = "SELECT * FROM Verse, Chapter WHERE Verse.chapter_no = ? AND Verse.verse_no <= ? AND Verse.chapter_no = Chapter.chapter_no";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapNum);
    _argIndex = 2;
    _statement.bindLong(_argIndex, verseNum);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "verseID");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfVerseSimple = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfVerseUthmani = CursorUtil.getColumnIndexOrThrow(_cursor, "text_uthmani");
      final int _cursorIndexOfVerseIndoPak = CursorUtil.getColumnIndexOrThrow(_cursor, "text_indopak");
      final int _cursorIndexOfVerseWithoutVowels = CursorUtil.getColumnIndexOrThrow(_cursor, "text_clean");
      final int _cursorIndexOfPassageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "passage_no");
      final int _cursorIndexOfHasProstration = CursorUtil.getColumnIndexOrThrow(_cursor, "has_prostration");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfCommaSeparatedDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "comma_separated_diff");
      final int _cursorIndexOfChapterNo_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final LongSparseArray<ArrayList<Chapter>> _collectionChapter = new LongSparseArray<ArrayList<Chapter>>();
      // First pass; as every row here has the same chapter_no, the map normally ends with a single
      // key and one list.
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_cursorIndexOfChapterNo);
        ArrayList<Chapter> _tmpChaptersCollection = _collectionChapter.get(_tmpKey);
        if (_tmpChaptersCollection == null) {
          _tmpChaptersCollection = new ArrayList<Chapter>();
          _collectionChapter.put(_tmpKey, _tmpChaptersCollection);
        }
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipChapterAstheExplorerQuranAppDbEntitiesChapter(_collectionChapter);
      // Presized to the row count of the cursor; one object is built per joined row.
      final List<VerseWithChapter> _result = new ArrayList<VerseWithChapter>(_cursor.getCount());
      // Second pass; it starts at row 0 because of the rewind above.
      while (_cursor.moveToNext()) {
        final VerseWithChapter _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final String _tmpVerseSimple;
        _tmpVerseSimple = _cursor.getString(_cursorIndexOfVerseSimple);
        final String _tmpVerseUthmani;
        _tmpVerseUthmani = _cursor.getString(_cursorIndexOfVerseUthmani);
        final String _tmpVerseIndoPak;
        _tmpVerseIndoPak = _cursor.getString(_cursorIndexOfVerseIndoPak);
        final String _tmpVerseWithoutVowels;
        _tmpVerseWithoutVowels = _cursor.getString(_cursorIndexOfVerseWithoutVowels);
        final int _tmpPassageNo;
        _tmpPassageNo = _cursor.getInt(_cursorIndexOfPassageNo);
        final boolean _tmpHasProstration;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasProstration);
        _tmpHasProstration = _tmp != 0;
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final boolean _tmpIsSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp_1 != 0;
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final String _tmpCommaSeparatedDiff;
        _tmpCommaSeparatedDiff = _cursor.getString(_cursorIndexOfCommaSeparatedDiff);
        _cursor.getInt(_cursorIndexOfChapterNo_1);
        // Every verse of the same chapter gets the very same list object from the map, so changing
        // one verse's chapters list changes it for the others returned by this call.
        ArrayList<Chapter> _tmpChaptersCollection_1 = _collectionChapter.get(_cursor.getLong(_cursorIndexOfChapterNo));
        if (_tmpChaptersCollection_1 == null) {
          _tmpChaptersCollection_1 = new ArrayList<Chapter>();
        }
        _item = new VerseWithChapter(_tmpId,_tmpChapterNo,_tmpVerseNo,_tmpVerseSimple,_tmpVerseUthmani,_tmpVerseIndoPak,_tmpVerseWithoutVowels,_tmpPassageNo,_tmpHasProstration,_tmpNote,_tmpIsSynced,_tmpModifiedTimestamp,_tmpCommaSeparatedDiff);
        _item.setChapters(_tmpChaptersCollection_1);
        // Rows are added in cursor order; an empty cursor returns an empty list, never null.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Selects the verses of one chapter whose numbers appear in verseNums, joined with their
   * chapter. The SQL text is assembled per call because the IN list needs one placeholder per
   * element.
   */
  @Override
  public List<VerseWithChapter> loadVerses(int chapNum, List<Integer> verseNums) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM Verse, Chapter WHERE Verse.chapter_no = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND Verse.verse_no IN (");
    // verseNums must not be null, since its size is read here. An empty list yields IN () with a
    // single bound argument, which SQLite accepts and which matches no row.
    final int _inputSize = verseNums.size();
    // For three numbers this appends ?,?,? so the clause reads IN (?,?,?), and the argument count
    // below becomes 1 + 3 = 4.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append(" AND Verse.chapter_no = Chapter.chapter_no");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Slot 1 holds the chapter, and the verse numbers follow in list order: [5, 7, 9] binds 5, 7
    // and 9 to slots 2, 3 and 4.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapNum);
    _argIndex = 2;
    for (Integer _item : verseNums) {
      // A null element binds SQL NULL, which never equals any verse_no, so it adds no row. A
      // repeated number adds no duplicate either, because IN only tests membership.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "verseID");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfVerseSimple = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfVerseUthmani = CursorUtil.getColumnIndexOrThrow(_cursor, "text_uthmani");
      final int _cursorIndexOfVerseIndoPak = CursorUtil.getColumnIndexOrThrow(_cursor, "text_indopak");
      final int _cursorIndexOfVerseWithoutVowels = CursorUtil.getColumnIndexOrThrow(_cursor, "text_clean");
      final int _cursorIndexOfPassageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "passage_no");
      final int _cursorIndexOfHasProstration = CursorUtil.getColumnIndexOrThrow(_cursor, "has_prostration");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfCommaSeparatedDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "comma_separated_diff");
      final int _cursorIndexOfChapterNo_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final LongSparseArray<ArrayList<Chapter>> _collectionChapter = new LongSparseArray<ArrayList<Chapter>>();
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_cursorIndexOfChapterNo);
        ArrayList<Chapter> _tmpChaptersCollection = _collectionChapter.get(_tmpKey);
        if (_tmpChaptersCollection == null) {
          _tmpChaptersCollection = new ArrayList<Chapter>();
          _collectionChapter.put(_tmpKey, _tmpChaptersCollection);
        }
      }
      _cursor.moveToPosition(-1);
      // Fills the chapter lists before the second pass attaches them; for a list of verse numbers
      // from one chapter the map holds at most one key.
      __fetchRelationshipChapterAstheExplorerQuranAppDbEntitiesChapter(_collectionChapter);
      final List<VerseWithChapter> _result = new ArrayList<VerseWithChapter>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VerseWithChapter _item_1;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final String _tmpVerseSimple;
        _tmpVerseSimple = _cursor.getString(_cursorIndexOfVerseSimple);
        final String _tmpVerseUthmani;
        _tmpVerseUthmani = _cursor.getString(_cursorIndexOfVerseUthmani);
        final String _tmpVerseIndoPak;
        _tmpVerseIndoPak = _cursor.getString(_cursorIndexOfVerseIndoPak);
        final String _tmpVerseWithoutVowels;
        _tmpVerseWithoutVowels = _cursor.getString(_cursorIndexOfVerseWithoutVowels);
        final int _tmpPassageNo;
        _tmpPassageNo = _cursor.getInt(_cursorIndexOfPassageNo);
        final boolean _tmpHasProstration;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasProstration);
        _tmpHasProstration = _tmp != 0;
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final boolean _tmpIsSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp_1 != 0;
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final String _tmpCommaSeparatedDiff;
        _tmpCommaSeparatedDiff = _cursor.getString(_cursorIndexOfCommaSeparatedDiff);
        _cursor.getInt(_cursorIndexOfChapterNo_1);
        // Same lookup as the other joined readers: the list found is shared by every verse of this
        // chapter in the result.
        ArrayList<Chapter> _tmpChaptersCollection_1 = _collectionChapter.get(_cursor.getLong(_cursorIndexOfChapterNo));
        if (_tmpChaptersCollection_1 == null) {
          _tmpChaptersCollection_1 = new ArrayList<Chapter>();
        }
        _item_1 = new VerseWithChapter(_tmpId,_tmpChapterNo,_tmpVerseNo,_tmpVerseSimple,_tmpVerseUthmani,_tmpVerseIndoPak,_tmpVerseWithoutVowels,_tmpPassageNo,_tmpHasProstration,_tmpNote,_tmpIsSynced,_tmpModifiedTimestamp,_tmpCommaSeparatedDiff);
        _item_1.setChapters(_tmpChaptersCollection_1);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every verse of one chapter joined with its chapter rows; the result is an empty list,
   * not null, when the chapter has no verses or no matching Chapter row.
   */
  @Override
  public List<VerseWithChapter> loadAllVersesOfChapter(int chapNum) {
    // Only the chapter filter and the join remain, so the row count equals the number of verses
    // stored for that chapter times the number of Chapter rows with that number.
    final String _sql = "SELECT * FROM Verse, Chapter WHERE Verse.chapter_no = ? AND Verse.chapter_no = Chapter.chapter_no";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapNum);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "verseID");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfVerseSimple = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfVerseUthmani = CursorUtil.getColumnIndexOrThrow(_cursor, "text_uthmani");
      final int _cursorIndexOfVerseIndoPak = CursorUtil.getColumnIndexOrThrow(_cursor, "text_indopak");
      final int _cursorIndexOfVerseWithoutVowels = CursorUtil.getColumnIndexOrThrow(_cursor, "text_clean");
      final int _cursorIndexOfPassageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "passage_no");
      final int _cursorIndexOfHasProstration = CursorUtil.getColumnIndexOrThrow(_cursor, "has_prostration");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfCommaSeparatedDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "comma_separated_diff");
      final int _cursorIndexOfChapterNo_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final LongSparseArray<ArrayList<Chapter>> _collectionChapter = new LongSparseArray<ArrayList<Chapter>>();
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_cursorIndexOfChapterNo);
        ArrayList<Chapter> _tmpChaptersCollection = _collectionChapter.get(_tmpKey);
        if (_tmpChaptersCollection == null) {
          _tmpChaptersCollection = new ArrayList<Chapter>();
          _collectionChapter.put(_tmpKey, _tmpChaptersCollection);
        }
      }
      _cursor.moveToPosition(-1);
      // One relation query serves all verses of the chapter, since they share one key in the map.
      __fetchRelationshipChapterAstheExplorerQuranAppDbEntitiesChapter(_collectionChapter);
      final List<VerseWithChapter> _result = new ArrayList<VerseWithChapter>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VerseWithChapter _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final String _tmpVerseSimple;
        _tmpVerseSimple = _cursor.getString(_cursorIndexOfVerseSimple);
        final String _tmpVerseUthmani;
        _tmpVerseUthmani = _cursor.getString(_cursorIndexOfVerseUthmani);
        final String _tmpVerseIndoPak;
        _tmpVerseIndoPak = _cursor.getString(_cursorIndexOfVerseIndoPak);
        final String _tmpVerseWithoutVowels;
        _tmpVerseWithoutVowels = _cursor.getString(_cursorIndexOfVerseWithoutVowels);
        final int _tmpPassageNo;
        _tmpPassageNo = _cursor.getInt(_cursorIndexOfPassageNo);
        final boolean _tmpHasProstration;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasProstration);
        _tmpHasProstration = _tmp != 0;
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final boolean _tmpIsSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp_1 != 0;
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final String _tmpCommaSeparatedDiff;
        _tmpCommaSeparatedDiff = _cursor.getString(_cursorIndexOfCommaSeparatedDiff);
        _cursor.getInt(_cursorIndexOfChapterNo_1);
        ArrayList<Chapter> _tmpChaptersCollection_1 = _collectionChapter.get(_cursor.getLong(_cursorIndexOfChapterNo));
        if (_tmpChaptersCollection_1 == null) {
          _tmpChaptersCollection_1 = new ArrayList<Chapter>();
        }
        _item = new VerseWithChapter(_tmpId,_tmpChapterNo,_tmpVerseNo,_tmpVerseSimple,_tmpVerseUthmani,_tmpVerseIndoPak,_tmpVerseWithoutVowels,_tmpPassageNo,_tmpHasProstration,_tmpNote,_tmpIsSynced,_tmpModifiedTimestamp,_tmpCommaSeparatedDiff);
        _item.setChapters(_tmpChaptersCollection_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a single verse by its verseID and attaches its chapter list; null when the id is not
   * stored or its chapter_no has no Chapter row.
   */
  @Override
  public VerseWithChapter loadVerseById(int verseId) {
    // Filters on verseID instead of chapter and verse number; otherwise the join and the reading
    // steps match loadVerse.
    final String _sql = "SELECT * FROM Verse, Chapter WHERE Verse.verseID = ? AND Verse.chapter_no = Chapter.chapter_no";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, verseId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "verseID");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfVerseSimple = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfVerseUthmani = CursorUtil.getColumnIndexOrThrow(_cursor, "text_uthmani");
      final int _cursorIndexOfVerseIndoPak = CursorUtil.getColumnIndexOrThrow(_cursor, "text_indopak");
      final int _cursorIndexOfVerseWithoutVowels = CursorUtil.getColumnIndexOrThrow(_cursor, "text_clean");
      final int _cursorIndexOfPassageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "passage_no");
      final int _cursorIndexOfHasProstration = CursorUtil.getColumnIndexOrThrow(_cursor, "has_prostration");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfCommaSeparatedDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "comma_separated_diff");
      final int _cursorIndexOfChapterNo_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final LongSparseArray<ArrayList<Chapter>> _collectionChapter = new LongSparseArray<ArrayList<Chapter>>();
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_cursorIndexOfChapterNo);
        ArrayList<Chapter> _tmpChaptersCollection = _collectionChapter.get(_tmpKey);
        if (_tmpChaptersCollection == null) {
          _tmpChaptersCollection = new ArrayList<Chapter>();
          _collectionChapter.put(_tmpKey, _tmpChaptersCollection);
        }
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipChapterAstheExplorerQuranAppDbEntitiesChapter(_collectionChapter);
      final VerseWithChapter _result;
      // Reads only the first row; rows beyond it are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final String _tmpVerseSimple;
        _tmpVerseSimple = _cursor.getString(_cursorIndexOfVerseSimple);
        final String _tmpVerseUthmani;
        _tmpVerseUthmani = _cursor.getString(_cursorIndexOfVerseUthmani);
        final String _tmpVerseIndoPak;
        _tmpVerseIndoPak = _cursor.getString(_cursorIndexOfVerseIndoPak);
        final String _tmpVerseWithoutVowels;
        _tmpVerseWithoutVowels = _cursor.getString(_cursorIndexOfVerseWithoutVowels);
        final int _tmpPassageNo;
        _tmpPassageNo = _cursor.getInt(_cursorIndexOfPassageNo);
        final boolean _tmpHasProstration;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasProstration);
        _tmpHasProstration = _tmp != 0;
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final boolean _tmpIsSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp_1 != 0;
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final String _tmpCommaSeparatedDiff;
        _tmpCommaSeparatedDiff = _cursor.getString(_cursorIndexOfCommaSeparatedDiff);
        _cursor.getInt(_cursorIndexOfChapterNo_1);
        ArrayList<Chapter> _tmpChaptersCollection_1 = _collectionChapter.get(_cursor.getLong(_cursorIndexOfChapterNo));
        if (_tmpChaptersCollection_1 == null) {
          _tmpChaptersCollection_1 = new ArrayList<Chapter>();
        }
        _result = new VerseWithChapter(_tmpId,_tmpChapterNo,_tmpVerseNo,_tmpVerseSimple,_tmpVerseUthmani,_tmpVerseIndoPak,_tmpVerseWithoutVowels,_tmpPassageNo,_tmpHasProstration,_tmpNote,_tmpIsSynced,_tmpModifiedTimestamp,_tmpCommaSeparatedDiff);
        _result.setChapters(_tmpChaptersCollection_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one page of verses whose text_clean contains the given word, as plain Verse objects
   * without chapter lists.
   */
  @Override
  public List<Verse> loadVersesHavingArabicWord(String word, int limit, int offset) {
    // Substring match: the bound word is wrapped in % on both sides, so abc becomes the pattern
    // %abc% and matches any text containing it. A % or _ inside the word acts as a LIKE wildcard,
    // and SQLite's LIKE ignores case only for ASCII letters.
    final String _sql = "SELECT * FROM Verse WHERE text_clean LIKE '%' || ? || '%' LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null word binds NULL; concatenating NULL yields NULL, and LIKE NULL is never true, so the
    // result is empty.
    if (word == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, word);
    }
    _argIndex = 2;
    // limit and offset page the matches: limit 20 with offset 40 skips 40 matches and returns up
    // to 20 more. In SQLite a negative limit removes the cap. With no ORDER BY, pages follow the
    // order SQLite scans rows.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    // No relation is loaded, so the cursor is read in a single pass and false is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "verseID");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfVerseSimple = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfVerseUthmani = CursorUtil.getColumnIndexOrThrow(_cursor, "text_uthmani");
      final int _cursorIndexOfVerseIndoPak = CursorUtil.getColumnIndexOrThrow(_cursor, "text_indopak");
      final int _cursorIndexOfVerseWithoutVowels = CursorUtil.getColumnIndexOrThrow(_cursor, "text_clean");
      final int _cursorIndexOfPassageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "passage_no");
      final int _cursorIndexOfHasProstration = CursorUtil.getColumnIndexOrThrow(_cursor, "has_prostration");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfCommaSeparatedDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "comma_separated_diff");
      // Each row maps straight to a Verse; the same thirteen columns are read as in the joined
      // readers, but without a chapter list.
      final List<Verse> _result = new ArrayList<Verse>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Verse _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final String _tmpVerseSimple;
        _tmpVerseSimple = _cursor.getString(_cursorIndexOfVerseSimple);
        final String _tmpVerseUthmani;
        _tmpVerseUthmani = _cursor.getString(_cursorIndexOfVerseUthmani);
        final String _tmpVerseIndoPak;
        _tmpVerseIndoPak = _cursor.getString(_cursorIndexOfVerseIndoPak);
        final String _tmpVerseWithoutVowels;
        _tmpVerseWithoutVowels = _cursor.getString(_cursorIndexOfVerseWithoutVowels);
        final int _tmpPassageNo;
        _tmpPassageNo = _cursor.getInt(_cursorIndexOfPassageNo);
        final boolean _tmpHasProstration;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasProstration);
        _tmpHasProstration = _tmp != 0;
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final boolean _tmpIsSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp_1 != 0;
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final String _tmpCommaSeparatedDiff;
        _tmpCommaSeparatedDiff = _cursor.getString(_cursorIndexOfCommaSeparatedDiff);
        _item = new Verse(_tmpId,_tmpChapterNo,_tmpVerseNo,_tmpVerseSimple,_tmpVerseUthmani,_tmpVerseIndoPak,_tmpVerseWithoutVowels,_tmpPassageNo,_tmpHasProstration,_tmpNote,_tmpIsSynced,_tmpModifiedTimestamp,_tmpCommaSeparatedDiff);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the verses linked to one collection through the CollectionVerseRelation table.
   */
  @Override
  public List<Verse> loadVersesOfGivenCollectionId(int collectionId) {
    // The subquery lists the verse ids linked to the collection; because IN tests membership, a
    // verse linked twice still comes back once, and an unknown collection id yields an empty list.
    final String _sql = "SELECT * FROM Verse WHERE verseID IN (SELECT verse_id FROM CollectionVerseRelation WHERE collection_id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, collectionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "verseID");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfVerseSimple = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfVerseUthmani = CursorUtil.getColumnIndexOrThrow(_cursor, "text_uthmani");
      final int _cursorIndexOfVerseIndoPak = CursorUtil.getColumnIndexOrThrow(_cursor, "text_indopak");
      final int _cursorIndexOfVerseWithoutVowels = CursorUtil.getColumnIndexOrThrow(_cursor, "text_clean");
      final int _cursorIndexOfPassageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "passage_no");
      final int _cursorIndexOfHasProstration = CursorUtil.getColumnIndexOrThrow(_cursor, "has_prostration");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfCommaSeparatedDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "comma_separated_diff");
      final List<Verse> _result = new ArrayList<Verse>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Verse _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final String _tmpVerseSimple;
        _tmpVerseSimple = _cursor.getString(_cursorIndexOfVerseSimple);
        final String _tmpVerseUthmani;
        _tmpVerseUthmani = _cursor.getString(_cursorIndexOfVerseUthmani);
        final String _tmpVerseIndoPak;
        _tmpVerseIndoPak = _cursor.getString(_cursorIndexOfVerseIndoPak);
        final String _tmpVerseWithoutVowels;
        _tmpVerseWithoutVowels = _cursor.getString(_cursorIndexOfVerseWithoutVowels);
        final int _tmpPassageNo;
        _tmpPassageNo = _cursor.getInt(_cursorIndexOfPassageNo);
        final boolean _tmpHasProstration;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasProstration);
        _tmpHasProstration = _tmp != 0;
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final boolean _tmpIsSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp_1 != 0;
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final String _tmpCommaSeparatedDiff;
        _tmpCommaSeparatedDiff = _cursor.getString(_cursorIndexOfCommaSeparatedDiff);
        _item = new Verse(_tmpId,_tmpChapterNo,_tmpVerseNo,_tmpVerseSimple,_tmpVerseUthmani,_tmpVerseIndoPak,_tmpVerseWithoutVowels,_tmpPassageNo,_tmpHasProstration,_tmpNote,_tmpIsSynced,_tmpModifiedTimestamp,_tmpCommaSeparatedDiff);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the verses that have a WordByWordTranslation row with this exact word and root.
   */
  @Override
  public List<Verse> loadAllVersesAgainstWord(String word, String root) {
    // Each matching translation row yields one result row, so a verse with two rows for the same
    // word and root is returned twice. The = tests never match NULL, so a null word or root
    // returns no verses.
    final String _sql = "SELECT * FROM Verse v INNER JOIN WordByWordTranslation w ON v.verseID =  w.verse_tbl_id WHERE w.word = ? AND w.root = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Null arguments are bound as SQL NULL instead of being passed to bindString.
    if (word == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, word);
    }
    _argIndex = 2;
    if (root == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, root);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "verseID");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfVerseSimple = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfVerseUthmani = CursorUtil.getColumnIndexOrThrow(_cursor, "text_uthmani");
      final int _cursorIndexOfVerseIndoPak = CursorUtil.getColumnIndexOrThrow(_cursor, "text_indopak");
      final int _cursorIndexOfVerseWithoutVowels = CursorUtil.getColumnIndexOrThrow(_cursor, "text_clean");
      final int _cursorIndexOfPassageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "passage_no");
      final int _cursorIndexOfHasProstration = CursorUtil.getColumnIndexOrThrow(_cursor, "has_prostration");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfCommaSeparatedDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "comma_separated_diff");
      final int _cursorIndexOfChapterNo_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final List<Verse> _result = new ArrayList<Verse>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Verse _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final String _tmpVerseSimple;
        _tmpVerseSimple = _cursor.getString(_cursorIndexOfVerseSimple);
        final String _tmpVerseUthmani;
        _tmpVerseUthmani = _cursor.getString(_cursorIndexOfVerseUthmani);
        final String _tmpVerseIndoPak;
        _tmpVerseIndoPak = _cursor.getString(_cursorIndexOfVerseIndoPak);
        final String _tmpVerseWithoutVowels;
        _tmpVerseWithoutVowels = _cursor.getString(_cursorIndexOfVerseWithoutVowels);
        final int _tmpPassageNo;
        _tmpPassageNo = _cursor.getInt(_cursorIndexOfPassageNo);
        final boolean _tmpHasProstration;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasProstration);
        _tmpHasProstration = _tmp != 0;
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final boolean _tmpIsSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp_1 != 0;
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final String _tmpCommaSeparatedDiff;
        _tmpCommaSeparatedDiff = _cursor.getString(_cursorIndexOfCommaSeparatedDiff);
        _cursor.getInt(_cursorIndexOfChapterNo_1);
        _cursor.getInt(_cursorIndexOfVerseNo_1);
        _item = new Verse(_tmpId,_tmpChapterNo,_tmpVerseNo,_tmpVerseSimple,_tmpVerseUthmani,_tmpVerseIndoPak,_tmpVerseWithoutVowels,_tmpPassageNo,_tmpHasProstration,_tmpNote,_tmpIsSynced,_tmpModifiedTimestamp,_tmpCommaSeparatedDiff);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every verse with a non-empty note, joined with its chapter list, newest first.
   */
  @Override
  public List<VerseWithChapter> loadAllVersesWithNotes() {
    // note != '' leaves out both empty and NULL notes. Sorting on modified_timestamp descending
    // returns timestamps 100, 300 and 200 as 300, 200, 100.
    final String _sql = "SELECT * FROM Verse, Chapter WHERE Verse.note != '' AND Verse.chapter_no = Chapter.chapter_no ORDER BY Verse.modified_timestamp DESC";
    // No placeholders, so the pooled query is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "verseID");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfVerseSimple = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfVerseUthmani = CursorUtil.getColumnIndexOrThrow(_cursor, "text_uthmani");
      final int _cursorIndexOfVerseIndoPak = CursorUtil.getColumnIndexOrThrow(_cursor, "text_indopak");
      final int _cursorIndexOfVerseWithoutVowels = CursorUtil.getColumnIndexOrThrow(_cursor, "text_clean");
      final int _cursorIndexOfPassageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "passage_no");
      final int _cursorIndexOfHasProstration = CursorUtil.getColumnIndexOrThrow(_cursor, "has_prostration");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfCommaSeparatedDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "comma_separated_diff");
      final int _cursorIndexOfChapterNo_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final LongSparseArray<ArrayList<Chapter>> _collectionChapter = new LongSparseArray<ArrayList<Chapter>>();
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_cursorIndexOfChapterNo);
        ArrayList<Chapter> _tmpChaptersCollection = _collectionChapter.get(_tmpKey);
        if (_tmpChaptersCollection == null) {
          _tmpChaptersCollection = new ArrayList<Chapter>();
          _collectionChapter.put(_tmpKey, _tmpChaptersCollection);
        }
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipChapterAstheExplorerQuranAppDbEntitiesChapter(_collectionChapter);
      // Result order follows the ORDER BY, since the second pass reads rows in cursor order.
      final List<VerseWithChapter> _result = new ArrayList<VerseWithChapter>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VerseWithChapter _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final String _tmpVerseSimple;
        _tmpVerseSimple = _cursor.getString(_cursorIndexOfVerseSimple);
        final String _tmpVerseUthmani;
        _tmpVerseUthmani = _cursor.getString(_cursorIndexOfVerseUthmani);
        final String _tmpVerseIndoPak;
        _tmpVerseIndoPak = _cursor.getString(_cursorIndexOfVerseIndoPak);
        final String _tmpVerseWithoutVowels;
        _tmpVerseWithoutVowels = _cursor.getString(_cursorIndexOfVerseWithoutVowels);
        final int _tmpPassageNo;
        _tmpPassageNo = _cursor.getInt(_cursorIndexOfPassageNo);
        final boolean _tmpHasProstration;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasProstration);
        _tmpHasProstration = _tmp != 0;
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final boolean _tmpIsSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp_1 != 0;
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final String _tmpCommaSeparatedDiff;
        _tmpCommaSeparatedDiff = _cursor.getString(_cursorIndexOfCommaSeparatedDiff);
        _cursor.getInt(_cursorIndexOfChapterNo_1);
        ArrayList<Chapter> _tmpChaptersCollection_1 = _collectionChapter.get(_cursor.getLong(_cursorIndexOfChapterNo));
        if (_tmpChaptersCollection_1 == null) {
          _tmpChaptersCollection_1 = new ArrayList<Chapter>();
        }
        _item = new VerseWithChapter(_tmpId,_tmpChapterNo,_tmpVerseNo,_tmpVerseSimple,_tmpVerseUthmani,_tmpVerseIndoPak,_tmpVerseWithoutVowels,_tmpPassageNo,_tmpHasProstration,_tmpNote,_tmpIsSynced,_tmpModifiedTimestamp,_tmpCommaSeparatedDiff);
        _item.setChapters(_tmpChaptersCollection_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every verse whose sync flag is 0, as plain Verse objects.
   */
  @Override
  public List<Verse> loadAllNonSyncedVerses() {
    // Matches exactly 0: verses stored with isSynced false, or reset by
    // setAllVersesWithNotesNotSynced; deleteAllNotes sets every flag back to 1.
    final String _sql = "SELECT * FROM Verse WHERE is_synced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "verseID");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfVerseSimple = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfVerseUthmani = CursorUtil.getColumnIndexOrThrow(_cursor, "text_uthmani");
      final int _cursorIndexOfVerseIndoPak = CursorUtil.getColumnIndexOrThrow(_cursor, "text_indopak");
      final int _cursorIndexOfVerseWithoutVowels = CursorUtil.getColumnIndexOrThrow(_cursor, "text_clean");
      final int _cursorIndexOfPassageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "passage_no");
      final int _cursorIndexOfHasProstration = CursorUtil.getColumnIndexOrThrow(_cursor, "has_prostration");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfCommaSeparatedDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "comma_separated_diff");
      final List<Verse> _result = new ArrayList<Verse>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Verse _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChapterNo;
        _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        final int _tmpVerseNo;
        _tmpVerseNo = _cursor.getInt(_cursorIndexOfVerseNo);
        final String _tmpVerseSimple;
        _tmpVerseSimple = _cursor.getString(_cursorIndexOfVerseSimple);
        final String _tmpVerseUthmani;
        _tmpVerseUthmani = _cursor.getString(_cursorIndexOfVerseUthmani);
        final String _tmpVerseIndoPak;
        _tmpVerseIndoPak = _cursor.getString(_cursorIndexOfVerseIndoPak);
        final String _tmpVerseWithoutVowels;
        _tmpVerseWithoutVowels = _cursor.getString(_cursorIndexOfVerseWithoutVowels);
        final int _tmpPassageNo;
        _tmpPassageNo = _cursor.getInt(_cursorIndexOfPassageNo);
        final boolean _tmpHasProstration;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasProstration);
        _tmpHasProstration = _tmp != 0;
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final boolean _tmpIsSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp_1 != 0;
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final String _tmpCommaSeparatedDiff;
        _tmpCommaSeparatedDiff = _cursor.getString(_cursorIndexOfCommaSeparatedDiff);
        _item = new Verse(_tmpId,_tmpChapterNo,_tmpVerseNo,_tmpVerseSimple,_tmpVerseUthmani,_tmpVerseIndoPak,_tmpVerseWithoutVowels,_tmpPassageNo,_tmpHasProstration,_tmpNote,_tmpIsSynced,_tmpModifiedTimestamp,_tmpCommaSeparatedDiff);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the verses whose note is non-empty.
   */
  @Override
  public int getNotesCount() {
    // Uses the same note != '' test as loadAllVersesWithNotes, so the two agree when each verse
    // with a note has exactly one Chapter row; COUNT(verseID) also skips rows with a NULL verseID.
    final String _sql = "SELECT COUNT(verseID) FROM Verse WHERE note != ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY always returns one row, so the 0 branch only covers a cursor
      // with no row at all.
      if(_cursor.moveToFirst()) {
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

  /**
   * Counts the verses whose sync flag is 0, the same rows loadAllNonSyncedVerses returns.
   */
  @Override
  public int getNonSyncedVersesCount() {
    final String _sql = "SELECT COUNT(verseID) FROM Verse WHERE is_synced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  /**
   * Reports whether the Verse table holds any row with a chapter number.
   */
  @Override
  public boolean hasData() {
    // COUNT of a column skips NULLs, so rows with a NULL chapter_no do not make this true.
    final String _sql = "SELECT COUNT(chapter_no) FROM Verse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any count above zero gives true: 114 rows or 1 row both report data present.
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

  /**
   * Runs a query built by the caller and maps each row through the converter below, so the query
   * may select any subset of Verse columns; missing ones come back as 0, false or null, and extra
   * columns are ignored.
   */
  @Override
  public List<Verse> executeRawQueryForVerseList(SimpleSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // Read in a single pass, so false is passed. A SimpleSQLiteQuery is not taken from Room's
    // pool, so only the cursor is closed in finally.
    final Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<Verse> result = new ArrayList<Verse>(cursor.getCount());
      while(cursor.moveToNext()) {
        final Verse _item = __entityCursorConverter_theExplorerQuranAppDbEntitiesVerse(cursor);
        result.add(_item);
      }
      return result;
    } finally {
      cursor.close();
    }
  }

  /**
   * Fills each list in the map with the Chapter rows whose chapter_no equals that list's key,
   * querying in batches no larger than Room's bind-parameter limit. Lists are filled in place, so
   * callers see the results through the map they passed in; nothing is returned.
   */
  private void __fetchRelationshipChapterAstheExplorerQuranAppDbEntitiesChapter(
      final LongSparseArray<ArrayList<Chapter>> _map) {
    // No keys means no query; this happens when the caller's cursor had no rows.
    if (_map.isEmpty()) {
      return;
    }
    // check if the size is too big, if so divide;
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Over the limit, entries are copied into chunk maps of at most MAX_BIND_PARAMETER_CNT keys
      // and each chunk is handled by a recursive call. Chunks hold the same list objects as _map,
      // so filling a chunk fills the caller's lists. With a limit of 999 and 2005 keys, calls go
      // out with 999, 999 and 7 keys.
      LongSparseArray<ArrayList<Chapter>> _tmpInnerMap = new LongSparseArray<ArrayList<Chapter>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is sent at once and replaced by a fresh map, with the count reset; each
        // chunk is within the limit, so the recursive call runs the query directly.
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipChapterAstheExplorerQuranAppDbEntitiesChapter(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Chapter>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the remainder; when the key count is an exact multiple of the limit, the last full
      // chunk has already been sent and this is skipped.
      if(_tmpIndex > 0) {
        __fetchRelationshipChapterAstheExplorerQuranAppDbEntitiesChapter(_tmpInnerMap);
      }
      // Every chunk has been handled, so the query below runs only for maps within the limit.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Only the Chapter columns are named, and each one is located below with getColumnIndex, which
    // returns -1 for a missing column instead of throwing.
    _stringBuilder.append("SELECT `chapterID`,`chapter_no`,`name`,`type`,`has_bismillah`,`alpha_arabic_name`,`english_name`,`revelation_order`,`total_passages`,`total_verses`,`part_no` FROM `Chapter` WHERE `chapter_no` IN (");
    final int _inputSize = _map.size();
    // One placeholder per key, and no other arguments: keys 1, 2 and 114 give IN (?,?,?) with
    // three bound values.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // LongSparseArray keeps its keys in ascending order, so keyAt binds them in that order; the
    // order has no effect on which rows match.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Runs on the caller's thread while the caller's cursor is still open, without a separate
    // suspending-transaction check.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without a chapter_no column no row can be matched to a list, so the lists are left empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "chapter_no");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Each field below falls back to 0, false or null when its column is missing, rather than
      // failing the whole read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "chapterID");
      final int _cursorIndexOfChapter = CursorUtil.getColumnIndex(_cursor, "chapter_no");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfHasBismillah = CursorUtil.getColumnIndex(_cursor, "has_bismillah");
      final int _cursorIndexOfArabicName = CursorUtil.getColumnIndex(_cursor, "alpha_arabic_name");
      final int _cursorIndexOfEnglishName = CursorUtil.getColumnIndex(_cursor, "english_name");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndex(_cursor, "revelation_order");
      final int _cursorIndexOfTotalPassages = CursorUtil.getColumnIndex(_cursor, "total_passages");
      final int _cursorIndexOfTotalVerses = CursorUtil.getColumnIndex(_cursor, "total_verses");
      final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndex(_cursor, "part_no");
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // A row whose key has no list in the map is skipped. If several Chapter rows share one
        // chapter_no, each is appended, so one list can hold more than one chapter.
        ArrayList<Chapter> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final Chapter _item_1;
          final int _tmpId;
          if (_cursorIndexOfId == -1) {
            _tmpId = 0;
          } else {
            _tmpId = _cursor.getInt(_cursorIndexOfId);
          }
          final int _tmpChapter;
          if (_cursorIndexOfChapter == -1) {
            _tmpChapter = 0;
          } else {
            _tmpChapter = _cursor.getInt(_cursorIndexOfChapter);
          }
          final String _tmpName;
          if (_cursorIndexOfName == -1) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpType;
          if (_cursorIndexOfType == -1) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final boolean _tmpHasBismillah;
          if (_cursorIndexOfHasBismillah == -1) {
            _tmpHasBismillah = false;
          } else {
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasBismillah);
            // Any nonzero integer reads as true, the same rule as for the Verse flags.
            _tmpHasBismillah = _tmp != 0;
          }
          final String _tmpArabicName;
          if (_cursorIndexOfArabicName == -1) {
            _tmpArabicName = null;
          } else {
            _tmpArabicName = _cursor.getString(_cursorIndexOfArabicName);
          }
          final String _tmpEnglishName;
          if (_cursorIndexOfEnglishName == -1) {
            _tmpEnglishName = null;
          } else {
            _tmpEnglishName = _cursor.getString(_cursorIndexOfEnglishName);
          }
          final int _tmpOrder;
          if (_cursorIndexOfOrder == -1) {
            _tmpOrder = 0;
          } else {
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
          }
          final int _tmpTotalPassages;
          if (_cursorIndexOfTotalPassages == -1) {
            _tmpTotalPassages = 0;
          } else {
            _tmpTotalPassages = _cursor.getInt(_cursorIndexOfTotalPassages);
          }
          final int _tmpTotalVerses;
          if (_cursorIndexOfTotalVerses == -1) {
            _tmpTotalVerses = 0;
          } else {
            _tmpTotalVerses = _cursor.getInt(_cursorIndexOfTotalVerses);
          }
          final int _tmpPartNumber;
          if (_cursorIndexOfPartNumber == -1) {
            _tmpPartNumber = 0;
          } else {
            _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
          }
          _item_1 = new Chapter(_tmpId,_tmpChapter,_tmpName,_tmpType,_tmpHasBismillah,_tmpArabicName,_tmpEnglishName,_tmpOrder,_tmpTotalPassages,_tmpTotalVerses,_tmpPartNumber);
          // Appends to the list shared with every verse of this chapter in the caller's result.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Only the cursor is closed here; the pooled query acquired above is not handed back by this
      // method.
      _cursor.close();
    }
  }

  /**
   * Turns the current cursor row into a Verse without moving the cursor, treating every column as
   * optional so any projection of Verse columns can be read.
   */
  private Verse __entityCursorConverter_theExplorerQuranAppDbEntitiesVerse(final Cursor cursor) {
    final Verse entity;
    // Called once per row, so these lookups repeat for each row of the raw query; getColumnIndex
    // returns -1 for a name the query did not select.
    final int _cursorIndexOfId = cursor.getColumnIndex("verseID");
    final int _cursorIndexOfChapterNo = cursor.getColumnIndex("chapter_no");
    final int _cursorIndexOfVerseNo = cursor.getColumnIndex("verse_no");
    final int _cursorIndexOfVerseSimple = cursor.getColumnIndex("text");
    final int _cursorIndexOfVerseUthmani = cursor.getColumnIndex("text_uthmani");
    final int _cursorIndexOfVerseIndoPak = cursor.getColumnIndex("text_indopak");
    final int _cursorIndexOfVerseWithoutVowels = cursor.getColumnIndex("text_clean");
    final int _cursorIndexOfPassageNo = cursor.getColumnIndex("passage_no");
    final int _cursorIndexOfHasProstration = cursor.getColumnIndex("has_prostration");
    final int _cursorIndexOfNote = cursor.getColumnIndex("note");
    final int _cursorIndexOfIsSynced = cursor.getColumnIndex("is_synced");
    final int _cursorIndexOfModifiedTimestamp = cursor.getColumnIndex("modified_timestamp");
    final int _cursorIndexOfCommaSeparatedDiff = cursor.getColumnIndex("comma_separated_diff");
    final int _tmpId;
    // A column the query did not select leaves the field at 0; the same rule gives null for
    // strings and false for flags below.
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getInt(_cursorIndexOfId);
    }
    final int _tmpChapterNo;
    if (_cursorIndexOfChapterNo == -1) {
      _tmpChapterNo = 0;
    } else {
      _tmpChapterNo = cursor.getInt(_cursorIndexOfChapterNo);
    }
    final int _tmpVerseNo;
    if (_cursorIndexOfVerseNo == -1) {
      _tmpVerseNo = 0;
    } else {
      _tmpVerseNo = cursor.getInt(_cursorIndexOfVerseNo);
    }
    final String _tmpVerseSimple;
    if (_cursorIndexOfVerseSimple == -1) {
      _tmpVerseSimple = null;
    } else {
      _tmpVerseSimple = cursor.getString(_cursorIndexOfVerseSimple);
    }
    final String _tmpVerseUthmani;
    if (_cursorIndexOfVerseUthmani == -1) {
      _tmpVerseUthmani = null;
    } else {
      _tmpVerseUthmani = cursor.getString(_cursorIndexOfVerseUthmani);
    }
    final String _tmpVerseIndoPak;
    if (_cursorIndexOfVerseIndoPak == -1) {
      _tmpVerseIndoPak = null;
    } else {
      _tmpVerseIndoPak = cursor.getString(_cursorIndexOfVerseIndoPak);
    }
    final String _tmpVerseWithoutVowels;
    if (_cursorIndexOfVerseWithoutVowels == -1) {
      _tmpVerseWithoutVowels = null;
    } else {
      _tmpVerseWithoutVowels = cursor.getString(_cursorIndexOfVerseWithoutVowels);
    }
    final int _tmpPassageNo;
    if (_cursorIndexOfPassageNo == -1) {
      _tmpPassageNo = 0;
    } else {
      _tmpPassageNo = cursor.getInt(_cursorIndexOfPassageNo);
    }
    final boolean _tmpHasProstration;
    if (_cursorIndexOfHasProstration == -1) {
      _tmpHasProstration = false;
    } else {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfHasProstration);
      // Any nonzero integer reads as true, as in the fixed-query readers.
      _tmpHasProstration = _tmp != 0;
    }
    final String _tmpNote;
    if (_cursorIndexOfNote == -1) {
      _tmpNote = null;
    } else {
      _tmpNote = cursor.getString(_cursorIndexOfNote);
    }
    final boolean _tmpIsSynced;
    if (_cursorIndexOfIsSynced == -1) {
      _tmpIsSynced = false;
    } else {
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfIsSynced);
      // A query that does not select is_synced yields false here, the same value an unsynced row
      // would give.
      _tmpIsSynced = _tmp_1 != 0;
    }
    final long _tmpModifiedTimestamp;
    if (_cursorIndexOfModifiedTimestamp == -1) {
      _tmpModifiedTimestamp = 0;
    } else {
      _tmpModifiedTimestamp = cursor.getLong(_cursorIndexOfModifiedTimestamp);
    }
    final String _tmpCommaSeparatedDiff;
    if (_cursorIndexOfCommaSeparatedDiff == -1) {
      _tmpCommaSeparatedDiff = null;
    } else {
      _tmpCommaSeparatedDiff = cursor.getString(_cursorIndexOfCommaSeparatedDiff);
    }
    // Arguments follow the same thirteen-field order used by every reader in this class.
    entity = new Verse(_tmpId,_tmpChapterNo,_tmpVerseNo,_tmpVerseSimple,_tmpVerseUthmani,_tmpVerseIndoPak,_tmpVerseWithoutVowels,_tmpPassageNo,_tmpHasProstration,_tmpNote,_tmpIsSynced,_tmpModifiedTimestamp,_tmpCommaSeparatedDiff);
    return entity;
  }
}
