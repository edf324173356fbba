/*
 * Links a collection id to a verse id and adds a modification time plus synced and deleted flags.
 * toJSON sends only the two ids and a status, so the timestamp and sync flag stay local. All five
 * fields take part in equals, hashCode and toString.
 */
package the.explorer.quran.app.db.entities

import org.json.JSONObject
import the.explorer.quran.app.interfaces.Jsonable

/**
 * Denotes different collections associated with each `Verse`.
 *
 * Doesn't have a serverId.
 */
data class CollectionVerseRelation(
        var collectionId: Long,
        val verseId: Int,
        var modifiedTimestamp: Long,
        var isSynced: Boolean,
        var isDeleted: Boolean) : Jsonable {

    /**
     * The payload omits modifiedTimestamp and isSynced. A relation that differs from another only
     * in those fields yields the same JSON.
     */
    override fun toJSON(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("collection_id", this.collectionId)
        jsonObject.put("verse_id", this.verseId)
        // 3 marks a deleted relation, 1 an active one
        jsonObject.put("status", if (isDeleted) 3 else 1)
        return jsonObject
    }

    /**
     * Since the timestamp and sync flag count here, the same collection-verse pair before and
     * after an update compares unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CollectionVerseRelation) return false

        val that = other as CollectionVerseRelation?

        if (collectionId != that!!.collectionId) return false
        if (verseId != that.verseId) return false
        if (modifiedTimestamp != that.modifiedTimestamp) return false
        if (isSynced != that.isSynced) return false
        return isDeleted == that.isDeleted
    }

    override fun hashCode(): Int {
        // Each Long is folded to an Int by XOR of its high and low 32 bits before being mixed in
        // with the factor 31.
        var result = (collectionId xor collectionId.ushr(32)).toInt()
        result = 31 * result + verseId
        result = 31 * result + (modifiedTimestamp xor modifiedTimestamp.ushr(32)).toInt()
        result = 31 * result + if (isSynced) 1 else 0
        result = 31 * result + if (isDeleted) 1 else 0
        return result
    }

    override fun toString(): String {
        return "CollectionVerseRelation(collectionId=$collectionId, verseId=$verseId, modifiedTimestamp=$modifiedTimestamp, isSynced=$isSynced, isDeleted=$isDeleted)"
    }
}
