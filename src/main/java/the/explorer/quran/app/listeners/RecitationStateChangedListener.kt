/*
 * Single callback that receives the new recitation player state.
 */
package the.explorer.quran.app.listeners

import the.explorer.quran.app.enums.RecitationPlayerState

interface RecitationStateChangedListener {
  fun onChanged(recitationPlayerState: RecitationPlayerState)
}
