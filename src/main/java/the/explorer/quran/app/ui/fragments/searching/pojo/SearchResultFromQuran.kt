package the.explorer.quran.app.ui.fragments.searching.pojo

import the.explorer.quran.app.ui.fragments.searching.dataholder.SearchedItem

/**
 * A verse whose Arabic text matched, with the matches highlighted.
 */
class SearchResultFromQuran(private val chapter: Int, private val verse: Int, private val highlighted: CharSequence,
                            private val bookmarked: Boolean, private var noteText: String) : SearchedItem {

    /**
     * Marks the final verse of its group, which is drawn with the group's closing edge.
     */
    var last = false

    override fun isLast() = last

    override fun isBookmarked() = bookmarked

    override fun note() = noteText

    override fun setNote(note: String) {
        noteText = note
    }

    override fun chapterNo() = chapter

    override fun verseNo() = verse

    override fun reference() = "$chapter:$verse"

    override fun highlightedText() = highlighted
}
