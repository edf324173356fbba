/*
 * Decides after login whether local data needs a merge-or-delete choice. With no non-deleted
 * collections and no notes, it starts a sync at once without asking. Otherwise it shows, on the UI
 * thread, a non-cancelable bottom sheet with two options. Picking one records that the user
 * responded and shows a blocking progress dialog. It then hands the option index, this runnable
 * and that dialog to DataMergeRunnable on AsyncTask's thread pool.
 */
package the.explorer.quran.app.utils

import android.app.ProgressDialog
import android.os.AsyncTask

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.enums.SyncResultStatus
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog

class ShowDataMergeDialogRunnable(val baseActivity: BaseActivity,
                                  val onCompleteCallback: ((syncStatus: SyncResultStatus) -> Unit)?): Runnable {
    override fun run() {
        val hasNonDeletedCollections = DatabaseManager.INSTANCE.totalNonDeletedCollections() > 0
        val hasNotes = DatabaseManager.INSTANCE.hasNotes()
        // Nothing local could be lost, so no prompt is shown and the result flows through
        // DataMergeCallback.
        if (!(hasNonDeletedCollections || hasNotes)) {
            Utils.syncInBackgroundThread(DataMergeCallback(this))
            return
        }
        baseActivity.runOnUiThread(object : Runnable {
            override fun run() {
                val nameList = listOf(
                    baseActivity.getString(R.string.id_local_data_sync_yes),
                    baseActivity.getString(R.string.delete_them))

                val dialog = ListBottomSheetDialog<String>(baseActivity)
                dialog.addOptions(nameList)
                dialog.title = baseActivity.getString(R.string.id_local_data_sync)
                dialog.message = baseActivity.getString(R.string.id_local_data_sync_msg)
                dialog.itemNameCallback = DataMergeOptionLabel(nameList)
                dialog.onItemSelectedCallback = object : Function2<Int, String, Unit> {
                    override fun invoke(which: Int, p2: String) {
                        Settings.setUserRespondedToSyncAfterLoginDialog(true)

                        val mergeInProgress = ProgressDialog(baseActivity)
                        mergeInProgress.setCancelable(false)
                        mergeInProgress.isIndeterminate = true
                        // Index 0 is the sync option and any other index is the delete option,
                        // matching the order of nameList.
                        mergeInProgress.setMessage(baseActivity.getString(if (which == 0) R.string.syncing else R.string.id_deleting_previously_found_data))
                        mergeInProgress.show()

                        // Done so data merge will happen in background thread
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(DataMergeRunnable(this@ShowDataMergeDialogRunnable, which, mergeInProgress))
                    }
                }
                // Not cancelable, so the user must pick one option and the flow cannot stall on a
                // dismissed sheet.
                dialog.setCancelable(false)
                dialog.show()
                // Reset to false once the sheet is shown; only a selection sets it back to true.
                Settings.setUserRespondedToSyncAfterLoginDialog(false)
            }
        })
    }
}
