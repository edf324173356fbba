/*
 * When a sync broadcast arrives, stops any running scroll of the activity's list, then posts a
 * reload of the adapter's verses to the list's message queue.
 */
package the.explorer.quran.app.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class SyncSuccessReceiver constructor(private val activity: ViewCollectionActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        activity.recyclerView.stopScroll()
        activity.recyclerView.post {
            val versesInCollectionAdapter =
                activity.recyclerView.adapter as ViewCollectionActivity.VersesInCollectionAdapter
            versesInCollectionAdapter.reloadData()
        }
    }
}
