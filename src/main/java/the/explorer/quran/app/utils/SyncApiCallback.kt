/*
 * Merges a server sync response into the local database and reports the result. On success,
 * collections, then collection–verse relations, then verse notes are applied inside a single
 * runInTransaction call. After that, the server's last sync time is stored and passed to the
 * optional callback. Failures and errors only report Failed. After a token refresh, the same
 * unsynced local lists are sent again with this object as the callback, so the response returns
 * here.
 */
package the.explorer.quran.app.utils

import org.joda.time.DateTime
import retrofit2.Call
import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.SyncResponse
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.db.entities.CollectionVerseRelation
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.enums.SyncResultStatus
import the.explorer.quran.app.listeners.Callback

/**
 * The three lists are kept only for resending in jwtRefreshed; success never reads them.
 */
class SyncApiCallback(private val syncTimeCallback: Callback<SyncResultStatus>?
                      , private val nonSyncedCollections: List<Collection>
                      , private val nonSyncedCollectionVerseRelations: List<CollectionVerseRelation>
                      , private val nonSyncedVerses: List<Verse>) : ApiCallback<SyncResponse>() {
    override fun success(call: Call<SyncResponse>, response: SyncResponse) {
        DatabaseManager.INSTANCE.runInTransaction({
            // collections
            for (responseCollection in response.data.collections) {
                val localCollection = responseCollection.toCollection()
                // A collection deleted on the server is removed locally instead of merged.
                if (localCollection.isDeleted) {
                    DatabaseManager.INSTANCE.deleteCollection(localCollection)
                } else {
                    // A match is looked up by serverId. An existing row takes the server's name
                    // and color and is marked synced.
                    val existingCollection = DatabaseManager.INSTANCE.loadCollectionById(localCollection.serverId)
                    if (existingCollection != null) {
                        existingCollection.isSynced = true
                        existingCollection.name = localCollection.name
                        existingCollection.color = localCollection.color
                        // isDeleted is always false in this branch, so this clears any local
                        // deleted flag.
                        existingCollection.isDeleted = localCollection.isDeleted
                        DatabaseManager.INSTANCE.updateCollection(existingCollection)
                    } else {
                        localCollection.isSynced = true
                        DatabaseManager.INSTANCE.insertCollection(localCollection)
                    }
                }
            }

            // collection verse relations
            for (responseRelation in response.data.collectionVerseRelations) {
                val localRelation = responseRelation.toCollectionVerseRelation()
                if (localRelation.isDeleted) {
                    DatabaseManager.INSTANCE.deleteCollectionVerseRelation(localRelation)
                } else {
                    val existingRelation = DatabaseManager.INSTANCE.loadCollectionVerseRelationById(localRelation.collectionId, localRelation.verseId)
                    if (existingRelation != null) {
                        existingRelation.isSynced = true
                        existingRelation.isDeleted = localRelation.isDeleted
                        DatabaseManager.INSTANCE.updateCollectionVerseRelation(existingRelation)
                    } else {
                        // A new relation is inserted only if loadCollectionById finds its
                        // collectionId; otherwise it is dropped.
                        val collection = DatabaseManager.INSTANCE.loadCollectionById(localRelation.collectionId)
                        if (collection != null) {
                            localRelation.isSynced = true
                            DatabaseManager.INSTANCE.insertCollectionVerseRelation(localRelation)
                        }
                    }
                }
            }

            // notes
            for (note in response.data.notes) {
                val verse: Verse = DatabaseManager.INSTANCE.loadVerseById(note.verseId)
                // A note deleted on the server clears the verse's note. The verse is then marked
                // synced whatever its previous state.
                verse.note = if (note.isDeleted()) "" else note.note
                verse.isSynced = true
                DatabaseManager.INSTANCE.updateVerse(verse)
            }
        })

        // lastSyncTime is in seconds; for example, 1000 becomes 1,000,000 ms.
        val time = DateTime(response.data.lastSyncTime * 1000L)
        Settings.setLastSyncedTime(time)
        // The callback runs only after the new sync time has been saved in Settings.
        syncTimeCallback?.call(SyncResultStatus.Success(time))
    }

    override fun failure(call: Call<SyncResponse>, response: SyncResponse) {
        syncTimeCallback?.call(SyncResultStatus.Failed)
    }

    override fun error(call: Call<SyncResponse>, t: Throwable) {
        syncTimeCallback?.call(SyncResultStatus.Failed)
    }

    override fun jwtRefreshed() {
        // Sends the unsynced data again, with this object as the callback, once the token has been
        // refreshed.
        HttpClient.Requester()
                .sync(this.nonSyncedCollections
                        , this.nonSyncedCollectionVerseRelations,
                        this.nonSyncedVerses, this)
    }
}
