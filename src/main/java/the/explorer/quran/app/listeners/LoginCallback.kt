/*
 * Callbacks for each outcome of a sign-in flow, from cancellation and errors to success and the
 * sync result.
 */
package the.explorer.quran.app.listeners

import the.explorer.quran.app.enums.SyncResultStatus

interface LoginCallback {
  fun onCancelled()
  fun onErrorFirebase(errorCode: Int)
  fun onErrorAPI()
  fun onNoInternetConnectionError()
  fun onSuccess()
  fun onSyncCompleted(status: SyncResultStatus)
  fun onFirebaseNameDialogDismissed()
  fun onComplete()
}
