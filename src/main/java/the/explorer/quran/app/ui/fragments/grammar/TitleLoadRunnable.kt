/*
 * Loads a verse by id in the background, then posts a TitleUpdateAction with the result to the
 * fragment's UI thread.
 */
package the.explorer.quran.app.ui.fragments.grammar

import the.explorer.quran.app.db.DatabaseManager

class TitleLoadRunnable(val fragment: GrammarFragment, private val verseId: Int) : Runnable {

    override fun run() {
        val verseWithChapter = DatabaseManager.INSTANCE.loadVerseById(verseId)
        fragment.runOnUiThread(TitleUpdateAction(this, verseWithChapter))
    }
}
