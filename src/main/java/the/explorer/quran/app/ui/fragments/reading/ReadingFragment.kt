/*
 * Hosts the reading tab: a ViewPager with one InnerReadingFragment per chapter, a chapter/part
 * overlay list that slides down from above the screen, and a RecitationView that drives
 * RecitationService. onViewCreated wires everything in order: overlay positions and adapter, pager
 * and its one-shot jump target, the recitation view, the starting page from read history, and
 * finally the local broadcast receivers that onDestroyView unregisters. Overlay show, hide and
 * drag all move the bottom navigation to the overlay's y and rotate the drop-down icon between -90
 * (shown) and 0 (hidden). Chapter loading, refreshing and chapter-information updates all queue on
 * one single-thread executor, so they run one at a time in submission order.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import the.explorer.quran.app.App
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.entities.Chapter
import the.explorer.quran.app.db.entities.Part
import the.explorer.quran.app.enums.Environment
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.enums.OverlayListType
import the.explorer.quran.app.enums.RecitationPlayerState
import the.explorer.quran.app.exceptions.WTFException
import the.explorer.quran.app.interfaces.OverlayItem
import the.explorer.quran.app.listeners.ObjectAnimatorListener
import the.explorer.quran.app.listeners.PageChangeListener
import the.explorer.quran.app.listeners.RecitationPlaybackListener
import the.explorer.quran.app.pojos.last.read.LastReadVerse
import the.explorer.quran.app.pojos.read.history.BaseReadHistory
import the.explorer.quran.app.services.RecitationService
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.ui.fragments.BaseTabFragment
import the.explorer.quran.app.ui.views.ChapterViewHolder
import the.explorer.quran.app.ui.views.RecitationView
import the.explorer.quran.app.ui.views.textviews.ArabicTextView
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.utils.Utils
import the.explorer.quran.app.utils.constants.Constants
import the.explorer.quran.app.utils.format

class ReadingFragment : BaseTabFragment() {

    /**
     * Shared by this fragment and ChaptersAdapter; because it has one thread, a
     * chapter-information task queued from onViewCreated runs only after the adapter's
     * ChaptersLoadTask queued earlier in the same method.
     */
    private val serialExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Page position is always chapter number minus one; every conversion in this class relies on
     * that.
     */
    internal lateinit var readingViewPager: ViewPager

    private lateinit var overlayView: View
    internal lateinit var overlayViewRecyclerView: RecyclerView
    /**
     * Set in onViewCreated to minus the screen height, which puts the overlay entirely above the
     * screen. The shown position is the toolbar height. Both are compared to overlayView.y with
     * exact float equality, so the overlay counts as shown or hidden only once an animation has
     * landed exactly on them, never mid-drag.
     */
    internal var overlayViewHiddenPosition: Float = 0F
    private var overlayViewShownPosition: Float = 0F

    internal lateinit var chapterTypeView: ImageView
    private lateinit var chapterNameViewContainer: View
    internal lateinit var chapterNameView: TextView
    internal lateinit var chapterDetailsView: TextView
    private lateinit var dropDownIconView: View

    /**
     * Created and added to the root layout in onViewCreated; only this class can reassign it.
     */
    lateinit var recitationView: RecitationView
        private set

    /**
     * Stored as a fragment argument and read only in onViewCreated, so it takes effect on the next
     * view creation.
     */
    fun setChapterNo(chapterNo: Int) {
        addArgument(chapterNoName, chapterNo)
    }

    fun setVerseNo(verseNo: Int) {
        addArgument(verseNoName, verseNo)
    }

    /**
     * Builds a fresh InnerReadingFragment for each chapter page.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the current page reach the resumed state.
     * chapterNo and verseNo form a one-shot target consumed by getItem.
     */
    private inner class ReadingViewPagerAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        var chapterNo: Int? = null
        var verseNo: Int? = null

        /**
         * Position 0 becomes chapter 1. When the page being built is the target chapter and a
         * target verse exists, the verse is passed on and both fields are cleared, so a later
         * rebuild of that page does not jump again. Example: chapterNo=3, verseNo=7; getItem(2)
         * sets verse 7 and clears both, getItem(1) sets none. If verseNo is null, chapterNo stays
         * set.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = InnerReadingFragment()
            val chapterNo = position + 1

            fragment.setChapterNo(chapterNo)

            if (this.chapterNo != null) {
                if (this.chapterNo == chapterNo) {
                    if (this.verseNo != null) {
                        fragment.setVerseNo(verseNo!!)
                        this.verseNo = null
                        this.chapterNo = null
                    }
                }
            }

            return fragment
        }

        /**
         * The page count is fixed at the total chapter count, independent of the loaded chapter
         * data.
         */
        override fun getCount(): Int {
            return Constants.TOTAL_CHAPTERS
        }
    }

    /**
     * The order below matters: the overlay adapter must exist before the pager's delayed jump uses
     * it, and recitationView must exist before the starting page triggers
     * updateChapterInformationInBackgroundThread.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Matches the screen-on flag to a recitation that was already playing before this view was
        // created; later changes come from the recitation state callback below.
        view.keepScreenOn = app().recitationPlayerState == RecitationPlayerState.PLAYING

        // The indicator appears only for the DEVELOPMENT and LOCAL environments.
        requireView().findViewById<QTextView>(R.id.devIndicatorView).run {
            visibility =
                if (Utils.enumComparison(App.ENVIRONMENT, *arrayOf(Environment.DEVELOPMENT, Environment.LOCAL))) View.VISIBLE
                else View.GONE
        }

        overlayViewShownPosition = resources.getDimension(R.dimen.toolbar_height)
        overlayViewHiddenPosition = -Utils.screenHeightInPixels(context!!).toFloat()

        overlayView = view.findViewById(R.id.overlayView)

        chapterNameViewContainer = view.findViewById(R.id.chapterNameViewContainer)
        chapterNameView = view.findViewById(R.id.chapterNameView)
        dropDownIconView = view.findViewById(R.id.dropDownIconView)
        chapterTypeView = view.findViewById(R.id.chapterTypeView)
        chapterDetailsView = view.findViewById(R.id.chapterDetailsView)

        // The overlay starts fully hidden above the screen.
        overlayView.y = overlayViewHiddenPosition

        overlayViewRecyclerView = view.findViewById(R.id.overlayViewRecyclerView)
        overlayViewRecyclerView.layoutManager = LinearLayoutManager(context)

        val overlayTypeSelectorView = view.findViewById<View>(R.id.overlayTypeSelectorView)
        overlayTypeSelectorView.layoutParams.width = Utils.screenWidthInPixels(context!!) / 2

        overlayTypeSelectorView.x = -1F

        val overlayTypeChapterView = view.findViewById<TextView>(R.id.overlayTypeChapterView)
        val overlayTypePartView = view.findViewById<TextView>(R.id.overlayTypePartView)

        // OverlayTypeSetup becomes the adapter's onDataLoadedSuccessfully callback, which the
        // adapter hands to ChaptersLoadTask on the serial executor as soon as it is constructed.
        ChaptersAdapter(OverlayTypeSetup(this, overlayTypeChapterView, overlayTypePartView, overlayTypeSelectorView)).also {
            it.onItemClicked = {
                readingViewPager.setCurrentItem(
                    it - 1, true // Chapter numbers start at 1, pager positions at 0
                )
            }
        }.also { adapter ->
            overlayViewRecyclerView.adapter = adapter
        }

        // Lets the user drag the overlay upward to dismiss it, but only once the list cannot
        // scroll further down. A release after enough movement hides it; any other release
        // animates it back to the shown position.
        overlayViewRecyclerView.setOnTouchListener(
            object : View.OnTouchListener {

                // Null until the first MOVE of a gesture; that first MOVE only records the
                // position and is not consumed.
                private var startingYPos: Float? = null
                private var isYPosThresholdReached: Boolean = false

                override fun onTouch(v: View?, touchEvent: MotionEvent?): Boolean {
                    // The start position is cleared on every release, so each gesture measures
                    // from its own first MOVE.
                    if (touchEvent?.action == MotionEvent.ACTION_UP) {
                        startingYPos = null

                        if (isYPosThresholdReached) {
                            hideOverlayView(dropDownIconView.rotation)
                            isYPosThresholdReached = false
                            return true
                        }

                        // No threshold reached, so the overlay snaps back. The method then returns
                        // false, so the list still receives the release.
                        showOverlayView(dropDownIconView.rotation)

                    } else if (touchEvent?.action == MotionEvent.ACTION_MOVE) {
                        if (startingYPos == null) {
                            startingYPos = touchEvent.y
                            return false
                        }

                        // canScrollVertically(1) is false when the list is at its bottom. Only
                        // then do drags move the overlay; otherwise the list scrolls normally.
                        if (overlayViewRecyclerView.canScrollVertically(1).not()) {
                            // Positive when the finger has moved up from where the gesture
                            // started. Example: start 500, now 480, gives 20; an overlay at y 150
                            // moves to 130.
                            val movementLength = startingYPos!! - touchEvent.y
                            val calMovement = overlayView.y - movementLength

                            // Stops the overlay from being dragged below its shown position.
                            if (calMovement >= overlayViewShownPosition) return false

                            overlayView.y = calMovement

                            val fullMovementLength = Math.abs(overlayViewShownPosition - overlayViewHiddenPosition)
                            // Maps the drag to an icon angle from -90 at the shown position to 0
                            // at the hidden one. Example: shown 150, hidden -2000 (full length
                            // 2150), y -925 gives 45 - 90 = -45.
                            dropDownIconView.rotation = getRotationAngle(overlayViewShownPosition, calMovement, fullMovementLength) - 90

                            // Keeps the bottom navigation glued to the overlay while dragging.
                            homeActivity().setBottomNavigationViewYPosition(calMovement)

                            // Recomputed on every MOVE, so only the last MOVE decides. It is true
                            // after a 10-pixel upward step, or once y is at or above a quarter of
                            // the hidden offset. Example: hidden -2000 gives -500.
                            isYPosThresholdReached = movementLength >= 10 || (calMovement <= overlayViewHiddenPosition * 0.25)
                            return true
                        }
                    }

                    return false
                }
            })

        // Disables the trigger and the bottom navigation before animating. The end listener of
        // whichever animation runs re-enables both, which blocks repeated taps mid-animation. Any
        // position other than exactly shown, including mid-drag, counts as not visible and opens
        // the overlay.
        chapterNameViewContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.isEnabled = false
                disableBottomNavigation()

                if (isOverlayViewVisible()) {
                    hideOverlayView()
                    return
                }

                showOverlayView()
            }
        })

        // Routes the listing button through the same toggle, with the same disabling.
        view.findViewById<View>(R.id.listingView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                chapterNameViewContainer.callOnClick()
            }
        })

        view.findViewById<View>(R.id.recitationSettingsView).setOnClickListener(BookmarksClickListener(this))

        readingViewPager = view.findViewById(R.id.readingViewPager)
        // Keeps two chapter pages on each side of the current one alive.
        readingViewPager.offscreenPageLimit = 2
        readingViewPager.addOnPageChangeListener(object : PageChangeListener() {

            override fun onPageSelected(position: Int) {
                val chapterNo = position + 1

                // Drops positions outside 1..TOTAL_CHAPTERS.
                if (chapterNo < 1 || chapterNo > Constants.TOTAL_CHAPTERS) return

                updateChapterInformationInBackgroundThread(chapterNo)
            }
        })

        // -1 marks an absent argument for both the verse and chapter keys.
        val verseNo = getArgsInt(verseNoName, -1)

        ReadingViewPagerAdapter(childFragmentManager).also {
            // The verse target is stored even without a chapter target, but getItem uses it only
            // when chapterNo also matches.
            if (verseNo != -1) it.verseNo = verseNo
        }.also {
            val chapterNo = getArgsInt(chapterNoName, -1)
            if (chapterNo != -1) {
                it.chapterNo = chapterNo

                // Posted to the main looper, so it runs after onViewCreated returns and after the
                // history-based setCurrentItem below. The verse may still be -1 here.
                Handler(Looper.getMainLooper()).postDelayed({
                    jumpToGivenChapterNoAndVerseNo(chapterNo, verseNo)
                }, 500L)
            }
        }.also { adapter ->
            readingViewPager.adapter = adapter
        }

        val rootView = view.findViewById<RelativeLayout>(R.id.rootView)
        recitationView = RecitationView(context!!).also { recitationView ->
            recitationView.setRecitationStateChangedCallback {
                // The callback may fire after the fragment is detached; with no context, the
                // screen flag is left alone.
                if (this@ReadingFragment.context == null) return@setRecitationStateChangedCallback

                view.keepScreenOn = it == RecitationPlayerState.PLAYING
            }

            // Each playback action becomes a RecitationService intent sent with startService. Play
            // goes through startRecitationService, which may restart playback or ask which verse
            // to start from.
            recitationView.setRecitationPlaybackListener(object : RecitationPlaybackListener {

                override fun onPlay() {
                    startRecitationService()
                }

                override fun onPause() {
                    Intent(context, RecitationService::class.java).also {
                        it.action = "ACTION_PAUSE_RECITATION_IN_SERVICE"
                        context?.startService(it)
                    }
                }

                override fun onResume() {
                    Intent(context, RecitationService::class.java).also {
                        it.action = "ACTION_RESUME_RECITATION_IN_SERVICE"
                        context?.startService(it)
                    }
                }

                override fun onCancelDownload() {
                    Intent(context, RecitationService::class.java).also {
                        it.action = "ACTION_CANCEL_DOWNLOADING_IN_SERVICE"
                        context?.startService(it)
                    }
                }

                override fun onStop() {
                    stopRecitationService()
                }
            })
        }

        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP, recitationView.id)
        }.also {
            // Inserted at child index 1, so it draws above the first child of rootView and below
            // any later children.
            rootView.addView(recitationView, 1, it)
        }

        // Posted so the saved floating-button position is applied after layout. -1 means no
        // position was saved.
        view.post {
            val buttonYPosition = Settings.floatingButtonYPosition
            if (buttonYPosition != -1F) {
                recitationView.setRecitationViewYPosition(buttonYPosition)
            }
        }

        Settings
            .getChapterReadHistory()
            .let {
                if (it.isNotEmpty()) {
                    // Opens on the most recently read chapter. Example: history[0].id = 18 gives
                    // page 17.
                    it[0].id - 1
                } else {
                    0
                }
            }.also {
                readingViewPager.setCurrentItem(it)

                // Since onPageSelected() won't be called, if the starting index
                // is 0, we manually have to update chapter information.
                // Else, onPageSelected() will be called, which will update the
                // respective chapter information.

                if (it == 0) {
                    updateChapterInformationInBackgroundThread(it + 1)
                }
            }

        // Registered once per view creation; onDestroyView unregisters the same six receivers in
        // reverse order.
        registerLocalReceiver(recitationProgressReceiver, IntentFilter("ACTION_RECITATION_PROGRESS_IN_SERVICE"))
        registerLocalReceiver(recitationDownloadingProgressReceiver, IntentFilter("ACTION_RECITATION_DOWNLOADING_PROGRESS_IN_SERVICE"))
        registerLocalReceiver(recitationUnknownErrorReceiver, IntentFilter("ACTION_RECITATION_UNKNOWN_ERROR_IN_SERVICE"))
        registerLocalReceiver(recitationInternetErrorReceiver, IntentFilter("ACTION_RECITATION_INTERNET_ERROR_IN_SERVICE"))
        registerLocalReceiver(recitationErrorWhileDownloadingReceiver, IntentFilter("ACTION_RECITATION_ERROR_WHILE_DOWNLOADING_IN_SERVICE"))
        registerLocalReceiver(recitationOfChapterCompletedReceiver, IntentFilter("ACTION_RECITATION_OF_CHAPTER_COMPLETED_IN_SERVICE"))
    }

    override fun onDestroyView() {
        unregisterLocalReceiver(recitationOfChapterCompletedReceiver)
        unregisterLocalReceiver(recitationErrorWhileDownloadingReceiver)
        unregisterLocalReceiver(recitationInternetErrorReceiver)
        unregisterLocalReceiver(recitationUnknownErrorReceiver)
        unregisterLocalReceiver(recitationDownloadingProgressReceiver)
        unregisterLocalReceiver(recitationProgressReceiver)

        super.onDestroyView()
    }

    /**
     * With no index, picks a start from the first visible verse. With an index, sends the start
     * intent. If the app state is PLAYING or PAUSED, it first sends a stop and retries the same
     * call 500 ms later. The retry repeats every 500 ms while the state still reports either
     * value.
     */
    fun startRecitationService(startingIndex: Int? = null) {
        if (Utils.enumComparison(app().recitationPlayerState, *arrayOf(RecitationPlayerState.PLAYING, RecitationPlayerState.PAUSED))) {
            // If recitation is playing or paused, stop it and start again after a short delay

            stopRecitationService()

            Handler(Looper.getMainLooper()).postDelayed({
                startRecitationService(startingIndex)
            }, 500L)

            return
        }

        if (startingIndex == null) {
            currentFragment
                .getFirstVisibleVerseIndex()
                .let {
                    // -1 from the page means no visible verse, so nothing starts.
                    if (it == -1) {
                        return
                    }

                    if (it == 0) {
                        startRecitationService(0)
                        return
                    }

                    // The first visible verse is not the first verse, so a dialog offers: from the
                    // start (index 0), from that verse, or cancel. Cancel matches no branch and
                    // does nothing.
                    currentFragment.getAllVerses()?.get(it)?.also { chapter ->
                        listOf(
                            getString(R.string.id_play_from_start),
                            getString(R.string.id_play_verse_no, chapter.chapterNo, chapter.verseNo),
                            getString(R.string.id_cancel)
                        ).also { options ->
                            context
                                ?.let { ctx ->
                                    ListBottomSheetDialog<String>(ctx).also { dialog ->

                                        dialog.setTitle(getString(R.string.id_select_play_verse))
                                        dialog.addOptions(options)
                                        dialog.setItemNameCallback { it1 -> options[it1] }
                                        dialog.setOnItemSelectedCallback { index, _ ->
                                            when (index) {
                                                0 -> startRecitationService(0)
                                                // Here `it` is the first visible verse index from
                                                // the enclosing let, not a dialog value.
                                                1 -> startRecitationService(it)
                                            }
                                        }
                                        dialog.show()
                                    }
                                }
                        }
                    }
                }

            return
        }

        // If user has specifically selected a verse index from which recitation should start,
        // starting the process

        val allVerses = currentFragment.getAllVerses() ?: return

        Intent(context, RecitationService::class.java).also { intent ->
            intent.action = "ACTION_START_RECITATION_IN_SERVICE"

            recitationView
                .reciter
                ?.let { reciter ->
                    intent.putExtra("DATA_SEND_RECITER_TO_SERVICE", reciter)
                    intent.putExtra("DATA_SEND_ALL_VERSES", allVerses.toTypedArray())
                    intent.putExtra("DATA_SEND_INDEX_FOR_STARTING_RECITATION_FROM", startingIndex)
                    context?.startService(intent)

                    // Setting chapter no for recited chapter
                    recitationView.setChapterNo(allVerses[0].chapterNo)
                }
        }
    }

    /**
     * Sent even when nothing is playing; the service decides what a stop means.
     */
    private fun stopRecitationService() {
        Intent(context, RecitationService::class.java).also {
            it.action = "ACTION_STOP_RECITATION_IN_SERVICE"
            context?.startService(it)
        }
    }

    /**
     * Animates y from wherever the overlay is to the shown position over 400 ms, decelerating.
     * Each frame moves the bottom navigation to the same y and turns the icon from 0 toward -90.
     * The bottom margin is removed right after start, not at the end.
     */
    private fun showOverlayView(
        currentRotationValue: Float = 0F
    ) {
        ObjectAnimator.ofFloat(
            overlayView, "y",
            overlayView.y, overlayViewShownPosition
        ).apply {
            duration = 400L
            interpolator = DecelerateInterpolator()
            // Restores the trigger, the bottom navigation (unless a caller asked to keep it
            // disabled) and the final angle.
            addListener(object : ObjectAnimatorListener() {

                override fun onAnimationEnd(animation: Animator?) {
                    chapterNameViewContainer.isEnabled = true
                    if (enableBottomNavigationAfterOverlayAnimationEnds) enableBottomNavigation()
                    dropDownIconView.rotation = -90F
                }
            })

            val initialValue = overlayView.y
            val fullMovementLength = Math.abs(overlayViewShownPosition - overlayView.y)
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    homeActivity().setBottomNavigationViewYPosition(animator.animatedValue as Float)

                    // Negated so the angle runs 0 to -90. Example: from -2000 to 150, halfway at
                    // -925 gives -45.
                    val rotationValue = 0 - getRotationAngle(
                        initialValue,
                        animator.animatedValue as Float,
                        fullMovementLength
                    )

                    // After a drag has left the icon at, say, -45, the frames are ignored until
                    // the animation's own angle passes -45, so the icon never turns back toward 0.
                    // A NaN angle, from a zero-length move, fails this test and leaves the icon
                    // unchanged.
                    if (rotationValue <= currentRotationValue) {
                        dropDownIconView.rotation = rotationValue
                    }
                }
            })

            start()

            removeBottomMargin()
        }
    }

    /**
     * Read by both overlay animations' end listeners. It is reset only when
     * disableBottomNavigation is called again; drag-triggered animations keep whatever value was
     * set last.
     */
    private var enableBottomNavigationAfterOverlayAnimationEnds = true

    fun hideOverlayView(
        currentRotationValue: Float = -90F,
        onCompletelyHidden: (() -> Unit)? = null
    ) {
        // Already hidden

        if (overlayView.y == overlayViewHiddenPosition) {
            // The callback runs immediately, before the method returns. None of the
            // end-of-animation resets below happen on this path.
            onCompletelyHidden?.invoke()
            return
        }

        // Mirror of showOverlayView: 400 ms, accelerating, icon from -90 toward 0, bottom margin
        // restored right after start. onCompletelyHidden runs last in the end listener, after the
        // trigger and navigation are restored.
        ObjectAnimator.ofFloat(
            overlayView, "y",
            overlayView.y, overlayViewHiddenPosition
        ).apply {
            duration = 400L
            interpolator = AccelerateInterpolator()
            addListener(object : ObjectAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    chapterNameViewContainer.isEnabled = true
                    if (enableBottomNavigationAfterOverlayAnimationEnds) enableBottomNavigation()
                    dropDownIconView.rotation = 0F
                    onCompletelyHidden?.invoke()
                }
            })

            val initialValue = overlayView.y
            val fullMovementLength = Math.abs(overlayViewHiddenPosition - overlayView.y)
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    homeActivity().setBottomNavigationViewYPosition(animator.animatedValue as Float)

                    val rotationValue = getRotationAngle(
                        initialValue,
                        animator.animatedValue as Float,
                        fullMovementLength
                    ) - 90

                    // Only angles past the current icon angle are applied, so an icon already
                    // turned by a drag does not jump back toward -90.
                    if (rotationValue > currentRotationValue) {
                        dropDownIconView.rotation = rotationValue
                    }
                }
            })

            start()

            addBottomMargin()
        }
    }

    /**
     * True only when y equals the shown position exactly, so it is false during animations and
     * drags.
     */
    internal fun isOverlayViewVisible() = overlayView.y == overlayViewShownPosition

    /**
     * Returns the share of fullMovementLength already covered from initialValue, scaled to 0..90
     * degrees. (100 - (1 - moved/full)*100) * 90 / 100 reduces to moved/full*90. Example: full
     * 2150, moved 537.5 gives 22.5. A zero full length gives 0/0, which is NaN.
     */
    private fun getRotationAngle(initialValue: Float, yValue: Float, fullMovementLength: Float): Float {
        val currentMovementLength = Math.abs(yValue - initialValue)
        val caluclatedMovement = fullMovementLength - currentMovementLength

        val percentage = (caluclatedMovement / fullMovementLength)
        val result: Float = (100f - percentage * 100) * 90 / 100f

        return result
    }

    /**
     * Lets the page container extend into the bottom-navigation area while the overlay is shown.
     * It assumes the parent is a FrameLayout inside a RelativeLayout; the casts throw otherwise.
     * Reassigning layoutParams makes the new margin take effect.
     */
    private fun removeBottomMargin() {
        if (view == null) return

        if (view!!.parent == null) return

        (view!!.parent as FrameLayout).also {
            (it.layoutParams as RelativeLayout.LayoutParams).apply {
                bottomMargin = 0
            }.also { layoutParams ->
                it.layoutParams = layoutParams
            }
        }
    }

    // Gives back the room of the bottom navigation that removeBottomMargin took away.
    private fun addBottomMargin() {
        if (view == null) return

        if (view!!.parent == null) return

        (view!!.parent as FrameLayout).also {
            (it.layoutParams as RelativeLayout.LayoutParams).apply {
                // The margin equals the navigation height reported by the home activity when this
                // runs.
                bottomMargin = homeActivity().bottomNavigationViewHeight
            }.also { layoutParams ->
                it.layoutParams = layoutParams
            }
        }
    }

    /**
     * Points the recitation view at the page's chapter unless recitation is active (playing or
     * downloading) with both chapter and reciter set. Even then, a chapter already being recited
     * takes precedence. Example: while paused with chapter 2 being recited, swiping to chapter 5
     * keeps the view on 2. The information task is then queued behind any pending executor work.
     */
    private fun updateChapterInformationInBackgroundThread(chapterNo: Int) {
        if (
            !Utils.enumComparison(
                app().recitationPlayerState,
                *arrayOf(
                    RecitationPlayerState.PLAYING,
                    RecitationPlayerState.DOWNLOADING,
                    RecitationPlayerState.DOWNLOADING_FOR_PLAYING
                )
            ) || recitationView.isChapterOrReciterNotSet()
        ) {
            recitationView.setChapterNo(
                app().chapterBeingRecited?.chapterNo ?: chapterNo
            )
        }

        serialExecutor.execute(UpdateChapterInformationTask(this, chapterNo))
    }

    /**
     * Rebuilds only the read-history and last-read rows for the current overlay type, then redraws
     * the whole list.
     */
    fun refreshOverlayViewRecyclerView() {
        (overlayViewRecyclerView.adapter as ChaptersAdapter).refreshReadHistory(
            chapterData = Settings.overlayListType == OverlayListType.CHAPTER
        )
        overlayViewRecyclerView.adapter!!.notifyDataSetChanged()
    }

    /**
     * Back is consumed by the first open layer, in this order: overlay, expanded recitation view,
     * words bottom sheet, verse-ending popup. Only when none of these handled it may back proceed.
     */
    override fun canProceedWithBack(): Boolean {
        if (isOverlayViewVisible()) {
            hideOverlayView()
            return false
        }

        if (recitationView.isRecitationExpandableViewExpanded()) {
            recitationView.collapseRecitationExpandableView()
            return false
        }

        if (currentFragment.collapseWordsBottomSheet()) {
            return false
        }

        if (currentFragment.hideVerseEndingPopupViewContainer()) {
            return false
        }

        return true
    }

    /**
     * Resolved through the adapter on every access, so it follows the pager's current item.
     */
    internal val currentFragment: InnerReadingFragment
        get() = getFragmentAtPosition(
            readingViewPager
                .currentItem
        )

    /**
     * instantiateItem returns the page's existing fragment or builds one through getItem, which
     * can consume the pending one-shot verse target. Positions outside 0..count-1 throw
     * IllegalArgumentException.
     */
    internal fun getFragmentAtPosition(position: Int): InnerReadingFragment {
        val adapter = readingViewPager.adapter as FragmentPagerAdapter
        if (position in 0..(adapter.count - 1)) {
            (adapter.instantiateItem(readingViewPager, position)).also {
                return (it as InnerReadingFragment)
            }
        } else {
            throw IllegalArgumentException(
                "Position should be between 0 and ${adapter.count - 1} but it was $position"
            )
        }
    }

    fun enableBottomNavigation() {
        homeActivity().setBottomNavigationEnabled(true)
    }

    /**
     * Passing false keeps the navigation disabled after the next overlay animation ends; used when
     * a jump follows the hide.
     */
    fun disableBottomNavigation(shouldEnableAfterOverlayAnimationEnds: Boolean = true) {
        enableBottomNavigationAfterOverlayAnimationEnds = shouldEnableAfterOverlayAnimationEnds
        homeActivity().setBottomNavigationEnabled(false)
    }

    fun hideWordsBottomSheetDialogIfVisible() {
        currentFragment.hideWordsBottomSheetDialogIfVisible()
    }

    fun jumpToGivenChapterNoAndVerseNo(chapterNo: Int, verseNo: Int) {
        (overlayViewRecyclerView.adapter as ReadingFragment.ChaptersAdapter).jumpToGivenChapterNoAndVerseNo(chapterNo, verseNo)
    }

    private val chapterNoName = "CHAPTER_NO"
    private val verseNoName = "VERSE_NO"

    /**
     * Ignored unless the app state is PLAYING. All three extras use -1 as "missing", and any
     * missing one throws. The verse is highlighted only when the visible page is the recited
     * chapter. Example: current item 1 matches chapter 2.
     */
    private val recitationProgressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (app().recitationPlayerState != RecitationPlayerState.PLAYING) return

            intent?.run {
                val progress = getFloatExtra("DATA_RECITATION_PROGRESS_IN_SERVICE", -1f)
                val progressChapterNo = getIntExtra("DATA_RECITATION_PROGRESS_CHAPTER_NO_IN_SERVICE", -1)
                val progressVerseNo = getIntExtra("DATA_RECITATION_PROGRESS_VERSE_NO_IN_SERVICE", -1)

                if (progress == -1f || progressChapterNo == -1 || progressVerseNo == -1) {
                    throw Exception("Progress or chapter no. or verse no. was not sent while broadcasting ACTION_RECITATION_PROGRESS_IN_SERVICE")
                }

                recitationView.setRecitationProgress(progress)
                recitationView.updateVerseNo(progressChapterNo, progressVerseNo)

                if (readingViewPager.currentItem + 1 == progressChapterNo) {
                    currentFragment.setVerseNoToHighlight(progressVerseNo)
                }
            }
        }
    }

    /**
     * The progress extra is required; -1 means it was not sent and throws.
     */
    private val recitationDownloadingProgressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.run {
                val progress = getFloatExtra("DATA_RECITATION_DOWNLOADING_PROGRESS_IN_SERVICE", -1f)
                if (progress == -1f) {
                    throw Exception("Progress data was not sent while broadcasting ACTION_RECITATION_DOWNLOADING_PROGRESS_IN_SERVICE")
                }

                recitationView.setDownloadingProgress(progress)
            }
        }
    }

    private val recitationUnknownErrorReceiver = RecitationUnknownErrorReceiver(this)

    /**
     * Internet and download errors both reset the recitation view the same way and differ only in
     * the snackbar text.
     */
    private val recitationInternetErrorReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            showSnackbar(R.string.please_connect_with_internet)
            recitationView.updateForInternetError()
        }
    }

    private val recitationErrorWhileDownloadingReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            showSnackbar(R.string.error_occurred_downloading_recitation)
            recitationView.updateForInternetError()
        }
    }

    override fun getIcon(): Int {
        return R.drawable.ic_tab_read
    }

    override fun getTitle(): Int {
        return R.string.id_tab_home
    }

    /**
     * The extra carries the chapter to continue with. The smooth page change fires onPageSelected,
     * which updates the chapter information whenever the page actually changes.
     */
    private val recitationOfChapterCompletedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.run {
                val nextChapterNo = getIntExtra("DATA_RECITATION_OF_CHAPTER_COMPLETED_IN_SERVICE", -1)
                if (nextChapterNo == -1) {
                    throw Exception("Next chapter no. was not sent while broadcasting ACTION_RECITATION_OF_CHAPTER_COMPLETED_IN_SERVICE")
                }

                recitationView.setChapterNo(nextChapterNo)
                readingViewPager.setCurrentItem(nextChapterNo - 1, true)
            }
        }
    }

    override fun getLayoutIdToInflate(): Int {
        return R.layout.fragment_reading
    }

    override fun position(): Int {
        return 0
    }

    /**
     * Holds the overlay as one flat list of mixed items: section headers, chapters, parts,
     * read-history entries and a last-read entry. The view type comes from each item's class.
     * chapters and parts are filled by tasks on the serial executor, and constructing the adapter
     * queues the load at once. It uses the fragment's context, so the fragment must be attached.
     */
    inner class ChaptersAdapter(onDataLoadedSuccessfully: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val fragment get() = this@ReadingFragment

        inner class SectionOverlayItem(val sectionNo: String) : OverlayItem

        inner class LastReadOverlayItem(val lastReadVerse: LastReadVerse) : OverlayItem

        /**
         * View-type codes. getItemViewType sends any unmatched item to the chapter type, and
         * onCreateViewHolder throws for any code outside 1..5.
         */
        private val chapterNameView = 1
        private val partNameView = 2
        private val sectionNoView = 3
        private val readHistoryView = 4
        private val lastReadView = 5

        private val sectionNoViewPadding = Utils.toPixel(context!!, 8F).toInt()
        private val sectionNoViewStartMargin = Utils.toPixel(context!!, 2F).toInt()

        /**
         * Rendering order is this list's order. setChaptersData and setPartsData append without
         * clearing it, and refreshReadHistory inserts at the front.
         */
        internal val overlayItems: MutableList<OverlayItem> = ArrayList()

        internal val chapters: MutableList<Chapter> = ArrayList()
        internal val parts: MutableList<Part> = ArrayList()

        init {
            serialExecutor.execute(ChaptersLoadTask(this, onDataLoadedSuccessfully))
        }

        override fun getItemViewType(position: Int): Int {
            return when (overlayItems[position]) {
                is SectionOverlayItem -> sectionNoView
                is BaseReadHistory<*> -> readHistoryView
                is Part -> partNameView
                is LastReadOverlayItem -> lastReadView
                else -> chapterNameView
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == sectionNoView) {
                SectionNoViewHolder(
                    QTextView(context!!).also {
                        RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).also { layoutParams ->
                            layoutParams.marginStart = sectionNoViewStartMargin
                        }.also { layoutParams ->
                            it.layoutParams = layoutParams
                        }

                        it.setBackgroundColor(getResColor(R.color.gray))
                        it.setPadding(
                            sectionNoViewPadding,
                            sectionNoViewPadding,
                            sectionNoViewPadding,
                            sectionNoViewPadding
                        )
                        it.setFont(Font.HELVETICA_NEUE_PRO_ROMAN)
                        it.setTextSizeInSp(14F)
                    }
                )
            } else if (viewType == chapterNameView) {
                ChapterViewHolder(
                    layoutInflater.inflate(
                        R.layout.view_chapter,
                        parent,
                        false
                    )
                )
            } else if (viewType == partNameView) {
                PartViewHolder(
                    layoutInflater.inflate(
                        R.layout.view_part,
                        parent,
                        false
                    )
                )
            } else if (viewType == readHistoryView) {
                ReadHistoryViewHolder(
                    layoutInflater.inflate(
                        R.layout.view_read_history,
                        parent,
                        false
                    )
                )
            } else if (viewType == lastReadView) {
                LastReadViewHolder(
                    layoutInflater.inflate(
                        R.layout.view_last_read,
                        parent,
                        false
                    )
                )
            } else {
                throw WTFException("Seriously?")
            }
        }

        override fun getItemCount(): Int {
            return overlayItems.size
        }

        /**
         * hasChapterAfterIt is true when the item is not last and the next item is not a section
         * header. It controls the divider and is passed to the click listeners. Example: [Section,
         * Ch1, Ch2, Section, Ch3] gives Ch1 true, Ch2 false, Ch3 false.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            overlayItems[position].also { item ->
                (position + 1).also { modifiedIndex ->
                    var hasChapterAfterIt = position != overlayItems.lastIndex && modifiedIndex <= overlayItems.lastIndex

                    if (hasChapterAfterIt) {
                        if (overlayItems[modifiedIndex] is SectionOverlayItem) hasChapterAfterIt = false
                    }

                    // Each branch binds only when the item type matches the holder type; otherwise
                    // the holder is left as it was.
                    if (holder is LastReadViewHolder && item is LastReadOverlayItem) {
                        holder.verseReferenceView.text =
                            "${item.lastReadVerse.chapterName} - Verse # ${item.lastReadVerse.verseNo}"

                        holder
                            .lastReadDateView
                            .text = item.lastReadVerse.date.format("dd-MM-yyyy")

                        holder.itemView.setOnClickListener(LastReadClickListener(this, item))
                    } else if (holder is SectionNoViewHolder) {
                        if (item is SectionOverlayItem) {
                            holder.sectionNoView.text = item.sectionNo
                        }
                    } else if (holder is ChapterViewHolder) {
                        if (item is Chapter) {
                            holder.chapterNoView.text = (item.chapterNo + 0).toString()
                            holder.chapterAlphaArabicNameView.text = item.alphaArabicName
                            // Shows the English name followed by the verses label and the total
                            // verse count in parentheses.
                            holder.chapterEnglishNameView.text = "${item.englishName} " +
                                    "(${getString(
                                        R.string.id_verses)
                                    } ${item.totalVerses})"
                            holder.chapterTypeView.setImageResource(item.getChapterTypeImageResId())
                            holder.chapterArabicNameView.setImageResource(
                                Chapter.getChapterImageResId(context!!, item)
                            )

                            holder.divider.visibility = if (hasChapterAfterIt) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }

                            holder.itemView.setOnClickListener(
                                ChapterClickListener(this, item, hasChapterAfterIt)
                            )
                        }
                    } else if (holder is ReadingFragment.ChaptersAdapter.PartViewHolder) {
                        if (item is Part) {
                            holder
                                .partNoView
                                .text = getString(
                                R.string.id_juzz,
                                item.id
                            )

                            // A part's label comes from the first chapter of its starting verse;
                            // the !! operators throw if that verse or its chapters are null.
                            val chapter = item.startingVerse!!.chapters!![0]
                            val alphaArabicName = chapter.alphaArabicName
                            val chapterNo = chapter.chapterNo
                            val verseNo = item.startingVerse!!.verseNo

                            holder
                                .partDetailsView
                                .text = "$alphaArabicName - ($chapterNo:$verseNo)"

                            holder.partNameView.text = item.name

                            holder.divider.visibility = if (hasChapterAfterIt) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }

                            holder.itemView.setOnClickListener(
                                PartClickListener(chapterNo, verseNo, this, item, hasChapterAfterIt)
                            )
                        }
                    } else if (holder is ReadingFragment.ChaptersAdapter.ReadHistoryViewHolder) {
                        if (item is BaseReadHistory<*>) {
                            holder.chapterNameView.text = item.getDisplayName()
                            holder.lastReadTimeAgo.text = Utils.DateUtils.getReadablePastDate(context!!, item.timestamp)

                            holder.divider.visibility = if (hasChapterAfterIt) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }

                            holder.itemView.setOnClickListener(
                                ReadHistoryClickListener(
                                    this, item,
                                    hasChapterAfterIt
                                )
                            )
                        }
                    }
                }
            }
        }

        /**
         * Keeps the navigation disabled through the hide animation, then runs ChapterJumpAction
         * once the overlay is fully hidden. If the overlay is already hidden, the action runs
         * immediately.
         */
        fun jumpToGivenChapterNoAndVerseNo(chapterNo: Int, verseNo: Int) {
            disableBottomNavigation(false)

            hideOverlayView(-90F, ChapterJumpAction(this, chapterNo, verseNo))
        }

        /**
         * If both lists are loaded, the callback runs synchronously on the calling thread.
         * Otherwise ChaptersRefreshTask is queued with it, behind any load still pending on the
         * serial executor.
         */
        fun refreshData(chapterData: Boolean) {
            val callback = OverlayRefreshRunnable(this, chapterData)

            if (chapters.isNotEmpty() && parts.isNotEmpty()) {
                callback.run()
                return
            }

            serialExecutor.execute(ChaptersRefreshTask(this, callback))
        }

        /**
         * Adds a section header before each run of chapters sharing a partNo. Example: partNos
         * 1,1,2 give [Juz 1, ch1, ch2, Juz 2, ch3]. A partNo that reappears after a different one
         * gets another header.
         */
        internal fun setChaptersData() {
            var sectionNo: Int? = null

            val list: MutableList<OverlayItem> = ArrayList()

            for (chapter in chapters) {
                // A section header is added whenever a new part starts
                if (sectionNo == null || sectionNo != chapter.partNo) {
                    sectionNo = chapter.partNo

                    list.add(
                        SectionOverlayItem(getString(R.string.id_juzz, sectionNo))
                    )
                }

                list.add(chapter)
            }

            overlayItems.addAll(list)
        }

        internal fun setPartsData() {
            overlayItems.addAll(parts)
        }

        /**
         * Removes earlier history and last-read rows but keeps every section header. A Recent
         * header left at index 0 is reused, and in parts mode so is the blank separator added with
         * it. History always goes in at index 1. Example, parts mode, first call with 3 entries:
         * [Recent, h1, h2, h3, blank, parts…]. The last-read row is then put ahead of everything.
         */
        fun refreshReadHistory(chapterData: Boolean) {
            overlayItems.let { overlayItems ->
                val iterator = overlayItems.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item is BaseReadHistory<*> || item is LastReadOverlayItem) iterator.remove()
                }
            }

            // Each entry's resolveIdFromGivenList receives the loaded chapters or parts, matching
            // the mode.
            val readHistory: Collection<BaseReadHistory<*>> = if (chapterData) {
                Settings.getChapterReadHistory().also {
                    it.forEach { history ->
                        history.resolveIdFromGivenList(
                            chapters
                        )
                    }
                }
            } else {
                Settings.getPartReadHistory().also {
                    it.forEach { history ->
                        history.resolveIdFromGivenList(
                            parts
                        )
                    }
                }
            }

            if (readHistory.isNotEmpty()) {
                // If index 0 already holds the Recent header, that header is reused and no Recent
                // header is added.
                val isRecentBlockNotAddedYet =
                    if (overlayItems.isEmpty() || (overlayItems[0] as? SectionOverlayItem)?.sectionNo != getString(R.string.id_recent)) {
                        true
                    } else {
                        false
                    }

                if (isRecentBlockNotAddedYet) {
                    overlayItems.add(0, SectionOverlayItem(getString(R.string.id_recent)))
                }

                overlayItems.addAll(1, readHistory)

                if (isRecentBlockNotAddedYet && !chapterData) {
                    // readHistory.size + 1 is the slot right after the header and the history.
                    // Example: 3 entries give index 4.
                    overlayItems.add((readHistory.size) + 1, SectionOverlayItem(""))
                }
            }

            Settings
                .getLastReadVerse()
                .let {
                    if (it != null) {
                        // Inserted last at index 0, so it sits above the Recent header. The reuse
                        // check above runs after the old last-read row was removed, so it still
                        // sees the header at index 0.
                        overlayItems.add(0, LastReadOverlayItem(it))
                    }
                }
        }

        private inner class SectionNoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Its view is always the QTextView built in onCreateViewHolder for the section type.
             */
            val sectionNoView = view as TextView
        }

        private inner class PartViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val partNoView = view.findViewById<TextView>(R.id.partNoView)
            val partDetailsView = view.findViewById<TextView>(R.id.partDetailsView)
            val partNameView = view.findViewById<ArabicTextView>(R.id.partNameView)
            val divider = view.findViewById<View>(R.id.divider)

            /**
             * The Arabic font and size are set once per holder, not on each bind.
             */
            init {
                partNameView.setFont(Font.NOOR_E_HUDA)
                partNameView.setTextSizeInSp(23F)
            }
        }

        private inner class ReadHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val chapterNameView = view.findViewById<TextView>(R.id.chapterNameView)
            val lastReadTimeAgo = view.findViewById<TextView>(R.id.lastReadTimeAgo)
            val divider = view.findViewById<View>(R.id.divider)
        }

        private inner class LastReadViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val verseReferenceView = view.findViewById<TextView>(R.id.verseReferenceView)
            val lastReadDateView = view.findViewById<TextView>(R.id.lastReadDateView)
        }

        /**
         * The fragment's handler treats the Int as a chapter number and moves the pager to that
         * chapter.
         */
        var onItemClicked: ((position: Int) -> Unit)? = null

        internal var shouldNotProceedWithClickAction = false
    }
}
