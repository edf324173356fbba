/*
 * A floating recitation control made of a draggable button and a panel that slides in from the
 * left; once the panel is open, the button works as play, pause and resume. User actions are not
 * carried out here but are passed to recitationPlaybackListener. The player state held on App
 * drives the UI back through the RecitationStateChangedListener set up in init, which switches
 * between four visual states. setChapterNo loads the chapter, the reciter and the verses on a pool
 * thread and applies them on the UI thread. Whether the panel is open is never stored; it is read
 * from the panel's x position.
 */
package the.explorer.quran.app.ui.views

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.brkckr.circularprogressbar.CircularProgressBar

import java.math.RoundingMode
import java.text.DecimalFormat

import kotlin.math.abs

import the.explorer.quran.app.App
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Chapter
import the.explorer.quran.app.db.entities.Reciter
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.enums.RecitationPlayerState
import the.explorer.quran.app.enums.RecitationPlayerState.DOWNLOADING
import the.explorer.quran.app.enums.RecitationPlayerState.DOWNLOADING_FOR_PLAYING
import the.explorer.quran.app.enums.RecitationPlayerState.PAUSED
import the.explorer.quran.app.enums.RecitationPlayerState.PLAYING
import the.explorer.quran.app.enums.RecitationPlayerState.STOPPED
import the.explorer.quran.app.enums.RepeatOption.NONE
import the.explorer.quran.app.enums.RepeatOption.REPEAT_CHAPTER
import the.explorer.quran.app.enums.RepeatOption.REPEAT_VERSE
import the.explorer.quran.app.exceptions.NotHandledException
import the.explorer.quran.app.listeners.ObjectAnimatorListener
import the.explorer.quran.app.listeners.RecitationPlaybackListener
import the.explorer.quran.app.listeners.RecitationStateChangedListener
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.activities.RecitersActivity
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.utils.Utils

class RecitationView : RelativeLayout {

	private lateinit var recitationForegroundView: View
	private lateinit var recitationBackgroundView: View
	internal lateinit var recitingRepeatView: ImageView
	private lateinit var recitingVerseView: TextView
	private lateinit var recitationFloatingView: View
	private lateinit var recitationExpandableView: View
	private lateinit var reciterNameView: TextView
	private lateinit var reciterNameViewContainer: View
	private lateinit var recitingChapterAlphaArabicNameView: TextView
	private lateinit var recitationPlayingInfoContainer: View
	private lateinit var recitationPlayPauseView: ImageView
	private lateinit var recitationDownloadProgressView: TextView
	private lateinit var recitationProgressBar: CircularProgressBar
	private lateinit var recitationIndeterminantProgressBar: ProgressBar
	private lateinit var cancelDownloadingView: TextView

	var recitationPlaybackListener: RecitationPlaybackListener? = null
	/**
	 * Called with every player state change, before this view updates its own UI for that state.
	 */
	var recitationStateChangedCallback: ((RecitationPlayerState?) -> Unit)? = null
	@JvmName("setRecitationPlaybackListenerValue") fun setRecitationPlaybackListener(listener: RecitationPlaybackListener) { recitationPlaybackListener = listener }
	@JvmName("setRecitationStateChangedCallbackFunction") fun setRecitationStateChangedCallback(callback: (RecitationPlayerState?) -> Unit) { recitationStateChangedCallback = callback }

	/**
	 * Replaced as a whole by setChapterNo on the UI thread. It stays empty when no reciter could
	 * be resolved, because verses are then not loaded.
	 */
	internal val allVersesInChapter = mutableListOf<VerseWithChapter>()

	var currentChapter: Chapter? = null
		/**
		 * Only code in this module can set it. Each assignment also refreshes the chapter label,
		 * which shows "Nothing selected" for null.
		 */
		internal set(chapter) {
			field = chapter
			recitingChapterAlphaArabicNameView.text = chapter?.alphaArabicName ?: "Nothing selected"
		}

	/**
	 * Each assignment refreshes the reciter label. setChapterNo may assign null here when no
	 * reciter is found in the database.
	 */
	var reciter: Reciter? = null
		set(reciter) {
			field = reciter
			reciterNameView.text = reciter?.name ?: "Tap to select reciter"
		}

	/**
	 * Always shows exactly one decimal, rounded up. For example, 42.31 becomes "42.4", 7 becomes
	 * "7.0", and 99.91 becomes "100.0".
	 */
	private val decimalFormat: DecimalFormat = DecimalFormat("#.#").apply {
		roundingMode = RoundingMode.CEILING
		minimumFractionDigits = 1
		maximumFractionDigits = 1
	}

	constructor(context: Context) : super(context) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		init()
	}

	/**
	 * Inflates the layout and binds the views, then sizes the button and wires every listener. The
	 * property setters touch these lateinit views, so they must not run before this point.
	 */
	private fun init() {
		inflate(context, R.layout.view_recitation, this)
		with(this) {
			recitationBackgroundView = findViewById(R.id.recitationBackgroundView)
			recitationForegroundView = findViewById(R.id.recitationForegroundView)
			recitationFloatingView = findViewById(R.id.recitationFloatingView)
			recitationExpandableView = findViewById(R.id.recitationExpandableView)
			reciterNameViewContainer = findViewById(R.id.reciterNameViewContainer)
			reciterNameView = findViewById(R.id.reciterNameView)
			recitationPlayingInfoContainer = findViewById(R.id.recitationPlayingInfoContainer)
			recitingChapterAlphaArabicNameView = findViewById(R.id.recitingChapterAlphaArabicNameView)
			recitingVerseView = findViewById(R.id.recitingVerseView)
			cancelDownloadingView = findViewById(R.id.cancelDownloadingView)
			recitingRepeatView = findViewById(R.id.recitingRepeatView)
			recitationDownloadProgressView = findViewById(R.id.recitationDownloadProgressView)
			recitationPlayPauseView = findViewById(R.id.recitationPlayPauseView)
			recitationProgressBar = findViewById(R.id.recitationProgressBar)
			recitationIndeterminantProgressBar = findViewById(R.id.recitationIndeterminantProgressBar)
		}

		// Both sizes are passed through Utils.toPixel. The foreground then receives them as its
		// fixed width and height.
		val minimumWidth = Utils.toPixel(context, 300f).toInt()
		val minimumHeight = Utils.toPixel(context, 100f).toInt()

		recitationForegroundView.layoutParams = recitationForegroundView.layoutParams.apply {
			width = minimumWidth
			height = minimumHeight
		}

		// The panel starts one foreground width to the left of its open position. Because x is not
		// 0, isRecitationExpandableViewExpanded reports false from the start.
		recitationExpandableView.x = -minimumWidth.toFloat()

		// The background is visible only while the panel is open, so tapping outside the panel
		// closes it.
		recitationBackgroundView.visibility = View.GONE
		recitationBackgroundView.setOnClickListener {
			collapseRecitationExpandableView()
		}

		// Reciter region
		reciterNameViewContainer.setOnClickListener {

			// 38672 is the request code for picking a reciter
			baseActivity().startActivityForResult(Intent(context, RecitersActivity::class.java), 38672) { _, resultCode, data ->
				if (resultCode == Activity.RESULT_OK) {

					// Reset reciter reciting
					app().reciterReciting = null

					// Get selected reciter
					reciter = data!!.getSerializableExtra("DATA_SELECTED_RECITER") as Reciter

					// Set the chapter given the reciter.
					currentChapter?.let { setChapterNo(it.chapterNo) }

					// Stop the media player unless it is already stopped.
					if (app().recitationPlayerState in arrayOf(PLAYING, PAUSED, DOWNLOADING, DOWNLOADING_FOR_PLAYING)) {
						// This only runs after a new reciter has been picked and the chapter
						// reload has been started. It stops any active or downloading recitation
						// so the old reciter does not keep playing.
						stopRecitationInService()
					}
				}
			}
		}

		cancelDownloadingView.setOnClickListener {
			cancelDownloadingInService()
		}

		// The icon starts from the repeat option stored on App, so it matches the option chosen
		// earlier.
		recitingRepeatView.setImageResource(app().repeatOption.iconRes)
		recitingRepeatView.setOnClickListener {
			// The order of this list must match the index mapping in the selection callback below:
			// 0 is none, 1 is verse, 2 is sura.
			val options = listOf(context.getString(R.string.id_repeat_none), context.getString(R.string.id_repeat_verse), context.getString(R.string.id_repeat_sura))
			ListBottomSheetDialog<String>(context).apply {
				setTitle(context.getString(R.string.id_repeat))
				addOptions(options)
				setItemNameCallback { index -> options[index] }
				setOnItemSelectedCallback { index, _ ->
					val repeatOption = when (index) {
						0 -> NONE
						1 -> REPEAT_VERSE
						2 -> REPEAT_CHAPTER
						else -> throw NotHandledException("Option \"${options[index]}\" is not handled.")
					}
					// The choice is stored on App and the icon is refreshed right away.
					app().repeatOption = repeatOption
					recitingRepeatView.setImageResource(repeatOption.iconRes)
				}
				show()
			}
		}

		// Touch region
		//
		// The floating button should respond to any kind of motion: tap/swipe
		// - When tapped, the expandable region should be shown
		// - When swiped/dragged, it should listen to that and translate accordingly.
		val touchListener = object : View.OnTouchListener {

			// Finger y inside the touched view at ACTION_DOWN. While it is null, ACTION_MOVE
			// events are ignored.
			private var startingYPos: Float? = null
			private var viewYInitialPos: Float? = null
			// Upper limit for the button's y, equal to the toolbar height.
			private val maxTopPosition = resources.getDimension(R.dimen.toolbar_height)
			// Worked out on the first move and not at creation, because it needs the measured view
			// height.
			private var maxBottomPosition: Int? = null
			// Set on a down press over the button. Cleared again by a move or by the release.
			private var isRecitationFloatingViewTapped = false

			override fun onTouch(v: View?, event: MotionEvent?): Boolean {
				when (event?.action) {
					MotionEvent.ACTION_DOWN -> {

						// Store the original position of the floating view once
						startingYPos = event.y
						viewYInitialPos = recitationForegroundView.y

						// Only when first tap on the floating view counts as valid tap to show the play UI.
						if (isRecitationFloatingView(v)) {
							isRecitationFloatingViewTapped = true
						}

						// Returning true claims the gesture, so the later MOVE and UP events reach
						// this listener.
						return true
					}

					// startY stays fixed while event.y is measured relative to the moving view.
					// For example, a press at 40 followed by event.y 55 gives translationY -15,
					// which moves the view 15 down. The view then follows the finger.
					MotionEvent.ACTION_MOVE -> startingYPos?.let { startY ->

						// Calculate the translated y-value
						val translationY = startY - event.y

						// If the user moved while touching, it does not count as a tap
						if (isRecitationFloatingView(v) && abs(translationY) > 2) {
							isRecitationFloatingViewTapped = false
						}

						// Calculate the next position
						val nextYPosition = recitationForegroundView.y - translationY

						// Calculate the max bottom value if not already
						if (maxBottomPosition == null) {
							// The button must stay above the bottom navigation. This cast requires
							// the host activity to be a HomeActivity.
							maxBottomPosition = Utils.screenHeightWithoutStatusBar(context) - ((baseActivity() as HomeActivity).bottomNavigationViewHeight + recitationForegroundView.height)
						}

						// Check for range to be within screen.
						if (nextYPosition <= maxTopPosition || nextYPosition >= maxBottomPosition!!) {
							return false
						}

						// Update the current translated position
						recitationForegroundView.y = nextYPosition

						// Update the position to settings as well.
						Settings.floatingButtonYPosition = nextYPosition

						return true
					}
					MotionEvent.ACTION_UP -> {
						startingYPos = null
						viewYInitialPos = null

						// A tap counts only when it started on the button and ended there without
						// a drag.
						if (isRecitationFloatingView(v) && isRecitationFloatingViewTapped) {
							isRecitationFloatingViewTapped = false

							// When the panel is open, the tap is applied to the current player
							// state. Taps during a download are ignored.
							if (isRecitationExpandableViewExpanded()) {
								// When expanded, a tap plays, pauses or resumes the recitation.
								when (app().recitationPlayerState) {
									PLAYING -> pauseRecitationInService()
									PAUSED -> resumeRecitationInService()
									DOWNLOADING, DOWNLOADING_FOR_PLAYING -> {
									} // do nothing, ignore
									else -> startRecitationInService()
								}
							} else {
								// When the panel is closed, the first tap only opens it and pauses
								// any playing recitation.
								expandRecitationExpandableView()

								// Expanding pauses a recitation that is playing.
								when (app().recitationPlayerState) {
									PLAYING -> pauseRecitationInService()
									else -> Unit
								}
							}
						}

						return true
					}
				}

				return false
			}

			private fun isRecitationFloatingView(v: View?) = v != null && v.id == R.id.recitationFloatingView
		}

		// Both views share one listener instance, and so its drag state. Dragging either of them
		// moves the foreground view.
		recitationFloatingView.setOnTouchListener(touchListener)
		recitationExpandableView.setOnTouchListener(touchListener)

		// App's state listener is set to this view's listener. State changes then drive the four
		// set*State methods below.
		app().recitationStateChangedListener = object : RecitationStateChangedListener {

			/**
			 * Callback for a recitation player state change.
			 */
			override fun onChanged(recitationPlayerState: RecitationPlayerState) {

				baseActivity().log("RecitationPlayerState: $recitationPlayerState")

				recitationStateChangedCallback?.invoke(recitationPlayerState)

				// Decide the UI for current player state.
				when (recitationPlayerState) {
					STOPPED -> setStopState()
					PLAYING -> setPlayState()
					PAUSED -> setPauseState()
					DOWNLOADING, DOWNLOADING_FOR_PLAYING -> setDownloadingState()
					else -> Unit
				}
			}
		}
	}

	/**
	 * The icon depends on whether the panel is open: play when open, headset when closed. This
	 * matches the icon the close animation chooses. The chapter and reciter on App are cleared.
	 */
	private fun setStopState() {
		recitationIndeterminantProgressBar.visibility = View.GONE
		recitationDownloadProgressView.visibility = View.GONE
		recitationPlayPauseView.visibility = View.VISIBLE
		recitationPlayingInfoContainer.visibility = View.VISIBLE
		recitingVerseView.visibility = View.GONE
		cancelDownloadingView.visibility = View.GONE
		recitationPlayPauseView.setImageResource(if (isRecitationExpandableViewExpanded()) R.drawable.ic_play else R.drawable.ic_headset)
		recitationProgressBar.setProgressValue(0f)

		app().chapterBeingRecited = null
		app().reciterReciting = null
	}

	/**
	 * The current chapter and reciter are recorded on App as the pair being recited. setChapterNo
	 * then prefers this reciter.
	 */
	private fun setPlayState() {
		recitationIndeterminantProgressBar.visibility = View.GONE
		recitationDownloadProgressView.visibility = View.GONE
		recitationPlayPauseView.visibility = View.VISIBLE
		recitationPlayingInfoContainer.visibility = View.VISIBLE
		recitingVerseView.visibility = View.VISIBLE
		cancelDownloadingView.visibility = View.GONE
		recitationPlayPauseView.setImageResource(R.drawable.ic_pause)

		app().chapterBeingRecited = currentChapter
		app().reciterReciting = reciter
	}

	/**
	 * Pausing also clears the pair on App. A later setChapterNo call then falls back to the
	 * reciter chosen in Settings.
	 */
	private fun setPauseState() {
		recitationIndeterminantProgressBar.visibility = View.GONE
		recitationDownloadProgressView.visibility = View.GONE
		recitationPlayPauseView.visibility = View.VISIBLE
		recitationPlayingInfoContainer.visibility = View.VISIBLE
		recitingVerseView.visibility = View.VISIBLE
		cancelDownloadingView.visibility = View.GONE
		recitationPlayPauseView.setImageResource(R.drawable.ic_play)

		app().chapterBeingRecited = null
		app().reciterReciting = null
	}

	/**
	 * Hides the play controls and shows the download views with the ring reset to 0. The pair on
	 * App is left unchanged.
	 */
	private fun setDownloadingState() {
		recitationIndeterminantProgressBar.visibility = View.VISIBLE
		recitationDownloadProgressView.visibility = View.VISIBLE
		recitationPlayPauseView.visibility = View.GONE
		recitationPlayingInfoContainer.visibility = View.GONE
		recitingVerseView.visibility = View.GONE
		cancelDownloadingView.visibility = View.VISIBLE
		recitationProgressBar.setProgressValue(0f)
	}

	/**
	 * Requires the application object to be an App, or the cast throws.
	 */
	internal fun app() = context.applicationContext as App

	/**
	 * Only the reciter is checked here. Without one, the panel is opened and a snackbar asks the
	 * user to pick a reciter.
	 */
	private fun startRecitationInService() {

		if (reciter == null) {
			if (!isRecitationExpandableViewExpanded()) {
				expandRecitationExpandableView()
			}
			baseActivity().showSnackbar(R.string.please_select_reciter)
			return
		}

		recitationPlaybackListener?.onPlay()
	}

	private fun pauseRecitationInService() {
		recitationPlaybackListener?.onPause()
	}

	private fun resumeRecitationInService() {
		recitationPlaybackListener?.onResume()
	}

	private fun cancelDownloadingInService() {
		recitationPlaybackListener?.onCancelDownload()
	}

	internal fun stopRecitationInService() {
		recitationPlaybackListener?.onStop()
	}

	/**
	 * Requires the view's context to be a BaseActivity, or the cast throws.
	 */
	internal fun baseActivity() = context as BaseActivity

	fun isChapterOrReciterNotSet() = currentChapter == null || reciter == null

	/**
	 * For example, if nothing is being recited and Settings holds -1, the first reciter from the
	 * database is used. The callback runs after the new values are applied.
	 */
	fun setChapterNo(chapterNo: Int, callback: (() -> Unit)? = null) {
		// Stop a paused recitation before switching chapters
		if (app().recitationPlayerState == PAUSED) {
			// Only a paused recitation is stopped. A playing one continues while the new chapter
			// loads.
			stopRecitationInService()
		}

		// The database work runs on a pool thread. allVersesInChapter is cleared and refilled
		// on the UI thread, together with reciter and currentChapter.
		AsyncTask.THREAD_POOL_EXECUTOR.execute {

			// Use the reciter currently reciting, else the selected one, else the first reciter.
			val newReciterToBeApplied = app().reciterReciting ?: Settings.selectedReciterId.let { selectedReciterId ->
				// `-1` means no reciter has been selected by the user.
				if (selectedReciterId != -1) DatabaseManager.INSTANCE.loadReciterById(selectedReciterId) else DatabaseManager.INSTANCE.loadAllRecitersLimitTo1()
			}

			// Load chapter from the given chapter no.
			val loadedChapter = DatabaseManager.INSTANCE.loadChapter(chapterNo)

			// Verses are only loaded when a reciter is available.
			val loadedVerses = newReciterToBeApplied?.let { Utils.loadAllVersesOfGivenChapterNoAndAddBismillahIfNecessary(it, chapterNo) }

			// Apply the loaded values on the UI thread.
			baseActivity().runOnUiThread {

				// Clear all the previous cache
				allVersesInChapter.clear()
				// loadedVerses is null when no reciter was resolved, and the list then stays
				// empty.
				loadedVerses?.let { allVersesInChapter.addAll(it) }

				// This may replace the reciter the user had picked with the one App is currently
				// reciting.
				reciter = newReciterToBeApplied

				// Update the UI and the chapter for selected chapter. This may be null.
				currentChapter = loadedChapter

				// Invoke, if any, the callback.
				callback?.invoke()
			}
		}
	}

	/**
	 * Slides the panel left by its own width over 400 ms. The background is hidden at once, and
	 * the icon is updated when the animation ends. x stops being 0 as soon as the slide starts, so
	 * the panel counts as closed for the whole animation.
	 */
	fun collapseRecitationExpandableView() {
		Utils.ObjectAnimatorUtils.getFloatAnimator(recitationExpandableView, "x", recitationExpandableView.x, -recitationExpandableView.width.toFloat(), 400L, DecelerateInterpolator()).apply {
			addListener(object : ObjectAnimatorListener() {
				override fun onAnimationEnd(animation: Animator) {
					recitationPlayPauseView.setImageResource(
							when (app().recitationPlayerState) {
								PLAYING -> R.drawable.ic_pause
								else -> R.drawable.ic_headset
							}
					)
				}
			})

		}.start()

		recitationBackgroundView.visibility = View.GONE
	}

	/**
	 * Slides the panel to x = 0. The panel counts as open only once the animation ends exactly at
	 * 0, so taps during the animation act as if it were still closed.
	 */
	private fun expandRecitationExpandableView() {
		Utils.ObjectAnimatorUtils.getFloatAnimator(recitationExpandableView, "x", recitationExpandableView.x, 0f, 400L, DecelerateInterpolator()).apply {
			addListener(object : ObjectAnimatorListener() {
				override fun onAnimationEnd(animation: Animator) {
					recitationPlayPauseView.setImageResource(
							when (app().recitationPlayerState) {
								PLAYING -> R.drawable.ic_pause
								else -> R.drawable.ic_play
							}
					)
				}
			})
		}.start()

		recitationBackgroundView.visibility = View.VISIBLE
	}

	/**
	 * Sets the button's y directly, without the limits applied while dragging.
	 */
	fun setRecitationViewYPosition(newTranslationYPosition: Float) {
		recitationForegroundView.y = newTranslationYPosition
	}

	/**
	 * Uses exact float equality, so any position other than 0, including one partway through an
	 * animation, counts as closed.
	 */
	fun isRecitationExpandableViewExpanded() = recitationExpandableView.x == 0f

	/**
	 * Each progress update also forces the play state UI. That re-records the chapter and reciter
	 * on App.
	 */
	fun setRecitationProgress(progressValue: Float) {
		recitationProgressBar.setProgressValue(progressValue)
		setPlayState()
	}

	/**
	 * A value of 100 or more shows "0.0%". Lower values are rounded up, so 12.34 shows "12.4%".
	 * The call also resets the playback ring through setDownloadingState.
	 */
	fun setDownloadingProgress(progress: Float) {
		recitationDownloadProgressView.text = "${decimalFormat.format(if (progress >= 100) 0f else progress)}%"
		setDownloadingState()
	}

	/**
	 * Only these three views are changed. The cancel button and the info container keep their
	 * downloading visibility.
	 */
	fun updateForInternetError() {
		// Hide the download progress and show the play button again
		recitationIndeterminantProgressBar.visibility = View.GONE
		recitationDownloadProgressView.visibility = View.GONE
		recitationPlayPauseView.visibility = View.VISIBLE
	}

	fun updateVerseNo(chapterNo: Int, verseNo: Int) {
		// Verse 0 shows "Bismillah". Otherwise, for example, chapter 2 verse 255 gives the
		// formatted string followed by "(2:255)".
		recitingVerseView.text = if (verseNo != 0) "${context.getString(R.string.verse_no_being_recited, verseNo)} ($chapterNo:$verseNo)" else "Bismillah"
	}
}
