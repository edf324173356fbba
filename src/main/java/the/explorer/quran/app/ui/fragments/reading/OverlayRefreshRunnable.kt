/*
 * Rebuilds the adapter's overlay items. It clears them, refreshes read history, and then fills in
 * chapter entries or part entries as chapterData selects.
 */
package the.explorer.quran.app.ui.fragments.reading

class OverlayRefreshRunnable(private val adapter: ReadingFragment.ChaptersAdapter, private val chapterData: Boolean) : Runnable {
    override fun run() {
        // The clear runs before the context check, so a detached fragment is left with an empty
        // list.
        adapter.overlayItems.clear()

        // The fragment may already be detached from its context
        if (adapter.fragment.context == null) return

        adapter.refreshReadHistory(chapterData)

        if (chapterData) {
            adapter.setChaptersData()
            adapter.notifyDataSetChanged()
        } else {
            adapter.setPartsData()
            adapter.notifyDataSetChanged()
        }
    }
}
