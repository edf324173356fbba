/*
 * Finds the root of the searched term and fills the fragment's related-words list from the
 * database. The root comes from the fragment's stored search data when it holds a searched word.
 * Otherwise it is looked up from the term, and if no root is found the term itself is used when
 * the database reports it as a root. Every view change is posted through runOnUiThread and skipped
 * once the fragment has no activity.
 */
package the.explorer.quran.app.ui.fragments.searching

import android.os.Handler
import android.view.View
import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.ui.fragments.searching.dataholder.RelatedWordGroup
import the.explorer.quran.app.utils.isNullOrEmptyOrBlank

internal class SearchForRelatedWordsTask(
        val fragment: SearchingFragment,
        private val searchedTerm: String,
        private val relatedWordsAdapter: SearchingFragment.RelatedWordsAdapter
) : Runnable {
    override fun run() {
        val searchData = fragment.searchData
        // Only a non-null searchedWord is trusted. If searchData is null, or its word is null, the
        // term goes through the database lookup instead.
        val rootWord = if (searchData?.searchedWord != null) {
            searchData.searchedWord!!.root
        } else {
            DatabaseManager.INSTANCE.loadRootOfGivenWord(searchedTerm).let {
                if (isNullOrEmptyOrBlank(it)) {
                    // The searched term may itself be a root.
                    if (DatabaseManager.INSTANCE.isGivenWordRoot(searchedTerm)) {
                        searchedTerm
                    } else {
                        null
                    }
                } else {
                    it
                }
            }
        }
        // A null or blank root ends the task here after hiding the container. The rootWord!!
        // further down relies on this check.
        if (isNullOrEmptyOrBlank(rootWord)) {
            // No root found: hide related words.
            fragment.runOnUiThread {
                // The posted block may run after the fragment has detached. Without this guard,
                // getString and the view fields would be used with no host.
                if (fragment.activity == null) {
                    return@runOnUiThread
                }
                fragment.relatedWordsContainer.visibility = View.GONE
            }
            return
        }
        val relatedWords = DatabaseManager.INSTANCE.loadAllRootRelatedWords(rootWord!!)
        val model = mutableListOf<RelatedWordGroup>().apply {
            for (translation in relatedWords) {
                add(RelatedWordGroup(translation))
            }
        }
        // When no related words exist, the root label is still set but the container is hidden.
        // The progress bar and the list keep whatever visibility they had.
        if (model.isEmpty()) {
            fragment.runOnUiThread {
                if (fragment.activity == null) {
                    return@runOnUiThread
                }
                fragment.rootWordView.text = fragment.getString(R.string.id_root_word, rootWord)
                fragment.relatedWordsContainer.visibility = View.GONE
            }
        } else {
            fragment.runOnUiThread {
                if (fragment.activity == null) {
                    return@runOnUiThread
                }
                fragment.rootWordView.text = fragment.getString(R.string.id_root_word, rootWord)
                fragment.relatedWordsContainer.visibility = View.VISIBLE
                fragment.relatedWordsProgressBar.visibility = View.GONE
                fragment.relatedWordsRecyclerView.visibility = View.VISIBLE
                // Count results.
                fragment.relatedWordsCountView.text = fragment.getString(R.string.related_words_count, model.size)

                // Remove old groups first before adding, to avoid duplication
                relatedWordsAdapter.clearAll()

                // Populate adapter.
                relatedWordsAdapter.addAll(model)
                relatedWordsAdapter.notifyDataSetChanged() // Refresh list.

                // If requested by the search data, select all related words.
                if (fragment.searchData?.shouldEnableRelatedWords == true) {
                    // Delay the selection slightly.
                    Handler().postDelayed({ fragment.selectAllRelatedWordsView.callOnClick() }, 500)
                }
            }
        }
    }
}
