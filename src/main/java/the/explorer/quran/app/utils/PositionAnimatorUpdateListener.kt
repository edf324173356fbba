/*
 * Drives a RecyclerView from a ValueAnimator's integer values, jumping straight to each
 * intermediate position and smooth-scrolling only on the frame that equals the target position.
 */
package the.explorer.quran.app.utils

import android.animation.ValueAnimator
import androidx.recyclerview.widget.RecyclerView
import the.explorer.quran.app.helper.SmoothScrollerToTop

class PositionAnimatorUpdateListener(
        private val position: Int,
        private val recyclerView: RecyclerView
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value: Int = animator.animatedValue as Int
        // Only a frame exactly equal to the target starts SmoothScrollerToTop; the layout manager
        // must be set, or the !! below throws.
        if (value == this.position) {
            val smoothScroller = SmoothScrollerToTop(recyclerView.context)
            smoothScroller.targetPosition = value
            recyclerView.layoutManager!!.startSmoothScroll(smoothScroller)
        } else {
            recyclerView.scrollToPosition(value)
        }
    }
}
