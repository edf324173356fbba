/*
 * Runs in the background to append all chapters and parts from the database to the adapter's
 * lists. It resolves each part, then runs the success callback on the UI thread.
 */
package the.explorer.quran.app.ui.fragments.reading

import the.explorer.quran.app.db.DatabaseManager

class ChaptersLoadTask(private val adapter: ReadingFragment.ChaptersAdapter, private val onDataLoadedSuccessfully: () -> Unit) : Runnable {
    override fun run() {
        adapter.chapters.addAll(DatabaseManager.INSTANCE.loadAllChapters())
        adapter.parts.addAll(DatabaseManager.INSTANCE.loadAllParts())

        adapter.parts.forEach { it.resolveEverythingInBackgroundThread() }

        adapter.fragment.runOnUiThread(onDataLoadedSuccessfully)
    }
}
