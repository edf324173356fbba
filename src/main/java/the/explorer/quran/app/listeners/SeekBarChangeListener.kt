/*
 * Empty seek bar callbacks, so a subclass overrides only the events it needs; each one does
 * nothing.
 */
package the.explorer.quran.app.listeners

import android.widget.SeekBar

open class SeekBarChangeListener : SeekBar.OnSeekBarChangeListener {
  override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

  override fun onStartTrackingTouch(seekBar: SeekBar?) {}

  override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
