/*
 * Shows every stored collection so the user can pick one to file a verse into; the verse id
 * arrives as an intent extra, and without one the screen closes at once. CollectionAdapter loads
 * the collections on a pool thread and swaps them into its list on the UI thread. The same load
 * runs again whenever an "ACTION_COLLECTIONS_UPDATED" broadcast arrives. Tapping a row writes the
 * collection–verse link off the main thread, then either closes the screen with RESULT_OK or stays
 * open and shows a snackbar.
 */
package the.explorer.quran.app.ui.activities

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.CollectionVerseRelation
import the.explorer.quran.app.helper.LoginSnackbarManager
import the.explorer.quran.app.pojos.CollectionResultFromDb
import the.explorer.quran.app.ui.views.InvisibleOnLastItemDivider
import the.explorer.quran.app.utils.Utils

class AddToCollectionActivity : BaseBackButtonActivity() {
    companion object {
        /**
         * Intent extra key for the verse being added; -1 is treated as absent.
         */
        const val VERSE_ID = "VERSE_ID"
        /**
         * Optional serializable Collection extra; a row whose collection equals it is left out of
         * the list.
         */
        const val COLLECTION_TO_HIDE = "COLLECTION_TO_HIDE"
    }

    /**
     * Stays -1 only when the extra is missing, and onCreate then finishes before any view or
     * adapter exists.
     */
    var verseId: Int = -1
    private lateinit var recyclerView: RecyclerView

    /**
     * Reloads the list from the database and shows a LoginSnackbarManager snackbar each time the
     * collections change.
     */
    private val collectionsListUpdatedReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                (recyclerView.adapter as CollectionAdapter).refreshData()
                LoginSnackbarManager(this@AddToCollectionActivity).show()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        verseId = intent.getIntExtra(VERSE_ID, -1)
        if (verseId == -1) {
            finish()
            return
        }

        setContentView(R.layout.activity_add_to_collection)
        setTitle(R.string.id_collection)

        val progressBar = findViewById<View>(R.id.progressBar)
        val emptyView = findViewById<View>(R.id.emptyView)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Building the adapter already starts the first load, so the progress and empty views are
        // passed in here.
        recyclerView.adapter = CollectionAdapter(emptyView, progressBar)
        recyclerView.addItemDecoration(InvisibleOnLastItemDivider(this))

        findViewById<View>(R.id.newCollectionButton).setOnClickListener { v: View ->
            startActivity(Intent(this, CreateCollectionActivity::class.java))
        }

        // Registered after the adapter is set, because onReceive casts recyclerView.adapter to
        // CollectionAdapter.
        registerLocalReceiver(
            collectionsListUpdatedReceiver,
            IntentFilter("ACTION_COLLECTIONS_UPDATED")
        )
    }

    override fun onDestroy() {
        // Undoes the registration made in onCreate.
        unregisterLocalReceiver(collectionsListUpdatedReceiver)

        super.onDestroy()
    }

    override fun getBackButtonResId() = R.id.backButtonView

    override fun getTitleViewResId() = R.id.titleView

    inner class CollectionAdapter(val emptyView: View, val progressBar: View) :
        RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder>() {
        private val collections: MutableList<CollectionResultFromDb> = ArrayList()

        init {
            refreshData()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
            val v = layoutInflater.inflate(R.layout.view_add_to_collection_item, parent, false)
            return CollectionViewHolder(v)
        }

        override fun getItemCount(): Int {
            return collections.size
        }

        override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
            val pojo = collections[position]
            holder.collectionNameView.text = pojo.collection.name
            // The stored color must be a string Color.parseColor accepts, or it throws
            // IllegalArgumentException.
            holder.collectionNameView.setTextColor(Color.parseColor(pojo.collection.color))
            // A count of 0 shows the "no verse added yet" text; a count of 3 selects the plural
            // form for 3 and formats 3 into it.
            holder.collectionVerseCountView.text =
                if (pojo.verseCount == 0)
                    getString(R.string.id_no_verse_added_yet)
                else
                    resources.getQuantityString(
                        R.plurals.verses_in_collection,
                        pojo.verseCount,
                        pojo.verseCount
                    )
            holder.itemView.setOnClickListener { v ->
                AsyncTask.THREAD_POOL_EXECUTOR.execute {
                    // Looks up the link for this collection and verse, which leads to three cases:
                    // no row, a live row, or a soft-deleted row.
                    val collectionVerseRelation: CollectionVerseRelation? =
                        DatabaseManager.INSTANCE.loadCollectionVerseRelationById(pojo.collection.id, verseId)
                    var snackbarMessage: String? = null
                    if (collectionVerseRelation != null) {
                        // A live row means the verse is already in this collection, so nothing is
                        // written and only a message is set.
                        if (!collectionVerseRelation.isDeleted) {
                            snackbarMessage = getString(
                                R.string.id_verse_already_added_to,
                                pojo.collection.name
                            )

                        } else {
                            // A soft-deleted row is revived in place rather than duplicated, and
                            // marking it unsynced lets the background sync send it again.
                            collectionVerseRelation.isDeleted = false
                            collectionVerseRelation.isSynced = false
                            DatabaseManager.INSTANCE.updateCollectionVerseRelation(collectionVerseRelation)
                            Utils.syncInBackgroundThread()
                        }
                    } else {
                        // No row yet, so a new one is created with the current time in
                        // milliseconds and both flags false.
                        DatabaseManager.INSTANCE.insertCollectionVerseRelation(
                            CollectionVerseRelation(
                                pojo.collection.id,
                                verseId,
                                Date().time,
                                false,
                                false
                            )
                        )
                        Utils.syncInBackgroundThread()
                    }

                    // A val copy of the result for the UI-thread lambda; null means a database
                    // write happened.
                    val finalSnackbarMessage = snackbarMessage
                    // After a write the screen reports RESULT_OK and closes; a duplicate keeps it
                    // open with the message.
                    runOnUiThread {
                        if (finalSnackbarMessage != null) {
                            showSnackbar(finalSnackbarMessage)
                        } else {
                            setResult(RESULT_OK)
                            finish()
                        }
                    }
                }
            }
        }

        /**
         * Reads the database on a pool thread and touches the adapter list only on the UI thread,
         * so getItemCount never sees a half-filled list.
         */
        fun refreshData() {
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                val pojosList: MutableList<CollectionResultFromDb> =
                    DatabaseManager.INSTANCE.loadAllCollectionsWithTheirVerseCount().toMutableList()
                val collectionToHide =
                    intent.getSerializableExtra(COLLECTION_TO_HIDE) as the.explorer.quran.app.db.entities.Collection?
                // Leave out the collection the caller asked to hide
                if (collectionToHide != null) {
                    val collectionToRemove =
                        pojosList.firstOrNull { it.collection == collectionToHide }
                    if (collectionToRemove != null)
                        pojosList.remove(collectionToRemove)
                }

                runOnUiThread {
                    collections.clear()
                    collections.addAll(pojosList)
                    // The progress bar is hidden after the first load completes, and the empty
                    // view is shown only when nothing is left after filtering.
                    progressBar.visibility = View.GONE
                    notifyDataSetChanged()
                    emptyView.visibility =
                        if (collections.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }

        /**
         * Holds the two text views for a row so each bind avoids repeated findViewById calls.
         */
        inner class CollectionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val collectionNameView: TextView = v.findViewById<TextView>(R.id.collectionNameView)
            val collectionVerseCountView: TextView =
                v.findViewById<TextView>(R.id.collectionVerseCountView)
        }
    }
}
