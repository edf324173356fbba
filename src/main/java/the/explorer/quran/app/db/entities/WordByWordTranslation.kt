/*
 * Holds one word of a verse with its root and its translation, and turns it into a JSONObject and
 * back using the same eight keys. Because the JSON constructor reads exactly the keys that toJSON
 * writes, a round trip gives an equal object. The class is also Serializable, and equals and
 * hashCode both cover all eight fields.
 */
package the.explorer.quran.app.db.entities

import java.io.Serializable
import org.json.JSONObject
import the.explorer.quran.app.interfaces.Jsonable

data class WordByWordTranslation(val wordId: Int, val verseTableId: Int, val chapterNo: Int, val verseNo: Int, val wordNo: Int, val word: String, val root: String, val translation: String) : Serializable, Jsonable {

    /**
     * getInt and getString throw a JSONException if a key is missing or cannot be converted, so a
     * partial JSON object cannot build an instance.
     */
    constructor(json: JSONObject) : this(json.getInt("wordId"), json.getInt("verseTableId"), json.getInt("chapterNo"), json.getInt("verseNo"), json.getInt("wordNo"), json.getString("word"), json.getString("root"), json.getString("translation"))

    override fun toJSON(): JSONObject {
        return JSONObject().apply {
            put("wordId", wordId)
            put("verseTableId", verseTableId)
            put("chapterNo", chapterNo)
            put("verseNo", verseNo)
            put("wordNo", wordNo)
            put("word", word)
            put("root", root)
            put("translation", translation)
        }
    }

    override fun equals(other: Any?): Boolean {
        // Comparing javaClass makes a subclass instance unequal to this one, and a null other
        // gives false.
        if (this.javaClass == other?.javaClass) {
            other as WordByWordTranslation

            return wordId == other.wordId && verseTableId == other.verseTableId && chapterNo == other.chapterNo && verseNo == other.verseNo && wordNo == other.wordNo && word == other.word && root == other.root && translation == other.translation
        } else
            return false
    }

    override fun hashCode(): Int {
        // Each field is folded in with a factor of 31, and Int overflow wraps silently, which is
        // harmless for a hash.
        var result = wordId
        result = 31 * result + verseTableId
        result = 31 * result + chapterNo
        result = 31 * result + verseNo
        result = 31 * result + wordNo
        result = 31 * result + word.hashCode()
        result = 31 * result + root.hashCode()
        result = 31 * result + translation.hashCode()
        return result
    }

}
