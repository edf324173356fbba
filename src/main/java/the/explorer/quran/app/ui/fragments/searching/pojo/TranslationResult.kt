package the.explorer.quran.app.ui.fragments.searching.pojo

/**
 * The verses of one translation whose text matched searchTerm. translationName is the author
 * name shown as the group title.
 */
class TranslationResult(
    val searchTerm: String,
    val translationId: String,
    val translationName: String,
    val translations: List<SearchResultFromTranslation>
)
