/*
 * Describes one translation's metadata, its local text file and its zip download link. It converts
 * to and from JSON with the same nine keys in the secondary constructor and toJSON. Identity rests
 * on translationId alone: equals and hashCode both use it, so copies with a different timestamp or
 * download state compare equal.
 */
package the.explorer.quran.app.db.entities

import android.content.Context
import org.json.JSONObject
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.interfaces.Jsonable
import the.explorer.quran.app.interfaces.TranslationDataHolder
import java.io.File
import java.io.Serializable

data class Translation(
    val translationId: String,
    val languageCode: String,
    val languageName: String,
    val authorName: String,
    val authorEnglishName: String,
    val countryCode: String,
    val columnName: String,
    val modifiedTimestamp: Long,
    var isDownloaded: Boolean
) : TranslationDataHolder, Serializable, Jsonable {
    override fun equals(other: Any?): Boolean {
        if (this.javaClass != other?.javaClass)
            return false

        return (other as Translation).translationId == translationId
    }


    /**
     * Each key must be present with the right type; otherwise the JSONObject getters throw
     * JSONException.
     */
    constructor(jsonObj: JSONObject): this(
        jsonObj.getString("translationId"),
        jsonObj.getString("languageCode"),
        jsonObj.getString("languageName"),
        jsonObj.getString("authorName"),
        jsonObj.getString("authorEnglishName"),
        jsonObj.getString("countryCode"),
        jsonObj.getString("columnName"),
        jsonObj.getLong("modifiedTimestamp"),
        jsonObj.getBoolean("isDownloaded")
    )

    /**
     * Builds the path Translations/<translationId>.txt under the app files directory; it creates
     * nothing.
     */
    fun getFile(context: Context): File {
        return File(
            File(context.filesDir, "Translations"),
            "${this.translationId}.txt"
        )
    }

    fun getFileParent(context: Context): File {
        return getFile(context).parentFile
    }

    /**
     * The zip is keyed by translationId under the same server base as the reciter downloads.
     */
    val translationDownloadLink: String
        get() = "${HttpClient.BASE_URL}download_rect_files/translation_files/${this.translationId}.zip"

    override fun toJSON(): JSONObject {
        val obj = JSONObject()
        obj.put("translationId", translationId)
        obj.put("languageCode", languageCode)
        obj.put("languageName", languageName)
        obj.put("authorName", authorName)
        obj.put("authorEnglishName", authorEnglishName)
        obj.put("countryCode", countryCode)
        obj.put("columnName", columnName)
        obj.put("modifiedTimestamp", modifiedTimestamp)
        // isDownloaded is mutable, so the JSON records its value at the time of the call.
        obj.put("isDownloaded", isDownloaded)
        return obj
    }

    override fun hashCode(): Int {
        return translationId.hashCode()
    }


}
