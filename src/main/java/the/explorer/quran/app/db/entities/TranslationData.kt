/*
 * Holds one verse's translated text under a given translation; toString returns only the
 * translation id.
 */
package the.explorer.quran.app.db.entities

data class TranslationData(
    val translationId: String,
    val verseId: Int,
    val translation: String
) {
    override fun toString() = translationId
}
