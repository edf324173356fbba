/*
 * Opens the overflow menu of one collection row and handles its edit and delete actions. Edit
 * starts CreateCollectionActivity with the collection as the "COLLECTION" extra. Delete first asks
 * for confirmation in a bottom sheet. Once confirmed, the database work and a background sync run
 * on a thread pool, and then the row is removed from the adapter's list on the UI thread.
 */
package the.explorer.quran.app.ui.fragments.collections

import android.content.Intent
import android.os.AsyncTask
import android.view.MenuItem
import android.view.View
import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.pojos.CollectionResultFromDb
import the.explorer.quran.app.ui.activities.CreateCollectionActivity
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.ui.views.QPopupMenu
import the.explorer.quran.app.utils.Utils

internal class CollectionMenuClickListener(
    private val adapter: CollectionsFragment.CollectionAdapter,
    private val collectionResult: CollectionResultFromDb,
    private val holder: CollectionsFragment.CollectionAdapter.CollectionViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {

        val menu = QPopupMenu(adapter.fragment.context!!, v)
        menu.inflate(R.menu.menu_collection_item)
        menu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.editCollection -> {
                    val intent = Intent(adapter.fragment.context!!, CreateCollectionActivity::class.java)
                    intent.putExtra(
                        "COLLECTION",
                        collectionResult.collection
                    )
                    adapter.fragment.startActivity(intent)
                }
                R.id.deleteCollection -> {
                    val collection = collectionResult.collection
                    val options = listOf(
                        adapter.fragment.getString(R.string.id_delete),
                        adapter.fragment.getString(R.string.id_cancel)
                    )
                    val dialog = ListBottomSheetDialog<String>(
                        adapter.fragment.context!!
                    )
                    dialog.addOptions(options)
                    dialog.title = adapter.fragment.getString(R.string.id_delete)
                    dialog.message = adapter.fragment.getString(R.string.id_delete_confirm)
                    dialog.setItemNameCallback { index: Int -> options[index] }
                    // The options list is Delete then Cancel, so only index 0 goes on; Cancel or
                    // any other index returns without doing anything.
                    dialog.setOnItemSelectedCallback { index: Int, _: String ->
                        if (index != 0) return@setOnItemSelectedCallback
                        AsyncTask.THREAD_POOL_EXECUTOR.execute {
                            // A collection with a nonzero serverId is kept as a row flagged
                            // deleted and unsynced, with its relations also flagged deleted,
                            // before the sync starts; one whose serverId is 0 is deleted from the
                            // database outright.
                            if (collection.serverId != 0L) {
                                collection.isDeleted = true
                                collection.isSynced = false
                                DatabaseManager.INSTANCE.updateCollection(collection)
                                DatabaseManager.INSTANCE.setAllRelationsAgainstCollectionIdToDeleted(collection)
                            } else DatabaseManager.INSTANCE.deleteCollection(collection)
                            Utils.syncInBackgroundThread()
                            // The list and its notifications must change on the UI thread, and
                            // only after the database work above has finished.
                            adapter.fragment.runOnUiThread {
                                adapter.collections.remove(collectionResult)
                                adapter.notifyItemRemoved(holder.adapterPosition)
                                adapter.showHideNecessaryUIComponents()
                            }
                        }
                    }
                    dialog.show()
                }
            }
            // Every menu item, handled or not, reports the click as consumed.
            true
        }
        menu.show()
    }
}
