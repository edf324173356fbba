/*
 * Bookmark for one verse of a chapter, stored with a timestamp. It converts to and from JSON and
 * can be matched against a Verse.
 */
package the.explorer.quran.app.pojos

import java.io.Serializable

import org.json.JSONObject

import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.interfaces.Jsonable

data class BookmarkData(val chapterName: String,
                        val chapterNo: Int,
                        val verseNo: Int,
                        val timestamp: Long) : Serializable, Jsonable {

    constructor(jsonObject: JSONObject) : this(jsonObject.getString("chapterName"),
            jsonObject.getInt("chapterNo"),
            jsonObject.getInt("verseNo"),
            jsonObject.getLong("timeStamp"))

    /**
     * Numbers are written as strings. The JSON constructor can still read them because JSONObject
     * getInt and getLong coerce numeric strings. The key is "timeStamp" in both directions, even
     * though the property is named timestamp.
     */
    override fun toJSON() = JSONObject().apply {
        put("chapterName", chapterName)
        put("chapterNo", chapterNo.toString())
        put("verseNo", verseNo.toString())
        put("timeStamp", timestamp.toString())
    }

    /**
     * Matches on chapter and verse number only, ignoring chapterName and timestamp.
     */
    fun isBookmarkOfVerse(verse: Verse): Boolean {
        return verse.chapterNo == chapterNo && verse.verseNo == verseNo
    }
}
