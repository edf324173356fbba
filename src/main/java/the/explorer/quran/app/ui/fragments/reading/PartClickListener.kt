/*
 * Handles a tap on a part entry. It saves that part as just read, with the current time, and then
 * jumps to the chapter and verse given at construction.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.view.View

import org.joda.time.DateTime

import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.entities.Part
import the.explorer.quran.app.interfaces.OverlayItem
import the.explorer.quran.app.pojos.read.history.PartReadHistory

class PartClickListener(
    private val chapterNo: Int,
    private val verseNo: Int,
    private val adapter: ReadingFragment.ChaptersAdapter,
    private val overlayItem: OverlayItem,
    private val shouldShowDivider: Boolean
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Taps are dropped while the adapter's shared flag is set. The chapter and read-history
        // listeners check the same flag.
        if (adapter.shouldNotProceedWithClickAction) return

        adapter.shouldNotProceedWithClickAction = true

        val partId = (overlayItem as Part).id

        // The timestamp is in epoch milliseconds from Joda-Time.
        Settings.setPartReadHistory(PartReadHistory(partId, DateTime.now().millis))

        adapter.jumpToGivenChapterNoAndVerseNo(chapterNo, verseNo)
    }
}
