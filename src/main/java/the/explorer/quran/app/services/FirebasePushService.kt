/*
 * Firebase Cloud Messaging entry point. It turns incoming pushes into notifications or background
 * syncs, and it pushes each new device token to the backend. Messages with a notification payload
 * always get the custom notification. Data-only messages are routed by their "type" value: a daily
 * verse is loaded from the local database by chapter and verse, and a sync request runs the shared
 * background sync. A new token is saved in Settings first. It is then sent in two requests: one
 * enabling the daily verse notification and one registering the token for a logged-in user.
 */
package the.explorer.quran.app.services

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import retrofit2.Call
import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.BaseResponse
import the.explorer.quran.app.apis.responses.RegisterPushTokenResponse
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.enums.SyncResultStatus
import the.explorer.quran.app.listeners.Callback
import the.explorer.quran.app.utils.NGenerator
import the.explorer.quran.app.utils.QLog
import the.explorer.quran.app.utils.Utils

class FirebasePushService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        QLog.log("Something received.")

        // When a notification payload is present, the data map is never examined.
        if(message.notification != null) {
            // Messages with a notification payload get our custom notification.
            NGenerator.generateFirebaseMessageNotification(this, message)
        } else {
            // Data-only message: dispatch on its type.

            val messageData = message.data

            // A missing or unrecognized type does nothing.
            when (messageData["type"]) {
                "verse_of_the_day" -> {
                    val chapterNoReceivedInPush = messageData["chapter"]

                    if(chapterNoReceivedInPush != null) {
                        // toInt sits outside the try block, so a non-numeric chapter or verse
                        // throws NumberFormatException out of this method.
                        val chapterNo = chapterNoReceivedInPush.toInt()

                        val verseNoReceivedInPush = messageData["verse"]

                        // Both chapter and verse must be present; if either is absent no
                        // notification is shown.
                        if(verseNoReceivedInPush != null) {
                            val verseNo = verseNoReceivedInPush.toInt()

                            try {
                                val verse = DatabaseManager.INSTANCE.loadVerseOfChapterWithEnabledTranslations(chapterNo, verseNo)

                                NGenerator.generateVerseOfTheDayNotification(this, verse)
                            } catch (e: Exception) {
                                val additionalData = mapOf(
                                    "chapterNoReceivedInPush" to chapterNo,
                                    "verseNoReceivedInPush" to verseNo
                                )
                                // A failed lookup or notification is only logged, together with
                                // the received numbers; no notification appears.
                                QLog.logException(null, "Exception on verse of the day notification", additionalData, e)
                            }
                        }
                    }
                }

                "sync" -> {
                    Utils.syncInBackgroundThread(object: Callback<SyncResultStatus> {
                        override fun call(t: SyncResultStatus) {
                            // Every status other than Failed sends the success broadcast.
                            if(t !is SyncResultStatus.Failed) { // don't send broadcast if the sync failed
                                LocalBroadcastManager.getInstance(this@FirebasePushService)
                                    .sendBroadcast(Intent("ACTION_SYNCED_SUCCESSFULLY"))
                            }
                        }

                    })
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Settings.firebaseToken = token

        val requester = HttpClient.Requester(true)

        requester.enableDisableDailyVerseNotification(token, true, object: ApiCallback<BaseResponse>() {
            override fun success(call: Call<BaseResponse>, response: BaseResponse) {
                // Only the success override sets the local flag, so a failed request leaves the
                // stored setting unchanged.
                Settings.setDailyVerseNotificationEnabled(true)
            }
        })

        requester.postFirebasePushTokenIfLoggedIn(token, object: ApiCallback<RegisterPushTokenResponse>() {
            override fun jwtRefreshed() {
                // After the token refresh, the post is repeated once with a new Requester and no
                // callback, so a second failure goes unhandled here.
                HttpClient.Requester().postFirebasePushTokenIfLoggedIn(token)
            }
        })
    }
}
