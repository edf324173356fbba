/*
 * Backs a RecyclerView list of reciters, with a search row at position 0 and one selectable row
 * per reciter after it. Construction loads the reciters from the local database on a background
 * executor and publishes them on the UI thread, then fetches them from the network; a successful
 * fetch triggers another database load rather than using the response. reciters holds the full
 * loaded list and filteredReciters holds the rows shown, which the cached filter rewrites from the
 * search text. The Listener is told when loading starts and ends, and when a row is tapped.
 */
package the.explorer.quran.app.ui.adapters

import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import android.text.Editable
import androidx.recyclerview.widget.RecyclerView
import java.net.SocketTimeoutException
import retrofit2.Call
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.ReciterResponse
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Reciter
import the.explorer.quran.app.helper.RecyclerViewAdapterFilter
import the.explorer.quran.app.listeners.TextChangedListener
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.views.textviews.QEditText
import the.explorer.quran.app.utils.Utils

class ReciterAdapter(private val baseActivity: BaseActivity): RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Filterable {

    interface Listener {
        fun onLoadingStarted()
        fun onLoadingEnded()
        fun onReciterSelected(reciter: Reciter)
    }

    var listener: Listener? = null
    /**
     * JvmName keeps this setter's JVM signature from clashing with the setter generated for the
     * listener property.
     */
    @JvmName("setListenerValue") fun setListener(listener: Listener) { this.listener = listener }

    private val searchingViewType = 0
    private val reciterViewType = 1

    private val reciters = mutableListOf<Reciter>()
    private val filteredReciters = mutableListOf<Reciter>()
    /**
     * Last text typed into the search row, reapplied after every database reload.
     */
    private var searchText: String? = null
    private var cachedFilter: Filter? = null

    init {
        loadData {
            fetchRecitersOnline()
        }
    }

    /**
     * Loads the reciters from local DB.
     *
     * @param recitersLoadedCallback an optional callback called after the reciters have been loaded.
     */
    private fun loadData(recitersLoadedCallback: (()->Unit)? = null) {
        listener?.onLoadingStarted()
        // The database read runs off the main thread; list changes and notifications happen only
        // on the UI thread through runOnUiThread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {

            // Load reciters from DB.
            val loadedReciters = DatabaseManager.INSTANCE.loadAllReciters()

            // Load reciters on the UI.
            baseActivity.runOnUiThread {
                reciters.clear()
                reciters.addAll(loadedReciters)
                // The shown list is reset to all reciters, then the saved search text is reapplied
                // so a refresh keeps the current filter.
                filteredReciters.clear()
                filteredReciters.addAll(reciters)
                notifyDataSetChanged()
                if (!searchText.isNullOrEmpty()) filter.filter(searchText)
                recitersLoadedCallback?.invoke()
                listener?.onLoadingEnded()
            }
        }
    }

    /**
     * Fetches the reciters over network. Also takes care of loading them from database after a
     * successful fetch.
     */
    private fun fetchRecitersOnline() {
        // Passes whether nothing is shown yet, plus a message id only in that case (-1 otherwise);
        // the fetch is skipped when the check returns false.
        if (Utils.isNetworkAvailable(baseActivity, filteredReciters.isEmpty(),
                if (filteredReciters.isEmpty()) R.string.connect_with_internet_to_fetch_reciters else -1
        ).not()) return
        listener?.onLoadingStarted()
        val callback = object: ApiCallback<ReciterResponse>() {
            override fun successUI(call: Call<ReciterResponse>, response: ReciterResponse) {
                // The response body is unused here; loadData reports the end of loading, which the
                // failure and error paths report directly.
                loadData()
            }
            override fun failureUI(call: Call<ReciterResponse>, response: ReciterResponse) {
                baseActivity.showSnackbar(R.string.unknown_error_occurred)
                listener?.onLoadingEnded()
            }
            override fun errorUI(call: Call<ReciterResponse>, t: Throwable) {
                when (t) {
                    is SocketTimeoutException -> {
                        baseActivity.showSnackbar(R.string.timeout_error)
                    }
                    else -> {
                        baseActivity.showSnackbar(R.string.unknown_error_occurred)
                    }
                }
                listener?.onLoadingEnded()
            }
        }

        HttpClient.Requester().getAllReciters(callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == searchingViewType) {
            val view = baseActivity.layoutInflater.inflate(R.layout.layout_search_row, parent, false)
            return SearchViewHolder(view)
        } else {
            val view = baseActivity.layoutInflater.inflate(R.layout.reciter_row, parent, false)
            return RecitersViewHolder(view)
        }
    }

    /**
     * The extra one is the search row, so an empty list still shows it.
     */
    override fun getItemCount() = 1 + filteredReciters.size

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) searchingViewType else reciterViewType
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Search row requires no binding.
        if (viewHolder is SearchViewHolder) return
        val viewHolder = viewHolder as RecitersViewHolder

        // Row positions are shifted by the search row; for example, position 1 binds
        // filteredReciters[0].
        val reciter = filteredReciters[position-1]
        viewHolder.apply {
            textReciterName.text = reciter.name
            imageTick.visibility = if (reciter.id == Settings.selectedReciterId) View.VISIBLE
                else View.GONE
            itemView.setOnClickListener {
                Settings.selectedReciterId = reciter.id
                // Rebinding every row moves the tick from the previous selection to the new one
                // before the listener is told.
                notifyDataSetChanged()
                listener?.onReciterSelected(reciter)
            }
        }
    }

    /**
     * Inner so it can write searchText and use the adapter's filter.
     */
    inner class SearchViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val searchView: QEditText = view.findViewById(R.id.searchView)
        val clearAllContainer: View = view.findViewById(R.id.clearAllContainer)

        init {
            searchView.addTextChangedListener(object : TextChangedListener() {
                override fun afterTextChanged(s: Editable?) {
                    // The clear button is hidden only when the text is empty.
                    clearAllContainer.visibility = if (s?.toString()?.isEmpty() != true) View.VISIBLE
                        else View.GONE
                    searchText = s?.toString()
                    filter.filter(s)
                }
            })
            clearAllContainer.setOnClickListener {
                // Setting empty text triggers afterTextChanged, which hides the clear button and
                // filters with an empty constraint.
                searchView.setText("")
            }
        }
    }

    private class RecitersViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val textReciterName: TextView = itemView.findViewById(R.id.textReciterName)
        val imageTick: ImageView = itemView.findViewById(R.id.imageTick)
    }

    override fun getFilter(): Filter {
        // The first filter built is cached, so every later call and every search uses the same
        // instance over the same two lists.
        cachedFilter?.let { return it }
        return object: RecyclerViewAdapterFilter<Reciter>(this, reciters, filteredReciters) {
            override fun startsWithCheck(item: Reciter, constraint: CharSequence): Boolean {
                // Both checks compare names ignoring case; for example, "ma" matches "Mango" by
                // prefix and "Gamma" by containment.
                return item.name.startsWith(constraint.toString(), true)
            }

            override fun containsCheck(item: Reciter, constraint: CharSequence): Boolean {
                return item.name.contains(constraint.toString(), true)
            }
        }.also { cachedFilter = it }
    }
}
