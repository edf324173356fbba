/*
 * Draws a gray line below each item except the last. getItemOffsets reserves the space under each
 * such item, and onDraw paints into that space for every child that is currently laid out.
 */
package the.explorer.quran.app.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import the.explorer.quran.app.R
import the.explorer.quran.app.utils.Utils

/**
 * A 1 dp line under every item of a vertical list except the last one.
 */
class InvisibleOnLastItemDivider(context: Context) : RecyclerView.ItemDecoration() {

    private val divider = ColorDrawable(ContextCompat.getColor(context, R.color.gray))
    /**
     * Coerced to at least 1. On a screen where 1 dp is 0.75 px, toInt gives 0, and the line would
     * vanish without this.
     */
    private val dividerHeight = Utils.toPixel(context, 1f).toInt().coerceAtLeast(1)

    private fun isLastItem(view: View, parent: RecyclerView): Boolean {
        // With no adapter the count falls back to 0, which makes -1 the last position.
        return parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isLastItem(view, parent)) outRect.set(0, 0, 0, 0)
        else outRect.set(0, 0, 0, dividerHeight)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLastItem(child, parent)) continue

            // Starts below the child's bottom margin and adds its translationY, so the line moves
            // with an item while it animates.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin + child.translationY.toInt()
            divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + dividerHeight)
            divider.draw(canvas)
        }
    }
}
