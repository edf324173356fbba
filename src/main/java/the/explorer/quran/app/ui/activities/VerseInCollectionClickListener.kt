/*
 * Shows a popup menu for a verse row in a collection view and carries out the chosen item: move
 * the verse to another collection, remove it after a confirmation sheet, or jump to it in the
 * reader. Move and remove both end in the local removeVerseFromCollection routine. That routine
 * writes a relation record on a pool thread and starts a sync. It then returns to the UI thread to
 * drop the row from the adapter, broadcast the change and show a snackbar. Once the last row is
 * gone, the activity finishes after a short delay.
 */
package the.explorer.quran.app.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import android.text.Spannable
import android.view.View
import java.io.Serializable
import java.util.Date
import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.CollectionVerseRelation
import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.helper.LoginSnackbarManager
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.ui.views.QPopupMenu
import the.explorer.quran.app.utils.Utils

class VerseInCollectionClickListener(
    private val adapter: ViewCollectionActivity.VersesInCollectionAdapter,
    private val wrapper: VerseWrapper,
    private val spannableNote: Spannable?,
    private val holder: ViewCollectionActivity.VersesInCollectionAdapter.VerseInCollectionViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        val menu = QPopupMenu(adapter.activity, view)
        menu.inflate(R.menu.menu_verse_in_collection_view)

        // isRemoved only picks the snackbar text. It is true after the sheet's Remove option and
        // false after a successful move, and the database write is identical either way.
        val removeVerseFromCollection = fun(isRemoved: Boolean) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                // The relation is rebuilt from the collection id and the verse id, stamped with
                // the current epoch milliseconds, and passed with two fixed flags, false then
                // true.
                DatabaseManager.INSTANCE.updateCollectionVerseRelation(
                    CollectionVerseRelation(
                        adapter.collection.id,
                        wrapper.verse.id,
                        Date().time,
                        false,
                        true
                    )
                )

                // The sync starts only after the update call has returned on this same pool
                // thread.
                Utils.syncInBackgroundThread()

                // The adapter list and its views are touched only on the UI thread, so every step
                // after the write is posted back there.
                adapter.activity.runOnUiThread {
                    // The position is looked up from the wrapper itself, since the holder may
                    // have been rebound while the write ran.
                    val position = adapter.verseWrappers.indexOfFirst { it.verseWrapper === wrapper }
                    // -1 means the wrapper is no longer in the list, so the list and adapter are
                    // left alone. The broadcast and snackbar still run.
                    if (position != -1) {
                        adapter.verseWrappers.removeAt(position)
                        adapter.notifyItemRemoved(position)
                    }
                    adapter.activity.sendLocalBroadcast(Intent("ACTION_COLLECTIONS_UPDATED"))

                    // A logged-out user sees the login snackbar instead. Its retry action shows
                    // the same removed or moved message after the user reloads.
                    if (Utils.isLoggedIn()) {
                        if (isRemoved) {
                            adapter.activity.showSnackbar(R.string.verse_removed)
                        } else {
                            adapter.activity.showSnackbar(R.string.verse_moved)
                        }
                    } else {
                        LoginSnackbarManager(adapter.activity).run {
                            setRetryActionAfterUserReload {
                                if (isRemoved) {
                                    adapter.activity.showSnackbar(R.string.verse_removed)
                                } else {
                                    adapter.activity.showSnackbar(R.string.verse_moved)
                                }
                            }
                            show()
                        }
                    }

                    if (adapter.verseWrappers.isEmpty()) {
                        // The Handler is created on the UI thread, so finish runs there 400 ms
                        // later rather than at once, after the removal and snackbar have been
                        // started.
                        Handler().postDelayed({ adapter.activity.finish() }, 400)
                    }
                }
            }
        }

        // The listener returns true for every item, including a null item and ids not matched
        // below.
        menu.setOnMenuItemClickListener { item ->
            item?.let {
                when (item.itemId) {
                    R.id.moveVerse -> {
                        Intent(adapter.activity, AddToCollectionActivity::class.java).run {
                            putExtra("VERSE_ID", wrapper.verse.id)
                            // The current collection is passed so the picker can leave it out.
                            // Request code 8297 ties the result to this callback.
                            putExtra("COLLECTION_TO_HIDE", adapter.collection as Serializable)
                            adapter.activity.startActivityForResult(this, 8297) { _, resultCode, _ ->
                                if (resultCode != Activity.RESULT_OK) {
                                    return@startActivityForResult
                                }
                                removeVerseFromCollection(false)
                            }
                        }
                    }

                    R.id.removeVerse -> {
                        val options = listOf(
                            adapter.activity.getString(R.string.remove),
                            adapter.activity.getString(R.string.id_cancel)
                        )

                        ListBottomSheetDialog<String>(adapter.activity).apply {
                            this.title = adapter.activity.getString(R.string.verse_removed_confirmation_title)
                            this.message = adapter.activity.getString(
                                R.string.verse_removed_confirmation_message, adapter.collection.name)
                            addOptions(options)
                            setItemNameCallback { options[it] }
                            setOnItemSelectedCallback { index, _ ->
                                if (index == 0) removeVerseFromCollection(true)
                            }
                            show()
                        }
                    }

                    R.id.jumpToVerse -> adapter.activity.jumpToVerse(wrapper.verse.chapterNo, wrapper.verse.verseNo)
                    else -> {}
                }
            }

            true
        }

        menu.show()
    }
}
