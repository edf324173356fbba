/*
 * Runs when a language is picked and asks whether to restart. Only the first option, Restart,
 * saves the locale and restarts the app at HomeActivity. Cancel closes the sheet and leaves the
 * language unchanged.
 */
package the.explorer.quran.app.ui.fragments.settings

import android.content.Intent
import java.util.Locale
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog

internal class LanguageChangeCallback(
    private val fragment: SettingsFragment
) : (Int, Locale) -> Unit {

    /**
     * The position argument is not used; only the chosen locale matters.
     */
    override fun invoke(position: Int, selectedLocale: Locale) {
        // ask user whether he wants to restart app for changes to take effect
        val restartOptions = listOf(
            fragment.getString(R.string.restart),
            fragment.getString(R.string.id_cancel)
        )
        val ctx = fragment.context!!
        val ld = ListBottomSheetDialog<String>(ctx)
        ld.setMessage(fragment.getString(R.string.id_restart_for_language_change))
        ld.addOptions(restartOptions)
        ld.setItemNameCallback { position: Int -> restartOptions[position] }
        ld.setOnItemSelectedCallback { index: Int, _: String ->
            if (index == 0) {
                Settings.setAppLanguage(selectedLocale)

                val intent = Intent(fragment.context!!, HomeActivity::class.java)
                // Clearing the task drops every existing activity, so the app comes back up from
                // HomeActivity and rebuilds its screens after the new language has been saved.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                fragment.startActivity(intent)
            }
        }
        ld.show()
    }
}
