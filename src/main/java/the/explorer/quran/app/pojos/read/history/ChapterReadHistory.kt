/*
 * Read-history entry for a chapter, stored under the "chapterNo" key and resolved against a list
 * of Chapter.
 */
package the.explorer.quran.app.pojos.read.history

import org.json.JSONObject
import the.explorer.quran.app.db.entities.Chapter

class ChapterReadHistory : BaseReadHistory<Chapter> {
    constructor(chapterNo: Int, timestamp: Long) : super("chapterNo", chapterNo, timestamp)
    constructor(jsonObject: JSONObject) : super("chapterNo", jsonObject)

    val chapter: Chapter?
        get() = objectAgainstId

    override fun getItemId(t: Chapter): Int = t.chapterNo

    /**
     * Empty until the chapter has been resolved.
     */
    override fun getDisplayName(): String = chapter?.alphaArabicName ?: ""

    /**
     * Only the id is compared, so two entries for one chapter with different timestamps are equal.
     */
    override fun equals(other: Any?): Boolean {
        val areEqual = javaClass == other?.javaClass
        if (!areEqual) {
            return areEqual
        }

        return this.id == (other as ChapterReadHistory).id
    }

    /**
     * Every instance shares one hash, which agrees with the id-based equals but puts all entries
     * in one hash bucket.
     */
    override fun hashCode(): Int = javaClass.hashCode()
}
