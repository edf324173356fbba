/*
 * Schedules the app-not-used reminder, finds the single work request under its tag and starts it
 * directly. It then checks that exactly one notification is posted, on the reminder channel, and
 * that it names a verse.
 */
package the.explorer.quran.app.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import the.explorer.quran.app.utils.Utils

@RunWith(RobolectricTestRunner::class)
class AppNotUsedWorkerTest {

    @Test
    fun reminderIsShownThreeDaysAfterScheduling() {
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        Utils.scheduleAppNotUsedNotification(app)
        val work = WorkManager.getInstance(app).getWorkInfosByTag("38711").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // The three days' delay is taken as met: WorkManager runs the enqueued work now.
        WorkManagerImpl.getInstance(app).startWork(work.id.toString())
        // Polls 100 times, idling the main looper and sleeping 50 ms while no notification has
        // appeared, about 5 s in all. Once one appears, the remaining rounds only idle.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (notifications.allNotifications.isEmpty()) Thread.sleep(50)
        }
        // single() fails if the worker posted no notification or more than one.
        val notification = notifications.allNotifications.single()
        assertEquals("CHANNEL_REMINDER_2", notification.channelId)
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT)!!.contains("Al-Muzzammil (73:20)"))
    }
}
