/*
 * Stores the translations returned by an activity in Settings as the set selected for comparison.
 */
package the.explorer.quran.app.ui.fragments.settings

import android.app.Activity
import android.content.Intent
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.entities.Translation

internal object ExtraTranslationsResultHandler : (Int, Int, Intent?) -> Unit {

    override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is not consulted. A cancelled result, missing data or a missing extra
        // leaves the current selection untouched.
        if (resultCode != Activity.RESULT_OK
            || data == null
            || !data.hasExtra("RET_TRANSLATIONS")
        ) {
            return
        }

        val temp = data.getSerializableExtra("RET_TRANSLATIONS") as Array<Translation>
        Settings.selectedTranslationsForCompare = temp.asList()
    }
}
