/*
 * Opens the words bottom sheet for one fixed verse and updates it with the fragment, that verse
 * and the word position passed in.
 */
package the.explorer.quran.app.ui.fragments.reading

import the.explorer.quran.app.db.wrappers.VerseWrapper

internal class WordsSheetCallback(
    private val adapter: InnerReadingFragment.VerseAdapter,
    private val verseWrapper: VerseWrapper
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // wordsBottomSheetDialog must be set before this runs, and the content update is skipped
        // when wordsBottomSheet is null.
        adapter.fragment.wordsBottomSheetDialog!!.show()
        adapter.fragment.wordsBottomSheet?.update(
            adapter.fragment,
            verseWrapper.verse,
            position
        )
    }
}
