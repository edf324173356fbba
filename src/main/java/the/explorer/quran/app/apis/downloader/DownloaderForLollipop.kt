/*
 * Streams one URL into one file on a background pool thread with OkHttp. Progress, completion,
 * cancellation and errors all reach the Listener through posts to the main looper. Headers are
 * copied into the request when startDownload runs, so addHeader calls made later do not apply.
 * cancelDownload only raises a volatile flag that the read loop checks before each buffer read, so
 * cancellation takes effect after the current read returns.
 */
package the.explorer.quran.app.apis.downloader

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.downloader.Error
import com.downloader.Progress
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class DownloaderForLollipop(private val urlToDownloadFrom: String, private val downloadToFile: File) {

    interface Listener {
        fun onProgress(progress: Progress)
        fun onDownloadCompleted(requestedUrl: String, downloadedFile: File)
        fun onCancelled()
        fun onError(error: Error)
    }

    private val headers = mutableMapOf<String, String>()
    var listener: Listener? = null
    @Volatile
    internal var stopDownloadingProcess = false

    internal var uiThreadHandler = Handler(Looper.getMainLooper())

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }

    fun startDownload() {
        val okHttpClient = OkHttpClient.Builder()
            .callTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(urlToDownloadFrom)
            .also {
                headers.entries.forEach { (k, v) ->
                    it.apply {
                        addHeader(k, v)
                    }
                }
            }
            .build()

        // All network and file work happens on this pool thread, and startDownload returns at
        // once.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            try {
                val response = okHttpClient.newCall(request).execute()
                if (!response.isSuccessful) {
                    // A non-2xx status is reported as a server error with the code and message,
                    // and the file is left untouched.
                    val error = Error().apply {
                        setConnectionError(false)
                        setServerError(true)
                        responseCode = response.code()
                        serverErrorMessage = response.message()
                    }
                    uiThreadHandler.post {
                        listener?.onError(error)
                    }

                    response.close()
                    return@execute
                }

                val body = response.body() ?: throw IOException("Response body was empty")

                val buffer = ByteArray(1024 * 10)
                var readBytes = 0
                var totalCharCount = 0L
                val input = body.byteStream()
                // Deleting first makes the output start empty, but a cancelled download leaves the
                // partly written file in place.
                downloadToFile.delete()
                val output = FileOutputStream(downloadToFile)
                // OkHttp gives -1 when the length is unknown, and that value is passed into every
                // Progress.
                val contentLength = body.contentLength()

                try {
                    while (readBytes != -1) {
                        if (stopDownloadingProcess) {
                            break
                        }
                        readBytes = input.read(buffer)
                        if (readBytes != -1) {
                            output.write(buffer, 0, readBytes)
                            totalCharCount += readBytes
                        }
                        // This runs after every read, including the final one that returns -1, so
                        // at least one update follows the last bytes written.
                        uiThreadHandler.post {
                            listener?.onProgress(Progress(totalCharCount, contentLength))
                        }
                    }
                } finally {
                    input.close()
                    output.close()
                    response.close()
                }

                if (stopDownloadingProcess) {
                    stopDownloadingProcess = false
                    uiThreadHandler.post {
                        listener?.onCancelled()
                    }
                } else {
                    uiThreadHandler.post {
                        listener?.onDownloadCompleted(urlToDownloadFrom, downloadToFile)
                    }
                }

            } catch (e: Exception) {
                // Any exception, including a missing body or a file that cannot be opened, is
                // reported as a connection error with no response code.
                val error = Error().apply {
                    setConnectionError(true)
                    setServerError(false)
                }
                uiThreadHandler.post {
                    listener?.onError(error)
                }
            }
        }
    }

    fun cancelDownload() {
        stopDownloadingProcess = true
    }

}
