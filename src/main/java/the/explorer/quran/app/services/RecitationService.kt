/*
 * Runs verse-by-verse audio recitation as an Android started service: onStartCommand turns intent
 * actions into start, pause, resume, stop, cancel-download or kill calls, and the inner
 * RecitationPlayer does the work. A start command loads the chapter's verse list and the reciter
 * from intent extras. reciteVerseAtIndex then asks prepareForRecitation for the verse file, which
 * downloads and unzips a chunk when the file is absent, and plays the file with a MediaPlayer.
 * When a verse finishes, the completion listener picks the next index from the app-wide repeat
 * option; running past the end either repeats the chapter or loads the next chapter on a
 * background thread and posts back to the handler. Shared state lives in currentVerse,
 * currentDownloading and the app's recitationPlayerState, and each change reaches the UI through
 * local broadcasts and one foreground notification.
 */
package the.explorer.quran.app.services

import android.animation.ValueAnimator
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Handler
import android.os.IBinder
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.downloader.Error
import com.downloader.Progress
import java.io.File
import java.io.FileNotFoundException
import net.lingala.zip4j.exception.ZipException
import the.explorer.quran.app.App
import the.explorer.quran.app.R
import the.explorer.quran.app.apis.downloader.Downloader
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Reciter
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.enums.RecitationPlayerState
import the.explorer.quran.app.enums.RepeatOption
import the.explorer.quran.app.listeners.DownloadListener
import the.explorer.quran.app.listeners.RepeatOptionChangedListener
import the.explorer.quran.app.utils.NGenerator
import the.explorer.quran.app.utils.QLog
import the.explorer.quran.app.utils.Utils
import the.explorer.quran.app.utils.constants.Constants
import the.explorer.quran.app.utils.notExists

class RecitationService : Service() {
    /**
     * Animates a 0 to 100 progress value over the verse's remaining playing time. It is cancelled
     * on pause and stop, and a new one is built on resume.
     */
    private var recitationProgressAnimator: ValueAnimator? = null
    /**
     * The verse being recited or waiting to be recited. Only reciteVerseAtIndex sets it, and only
     * for non-DOWNLOADING requests. stop clears it, and onCancel clears it when its chunk download
     * is cancelled. While it is null, pauseRecitation and resumeRecitation do nothing.
     */
    private var currentVerse: VerseWithChapter? = null
    /**
     * Set by cancelDownloading and reset in onCancel once the stop path has run.
     */
    private var isDownloadingCancelledByUser = false
    /**
     * Every startForeground call uses this one id, so each call replaces the same notification.
     */
    private val notificationId = 48602
    /**
     * Created while the service is constructed, so work posted from the thread pool comes back to
     * the looper of that thread.
     */
    private val handler = Handler()
    private val recitationPlayer = RecitationPlayer()
    /**
     * Ordered entries of the chapter being recited. An entry with id -1 is the bismillah, which is
     * why several checks read index 1 as the first real verse.
     */
    private val allVersesInChapter = mutableListOf<VerseWithChapter>()
    private var reciter: Reciter? = null
    private var lastAnimatorValue: Float? = null  // this value will be used to continue updating progress from the progress where it was paused.
    /**
     * True while onChanged's cancel-and-reprepare work is in flight. onCancel returns early while
     * it is set, so a cancellation caused by onChanged neither stops nor restarts recitation.
     */
    private var isRepeatOptionChanged = false
    /**
     * The verse whose chunk is downloading. It is set when a download starts or resumes, and
     * cleared on completion, cancel or error.
     */
    private var currentDownloading: DownloadingObject? = null

    companion object {
        /**
         * Actions handled by onStartCommand; each one maps to exactly one service method.
         */
        const val ACTION_PAUSE_RECITATION_IN_SERVICE = "ACTION_PAUSE_RECITATION_IN_SERVICE"
        const val ACTION_RESUME_RECITATION_IN_SERVICE = "ACTION_RESUME_RECITATION_IN_SERVICE"
        const val ACTION_STOP_RECITATION_IN_SERVICE = "ACTION_STOP_RECITATION_IN_SERVICE"
        const val ACTION_KILL_RECITATION_SERVICE = "ACTION_KILL_RECITATION_SERVICE"
        const val ACTION_CANCEL_DOWNLOADING_IN_SERVICE = "ACTION_CANCEL_DOWNLOADING_IN_SERVICE"
        const val ACTION_START_RECITATION_IN_SERVICE = "ACTION_START_RECITATION_IN_SERVICE"

        // Local Broadcast constants
        const val ACTION_RECITATION_STARTED_IN_SERVICE = "ACTION_RECITATION_STARTED_IN_SERVICE"
        const val ACTION_RECITATION_RESUMED_IN_SERVICE = "ACTION_RECITATION_RESUMED_IN_SERVICE"
        const val ACTION_RECITATION_PAUSED_IN_SERVICE = "ACTION_RECITATION_PAUSED_IN_SERVICE"
        const val ACTION_RECITATION_STOPPED_IN_SERVICE = "ACTION_RECITATION_STOPPED_IN_SERVICE"
        const val ACTION_RECITATION_PROGRESS_IN_SERVICE = "ACTION_RECITATION_PROGRESS_IN_SERVICE"
        const val DATA_RECITATION_PROGRESS_IN_SERVICE = "DATA_RECITATION_PROGRESS_IN_SERVICE"
        const val DATA_RECITATION_PROGRESS_CHAPTER_NO_IN_SERVICE = "DATA_RECITATION_PROGRESS_CHAPTER_NO_IN_SERVICE"
        const val DATA_RECITATION_PROGRESS_VERSE_NO_IN_SERVICE = "DATA_RECITATION_PROGRESS_VERSE_NO_IN_SERVICE"
        const val ACTION_RECITATION_DOWNLOADING_PROGRESS_IN_SERVICE = "ACTION_RECITATION_DOWNLOADING_PROGRESS_IN_SERVICE"
        const val DATA_RECITATION_DOWNLOADING_PROGRESS_IN_SERVICE = "DATA_RECITATION_DOWNLOADING_PROGRESS_IN_SERVICE"
        const val ACTION_RECITATION_ERROR_WHILE_DOWNLOADING_IN_SERVICE = "ACTION_RECITATION_ERROR_WHILE_DOWNLOADING_IN_SERVICE"
        const val ACTION_VERSE_RECITATION_STARTED = "ACTION_VERSE_RECITATION_STARTED"      // chapterNo and verseNo are sent as extra with this action
        const val ACTION_VERSE_RECITATION_ENDED = "ACTION_VERSE_RECITATION_ENDED"      // chapterNo and verseNo are sent as extra with this action
        const val DATA_RECITING_CHAPTER_NO = "DATA_RECITING_CHAPTER_NO"
        const val DATA_RECITING_VERSE_NO = "DATA_RECITING_VERSE_NO"
        const val ACTION_RECITATION_UNKNOWN_ERROR_IN_SERVICE = "ACTION_RECITATION_UNKNOWN_ERROR_IN_SERVICE"
        /**
         * Carries the formatted error text that resume builds when the remaining duration comes
         * out negative.
         */
        const val DATA_RECITATION_UNKNOWN_ERROR_IN_SERVICE_EMAIL_BODY = "DATA_RECITATION_UNKNOWN_ERROR_IN_SERVICE_EMAIL_BODY"
        const val ACTION_RECITATION_INTERNET_ERROR_IN_SERVICE = "ACTION_RECITATION_INTERNET_ERROR_IN_SERVICE"

        /**
         * Broadcast after the next chapter's verses are loaded and recitation of it has begun; the
         * extra is the new chapter number.
         */
        const val ACTION_RECITATION_OF_CHAPTER_COMPLETED_IN_SERVICE = "ACTION_RECITATION_OF_CHAPTER_COMPLETED_IN_SERVICE"
        const val DATA_RECITATION_OF_CHAPTER_COMPLETED_IN_SERVICE = "DATA_RECITATION_OF_CHAPTER_COMPLETED_IN_SERVICE"

        /**
         * Extra keys read by startRecitation: a serialized Array of VerseWithChapter, a serialized
         * Reciter and a start index that defaults to 0.
         */
        const val DATA_SEND_RECITER_TO_SERVICE = "DATA_SEND_RECITER_TO_SERVICE"
        const val DATA_SEND_ALL_VERSES = "DATA_SEND_ALL_VERSES"
        const val DATA_SEND_INDEX_FOR_STARTING_RECITATION_FROM = "DATA_SEND_INDEX_FOR_STARTING_RECITATION_FROM"

    }

    override fun onCreate() {
        super.onCreate()
        // The listener is registered on the app object and removed in onDestroy. It sets
        // isRepeatOptionChanged first, and every exit path clears the flag, either at once or from
        // inside the cancellation callback.
        app().repeatOptionChangedListener = object : RepeatOptionChangedListener {
            override fun onChanged(repeatOption: RepeatOption?) {
                isRepeatOptionChanged = true
                // Only NONE and REPEAT_CHAPTER can leave the running download useless. Any other
                // value, null included, just clears the flag.
                when (repeatOption) {
                    RepeatOption.NONE,
                    RepeatOption.REPEAT_CHAPTER -> {
                        when (repeatOption) {
                            RepeatOption.NONE -> {
                                // If nothing is reciting there is nothing to compare, so the flag
                                // is cleared and the listener returns.
                                val chunkNoOfRecitingVerse = reciter!!.getChunkNoOfGivenVerse(currentVerse ?: run { isRepeatOptionChanged = false; return })
                                val currentDownloading = currentDownloading
                                // The listener also returns with the flag cleared when no download
                                // is running.
                                val lastDownloadingVerse = if (currentDownloading == null) { isRepeatOptionChanged = false; return } else currentDownloading.downloadingVerse
                                val chunkNoOfDownloadingVerse = reciter!!.getChunkNoOfGivenVerse(lastDownloadingVerse!!)
                                // Example: while chunk 5 is reciting, a download of chunk 5 or 6
                                // is kept. A download of chunk 8 or chunk 3 makes the condition
                                // true, and that download is cancelled.
                                if (chunkNoOfRecitingVerse != chunkNoOfDownloadingVerse && chunkNoOfRecitingVerse + 1 != chunkNoOfDownloadingVerse) {

                                    // The downloading chunk is neither the reciting one nor the next one, so cancel it and prepare the chunk after the reciting one.
                                    Downloader.cancelAll {
                                        // This runs once the cancellation finishes. The verse is
                                        // loaded from the database off the main thread, and its
                                        // preparation is posted back through handler.
                                        val firstVerseInChunkNo = reciter!!.getFirstVerseIdInChunkNo(chunkNoOfRecitingVerse + 1)
                                        AsyncTask.THREAD_POOL_EXECUTOR.execute {
                                            val verseToRecite = DatabaseManager.INSTANCE.loadVerseById(firstVerseInChunkNo)
                                            handler.post {
                                                // Passes DOWNLOADING as the state to set if a
                                                // download starts, so only a fetch is requested. The
                                                // callback starts recitation only when the state has
                                                // meanwhile become DOWNLOADING_FOR_PLAYING.
                                                recitationPlayer.prepareForRecitation(reciter!!, verseToRecite, RecitationPlayerState.DOWNLOADING) { _, _ ->
                                                    if (app().recitationPlayerState == RecitationPlayerState.DOWNLOADING_FOR_PLAYING) { // then only start to recite, other wise, if its just a downloading, then no need to start recitation.
                                                        val index = allVersesInChapter.indexOf(verseToRecite)
                                                        // Passing the list size for an unknown verse sends
                                                        // reciteVerseAtIndex into its end-of-chapter branch.
                                                        recitationPlayer.reciteVerseAtIndex(if (index == -1) allVersesInChapter.size else index)
                                                        // index == -1 when the prepared verse is not in the current chapter.
                                                    }
                                                    isRepeatOptionChanged = false
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    isRepeatOptionChanged = false
                                }
                            }
                            RepeatOption.REPEAT_CHAPTER -> {
                                // Nothing to do if no downloading is going on.
                                val chapterNoOfCurrentDownloading = currentDownloading?.downloadingVerse?.chapterNo ?: run { isRepeatOptionChanged = false; return }
                                // If the download already belongs to the reciting chapter, the
                                // wrap-around will need it, so it is kept.
                                val chapterNoOfCurrentRecitingVerse = currentVerse?.chapterNo
                                if (chapterNoOfCurrentDownloading == chapterNoOfCurrentRecitingVerse) {
                                    isRepeatOptionChanged = false
                                    return
                                }
                                // Cancel the downloading that is going on currently, and then prepare the first verse (including bismillah) of the current chapter

                                Downloader.cancelAll {

                                    // Uses the same rule as the completion listener's
                                    // REPEAT_CHAPTER wrap-around: index 1 when the chapter is
                                    // flagged doesNotHaveBismillah, and index 0 otherwise.
                                    val indexOfVerseToPrepare = if (currentVerse?.chapters?.get(0)?.doesNotHaveBismillah == true) 1 else 0
                                    val verseToRecite = allVersesInChapter[indexOfVerseToPrepare]
                                    // The file is downloaded only when it is absent. Because the
                                    // DOWNLOADING state is passed, reciteVerseAtIndex leaves
                                    // currentVerse unchanged.
                                    if (!isVersePrepared(reciter!!, verseToRecite)) {
                                        recitationPlayer.reciteVerseAtIndex(indexOfVerseToPrepare, RecitationPlayerState.DOWNLOADING)
                                        // Reason: just prepare for recitation
                                    }
                                    isRepeatOptionChanged = false
                                }
                            }
                            else -> {
                            }
                        }
                    }
                    else -> isRepeatOptionChanged = false
                }
            }
        }
    }

    /**
     * Binding is refused, so clients control the service only through start intents and learn its
     * state from local broadcasts.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * The app object stops holding this listener before the player is released. stop(true) also
     * cancels any running download.
     */
    override fun onDestroy() {
        app().repeatOptionChangedListener = null
        recitationPlayer.stop(true)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without an intent there is no command to run, so the service stops itself.
        if (intent == null) {
            stopSelf()
            return START_NOT_STICKY
        }
        // Null and unknown actions are ignored. START_NOT_STICKY keeps the system from recreating
        // the service after killing it.
        val action = intent.action
        if (action != null) {
            when (action) {
                ACTION_KILL_RECITATION_SERVICE -> killRecitationService()
                ACTION_PAUSE_RECITATION_IN_SERVICE -> pauseRecitation()
                ACTION_RESUME_RECITATION_IN_SERVICE -> resumeRecitation()
                ACTION_STOP_RECITATION_IN_SERVICE -> stopRecitation()
                ACTION_CANCEL_DOWNLOADING_IN_SERVICE -> cancelDownloading()
                ACTION_START_RECITATION_IN_SERVICE -> startRecitation(intent)
                else -> {
                }
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Each extra is optional. When one is absent, the previous verse list or reciter stays in
     * place, and the index defaults to 0.
     */
    private fun startRecitation(
        intent: Intent
    ) {
        if (intent.hasExtra(DATA_SEND_ALL_VERSES)) {
            allVersesInChapter.clear()
            allVersesInChapter.addAll(intent.getSerializableExtra(DATA_SEND_ALL_VERSES) as Array<VerseWithChapter>)
        }
        if (intent.hasExtra(DATA_SEND_RECITER_TO_SERVICE)) {
            this.reciter = intent.getSerializableExtra(DATA_SEND_RECITER_TO_SERVICE) as Reciter
        }
        val indexOfVerseToRecite = intent.getIntExtra(DATA_SEND_INDEX_FOR_STARTING_RECITATION_FROM, 0)
        // Uses the default DOWNLOADING_FOR_PLAYING state, so currentVerse is set and playback
        // follows as soon as the file exists.
        recitationPlayer.reciteVerseAtIndex(indexOfVerseToRecite)
    }

    private fun pauseRecitation() {
        if (currentVerse == null) {
            return
        }
        // RecitationPlayer.pause throws unless the state is PLAYING. In any other state, only the
        // notification is refreshed.
        if (app().recitationPlayerState == RecitationPlayerState.PLAYING) {
            recitationPlayer.pause()
        }
        // startForeground with the shared id refreshes the notification and keeps the service in
        // the foreground.
        val notification = NGenerator.createRecitationNotification(
            this,
            currentVerse!!.chapters!![0].alphaArabicName,
            currentVerse!!.id,
            currentVerse!!.verseNo
        )
        startForeground(notificationId, notification)
    }

    private fun resumeRecitation() {
        if (currentVerse == null) {
            return
        }
        // resume throws unless the state is PAUSED, hence the check.
        if (app().recitationPlayerState == RecitationPlayerState.PAUSED) {
            recitationPlayer.resume()
        }
        // When the verse carries no chapter list, the notification falls back to a label built
        // from the chapter number.
        val notification = NGenerator.createRecitationNotification(
            this,
            currentVerse!!.chapters?.get(0)?.alphaArabicName ?: "Chapter ${currentVerse!!.chapterNo}",
            currentVerse!!.id,
            currentVerse!!.verseNo
        )
        startForeground(notificationId, notification)
    }

    private fun cancelDownloading() {
        // The flag is read and reset in the download listener's onCancel.
        isDownloadingCancelledByUser = true
        Downloader.cancelAll()
    }

    fun stopRecitation(stopAnyDownloadingAlso: Boolean = true) {
        // The verse details are captured before stop runs, because stop clears currentVerse.
        val chapterArabicNameOfCurrentReciting = currentVerse?.chapters?.get(0)?.alphaArabicName
        val verseIdOfCurrentReciting = currentVerse?.id
        val verseNoOfCurrentReciting = currentVerse?.verseNo
        // Passing false lets a chunk download keep running after playback halts. The completion
        // listener does this while the next file is still downloading.
        recitationPlayer.stop(stopAnyDownloadingAlso)
        // The notification is refreshed only when a verse was active; otherwise the existing
        // notification is left as it is.
        if (chapterArabicNameOfCurrentReciting != null && verseIdOfCurrentReciting != null && verseNoOfCurrentReciting != null) {
            val notification = NGenerator.createRecitationNotification(
                this,
                chapterArabicNameOfCurrentReciting,
                verseIdOfCurrentReciting,
                verseNoOfCurrentReciting
            )
            startForeground(notificationId, notification)
        }
    }

    /**
     * Error paths call this as well, so any failure that reaches here both releases the player and
     * ends the service.
     */
    fun killRecitationService() {
        stopRecitation()
        stopSelf()
    }

    fun log(text: String) {
        QLog.log(text)
    }

    /**
     * Verse id -1 selects the reciter's bismillah file. Every other id maps to that verse's own
     * file.
     */
    private fun getFileFromVerse(reciter: Reciter, verse: Verse): File {
        return when (verse.id) {
            -1 -> reciter.getBismillahLocalFile(this)
            else -> reciter.getVerseLocalFile(this, verse)
        }
    }

    /**
     * Uses the same id -1 rule as getFileFromVerse, but for the download link.
     */
    private fun getDownloadLinkFromVerse(reciter: Reciter, verse: Verse): String {
        return when (verse.id) {
            -1 -> reciter.bismillahDownloadLink
            else -> reciter.getVerseDownloadLink(verse)
        }
    }

    /**
     * A verse counts as prepared only when its local file exists; neither the file's size nor its
     * content is checked.
     */
    fun isVersePrepared(reciter: Reciter, verse: Verse): Boolean {
        val fileDummyVerse = getFileFromVerse(reciter, verse)
        return fileDummyVerse.exists()
    }

    /**
     * The broadcasts stay inside this app's process.
     */
    fun sendLocalBroadcast(intent: Intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * The App instance holds the shared player state, the repeat option and the repeat-option
     * listener.
     */
    fun app(): App = application as App

    /**
     * Wraps the verse being downloaded; chunk numbers are derived from it to decide whether a
     * download is kept or cancelled.
     */
    inner class DownloadingObject(
        val downloadingVerse: Verse
    )

    /**
     * Owns the MediaPlayer and reads and writes the outer service's fields directly. Database and
     * chapter loads run on AsyncTask's pool, and their results are posted back through handler.
     */
    inner class RecitationPlayer {

        /**
         * Recites the verse at the given index of allVersesInChapter, preparing (downloading) its file first if required.
         * When the index is past the last verse, the chapter is repeated or the next chapter is loaded, depending on the repeat option.
         */
        fun reciteVerseAtIndex(indexOfVerseToBeRecited: Int, recitationPlayerStateToDownload: RecitationPlayerState = RecitationPlayerState.DOWNLOADING_FOR_PLAYING) {
            // An empty list has nothing to index, so the call does nothing.
            if (allVersesInChapter.isEmpty()) {
                return
            }
            // check if all verses have been completed in the chapter
            if (indexOfVerseToBeRecited > allVersesInChapter.lastIndex) {
                // Past the end of the list, REPEAT_CHAPTER restarts at index 0. If no verse is
                // reciting, the call ends. Otherwise the next chapter is loaded.
                val currentlyReciting = currentVerse
                when {
                    app().repeatOption == RepeatOption.REPEAT_CHAPTER -> {
                        reciteVerseAtIndex(0)
                    }
                    currentlyReciting == null -> return
                    else -> {
                        // Recitation is stopped first so the player is released. After the last
                        // chapter, when chapterNo + 1 exceeds Constants.TOTAL_CHAPTERS, recitation
                        // stays stopped.
                        val newChapterToRecite = currentlyReciting.chapterNo + 1
                        stopRecitation()
                        return if (newChapterToRecite > Constants.TOTAL_CHAPTERS) return else {
                            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                                // The chapter is loaded off the main thread, and the list is
                                // swapped inside handler.post, so allVersesInChapter only changes
                                // on the handler's thread.
                                val versesOfNewChapter = Utils.loadAllVersesOfGivenChapterNoAndAddBismillahIfNecessary(reciter!!, newChapterToRecite)
                                handler.post {
                                    allVersesInChapter.clear()
                                    allVersesInChapter.addAll(versesOfNewChapter)
                                    // Example: after the last verse of chapter 2, chapter 3 is
                                    // loaded, recitation starts at its index 0, and the broadcast
                                    // carries 3.
                                    reciteVerseAtIndex(0)
                                    sendLocalBroadcast(Intent(ACTION_RECITATION_OF_CHAPTER_COMPLETED_IN_SERVICE).putExtra(DATA_RECITATION_OF_CHAPTER_COMPLETED_IN_SERVICE, newChapterToRecite))
                                }
                            }
                        }
                    }
                }
                return
            }
            val verseToBeRecited = allVersesInChapter[indexOfVerseToBeRecited]
            // A DOWNLOADING request only fetches a file, so it must not change which verse counts
            // as reciting.
            if (recitationPlayerStateToDownload != RecitationPlayerState.DOWNLOADING) {
                currentVerse = verseToBeRecited
            }
            // The callback runs once the file exists, either at once or after download and unzip.
            prepareForRecitation(reciter!!, verseToBeRecited, recitationPlayerStateToDownload) { _, fileToBeRecited ->
                if (fileToBeRecited.notExists()) {
                    // Preparation reported success but the file is missing, so the error is logged
                    // and the service shuts down.
                    logFileNotFoundExceptionAndStopEverything(fileToBeRecited, verseToBeRecited, reciter!!)
                    return@prepareForRecitation
                }
                log("Playing ${fileToBeRecited.name}")
                if (currentDownloading != null) {
                    // Check if the difference of the chunk no of current downloading and reciting verse is greater than 1 or no
                    val currentRecitingChunkNo = reciter!!.getChunkNoOfGivenVerse(if (verseToBeRecited.id == -1) allVersesInChapter[1] else verseToBeRecited)
                    // Example: reciting chunk 4 while chunk 5 downloads gives 1, and playback goes
                    // on. Chunk 7 gives 3 and chunk 2 gives -2; both cancel the download and
                    // return before playback is set up, leaving the restart to the listener's
                    // onCancel.
                    val difOfChunkNo = reciter!!.getChunkNoOfGivenVerse(currentDownloading!!.downloadingVerse) - currentRecitingChunkNo
                    if (difOfChunkNo > 1 || difOfChunkNo < 0) { // Cancel all downloading chunk no which are not needed
                        Downloader.cancelAll()
                        return@prepareForRecitation
                    }
                }
                // One MediaPlayer is reused across verses. reset clears the previous source so
                // that setDataSource can be called again.
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer()
                }
                mediaPlayer!!.reset()
                mediaPlayer!!.setDataSource(fileToBeRecited.absolutePath)
                // prepareAsync at the end triggers this listener. It starts the audio, marks the
                // state PLAYING, refreshes the notification and announces the verse.
                mediaPlayer!!.setOnPreparedListener {
                    it.start()
                    app().recitationPlayerState = RecitationPlayerState.PLAYING
                    startForeground(
                        notificationId,
                        NGenerator.createRecitationNotification(
                            this@RecitationService,
                            verseToBeRecited.chapters!![0].alphaArabicName,
                            verseToBeRecited.id,
                            verseToBeRecited.verseNo
                        )
                    )
                    sendLocalBroadcast(Intent(ACTION_RECITATION_STARTED_IN_SERVICE))
                    val intent = Intent(ACTION_VERSE_RECITATION_STARTED)
                        .putExtra(DATA_RECITING_CHAPTER_NO, verseToBeRecited.chapterNo)
                        .putExtra(DATA_RECITING_VERSE_NO, verseToBeRecited.verseNo)
                    sendLocalBroadcast(intent)
                    // MediaPlayer reports -1 when the duration is unknown. In that case no
                    // progress animation runs, and the case is logged with the verse and reciter
                    // details.
                    val durationOfCurrentVerse = it.duration.toLong()
                    if (durationOfCurrentVerse > -1) {
                        // start animating recitation progress
                        recitationProgressAnimator = Utils.ValueAnimatorUtils.getFloatAnimator(it.duration.toLong(), values = *floatArrayOf(0f, 100f))
                        recitationProgressAnimator!!.addUpdateListener { valueAnimator ->
                            lastAnimatorValue = valueAnimator.animatedValue as Float
                            val progressIntent = Intent(ACTION_RECITATION_PROGRESS_IN_SERVICE)
                            progressIntent.putExtra(DATA_RECITATION_PROGRESS_IN_SERVICE, lastAnimatorValue!!)
                            progressIntent.putExtra(DATA_RECITATION_PROGRESS_CHAPTER_NO_IN_SERVICE, verseToBeRecited.chapterNo)
                            progressIntent.putExtra(DATA_RECITATION_PROGRESS_VERSE_NO_IN_SERVICE, verseToBeRecited.verseNo)
                            sendLocalBroadcast(progressIntent)
                        }
                        recitationProgressAnimator!!.start()
                    } else {
                        val dataMap = mutableMapOf<String, Any?>()
                        dataMap["verseId"] = verseToBeRecited.id
                        dataMap["chapterNo"] = verseToBeRecited.chapterNo
                        dataMap["verseNo"] = verseToBeRecited.verseNo
                        dataMap["reciterId"] = reciter!!.id
                        dataMap["reciterName"] = reciter!!.name
                        val message = "While starting recitation, duration was negative, $durationOfCurrentVerse to be exact."
                        QLog.logException(
                            message = message,
                            additionalData = dataMap,
                            e = IllegalStateException("Duration must be a positive number. Currently it was $durationOfCurrentVerse.")
                        )
                    }
                    // prefetch new verses if required
                    if (verseToBeRecited.id == -1) {
                        return@setOnPreparedListener
                    }
                    // The prefetch works off the main thread. It takes the chunk after the
                    // reciting verse and stops if that chunk is above 624 or already on disk.
                    // Otherwise it loads the chunk's first verse from the database.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute {
                        val chunkNoToPrepare = reciter!!.getChunkNoOfGivenVerse(verseToBeRecited) + 1
                        if (chunkNoToPrepare > 624) {
                            return@execute
                        }
                        if (reciter!!.versesAreAvailableForGivenChunkNo(this@RecitationService, chunkNoToPrepare)) {
                            return@execute
                        }
                        var dummyVerseToPrepare = DatabaseManager.INSTANCE.loadVerseById(reciter!!.getFirstVerseIdInChunkNo(chunkNoToPrepare))
                        // Under REPEAT_CHAPTER a chunk from another chapter would not be played,
                        // so the chapter's first entry is prepared instead, ready for the
                        // wrap-around.
                        if (app().repeatOption == RepeatOption.REPEAT_CHAPTER && dummyVerseToPrepare.chapterNo != verseToBeRecited.chapterNo) {
                            dummyVerseToPrepare = allVersesInChapter[0]
                        }
                        handler.post {
                            // When the completion listener stopped playback to wait for this
                            // chunk, onProgress turns STOPPED into DOWNLOADING_FOR_PLAYING, and
                            // this check then starts the prepared verse.
                            prepareForRecitation(reciter!!, dummyVerseToPrepare, RecitationPlayerState.DOWNLOADING) { _, _ ->
                                if (app().recitationPlayerState == RecitationPlayerState.DOWNLOADING_FOR_PLAYING) {
                                    val index = allVersesInChapter.indexOf(dummyVerseToPrepare)
                                    reciteVerseAtIndex(if (index == -1) allVersesInChapter.size else index)
                                    // index == -1 when the prepared verse is not in the current chapter.
                                }
                            }
                        }
                    }
                }
                // After each verse, the listener reports the end and resets progress to 0. It then
                // picks the next index and either recites it or stops to wait for a download.
                mediaPlayer!!.setOnCompletionListener {
                    // send info that the verse recitation ended and reset the recitation progress
                    val intent = Intent(ACTION_VERSE_RECITATION_ENDED)
                        .putExtra(DATA_RECITING_CHAPTER_NO, verseToBeRecited.chapterNo)
                        .putExtra(DATA_RECITING_VERSE_NO, verseToBeRecited.verseNo)
                    sendLocalBroadcast(intent)
                    val recitationProgressInServiceIntent = Intent(ACTION_RECITATION_PROGRESS_IN_SERVICE)
                        .putExtra(DATA_RECITATION_PROGRESS_IN_SERVICE, 0f)
                        .putExtra(DATA_RECITATION_PROGRESS_CHAPTER_NO_IN_SERVICE, verseToBeRecited.chapterNo)
                        .putExtra(DATA_RECITATION_PROGRESS_VERSE_NO_IN_SERVICE, verseToBeRecited.verseNo)
                    sendLocalBroadcast(recitationProgressInServiceIntent)
                    val currentVerseIndex = allVersesInChapter.indexOf(verseToBeRecited)
                    val nextVerseIndex =
                        when (app().repeatOption) {
                            RepeatOption.NONE -> {
                                currentVerseIndex + 1
                            }
                            // REPEAT_VERSE replays the same index. The exception is the bismillah,
                            // after which recitation moves on.
                            RepeatOption.REPEAT_VERSE -> {
                                val isNotBismillah = verseToBeRecited.id != -1
                                if (isNotBismillah) currentVerseIndex else currentVerseIndex + 1
                            }
                            // Example with 8 entries: finishing index 7 wraps to 0 when the
                            // chapter has a bismillah, and to 1 when doesNotHaveBismillah is set.
                            // Any other index just adds 1.
                            RepeatOption.REPEAT_CHAPTER -> {
                                val bismillahExists = !verseToBeRecited.chapters!![0].doesNotHaveBismillah
                                val incrementedIndex = currentVerseIndex + 1
                                if (incrementedIndex > allVersesInChapter.lastIndex) {
                                    if (bismillahExists) 0 else 1
                                } else {
                                    incrementedIndex
                                }
                            }
                        }
                    // An index past the end yields null here and is still passed on, so
                    // reciteVerseAtIndex handles the chapter end.
                    val nextVerse = if (nextVerseIndex > allVersesInChapter.lastIndex) null else allVersesInChapter[nextVerseIndex]
                    if (nextVerse != null) {
                        // If the next file is missing but its chunk is reported available, the
                        // error is logged and the service shuts down. If the chunk is not yet
                        // available, it is still downloading, so playback stops while the download
                        // continues.
                        if (!isVersePrepared(reciter!!, nextVerse)) {
                            if (reciter!!.versesAreAvailableForGivenChunkNo(this@RecitationService, reciter!!.getChunkNoOfGivenVerse(nextVerse))) {
                                logFileNotFoundExceptionAndStopEverything(fileToBeRecited, verseToBeRecited, reciter!!)
                                return@setOnCompletionListener
                            } else {
                                stopRecitation(false) // Warning: It specifies to StopAnyDownloading as false.
                                return@setOnCompletionListener
                            }
                        }
                    }
                    reciteVerseAtIndex(nextVerseIndex)
                }
                // Preparation is asynchronous; playback continues only in the listeners set above.
                mediaPlayer!!.prepareAsync()
            }
        }

        /**
         * Logs a FileNotFoundException that names the file, the verse and the reciter, then ends
         * the service.
         */
        fun logFileNotFoundExceptionAndStopEverything(fileToBeRecited: File, verseToBeRecited: Verse, reciter: Reciter) {
            val e = FileNotFoundException(
                "File ${fileToBeRecited.name} was not found when reciting verse ${verseToBeRecited.chapterNo}:${verseToBeRecited.verseNo} " +
                        "against reciter \"${reciter.name}\" having id ${reciter.id}"
            )
            QLog.logException(
                message = "Recitation file ${fileToBeRecited.name} was supposed to be prepared for recitation but was not found.",
                e = e
            )
            killRecitationService()
        }

        /**
         * Created lazily in reciteVerseAtIndex, then released and nulled in stop, so the next
         * recitation builds a new player.
         */
        private var mediaPlayer: MediaPlayer? = null

        fun pause() {
            // Without a player nothing has played since the last stop, so the call is ignored.
            if (mediaPlayer == null) {
                return
            }
            if (app().recitationPlayerState != RecitationPlayerState.PLAYING) {
                throw RuntimeException("To pause(), RecitationPlayerState has to be PLAYING. Currently it was ${app().recitationPlayerState.name}")
            } else {
                mediaPlayer!!.pause()
                app().recitationPlayerState = RecitationPlayerState.PAUSED
                // Cancelling the animator leaves lastAnimatorValue at the paused percentage for
                // resume to use.
                recitationProgressAnimator?.cancel()
                sendLocalBroadcast(Intent(ACTION_RECITATION_PAUSED_IN_SERVICE))
            }
        }

        fun resume() {
            if (app().recitationPlayerState != RecitationPlayerState.PAUSED) {
                throw RuntimeException("To resume(), RecitationPlayerState has to be PAUSED. Currently it was ${app().recitationPlayerState.name}")
            } else {
                // Example: with a duration of 10000 and a position of 4000, a new animator runs
                // for 6000 ms from the saved value to 100.
                val duration = mediaPlayer!!.duration.toLong()
                val remainingProgress = duration - mediaPlayer!!.currentPosition
                // A negative remainder cannot be animated. It is logged, sent to the UI as error
                // text, and the service is killed.
                if (remainingProgress < 0) {
                    val dataMap = mutableMapOf<String, Any?>()
                    dataMap["verseId"] = currentVerse?.id ?: "Null"
                    dataMap["chapterNo"] = currentVerse?.chapterNo ?: "Null"
                    dataMap["verseNo"] = currentVerse?.verseNo ?: "Null"
                    dataMap["reciterId"] = reciter!!.id
                    dataMap["reciterName"] = reciter!!.name
                    val message = "While resuming a recitation, duration was negative, $remainingProgress to be exact."
                    QLog.logException(
                        message = message,
                        additionalData = dataMap,
                        e = IllegalStateException("Duration must be a positive number. Currently it was $remainingProgress.")
                    )
                    val errorEmailBody = Utils.getFormattedErrorMessage(message, dataMap)
                    val intentToEnableSuccessDialog =
                        Intent(ACTION_RECITATION_UNKNOWN_ERROR_IN_SERVICE).putExtra(DATA_RECITATION_UNKNOWN_ERROR_IN_SERVICE_EMAIL_BODY, errorEmailBody)
                    sendLocalBroadcast(intentToEnableSuccessDialog)
                    killRecitationService()
                    return
                }
                mediaPlayer!!.start()
                app().recitationPlayerState = RecitationPlayerState.PLAYING
                sendLocalBroadcast(Intent(ACTION_RECITATION_RESUMED_IN_SERVICE))
                // Starts from lastAnimatorValue rather than 0, so the progress continues where
                // pause froze it.
                recitationProgressAnimator = Utils.ValueAnimatorUtils.getFloatAnimator(remainingProgress, values = *floatArrayOf(lastAnimatorValue!!, 100f))
                recitationProgressAnimator!!.addUpdateListener {
                    lastAnimatorValue = it.animatedValue as Float
                    val intent = Intent(ACTION_RECITATION_PROGRESS_IN_SERVICE)
                    intent.putExtra(DATA_RECITATION_PROGRESS_IN_SERVICE, lastAnimatorValue!!)
                    // Uses currentVerse rather than a captured verse, and skips the broadcast once
                    // that verse has been cleared.
                    val chapterNo = currentVerse?.chapterNo
                    if (chapterNo != null) {
                        intent.putExtra(DATA_RECITATION_PROGRESS_CHAPTER_NO_IN_SERVICE, chapterNo)
                        val verseNo = currentVerse?.verseNo
                        if (verseNo != null) {
                            intent.putExtra(DATA_RECITATION_PROGRESS_VERSE_NO_IN_SERVICE, verseNo)
                            sendLocalBroadcast(intent)
                        }
                    }
                }
                recitationProgressAnimator!!.start()
            }
        }

        /**
         * Releases the player and marks the state STOPPED. Then it cancels progress, announces the
         * stop, reports the current verse as ended and clears currentVerse. Downloads are
         * cancelled only when requested.
         */
        fun stop(stopAnyDownloadingAlso: Boolean) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            app().recitationPlayerState = RecitationPlayerState.STOPPED
            recitationProgressAnimator?.cancel()
            sendLocalBroadcast(Intent(ACTION_RECITATION_STOPPED_IN_SERVICE))
            if (currentVerse != null) {
                val intent = Intent(ACTION_VERSE_RECITATION_ENDED)
                    .putExtra(DATA_RECITING_CHAPTER_NO, currentVerse!!.chapterNo)
                    .putExtra(DATA_RECITING_VERSE_NO, currentVerse!!.verseNo)
                sendLocalBroadcast(intent)
                currentVerse = null
            }
            if (stopAnyDownloadingAlso) {
                Downloader.cancelAll()
            }
        }

        /**
         * Makes sure the verse's audio file exists, then calls onPrepared with the verse and the
         * file. If the file is missing, the zipped chunk is downloaded and unzipped; in that case
         * onPrepared runs only if the state is DOWNLOADING_FOR_PLAYING when the download
         * completes.
         */
        fun prepareForRecitation(
            reciter: Reciter,
            verse: VerseWithChapter,
            downloadingStateIfRequired: RecitationPlayerState,
            onPrepared: ((VerseWithChapter, File) -> Unit)? = null
        ) {
            val file = getFileFromVerse(reciter, verse)
            if (file.exists()) {
                // For the bismillah, the first real verse at index 1 is also prepared before
                // onPrepared runs, so playback can move straight on after it.
                if (verse.id == -1) {
                    prepareForRecitation(reciter, allVersesInChapter[1], RecitationPlayerState.DOWNLOADING_FOR_PLAYING) { _, _ ->
                        if (onPrepared != null) {
                            onPrepared(verse, file)
                        }
                    }
                } else if (onPrepared != null) {
                    onPrepared(verse, file)
                }
                return
            }
            // Offline, playback stops only if the request was for the verse being recited. The
            // internet-error broadcast is sent in every offline case.
            if (!Utils.isNetworkAvailable(this@RecitationService)) {
                if (currentVerse == verse) {
                    stopRecitation()
                }
                sendLocalBroadcast(Intent(ACTION_RECITATION_INTERNET_ERROR_IN_SERVICE))
                return
            }
            val downloadLink = getDownloadLinkFromVerse(reciter, verse)
            // A download of the same link is already running. No second download starts, and this
            // call's onPrepared is never invoked.
            if (Downloader.isAlreadyDownloading(downloadLink)) {
                return
            }
            Downloader.cancelAll()
            // The state changes only from STOPPED or a downloading state. During PLAYING or
            // PAUSED, a prefetch leaves the state alone. A 0 progress broadcast resets the UI.
            if (Utils.enumComparison(app().recitationPlayerState, RecitationPlayerState.STOPPED, RecitationPlayerState.DOWNLOADING, RecitationPlayerState.DOWNLOADING_FOR_PLAYING)) {
                app().recitationPlayerState = downloadingStateIfRequired
                val downloadingProgressInService = Intent(ACTION_RECITATION_DOWNLOADING_PROGRESS_IN_SERVICE).putExtra(DATA_RECITATION_DOWNLOADING_PROGRESS_IN_SERVICE, 0f)
                sendLocalBroadcast(downloadingProgressInService)
            }
            // The zip is saved as temp.zip two folders above the verse file, then unzipped into
            // the verse file's own folder.
            val dwDir = file.parentFile!!.parent!!
            Downloader.downloadFromURLToPathAsync(this@RecitationService
                , downloadLink
                , dwDir
                , "temp.zip", object : DownloadListener() {
                    override fun onStartOrResume() {
                        currentDownloading = DownloadingObject(verse)
                    }

                    override fun onProgress(progress: Progress?) {
                        // A STOPPED state during a download is changed so that the verse plays
                        // once the download completes.
                        if (app().recitationPlayerState == RecitationPlayerState.STOPPED) {
                            app().recitationPlayerState = RecitationPlayerState.DOWNLOADING_FOR_PLAYING
                        }
                        if (Utils.enumComparison(app().recitationPlayerState, RecitationPlayerState.DOWNLOADING, RecitationPlayerState.DOWNLOADING_FOR_PLAYING) && progress != null && verse.id != -1) {
                            // Example: 300000 of 1200000 bytes gives 25.0. Downloads for id -1
                            // send no percentage.
                            val percent = progress.currentBytes.toFloat() / progress.totalBytes.toFloat() * 100f
                            val downloadingProgressInService = Intent(ACTION_RECITATION_DOWNLOADING_PROGRESS_IN_SERVICE).putExtra(DATA_RECITATION_DOWNLOADING_PROGRESS_IN_SERVICE, percent)
                            sendLocalBroadcast(downloadingProgressInService)
                        }
                    }

                    override fun onDownloadComplete(url: String, downloadedFile: File) {
                        // Cleared first so the chunk checks elsewhere no longer see this download.
                        currentDownloading = null
                        // recite if needed
                        val unzipped = Utils.unzip(downloadedFile, file.parentFile!!)
                        // after unzipping is complete
                        downloadedFile.delete() // delete the downloaded zip file
                        // A failed unzip is logged with the reciting verse's details and a toast
                        // asks the user to retry. The service ends unless a verse is playing.
                        if (!unzipped) {
                            val arrayOfData = mutableMapOf<String, Any?>()
                            arrayOfData["verseId"] = currentVerse?.id ?: "Null"
                            arrayOfData["chapterNo"] = currentVerse?.chapterNo ?: "Null"
                            arrayOfData["verseNo"] = currentVerse?.verseNo ?: "Null"
                            arrayOfData["reciterId"] = reciter.id
                            arrayOfData["reciterName"] = reciter.name
                            QLog.logException(
                                message = "Recitation zip file was downloaded but failed to unzip",
                                additionalData = arrayOfData,
                                e = ZipException("Recitation zip file was downloaded but failed to unzip")
                            )
                            Toast.makeText(this@RecitationService, R.string.id_try_download_again, Toast.LENGTH_SHORT).show()
                            if (app().recitationPlayerState != RecitationPlayerState.PLAYING) {
                                killRecitationService()
                            }
                            return
                        }
                        // Prefetch-only downloads end here without calling onPrepared. A STOPPED
                        // or DOWNLOADING state also gets stopRecitation.
                        if (app().recitationPlayerState != RecitationPlayerState.DOWNLOADING_FOR_PLAYING) { // may be it is only downloading
                            if (Utils.enumComparison(app().recitationPlayerState, RecitationPlayerState.STOPPED, RecitationPlayerState.DOWNLOADING)) {
                                stopRecitation()
                            }
                            return
                        }
                        // Follows the same bismillah rule as the early-return path: index 1 is
                        // prepared before onPrepared is called.
                        if (verse.id == -1) {
                            prepareForRecitation(reciter, allVersesInChapter[1], RecitationPlayerState.DOWNLOADING_FOR_PLAYING) { _, _ ->
                                if (onPrepared != null) {
                                    onPrepared(verse, file)
                                }
                            }
                        } else if (onPrepared != null) {
                            onPrepared(verse, file)
                        }
                    }

                    override fun onCancel() {
                        // Decides after a cancel whether recitation restarts or stops. The
                        // presence of a download is read before currentDownloading is cleared.
                        val isDownloadingVersePresent = currentDownloading != null
                        // forget the reciting verse if the cancelled downloading was of its chunk
                        if (currentVerse != null && isDownloadingVersePresent) {
                            // Example: if chunk 6 is reciting while chunk 6 downloads,
                            // currentVerse is cleared, since its file will not arrive. A download
                            // of chunk 7 keeps it. When the bismillah is reciting, currentVerse is
                            // always cleared.
                            val chunkNoOfCurrentDownloading = reciter.getChunkNoOfGivenVerse(currentDownloading!!.downloadingVerse)
                            val chunkNoOfCurrentReciting = reciter.getChunkNoOfGivenVerse(currentVerse!!)
                            // warning: Write the below statement before the below if statement, as the if statement can modify 'currentVerse'.
                            if (currentVerse!!.id == -1 || chunkNoOfCurrentDownloading == chunkNoOfCurrentReciting) {
                                currentVerse = null
                            }
                        }
                        currentDownloading = null
                        // A cancel caused by a repeat-option change is finished by onChanged's own
                        // callback, so nothing more is done here.
                        if (isRepeatOptionChanged) {
                            return
                        }
                        // If the reciting verse was kept, recitation restarts at its index.
                        // Otherwise everything stops and the user-cancel flag is reset.
                        if (currentVerse != null && isDownloadingVersePresent) {
                            reciteVerseAtIndex(allVersesInChapter.indexOf(currentVerse!!))
                        } else {
                            stopRecitation()
                            if (isDownloadingCancelledByUser) {
                                isDownloadingCancelledByUser = false
                            }
                        }
                    }

                    override fun onError(error: Error?) {
                        currentDownloading = null
                        // Playback that is already running continues. Otherwise the service stops.
                        // Either way the UI is told about the download error.
                        if (app().recitationPlayerState != RecitationPlayerState.PLAYING) {
                            stopRecitation()
                        }
                        val intent = Intent(ACTION_RECITATION_ERROR_WHILE_DOWNLOADING_IN_SERVICE)
                        sendLocalBroadcast(intent)
                    }
                }
            )
        }
    }
}
