/*
 * Single callback for a change of repeat option, which may be null.
 */
package the.explorer.quran.app.listeners

import the.explorer.quran.app.enums.RepeatOption

interface RepeatOptionChangedListener {
  fun onChanged(repeatOption: RepeatOption?)
}
