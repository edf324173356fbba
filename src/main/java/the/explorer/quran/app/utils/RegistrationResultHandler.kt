/*
 * Handles the result of the sign-in screen. On success it fetches a fresh Firebase ID token and
 * exchanges it with the backend for a JWT. It stores that JWT and the user id, name and email read
 * from its payload. UI-side steps then notify the LoginCallback, send a verification email when
 * needed, and chain the data-merge dialog into the name dialog. Backend failures sign the user out
 * before reporting an API error, while a failed token fetch, a cancel or a failed sign-in reports
 * the matching error. Each failure or cancel path ends with onComplete, and the success path
 * reaches it from the name-dialog callback.
 */
package the.explorer.quran.app.utils

import android.app.Activity
import android.content.Intent
import android.util.Base64

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult

import org.json.JSONObject

import retrofit2.Call

import java.nio.charset.Charset

import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.FirebaseAuthResponse
import the.explorer.quran.app.enums.LoginStatus
import the.explorer.quran.app.enums.SyncResultStatus
import the.explorer.quran.app.listeners.LoginCallback
import the.explorer.quran.app.ui.activities.BaseActivity

/**
 * Used as a three-argument function; requestCode is never read, so every request code is handled
 * the same way.
 */
class RegistrationResultHandler(private val callback: LoginCallback,
                                private val baseActivity: BaseActivity): Function3<Int, Int, Intent?, Unit> {
    override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode) {
            val currentUser = FirebaseAuth.getInstance().currentUser!!
            // Passing true forces a token refresh instead of reusing a cached token, so the
            // backend receives a current one.
            currentUser.getIdToken(true).addOnCompleteListener(object : OnCompleteListener<GetTokenResult> {
                override fun onComplete(task: Task<GetTokenResult>) {
                    if (task.isSuccessful) {
                        val token: String = task.result?.token!!

                        val requester = HttpClient.Requester()
                        requester.postFirebaseToken(token, object : ApiCallback<FirebaseAuthResponse>() {
                            override fun success(call: Call<FirebaseAuthResponse>, response: FirebaseAuthResponse) {
                                // Saved before decoding, so the JWT is kept even if parsing the
                                // payload below throws.
                                Settings.setJWT(response.jwtToken)

                                // A JWT is header.payload.signature, and index 1 picks the
                                // payload, e.g. "aaa.bbb.ccc" gives "bbb".
                                val jwtChunk = response.jwtToken.split('.')[1]

                                // JWT segments are base64url, hence URL_SAFE; the decoded bytes
                                // are a UTF-8 JSON object.
                                val data = String(Base64.decode(jwtChunk, Base64.URL_SAFE), Charset.forName("UTF-8"))

                                val json = JSONObject(data)

                                // getString throws JSONException if a claim is missing, so the
                                // payload must carry user_id, name and email.
                                val userId = json.getString("user_id")
                                val name = json.getString("name")
                                val email = json.getString("email")
                                Settings.userId = userId
                                Settings.setUserName(name)
                                Settings.setUserEmail(email)

                                val httpRequester = HttpClient.Requester()
                                // Sent only after the JWT and userId are stored, since this
                                // request is for a logged-in user.
                                httpRequester.postFirebasePushTokenIfLoggedIn(Settings.firebaseToken)
                            }

                            // Runs in order: success notice, optional verification email, then the
                            // merge dialog, whose callback opens the name dialog.
                            override fun successUI(call: Call<FirebaseAuthResponse>, response: FirebaseAuthResponse) {
                                callback.onSuccess()

                                // The verification email goes out only while the login status is
                                // NOT_VERIFIED.
                                if (Utils.loginStatus == LoginStatus.NOT_VERIFIED) {
                                    currentUser.sendEmailVerification()
                                }

                                Utils.showDataMergeDialogIfNecessary(baseActivity) { syncStatus: SyncResultStatus ->
                                    callback.onSyncCompleted(syncStatus)

                                    // Nested in the merge callback, so the name dialog appears
                                    // only after the sync status has been reported.
                                    Utils.showFirebaseNameDialogIfNecessary(baseActivity) { result: Boolean ->


                                        if (result) {
                                            // onFirebaseNameDialogDismissed fires only when result
                                            // is true; onComplete follows either way.
                                            callback.onFirebaseNameDialogDismissed()
                                        }
                                        callback.onComplete()
                                    }
                                }

                            }

                            override fun failureUI(call: Call<FirebaseAuthResponse>, response: FirebaseAuthResponse) {
                                // The backend rejected the token, so the Firebase sign-in is ended
                                // before the error is reported.
                                AuthUI.getInstance().signOut(baseActivity)
                                        .addOnCompleteListener(object : OnCompleteListener<Void?> {
                                            override fun onComplete(task: Task<Void?>) {
                                                callback.onErrorAPI()
                                                callback.onComplete()
                                            }
                                        })
                            }

                            // The same sign-out-then-report sequence as failureUI, for calls that
                            // produced no response.
                            override fun errorUI(call: Call<FirebaseAuthResponse>, t: Throwable) {
                                AuthUI.getInstance().signOut(baseActivity)
                                        .addOnCompleteListener(object : OnCompleteListener<Void?> {
                                            override fun onComplete(task: Task<Void?>) {
                                                callback.onErrorAPI()
                                                callback.onComplete()
                                            }
                                        })
                            }
                        })
                    } else {
                        /**
                         * Handle error -> task.getException();
                         * */

                        QLog.logException(message = "Error on retrieving token from Firebase currentUser", throwable = task.exception)

                        // -1 marks an error that has no FirebaseUI error code.
                        callback.onErrorFirebase(-1)
                        callback.onComplete()
                    }
                }
            })
        } else {
            /**
             * Sign in canceled
             * If response is null, then the user pressed the back button
             * */
            val idpResponse = IdpResponse.fromResultIntent(data)
            // A non-OK result with no IdpResponse is treated as a user cancel, e.g. the back
            // button.
            if (idpResponse == null) {
                callback.onCancelled()
            } else {
                // Falls back to -1 when the response carries no error object.
                val errorCode = if (idpResponse.error == null) -1 else idpResponse.error!!.errorCode
                if (errorCode == ErrorCodes.NO_NETWORK) {
                    callback.onNoInternetConnectionError()
                } else {
                    callback.onErrorFirebase(errorCode)
                }
            }

            // Shared by all non-OK branches, so the caller hears that the flow ended exactly once.
            callback.onComplete()
        }
    }
}
