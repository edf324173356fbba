package the.explorer.quran.app.listeners

import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

/**
 * Empty callbacks, so subclasses override only the events they need.
 */
open class DrawerListener : DrawerLayout.DrawerListener {
  override fun onDrawerStateChanged(state: Int) {}

  override fun onDrawerSlide(view: View, p1: Float) {}

  override fun onDrawerClosed(view: View) {}

  override fun onDrawerOpened(view: View) {}
}
