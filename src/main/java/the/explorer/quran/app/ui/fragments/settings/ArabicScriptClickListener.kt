/*
 * Lets the user pick an Arabic script from a bottom sheet that lists every ArabicScript constant.
 * Choosing one saves it in Settings, shows its short name in the given text view and sends a local
 * broadcast. Choosing INDO_PAK also opens a second sheet with an explanatory message and a single
 * OK option.
 */
package the.explorer.quran.app.ui.fragments.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.enums.ArabicScript
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog

internal class ArabicScriptClickListener(
    private val fragment: SettingsFragment,
    private val selectedScriptNameView: TextView
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The same list backs both the labels and the selection, so each position maps to one enum
        // constant in declaration order.
        val options = ArabicScript.values().asList()
        val ctx = fragment.context!!
        val dialog = ListBottomSheetDialog<ArabicScript>(ctx)

        dialog.addOptions(options)
        dialog.setTitle(fragment.getString(R.string.id_quran_script))
        dialog.setItemNameCallback { position: Int -> options[position].getReadableName(dialog.context) }
        dialog.setOnItemSelectedCallback { _: Int, arabicScript: ArabicScript ->
            Settings.setPreferredArabicScript(arabicScript)

            selectedScriptNameView.text = arabicScript.getShortName(dialog.context)
            // The broadcast is sent after the preference is saved, so anything reacting to this
            // action can read the new script from Settings.
            fragment.sendLocalBroadcast(Intent("ACTION_ARABIC_SCRIPT_CHANGED"))

            // alert user about the indopak selection
            if (arabicScript == ArabicScript.INDO_PAK) {
                val dismissBtnTxt = listOf(fragment.getString(R.string.id_ok))
                val ld = ListBottomSheetDialog<String>(dialog.context)
                ld.setTitle(fragment.getString(R.string.id_quran_script))
                ld.setMessage(fragment.getString(R.string.id_alert_indopak_selection))
                ld.addOptions(dismissBtnTxt)
                ld.setItemNameCallback { position: Int -> dismissBtnTxt[position] }

                ld.show()
            }
        }
        dialog.show()
    }
}
