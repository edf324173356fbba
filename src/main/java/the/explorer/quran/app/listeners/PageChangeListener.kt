/*
 * No-op adapter for ViewPager page events, so subclasses override only the scroll or selection
 * callback they need.
 */
package the.explorer.quran.app.listeners

import androidx.viewpager.widget.ViewPager

open class PageChangeListener : ViewPager.OnPageChangeListener {
  override fun onPageScrollStateChanged(state: Int) {}

  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

  override fun onPageSelected(position: Int) {}
}
