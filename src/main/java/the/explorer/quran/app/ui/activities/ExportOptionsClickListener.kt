/*
 * Shows a bottom sheet with two export choices and passes the choice to activity.exportPDF with
 * the activity's recyclerView. Position 0 exports for printing (true) and position 1 exports a PDF
 * to open (false).
 */
package the.explorer.quran.app.ui.activities

import android.view.View

import the.explorer.quran.app.R
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog

internal class ExportOptionsClickListener constructor(private val activity: ViewCollectionActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val options = listOf(
            activity.getString(R.string.export_for_printing),
            activity.getString(R.string.export_to_pdf)
        )
        val exportTypeDialog = ListBottomSheetDialog<String>(activity)
        exportTypeDialog.addOptions(options)
        val string = activity.getString(R.string.export)
        exportTypeDialog.setTitle(string)
        // Labels come from the same options list, so each shown name matches the position that the
        // selection callback checks.
        exportTypeDialog.setItemNameCallback { position -> options[position] }
        // The boolean depends on the order of options; any other position does nothing.
        exportTypeDialog.setOnItemSelectedCallback { position, _ ->
            if (position == 0)
            // Export for printing
                activity.exportPDF(
                    activity.recyclerView,
                    true
                )
            else if (position == 1)
            // Export to pdf
                activity.exportPDF(
                    activity.recyclerView,
                    false
                )
        }
        exportTypeDialog.show()
    }
}
