/*
 * Handles a tap on a read-history entry. A chapter entry passes its id to onItemClicked. A part
 * entry renews that part's read time and jumps to the part's first verse.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.view.View

import org.joda.time.DateTime

import the.explorer.quran.app.Settings
import the.explorer.quran.app.interfaces.OverlayItem
import the.explorer.quran.app.pojos.read.history.BaseReadHistory
import the.explorer.quran.app.pojos.read.history.ChapterReadHistory
import the.explorer.quran.app.pojos.read.history.PartReadHistory

class ReadHistoryClickListener(private val adapter: ReadingFragment.ChaptersAdapter, private val overlayItem: OverlayItem, private val shouldShowDivider: Boolean) : View.OnClickListener {
    override fun onClick(view: View) {
        if (adapter.shouldNotProceedWithClickAction) return
        adapter.shouldNotProceedWithClickAction = true
        // Only the flag reset goes into the hide callback, so the action below does not wait for
        // that callback.
        adapter.fragment.hideOverlayView { adapter.shouldNotProceedWithClickAction = false }
        if (overlayItem is ChapterReadHistory) {
            adapter.onItemClicked?.invoke((overlayItem as BaseReadHistory<*>).id)
        } else if (overlayItem is PartReadHistory) {
            Settings.setPartReadHistory(PartReadHistory(overlayItem.id, DateTime.now().millis))
            val partReadHistory: PartReadHistory = overlayItem as PartReadHistory
            val part = partReadHistory.part!!
            // The chapter number is taken from the first chapter of the part's starting verse. A
            // null part, a null starting verse or null chapters throws, and an empty chapter list
            // throws IndexOutOfBoundsException.
            val chapterNo: Int = part.startingVerse!!.chapters!![0].chapterNo
            val verseNo: Int = part.startingVerse!!.verseNo

            adapter.jumpToGivenChapterNoAndVerseNo(chapterNo, verseNo)
        }
    }
}
