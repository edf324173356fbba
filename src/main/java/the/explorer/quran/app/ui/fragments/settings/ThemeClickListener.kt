/*
 * Lets the user pick a theme from a sheet that lists every Theme constant. The choice is saved,
 * its display name is shown in the given text view, and AppCompat's default night mode is set to
 * match, so the app switches between light and dark.
 */
package the.explorer.quran.app.ui.fragments.settings

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.enums.Theme
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog

internal class ThemeClickListener(
    private val fragment: SettingsFragment,
    private val selectedThemeNameView: TextView
) : View.OnClickListener {

    /**
     * Handle when user taps on Theme Layout
     */
    override fun onClick(v: View?) {
        val options = Theme.values().asList()
        val ctx = fragment.context!!
        val ld = ListBottomSheetDialog<Theme>(ctx)
        ld.addOptions(options)
        ld.setTitle(fragment.getString(R.string.theme))
        ld.setItemNameCallback { position: Int -> options[position].getNameToDisplay(ld.context) }
        ld.setOnItemSelectedCallback { index: Int, theme: Theme ->
            Settings.setSelectedTheme(theme)

            selectedThemeNameView.text = theme.getNameToDisplay(ld.context)

            // The when is used as a value, so it must cover every Theme constant; adding a
            // constant needs a matching night mode here.
            val mode = when(theme) {
                Theme.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                Theme.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                Theme.DARK -> AppCompatDelegate.MODE_NIGHT_YES
            }
            AppCompatDelegate.setDefaultNightMode(mode)
        }

        ld.show()
    }
}
