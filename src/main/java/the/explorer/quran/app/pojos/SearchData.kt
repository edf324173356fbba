/*
 * Holds one search request (the typed term, an optional chosen word and a related-words flag) and
 * converts it to and from a JSONObject with matching keys.
 */
package the.explorer.quran.app.pojos

import org.json.JSONObject
import the.explorer.quran.app.db.entities.WordByWordTranslation
import the.explorer.quran.app.interfaces.Jsonable

data class SearchData(val searchedTerm: String, val searchedWord: WordByWordTranslation?, val shouldEnableRelatedWords: Boolean) : Jsonable {
    constructor(jsonObj: JSONObject) : this(jsonObj.getString("searchedTerm"),
            if (jsonObj.has("searchedWord")) WordByWordTranslation(jsonObj.getJSONObject("searchedWord")) else null,
            jsonObj.getBoolean("shouldEnableRelatedWords"))

    override fun toJSON() = JSONObject().apply {
        put("searchedTerm", searchedTerm)
        // The searchedWord key is written only when a word is set, so has() in the JSON
        // constructor restores null.
        searchedWord?.apply {
            put("searchedWord", toJSON())
        }
        put("shouldEnableRelatedWords", shouldEnableRelatedWords)
    }
}
