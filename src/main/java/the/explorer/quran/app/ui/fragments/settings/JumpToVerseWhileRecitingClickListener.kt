/*
 * Flips the jump-to-verse-while-reciting switch on each tap and saves the new value in Settings.
 */
package the.explorer.quran.app.ui.fragments.settings

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import the.explorer.quran.app.Settings

internal class JumpToVerseWhileRecitingClickListener(
    private val jumpToVerseWhileRecitingSwitch: SwitchCompat
): View.OnClickListener {

    override fun onClick(v: View?) {
        // The value is read from the switch itself, so the stored setting becomes the opposite of
        // what the switch showed.
        val isSwitchChecked: Boolean = jumpToVerseWhileRecitingSwitch.isChecked
        jumpToVerseWhileRecitingSwitch.isChecked = !isSwitchChecked
        Settings.setShouldJumpToVerseWhileReciting(!isSwitchChecked)
    }
}
