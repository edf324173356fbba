/*
 * Wraps one AlertDialog as a click listener, so any click closes it whichever view was clicked.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.app.AlertDialog
import android.view.View

/**
 * Dismisses the compare dialog on click
 */
internal class CompareDismissListener(private val compareDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        compareDialog.dismiss()
    }
}
