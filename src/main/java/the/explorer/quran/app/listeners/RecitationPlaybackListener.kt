/*
 * Callbacks for recitation playback controls: play, pause, resume, stop and cancelling a download.
 */
package the.explorer.quran.app.listeners

interface RecitationPlaybackListener {
  fun onPlay()

  fun onPause()

  fun onCancelDownload()

  fun onStop()

  fun onResume()
}
