/*
 * Reacts to a recitation-started broadcast by marking the reciting verse in this fragment's
 * VerseAdapter and redrawing the list; a null intent or a broadcast for another chapter is
 * ignored. When the jump-while-reciting setting is on, the verse number becomes an adapter
 * position and the list scrolls there with SmoothScrollerToTop, with a one-shot listener redrawing
 * once scrolling stops. Otherwise, or when the row is already first completely visible, the list
 * is redrawn at once.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import the.explorer.quran.app.Settings
import the.explorer.quran.app.helper.SmoothScrollerToTop
import the.explorer.quran.app.listeners.ScrollListener

class VerseRecitationStartedReceiver(
    private val fragment: InnerReadingFragment
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let { intent_ ->
            val recitingNow = intent_.getIntExtra("DATA_RECITING_CHAPTER_NO", -1)
            if (recitingNow == fragment.chapterNo) {
                val recitingVerseNo = intent_.getIntExtra("DATA_RECITING_VERSE_NO", -1)

                // A missing verse number is thrown as an error rather than ignored.
                if (recitingVerseNo == -1) {
                    throw RuntimeException("Verse no. was not passed in broadcast intent.")
                }

                (fragment.recyclerView.adapter as InnerReadingFragment.VerseAdapter)
                    .setVerseNoToHighlight(recitingVerseNo)

                if (Settings.shouldJumpToVerseWhileReciting()) {
                    val chapter = (fragment.recyclerView.adapter as InnerReadingFragment.VerseAdapter).chapter
                    val recyclerView = fragment.recyclerView

                    // The extra first entry, when present, is verse 0, so verse 5 is at adapter
                    // position 5; without it verse 5 is at position 4.
                    val actualPosition =
                        recitingVerseNo -
                                if (chapter?.doesNotHaveBismillah == true) 0
                                else 1

                    recyclerView.findViewHolderForAdapterPosition(actualPosition)

                    recyclerView.addOnScrollListener(object : ScrollListener() {
                        override fun onScrollStateChanged(
                            recyclerView: RecyclerView,
                            newState: Int
                        ) {
                            // notifyDataSetChanged rebinds the rows so the new highlight shows;
                            // the listener then removes itself so it acts for this scroll only.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                recyclerView.findViewHolderForAdapterPosition(actualPosition)

                                fragment.recyclerView.adapter!!.notifyDataSetChanged()

                                recyclerView.removeOnScrollListener(this)
                            }
                        }
                    })

                    val lm = recyclerView.layoutManager!! as LinearLayoutManager
                    val firstVisibleItemPosition =
                        lm.findFirstCompletelyVisibleItemPosition()

                    // Example: with the extra first entry absent, verse 7 maps to position 6; if
                    // row 6 is already the first completely visible one, no scroll is started.
                    if (firstVisibleItemPosition == actualPosition) {
                        fragment.recyclerView.adapter!!.notifyDataSetChanged()
                    } else {
                        val smoothScroller = SmoothScrollerToTop(recyclerView.context)
                        smoothScroller.targetPosition = actualPosition

                        recyclerView.layoutManager!!.startSmoothScroll(smoothScroller)
                    }
                } else {
                    // Without jumping, a redraw alone moves the highlight.
                    fragment.recyclerView.adapter!!.notifyDataSetChanged()
                }
            }
        }
    }
}
