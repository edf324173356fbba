/*
 * Download listener whose library callbacks and extra hooks for cancel, completion (with the URL
 * and file) and error do nothing unless overridden.
 */
package the.explorer.quran.app.listeners

import com.downloader.Error
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.Progress

import java.io.File

/**
 * Empty callbacks, so subclasses override only the download events they need.
 */
open class DownloadListener : OnStartOrResumeListener, OnProgressListener, OnPauseListener {
  override fun onStartOrResume() {}

  override fun onProgress(progress: Progress?) {}

  override fun onPause() {}

  open fun onCancel() {}

  /**
   * Declared here rather than overridden, so it runs only when called on this listener directly.
   */
  open fun onDownloadComplete(url: String, downloadedFile: File) {}

  open fun onError(error: Error?) {}
}
