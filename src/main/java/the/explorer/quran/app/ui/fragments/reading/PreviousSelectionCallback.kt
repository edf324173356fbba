/*
 * Keeps track of which verse row last held a selected word, redrawing the old row when the
 * selection moves elsewhere.
 */
package the.explorer.quran.app.ui.fragments.reading

internal class PreviousSelectionCallback(
    private val adapter: InnerReadingFragment.VerseAdapter,
    private val holder: InnerReadingFragment.VerseAdapter.VerseViewHolder
) : () -> Unit {
    override fun invoke() {
        val previous = adapter.fragment.versePositionOfPreviouslySelectedWord
        val position = holder.adapterPosition
        // Skipped when nothing was selected before or the same row is tapped again.
        if (previous != null && previous != position) {
            adapter.notifyItemChanged(previous)
        }
        adapter.fragment.versePositionOfPreviouslySelectedWord = holder.adapterPosition
    }
}
