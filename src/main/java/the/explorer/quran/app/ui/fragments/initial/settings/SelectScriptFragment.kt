/*
 * Lets the user pick one of three Arabic scripts, saving the choice to Settings and marking the
 * chosen preview. Each preview's click listener stores its script and shows its own marker while
 * hiding the other two. Once the listeners are set, the saved script is replayed by clicking that
 * preview in code, so the markers match the stored choice. Two local flags keep the Indo-Pak
 * notice dialog out of that replay and show it at most once for each creation of the view.
 */
package the.explorer.quran.app.ui.fragments.initial.settings

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.enums.ArabicScript
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.ui.fragments.BaseFragment
import the.explorer.quran.app.ui.views.textviews.QTextView

class SelectScriptFragment: BaseFragment() {
    override fun getLayoutIdToInflate(): Int {
        return R.layout.fragment_select_script
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RelativeLayout>(R.id.uthmaniScriptPreviewView).setOnClickListener {
            Settings.setPreferredArabicScript(ArabicScript.UTHMANI)

            requireView().findViewById<QTextView>(R.id.uthmaniSelectedView).visibility = View.VISIBLE
            requireView().findViewById<QTextView>(R.id.indoPakSelectedView).visibility = View.GONE
            requireView().findViewById<QTextView>(R.id.simpleSelectedView).visibility = View.GONE
        }

        // Both flags are captured by the Indo-Pak listener, so they last as long as this view and
        // start fresh each time the view is created.
        var indoPakDialogShown = false
        var indoPakSelectedProgrammatically = false

        requireView().findViewById<RelativeLayout>(R.id.indoPakScriptPreviewView).setOnClickListener {
            Settings.setPreferredArabicScript(ArabicScript.INDO_PAK)

            requireView().findViewById<QTextView>(R.id.uthmaniSelectedView).visibility = View.GONE
            requireView().findViewById<QTextView>(R.id.indoPakSelectedView).visibility = View.VISIBLE
            requireView().findViewById<QTextView>(R.id.simpleSelectedView).visibility = View.GONE

            // The startup replay sets this flag first, and clearing it here lets the next real tap
            // go on to the dialog check. For example, with INDO_PAK saved, the replay uses up the
            // flag and the user's first tap shows the dialog.
            if (indoPakSelectedProgrammatically) indoPakSelectedProgrammatically = false
            else {
                if (!indoPakDialogShown) {
                    ListBottomSheetDialog<String>(requireContext()).apply {
                        val items = listOf(getString(R.string.id_ok))
                        setTitle(getString(R.string.id_quran_script))
                        setMessage(getString(R.string.id_alert_indopak_selection))
                        addOptions(items)
                        // The dialog turns each option index into its label, and index 0 gives the
                        // single OK text.
                        setItemNameCallback {
                            items[it]
                        }
                        show()
                    }
                    indoPakDialogShown = true
                }
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.simpleScriptPreviewView).setOnClickListener {
            Settings.setPreferredArabicScript(ArabicScript.SIMPLE)

            requireView().findViewById<QTextView>(R.id.uthmaniSelectedView).visibility = View.GONE
            requireView().findViewById<QTextView>(R.id.indoPakSelectedView).visibility = View.GONE
            requireView().findViewById<QTextView>(R.id.simpleSelectedView).visibility = View.VISIBLE
        }

        // check which one is selected
        when (Settings.getPreferredArabicScript()) {
            ArabicScript.UTHMANI -> requireView().findViewById<RelativeLayout>(R.id.uthmaniScriptPreviewView).callOnClick()
            ArabicScript.INDO_PAK -> {
                // The flag has to be set before callOnClick so the listener skips the notice for a
                // choice the user has already made.
                indoPakSelectedProgrammatically = true
                requireView().findViewById<RelativeLayout>(R.id.indoPakScriptPreviewView).callOnClick()
            }
            ArabicScript.SIMPLE -> requireView().findViewById<RelativeLayout>(R.id.simpleScriptPreviewView).callOnClick()
        }
    }
}
