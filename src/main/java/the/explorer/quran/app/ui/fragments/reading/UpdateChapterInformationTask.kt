/*
 * Records the chapter as read with the current time in millis and loads it from the database on
 * the calling thread. It then fills the fragment's chapter name, type icon and details on the UI
 * thread, and refreshes the overlay list.
 */
package the.explorer.quran.app.ui.fragments.reading

import org.joda.time.DateTime

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.pojos.read.history.ChapterReadHistory

class UpdateChapterInformationTask(
    private val fragment: ReadingFragment,
    private val chapterNo: Int
): Runnable {

    override fun run() {
        val now = DateTime.now()
        Settings.setChapterReadHistory(ChapterReadHistory(chapterNo, now.millis))
        val chapter = DatabaseManager.INSTANCE.loadChapter(chapterNo)

        // The fragment may have detached while the load ran, so views are touched only while a
        // context exists.
        fragment.runOnUiThread {
            if(fragment.context == null) return@runOnUiThread
            fragment.chapterNameView.text = fragment.getString(
                R.string.chapter_title,
                chapter.chapterNo,
                chapter.alphaArabicName
            )
            fragment.chapterTypeView.setImageResource(chapter.getChapterTypeImageResId())
            fragment.chapterDetailsView.text = chapter.getChapterDetails(fragment.context!!)

            fragment.refreshOverlayViewRecyclerView()
        }
    }
}
