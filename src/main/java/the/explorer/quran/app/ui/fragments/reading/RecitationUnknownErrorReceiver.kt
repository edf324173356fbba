/*
 * When a broadcast reports an unknown recitation error in the service, this shows a bottom-sheet
 * dialog offering to report it, and puts the recitation view into its internet-error state. The
 * broadcast must carry an email-body extra, which is built into a common report body only if the
 * user picks the report option.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import the.explorer.quran.app.R
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.utils.Utils

@Suppress("DEPRECATION")
class RecitationUnknownErrorReceiver(private val fragment: ReadingFragment) :
    BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing extra ends handling quietly, while a present but empty one throws.
        val emailBodyInfo =
            intent?.getStringExtra("DATA_RECITATION_UNKNOWN_ERROR_IN_SERVICE_EMAIL_BODY") ?: return
        if (emailBodyInfo.isEmpty()) {
            throw Exception("Email body was not sent while broadcasting ACTION_RECITATION_UNKNOWN_ERROR_IN_SERVICE")
        }

        // The order here fixes the indices the selection callback switches on: 0 is report, 1 is
        // not now.
        val options = listOf(
            fragment.getString(R.string.report),
            fragment.getString(R.string.id_not_now)
        )

        val dialog = ListBottomSheetDialog<String>(fragment.context!!)
        dialog.setTitle(fragment.getString(R.string.error_in_recitation_title))
        dialog.setMessage(fragment.getString(R.string.error_in_recitation_message))
        dialog.addOptions(options)
        dialog.setItemNameCallback { index ->
            options[index]
        }
        // Index 1 has no branch, so choosing not now does nothing in this callback.
        dialog.setOnItemSelectedCallback { index, _ ->
            when (index) {
                0 -> {
                    //Report

                    val supportAddress = arrayOf(fragment.getString(R.string.support_email))
                    val subject = fragment.getString(R.string.id_report_a_bug)

                    context?.let { ctx ->
                        val emailBody = Utils.getCommonEmailBody(ctx, emailBodyInfo)
                        Utils.openGmail(fragment.context!!, supportAddress, subject, emailBody)
                    }
                }
            }
        }
        dialog.show()

        // This runs straight after show, so the view is updated whichever option is later chosen.
        fragment.recitationView.updateForInternetError()
    }
}
