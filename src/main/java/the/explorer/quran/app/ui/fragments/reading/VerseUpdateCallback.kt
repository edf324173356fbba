/*
 * Replaces the adapter's stored wrapper with an updated one that compares equal to it.
 */
package the.explorer.quran.app.ui.fragments.reading

import the.explorer.quran.app.db.wrappers.VerseWrapper

internal class VerseUpdateCallback(
    private val adapter: InnerReadingFragment.VerseAdapter
) : (VerseWrapper) -> Unit {
    override fun invoke(updated: VerseWrapper) {
        val index = adapter.verseWrappers.indexOf(updated)
        // An update for a wrapper that is not in the list is ignored.
        if (index != -1) {
            adapter.verseWrappers[index] = updated
        }
    }
}
