/*
 * No-op adapter for BottomSheetBehavior callbacks, so subclasses override only the state or slide
 * event they need.
 */
package the.explorer.quran.app.listeners

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

open class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {

  override fun onStateChanged(view: View, state: Int) {}

  override fun onSlide(view: View, slide: Float) {}
}
