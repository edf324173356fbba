/*
 * The collections tab, at tab position 3, lists the user's collections in a RecyclerView, followed
 * by a row that opens CreateCollectionActivity. A CollectionRefreshRunnable fills the adapter on
 * the AsyncTask thread pool when the view is created, and again whenever a local broadcast reports
 * that collections were updated or a sync succeeded. The receiver is registered in onViewCreated
 * and unregistered in onDestroyView. For reordering, swapPositions changes only the in-memory
 * list, and reorderInDatabase saves a position's new order on the pool thread.
 */
package the.explorer.quran.app.ui.fragments.collections

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import the.explorer.quran.app.R
import the.explorer.quran.app.pojos.CollectionResultFromDb
import the.explorer.quran.app.ui.activities.CreateCollectionActivity
import the.explorer.quran.app.ui.fragments.BaseTabFragment
import the.explorer.quran.app.utils.Utils

/**
 * The user's collections, in their saved order, which can be changed by dragging. Below them a
 * row creates a new collection. Notes open from the top of the tab.
 */
class CollectionsFragment : BaseTabFragment() {

    /**
     * Assigned in onViewCreated before the receiver is registered, because the receiver reads it
     * and would throw on an unassigned lateinit.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View

    override fun getLayoutIdToInflate(): Int = R.layout.fragment_collections

    override fun position(): Int = 3

    override fun getTitle(): Int = R.string.id_tab_collections

    override fun getIcon(): Int = R.drawable.ic_tab_collections

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyView = view.findViewById(R.id.emptyView)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context!!)
        val adapter = CollectionAdapter()
        recyclerView.adapter = adapter
        ItemTouchHelper(CollectionItemTouchCallback()).attachToRecyclerView(recyclerView)

        view.findViewById<View>(R.id.notesView).setOnClickListener(NotesClickListener(this))

        // The first load runs on the shared pool, so the main thread is not blocked.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(CollectionRefreshRunnable(adapter))
        // The same receiver handles both actions, and each one starts a full reload.
        registerLocalReceiver(collectionsUpdatedReceiver, IntentFilter("ACTION_COLLECTIONS_UPDATED"))
        registerLocalReceiver(collectionsUpdatedReceiver, IntentFilter("ACTION_SYNCED_SUCCESSFULLY"))
    }

    override fun onDestroyView() {
        // Unregistered before the view is torn down, so a late broadcast cannot start a refresh
        // for an adapter whose view is gone.
        unregisterLocalReceiver(collectionsUpdatedReceiver)
        super.onDestroyView()
    }

    /**
     * Jumps to the verse a collection or the notes screen returned, in the reading tab.
     */
    fun jumpToVerse(data: Intent?) {
        // A null intent or a missing extra gives -1. If either number is -1 nothing happens; for
        // example, chapter 2 with no verse number does not jump.
        val chapterNo = data?.getIntExtra("DATA_JUMP_TO_CHAPTER_NO", -1) ?: -1
        val verseNo = data?.getIntExtra("DATA_JUMP_TO_VERSE_NO", -1) ?: -1
        if (chapterNo == -1 || verseNo == -1) return
        Utils.jumpToVerseLocalBroadcast(homeActivity(), chapterNo, verseNo)
    }

    private val collectionsUpdatedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            (recyclerView.adapter as? CollectionAdapter)?.let {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(CollectionRefreshRunnable(it))
            }
        }
    }

    inner class CollectionAdapter : RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder>() {

        /**
         * Gives the helper listeners, which receive this adapter, a way to reach the outer
         * fragment.
         */
        val fragment: CollectionsFragment get() = this@CollectionsFragment

        /**
         * Its order is the display order: position i, for i below size, shows collections[i].
         */
        val collections: MutableList<CollectionResultFromDb> = mutableListOf()

        inner class CollectionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val collectionNameView: TextView = v.findViewById(R.id.collectionNameView)
            val collectionVerseCountView: TextView = v.findViewById(R.id.collectionVerseCountView)
            val moreOptionsView: View = v.findViewById(R.id.moreOptionsView)
        }

        fun totalCollections(): Int = collections.size

        /**
         * One row per collection and, last, the row that creates a new one.
         */
        override fun getItemCount(): Int = totalCollections() + 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder =
            CollectionViewHolder(layoutInflater.inflate(R.layout.view_collection_item, parent, false))

        override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
            // With 3 collections, positions 0 to 2 are collections and position 3 is the create
            // row. With none, the create row alone is at position 0.
            if (position == totalCollections()) {
                // Holders are recycled between both kinds of row, so each branch sets the text
                // color, the visibility of both views and the click listener again.
                holder.collectionNameView.text = getString(R.string.id_new_collection)
                holder.collectionNameView.setTextColor(getResColor(R.color.colorAccent))
                holder.collectionVerseCountView.visibility = View.GONE
                holder.moreOptionsView.visibility = View.GONE
                holder.itemView.setOnClickListener {
                    startActivity(Intent(context!!, CreateCollectionActivity::class.java))
                }
                return
            }
            val collectionResult = collections[position]
            holder.collectionNameView.text = collectionResult.collection.name
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            holder.collectionNameView.setTextColor(Color.parseColor(collectionResult.collection.color))
            holder.collectionVerseCountView.visibility = View.VISIBLE
            holder.collectionVerseCountView.text =
                if (collectionResult.verseCount == 0)
                    getString(R.string.id_no_verse_added_yet)
                else
                    resources.getQuantityString(
                        R.plurals.verses_in_collection,
                        collectionResult.verseCount,
                        collectionResult.verseCount
                    )
            holder.moreOptionsView.visibility = View.VISIBLE
            holder.moreOptionsView.setOnClickListener(CollectionMenuClickListener(this, collectionResult, holder))
            holder.itemView.setOnClickListener(CollectionOpenClickListener(this, collectionResult))
        }

        fun swapPositions(fromPosition: Int, toPosition: Int) {
            // Exchanges exactly two entries, so moving a row across several places needs one swap
            // per step. The adapter is not notified and nothing is saved here.
            Collections.swap(collections, fromPosition, toPosition)
        }

        /**
         * Saves the order of the row now at this position off the UI thread.
         */
        fun reorderInDatabase(position: Int) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(CollectionReorderRunnable(this, position))
        }

        fun showHideNecessaryUIComponents() {
            // The empty view depends only on the collection list, so it shows even though the
            // create row is still listed.
            emptyView.visibility = if (collections.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
