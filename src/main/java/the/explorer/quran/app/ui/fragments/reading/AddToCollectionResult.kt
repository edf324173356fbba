/*
 * Turns an activity result into feedback and reads only resultCode: anything but RESULT_OK is
 * dropped, a logged-in user gets the added-to-collection snackbar, and otherwise a login snackbar
 * is shown instead.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.app.Activity.RESULT_OK
import android.content.Intent
import the.explorer.quran.app.R
import the.explorer.quran.app.helper.LoginSnackbarManager
import the.explorer.quran.app.utils.Utils

internal class AddToCollectionResult(private val holder: VerseClickHandler) : (Int, Int, Intent?) -> Unit {
    override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
        // If not result ok..
        if (resultCode != RESULT_OK) return

        // Check login
        if (Utils.isLoggedIn()) {
            // Show message
            holder.fragment.showSnackbar(R.string.added_to_collection)
        } else {
            val manager = LoginSnackbarManager(holder.fragment.baseActivity)
            // The confirmation is not shown now; it is registered as the retry action that runs
            // after the user reloads.
            manager.setRetryActionAfterUserReload {
                // Show message
                holder.fragment.showSnackbar(R.string.added_to_collection)
            }
            manager.show()
        }
    }
}
