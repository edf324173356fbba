/*
 * Turns a tap on a verse's end mark into a call to the fragment's verseEndMarkTapped, passing both
 * integers through unchanged.
 */
package the.explorer.quran.app.ui.fragments.reading

import the.explorer.quran.app.db.entities.Verse

internal class VerseEndMarkCallback(
    private val adapter: InnerReadingFragment.VerseAdapter
) : (Verse, Int, Int) -> Unit {
    override fun invoke(tappedVerse: Verse, first: Int, second: Int) {
        adapter.fragment.verseEndMarkTapped(tappedVerse, first, second)
    }
}
