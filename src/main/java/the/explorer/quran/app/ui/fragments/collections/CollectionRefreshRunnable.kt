package the.explorer.quran.app.ui.fragments.collections

import the.explorer.quran.app.db.DatabaseManager

/**
 * Reloads every collection with its verse count off the UI thread. Only the list update and
 * notification happen on the UI thread.
 */
internal class CollectionRefreshRunnable(private val adapter: CollectionsFragment.CollectionAdapter) : Runnable {
    override fun run() {
        val loaded = DatabaseManager.INSTANCE.loadAllCollectionsWithTheirVerseCount()
        adapter.fragment.runOnUiThread {
            adapter.collections.clear()
            adapter.collections.addAll(loaded)
            adapter.notifyDataSetChanged()
            adapter.showHideNecessaryUIComponents()
        }
    }

}
