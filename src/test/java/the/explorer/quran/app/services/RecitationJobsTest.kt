/*
 * Drives recitation end to end under Robolectric against a QuranServer that is started once for
 * the class on a free port and passed to the app through the quran.server.url system property.
 * Each test builds HomeActivity, waits until the Reading tab has its chapter and a reciter, and
 * then taps play or a verse's play option. It then polls with waitUntil, which hands queued
 * service intents to a single RecitationService controller and moves the paused main looper
 * forward in 20 ms steps. Assertions read the verses recorded by the setUp receiver, the app's
 * recitationPlayerState and the views.
 */
package the.explorer.quran.app.services

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import java.net.URI
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import the.explorer.quran.app.App
import the.explorer.quran.app.R
import the.explorer.quran.app.enums.RecitationPlayerState
import the.explorer.quran.app.enums.RepeatOption
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.collections.Jobs
import the.explorer.quran.app.ui.collections.Jobs.rows
import the.explorer.quran.app.ui.collections.Jobs.shows
import the.explorer.quran.app.ui.collections.Jobs.verseOption
import the.explorer.quran.app.ui.fragments.reading.ReadingFragment
import the.explorer.quran.server.QuranServer

/** Recitation from the Reading tab: RecitationView, RecitationService and the server's audio chunks. */
@RunWith(RobolectricTestRunner::class)
class RecitationJobsTest {

    companion object {
        /**
         * Every test in the class shares this server. aFailedDownloadShowsTheError stops it and
         * then starts it again on the port it had before, so the tests that run later can still
         * reach it.
         */
        lateinit var server: QuranServer

        @BeforeClass @JvmStatic
        fun startServer() {
            // Port 0 asks for any free port, and the test later reads the chosen port back from
            // baseUrl().
            server = QuranServer.start(0)
            // This is set before any activity is built, so every screen in the class talks to this
            // server.
            System.setProperty("quran.server.url", server.baseUrl())
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * This is a getter rather than a stored value because Robolectric gives each test a new
     * application instance.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * The first delivered intent creates this controller, and every later intent reuses it. This
     * makes each start command reach the same service instance, which the stop test inspects
     * through get().
     */
    private var service: ServiceController<RecitationService>? = null
    /**
     * Each delivered intent increments this, so every onStartCommand receives a distinct start id.
     */
    private var startId = 0
    /**
     * Entries are added in broadcast order, one per verse start. Repeated entries are expected
     * under the repeat options.
     */
    private val recited = mutableListOf<String>()

    @Before
    fun setUp() {
        // Frames come only as the test moves the clock, so the progress animation cannot run away.
        ShadowChoreographer.setPaused(true)
        // Robolectric's player plays each verse file for 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        // The receiver is registered on each test's new application. A missing extra is read as
        // -1, so a broadcast without a verse number is recorded as, for example, "1:-1".
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                recited += "${intent.getIntExtra("DATA_RECITING_CHAPTER_NO", -1)}:${intent.getIntExtra("DATA_RECITING_VERSE_NO", -1)}"
            }
        }, IntentFilter(RecitationService.ACTION_VERSE_RECITATION_STARTED))
    }

    /** Hands each intent the app starts to the one RecitationService, as Android does. */
    private fun deliverServiceIntents() {
        // nextStartedService removes each intent as it returns it, so the loop ends only when
        // nothing is left queued.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            // create() runs only for the first intent. Later intents go straight to startCommand
            // on the same controller.
            val controller = service ?: Robolectric.buildService(RecitationService::class.java).create().also { service = it }
            controller.withIntent(intent).startCommand(0, ++startId)
        }
    }

    /**
     * This runs up to 400 rounds, which is 8 seconds of looper time. Each round delivers service
     * intents, advances the clock 20 ms, checks the condition, and then sleeps 5 ms of real time
     * so background downloads can progress.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(400) {
            deliverServiceIntents()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(5)
        }
        // The message shows how far playback got and the player state at the moment of timeout.
        throw AssertionError("timed out; recited $recited, state ${app.recitationPlayerState}")
    }

    /**
     * This sends a real down and up at (1, 1) instead of calling performClick, so any touch
     * handling on the view runs as well as click listeners.
     */
    private fun View.tap() {
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /**
     * The returned pair is ready to play.
     */
    private fun readingTab(): Pair<HomeActivity, ReadingFragment> {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val reading = activity.supportFragmentManager.fragments.filterIsInstance<ReadingFragment>().single()
        // Play is only tried once chapter 1 is fully loaded and a reciter is set.
        waitUntil { reading.currentFragment.isChapterCompletelyLoaded() && reading.recitationView.reciter != null }
        // The result is discarded; the call is made only so that its measure and layout create the
        // verse rows.
        reading.currentFragment.recyclerView.rows()
        return activity to reading
    }

    /** Opens the panel and taps play, as a user does. */
    private fun play(activity: HomeActivity, reading: ReadingFragment) {
        // The same floating view is tapped twice. The first tap expands the panel, and only after
        // the panel reports expanded does the second tap start playback.
        val button = activity.findViewById<View>(R.id.recitationFloatingView)
        button.tap()
        waitUntil { reading.recitationView.isRecitationExpandableViewExpanded() }
        button.tap()
    }

    @Test
    fun playingChapter1DownloadsItsChunkAndRecitesVerseAfterVerseIntoChapter2() {
        val (activity, reading) = readingTab()
        play(activity, reading)
        // Each verse lasts 200 ms of player time, so the seven verses of chapter 1 end within the
        // looper steps and playback goes on into 2:1.
        waitUntil { "2:1" in recited }
        // take(8) ignores anything recited after 2:1 during the last wait.
        assertEquals(listOf("1:1", "1:2", "1:3", "1:4", "1:5", "1:6", "1:7", "2:1"), recited.take(8))
        assertTrue(activity.shows("Verse 1 (2:1)"))
        // The finished chapter hands on to the next page.
        assertEquals(1, reading.readingViewPager.currentItem)
    }

    @Test
    fun repeatChapterStartsTheChapterAgainAfterItsLastVerse() {
        val (activity, reading) = readingTab()
        // This opens the repeat sheet, whose rows tapOption finds by their text.
        reading.recitationView.recitingRepeatView.performClick()
        Jobs.tapOption("Repeat chapter")
        play(activity, reading)
        waitUntil { recited.size >= 8 }
        // With chapter repeat on, the eighth start is 1:1 again instead of 2:1.
        assertEquals(listOf("1:1", "1:2", "1:3", "1:4", "1:5", "1:6", "1:7", "1:1"), recited.take(8))
    }

    @Test
    fun aVersesPlayOptionRecitesItOverUnderRepeatVerseAndTheReadingViewJumpsToIt() {
        val (activity, reading) = readingTab()
        reading.recitationView.recitingRepeatView.performClick()
        Jobs.tapOption("Repeat verse")
        assertEquals(RepeatOption.REPEAT_VERSE, app.repeatOption)

        // 2:255 is row 255, after the bismillah row; the user plays it, then scrolls back up.
        playVerseOfChapter2(reading, 255)
        // The list is scrolled back to row 240 so that the final wait shows the reading view
        // itself returned to row 255 during playback.
        showFrom(reading, 240)
        waitUntil { recited.size >= 3 }
        // Three starts of the same verse show that Repeat verse loops it.
        assertEquals(listOf("2:255", "2:255", "2:255"), recited.take(3))
        val layout = reading.currentFragment.recyclerView.layoutManager as LinearLayoutManager
        // The list must scroll back until row 255 falls between the first and last visible
        // positions.
        waitUntil { 255 in layout.findFirstVisibleItemPosition()..layout.findLastVisibleItemPosition() }
    }

    @Test
    fun aVersesPlayOptionWhileAnotherPlaysStartsOverFromIt() {
        val (_, reading) = readingTab()
        playVerseOfChapter2(reading, 31)
        waitUntil { "2:31" in recited }
        // Row 200 is tapped while the run that began at 2:31 is still playing.
        playVerseOfChapter2(reading, 200)
        waitUntil { "2:201" in recited }
        // dropWhile removes everything before the first 2:200. The looper stops advancing once
        // 2:201 is seen, so exactly 2:200 and 2:201 must follow, with nothing from the earlier run
        // mixed in.
        assertEquals(listOf("2:200", "2:201"), recited.dropWhile { it != "2:200" })
    }

    /**
     * scrollToPositionWithOffset only records the target. The measure and the 1080×1920 layout
     * that follow make the list bind rows from that position.
     */
    private fun showFrom(reading: ReadingFragment, position: Int) {
        val list = reading.currentFragment.recyclerView
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
    }

    /** Opens chapter 2 in the Reading tab and taps the play option of its row (row n is 2:n). */
    private fun playVerseOfChapter2(reading: ReadingFragment, row: Int) {
        // Page index 1 holds chapter 2, just as page 0 holds chapter 1.
        reading.readingViewPager.currentItem = 1
        waitUntil { reading.currentFragment.isChapterCompletelyLoaded() }
        showFrom(reading, row)
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, which is
        // why showFrom runs first.
        reading.currentFragment.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.verseOption(R.id.verseOptionPlay)
    }

    @Test
    fun pauseAndResumeFromTheViewAndStopFromTheNotification() {
        val (activity, reading) = readingTab()
        play(activity, reading)
        waitUntil { app.recitationPlayerState == RecitationPlayerState.PLAYING }
        val button = activity.findViewById<View>(R.id.recitationFloatingView)
        // While playing, the same floating view pauses playback.
        button.tap()
        waitUntil { app.recitationPlayerState == RecitationPlayerState.PAUSED }
        val count = recited.size
        // Two seconds of looper time would cover ten 200 ms verses, so an unchanged count shows
        // that nothing played during the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(count, recited.size)

        button.tap()
        // A second tap resumes playback, and new verse starts follow.
        waitUntil { recited.size > count }

        // The service is expected to post exactly one notification, and its second action is Stop.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Stop", notification.actions[1].title)
        notification.actions[1].actionIntent.send()
        // service!! holds at this point because play already created the controller.
        waitUntil { shadowOf(service!!.get()).isStoppedBySelf }
        assertEquals(RecitationPlayerState.STOPPED, app.recitationPlayerState)
    }

    @Test
    fun aFailedDownloadShowsTheError() {
        // The port is saved before stopping so that the finally block can restart the server on it
        // for the tests that follow.
        val port = URI(server.baseUrl()).port
        // With the server down, the recitation download cannot succeed.
        server.stop()
        try {
            val (activity, reading) = readingTab()
            play(activity, reading)
            waitUntil { activity.shows(activity.getString(R.string.error_occurred_downloading_recitation)) }
            assertEquals(RecitationPlayerState.STOPPED, app.recitationPlayerState)
            // The play/pause control is still visible after the failure.
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recitationPlayPauseView).visibility)
        } finally {
            server = QuranServer.start(port)
        }
    }
}
