/*
 * Checks the chapter and verse typed into the jump view and hands them to a background
 * VerseLoadRunnable; it returns true both when the chapter is empty and when loading starts.
 */
package the.explorer.quran.app.ui.fragments.grammar

import android.os.AsyncTask

import the.explorer.quran.app.R

class ChapterVerseSearchListener(val click: ChapterVerseClickListener) : (String, String) -> Boolean {

    override fun invoke(chapterNoStr: String, verseNoStr: String): Boolean {

        if(chapterNoStr.isEmpty()) {
            click.fragment.showSnackbar(R.string.chapter_no_empty_message)
            return true
        }
        val chapterNo = chapterNoStr.toInt()
        // A missing verse number jumps to the first verse of the chapter
        val verseNo = if (verseNoStr.isEmpty()) 1 else verseNoStr.toInt()
        // The database lookup runs off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(VerseLoadRunnable(this, chapterNo, verseNo))
        return true
    }
}
