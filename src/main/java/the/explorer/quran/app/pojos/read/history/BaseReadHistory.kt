/*
 * Base for read-history entries that record an item id and a timestamp, save both as JSON under a
 * key chosen by the subclass, and later attach the matching item. Subclasses supply the key,
 * getItemId and the display name. resolveIdFromGivenList must run before a subclass getter returns
 * anything but null.
 */
package the.explorer.quran.app.pojos.read.history

import org.json.JSONObject
import the.explorer.quran.app.interfaces.Jsonable
import the.explorer.quran.app.interfaces.OverlayItem
import the.explorer.quran.app.utils.QLog

abstract class BaseReadHistory<T>(private val idLabel: String, val id: Int, val timestamp: Long) : OverlayItem, Jsonable {
    private companion object {
        const val timestampLabel = "timestamp"
    }

    abstract fun getDisplayName(): String

    constructor(idLabel: String, jsonObject: JSONObject) : this(idLabel, jsonObject.getInt(idLabel), jsonObject.getLong(timestampLabel))

    /**
     * Stays null until resolveIdFromGivenList finds a matching element.
     */
    protected var objectAgainstId: T? = null

    override fun toJSON() = JSONObject().apply {
        put(idLabel, id)
        put(timestampLabel, timestamp)
    }

    abstract fun getItemId(t: T): Int

    /**
     * Takes the first element whose id matches. If none match, it logs the miss and leaves any
     * earlier value unchanged.
     */
    fun resolveIdFromGivenList(list: List<T>) {
        list.forEach {
            if (getItemId(it) == id) {
                objectAgainstId = it
                return
            }
        }

        QLog.logException(message = "$idLabel $id was not found.", exception = IllegalArgumentException("$idLabel $id was not found."))
    }
}
