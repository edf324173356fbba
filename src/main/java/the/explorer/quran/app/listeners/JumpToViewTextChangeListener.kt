/*
 * Checks numeric text typed into a field against the inclusive min..max range and reports the
 * result through Listener. beforeTextChanged remembers the last in-range value, onTextChanged
 * parses the new text and sets canProceed, and afterTextChanged, which the text watcher calls
 * after the other two, picks one of the three Listener callbacks from that state.
 */
package the.explorer.quran.app.listeners

import android.text.Editable

import the.explorer.quran.app.utils.isNullOrEmptyOrBlank

class JumpToViewTextChangeListener(private val min: Int, private val max: Int) : TextChangedListener() {
  private var currentValue: Int? = null
  private var previousValue: Int? = null
  private var canProceed = true

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    if (s?.toString().isNullOrEmptyOrBlank()) {
      previousValue = null
      return
    }

    try {
      val i = s.toString().toInt()

      // An out-of-range old value leaves previousValue untouched. For example, with range 1..114,
      // editing "12" into "120" keeps previousValue at 12, so onLimitExceeded(12) is reported.
      if (i in min..max) previousValue = i
    } catch (nfe: NumberFormatException) {
      nfe.printStackTrace()
    }
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    if (s?.toString().isNullOrEmptyOrBlank()) {
      currentValue = null
      return
    }

    try {
      val i = s.toString().toInt()

      if (i !in min..max) {
        canProceed = false
      } else {
        canProceed = true
        currentValue = i
      }
    } catch (nfe: NumberFormatException) {
      nfe.printStackTrace()
      // Text that is not numeric, or does not fit in an Int, is handled the same way as an
      // out-of-range number.
      canProceed = false
    }
  }

  override fun afterTextChanged(s: Editable?) {
    // Empty text takes priority over the range check, so clearing the field always reports
    // onTextEmpty.
    if (s?.toString().isNullOrEmptyOrBlank()) listener?.onTextEmpty()
    else if (!canProceed) listener?.onLimitExceeded(previousValue)
    else listener?.onTextChanged(currentValue!!)
  }

  var listener: Listener? = null
  @JvmName("setListenerValue") fun setListener(listener: Listener) { this.listener = listener }

  interface Listener {
    fun onTextEmpty()
    fun onTextChanged(currentValue: Int)
    fun onLimitExceeded(previousValue: Int?)
  }
}
