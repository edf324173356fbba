package the.explorer.quran.app.utils

import the.explorer.quran.app.enums.SyncResultStatus
import the.explorer.quran.app.listeners.Callback

/**
 * Passes the sync result to the completion
 * callback on the UI thread.
 */
class DataMergeCallback(
    private val outer: ShowDataMergeDialogRunnable
) : Callback<SyncResultStatus> {

    override fun call(t: SyncResultStatus) {
        // Runs on the UI thread whatever thread reports the result. Nothing happens if no
        // completion callback is set.
        outer.baseActivity.runOnUiThread {
            outer.onCompleteCallback?.invoke(t)
        }
    }
}
