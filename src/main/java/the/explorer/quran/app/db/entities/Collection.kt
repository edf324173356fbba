/*
 * Collection is a named, coloured, ordered group of items carrying the sync bookkeeping
 * (modification time, synced flag, deleted flag) used to exchange it with a server. Its id
 * defaults to the current time in milliseconds, and serverId starts at 0. toJSON sends only id,
 * name, colour and status. equals and hashCode compare the six constructor properties and leave
 * out id and serverId.
 */
package the.explorer.quran.app.db.entities

import java.io.Serializable
import org.joda.time.DateTime
import org.json.JSONObject
import the.explorer.quran.app.interfaces.Jsonable

data class Collection(var name: String,
                      var color: String,
                      var order: Int,
                      var modifiedTimestamp: Long,
                      var isSynced: Boolean,
                      var isDeleted: Boolean) : Serializable, Jsonable {

    var serverId: Long = 0
    /**
     * Taken from the wall clock when the object is built, so two collections created in the same
     * millisecond get the same id.
     */
    var id: Long = DateTime.now().millis

    override fun toString(): String {
        return name
    }

    override fun toJSON(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("collection_id", this.id)
        jsonObject.put("collection_name", this.name)
        // A colour such as "#FF5722" is sent as "FF5722". Every '#' is removed, not only a leading
        // one.
        jsonObject.put("collection_color", this.color.replace("#", ""))
        // 3 marks a deleted collection, 1 an active one
        jsonObject.put("status", if (isDeleted) 3 else 1)
        return jsonObject
    }

    /**
     * Two collections with the same fields but different ids are equal, and hashCode must use the
     * same field set to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Collection) return false

        val that = other as Collection?

        if (name != that!!.name) return false
        if (color != that.color) return false
        if (order != that.order) return false
        if (modifiedTimestamp != that.modifiedTimestamp) return false
        if (isSynced != that.isSynced) return false
        return isDeleted == that.isDeleted
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + order
        // Folds the 64-bit timestamp into 32 bits by XOR of its upper and lower halves.
        result = 31 * result + (modifiedTimestamp xor modifiedTimestamp.ushr(32)).toInt()
        result = 31 * result + if (isSynced) 1 else 0
        result = 31 * result + if (isDeleted) 1 else 0
        return result
    }
}
