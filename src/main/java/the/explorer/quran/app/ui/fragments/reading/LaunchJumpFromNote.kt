/*
 * Lets non-suspending code start a note jump by launching jumpFromNote in a coroutine.
 */
package the.explorer.quran.app.ui.fragments.reading

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.ui.dialogs.DataBottomSheet

internal fun launchJumpFromNote(
    dataBottomSheet: DataBottomSheet,
    fragment: InnerReadingFragment,
    wrapper: VerseWrapper
) {
    // Each call builds its own scope on the main dispatcher, so the dialog and fragment work runs
    // on the UI thread.
    CoroutineScope(Dispatchers.Main).launch {
        jumpFromNote(dataBottomSheet, fragment, wrapper)
    }
}
