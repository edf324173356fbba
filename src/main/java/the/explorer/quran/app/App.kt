/*
 * Sets up process-wide state when the app starts and holds the current recitation playback state.
 * onCreate initialises Settings and Downloader first, ahead of the steps that read and write
 * Settings. It then unpacks the bundled database on first run, runs one-time upgrade steps when
 * the stored version code is lower than the current one, and records install and update dates.
 * Last, it handles notification channels and applies the saved night mode. The player state and
 * repeat option setters notify their single optional listener only when the value actually
 * changes.
 */
package the.explorer.quran.app

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.AsyncTask
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import org.joda.time.DateTime
import retrofit2.Call
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.BaseResponse
import the.explorer.quran.app.apis.downloader.Downloader
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Chapter
import the.explorer.quran.app.db.entities.Reciter
import the.explorer.quran.app.enums.Environment
import the.explorer.quran.app.enums.NChannel
import the.explorer.quran.app.enums.RecitationPlayerState
import the.explorer.quran.app.enums.RepeatOption
import the.explorer.quran.app.enums.Theme
import the.explorer.quran.app.listeners.RecitationStateChangedListener
import the.explorer.quran.app.listeners.RepeatOptionChangedListener
import the.explorer.quran.app.utils.notExists
import the.explorer.quran.app.utils.Utils

class App : Application(), Configuration.Provider {
    companion object {
        val ENVIRONMENT = Environment.LIVE
        var wordsCounter = 0
        var tokensCounter = 0
        var totalUnequalArrays = 0
        /**
         * Fixed to false, so isInReleaseMode is always true and Crashlytics collection is switched
         * on in onCreate.
         */
        fun isInDebugMode() = false
        fun isInReleaseMode() = !isInDebugMode()
        val globalTestingList = mutableListOf<Any>()
        val globalTestingSet = mutableSetOf<Any>()
    }

    var recitationPlayerState: RecitationPlayerState = RecitationPlayerState.STOPPED
        set(state) {
            // Assigning the current value returns early, so setting STOPPED while already STOPPED
            // notifies nobody.
            if (field == state) {
                return
            }

            field = state
            recitationStateChangedListener?.onChanged(state)
        }
    /**
     * Holds one listener; assigning a new one replaces the old one.
     */
    var recitationStateChangedListener: RecitationStateChangedListener? = null

    var repeatOption: RepeatOption = RepeatOption.NONE
        set(value) {
            // Same rule as the player state: the listener hears only real changes.
            if (field == value) {
                return
            }

            field = value

            repeatOptionChangedListener?.onChanged(value)
        }
    var repeatOptionChangedListener: RepeatOptionChangedListener? = null

    var chapterBeingRecited: Chapter? = null
    var reciterReciting: Reciter? = null

    // WorkManager initializes itself on demand from this configuration.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isInReleaseMode())

        Settings.init(this)
        Downloader.init(this)

        // The database has to exist and DatabaseManager has to be initialised first, because the
        // upgrade steps run SQL through DatabaseManager.INSTANCE.
        initDb()
        // On an upgrade this stores the update date as now, so the null check that follows leaves
        // it unchanged.
        checkIfVersionChanged()
        setAppInstallDateIfRequired()

        createNotificationChannelsIfOreo()

        val selectedTheme = Settings.getSelectedTheme()

        val appCompatTheme = when (selectedTheme) {
            Theme.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            Theme.DARK -> AppCompatDelegate.MODE_NIGHT_YES
            Theme.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }

        AppCompatDelegate.setDefaultNightMode(appCompatTheme)
    }

    private fun initDb() {
        val databaseFile = getDatabasePath("QuranDatabase")
        // Creates the databases folder on a fresh install, so the zip can be written next to the
        // database file.
        databaseFile.parentFile.mkdirs()

        // On first start the bundled database is unpacked from the assets
        if (databaseFile.notExists()) {
            // The asset is copied into a temporary zip in the same folder, extracted there, and
            // the copy is deleted. Only then does DatabaseManager.init run.
            val zipFile = File(databaseFile.parentFile, "quran.zip")
            val inputStream = assets.open("db/quran.zip")
            val outputStream = FileOutputStream(zipFile)

            Utils.copyFile(inputStream, outputStream)

            Utils.unzip(zipFile, databaseFile.parentFile)

            zipFile.delete()
        }

        DatabaseManager.init(this)
    }

    private fun checkIfVersionChanged() {
        val currentVersionCode = Utils.getVersionCode(this)
        val previousVersionCode = Settings.previousVersionCode

        // A stored value of -1 skips every upgrade step. The current code is still saved below, so
        // the next start compares against it.
        if (previousVersionCode != -1L && previousVersionCode < currentVersionCode) {
            Settings.setShowRatedUsView(true)
            Settings.setAppUpdateDate(DateTime.now())

            // Picks the first listed version at or above the previous code. For example, a
            // previous code of 70 first matches 88 at index 2, so steps 2 to 5 run. A previous
            // code of 134 matches nothing, and no step runs.
            val versionsToCheckFor = listOf(34L, 66L, 88L, 96L, 100L, 133L)
            for ((index, version) in versionsToCheckFor.withIndex()) {
                if (previousVersionCode <= version) {
                    codeToExecuteOnUpdateIfAny(versionsToCheckFor, index)
                    break
                }
            }
        }

        Settings.previousVersionCode = currentVersionCode
    }

    private fun codeToExecuteOnUpdateIfAny(
        previousVersion: List<Long>,
        indexToCheck: Int
    ) {
        var indexToCheck = indexToCheck
        // Runs the update steps of every version from the first one not yet applied onwards
        while (indexToCheck != -1 && indexToCheck <= previousVersion.lastIndex) {
            when (indexToCheck) {
                0 -> HttpClient.Requester(true).getAllReciters()
                1 -> {
                    // The flag is cleared first and set back to true only in the success callback,
                    // so a failed request leaves the notification disabled.
                    Settings.setDailyVerseNotificationEnabled(false)
                    HttpClient.Requester(true).enableDisableDailyVerseNotification(
                        Settings.firebaseToken,
                        true,
                        object : ApiCallback<BaseResponse>() {
                            override fun success(
                                call: Call<BaseResponse>,
                                response: BaseResponse
                            ) {
                                Settings.setDailyVerseNotificationEnabled(true)
                            }
                        }
                    )

                    // Queued on the serial executor, so the SQL runs off the calling thread and in
                    // the order it was queued, including after the statements of later steps.
                    AsyncTask.SERIAL_EXECUTOR.execute {
                        DatabaseManager.INSTANCE.execute(
                            "UPDATE 'Verse' SET text_indopak = REPLACE(text_indopak, '\uFD3F', '') WHERE text_indopak LIKE '%\uFD3F%';"
                        )
                    }
                }
                2 -> {
                    AsyncTask.SERIAL_EXECUTOR.execute {
                        DatabaseManager.INSTANCE.execute(
                            "UPDATE 'WordByWordTranslation' SET root = 'أله' WHERE word_by_word_translationID = 58211;"
                        )
                    }
                }
                3 -> Settings.removeAllPreferencesToBeRemoved()
                4 -> {
                    Settings.removeAllPreferencesToBeRemoved()
                    Settings.isInitialSettingsScreenShown = true

                    AsyncTask.SERIAL_EXECUTOR.execute {
                        // Marks the links of collections that are already deleted as deleted and
                        // unsynced.
                        DatabaseManager.INSTANCE.execute("UPDATE CollectionVerseRelation SET is_deleted = 1, is_synced = 0 WHERE collection_id IN (SELECT collectionID FROM Collection WHERE is_deleted = 1)")
                        val stream = assets.open("db/GrammarQueries.txt")
                        // Runs each line of the asset as one statement. use closes the reader even
                        // if a statement throws.
                        BufferedReader(InputStreamReader(stream)).use { reader ->
                            while (true) {
                                val line = reader.readLine() ?: break
                                DatabaseManager.INSTANCE.execute(line)
                            }
                        }
                    }
                }
                5 -> Settings.removeAllPreferencesToBeRemoved()
            }
            ++indexToCheck
        }
    }

    private fun setAppInstallDateIfRequired() {
        val currentDate = DateTime.now()

        // Both dates are written only when missing, so values saved on earlier starts are kept.
        if (Settings.getAppInstallDate() == null) {
            Settings.setAppInstallDate(currentDate)
        }

        if (Settings.getAppUpdateDate() == null) {
            Settings.setAppUpdateDate(currentDate)
        }
    }

    private fun createNotificationChannelsIfOreo() {
        // Notification channels need Oreo, so older devices skip this method.
        if (!Utils.hasOreo()) {
            return
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (notificationChannel in NChannel.values()) {
            // Channels flagged for deletion are removed by id. Every other channel goes through
            // getChannel with the app context.
            if (notificationChannel.shouldDelete) {
                notificationManager.deleteNotificationChannel(notificationChannel.channelId)
            } else {
                notificationChannel.getChannel(this)
            }
        }
    }
}
