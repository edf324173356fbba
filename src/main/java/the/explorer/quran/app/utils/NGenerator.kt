/*
 * Builds notifications and, except for recitation, posts them: a Firebase push message, a daily
 * verse and a fixed reminder. Each posting method fills a BigTextStyle and a
 * NotificationCompat.Builder on an NChannel channel. It attaches a PendingIntent that opens
 * HomeActivity, then hands the result to NotificationManager under an id taken from the current
 * time. The recitation method returns its Notification instead of posting it. Its play/pause and
 * stop actions send intents to RecitationService, chosen from the App's current player state.
 */
package the.explorer.quran.app.utils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.RemoteMessage

import kotlin.random.Random

import org.joda.time.DateTime

import the.explorer.quran.app.App
import the.explorer.quran.app.R
import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.enums.NChannel
import the.explorer.quran.app.enums.RecitationPlayerState
import the.explorer.quran.app.exceptions.NotHandledException
import the.explorer.quran.app.services.RecitationService
import the.explorer.quran.app.ui.activities.HomeActivity

/**
 * Holds no state; each method reads what it needs from its arguments and the application context,
 * so the methods can be called in any order.
 */
object NGenerator {

    /**
     * Nothing is posted when the message has no notification part or lacks a title or body: each
     * `?.apply { } ?: return` yields null then and leaves the function. The fixed notificationId
     * is only the PendingIntent request code, so with FLAG_CANCEL_CURRENT each call replaces the
     * intent made under that code by the previous call.
     */
    fun generateFirebaseMessageNotification(context: Context, remoteMessage: RemoteMessage) {
        val notificationId = 39217
        val bigTextStyle = NotificationCompat.BigTextStyle()
        remoteMessage.notification?.title?.apply {
            bigTextStyle.setBigContentTitle(this)
        } ?: return
        remoteMessage.notification?.body?.apply {
            bigTextStyle.bigText(this)
        } ?: return
        val contentIntent = PendingIntent.getActivity(
            context,
            notificationId,
            Intent(context, HomeActivity::class.java),
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        // The posted id is the current millis truncated to Int, keeping only its low 32 bits, so
        // it can be negative. Calls at different milliseconds normally get different ids, so push
        // notifications stack instead of replacing each other.
        val notificationBuilder =
            NotificationCompat.Builder(context, NChannel.MISC.channelId)
        val notification =
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent).setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_default_notification).apply {
                    // These returns leave the whole function, not just the apply block, because
                    // the lambdas are inline; title and body go onto the builder as well as onto
                    // the big-text style.
                    remoteMessage.notification?.title?.apply {
                        setContentTitle(this)
                    } ?: return
                    remoteMessage.notification?.body?.apply {
                        setContentText(this)
                    } ?: return
                }.setColor(ContextCompat.getColor(context, R.color.independent_indigo))
                .setStyle(bigTextStyle).build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(
            DateTime.now().millis.toInt(),
            notification
        )
    }

    /**
     * The player state is read once from App here. The helper functions, the action icon and the
     * label all use that same snapshot, so the notification has to be rebuilt after the state
     * changes to show the matching button.
     */
    fun createRecitationNotification(
        context: Context,
        alphaArabicName: String,
        verseId: Int,
        verseNo: Int
    ): Notification {
        val recitationPlayerState =
            (context.applicationContext as App).recitationPlayerState

        // Maps the snapshot to the action the button triggers: PLAYING gives pause, PAUSED gives
        // resume, STOPPED gives start, and any other state leaves the action null. Request codes
        // 23418 here and 23417 for the kill intent differ, so FLAG_CANCEL_CURRENT on one leaves
        // the other intact.
        fun getPlayPauseIntent(context: Context) =
            PendingIntent.getService(
                context,
                23418,
                Intent(context, RecitationService::class.java).apply {
                    action = when (recitationPlayerState) {
                        RecitationPlayerState.PLAYING -> {
                            "ACTION_PAUSE_RECITATION_IN_SERVICE"
                        }
                        RecitationPlayerState.PAUSED -> {
                            "ACTION_RESUME_RECITATION_IN_SERVICE"
                        }
                        RecitationPlayerState.STOPPED -> {
                            "ACTION_START_RECITATION_IN_SERVICE"
                        }
                        else -> {
                            null
                        }
                    }
                },
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        fun getKillAction(context: Context) =
            PendingIntent.getService(
                context,
                23417,
                Intent(context, RecitationService::class.java).apply {
                    action = "ACTION_KILL_RECITATION_SERVICE"
                },
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        val notification = NotificationCompat.Builder(context, NChannel.RECITATION.channelId)
        // When verseId is -1 the text is the fixed "Bismillah" label and verseNo is ignored.
        // setShowActionsInCompactView(0, 1) refers to the actions in the order added: play/pause
        // is index 0 and stop is index 1.
        return notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSmallIcon(R.drawable.ic_headset)
            .setShowWhen(false).setContentTitle(alphaArabicName).setContentText(
                if (verseId == -1) {
                    "Bismillah"
                } else {
                    context.getString(R.string.verse_no_being_recited, verseNo)
                }
            ).setOngoing(true).setOnlyAlertOnce(true)
            .setColor(ContextCompat.getColor(context, R.color.independent_indigo))
            .addAction(
                when (recitationPlayerState) {
                    // States other than PLAYING, PAUSED and STOPPED throw NotHandledException
                    // while building. The icon argument is evaluated before the label and the
                    // intent, so that throw comes first. For example, PAUSED yields the play icon
                    // and "Play", matching its resume action.
                    RecitationPlayerState.PLAYING -> R.drawable.ic_pause
                    RecitationPlayerState.PAUSED,
                    RecitationPlayerState.STOPPED -> R.drawable.ic_play
                    else -> throw NotHandledException(
                        "RecitationPlayerState $recitationPlayerState not handled"
                    )
                },
                when (recitationPlayerState) {
                    RecitationPlayerState.PLAYING -> "Pause"
                    RecitationPlayerState.PAUSED,
                    RecitationPlayerState.STOPPED -> "Play"
                    else -> throw NotHandledException(
                        "RecitationPlayerState $recitationPlayerState not handled"
                    )
                },
                getPlayPauseIntent(context)
            ).addAction(R.drawable.ic_stop, "Stop", getKillAction(context))
            .setStyle(androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1))
            .build()
    }

    /**
     * Throws if the verse's chapters list is null (the !!) or empty ([0]), since the title uses
     * the first chapter's alphaArabicName.
     */
    fun generateVerseOfTheDayNotification(context: Context, verseWrapper: VerseWrapper) {
        val verse = verseWrapper.verse.preferredVerse
        val translation = verseWrapper.getReadableEnabledTranslations(
            context = context
        )
        // For example, chapterNo 2 and verseNo 255 give "2:255", so the title is the chapter name
        // followed by "(2:255)".
        val verseNumber = "${verseWrapper.verse.chapterNo}:${verseWrapper.verse.verseNo}"
        val title = "${verseWrapper.verse.chapters!![0].alphaArabicName} ($verseNumber)"
        // The verse and its translations are separated by one blank line, and the same string
        // serves as both the collapsed text and the expanded big text.
        val text = verse + "\n\n" + translation
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.bigText(text)
        // Create a notification content intent
        val contentIntent = Intent(context, HomeActivity::class.java).run {
            // HomeActivity receives the verse id in the DAILY_VERSE_ID extra. The request code is
            // drawn from 1000 to 5999 by a time-seeded Random, so a later verse notification
            // usually gets a different code and does not cancel the intent and extra of an earlier
            // one.
            putExtra("DAILY_VERSE_ID", verseWrapper.verse.id)
            PendingIntent.getActivity(
                context,
                Random(DateTime.now().millis).nextInt(1000, 6000),
                this,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        }

        // Create a notification builder for the verse of the day notification channel
        val notificationBuilder =
            NotificationCompat.Builder(context, NChannel.VERSE_OF_THE_DAY_2.channelId)

        // Configure the notification
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(contentIntent) // Target activity to open
            .setAutoCancel(true) // Close the notification on click
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setSmallIcon(R.drawable.ic_default_notification)
            .setContentTitle(title) // Content of the notification
            .setContentText(text)
            .setColor(ContextCompat.getColor(context, R.color.independent_indigo))
            .setStyle(bigTextStyle)
        // Create a notification manager
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Build and show the notification
        notificationManager.notify(
            DateTime.now().millis.toInt(),
            notificationBuilder.build()
        )
    }

    /**
     * Unlike the verse notification, the request code is a fixed 59337. The posted id still comes
     * from the clock, so successive reminders appear as separate notifications.
     */
    fun generateAppNotUsedNotification(context: Context) {
        val notificationId = 59337

        val contentIntent = PendingIntent.getActivity(
            context,
            notificationId,
            Intent(context, HomeActivity::class.java),
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        val title = "reader.example misses you!"
        // Three lines joined by newlines: an escaped line, its English rendering and the citation.
        // The same string feeds both the collapsed text and the big-text style.
        val text = "\u0641\u064e\u0627\u0642\u0652\u0631\u064e\u0621\u064f\u0648\u0627 \u0645\u064e\u0627 \u062a\u064e\u064a\u064e\u0633\u0651\u064e\u0631\u064e \u0645\u0650\u0646\u064e \u0627\u0644\u0652\u0642\u064f\u0631\u0652\u0622\u0646\u0650\u064f\n" +
                "So recite what is easy [for you] of the Qur'an.\n" +
                "Al-Muzzammil (73:20)"
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.bigText(text)
        val notificationBuilder =
            NotificationCompat.Builder(context, NChannel.REMINDER_2.channelId)

        // The priority and sound set here only take effect on devices without notification
        // channels; on newer ones the REMINDER_2 channel's own settings decide.
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(contentIntent) // Target activity to open
            .setAutoCancel(true) // Close the notification on click
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setSmallIcon(R.drawable.ic_default_notification)
            .setContentTitle(title) // Content of the notification
            .setContentText(text)
            .setColor(ContextCompat.getColor(context, R.color.independent_indigo))
            .setStyle(bigTextStyle)
        // Create a notification manager
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Build and show the notification
        notificationManager.notify(
            DateTime.now().millis.toInt(),
            notificationBuilder.build()
        )
    }
}
