/*
 * Downloads files over HTTP with an Authorization header taken from HttpClient.authKey, either one
 * at a time through a queue or directly as asynchronous requests. When no key is present, each
 * entry point first fetches app settings if the stored username or password is missing and then
 * tries again. Failures while fetching settings reach the caller's DownloadListener as a server
 * error. Transfers run through PRDownloader, except where Utils.isLollipop() holds, where
 * DownloaderForLollipop is used instead. The shared set urlsDownloading tracks in-flight URLs for
 * isAlreadyDownloading, and init must run before any download so that PRDownloader, the queue
 * handler and the Lollipop list are set up.
 */
package the.explorer.quran.app.apis.downloader

import android.content.Context

import com.downloader.Error
import com.downloader.OnAllCancelledListener
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.downloader.Progress

import java.io.File
import java.util.Date

import retrofit2.Call

import the.explorer.quran.app.App
import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.AppSettingsResponse
import the.explorer.quran.app.listeners.DownloadListener
import the.explorer.quran.app.pojos.Queue
import the.explorer.quran.app.utils.QLog
import the.explorer.quran.app.utils.Utils

/**
 * Process-wide singleton, so its queue, URL set and Lollipop downloader list are shared by every
 * caller in the app.
 */
object Downloader {

    /**
     * Holds pending downloads; init assigns the handler the queue uses for each item, so enqueuing
     * before init leaves no handler in place.
     */
    private val queue = Queue<DownloadObject>()
    /**
     * A URL is added when a transfer starts and removed on completion, cancel or error; a paused
     * download keeps its URL here.
     */
    private val urlsDownloading: MutableSet<String> = mutableSetOf()
    /**
     * Created only by init on Lollipop devices and null otherwise, which is how cancelAll knows
     * whether there is anything to cancel.
     */
    private var listDownloaderForLollipop: MutableList<DownloaderForLollipop>? = null

    fun init(context: Context) {
        // Both timeouts are 1000 * 30 milliseconds, that is 30 seconds.
        PRDownloader.initialize(
            context,
            PRDownloaderConfig.newBuilder().setConnectTimeout(1000 * 30).setReadTimeout(1000 * 30)
                .build()
        )

        // With a key the item downloads at once; without one, missing credentials mean settings
        // are fetched first, and present credentials go straight to downloadItemInQueue, which
        // checks the key again.
        queue.processItemsInQueue = { item ->
            if (HttpClient.authKey != null) {
                downloadItemInQueue(context, item)
            } else {
                // Unlike the other settings requests in this object, this Requester is built with
                // true.
                val requester = HttpClient.Requester(true)
                if (Settings.appUsername == null || Settings.appPassword == null) {
                    // Fetch the app settings first, then retry the download
                    requester.getAppSettings(context, object :
                            ApiCallback<AppSettingsResponse>() {

                        override fun successUI(
                            call: Call<AppSettingsResponse>,
                            response: AppSettingsResponse
                        ) {
                            // The item is downloaded only after settings arrive;
                            // downloadItemInQueue re-checks authKey itself rather than assuming it
                            // is now set.
                            downloadItemInQueue(context, item)
                        }

                        override fun errorUI(call: Call<AppSettingsResponse>, t: Throwable) {
                            // Error and failure callbacks both report a fresh Error with only
                            // isServerError set, so the listener cannot tell them apart.
                            item.downloadListener.onError(Error().apply {
                                isServerError = true
                            })
                        }

                        override fun failureUI(
                            call: Call<AppSettingsResponse>,
                            response: AppSettingsResponse
                        ) {
                            item.downloadListener.onError(Error().apply {
                                isServerError = true
                            })
                        }
                    })
                } else {
                    downloadItemInQueue(context, item)
                }
            }
        }

        if (Utils.isLollipop()) {
            listDownloaderForLollipop = mutableListOf()
        }
    }

    /**
     * Runs one queued item on the calling thread, because executeSync blocks until PRDownloader
     * finishes, pauses, cancels or fails; the returned response then picks which listener callback
     * fires.
     */
    private fun downloadItemInQueue(context: Context, item: DownloadObject) {
        if (HttpClient.authKey != null) {
            QLog.log("Downloading from ${item.url}")

            // Marked before the blocking call so isAlreadyDownloading reports the URL while the
            // transfer runs.
            urlsDownloading.add(item.url)
            val startTime = Date().time

            // Start/resume and progress callbacks go straight to the item's listener; the outcome
            // is handled below from the response instead of through listeners.
            val response = PRDownloader
                    .download(
                        item.url,
                        item.pathWhereFileShouldBeDownloaded,
                        item.nameWithWhichDownloadedFileWillBeSaved
                    )
                    .setHeader("Authorization", HttpClient.authKey!!)
                    .build()
                    .setOnStartOrResumeListener(item.downloadListener)
                    .setOnProgressListener(item.downloadListener)
                    .executeSync()

            if (response.isSuccessful) {
                urlsDownloading.remove(item.url)

                QLog.log("Successfully downloaded from ${item.url} to destination ${item.pathWhereFileShouldBeDownloaded}/${item.nameWithWhichDownloadedFileWillBeSaved}")

                val endTime = Date().time
                QLog.log("It took ${getDifferenceInSeconds(endTime, startTime)} seconds to download")

                // The completed file is rebuilt from the same directory and name the download was
                // written to.
                item.downloadListener.onDownloadComplete(
                    item.url,
                    File(item.pathWhereFileShouldBeDownloaded, item.nameWithWhichDownloadedFileWillBeSaved)
                )
            } else if (response.isPaused) {
                // The URL stays in urlsDownloading on pause, so isAlreadyDownloading still returns
                // true for it.
                item.downloadListener.onPause()
            } else if (response.isCancelled) {
                urlsDownloading.remove(item.url)
                val endTime = Date().time
                QLog.log("It took ${getDifferenceInSeconds(endTime, startTime)} seconds and downloading cancelled")
                item.downloadListener.onCancel()
            } else {
                urlsDownloading.remove(item.url)
                val endTime = Date().time
                QLog.log("It took ${getDifferenceInSeconds(endTime, startTime)} seconds and downloading failed")
                // PRDownloader's error object is passed to the listener unchanged.
                item.downloadListener.onError(response.error)
            }
        } else {
            // Same settings-first path as the queue handler in init, but using a default
            // Requester.
            val requester = HttpClient.Requester()
            if (Settings.appUsername == null || Settings.appPassword == null) {
                requester.getAppSettings(context, object :
                        ApiCallback<AppSettingsResponse>() {

                    override fun successUI(
                        call: Call<AppSettingsResponse>,
                        response: AppSettingsResponse
                    ) {
                        // Retries this method with the same item once settings arrive.
                        downloadItemInQueue(context, item)
                    }

                    override fun errorUI(call: Call<AppSettingsResponse>, t: Throwable) {
                        item.downloadListener.onError(Error().apply {
                            isServerError = true
                        })
                    }

                    override fun failureUI(
                        call: Call<AppSettingsResponse>,
                        response: AppSettingsResponse
                    ) {
                        item.downloadListener.onError(Error().apply {
                            isServerError = true
                        })
                    }
                })
            } else {
                downloadItemInQueue(context, item)
            }
        }
    }

    /**
     * Splits the file into its parent directory and name; the file must have a parent path, or
     * file.parent!! throws before any download starts.
     */
    fun downloadFromURLToPathAsync(
        context: Context,
        url: String,
        file: File,
        downloadListener: DownloadListener = DownloadListener()
    ) {
        downloadFromURLToPathAsync(
            context,
            url,
            file.parent!!,
            file.name,
            downloadListener
        )
    }

    /**
     * Starts a download without blocking and reports through downloadListener. Non-Lollipop
     * downloads use PRDownloader with wrapped callbacks that log timing and clear urlsDownloading
     * before forwarding; Lollipop downloads use DownloaderForLollipop with an equivalent listener.
     */
    fun downloadFromURLToPathAsync(
        context: Context,
        url: String,
        pathWhereFileShouldBeDownloaded: String,
        nameWithWhichDownloadedFileWillBeSaved: String,
        downloadListener: DownloadListener = DownloadListener()
    ) {
        if (HttpClient.authKey != null) {
            QLog.log("Downloading from ${url}")

            // Marked before either backend starts; each completion, error and cancel callback
            // below removes it again.
            urlsDownloading.add(url)
            // Captured once here and read by the callbacks to log how long the transfer took.
            val startTime = Date().time
            if (Utils.isLollipop()) {
                val downloaderForLollipop = DownloaderForLollipop(
                    url,
                    File(pathWhereFileShouldBeDownloaded, nameWithWhichDownloadedFileWillBeSaved)
                )
                // Same Authorization header the PRDownloader branch sets, using the key checked
                // above.
                downloaderForLollipop.addHeader("Authorization", HttpClient.authKey!!)
                downloaderForLollipop.listener = object : DownloaderForLollipop.Listener {
                    override fun onProgress(progress: Progress) {
                        if (App.isInDebugMode()) {
                            val percentage =
                                progress.currentBytes.toFloat() / progress.totalBytes * 100
                            QLog.log("Download progress: ${progress.currentBytes}/${progress.totalBytes} (${percentage}%)")
                        }
                        downloadListener.onProgress(progress)
                    }

                    override fun onDownloadCompleted(url: String, downloadedFile: File) {
                        QLog.log("Successfully downloaded from $url to destination $pathWhereFileShouldBeDownloaded/$nameWithWhichDownloadedFileWillBeSaved")
                        val endTime = Date().time
                        QLog.log("It took ${getDifferenceInSeconds(endTime, startTime)} seconds to download")
                        urlsDownloading.remove(url)
                        downloadListener.onDownloadComplete(url, downloadedFile)
                    }

                    override fun onError(error: Error) {
                        QLog.log("Error downloading from $url")
                        val endTime = Date().time
                        QLog.log("It took ${getDifferenceInSeconds(endTime, startTime)} seconds and downloading failed")
                        urlsDownloading.remove(url)
                        downloadListener.onError(error)
                    }

                    override fun onCancelled() {
                        urlsDownloading.remove(url)
                        val endTime = Date().time
                        QLog.log("It took ${getDifferenceInSeconds(endTime, startTime)} seconds and downloading cancelled")
                        downloadListener.onCancel()
                    }
                }
                downloaderForLollipop.startDownload()


                // Added after starting so cancelAll can reach it; the !! relies on init having
                // created the list on Lollipop devices.
                listDownloaderForLollipop!!.add(downloaderForLollipop)
            } else {
                // PRDownloader returns an id for this download; here it is only logged, so
                // cancelDownloadById needs it from the log or elsewhere.
                val downloadId =
                    PRDownloader
                        .download(
                            url,
                            pathWhereFileShouldBeDownloaded,
                            nameWithWhichDownloadedFileWillBeSaved
                        )
                        .setHeader("Authorization", HttpClient.authKey!!)
                        .build()
                        .setOnStartOrResumeListener(downloadListener)
                        .setOnProgressListener(
                            object : OnProgressListener {
                                override fun onProgress(progress: Progress?) {
                                    if (App.isInDebugMode()) {
                                        // The null check sits inside the debug branch, so outside
                                        // debug mode a null progress is forwarded to the listener
                                        // unchanged.
                                        if (progress == null) {
                                            return
                                        }
                                        val percentage =
                                            progress.currentBytes.toFloat() / progress.totalBytes * 100
                                        QLog.log("Download progress: ${progress.currentBytes}/${progress.totalBytes} (${percentage}%)")
                                    }

                                    downloadListener.onProgress(progress)
                                }
                            }
                        )
                        .setOnPauseListener(downloadListener)
                        .setOnCancelListener(object : OnCancelListener {
                            override fun onCancel() {
                                urlsDownloading.remove(url)
                                val endTime = Date().time
                                QLog.log("It took ${getDifferenceInSeconds(endTime, startTime)} seconds and downloading cancelled")
                                downloadListener.onCancel()
                            }
                        })
                        .start(object : OnDownloadListener {
                            override fun onDownloadComplete() {
                                QLog.log("Successfully downloaded from $url to destination $pathWhereFileShouldBeDownloaded/$nameWithWhichDownloadedFileWillBeSaved")
                                val endTime = Date().time
                                QLog.log("It took ${getDifferenceInSeconds(endTime, startTime)} seconds to download")
                                urlsDownloading.remove(url)
                                // The listener gets a File built from the requested directory and
                                // name, since PRDownloader's completion callback carries no file.
                                downloadListener.onDownloadComplete(
                                    url,
                                    File(
                                        pathWhereFileShouldBeDownloaded,
                                        nameWithWhichDownloadedFileWillBeSaved
                                    )
                                )
                            }

                            // Error details are logged only when PRDownloader supplies an error
                            // object; the listener is called either way, possibly with null.
                            override fun onError(error: Error?) {
                                QLog.log("Error downloading from $url")
                                val endTime = Date().time
                                QLog.log("It took ${getDifferenceInSeconds(endTime, startTime)} seconds and downloading failed")
                                urlsDownloading.remove(url)
                                if (error != null) {
                                    QLog.log(
                                        "Was it connection error? " + if (error.isConnectionError) "Yes" else "No"
                                    )
                                    QLog.log(
                                        "Was it server error? " + if (error.isServerError) "Yes, with following message\n" + error.serverErrorMessage else "No"
                                    )
                                }
                                downloadListener.onError(error)
                            }
                        })

                QLog.log("Download id: $downloadId")
            }
        } else {
            // Without a key, fetch settings when credentials are missing and then call this method
            // again with the same arguments and listener.
            val requester = HttpClient.Requester()
            if (Settings.appUsername == null || Settings.appPassword == null) {
                requester.getAppSettings(context, object :
                        ApiCallback<AppSettingsResponse>() {

                    override fun successUI(
                        call: Call<AppSettingsResponse>,
                        response: AppSettingsResponse
                    ) {
                        downloadFromURLToPathAsync(
                            context,
                            url,
                            pathWhereFileShouldBeDownloaded,
                            nameWithWhichDownloadedFileWillBeSaved,
                            downloadListener
                        )
                    }

                    override fun errorUI(call: Call<AppSettingsResponse>, t: Throwable) {
                        // Settings errors and failures both reach the listener as a bare server
                        // error; no download was started, so urlsDownloading is untouched.
                        downloadListener.onError(Error().apply {
                            isServerError = true
                        })
                    }

                    override fun failureUI(
                        call: Call<AppSettingsResponse>,
                        response: AppSettingsResponse
                    ) {
                        downloadListener.onError(Error().apply {
                            isServerError = true
                        })
                    }
                })
            } else {
                downloadFromURLToPathAsync(
                    context,
                    url,
                    pathWhereFileShouldBeDownloaded,
                    nameWithWhichDownloadedFileWillBeSaved,
                    downloadListener
                )
            }
        }
    }

    /**
     * True from the start of a transfer until it completes, fails or is cancelled, and also while
     * it is paused.
     */
    fun isAlreadyDownloading(url: String): Boolean {
        return urlsDownloading.contains(url)
    }

    fun cancelDownloadById(id: Int) {
        // Only reaches PRDownloader downloads; Lollipop downloads have no id here and are stopped
        // only by cancelAll.
        PRDownloader.cancel(id)
        QLog.log("Download id $id is cancelled if it was being downloaded")
    }

    /**
     * Cancels each Lollipop downloader in the loop, then asks PRDownloader to cancel its own;
     * onComplete runs from PRDownloader's callback, and the total it logs is PRDownloader's count.
     */
    fun cancelAll(onComplete: (() -> Unit)? = null) {
        QLog.log("Cancelling all downloads")

        if (listDownloaderForLollipop != null) {
            listDownloaderForLollipop!!.forEach { downloaderForLollipop ->
                downloaderForLollipop.cancelDownload()
            }
        }

        PRDownloader.cancelAll(object : OnAllCancelledListener {
            override fun onAllCancelled(total: Int) {
                QLog.log("All downloads cancelled. Total $total")
                onComplete?.invoke()
            }
        })
    }

    /**
     * Returns whatever queue.enqueue reports; the item itself is processed later by the handler
     * set in init.
     */
    fun downloadFromURLToPathInQueue(
        url: String,
        pathWhereFileShouldBeDownloaded: String,
        nameWithWhichDownloadedFileWillBeSaved: String,
        downloadListener: DownloadListener = DownloadListener()
    ): Boolean {
        return queue.enqueue(
            DownloadObject(
                url,
                pathWhereFileShouldBeDownloaded,
                nameWithWhichDownloadedFileWillBeSaved,
                downloadListener
            )
        )
    }

    /**
     * Queue entry holding where and how to download one URL.
     */
    private class DownloadObject(
        val url: String,
        val pathWhereFileShouldBeDownloaded: String,
        val nameWithWhichDownloadedFileWillBeSaved: String,
        val downloadListener: DownloadListener = DownloadListener()
    ) {

        /**
         * Equality uses only the URL, so two entries for the same URL with different destinations
         * or listeners count as equal.
         */
        override fun equals(other: Any?): Boolean {
            // The class check makes a null or different-type other false before the cast below.
            if (javaClass != other?.javaClass) {
                return false
            }
            val obj = other as DownloadObject
            return (this.url == obj.url)
        }

        override fun hashCode(): Int {
            // Kept consistent with equals by hashing the URL alone.
            return url.hashCode()
        }
    }

    private fun getDifferenceInSeconds(laterTime: Long, earlierTime: Long): Float {
        // Millisecond difference converted to seconds, for example 4500 and 1000 give 3.5.
        return ((laterTime - earlierTime) / 1000F)
    }
}
