/*
 * Smooth-scrolls a RecyclerView so that the target item lines up with the top edge.
 */
package the.explorer.quran.app.helper

import android.content.Context

import androidx.recyclerview.widget.LinearSmoothScroller

class SmoothScrollerToTop(context: Context) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }

}
