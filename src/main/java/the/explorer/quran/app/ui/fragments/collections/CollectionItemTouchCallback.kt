/*
 * Lets the user reorder collection rows by vertical drag. ItemTouchHelper asks getMovementFlags
 * which rows may move, then calls onMove each time a dragged row passes another. onMove swaps the
 * two entries in the adapter, animates the move and has the adapter store the new order of both
 * positions.
 */
package the.explorer.quran.app.ui.fragments.collections

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag-to-reorder callback for the collections list; the last row cannot be dragged.
 */
class CollectionItemTouchCallback : ItemTouchHelper.Callback() {
    /**
     * Looked up from the RecyclerView on the first move and reused after that.
     */
    private var adapter: CollectionsFragment.CollectionAdapter? = null

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        return if (viewHolder.adapterPosition == recyclerView.adapter!!.itemCount - 1)
            0
        else makeFlag(
            ItemTouchHelper.ACTION_STATE_DRAG,
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        )
    }

    override fun onMove(
        recyclerView: RecyclerView,
        startHolder: RecyclerView.ViewHolder,
        endHolder: RecyclerView.ViewHolder
    ): Boolean {
        val endPosition = endHolder.adapterPosition
        val startPosition = startHolder.adapterPosition
        if (adapter == null)
            adapter = recyclerView.adapter as CollectionsFragment.CollectionAdapter
        // With 5 collections, totalCollections() - 1 is 4, so any move that touches position 5 or
        // beyond returns false and changes nothing.
        if (startPosition > adapter!!.totalCollections() - 1 || endPosition > adapter!!.totalCollections() - 1)
            return false
        adapter!!.swapPositions(startPosition, endPosition)
        adapter!!.notifyItemMoved(startPosition, endPosition)
        adapter!!.reorderInDatabase(startPosition)
        adapter!!.reorderInDatabase(endPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
