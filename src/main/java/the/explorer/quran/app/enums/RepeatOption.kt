/*
 * Repeat modes for playback, each paired with the drawable resource for its icon.
 */
package the.explorer.quran.app.enums

import the.explorer.quran.app.R

enum class RepeatOption(val iconRes: Int) {
    NONE(R.drawable.ic_repeat_none), REPEAT_VERSE(R.drawable.ic_repeat_verse), REPEAT_CHAPTER(R.drawable.ic_repeat_chapter)
}
