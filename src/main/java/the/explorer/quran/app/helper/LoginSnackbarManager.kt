/*
 * Shows a snackbar chosen by the current login status from Utils. When signed out, it offers
 * sign-in, starts registration and reports each outcome in its own snackbar. When unverified, it
 * reloads the Firebase user and offers to send a verification email. If the reload shows the user
 * is now logged in, it runs the caller's retry action instead. Labels and messages are read when
 * show runs, so set them before calling it; any status not matched shows nothing.
 */
package the.explorer.quran.app.helper

import com.google.firebase.auth.FirebaseAuth

import the.explorer.quran.app.R
import the.explorer.quran.app.enums.LoginStatus
import the.explorer.quran.app.enums.SyncResultStatus
import the.explorer.quran.app.exceptions.WTFException
import the.explorer.quran.app.listeners.LoginCallback
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.utils.Utils

class LoginSnackbarManager(private val baseActivity: BaseActivity) {

    var notLoggedInActionLabel: String? = null
    var notVerifiedActionLabel: String? = null
    var notLoggedInMessage: String? = null
    var notVerifiedMessage: String? = null
    /**
     * Runs only when a reload of an unverified user finds the status is now logged in; if null,
     * nothing runs.
     */
    var retryActionAfterUserReload: (() -> Unit)? = null
    /**
     * The JVM name differs from the property's generated setter, which has the same signature, so
     * both can exist without a platform declaration clash.
     */
    @JvmName("setNotLoggedInMessageValue") fun setNotLoggedInMessage(message: String) { notLoggedInMessage = message }
    @JvmName("setRetryActionAfterUserReloadFunction") fun setRetryActionAfterUserReload(action: () -> Unit) { retryActionAfterUserReload = action }

    fun show() {
        when (Utils.loginStatus) {
            LoginStatus.NOT_LOGGED_IN -> {
                baseActivity.apply {
                    showSnackbarWithAction(
                            notLoggedInMessage ?: getString(R.string.generic_login_for_backup_message),
                            true,
                            notLoggedInActionLabel ?: getString(R.string.sign_in),
                            {
                                // Each registration outcome maps to at most one snackbar;
                                // onComplete and onFirebaseNameDialogDismissed show nothing.
                                Utils.startRegistrationProcess(this, object : LoginCallback {
                                    override fun onComplete() {}

                                    override fun onSuccess() {
                                        showSnackbar(R.string.logged_in_successfully)
                                    }

                                    override fun onFirebaseNameDialogDismissed() {}

                                    override fun onSyncCompleted(status: SyncResultStatus) {
                                        when {
                                            status is SyncResultStatus.Success -> {
                                                // The status is read again after a successful sync,
                                                // so a user who is still unverified sees the
                                                // verify-email message instead of the sync
                                                // confirmation.
                                                if (Utils.loginStatus == LoginStatus.NOT_VERIFIED) showSnackbar(R.string.id_verify_email_msg, true)
                                                else showSnackbar(R.string.synced_successfully)
                                            }
                                            status is SyncResultStatus.Failed -> showSnackbar(R.string.synced_failed)
                                            status is SyncResultStatus.ConcealedSuccess -> showSnackbar(R.string.successful)
                                        }
                                    }

                                    override fun onCancelled() {
                                        showSnackbar(R.string.login_cancelled)
                                    }

                                    override fun onNoInternetConnectionError() {
                                        showSnackbar(R.string.id_network_issue_msg)
                                    }

                                    override fun onErrorFirebase(errorCode: Int) {
                                        showSnackbar(R.string.failed_to_login)
                                    }

                                    override fun onErrorAPI() = showSnackbar(R.string.failed_to_login)
                                })
                            }
                    )

                }
            }
            LoginStatus.NOT_VERIFIED -> {
                // The non-null assertion assumes an unverified status implies a current Firebase
                // user; with none it throws.
                val user = FirebaseAuth.getInstance().currentUser!!
                // The reload refreshes the cached user, so the status read below shows whether the
                // email has been verified since; a failed reload shows nothing.
                user.reload().addOnCompleteListener {
                    if (it.isSuccessful) {
                        when (Utils.loginStatus) {
                            // A signed-out status after a successful reload throws WTFException
                            // instead of showing anything.
                            LoginStatus.NOT_LOGGED_IN -> throw WTFException("How the hell did you manage to screw this up?")
                            LoginStatus.NOT_VERIFIED -> {
                                baseActivity.showSnackbarWithAction(
                                        notVerifiedMessage ?: baseActivity.getString(R.string.generic_verify_email_message),
                                        true,
                                        notVerifiedActionLabel ?: baseActivity.getString(R.string.verify_now),
                                        {
                                            // The confirmation snackbar is shown right away,
                                            // without waiting for the send task to finish.
                                            user.sendEmailVerification()
                                            baseActivity.showSnackbar(R.string.id_verify_email_msg, true)
                                        }
                                )


                            }
                            LoginStatus.LOGGED_IN -> {
                                // The email is now verified, so the caller's retry action runs and
                                // no snackbar is shown.
                                retryActionAfterUserReload?.invoke()
                            }
                        }
                    }
                }
            }

            else -> {
                //Do nothing
            }

        }
    }


}
