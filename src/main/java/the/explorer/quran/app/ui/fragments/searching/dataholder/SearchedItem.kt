package the.explorer.quran.app.ui.fragments.searching.dataholder

/**
 * One verse row of the search results, found either in the Arabic text or in a translation.
 */
interface SearchedItem {

    fun isLast(): Boolean

    fun isBookmarked(): Boolean

    fun note(): String?

    fun setNote(note: String)

    fun chapterNo(): Int

    fun verseNo(): Int

    fun reference(): String

    fun highlightedText(): CharSequence
}
