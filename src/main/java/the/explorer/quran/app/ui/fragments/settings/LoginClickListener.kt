/*
 * Drives the login or profile button on the settings screen. A user with any status other than
 * NOT_LOGGED_IN is sent to the profile screen, and the login view is rebuilt when that screen
 * returns. Otherwise, if a network is available, a spinner replaces the profile image, the button
 * is disabled and registration starts. The registration callback reports each outcome with a
 * snackbar, and onComplete puts the spinner, image and button back.
 */
package the.explorer.quran.app.ui.fragments.settings

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import the.explorer.quran.app.R
import the.explorer.quran.app.enums.LoginStatus
import the.explorer.quran.app.enums.SyncResultStatus
import the.explorer.quran.app.listeners.LoginCallback
import the.explorer.quran.app.ui.activities.ProfileActivity
import the.explorer.quran.app.utils.Utils

internal class LoginClickListener(
    private val fragment: SettingsFragment,
    private val rootView: View
) : View.OnClickListener {

    /*
     * handle login/profile btn events
     */
    override fun onClick(v: View?) {
        // user already logged in. Open profile
        if (Utils.loginStatus != LoginStatus.NOT_LOGGED_IN) {
            // The result handler ignores the request code, result code and data, and simply
            // rebuilds the login view from the current login state.
            fragment.startActivityForResult(
                Intent(fragment.context, ProfileActivity::class.java),
                28756
            ) { _: Int, _: Int, _: Intent? ->
                fragment.setupLoginView(rootView)
            }
        }
        // not logged in. begin login process
        else {
            if (!Utils.isNetworkAvailable(
                    fragment.baseActivity,
                    true,
                    R.string.id_network_issue_msg
                )
            ) {
                // Without a network, login does not start and no view changes are made.
                return
            }
            // show loading...
            val progressBar = fragment.requireView().findViewById<ProgressBar>(R.id.progressBar)
            progressBar.visibility = View.VISIBLE

            val imageProfile = fragment.requireView().findViewById<ImageView>(R.id.imageProfile)
            imageProfile.visibility = View.GONE

            // Disabling the button stops repeated taps from starting another registration while
            // this one runs; onComplete re-enables it.
            v!!.isEnabled = false

            Utils.startRegistrationProcess(fragment.baseActivity, object : LoginCallback {
                // Rebuilds the login view so it reflects the new login state.
                override fun onSuccess() {
                    // update profile view
                    fragment.setupLoginView(rootView)
                    fragment.showSnackbar(R.string.logged_in_successfully)
                }

                override fun onSyncCompleted(status: SyncResultStatus) {
                    // A successful sync for an unverified account shows the verify-email message
                    // instead of the plain success message. A status of any other type shows no
                    // snackbar.
                    if (status is SyncResultStatus.Success) {
                        if (Utils.loginStatus == LoginStatus.NOT_VERIFIED) {
                            fragment.showSnackbar(R.string.id_verify_email_msg, true)
                        } else {
                            fragment.showSnackbar(R.string.synced_successfully)
                        }
                    } else if (status is SyncResultStatus.Failed) {
                        fragment.showSnackbar(R.string.synced_failed)
                    } else if (status is SyncResultStatus.ConcealedSuccess) {
                        fragment.showSnackbar(R.string.successful)
                    }
                }

                override fun onFirebaseNameDialogDismissed() {
                    fragment.setupLoginView(rootView)
                }

                override fun onCancelled() {
                    fragment.showSnackbar(R.string.login_cancelled)
                }

                override fun onNoInternetConnectionError() {
                    fragment.showSnackbar(R.string.id_network_issue_msg)
                }

                // The error code is not shown: every Firebase error gives the same failed-to-login
                // message, as API errors do.
                override fun onErrorFirebase(errorCode: Int) {
                    fragment.showSnackbar(R.string.failed_to_login)
                }

                override fun onErrorAPI() {
                    fragment.showSnackbar(R.string.failed_to_login)
                }

                // once done, hide progress bar
                override fun onComplete() {
                    // The views are looked up again here rather than captured. Nothing is looked
                    // up if the fragment no longer has a view.
                    fragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.apply {
                        visibility = View.GONE
                    }

                    fragment.view?.findViewById<ImageView>(R.id.imageProfile)?.apply {
                        visibility = View.VISIBLE
                    }

                    // Re-enables the button using the clicked view captured in onClick.
                    v?.apply {
                        isEnabled = true
                    }
                }
            })
        }
    }

}
