/*
 * Unwraps the verse behind a tapped note and forwards it to jumpToVerse.
 */
package the.explorer.quran.app.ui.fragments.reading

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.ui.dialogs.DataBottomSheet

internal suspend fun jumpFromNote(
    dataBottomSheet: DataBottomSheet,
    fragment: InnerReadingFragment,
    wrapper: VerseWrapper
) {
    val verse = wrapper.verse
    // Switched to Main because jumpToVerse dismisses a dialog and moves fragment views.
    withContext(Dispatchers.Main) {
        jumpToVerse(dataBottomSheet, fragment, verse)
    }
}
