/*
 * Writes one collection's list index as its stored order and marks it unsynced, reading the entry
 * at that position when the runnable runs.
 */
package the.explorer.quran.app.ui.fragments.collections

import the.explorer.quran.app.db.DatabaseManager

internal class CollectionReorderRunnable(
    private val adapter: CollectionsFragment.CollectionAdapter,
    private val position: Int
) : Runnable {
    override fun run() {
        val collection = adapter.collections[position].collection
        collection.order = position
        collection.isSynced = false
        DatabaseManager.INSTANCE.updateCollection(collection)
    }

}
