/*
 * Runs one data-merge choice, picked by position. Unless position is 0, private data is deleted
 * first. The progress message is then updated on the UI thread. A background sync follows, and
 * once it reports back on the UI thread the dialog is dismissed and the completion callback gets a
 * status.
 */
package the.explorer.quran.app.utils

import android.app.ProgressDialog

import the.explorer.quran.app.R
import the.explorer.quran.app.enums.SyncResultStatus
import the.explorer.quran.app.listeners.Callback

class DataMergeRunnable(
    private val outer: ShowDataMergeDialogRunnable,
    private val position: Int,
    private val progressDialog: ProgressDialog
) : Runnable {

    override fun run() {

        if (position != 0)
            Utils.deletePrivateData()

        outer.baseActivity.runOnUiThread {
            progressDialog.setMessage(
                outer.baseActivity.getString(R.string.id_downloading_personalized_data)
            )
        }

        Utils.syncInBackgroundThread(object : Callback<SyncResultStatus> {

            override fun call(t: SyncResultStatus) {
                outer.baseActivity.runOnUiThread {
                    progressDialog.dismiss()
                    // A successful sync after the deletion is reported as ConcealedSuccess.
                    // Failures, and any result for position 0, pass through unchanged.
                    outer.onCompleteCallback?.invoke(
                        if (t is SyncResultStatus.Failed || position == 0) t else SyncResultStatus.ConcealedSuccess
                    )
                }
            }
        })
    }
}
