/*
 * Models the reply that lists the available translations, decoded with Moshi from JSON keys into a
 * message and one Translation entry per file.
 */
package the.explorer.quran.app.apis.responses

import com.squareup.moshi.Json

data class TranslationsResponse(
    @Json(name = "msg") val message: String,
    @Json(name = "translations") val translations: List<Translation>
) : BaseResponse() {

    /**
     * Several Kotlin names differ from their JSON keys: file_id goes into translationId as a
     * String, and updated_date goes into lastModified.
     */
    data class Translation(
        @Json(name = "country_code") val countryCode: String,
        @Json(name = "file_id") val translationId: String,
        @Json(name = "file_link") val fileLink: String,
        @Json(name = "language") val language: String,
        @Json(name = "translator_name") val translatorName: String,
        @Json(name = "eng_name") val translatorEnglishName: String,
        @Json(name = "updated_date") val lastModified: Long
    )

}
