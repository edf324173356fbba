package the.explorer.quran.app.ui.fragments.searching.pojo

import android.text.Spannable
import the.explorer.quran.app.ui.fragments.searching.dataholder.SearchedItem

/**
 * One verse whose translation matched a search. highlightedTranslation is set once the match is
 * coloured; until then the plain translation is shown.
 */
class SearchResultFromTranslation(
    val chapterNo: Int,
    val verseNo: Int,
    val translation: String,
    private val bookmarked: Boolean,
    private var noteText: String
) : SearchedItem {
    var highlightedTranslation: Spannable? = null
    var last: Boolean = false

    override fun isLast() = last
    override fun isBookmarked() = bookmarked
    override fun note() = noteText
    override fun setNote(note: String) {
        noteText = note
    }
    override fun chapterNo() = chapterNo
    override fun verseNo() = verseNo
    override fun reference() = "$chapterNo:$verseNo"
    override fun highlightedText(): CharSequence = highlightedTranslation ?: translation
}
