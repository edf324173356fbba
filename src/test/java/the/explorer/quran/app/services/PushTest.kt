/*
 * Feeds messages to FirebasePushService the way Firebase would, and checks the notifications and
 * app state that follow. A local QuranServer is started once for the whole class, and its URL goes
 * into the quran.server.url system property before any test runs. Each message is handled on its
 * own thread, which is joined. waitUntil then idles the main looper until the work posted there
 * has taken effect.
 */
package the.explorer.quran.app.services

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.messaging.RemoteMessage
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import the.explorer.quran.app.Settings
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.dialogs.DataBottomSheet
import the.explorer.quran.server.QuranServer

@RunWith(RobolectricTestRunner::class)
class PushTest {
    companion object {
        private lateinit var server: QuranServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = QuranServer.start(0)
            // Set in @BeforeClass, so the URL is in place before any test builds the service or an
            // activity.
            System.setProperty("quran.server.url", server.baseUrl())
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Robolectric builds and creates the service, so onMessageReceived runs after its normal
     * onCreate.
     */
    private val service = Robolectric.buildService(FirebasePushService::class.java).create().get()

    // Firebase hands messages to the service on a background thread.
    private fun deliver(data: Map<String, String>, notification: RemoteMessage.Notification? = null) =
        thread { service.onMessageReceived(RemoteMessage(data, notification)) }.join()

    private fun notifications(): List<Notification> =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Up to 200 rounds of idling and checking, with 50 ms sleeps between them, roughly 10 s before
     * it fails with timed out.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun verseOfTheDayShowsTheVerseAndOpensItsDialog() {
        deliver(mapOf("type" to "verse_of_the_day", "chapter" to "2", "verse" to "255"))
        val notification = notifications().single()
        assertEquals("CHANNEL_VERSE_OF_THE_DAY_2", notification.channelId)
        assertEquals("البقرة (2:255)", notification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT)!!.startsWith("\u0671\u0644\u0644\u0651\u064e\u0647\u064f "))

        // Starts HomeActivity with the intent saved in the notification's PendingIntent, as a tap
        // would, and expects the verse to open in a DataBottomSheet.
        Robolectric.buildActivity(HomeActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup()
        waitUntil { ShadowDialog.getLatestDialog() is DataBottomSheet }
        assertTrue((ShadowDialog.getLatestDialog() as DataBottomSheet).title!!.endsWith("(2:255)"))
    }

    @Test
    fun notificationMessageIsShownWithItsTitleAndBody() {
        deliver(emptyMap(), RemoteMessage.Notification("Title", "Body"))
        val notification = notifications().single()
        // A message with only a notification part and no data goes to the MISC channel, with its
        // title and body unchanged.
        assertEquals("MISC", notification.channelId)
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun newTokenSubscribesToTheDailyVerseAndSyncMessageSyncsTheSignedInUser() {
        val user = FirebaseUser("u1", "Ann", "ann@example.com")
        FirebaseAuth.getInstance().signIn(user)
        val connection = URL(server.baseUrl() + "firebase_auth").openConnection() as HttpURLConnection
        connection.doOutput = true
        // Signs in to the server with the Firebase user's ID token to get a JWT. The JWT is stored
        // with the user id so that the later sync runs as a signed-in user.
        connection.outputStream.use { it.write("""{"id_token":"${user.getIdToken(true).result!!.token}"}""".toByteArray()) }
        Settings.setJWT(JSONObject(connection.inputStream.reader().readText()).getString("jwt"))
        Settings.userId = "u1"

        // Home asks for the push token; Firebase hands it to the app's service.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Setting up HomeActivity leads to a new push token reaching the service. The test waits
        // until the daily verse notification setting has been turned on.
        waitUntil { Settings.isDailyVerseNotificationEnabled() }

        var synced = false
        // The receiver is registered before the sync message is sent, so the success broadcast
        // cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { synced = true }
        }, IntentFilter("ACTION_SYNCED_SUCCESSFULLY"))
        // A data message of type sync should end with the ACTION_SYNCED_SUCCESSFULLY local
        // broadcast.
        deliver(mapOf("type" to "sync"))
        waitUntil { synced }
    }
}
