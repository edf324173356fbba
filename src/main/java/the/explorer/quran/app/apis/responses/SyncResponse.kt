/*
 * Models the JSON body of a sync reply and reads it through Moshi's @Json key names into the
 * server's collections, notes and collection-verse links, plus a last sync time. Collections and
 * links turn into local database entities through their own mapper methods. Notes have no mapper
 * and only expose a deletion check.
 */
package the.explorer.quran.app.apis.responses

import com.squareup.moshi.Json
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.db.entities.CollectionVerseRelation

data class SyncResponse(
    @Json(name = "data") val data: InnerData
) : BaseResponse() {

    /**
     * The JSON key "verses" fills collectionVerseRelations, so the Kotlin name does not match the
     * wire name.
     */
    data class InnerData(
        @Json(name = "collections") val collections: List<ResponseCollection>,
        @Json(name = "notes") val notes: List<ResponseNote>,
        @Json(name = "verses") val collectionVerseRelations: List<ResponseCollectionVerseRelation>,
        @Json(name = "last_sync_time") val lastSyncTime: Long
    )

    data class ResponseCollection(
        @Json(name = "collection_color") val color: String,
        @Json(name = "collection_name") val name: String,
        @Json(name = "id") val serverId: Long,
        @Json(name = "local_id") val localId: Long,
        @Json(name = "status") val status: Int,
        @Json(name = "timestamp") val timestamp: Long,
        @Json(name = "user_id") val userId: String
    ) {
        // Server timestamps are in seconds; status 3 marks a removed entry.
        fun toCollection(): Collection {
            // The colour gets a leading "#", so "ff8800" becomes "#ff8800". A timestamp of 1700
            // seconds becomes 1700000 milliseconds.
            val collection =
                Collection(
                    name, "#$color", Int.MAX_VALUE, timestamp * 1000L,
                    true,
                    status == 3
                )
            // Both the local id and serverId take the server's id, so the entity is keyed by the
            // server id.
            collection.id = serverId
            collection.serverId = serverId
            return collection
        }
    }

    /**
     * A note carries only its text, verse id and status, with no timestamp or collection.
     */
    data class ResponseNote(
        @Json(name = "note") val note: String,
        @Json(name = "verse_id") val verseId: Int,
        @Json(name = "status") val status: Int
    ) {
        fun isDeleted(): Boolean {
            return status == 3
        }
    }

    data class ResponseCollectionVerseRelation(
        @Json(name = "collection_id") val collectionId: Long,
        @Json(name = "verse_id") val verseId: Int,
        @Json(name = "timestamp") val timestamp: Long,
        @Json(name = "status") val status: Int
    ) {
        /**
         * Uses the same seconds-to-milliseconds and status-3 mapping as collections, and passes
         * collectionId through unchanged.
         */
        fun toCollectionVerseRelation(): CollectionVerseRelation {
            val relation = CollectionVerseRelation(
                collectionId, verseId, timestamp * 1000L,
                true,
                status == 3
            )
            return relation
        }
    }

}
