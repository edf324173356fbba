/*
 * Handles a tap on the last-read overlay item by jumping through the adapter to the chapter and
 * verse stored in it.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.view.View

import the.explorer.quran.app.interfaces.OverlayItem

class LastReadClickListener(private val adapter: ReadingFragment.ChaptersAdapter, private val overlayItem: OverlayItem) : View.OnClickListener {
    override fun onClick(view: View) {
        // The item must be a LastReadOverlayItem, or the cast throws ClassCastException.
        adapter.jumpToGivenChapterNoAndVerseNo(
            (overlayItem as ReadingFragment.ChaptersAdapter.LastReadOverlayItem).lastReadVerse.chapterNo,
            (overlayItem as ReadingFragment.ChaptersAdapter.LastReadOverlayItem).lastReadVerse.verseNo
        )
    }
}
