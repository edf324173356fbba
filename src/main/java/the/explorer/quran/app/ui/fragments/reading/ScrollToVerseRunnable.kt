/*
 * Scrolls the reading list to one verse position, then fades that row's background toward the
 * faded indigo color and enables the parent reading fragment's bottom navigation. When the target
 * is already the first completely visible row, this happens at once. Otherwise an int animator
 * walks the list toward the target over one second, and a scroll listener does the highlight once
 * scrolling goes idle. The listener is registered before the visibility check, then either removes
 * itself on idle or is removed at once when no scroll is needed.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import the.explorer.quran.app.R
import the.explorer.quran.app.listeners.ScrollListener
import the.explorer.quran.app.utils.Utils

internal class ScrollToVerseRunnable(
    private val fragment: InnerReadingFragment,
    private val versePosition: Int
) : Runnable {
    override fun run() {
        val recyclerView = fragment.recyclerView
        // Looked up before any scrolling, so it is non-null only if the target row is already
        // bound; only the no-scroll path uses it.
        val holder = recyclerView
            .findViewHolderForAdapterPosition(versePosition)

        val scrollListener = object : ScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Looked up again once scrolling settles, because the row may only now be laid
                    // out; if it is still unbound, no highlight runs but navigation is still
                    // enabled.
                    val holder1 = recyclerView
                        .findViewHolderForAdapterPosition(versePosition)

                    holder1?.let { holder1_ ->
                        val bgColor =
                            ((holder1_.itemView.background as ColorDrawable?)
                                ?.color
                                ?: holder1_.itemView.solidColor)

                        Utils.highlightBackgroundOfView(
                            holder1_.itemView,
                            startColor = bgColor,
                            endColor = fragment.getResColor(R.color.faded_indigo)
                        )
                    }

                    (fragment.parentFragment as ReadingFragment?)
                        ?.enableBottomNavigation()

                    // Removing itself keeps later user scrolls from highlighting the row again.
                    recyclerView.removeOnScrollListener(this)
                }
            }
        }
        recyclerView.addOnScrollListener(scrollListener)

        val lm = recyclerView.layoutManager!! as LinearLayoutManager
        val firstVisiblePosition =
            lm.findFirstCompletelyVisibleItemPosition()

        if (firstVisiblePosition == versePosition) {
            // No scroll will start here, so the listener would never see the idle state; it is
            // dropped and the same work is done directly.
            recyclerView.removeOnScrollListener(scrollListener)
            holder?.let { holder_ ->
                val bgColor =
                    ((holder_.itemView.background as ColorDrawable?)
                        ?.color
                        ?: holder_.itemView.solidColor)

                Utils.highlightBackgroundOfView(
                    holder_.itemView,
                    startColor = bgColor,
                    endColor = fragment.getResColor(R.color.faded_indigo)
                )
            }

            (fragment.parentFragment as ReadingFragment?)
                ?.enableBottomNavigation()
        } else {
            // For example, from first visible position 3 to target 10, the animator emits ints
            // from 3 up to 10 during 1000 ms.
            val animator =
                Utils.ValueAnimatorUtils.getIntAnimator(
                    1000L,
                    null,
                    firstVisiblePosition,
                    versePosition
                )

            animator.addUpdateListener { valueAnimator ->
                // Step through intermediate positions, then smooth-scroll onto the target
                val position = valueAnimator.animatedValue as Int
                if (position == versePosition) recyclerView.smoothScrollToPosition(position)
                else recyclerView.scrollToPosition(position)
            }
            animator.start()
        }
    }
}
