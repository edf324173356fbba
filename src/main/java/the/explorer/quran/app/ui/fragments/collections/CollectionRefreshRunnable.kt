package the.explorer.quran.app.ui.fragments.collections

import the.explorer.quran.app.db.DatabaseManager

/**
 * Reloads every collection with its verse count off the UI thread. Only notification happens on
 * the UI thread.
 */
internal class CollectionRefreshRunnable(private val adapter: CollectionsFragment.CollectionAdapter) : Runnable {
    override fun run() {
        adapter.collections.clear()
        adapter.collections.addAll(DatabaseManager.INSTANCE.loadAllCollectionsWithTheirVerseCount())
        adapter.fragment.runOnUiThread {
            adapter.notifyDataSetChanged()
            adapter.showHideNecessaryUIComponents()
        }
    }

}
