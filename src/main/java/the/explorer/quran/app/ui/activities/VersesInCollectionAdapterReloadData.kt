/*
 * Reloads the adapter's verses for its collection. It loads them on the IO dispatcher, wraps each
 * in a SpannableVerseWrapper, then replaces the list and notifies the adapter on the main thread.
 */
package the.explorer.quran.app.ui.activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import the.explorer.quran.app.db.DatabaseManager

fun ViewCollectionActivity.VersesInCollectionAdapter.reloadData() {
    // Rebuilds the list in the background, then refreshes the views on the main thread
    CoroutineScope(Dispatchers.IO).launch {
        val loaded = DatabaseManager.INSTANCE.loadVersesOfGivenCollectionId(collection.id).map { verseWrapper ->
            activity.SpannableVerseWrapper(activity, verseWrapper)
        }
        withContext(Dispatchers.Main) {
            // Clearing and refilling the list only on the main thread means the RecyclerView never
            // reads it while it is half updated off the UI thread.
            verseWrappers.clear()
            verseWrappers.addAll(loaded)
            notifyDataSetChanged()
        }
    }
}
