/*
 * Manages collection rows, which verses are linked to through CollectionVerseRelation. Most
 * deletion happens by flag: queries split rows by IS_DELETED and IS_SYNCED, and only delete and
 * deleteCollectionsWhereIsDeletedIsTrue remove rows outright. A collection keeps its local ID
 * alongside a separate SERVER_ID. updateLocalIdWithServerId stores the server value and the sync
 * flag. setAllCollectionsServerIdToZero clears every server value, so
 * loadAllCollectionsWithZeroServerId returns all rows after it runs.
 */
package the.explorer.quran.app.db.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import the.explorer.quran.app.db.DbMetadata
import the.explorer.quran.app.db.entities.Collection

@Dao
interface CollectionDao {

    /**
     * With IGNORE, an insert that conflicts with an existing key is skipped without an error, and
     * the stored row stays as it was.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(collection: Collection)

    @Delete
    fun delete(collection: Collection)

    @Query("SELECT count(*) FROM ${DbMetadata.Collection.TABLE} LIMIT 1")
    fun hasData(): Boolean

    @Query("SELECT count(*) FROM ${DbMetadata.Collection.TABLE} WHERE ${DbMetadata.Collection.IS_DELETED}=0")
    fun getAllNonDeletedCollectionsCount(): Int

    @Query("SELECT count(*) FROM ${DbMetadata.Collection.TABLE} WHERE ${DbMetadata.Collection.IS_SYNCED}=0")
    fun getNonSyncedCollectionsCount(): Int

    @Query("SELECT * FROM ${DbMetadata.Collection.TABLE}")
    fun loadAllCollections(): List<Collection>

    @Query("SELECT * FROM ${DbMetadata.Collection.TABLE} WHERE ${DbMetadata.Collection.IS_DELETED}=0")
    fun loadAllNonDeletedCollections(): List<Collection>


    @Query("SELECT * FROM ${DbMetadata.Collection.TABLE} WHERE ${DbMetadata.Collection.IS_SYNCED}=0")
    fun loadAllNonSyncedCollections(): List<Collection>

    @Query("SELECT * FROM ${DbMetadata.Collection.TABLE} WHERE ${DbMetadata.Collection.ID}=:collectionId")
    fun loadCollectionById(collectionId: Long): Collection

    /**
     * Matches a substring: the name "fav" becomes the pattern %fav% and matches "My Favourites".
     * SQLite LIKE ignores ASCII case, and a % or _ inside name acts as a wildcard.
     */
    @Query("SELECT * FROM ${DbMetadata.Collection.TABLE} WHERE ${DbMetadata.Collection.COLLECTION_NAME} like '%'||:name||'%' AND ${DbMetadata.Collection.IS_DELETED}=0")
    fun loadNonDeletedCollectionsByName(name: String): List<Collection>

    @Query("SELECT * FROM ${DbMetadata.Collection.TABLE} WHERE ${DbMetadata.Collection.SERVER_ID}=0")
    fun loadAllCollectionsWithZeroServerId(): List<Collection>

    /**
     * Physically removes rows that deleteAllCollections flagged, or that were saved with
     * IS_DELETED set to 1.
     */
    @Query("DELETE FROM ${DbMetadata.Collection.TABLE} WHERE ${DbMetadata.Collection.IS_DELETED}=1")
    fun deleteCollectionsWhereIsDeletedIsTrue()

    @Query("UPDATE ${DbMetadata.Collection.TABLE} SET ${DbMetadata.Collection.SERVER_ID}=:serverId, ${DbMetadata.Collection.IS_SYNCED}=:isSynced WHERE ${DbMetadata.Collection.ID}=:localId")
    fun updateLocalIdWithServerId(localId: Long, serverId: Long, isSynced: Int)

    @Query("UPDATE ${DbMetadata.Collection.TABLE} SET ${DbMetadata.Collection.SERVER_ID}=0")
    fun setAllCollectionsServerIdToZero()

    /**
     * Runs the same count as getAllNonDeletedCollectionsCount.
     */
    @Query("SELECT count(*) FROM ${DbMetadata.Collection.TABLE} WHERE ${DbMetadata.Collection.IS_DELETED}=0")
    fun totalNonDeletedCollections(): Int

    // Flags every collection as deleted instead of removing the rows.
    @Query("UPDATE ${DbMetadata.Collection.TABLE} SET ${DbMetadata.Collection.IS_DELETED}=1")
    fun deleteAllCollections()

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(collection: Collection)
}
