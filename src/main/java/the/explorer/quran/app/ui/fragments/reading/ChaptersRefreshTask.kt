/*
 * Queries the database only for a list that is still empty, so a repeat refresh reuses the
 * chapters and parts already loaded. It always finishes by running the given runnable on the UI
 * thread.
 */
package the.explorer.quran.app.ui.fragments.reading

import the.explorer.quran.app.db.DatabaseManager

class ChaptersRefreshTask(private val adapter: ReadingFragment.ChaptersAdapter, private val runnable: Runnable) : Runnable {
    override fun run() {
        if (adapter.chapters.isEmpty()) {
            adapter.chapters.addAll(DatabaseManager.INSTANCE.loadAllChapters())
        }
        if (adapter.parts.isEmpty()) {
            adapter.parts.addAll(DatabaseManager.INSTANCE.loadAllParts())

            adapter.parts.forEach { it.resolveEverythingInBackgroundThread() }
        }
        adapter.fragment.runOnUiThread(runnable)
    }
}
