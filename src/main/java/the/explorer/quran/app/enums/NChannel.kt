/*
 * Defines notification channels by id, display name and importance. getChannel returns the channel
 * already registered under that id, or creates and registers one with vibration off. Below Android
 * O it returns null. shouldDelete is stored but not read in this file.
 */
package the.explorer.quran.app.enums

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import the.explorer.quran.app.utils.Utils

enum class NChannel(val channelId: String, val channelName: String, val importance: Int, val shouldDelete: Boolean) {
    RECITATION("CHANNEL_RECITATION", "Recitation", 1, false),
    /**
     * These importance ints match the NotificationManager levels: 1 is min, 3 default, 4 high and
     * 5 max. Pairs such as VERSE_OF_THE_DAY and VERSE_OF_THE_DAY_2 share a name but differ in id
     * and importance.
     */
    VERSE_OF_THE_DAY("CHANNEL_VERSE_OF_THE_DAY", "Verse of the Day", 5, true), VERSE_OF_THE_DAY_2("CHANNEL_VERSE_OF_THE_DAY_2", "Verse of the Day", 4, false),
    REMINDER("CHANNEL_REMINDER", "Reminder", 1, true), REMINDER_2("CHANNEL_REMINDER_2", "Reminder", 4, false),
    MISC("MISC", "Misc.", 3, false);

    fun getChannel(context: Context): NotificationChannel? {
        if (!Utils.hasOreo())
            return null
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An existing channel is returned as the system holds it, so editing importance here does
        // not change a channel that has already been created.
        return notificationManager.getNotificationChannel(channelId)
                ?: NotificationChannel(channelId, channelName, importance).run {
                    enableVibration(false)
                    notificationManager.createNotificationChannel(this)
                    // Re-queried after creation so that the caller gets the instance the system
                    // registered.
                    notificationManager.getNotificationChannel(channelId)
                }
    }

}
