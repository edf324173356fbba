/*
 * Handles a tap on a chapter in the overlay by hiding the overlay and then passing the chapter
 * number to the adapter's onItemClicked callback.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.view.View

import the.explorer.quran.app.db.entities.Chapter
import the.explorer.quran.app.interfaces.OverlayItem

class ChapterClickListener(private val adapter: ReadingFragment.ChaptersAdapter, private val overlayItem: OverlayItem, private val shouldShowDivider: Boolean) : View.OnClickListener {
    override fun onClick(view: View) {
        // The shared adapter flag drops further taps until the hide callback clears it.
        if (adapter.shouldNotProceedWithClickAction) return
        adapter.shouldNotProceedWithClickAction = true
        adapter.fragment.hideOverlayView {
            adapter.shouldNotProceedWithClickAction = false
            adapter.onItemClicked?.invoke((overlayItem as Chapter).chapterNo)
        }
    }
}
