package the.explorer.quran.app.ui.fragments.searching

import android.text.Editable
import android.view.View
import java.util.Timer
import java.util.TimerTask
import the.explorer.quran.app.Settings
import the.explorer.quran.app.listeners.TextChangedListener
import the.explorer.quran.app.pojos.SearchData
import the.explorer.quran.app.utils.isNullOrEmptyOrBlank

/**
 * Debounces typing: each edit cancels the pending timer, so a search runs only once 700 ms pass
 * with no further change.
 */
internal class SearchViewTextWatcher(
        private val fragment: SearchingFragment
) : TextChangedListener() {
    // Search view change listener.
    override fun afterTextChanged(s: Editable?) {
        // Whitespace-only text counts as cleared, the same as empty or null.
        if (isNullOrEmptyOrBlank(s?.toString())) {
            // Search text is cleared.
            // Stop and free any pending search timer.
            fragment.timer?.cancel()
            fragment.timer = null
            // Close results container.
            fragment.collapseSearchResultsContainer()
            // Hide and close related words container.
            fragment.rootWordContainer.visibility = View.GONE
            // Forget remembered search data.
            Settings.setPreviousSearchData(null)
            return
        }

        // First, update search data object
        fragment.searchData = SearchData(s.toString(), null, false)

        // Remember search data.
        Settings.setPreviousSearchData(fragment.searchData)

        // Refresh search results list only for dynamic text changing,
        // after a short delay between two consequent letters.
        // That's in order to keep UI thread responsive to the user as much as possible.

        // Stop and free any old timer.
        fragment.timer?.cancel()

        // Setup new search timer to wait for a short period.
        fragment.timer = Timer()

        // Delay of 700 ms.
        fragment.timer?.schedule(object : TimerTask() {
            // TimerTask runs on the Timer's own background thread, so view changes are posted to
            // the UI thread.
            override fun run() {
                fragment.runOnUiThread {
                    // Result views are reset to a loading state and scrolled to the top only while
                    // the container is open.
                    if (fragment.isSearchResultsContainerVisible()) {
                        fragment.emptyView.visibility = View.GONE
                        fragment.searchResultsProgressBar.visibility = View.VISIBLE
                        fragment.searchResultsRecyclerView.visibility = View.GONE
                        fragment.searchResultsRecyclerView.scrollToPosition(0)
                    }

                    // Show root word container: related words button & root view.
                    fragment.rootWordContainer.visibility = View.VISIBLE

                    fragment.onKeyboardSearchTapped(false)
                }
            }
        }, 700L)
    }
}
