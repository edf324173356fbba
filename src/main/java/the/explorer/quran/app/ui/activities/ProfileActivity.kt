/*
 * Shows the signed-in user's name, sign-in channel, local note and collection counts with how many
 * are not yet synced, and the last sync time, and offers manual sync and logout. Database counts
 * are read on a pool thread and posted back to the UI thread, while the last-sync text is built on
 * the calling thread. Both a finished manual sync and the local "ACTION_SYNCED_SUCCESSFULLY"
 * broadcast refresh these views. Logout goes through a confirmation sheet, an optional
 * delete-or-keep sheet, Firebase sign-out, then the server device deletion, and the activity then
 * finishes with RESULT_OK.
 */
package the.explorer.quran.app.ui.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.firebase.ui.auth.AuthUI

import org.joda.time.LocalDate

import retrofit2.Call

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.DeleteDeviceResponse
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.enums.LoginChannel
import the.explorer.quran.app.enums.SyncResultStatus
import the.explorer.quran.app.helper.LoginSnackbarManager
import the.explorer.quran.app.listeners.Callback
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.utils.Utils
import the.explorer.quran.app.utils.format

class ProfileActivity : BaseBackButtonActivity() {

    /**
     * Keeps the counts and last-sync text current when a sync finishes elsewhere; it is registered
     * at the end of onCreate and unregistered in onDestroy, so it only fires while the activity
     * exists.
     */
    private val syncSuccessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateNonSyncedItemsCount()
            updateLastSyncedViewText()
        }
    }

    /**
     * Assigned in onCreate before the first updateLastSyncedViewText call; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var lastSyncView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setTitle(getString(R.string.id_profile))

        findViewById<TextView>(R.id.nameView).text = Settings.getUserName()

        val loginPlatformView = findViewById<TextView>(R.id.loginPlatformView)
        // The !! throws if no channel is stored, so this screen assumes a login channel exists.
        // The when has no else branch, so a new LoginChannel value needs a branch here before the
        // code compiles.
        loginPlatformView.text = when (Utils.getLoginChannel()!!) {
            LoginChannel.GOOGLE -> "Google Sign-in"
            LoginChannel.FACEBOOK -> "Facebook Sign-in"
            LoginChannel.EMAIL -> Settings.getUserEmail()
            LoginChannel.PHONE -> Utils.getUserPhoneNumber()
        }

        // Must run before updateLastSyncedViewText below, which writes to this view.
        lastSyncView = findViewById(R.id.lastSyncView)

        updateNonSyncedItemsCount()
        updateLastSyncedViewText()

        // Checks login first, then network, and only then shows the progress dialog, so an early
        // return never leaves a dialog open. The sync itself runs on the shared AsyncTask pool.
        findViewById<View>(R.id.synchronizeNowView).setOnClickListener {
            if (Utils.isNotLoggedIn()) {
                LoginSnackbarManager(this).show()
                return@setOnClickListener
            }
            if (!Utils.isNetworkAvailable(this, true)) {
                return@setOnClickListener
            }
            val dialog = ProgressDialog.show(this, null, getString(R.string.syncing))
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                Utils.syncInBackgroundThread(object : Callback<SyncResultStatus> {
                    override fun call(response: SyncResultStatus) {
                        // The callback is not assumed to arrive on the main thread, so dismissing
                        // the dialog and touching views is posted with runOnUiThread.
                        runOnUiThread {
                            dialog.dismiss()
                            // Only the Failed type counts as failure; any other SyncResultStatus
                            // refreshes the views and reports success.
                            if (response is SyncResultStatus.Failed) {
                                showSnackbar(R.string.synced_failed)
                            } else {
                                updateNonSyncedItemsCount()
                                updateLastSyncedViewText()
                                showSnackbar(R.string.synced_successfully)
                            }
                        }
                    }
                })
            }
        }

        findViewById<View>(R.id.logoutView).setOnClickListener {
            if (!Utils.isNetworkAvailable(this, true)) {
                return@setOnClickListener
            }
            val dialog = ListBottomSheetDialog<String>(this)
            val options = listOf(getString(R.string.id_logout), getString(R.string.id_cancel))
            dialog.addOptions(options)
            dialog.setTitle(getString(R.string.logout_confirmation_title))
            dialog.setMessage(getString(R.string.id_logout_confirm_msg))
            dialog.setItemNameCallback { item -> options[item] }
            // Position 0 is the logout entry because of the order of options; choosing cancel at
            // position 1 does nothing.
            dialog.setOnItemSelectedCallback { position, _ ->
                if (position == 0)
                    showShouldDeleteDataDialogIfNecessary()
            }
            dialog.show()
        }

        // Paired with unregisterLocalReceiver in onDestroy; removing either side would leak the
        // receiver or leave it unregistered.
        registerLocalReceiver(syncSuccessReceiver, IntentFilter("ACTION_SYNCED_SUCCESSFULLY"))
    }

    override fun onDestroy() {
        unregisterLocalReceiver(syncSuccessReceiver)
        super.onDestroy()
    }

    override fun getBackButtonResId() = R.id.backButtonView

    override fun getTitleViewResId() = R.id.toolbarTitleView

    /**
     * Asks users whether their local notes and collections should be deleted on logout;
     * logs out directly when there are none.
     */
    fun showShouldDeleteDataDialogIfNecessary() {
        // The database checks run off the main thread, and each result path posts its UI work back
        // with runOnUiThread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            val anyNonDeletedCollections = DatabaseManager.INSTANCE.totalNonDeletedCollections() > 0
            val hasNotes = DatabaseManager.INSTANCE.hasNotes()
            // With zero non-deleted collections and no notes there is nothing to ask about, so
            // logout proceeds with false and local data is kept. For example, one note and zero
            // collections still shows the question.
            if (!anyNonDeletedCollections && !hasNotes) {
                runOnUiThread {
                    logoutFromFirebaseAndThenFromServer(false)
                }
            } else {
                runOnUiThread {
                    val bottomSheetDialog = ListBottomSheetDialog<String>(this)
                    val options = listOf(getString(R.string.delete_them), getString(R.string.id_keep_local_data))
                    bottomSheetDialog.addOptions(options)
                    bottomSheetDialog.setTitle(getString(R.string.id_local_data_alert))
                    bottomSheetDialog.setMessage(getString(R.string.id_local_data_msg))
                    bottomSheetDialog.setItemNameCallback { options[it] }
                    // Position 0 is "delete them", so it passes true; "keep local data" at
                    // position 1 passes false.
                    bottomSheetDialog.setOnItemSelectedCallback { position, _ ->
                        logoutFromFirebaseAndThenFromServer(position == 0)
                    }
                    bottomSheetDialog.show()
                }
            }
        }
    }

    /**
     * All six counts are read in one background pass and written together on the UI thread. The
     * views are looked up on every call, so this is safe to call repeatedly, as the receiver and
     * the sync callback do.
     */
    fun updateNonSyncedItemsCount() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            val allNotesCount = DatabaseManager.INSTANCE.getNotesCount()
            val nonSyncedNotesCount = DatabaseManager.INSTANCE.getNonSyncedVersesCount()
            val allCollections = DatabaseManager.INSTANCE.getAllNonDeletedCollectionsCount()
            val nonSyncedCollections = DatabaseManager.INSTANCE.getNonSyncedCollectionsCount()
            val collectionVerseRelations = DatabaseManager.INSTANCE.getAllRelationsCount()
            val nonSyncedCollectionVerseRelations = DatabaseManager.INSTANCE.getNonSyncedCollectionVerseRelationsCount()
            runOnUiThread {
                findViewById<QTextView>(R.id.totalNotesView).text = allNotesCount.toString()
                findViewById<QTextView>(R.id.totalNonSyncedNotesView).text = nonSyncedNotesCount.toString()
                findViewById<QTextView>(R.id.totalCollectionsView).text = allCollections.toString()
                findViewById<QTextView>(R.id.totalNonSyncedCollectionsView).text = nonSyncedCollections.toString()
                findViewById<QTextView>(R.id.totalVersesInCollectionsView).text = collectionVerseRelations.toString()
                findViewById<QTextView>(R.id.totalNonSyncedVersesInCollectionsView).text =
                        nonSyncedCollectionVerseRelations.toString()
            }
        }
    }

    /**
     * A null time shows the never-synced text. A sync earlier today shows a 12-hour clock time,
     * for example "03:45 PM". Anything older, for example 21:10 yesterday, falls through to the
     * readable past-date text built from the stored millis.
     */
    fun updateLastSyncedViewText() {
        val lastSyncedTime = Settings.getLastSyncedTime()
        lastSyncView.text = when {
            lastSyncedTime == null -> getString(R.string.id_never_sync)
            lastSyncedTime.toLocalDate().isEqual(LocalDate.now()) ->
                "${getString(R.string.id_last_sync)} ${lastSyncedTime.format("hh:mm a")}"
            else -> "${getString(R.string.id_last_sync)} ${Utils.DateUtils.getReadablePastDate(this, lastSyncedTime.millis)}"
        }
    }

    /**
     * The server request is only sent after Firebase sign-out succeeds. If Firebase sign-out is
     * cancelled or fails, the dialog closes and nothing else happens. If the server call fails or
     * errors, a snackbar is shown and the activity stays open.
     */
    fun logoutFromFirebaseAndThenFromServer(shouldDeleteDataFromDatabaseToo: Boolean) {
        val dialog = ProgressDialog.show(this, null, getString(R.string.logging_out))
        AuthUI.getInstance().signOut(this).addOnSuccessListener {
            HttpClient.Requester().deleteDevice(object : ApiCallback<DeleteDeviceResponse>() {
                // After a token refresh, the same request is re-sent with this same callback
                // object, so the retry reaches the same handlers.
                override fun jwtRefreshed() {
                    HttpClient.Requester().deleteDevice(this)
                }

                // The local cleanup lives here and the screen changes live in successUI. Keeping
                // data marks noted verses and collection-verse links as not synced, resets
                // collection server ids to zero, and removes collections already flagged as
                // deleted.
                override fun success(call: Call<DeleteDeviceResponse>, response: DeleteDeviceResponse) {
                    Settings.resetForSignOut()
                    if (shouldDeleteDataFromDatabaseToo) {
                        Utils.deletePrivateData()
                    } else {
                        with(DatabaseManager.INSTANCE) {
                            setAllVersesWithNotesNotSynced()
                            setAllCollectionVerseRelationsNotSynced()
                            setAllCollectionsServerIdToZero()
                            deleteCollectionsWhereIsDeletedIsTrue()
                        }
                    }
                }

                override fun successUI(call: Call<DeleteDeviceResponse>, response: DeleteDeviceResponse) {
                    dialog.dismiss()
                    // Tells the caller that logout completed before the activity closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun failureUI(call: Call<DeleteDeviceResponse>, response: DeleteDeviceResponse) {
                    showSnackbar(R.string.failed_to_logout_from_server)
                    dialog.dismiss()
                }

                override fun errorUI(call: Call<DeleteDeviceResponse>, t: Throwable) {
                    showSnackbar(R.string.failed_to_logout_from_server)
                    dialog.dismiss()
                }
            })
        }.addOnCanceledListener {
            dialog.dismiss()
        }.addOnFailureListener {
            dialog.dismiss()
        }
    }

    /**
     * Performs the same server device deletion and local cleanup as the logout flow above, but
     * without a progress dialog. The outcome goes to logoutCallback: true after successUI, and
     * false after failureUI or errorUI once the snackbar is shown.
     */
    private fun logoutFromServer(shouldDeleteDataFromDatabaseToo: Boolean, logoutCallback: (Boolean) -> Unit) {
        HttpClient.Requester().deleteDevice(object : ApiCallback<DeleteDeviceResponse>() {
            // Re-sends the deletion with the same callback after a token refresh, as in the logout
            // flow above.
            override fun jwtRefreshed() {
                HttpClient.Requester().deleteDevice(this)
            }

            override fun success(call: Call<DeleteDeviceResponse>, response: DeleteDeviceResponse) {
                Settings.resetForSignOut()
                if (shouldDeleteDataFromDatabaseToo) {
                    Utils.deletePrivateData()
                } else {
                    with(DatabaseManager.INSTANCE) {
                        setAllVersesWithNotesNotSynced()
                        setAllCollectionVerseRelationsNotSynced()
                        setAllCollectionsServerIdToZero()
                        deleteCollectionsWhereIsDeletedIsTrue()
                    }
                }
            }

            override fun successUI(call: Call<DeleteDeviceResponse>, response: DeleteDeviceResponse) {
                logoutCallback(true)
            }

            override fun failureUI(call: Call<DeleteDeviceResponse>, response: DeleteDeviceResponse) {
                showSnackbar(R.string.failed_to_logout_from_server)
                logoutCallback(false)
            }

            override fun errorUI(call: Call<DeleteDeviceResponse>, t: Throwable) {
                showSnackbar(R.string.failed_to_logout_from_server)
                logoutCallback(false)
            }

        })
    }

}
