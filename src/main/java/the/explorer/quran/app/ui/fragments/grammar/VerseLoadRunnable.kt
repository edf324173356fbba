/*
 * Looks up a verse by chapter and verse number off the main thread, then posts a JumpToVerseAction
 * with it to the fragment's UI thread.
 */
package the.explorer.quran.app.ui.fragments.grammar

import the.explorer.quran.app.db.DatabaseManager

class VerseLoadRunnable(val search: ChapterVerseSearchListener,
                        private val chapterNo: Int, private val verseNo: Int) : Runnable {

    override fun run() {
        val verse = DatabaseManager.INSTANCE.loadVerse(chapterNo, verseNo)
        search.click.fragment.runOnUiThread(JumpToVerseAction(this, verse))
    }
}
