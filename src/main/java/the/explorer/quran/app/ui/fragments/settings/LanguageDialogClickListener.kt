/*
 * Shows a language list sheet that was built elsewhere; this listener only opens it on each tap.
 */
package the.explorer.quran.app.ui.fragments.settings

import android.view.View
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog

internal class LanguageDialogClickListener(
    private val languageListDialog: ListBottomSheetDialog<*>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        languageListDialog.show()
    }

}
