/*
 * Background job that installs one translation from a zip download. It reads a JSON-encoded
 * translation from the input data, then announces the start with a local broadcast. It hands the
 * file to an asynchronous downloader whose listener does the real work. On completion it unzips
 * the archive and copies the extracted text lines into the database inside one transaction. It
 * then marks the translation downloaded and reports completion, or removes the partial data on any
 * exception. doWork returns success as soon as the download is started, so the WorkManager result
 * never reflects whether the download worked.
 */
package the.explorer.quran.app.services

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.downloader.Error
import com.downloader.Progress
import java.io.File
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import the.explorer.quran.app.apis.downloader.Downloader
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.db.entities.TranslationData
import the.explorer.quran.app.listeners.DownloadListener
import the.explorer.quran.app.utils.Utils

class DownloadTranslationWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        /**
         * Input-data key whose value must be the translation serialized as a JSON string; without
         * it doWork throws instead of returning a failure result.
         */
        const val TRANSLATION_JSON_OBJECT = "TRANSLATION_JSON_OBJECT"
    }

    override fun doWork(): Result {
        val translationObjectFormattedAsString = inputData.getString(TRANSLATION_JSON_OBJECT)

        if(translationObjectFormattedAsString != null) {
            val translationObject = JSONObject(translationObjectFormattedAsString)
            val translation = Translation(translationObject)

            val startedDownloadingIntent = Intent("ACTION_TRANSLATION_DOWNLOAD_STARTED")
            // The cast selects the Serializable overload of putExtra, so receivers read the extra
            // back as a Serializable under the same key.
            startedDownloadingIntent.putExtra("DATA_TRANSLATION_DOWNLOAD_STARTED", translation as Serializable)
            sendLocalBroadcast(startedDownloadingIntent)

            // Returns immediately; the listener callbacks below run later, after doWork has
            // already returned success.
            Downloader.downloadFromURLToPathAsync(context, translation.translationDownloadLink, translation.getFile(context), object: DownloadListener() {
                override fun onDownloadComplete(url: String, downloadedFile: File) {
                    // Unzip, parsing and database writes run on an IO coroutine rather than on the
                    // downloader's callback thread.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            @Suppress("BlockingMethodInNonBlockingContext")
                            Utils.unzip(downloadedFile, downloadedFile.parentFile!!)

                            // Expects the archive to contain a text file with the same base name
                            // in the same folder, e.g. "abc.zip" yields "abc.txt".
                            val newlyExtractedTxtBackupFile = File(downloadedFile.parentFile, downloadedFile.nameWithoutExtension + ".txt")

                            // Every row insert happens inside this single runInTransaction call;
                            // an exception thrown here is handled by the catch block below.
                            DatabaseManager.INSTANCE.runInTransaction {

                                newlyExtractedTxtBackupFile.inputStream().bufferedReader().use { br ->

                                    var line: String?
                                    var verseNo = 1

                                    // Reading stops at the first comment or empty line
                                    while (br.readLine().also { line = it } != null) {
                                        if(!(line!!.startsWith('#') || line!!.isEmpty())) {
                                            // Only the third '|' field is kept: "1|1|In the name"
                                            // stores "In the name". A line with fewer than three
                                            // fields throws IndexOutOfBoundsException, which sends
                                            // the job to the failure path.
                                            val parts = line!!.split('|')
                                            val translationText = parts[2]

                                            // Verse numbers come from this running counter, not
                                            // from the line, so the Nth stored line becomes verse
                                            // N.
                                            val verse = TranslationData(translation.columnName, verseNo, translationText)

                                            DatabaseManager.INSTANCE.insertTranslationData(verse)
                                            verseNo++
                                        } else {
                                            break
                                        }
                                    }
                                }
                            }

                            DatabaseManager.INSTANCE.setTranslationDownloaded(translation, true)
                            // Updating the in-memory object too makes the broadcast copy carry
                            // isDownloaded = true.
                            translation.isDownloaded = true

                            @Suppress("BlockingMethodInNonBlockingContext")
                            downloadedFile.delete()

                            val downloadCompletedIntent = Intent("ACTION_TRANSLATION_DOWNLOAD_COMPLETED")
                            downloadCompletedIntent.putExtra("DATA_TRANSLATION_DOWNLOAD_COMPLETED", translation as Serializable)
                            sendLocalBroadcast(downloadCompletedIntent)
                        } catch (e: Exception) {
                            // Undoes partial work by deleting stored rows for this translation id
                            // and clearing the downloaded flag; the failure broadcast carries no
                            // extra.
                            DatabaseManager.INSTANCE.deleteTranslationData(translation.translationId)
                            DatabaseManager.INSTANCE.setTranslationDownloaded(translation, false)
                            sendLocalBroadcast(Intent("ACTION_TRANSLATION_DOWNLOAD_FAILED"))
                        }
                    }
                }

                override fun onError(error: Error?) {
                    // Download errors only broadcast a failure; nothing in the database is
                    // touched.
                    sendLocalBroadcast(Intent("ACTION_TRANSLATION_DOWNLOAD_FAILED"))
                }

                override fun onProgress(progress: Progress?) {
                    if(progress != null) {
                        // Percentage as a float: 512 of 2048 bytes gives 25.0, sent as 25. A
                        // totalBytes of 0 gives NaN (sent as 0) or Infinity (sent as
                        // Int.MAX_VALUE).
                        val downloadProgress = (progress.currentBytes.toFloat() / progress.totalBytes.toFloat()) * 100

                        val downloadProgressIntent = Intent("ACTION_TRANSLATION_DOWNLOAD_PROGRESS")
                        // The extra key is the same string as the action name.
                        downloadProgressIntent.putExtra("ACTION_TRANSLATION_DOWNLOAD_PROGRESS", downloadProgress.toInt())
                        sendLocalBroadcast(downloadProgressIntent)
                    }
                }

                override fun onCancel() {
                    sendLocalBroadcast(Intent("ACTION_TRANSLATION_DOWNLOAD_CANCELLED"))
                }

                override fun onStartOrResume() { }

            })

        } else {
            throw IllegalArgumentException("Translation object was not passed")
        }

        return Result.success()
    }

    private fun sendLocalBroadcast(intent: Intent) {
        // Delivered only to receivers registered through LocalBroadcastManager in this app
        // process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
