/*
 * Opens the translations screen. When it returns, with any result, the login view and the Arabic
 * display of the settings screen are rebuilt.
 */
package the.explorer.quran.app.ui.fragments.settings

import android.content.Intent
import android.view.View
import the.explorer.quran.app.ui.activities.TranslationsActivity

internal class TranslationsClickListener(
    private val fragment: SettingsFragment,
    private val rootView: View
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.startActivityForResult(
            Intent(fragment.context!!, TranslationsActivity::class.java),
            28916
        ) { _: Int, _: Int, _: Intent? ->
            fragment.setupLoginView(rootView)
            fragment.showArabic(rootView)
        }
    }

}
