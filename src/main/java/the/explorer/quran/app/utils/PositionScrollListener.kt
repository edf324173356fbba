/*
 * Waits for a RecyclerView scroll to settle, then hands the view holder at one adapter position to
 * a callback and unregisters itself, so each registration fires once.
 */
package the.explorer.quran.app.utils

import androidx.recyclerview.widget.RecyclerView
import the.explorer.quran.app.listeners.ScrollListener

class PositionScrollListener(private val position: Int, private val viewFoundCallback: (RecyclerView.ViewHolder?) -> Unit) : ScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // This is null if that position is not laid out when scrolling stops, and the
                // callback then receives null.
                val viewHolder: RecyclerView.ViewHolder? = recyclerView.findViewHolderForAdapterPosition(position)
                viewFoundCallback(viewHolder)
                recyclerView.removeOnScrollListener(this)
            }
        }
    }
}
