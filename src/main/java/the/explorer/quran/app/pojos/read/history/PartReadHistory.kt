/*
 * Read-history entry for a part, stored under the "partId" key and resolved against a list of
 * Part.
 */
package the.explorer.quran.app.pojos.read.history

import org.json.JSONObject
import the.explorer.quran.app.db.entities.Part

class PartReadHistory : BaseReadHistory<Part> {
    constructor(partId: Int, timestamp: Long) : super("partId", partId, timestamp)
    constructor(jsonObject: JSONObject) : super("partId", jsonObject)

    val part: Part?
        get() = objectAgainstId

    override fun getItemId(t: Part): Int = t.id

    /**
     * Before resolution this gives "Part " with no number, because it reads the resolved part, not
     * the id field.
     */
    override fun getDisplayName(): String = "Part ${part?.id ?: ""}"

    /**
     * Only the id is compared, so timestamps do not affect equality.
     */
    override fun equals(other: Any?): Boolean {
        val areEqual = javaClass == other?.javaClass
        if (!areEqual) {
            return areEqual
        }

        return this.id == (other as PartReadHistory).id
    }

    override fun hashCode(): Int = javaClass.hashCode()
}
