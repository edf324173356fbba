/*
 * No-op RecyclerView scroll listener base, so subclasses override only onScrolled or
 * onScrollStateChanged.
 */
package the.explorer.quran.app.listeners

import androidx.recyclerview.widget.RecyclerView

open class ScrollListener : RecyclerView.OnScrollListener() {
  override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}

  override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
}
