/*
 * Covers the Reading tab's jobs through the taps a user makes. These are opening parts and
 * chapters, jumping to a verse, bookmarks, last read, read history, comparing translations, notes,
 * deep links, the daily verse and the force-update dialog. A QuranServer is started once for the
 * class and its base URL is placed in the quran.server.url system property. Each test then resets
 * the server's liveVersion to 143. home builds a HomeActivity and waits for its chapters overlay.
 * assertShowsVerse waits for the right page and for the verse to scroll into view, and
 * verseOptions opens a verse's options sheet from its row.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.ui.activities.AddUpdateNoteActivity
import the.explorer.quran.app.ui.activities.BookmarksActivity
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.collections.Jobs.next
import the.explorer.quran.app.ui.collections.Jobs.returnTo
import the.explorer.quran.app.ui.dialogs.DataBottomSheet
import the.explorer.quran.server.QuranServer

/** The Reading tab's jobs, each from HomeActivity by the taps a user makes. */
@RunWith(RobolectricTestRunner::class)
class ReadingJobsTest {

    companion object {
        /**
         * Shared by every test of the class. It is lateinit, so it holds a value only after
         * startServer has run.
         */
        lateinit var server: QuranServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = QuranServer.start(0)
            // The property takes the URL from baseUrl rather than building it from the 0 passed to
            // start.
            System.setProperty("quran.server.url", server.baseUrl())
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun resetLiveVersion() {
        // Every test starts at 143. theForceUpdateDialog test raises it to 144, and resetting it
        // here keeps that value from reaching the next test.
        server.liveVersion = 143
    }

    /**
     * Up to 200 rounds of 100 ms looper time, each followed by a 25 ms sleep, before the
     * AssertionError is thrown.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /**
     * Lays the list out at 1080 by 1920 px, so only the rows that fit that height get views.
     */
    private fun RecyclerView.layOut() = apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    /**
     * The first layout gives the layout manager a size to scroll within. The second creates the
     * holder for the position scrolled to the top, and the !! throws if that position still has
     * none.
     */
    private fun RecyclerView.row(position: Int): View {
        layOut()
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        layOut()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun home(intent: Intent? = null): Pair<HomeActivity, ReadingFragment> {
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val reading = activity.supportFragmentManager.fragments.filterIsInstance<ReadingFragment>().single()
        // A filled chapters overlay is what the tests take as the sign that the Reading tab is
        // ready.
        waitUntil { (reading.overlayViewRecyclerView.adapter?.itemCount ?: 0) > 0 }
        return activity to reading
    }

    // Waits until the page shows the chapter and the given verse is on screen.
    private fun assertShowsVerse(reading: ReadingFragment, chapterNo: Int, verseNo: Int) {
        // The page index is chapterNo - 1, and the chapter must also be fully loaded before its
        // verse list is searched.
        waitUntil { reading.readingViewPager.currentItem == chapterNo - 1 && reading.currentFragment.isChapterCompletelyLoaded() }
        val page = reading.currentFragment
        val position = page.getAllVerses()!!.indexOfFirst { it.verseNo == verseNo }
        waitUntil {
            // Laying out on every poll lets the visible range reflect any scroll posted since the
            // last check.
            page.recyclerView.layOut()
            (page.recyclerView.layoutManager as LinearLayoutManager).let { position in it.findFirstVisibleItemPosition()..it.findLastVisibleItemPosition() }
        }
        assertEquals("$chapterNo:$verseNo", page.recyclerView.findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<TextView>(R.id.referenceView).text.toString())
    }

    // Opens a verse's options sheet from its row on the visible page.
    private fun verseOptions(reading: ReadingFragment, verseNo: Int): Dialog {
        waitUntil { reading.currentFragment.isChapterCompletelyLoaded() }
        val page = reading.currentFragment
        // The verse's adapter position is found by its number, then row scrolls there so that its
        // options view exists to tap.
        page.recyclerView.row(page.getAllVerses()!!.indexOfFirst { it.verseNo == verseNo })
            .findViewById<View>(R.id.verseOptionsView).performClick()
        return ShadowDialog.getLatestDialog()
    }

    private fun openChapter(reading: ReadingFragment, chapterNo: Int) {
        reading.overlayViewRecyclerView.layOut()
        val chapters = reading.overlayViewRecyclerView
        // The overlay mixes chapters with other item types, so the position is found by checking
        // each item for the chapter number rather than computed from it.
        val position = (0 until chapters.adapter!!.itemCount).first {
            (chapters.adapter as ReadingFragment.ChaptersAdapter).overlayItems[it].let { item ->
                item is the.explorer.quran.app.db.entities.Chapter && item.chapterNo == chapterNo
            }
        }
        chapters.row(position).performClick()
        waitUntil { reading.readingViewPager.currentItem == chapterNo - 1 }
    }

    @Test
    fun thePartsListOpensAPart() {
        val (activity, reading) = home()
        activity.findViewById<View>(R.id.overlayTypePartView).performClick()
        val list = reading.overlayViewRecyclerView
        // Waits until the overlay has switched to parts before looking for part 2.
        waitUntil { (list.adapter as ReadingFragment.ChaptersAdapter).overlayItems.any { it is the.explorer.quran.app.db.entities.Part } }
        // Part 2 starts at 2:142.
        val position = (list.adapter as ReadingFragment.ChaptersAdapter).overlayItems
            .indexOfFirst { it is the.explorer.quran.app.db.entities.Part && it.id == 2 }
        list.row(position).performClick()
        assertShowsVerse(reading, 2, 142)
    }

    @Test
    fun jumpingToAVerseOfAnotherChapterScrollsThereAndAVerseNumberPastTheEndIsRefused() {
        val (activity, reading) = home()
        // Runs the half second after which the tabs respond, then switches to position 2, where
        // the jump panel is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = 2
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.jumpToButton).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

        val chapterField = activity.findViewById<EditText>(R.id.jumpToChapterNoEditText)
        val verseField = activity.findViewById<EditText>(R.id.jumpToVerseNoEditText)
        chapterField.setText("2")
        // Waits for the verse hint to reflect chapter 2's 286 verses before typing, so the limit
        // check uses the right chapter.
        waitUntil { verseField.hint?.toString()?.contains("286") == true }
        verseField.setText("287")
        // 287 is refused as soon as it is typed: the toast gives the allowed range, 1 to 286, and
        // the field is emptied.
        assertEquals(activity.getString(R.string.verse_no_limit_crossed_message, 1, 286), ShadowToast.getTextOfLatestToast())
        assertEquals("", verseField.text.toString())

        verseField.setText("255")
        verseField.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // 600 ms of looper time lets the jump reach the Reading tab before assertShowsVerse starts
        // polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertShowsVerse(reading, 2, 255)
    }

    @Test
    fun aBookmarkShowsInTheBookmarksList() {
        val (activity, reading) = home()
        verseOptions(reading, 3).findViewById<View>(R.id.verseOptionBookmark).performClick()

        activity.findViewById<View>(R.id.recitationSettingsView).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The bookmarks screen is built by hand from the intent the tap started.
        val bookmarks = Robolectric.buildActivity(BookmarksActivity::class.java, intent).setup().get()
        val row = bookmarks.findViewById<RecyclerView>(R.id.recyclerBookmarks).row(0)
        assertTrue(row.findViewById<TextView>(R.id.textChapterName).text.toString().contains("الفاتحة"))
        assertTrue(row.findViewById<TextView>(R.id.textVerse).text.toString().contains("3"))
    }

    @Test
    fun aVerseMarkedAsLastReadShowsInTheLastReadViewAfterARestart() {
        val (_, reading) = home()
        verseOptions(reading, 5).findViewById<View>(R.id.verseOptionLastRead).performClick()

        // Building a second HomeActivity acts as the restart, and its overlay's first row then
        // shows the verse marked as last read.
        val (_, restarted) = home()
        assertEquals("الفاتحة - Verse # 5", restarted.overlayViewRecyclerView.row(0)
            .findViewById<TextView>(R.id.verseReferenceView).text.toString())
    }

    @Test
    fun aChapterReadShowsInTheReadHistoryAfterARestart() {
        val (_, reading) = home()
        openChapter(reading, 2)
        // Waits until chapter 2 heads the stored read history, so the restart below can see it.
        waitUntil { Settings.getChapterReadHistory().firstOrNull()?.id == 2 }

        val (_, restarted) = home()
        // The restarted screen opens on page 1, which is chapter 2, the last chapter read.
        assertEquals(1, restarted.readingViewPager.currentItem)
        val history = (restarted.overlayViewRecyclerView.adapter as ReadingFragment.ChaptersAdapter).overlayItems
            .indexOfFirst { it is the.explorer.quran.app.pojos.read.history.BaseReadHistory<*> }
        assertTrue(restarted.overlayViewRecyclerView.row(history)
            .findViewById<TextView>(R.id.chapterNameView).text.toString() == "البقرة")
    }

    @Test
    fun compareShowsTheVerseInEachDownloadedTranslation() {
        val (_, reading) = home()
        // The database read runs on another thread and is joined before the test goes on. The
        // compare set is every downloaded translation.
        Thread { Settings.selectedTranslationsForCompare = DatabaseManager.INSTANCE.loadAllTranslationsOrderedByLanguage().filter { it.isDownloaded } }.apply { start(); join() }
        verseOptions(reading, 2).findViewById<View>(R.id.verseOptionCompare).performClick()

        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.compareTranslationsRecyclerView)
        // Two rows are expected: the translation's name and then its text of 1:2.
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals("Saheeh International", (list.row(0) as TextView).text.toString())
        assertTrue((list.row(1) as TextView).text.toString().startsWith("[All] praise is [due] to Allah"))
    }

    @Test
    fun aNotesSheetEditsItAndItsReferencesOpenTheirVerses() {
        val (activity, reading) = home()
        // save fills the editor started by the last tap, saves the note and returns to the home
        // activity so that later taps reach it.
        fun save(note: String) = activity.next<AddUpdateNoteActivity>().apply {
            findViewById<EditText>(R.id.noteEditText).setText(note)
            findViewById<View>(R.id.saveNoteContainer).performClick()
            returnTo(activity)
        }
        fun noteSheet(): Dialog {
            // Opens the note sheet from the row at adapter position 1 of the current page.
            reading.currentFragment.recyclerView.row(1).findViewById<View>(R.id.noteView).performClick()
            waitUntil { (ShadowDialog.getLatestDialog() as? DataBottomSheet)?.isShowing == true }
            return ShadowDialog.getLatestDialog()
        }
        verseOptions(reading, 2).findViewById<View>(R.id.verseOptionAddANote).performClick()
        save("See 2:255")
        // The sheet's action view opens the editor again, so the second save updates the note.
        noteSheet().findViewById<View>(R.id.actionView).performClick()
        save("See 2:255, 1:7 and 2:300")

        val noteView = noteSheet().findViewById<TextView>(R.id.dataView)
        val note = noteView.text as Spanned
        val links = note.getSpans(0, note.length, ClickableSpan::class.java)
        // Only 2:255 and 1:7 become links. 2:300 gets none, because chapter 2 ends at verse 286.
        assertEquals(listOf("2:255", "1:7"), links.map { note.subSequence(note.getSpanStart(it), note.getSpanEnd(it)).toString() })
        // The link opens a sheet for 2:255, and its action view jumps there.
        links[0].onClick(noteView)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.actionView).performClick()
        assertShowsVerse(reading, 2, 255)
    }

    @Test
    fun theDeepLinkOpensItsVerse() {
        // The path of the ACTION_VIEW intent names chapter 2 and verse 255.
        val (_, reading) = home(Intent(Intent.ACTION_VIEW, Uri.parse("https://the-quran.app/r/2/255")))
        assertShowsVerse(reading, 2, 255)
    }

    @Test
    fun aScreenOpenedByADeepLinkKeepsTheTabChosenLaterWhenRecreated() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://the-quran.app/r/2/255"))).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        controller.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = 2
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // After recreate, the Searching tab chosen later is kept rather than the deep link opening
        // the Reading tab again.
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.frameLayout)
            is the.explorer.quran.app.ui.fragments.searching.SearchingFragment)
    }

    @Test
    fun theDailyVerseDialogOpensItsVerse() {
        // Verse id 262 is 2:255: chapter 1 holds ids 1 to 7.
        val (activity, _) = home(Intent().putExtra(HomeActivity.DAILY_VERSE_ID, 262))
        // Waits for the daily verse dialog, whose title ends with the verse's reference.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.dataTitleView).text.endsWith("(2:255)"))
        dialog.findViewById<View>(R.id.actionView).performClick()

        // The action view starts another activity, and a second home built from that intent opens
        // at 2:255.
        val (_, reading) = home(shadowOf(activity).nextStartedActivity)
        assertShowsVerse(reading, 2, 255)
    }

    @Test
    fun theForceUpdateDialogShowsWhenTheServersVersionIsNewer() {
        // 144 is newer than the 143 set before each test, so the home screen shows a list bottom
        // sheet dialog.
        server.liveVersion = 144
        home()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog() is the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog<*>)
    }
}
