/*
 * Records which verses belong to which collection, with one row per collection and verse pair and
 * the same soft-delete and sync flags that collections carry.
 * setAllRelationsAgainstCollectionIdToDeleted flags a collection's relations but keeps the rows,
 * while delete and deleteAllRelations remove rows. updateLocalIdWithServerId rewrites the
 * collection_id column itself, which moves relations from a local collection ID to the server
 * value.
 */
package the.explorer.quran.app.db.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import the.explorer.quran.app.db.DbMetadata
import the.explorer.quran.app.db.entities.CollectionVerseRelation

@Dao
interface CollectionVerseRelationDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(relation: CollectionVerseRelation)

    /**
     * This is an insert with REPLACE, so it adds the relation when none exists and otherwise
     * replaces the row it conflicts with.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun update(relation: CollectionVerseRelation)

    @Delete
    fun delete(relation: CollectionVerseRelation)

    @Query("SELECT * FROM ${DbMetadata.CollectionVerseRelation.TABLE} WHERE ${DbMetadata.CollectionVerseRelation.IS_SYNCED}=0")
    fun loadAllNonSyncedRelations(): List<CollectionVerseRelation>

    /**
     * Returns every relation of the collection, including relations flagged as deleted.
     */
    @Query("SELECT * FROM ${DbMetadata.CollectionVerseRelation.TABLE} WHERE ${DbMetadata.CollectionVerseRelation.COLLECTION_ID}=:collectionId")
    fun loadRelationById(collectionId: Long): List<CollectionVerseRelation>

    /**
     * Looks up the single relation for this collection and verse pair, or null when there is none.
     */
    @Query("SELECT * FROM ${DbMetadata.CollectionVerseRelation.TABLE} WHERE ${DbMetadata.CollectionVerseRelation.COLLECTION_ID}=:collectionId AND ${DbMetadata.CollectionVerseRelation.VERSE_ID}=:verseId")
    fun loadRelationById(collectionId: Long, verseId: Int): CollectionVerseRelation?

    @Query("DELETE FROM ${DbMetadata.CollectionVerseRelation.TABLE}")
    fun deleteAllRelations()

    @Query("SELECT count(*) FROM ${DbMetadata.CollectionVerseRelation.TABLE}")
    fun getAllRelationsCount(): Int

    @Query("SELECT count(*) FROM ${DbMetadata.CollectionVerseRelation.TABLE} WHERE ${DbMetadata.CollectionVerseRelation.IS_SYNCED}=0")
    fun getNonSyncedRelationsCount(): Int

    /**
     * For example, localId 5 with serverId 120 changes every relation whose collection_id is 5 to
     * 120 and sets the sync flag of those rows to isSynced.
     */
    @Query("UPDATE ${DbMetadata.CollectionVerseRelation.TABLE} SET ${DbMetadata.CollectionVerseRelation.COLLECTION_ID}=:serverId, ${DbMetadata.CollectionVerseRelation.IS_SYNCED}=:isSynced WHERE ${DbMetadata.CollectionVerseRelation.COLLECTION_ID}=:localId")
    fun updateLocalIdWithServerId(localId: Int, serverId: Int, isSynced: Int)


    @Query("UPDATE ${DbMetadata.CollectionVerseRelation.TABLE} SET ${DbMetadata.CollectionVerseRelation.IS_DELETED}=1 WHERE ${DbMetadata.CollectionVerseRelation.COLLECTION_ID}=:collectionId")
    fun setAllRelationsAgainstCollectionIdToDeleted(collectionId: Long)

    @Query("UPDATE ${DbMetadata.CollectionVerseRelation.TABLE} SET ${DbMetadata.CollectionVerseRelation.IS_SYNCED}=0")
    fun setAllRelationsNotSynced()
}
