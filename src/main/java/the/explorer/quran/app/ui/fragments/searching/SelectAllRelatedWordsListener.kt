/*
 * Toggles selection of all related words based on the button's current label. Selecting shows a
 * progress bar and asks the adapter to select everything. Once the grouped results arrive, they
 * are shown in a new result adapter with the first group opened, and the button is relabelled.
 * Deselecting clears the adapter's selection and restores the select-all label.
 */
package the.explorer.quran.app.ui.fragments.searching

import android.view.View
import the.explorer.quran.app.R

internal class SelectAllRelatedWordsListener(val fragment: SearchingFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The button is disabled while work is in progress, so repeated taps cannot start a second
        // selection.
        v.isEnabled = false
        val relatedWordsAdapter = fragment.relatedWordsRecyclerView.adapter as SearchingFragment.RelatedWordsAdapter

        if (fragment.context == null) {
            return
        }

        if (fragment.selectAllRelatedWordsView.getText().toString() == fragment.getString(R.string.id_select_all)) {
            fragment.emptyView.visibility = View.GONE
            fragment.searchResultsProgressBar.visibility = View.VISIBLE
            fragment.searchResultsRecyclerView.visibility = View.GONE
            fragment.searchResultsRecyclerView.scrollToPosition(0)


            relatedWordsAdapter.selectAllRelatedWords { relatedWordGroups ->
                if (fragment.context == null) {
                    // The fragment may have been detached while results were loading; in that case
                    // nothing is touched.
                    return@selectAllRelatedWords
                }


                val adapter = SearchResultAdapter(fragment.baseActivity, relatedWordGroups)
                fragment.searchResultsRecyclerView.setAdapter(adapter)
                adapter.notifyDataSetChanged()
                if (!relatedWordGroups.isEmpty()) {
                    // Opens the first group so results are visible without a tap.
                    adapter.onGroupClick(0)
                }


                v.isEnabled = true
                fragment.updateEmptyViewVisibility()
                fragment.searchResultsProgressBar.visibility = View.GONE
                fragment.searchResultsRecyclerView.visibility = View.VISIBLE
                fragment.selectAllRelatedWordsView.setText(fragment.getString(R.string.id_deselect_all))


                // Refreshes the related-word list so it reflects the new selection state.
                relatedWordsAdapter.notifyDataSetChanged()
            }
        } else {
            relatedWordsAdapter.deselectAllRelatedWords()
            v.isEnabled = true
            fragment.selectAllRelatedWordsView.setText(fragment.getString(R.string.id_select_all))
            fragment.updateEmptyViewVisibility()
        }
    }
}
