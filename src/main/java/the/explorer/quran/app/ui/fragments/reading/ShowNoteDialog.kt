/*
 * Loads a note's styled text into the bottom sheet, shows it, and marks the listener's note dialog
 * as shown.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.text.Spannable

import the.explorer.quran.app.ui.dialogs.DataBottomSheet

internal suspend fun showNoteDialog(
    listener: OnBindViewHolderCompare,
    dataBottomSheet: DataBottomSheet,
    spannableNote: Spannable
) {
    dataBottomSheet.setData(spannableNote)
    dataBottomSheet.show()
    listener.isNoteDialogShown = true
}
