/*
 * Reads and writes the Collection table through a Room database, tracking each row's server_id and
 * its is_synced and is_deleted flags. Single-row writes go through three entity adapters that the
 * constructor builds once. Bulk writes go through four shared statements that each call acquires
 * and then releases. Reads map cursor rows back into Collection objects. Removal takes two steps:
 * deleteAllCollections only sets is_deleted=1, and deleteCollectionsWhereIsDeletedIsTrue later
 * removes those rows. setAllCollectionsServerIdToZero and updateLocalIdWithServerId both write
 * server_id, and loadAllCollectionsWithZeroServerId reads back the rows whose server_id is 0.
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

import the.explorer.quran.app.db.entities.Collection;

/**
 * Data access for Collection rows, keyed by collectionID. Booleans are stored as 1 or 0. Each write
 * runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CollectionDao_Impl implements CollectionDao {
  // Database that every adapter and query runs against; it also supplies the begin, success and
  // end transaction calls that each write wraps itself in.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Collection> __insertionAdapterOfCollection;

  private final EntityDeletionOrUpdateAdapter<Collection> __deletionAdapterOfCollection;

  private final EntityDeletionOrUpdateAdapter<Collection> __updateAdapterOfCollection;

  // Shared statements reuse one compiled statement across calls when it is not already in use, so
  // each write method acquires it before binding and releases it in finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteCollectionsWhereIsDeletedIsTrue;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLocalIdWithServerId;

  private final SharedSQLiteStatement __preparedStmtOfSetAllCollectionsServerIdToZero;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCollections;

  public CollectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR IGNORE: when a row would violate a constraint, for instance a duplicate key,
    // SQLite skips it silently and leaves the existing row as it was, so insert cannot overwrite
    // and update must be used for that.
    this.__insertionAdapterOfCollection = new EntityInsertionAdapter<Collection>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `Collection` (`collectionID`,`server_id`,`collection_name`,`collection_color`,`collection_order`,`modified_timestamp`,`is_synced`,`is_deleted`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Collection value) {
        // Placeholders are positional: indexes 1 to 8 must follow the column list in createQuery
        // exactly, or values land in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getServerId());
        // A null name or color is stored as SQL NULL, which reads back as null through getString
        // and never matches the name search.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getColor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getColor());
        }
        stmt.bindLong(5, value.getOrder());
        stmt.bindLong(6, value.getModifiedTimestamp());
        final int _tmpIsSynced;
        _tmpIsSynced = value.isSynced() ? 1 : 0;
        stmt.bindLong(7, _tmpIsSynced);
        final int _tmpIsDeleted;
        _tmpIsDeleted = value.isDeleted() ? 1 : 0;
        stmt.bindLong(8, _tmpIsDeleted);
      }
    };
    // Deletes by collectionID only; the other fields of the passed object are ignored, and an id
    // with no row deletes nothing.
    this.__deletionAdapterOfCollection = new EntityDeletionOrUpdateAdapter<Collection>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Collection` WHERE `collectionID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Collection value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // UPDATE OR REPLACE, matched on collectionID: if the new values clash with a uniqueness
    // constraint held by another row, SQLite deletes that other row instead of failing.
    this.__updateAdapterOfCollection = new EntityDeletionOrUpdateAdapter<Collection>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `Collection` SET `collectionID` = ?,`server_id` = ?,`collection_name` = ?,`collection_color` = ?,`collection_order` = ?,`modified_timestamp` = ?,`is_synced` = ?,`is_deleted` = ? WHERE `collectionID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Collection value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getServerId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getColor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getColor());
        }
        stmt.bindLong(5, value.getOrder());
        stmt.bindLong(6, value.getModifiedTimestamp());
        final int _tmpIsSynced;
        _tmpIsSynced = value.isSynced() ? 1 : 0;
        stmt.bindLong(7, _tmpIsSynced);
        final int _tmpIsDeleted;
        _tmpIsDeleted = value.isDeleted() ? 1 : 0;
        stmt.bindLong(8, _tmpIsDeleted);
        // Parameter 9 is the WHERE key, and binding the same id at 1 and 9 writes the key back
        // unchanged, so update cannot move a row to a new collectionID.
        stmt.bindLong(9, value.getId());
      }
    };
    // Hard delete of rows already flagged is_deleted=1; this is the only statement here that
    // physically removes rows in bulk.
    this.__preparedStmtOfDeleteCollectionsWhereIsDeletedIsTrue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Collection WHERE is_deleted=1";
        return _query;
      }
    };
    // Writes server_id and is_synced for the one row found by collectionID; collectionID itself
    // stays as it is.
    this.__preparedStmtOfUpdateLocalIdWithServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Collection SET server_id=?, is_synced=? WHERE collectionID=?";
        return _query;
      }
    };
    // Clears server_id on every row, soft-deleted ones included; afterwards
    // loadAllCollectionsWithZeroServerId returns the whole table.
    this.__preparedStmtOfSetAllCollectionsServerIdToZero = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Collection SET server_id=0";
        return _query;
      }
    };
    // Soft delete: marks every row is_deleted=1 but keeps it, so loadAllCollections, hasData and
    // getNonSyncedCollectionsCount still see those rows until
    // deleteCollectionsWhereIsDeletedIsTrue runs.
    this.__preparedStmtOfDeleteAllCollections = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Collection SET is_deleted=1";
        return _query;
      }
    };
  }

  // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
  // back before the exception propagates. A row skipped by OR IGNORE still ends successfully, and
  // the caller gets no sign that it was skipped.
  @Override
  public void insert(final Collection collection) {
    // Room's assertion that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCollection.insert(collection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row outright, whether or not it is flagged deleted; no is_deleted step is
  // involved, unlike deleteAllCollections.
  @Override
  public void delete(final Collection collection) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCollection.handle(collection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // count(*) over the whole table yields a single row, which LIMIT 1 leaves as it is. The count
  // includes rows with is_deleted=1, so a table holding only three soft-deleted rows gives a count
  // of 3 and returns true.
  @Override
  public boolean hasData() {
    final String _sql = "SELECT count(*) FROM Collection LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false flag keeps the live cursor rather than a copy; the finally block closes it and
    // releases the pooled query object even if mapping throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // count(*) always yields one row, so the else branch only guards against an empty cursor.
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

  // Counts rows with is_deleted=0 and runs the same SQL as totalNonDeletedCollections, so the two
  // return equal results.
  @Override
  public int getAllNonDeletedCollectionsCount() {
    final String _sql = "SELECT count(*) FROM Collection WHERE is_deleted=0";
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

  // Counts rows whose is_synced is exactly 0, soft-deleted rows included.
  @Override
  public int getNonSyncedCollectionsCount() {
    final String _sql = "SELECT count(*) FROM Collection WHERE is_synced=0";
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

  // Returns every row, soft-deleted ones included, in whatever order SQLite yields, since there is
  // no ORDER BY; an empty table gives an empty list, never null.
  @Override
  public List<Collection> loadAllCollections() {
    final String _sql = "SELECT * FROM Collection";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if the table lacks one of these columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionID");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_color");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_order");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      // Sized from the cursor's row count so the list does not regrow while filling.
      final List<Collection> _result = new ArrayList<Collection>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Collection _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsSynced;
        final int _tmpIsSyncedInt;
        _tmpIsSyncedInt = _cursor.getInt(_cursorIndexOfIsSynced);
        // Any non-zero stored value reads as true, so 1 and 2 both give true and only 0 gives
        // false.
        _tmpIsSynced = _tmpIsSyncedInt != 0;
        final boolean _tmpIsDeleted;
        final int _tmpIsDeletedInt;
        _tmpIsDeletedInt = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmpIsDeletedInt != 0;
        // The constructor takes only six values, so id and server id are set afterwards through
        // setters, and both must be applied before the item is added.
        _item = new Collection(_tmpName,_tmpColor,_tmpOrder,_tmpModifiedTimestamp,_tmpIsSynced,_tmpIsDeleted);
        _item.setId(_tmpId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same mapping as loadAllCollections, limited to rows with is_deleted=0.
  @Override
  public List<Collection> loadAllNonDeletedCollections() {
    final String _sql = "SELECT * FROM Collection WHERE is_deleted=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionID");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_color");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_order");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final List<Collection> _result = new ArrayList<Collection>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Collection _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsSynced;
        final int _tmpIsSyncedInt;
        _tmpIsSyncedInt = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmpIsSyncedInt != 0;
        final boolean _tmpIsDeleted;
        final int _tmpIsDeletedInt;
        _tmpIsDeletedInt = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmpIsDeletedInt != 0;
        _item = new Collection(_tmpName,_tmpColor,_tmpOrder,_tmpModifiedTimestamp,_tmpIsSynced,_tmpIsDeleted);
        _item.setId(_tmpId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Rows with is_synced=0, including any that are also marked is_deleted=1.
  @Override
  public List<Collection> loadAllNonSyncedCollections() {
    final String _sql = "SELECT * FROM Collection WHERE is_synced=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionID");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_color");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_order");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final List<Collection> _result = new ArrayList<Collection>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Collection _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsSynced;
        final int _tmpIsSyncedInt;
        _tmpIsSyncedInt = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmpIsSyncedInt != 0;
        final boolean _tmpIsDeleted;
        final int _tmpIsDeletedInt;
        _tmpIsDeletedInt = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmpIsDeletedInt != 0;
        _item = new Collection(_tmpName,_tmpColor,_tmpOrder,_tmpModifiedTimestamp,_tmpIsSynced,_tmpIsDeleted);
        _item.setId(_tmpId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Binds the id as parameter 1 and maps at most the first row; returns null when no row has that
  // collectionID, so callers must handle null.
  @Override
  public Collection loadCollectionById(final long collectionId) {
    final String _sql = "SELECT * FROM Collection WHERE collectionID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, collectionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionID");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_color");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_order");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final Collection _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsSynced;
        final int _tmpIsSyncedInt;
        _tmpIsSyncedInt = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmpIsSyncedInt != 0;
        final boolean _tmpIsDeleted;
        final int _tmpIsDeletedInt;
        _tmpIsDeletedInt = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmpIsDeletedInt != 0;
        _result = new Collection(_tmpName,_tmpColor,_tmpOrder,_tmpModifiedTimestamp,_tmpIsSynced,_tmpIsDeleted);
        _result.setId(_tmpId);
        _result.setServerId(_tmpServerId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Substring match: the bound name is wrapped in % on both sides, so 'ra' matches 'Prayers', and
  // because SQLite LIKE ignores ASCII case by default it also matches 'RAMADAN'. A % or _ inside
  // name acts as a wildcard, and an empty name matches every non-null collection_name. A null name
  // makes the whole pattern NULL, so no row matches.
  @Override
  public List<Collection> loadNonDeletedCollectionsByName(final String name) {
    final String _sql = "SELECT * FROM Collection WHERE collection_name like '%'||?||'%' AND is_deleted=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionID");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_color");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_order");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final List<Collection> _result = new ArrayList<Collection>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Collection _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsSynced;
        final int _tmpIsSyncedInt;
        _tmpIsSyncedInt = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmpIsSyncedInt != 0;
        final boolean _tmpIsDeleted;
        final int _tmpIsDeletedInt;
        _tmpIsDeletedInt = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmpIsDeletedInt != 0;
        _item = new Collection(_tmpName,_tmpColor,_tmpOrder,_tmpModifiedTimestamp,_tmpIsSynced,_tmpIsDeleted);
        _item.setId(_tmpId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Rows whose server_id is 0, soft-deleted ones included; right after
  // setAllCollectionsServerIdToZero this is every row.
  @Override
  public List<Collection> loadAllCollectionsWithZeroServerId() {
    final String _sql = "SELECT * FROM Collection WHERE server_id=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionID");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_color");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_order");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final List<Collection> _result = new ArrayList<Collection>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Collection _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final boolean _tmpIsSynced;
        final int _tmpIsSyncedInt;
        _tmpIsSyncedInt = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpIsSynced = _tmpIsSyncedInt != 0;
        final boolean _tmpIsDeleted;
        final int _tmpIsDeletedInt;
        _tmpIsDeletedInt = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmpIsDeletedInt != 0;
        _item = new Collection(_tmpName,_tmpColor,_tmpOrder,_tmpModifiedTimestamp,_tmpIsSynced,_tmpIsDeleted);
        _item.setId(_tmpId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Release happens in finally, after endTransaction, so the shared statement is freed for the
  // next caller even when the delete throws and is rolled back.
  @Override
  public void deleteCollectionsWhereIsDeletedIsTrue() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCollectionsWhereIsDeletedIsTrue.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCollectionsWhereIsDeletedIsTrue.release(_stmt);
    }
  }

  // Parameters arrive as (localId, serverId, isSynced) but bind in SQL order: serverId to ?1,
  // isSynced to ?2, localId to ?3. isSynced is stored as given, so 1 marks the row synced, and
  // reads treat any non-zero value as true. An unknown localId updates no rows and raises no
  // error.
  @Override
  public void updateLocalIdWithServerId(final long localId, final long serverId, final int isSynced) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLocalIdWithServerId.acquire();
    int _argIndex = 1;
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
      __preparedStmtOfUpdateLocalIdWithServerId.release(_stmt);
    }
  }

  // Runs in one transaction, so either all rows get server_id=0 or, on failure, none do.
  @Override
  public void setAllCollectionsServerIdToZero() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetAllCollectionsServerIdToZero.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetAllCollectionsServerIdToZero.release(_stmt);
    }
  }

  // Identical SQL and result to getAllNonDeletedCollectionsCount.
  @Override
  public int totalNonDeletedCollections() {
    final String _sql = "SELECT count(*) FROM Collection WHERE is_deleted=0";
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

  // Executes the soft-delete UPDATE, so rows are only flagged;
  // deleteCollectionsWhereIsDeletedIsTrue does the physical removal.
  @Override
  public void deleteAllCollections() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCollections.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCollections.release(_stmt);
    }
  }

  // Whole-row update matched by collectionID. A collection with no matching row changes nothing
  // and raises no error, because the affected-row count from handle is ignored.
  @Override
  public void update(final Collection collection) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCollection.handle(collection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
