/*
 * Runs one search of a term in the downloaded translations and puts the outcome on the searching
 * screen. SearchArabicCallback carries the fragment and the term into SearchArabicTask. An empty
 * term is settled at once without the database; otherwise the search runs on the AsyncTask thread
 * pool and the grouped results come back through runOnUiThread. Both paths end the same way: the
 * progress bar is hidden, the list shown and the select-all view enabled again.
 */
package the.explorer.quran.app.ui.fragments.searching

import android.animation.Animator
import android.os.AsyncTask
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.listeners.ObjectAnimatorListener
import the.explorer.quran.app.ui.fragments.searching.dataholder.RelatedWordGroup
import the.explorer.quran.app.ui.fragments.searching.dataholder.SearchResultGroup
import the.explorer.quran.app.ui.fragments.searching.pojo.SearchResultFromQuran
import the.explorer.quran.app.utils.QLog
import the.explorer.quran.app.utils.Utils

data class SearchArabicCallback(val fragment: SearchingFragment, val searchedTerm: String)

// Searches the term in all downloaded translations and shows the grouped, highlighted results.
class SearchArabicTask(private val callback: SearchArabicCallback) : () -> Unit {
    override fun invoke() {
        val fragment = callback.fragment
        val searchedTerm = callback.searchedTerm

        // No query runs for an empty term; the outcome depends on what the search box holds now.
        if (searchedTerm.isEmpty()) {
            val searchResults = listOf<SearchResultGroup>()

            // An empty box clears the list, while a box with text shows an empty list of groups.
            if (fragment.searchView.text.isEmpty()) {
                fragment.clearSearchResults()
            } else {
                fragment.addAndShowSearchResults(searchResults)
            }
            fragment.updateEmptyViewVisibility()

            fragment.searchResultsProgressBar.visibility = View.GONE
            fragment.searchResultsRecyclerView.visibility = View.VISIBLE
            fragment.selectAllRelatedWordsView.isEnabled = true
        } else {
            // The database is searched on a pool thread; the fragment's views are changed only in
            // the runOnUiThread block below.
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                val searchResults = ArrayList<SearchResultGroup>()

                val translations = DatabaseManager.INSTANCE.loadAllDownloadedTranslationsOrderedByLanguage()

                run {
                    translations.forEach {
                        val srfq = DatabaseManager.INSTANCE.searchInGivenTranslation(searchedTerm, it.translationId)
                        // A translation without matches adds no group, so the list holds only
                        // translations with at least one matching verse.
                        if (srfq.translations.isNotEmpty()) {
                            srfq.translations.forEach {
                                val highlighted = SpannableString(Utils.fromHtmlIfRequired(srfq.translationId, it.translation))
                                // The offset comes from the possibly HTML-converted text that
                                // carries the span. Only the first match is
                                // marked. If the term is absent, s is -1 and setSpan throws; that
                                // is logged and the result stays unhighlighted.
                                val s = highlighted.toString().indexOf(searchedTerm, ignoreCase = true)
                                // For a term of 5 letters found at index 12, the span covers
                                // indices 12 to 17.
                                val e = s + searchedTerm.length
                                try {
                                    highlighted.setSpan(
                                            ForegroundColorSpan(fragment.getResColor(R.color.colorAccent)),
                                            s, e, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                    )
                                } catch (exception: Exception) {
                                    QLog.logException(exception = exception, message = "Searched term = " + searchedTerm
                                            + ", startingPosition = " + s + ", endingPosition = " + e)
                                }
                                // Set even when setSpan failed, so the row shows the converted
                                // text rather than the raw translation.
                                it.highlightedTranslation = highlighted
                            }
                            // Each group takes the translation's name as its title, is marked as
                            // not Arabic and counts one match per verse.
                            searchResults.add(SearchResultGroup(
                                    srfq.translationName, false, srfq.translations.size, srfq.translations.toMutableList()
                            ))
                        }
                    }
                }

                // The box is checked again because it may have been cleared while the search ran;
                // then these results are dropped.
                fragment.runOnUiThread {
                    if (fragment.searchView.text.isEmpty()) {
                        fragment.clearSearchResults()
                    } else {
                        fragment.addAndShowSearchResults(searchResults)
                    }
                    fragment.updateEmptyViewVisibility()

                    fragment.searchResultsProgressBar.visibility = View.GONE
                    fragment.searchResultsRecyclerView.visibility = View.VISIBLE
                    fragment.selectAllRelatedWordsView.isEnabled = true
                }
            }
        }
    }
}
