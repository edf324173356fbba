/*
 * Shows the saved bookmarks in a list and hands the one the user taps back to the calling activity
 * as a result. The adapter copies Settings.bookmarks once when it is created. Each confirmed
 * deletion edits that copy, writes the whole list back to Settings, switches between the list and
 * the empty view, and sends a local broadcast with the removed chapter and verse numbers. Tapping
 * a row finishes the activity with RESULT_OK and the chosen bookmark stored under
 * RET_SELECTED_BOOKMARK.
 */
package the.explorer.quran.app.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.pojos.BookmarkData
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.ui.views.InvisibleOnLastItemDivider
import the.explorer.quran.app.ui.views.QPopupMenu
import the.explorer.quran.app.helper.LoginSnackbarManager
import the.explorer.quran.app.utils.Utils

class BookmarksActivity : BaseBackButtonActivity() {
    companion object {
        /**
         * Extra key under which the result intent carries the tapped BookmarkData; the caller
         * reads it back with the same key.
         */
        const val RET_SELECTED_BOOKMARK = "RET_SELECTED_BOOKMARK"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmarks)
        setTitle(getString(R.string.id_bookmarks))
        val emptyView = findViewById<View>(R.id.emptyView)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerBookmarks)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(InvisibleOnLastItemDivider(this))
        // The adapter's init already sets the visibility of both views, so both must be found
        // before the adapter is built.
        val adapter = BookmarksAdapter(recyclerView, emptyView)
        recyclerView.adapter = adapter
    }

    override fun getBackButtonResId() = R.id.backButtonView

    override fun getTitleViewResId() = R.id.textTitle

    private inner class BookmarksAdapter(
        val recyclerView: RecyclerView,
        val emptyView: View
    ) :
        RecyclerView.Adapter<BookmarksAdapter.BookmarkViewHolder>() {
        /**
         * Working copy of the bookmarks; Settings is written again only after a deletion, never on
         * open.
         */
        val bookmarks = mutableListOf<BookmarkData>()

        init {
            bookmarks.addAll(Settings.bookmarks)
            showHideNecessaryUIComponents()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BookmarkViewHolder {
            val view =
                layoutInflater.inflate(
                    R.layout.view_bookmark_item,
                    parent,
                    false
                )
            val viewHolder = BookmarkViewHolder(view)
            // Listeners are attached once per holder, so they read adapterPosition when clicked
            // rather than keeping a position that goes stale after removals shift the rows.
            viewHolder.itemView.setOnClickListener {
                val retIntent = Intent()
                retIntent.putExtra(RET_SELECTED_BOOKMARK, bookmarks[viewHolder.adapterPosition])
                setResult(RESULT_OK, retIntent)
                finish()
            }
            viewHolder.moreOptionsView.setOnClickListener {
                val popupMenu = QPopupMenu(this@BookmarksActivity, it)
                popupMenu.inflate(R.menu.menu_bookmark_item)
                popupMenu.setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.deleteBookmark) {
                        val bottomSheetDialog = ListBottomSheetDialog<String>(this@BookmarksActivity)
                        // Index 0 is Delete and index 1 is Cancel; the selection callback acts
                        // only on position 0, so reordering this list changes which choice
                        // deletes.
                        val options = listOf(
                            getString(R.string.id_delete),
                            getString(R.string.id_cancel)
                        )
                        bottomSheetDialog.addOptions(options)
                        bottomSheetDialog.setTitle(getString(R.string.bookmark_delete_confirmation_title))
                        bottomSheetDialog.setMessage(getString(R.string.bookmark_delete_confirmation_message))
                        bottomSheetDialog.setItemNameCallback { options[it] }
                        bottomSheetDialog.setOnItemSelectedCallback { position, _ ->
                            if (position == 0) {
                                // The bookmark is read before removal so its chapter and verse
                                // numbers are still available for the broadcast below.
                                val bookmarkData = bookmarks[viewHolder.adapterPosition]
                                bookmarks.removeAt(viewHolder.adapterPosition)
                                notifyItemRemoved(viewHolder.adapterPosition)
                                // The full remaining list is assigned back, so deleting the last
                                // bookmark stores an empty list.
                                Settings.bookmarks = bookmarks
                                showHideNecessaryUIComponents()
                                // The action and extra keys are literal strings here, so any
                                // receiver must use exactly the same text.
                                Intent("ACTION_BOOKMARK_UPDATED").also { broadcastIntent ->
                                    broadcastIntent.putExtra(
                                        "DATA_BOOKMARK_CHAPTER_NO",
                                        bookmarkData.chapterNo
                                    )
                                    broadcastIntent.putExtra(
                                        "DATA_BOOKMARK_VERSE_NO",
                                        bookmarkData.verseNo
                                    )
                                    sendLocalBroadcast(broadcastIntent)
                                }
                                LoginSnackbarManager(this@BookmarksActivity).show()
                            }
                        }
                        bottomSheetDialog.show()
                    }
                    // Returns true for every menu item, so each click counts as handled, including
                    // items other than delete.
                    return@setOnMenuItemClickListener true
                }
                popupMenu.show()
            }
            return viewHolder
        }

        override fun getItemCount() = bookmarks.size

        override fun onBindViewHolder(
            viewHolder: BookmarkViewHolder,
            position: Int
        ) {
            // For example, position 2 binds the third bookmark in the working copy, with its verse
            // number formatted into R.string.verse_no_being_recited.
            val bookmarkData = bookmarks[position]
            viewHolder.textChapterName.text = bookmarkData.chapterName
            viewHolder.textVerse.text = getString(
                R.string.verse_no_being_recited,
                bookmarkData.verseNo
            )
            viewHolder.textTime.text =
                Utils.DateUtils.getReadablePastDate(this@BookmarksActivity, bookmarkData.timestamp)
        }

        /**
         * Runs in init and after each deletion, so exactly one of the list and the empty view is
         * visible.
         */
        fun showHideNecessaryUIComponents() {
            if (bookmarks.isEmpty()) {
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
            }
        }

        inner class BookmarkViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            /**
             * The non-null assertions make inflation fail at once if the item layout lacks one of
             * these ids.
             */
            val textChapterName = view.findViewById<TextView>(R.id.textChapterName)!!
            val textVerse = view.findViewById<TextView>(R.id.textVerse)!!
            val textTime = view.findViewById<TextView>(R.id.textBookmarkTime)!!
            val moreOptionsView = view.findViewById<View>(R.id.moreOptionsView)!!
        }
    }
}
