/*
 * Reads and writes Chapter objects in the Chapter SQLite table through Room. Writes go through one
 * reusable insertion adapter inside a transaction. Each read acquires a pooled RoomSQLiteQuery,
 * binds its arguments, runs it with DBUtil.query, copies each row column by column into a new
 * Chapter, and always closes the cursor and releases the statement in a finally block. All methods
 * share the RoomDatabase handle and run the same suspending-transaction check before using it. The
 * boolean field is stored as an integer 1 or 0 and read back as true for any non-zero value.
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

import the.explorer.quran.app.db.entities.Chapter;

public final class ChapterDao_Impl implements ChapterDao {
    /**
     * Database handle shared by every method here; it supplies the transactions, the queries and
     * the insertion adapter.
     */
    private final RoomDatabase __db;

    /**
     * Holds the INSERT SQL and the binding of one Chapter to it; it is created in the constructor
     * and never replaced.
     */
    private final EntityInsertionAdapter<Chapter> __insertionAdapterOfChapter;

    public ChapterDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // Built once per DAO and reused for every insert. INSERT OR REPLACE makes a constraint
        // clash, such as a duplicate key, replace the existing row.
        this.__insertionAdapterOfChapter = new EntityInsertionAdapter<Chapter>(__db) {
            @Override
            public String createQuery() {
                // The eleven placeholders match bind positions 1 to 11 below, column for column;
                // changing the order in one place without the other would store values in the
                // wrong columns.
                return "INSERT OR REPLACE INTO `Chapter` (`chapterID`,`chapter_no`,`name`,`type`,`has_bismillah`,`alpha_arabic_name`,`english_name`,`revelation_order`,`total_passages`,`total_verses`,`part_no`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Chapter value) {
                // SQLite bind positions start at 1, so position 1 is the chapterID column.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getChapterNo());
                // String fields that may be null are bound as SQL NULL with bindNull; only
                // non-null values go through bindString.
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getType());
                }
                final int _tmp;
                // SQLite has no boolean type, so the has_bismillah column receives the value of
                // getDoesNotHaveBismillah as 1 for true and 0 for false.
                _tmp = value.getDoesNotHaveBismillah() ? 1 : 0;
                stmt.bindLong(5, _tmp);
                if (value.getAlphaArabicName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAlphaArabicName());
                }
                if (value.getEnglishName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getEnglishName());
                }
                stmt.bindLong(8, value.getRevelationOrder());
                stmt.bindLong(9, value.getTotalPassages());
                stmt.bindLong(10, value.getTotalVerses());
                stmt.bindLong(11, value.getPartNo());
            }
        };
    }

    @Override
    public void insert(final Chapter chapter) {
        // Room check that rejects this blocking call while a suspending transaction is active on
        // the database.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the write back.
            this.__insertionAdapterOfChapter.insert(chapter);
            this.__db.setTransactionSuccessful();
        } finally {
            // Ends the transaction on every path; it commits only when setTransactionSuccessful
            // was reached.
            this.__db.endTransaction();
        }
    }

    @Override
    public Chapter loadChapter(final int chapterNo) {
        // Filters on chapter_no, not on the chapterID column.
        final String _sql = "SELECT * FROM Chapter WHERE chapter_no = ?";
        // Pooled query with one argument slot; it must be released after use so the pool can reuse
        // it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, chapterNo);
        this.__db.assertNotSuspendingTransaction();
        // The null argument passes no cancellation signal; the returned cursor must be closed by
        // this method.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read; a missing
            // column throws instead of reading the wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterID");
            final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDoesNotHaveBismillah = CursorUtil.getColumnIndexOrThrow(_cursor, "has_bismillah");
            final int _cursorIndexOfAlphaArabicName = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha_arabic_name");
            final int _cursorIndexOfEnglishName = CursorUtil.getColumnIndexOrThrow(_cursor, "english_name");
            final int _cursorIndexOfRevelationOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "revelation_order");
            final int _cursorIndexOfTotalPassages = CursorUtil.getColumnIndexOrThrow(_cursor, "total_passages");
            final int _cursorIndexOfTotalVerses = CursorUtil.getColumnIndexOrThrow(_cursor, "total_verses");
            final int _cursorIndexOfPartNo = CursorUtil.getColumnIndexOrThrow(_cursor, "part_no");
            final Chapter _result;
            // Only the first matching row is read; further rows with the same chapter_no are
            // ignored.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpChapterNo;
                _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final boolean _tmpDoesNotHaveBismillah;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDoesNotHaveBismillah);
                // Any non-zero stored value becomes true, for example 1 gives true and 0 gives
                // false.
                _tmpDoesNotHaveBismillah = _tmp != 0;
                final String _tmpAlphaArabicName;
                _tmpAlphaArabicName = _cursor.getString(_cursorIndexOfAlphaArabicName);
                final String _tmpEnglishName;
                _tmpEnglishName = _cursor.getString(_cursorIndexOfEnglishName);
                final int _tmpRevelationOrder;
                _tmpRevelationOrder = _cursor.getInt(_cursorIndexOfRevelationOrder);
                final int _tmpTotalPassages;
                _tmpTotalPassages = _cursor.getInt(_cursorIndexOfTotalPassages);
                final int _tmpTotalVerses;
                _tmpTotalVerses = _cursor.getInt(_cursorIndexOfTotalVerses);
                final int _tmpPartNo;
                _tmpPartNo = _cursor.getInt(_cursorIndexOfPartNo);
                _result = new Chapter(_tmpId,_tmpChapterNo,_tmpName,_tmpType,_tmpDoesNotHaveBismillah,_tmpAlphaArabicName,_tmpEnglishName,_tmpRevelationOrder,_tmpTotalPassages,_tmpTotalVerses,_tmpPartNo);
            } else {
                // No matching row yields null, so callers must handle a chapter number that is not
                // in the table.
                _result = null;
            }
            return _result;
        } finally {
            // Runs even if a column lookup throws, so the cursor and the pooled statement are
            // never leaked.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Chapter> loadAllChapters() {
        // There is no ORDER BY, so the list order is whatever order SQLite returns the rows in.
        final String _sql = "SELECT * FROM Chapter";
        // Zero argument slots, since this query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterID");
            final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDoesNotHaveBismillah = CursorUtil.getColumnIndexOrThrow(_cursor, "has_bismillah");
            final int _cursorIndexOfAlphaArabicName = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha_arabic_name");
            final int _cursorIndexOfEnglishName = CursorUtil.getColumnIndexOrThrow(_cursor, "english_name");
            final int _cursorIndexOfRevelationOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "revelation_order");
            final int _cursorIndexOfTotalPassages = CursorUtil.getColumnIndexOrThrow(_cursor, "total_passages");
            final int _cursorIndexOfTotalVerses = CursorUtil.getColumnIndexOrThrow(_cursor, "total_verses");
            final int _cursorIndexOfPartNo = CursorUtil.getColumnIndexOrThrow(_cursor, "part_no");
            // Presized to the row count; an empty table gives an empty list, never null.
            final List<Chapter> _result = new ArrayList<Chapter>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once,
            // for example three rows give three iterations.
            while (_cursor.moveToNext()) {
                final Chapter _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpChapterNo;
                _tmpChapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final boolean _tmpDoesNotHaveBismillah;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDoesNotHaveBismillah);
                _tmpDoesNotHaveBismillah = _tmp != 0;
                final String _tmpAlphaArabicName;
                _tmpAlphaArabicName = _cursor.getString(_cursorIndexOfAlphaArabicName);
                final String _tmpEnglishName;
                _tmpEnglishName = _cursor.getString(_cursorIndexOfEnglishName);
                final int _tmpRevelationOrder;
                _tmpRevelationOrder = _cursor.getInt(_cursorIndexOfRevelationOrder);
                final int _tmpTotalPassages;
                _tmpTotalPassages = _cursor.getInt(_cursorIndexOfTotalPassages);
                final int _tmpTotalVerses;
                _tmpTotalVerses = _cursor.getInt(_cursorIndexOfTotalVerses);
                final int _tmpPartNo;
                _tmpPartNo = _cursor.getInt(_cursorIndexOfPartNo);
                // A new Chapter is built for each row; no objects are shared between list entries.
                _item = new Chapter(_tmpId,_tmpChapterNo,_tmpName,_tmpType,_tmpDoesNotHaveBismillah,_tmpAlphaArabicName,_tmpEnglishName,_tmpRevelationOrder,_tmpTotalPassages,_tmpTotalVerses,_tmpPartNo);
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
        // COUNT(chapter_no) counts only rows whose chapter_no is not NULL, so rows with a NULL
        // chapter_no do not make this return true.
        final String _sql = "SELECT COUNT(chapter_no) FROM Chapter";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final boolean _result;
            // An aggregate COUNT returns one row even on an empty table; the else branch only
            // covers a cursor with no rows.
            if (_cursor.moveToFirst()) {
                final int _tmp;
                // Column 0 is the single count column; for example a count of 0 gives false and a
                // count of 3 gives true.
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement is released after the cursor is closed, matching the order used in the
            // other read methods.
            _statement.release();
        }
    }
}
