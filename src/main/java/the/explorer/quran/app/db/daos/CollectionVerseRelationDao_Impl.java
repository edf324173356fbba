/*
 * Stores links between collections and verses in a Room-managed SQLite table, where each row is
 * found by its collection_id and verse_id and also holds a modified timestamp and sync and
 * deletion flags. Writes go through entity adapters (insert, keyed delete, keyed update) or
 * reusable shared statements (moving rows to a new collection id, soft-deleting a collection's
 * rows, clearing every sync flag, wiping the table). Each write runs in its own transaction, which
 * is committed only if the statement returns without throwing. Reads borrow a pooled
 * RoomSQLiteQuery, map each cursor row into a CollectionVerseRelation, and release the cursor and
 * the query in finally.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import the.explorer.quran.app.db.entities.CollectionVerseRelation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CollectionVerseRelationDao_Impl implements CollectionVerseRelationDao {
  // The database that every adapter and statement below is bound to, and whose transactions wrap
  // each write.
  private final RoomDatabase __db;

  // Its query uses INSERT OR ABORT, so a constraint conflict throws; insert() then skips
  // setTransactionSuccessful and the transaction rolls back.
  private final EntityInsertionAdapter<CollectionVerseRelation> __insertionAdapterOfCollectionVerseRelation;

  // Matches rows on collection_id and verse_id only; the other fields of the passed relation play
  // no part.
  private final EntityDeletionOrUpdateAdapter<CollectionVerseRelation> __deletionAdapterOfCollectionVerseRelation;

  // Rewrites all five columns but finds the row through the same object's collection_id and
  // verse_id, so it cannot move a relation to another key; updateLocalIdWithServerId does that.
  private final EntityDeletionOrUpdateAdapter<CollectionVerseRelation> __updateAdapterOfCollectionVerseRelation;

  // Shared statements are compiled once and reused; every acquire() below is paired with a
  // release() in finally so the next call can take the statement again.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLocalIdWithServerId;

  private final SharedSQLiteStatement __preparedStmtOfSetAllRelationsAgainstCollectionIdToDeleted;

  private final SharedSQLiteStatement __preparedStmtOfSetAllRelationsNotSynced;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRelations;

  public CollectionVerseRelationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCollectionVerseRelation = new EntityInsertionAdapter<CollectionVerseRelation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `CollectionVerseRelation` (`collection_id`,`verse_id`,`modified_timestamp`,`is_synced`,`is_deleted`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CollectionVerseRelation value) {
        // Bind positions must follow the column list in createQuery: 1 collection_id, 2 verse_id,
        // 3 modified_timestamp, 4 is_synced, 5 is_deleted.
        stmt.bindLong(1, value.getCollectionId());
        stmt.bindLong(2, value.getVerseId());
        stmt.bindLong(3, value.getModifiedTimestamp());
        final int _tmp;
        // Booleans are stored as 1 or 0, and the loaders read any nonzero value back as true.
        _tmp = value.isSynced() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__deletionAdapterOfCollectionVerseRelation = new EntityDeletionOrUpdateAdapter<CollectionVerseRelation>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CollectionVerseRelation` WHERE `collection_id` = ? AND `verse_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CollectionVerseRelation value) {
        stmt.bindLong(1, value.getCollectionId());
        stmt.bindLong(2, value.getVerseId());
      }
    };
    this.__updateAdapterOfCollectionVerseRelation = new EntityDeletionOrUpdateAdapter<CollectionVerseRelation>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CollectionVerseRelation` SET `collection_id` = ?,`verse_id` = ?,`modified_timestamp` = ?,`is_synced` = ?,`is_deleted` = ? WHERE `collection_id` = ? AND `verse_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CollectionVerseRelation value) {
        stmt.bindLong(1, value.getCollectionId());
        stmt.bindLong(2, value.getVerseId());
        stmt.bindLong(3, value.getModifiedTimestamp());
        final int _tmp;
        _tmp = value.isSynced() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        // Parameters 6 and 7 feed the WHERE clause with the same key bound at 1 and 2, so the SET
        // writes the key back unchanged.
        stmt.bindLong(6, value.getCollectionId());
        stmt.bindLong(7, value.getVerseId());
      }
    };
    this.__preparedStmtOfUpdateLocalIdWithServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves every relation of one collection to another id. For example,
        // updateLocalIdWithServerId(5, 42, 1) turns all rows with collection_id 5 into rows with
        // collection_id 42 and is_synced 1.
        final String _query = "UPDATE CollectionVerseRelation SET collection_id = ?, is_synced = ? WHERE collection_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetAllRelationsAgainstCollectionIdToDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A soft delete that keeps the rows and flags them as unsynced, so
        // loadAllNonSyncedRelations still returns them while getAllRelationsCount leaves them out.
        final String _query = "UPDATE CollectionVerseRelation SET is_deleted = 1, is_synced = 0 WHERE collection_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetAllRelationsNotSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is flagged, soft-deleted rows included.
        final String _query = "UPDATE CollectionVerseRelation SET is_synced = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllRelations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row for good, unlike the soft delete above.
        final String _query = "DELETE FROM CollectionVerseRelation";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CollectionVerseRelation collectionVerseRelation) {
    // Room throws here if the call is made inside a suspending transaction on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
      // rolls the work back.
      __insertionAdapterOfCollectionVerseRelation.insert(collectionVerseRelation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CollectionVerseRelation collectionVerseRelation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the keyed DELETE; a relation with no matching row changes nothing and does not throw.
      __deletionAdapterOfCollectionVerseRelation.handle(collectionVerseRelation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CollectionVerseRelation collectionVerseRelation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the keyed UPDATE; when no row has this key, nothing is written.
      __updateAdapterOfCollectionVerseRelation.handle(collectionVerseRelation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLocalIdWithServerId(final int localId, final int serverId, final int isSynced) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLocalIdWithServerId.acquire();
    int _argIndex = 1;
    // The binding order differs from the argument order: serverId fills SET collection_id (1),
    // isSynced fills is_synced (2), and localId fills the WHERE (3).
    _stmt.bindLong(_argIndex, serverId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, isSynced);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, localId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, even when execution threw.
      __preparedStmtOfUpdateLocalIdWithServerId.release(_stmt);
    }
  }

  @Override
  public void setAllRelationsAgainstCollectionIdToDeleted(final long collectionId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetAllRelationsAgainstCollectionIdToDeleted.acquire();
    int _argIndex = 1;
    // The only placeholder is the collection_id in the WHERE clause.
    _stmt.bindLong(_argIndex, collectionId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetAllRelationsAgainstCollectionIdToDeleted.release(_stmt);
    }
  }

  @Override
  public void setAllRelationsNotSynced() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetAllRelationsNotSynced.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetAllRelationsNotSynced.release(_stmt);
    }
  }

  @Override
  public void deleteAllRelations() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRelations.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRelations.release(_stmt);
    }
  }

  @Override
  public List<CollectionVerseRelation> loadAllNonSyncedRelations() {
    // Filters only on is_synced, so soft-deleted rows are returned too.
    final String _sql = "SELECT * FROM CollectionVerseRelation WHERE is_synced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop; a missing column throws.
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfVerseId = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_id");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      // The list is sized to the row count; with no matching rows it is empty, never null.
      final List<CollectionVerseRelation> _result = new ArrayList<CollectionVerseRelation>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CollectionVerseRelation _item;
        final long _tmpCollectionId;
        _tmpCollectionId = _cursor.getLong(_cursorIndexOfCollectionId);
        final int _tmpVerseId;
        // verse_id is read as an int and collection_id as a long, matching the constructor's
        // parameter types.
        _tmpVerseId = _cursor.getInt(_cursorIndexOfVerseId);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsSynced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        _item = new CollectionVerseRelation(_tmpCollectionId,_tmpVerseId,_tmpModifiedTimestamp,_tmpIsSynced,_tmpIsDeleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and query are freed in finally, so an exception while mapping rows still releases
      // both.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CollectionVerseRelation> loadRelationById(final long id) {
    // Returns every relation of one collection, soft-deleted ones included; the list is empty when
    // the collection has none.
    final String _sql = "SELECT * FROM CollectionVerseRelation WHERE collection_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfVerseId = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_id");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final List<CollectionVerseRelation> _result = new ArrayList<CollectionVerseRelation>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CollectionVerseRelation _item;
        final long _tmpCollectionId;
        _tmpCollectionId = _cursor.getLong(_cursorIndexOfCollectionId);
        final int _tmpVerseId;
        _tmpVerseId = _cursor.getInt(_cursorIndexOfVerseId);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsSynced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        _item = new CollectionVerseRelation(_tmpCollectionId,_tmpVerseId,_tmpModifiedTimestamp,_tmpIsSynced,_tmpIsDeleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CollectionVerseRelation loadRelationById(final long collectionId, final int verseId) {
    final String _sql = "SELECT * FROM CollectionVerseRelation WHERE collection_id = ? AND verse_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, collectionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, verseId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfVerseId = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_id");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final CollectionVerseRelation _result;
      // Only the first row is mapped; the method returns null when no row matches both ids.
      if(_cursor.moveToFirst()) {
        final long _tmpCollectionId;
        _tmpCollectionId = _cursor.getLong(_cursorIndexOfCollectionId);
        final int _tmpVerseId;
        _tmpVerseId = _cursor.getInt(_cursorIndexOfVerseId);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsSynced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmp != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        _result = new CollectionVerseRelation(_tmpCollectionId,_tmpVerseId,_tmpModifiedTimestamp,_tmpIsSynced,_tmpIsDeleted);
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
  public int getAllRelationsCount() {
    // Counts only rows that are not soft-deleted.
    final String _sql = "SELECT COUNT(collection_id) FROM CollectionVerseRelation WHERE is_deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A COUNT query yields one row; if the cursor were empty, the else branch would return 0.
      if (_cursor.moveToFirst()) {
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

  @Override
  public int getNonSyncedRelationsCount() {
    // Counts unsynced rows whether deleted or not. For example, with three rows where one was
    // soft-deleted and two are synced, this returns 1 while getAllRelationsCount returns 2.
    final String _sql = "SELECT COUNT(collection_id) FROM CollectionVerseRelation WHERE is_synced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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
}
