/*
 * Each of the three text-watcher callbacks does nothing, so a subclass overrides only the ones it
 * needs.
 */
package the.explorer.quran.app.listeners

import android.text.Editable
import android.text.TextWatcher

open class TextChangedListener : TextWatcher {
  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

  override fun afterTextChanged(s: Editable?) {}
}
