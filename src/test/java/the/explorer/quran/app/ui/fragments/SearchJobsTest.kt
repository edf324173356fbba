/*
 * Exercises the Searching tab beyond the plain Arabic search: English translation results,
 * clearing the box, related root words, roots sent by local broadcast, highlighting, and opening
 * results in the Reading tab. It also covers the words sheet opened by tapping a verse in the
 * Reading tab. Each test builds a fresh HomeActivity after choosing the simple Arabic script.
 * search selects navigation position 2, types a term and submits it as the keyboard's search
 * action, then waitFor polls until the results list is visible. rows lays a list out at a fixed
 * size so that its children exist before they are read.
 */
package the.explorer.quran.app.ui.fragments

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.entities.WordByWordTranslation
import the.explorer.quran.app.enums.ArabicScript
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.fragments.reading.ReadingFragment
import the.explorer.quran.app.ui.views.textviews.VerseView

/** The Searching tab's jobs beyond the Arabic search (TabsTest), and the Reading tab's words sheet. */
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {

    private lateinit var activity: HomeActivity

    @Before
    fun start() {
        // Set before the activity is built, so every test starts with the same script preference.
        Settings.setPreferredArabicScript(ArabicScript.SIMPLE)
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The tabs are enabled again half a second after the first one is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /**
     * Each of up to 200 rounds moves the main looper 100 ms ahead and then sleeps 25 ms so
     * background threads can post their results. That gives at most 20 s of looper time and about
     * 5 s of real waiting before fail.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(25)
        }
        fail("condition not met")
    }

    private fun rows(list: RecyclerView): List<View> {
        // Measuring and laying out at 1080 by 5000 px makes the RecyclerView create the children
        // that fit. Only those laid-out rows are returned, so a longer list is cut short.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * A getter, so each use looks the view up again instead of holding one found before the tab
     * was shown.
     */
    private val results get() = activity.findViewById<RecyclerView>(R.id.searchResultsRecyclerView)

    private fun search(term: String) {
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = 2
        // The tabs are enabled again half a second after a tab is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val searchView = activity.findViewById<EditText>(R.id.searchView)
        searchView.setText(term)
        // Submits the term the way the keyboard's search key does, which is what starts the
        // search.
        searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { results.visibility == View.VISIBLE }
    }

    private fun references(list: RecyclerView) =
        rows(list).mapNotNull { it.findViewById<TextView?>(R.id.referenceView)?.text?.toString() }

    @Test
    fun anEnglishWordIsFoundInTheDownloadedTranslation() {
        search("Recompense")
        // The first row is the translation group's header. Tapping it opens the group, so its
        // first verse row appears below it.
        val header = rows(results)[0] as TextView
        assertTrue(header.text.toString(), header.text.startsWith("Saheeh International"))
        header.performClick()
        assertEquals("1:4", references(results)[0])
    }

    @Test
    fun clearingTheSearchBoxClearsTheResults() {
        search("الرحيم")
        activity.findViewById<EditText>(R.id.searchView).setText("")
        // Only the text is emptied, with no search action. The container hiding and the adapter
        // dropping to zero items show the results were cleared.
        waitFor { activity.findViewById<View>(R.id.searchResultsContainer).visibility == View.GONE }
        assertEquals(0, results.adapter!!.itemCount)
    }

    @Test
    fun selectingARelatedWordShowsItsVerses() {
        search("الرحيم")
        val related = activity.findViewById<RecyclerView>(R.id.relatedWordsRecyclerView)
        // Two related words are expected to share the searched word's root.
        waitFor { (related.adapter?.itemCount ?: 0) == 2 }
        assertEquals("Root word: رحم", activity.findViewById<TextView>(R.id.rootWordView).text.toString())
        rows(related).first { it.findViewById<TextView>(R.id.wordView).text == "الرحمن" }.performClick()
        // The wait is for the first header to name the chosen word, which shows the list was
        // rebuilt for it and not left from the first search.
        waitFor { (rows(results).firstOrNull() as? TextView)?.text?.startsWith("الرحمن") == true }
        assertEquals(listOf("1:1", "1:3"), references(results))
    }

    @Test
    fun aRootSearchFromAnotherTabSelectsAllRelatedWords() {
        val word = WordByWordTranslation(4, 1, 1, 1, 4, "الرحيم", "رحم", "the Most Merciful")
        activity.sendLocalBroadcast(Intent("ACTION_SEARCH_ARABIC_ROOT").putExtra("DATA_SEARCH_WORD_BY_WORD", word)
            .putExtra("DATA_SEARCH_ENABLE_RELATED_WORDS", true))
        // With related words enabled, every word of the root is selected, which shows as the
        // toggle reading "Deselect all".
        waitFor { activity.findViewById<TextView?>(R.id.selectAllRelatedWordsView)?.text == "Deselect all" }
        val headers = rows(results).filter { it.findViewById<TextView?>(R.id.referenceView) == null }
        // Headers are the rows without a reference. Their text begins with the word, so only the
        // part before the first space is compared.
        assertEquals(listOf("الرحمن", "الرحيم"), headers.map { (it as TextView).text.split(" ")[0] })
    }

    @Test
    fun aRootSentAfterTheTabWasLeftReplacesTheWordInItsBox() {
        search("المستقيم")
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = 0
        // The tab is left before the broadcast, so the root reaches a Searching tab that is not
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val word = WordByWordTranslation(21, 7, 1, 7, 1, "صرط", "صرط", "(The) path")
        activity.sendLocalBroadcast(Intent("ACTION_SEARCH_ARABIC_ROOT").putExtra("DATA_SEARCH_WORD_BY_WORD", word)
            .putExtra("DATA_SEARCH_ENABLE_RELATED_WORDS", true))
        waitFor { activity.findViewById<TextView?>(R.id.selectAllRelatedWordsView)?.text == "Deselect all" }
        // The broadcast word replaces "المستقيم", the term typed earlier, in the search box.
        assertEquals("صرط", activity.findViewById<EditText>(R.id.searchView).text.toString())
        val headers = rows(results).filter { it.findViewById<TextView?>(R.id.referenceView) == null }
        assertEquals(listOf("الصرط", "صرط"), headers.map { (it as TextView).text.split(" ")[0] })
    }

    @Test
    fun eachFoundAllahIsHighlighted() {
        search("الله")
        // 1:1, shown with the alef wasla: its second word is coloured.
        val verse = rows(results)[1].findViewById<TextView>(R.id.sv_verseTextView).text as Spanned
        val spans = verse.getSpans(0, verse.length, ForegroundColorSpan::class.java)
        // Exactly one span is expected, so any extra colouring in the verse fails the assertion.
        assertEquals(listOf(verse.split(" ")[1]), spans.map { verse.substring(verse.getSpanStart(it), verse.getSpanEnd(it)) })
    }

    @Test
    fun aResultOpensItsVerseInTheReadingTab() {
        search("الرحيم")
        // The first result from chapter 2 is tapped, which shows a sheet whose action view leads
        // to the Reading tab.
        rows(results).first { it.findViewById<TextView?>(R.id.referenceView)?.text?.startsWith("2:") == true }.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<TextView>(R.id.actionView).performClick()
        // The Reading tab comes back on Al-Baqarah's page.
        waitFor {
            val reading = activity.supportFragmentManager.fragments.filterIsInstance<ReadingFragment>().singleOrNull()
            // Page index 1 holds chapter 2, because the reading pager's page index is chapterNo -
            // 1.
            reading?.isVisible == true && reading.readingViewPager.currentItem == 1
        }
    }

    @Test
    fun theJumpToPanelOpensTheTypedVerseInTheReadingTab() {
        search("الرحيم")
        activity.findViewById<View>(R.id.jumpToButton).performClick()
        // 400 ms lets the jump panel open before its fields are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        activity.findViewById<EditText>(R.id.jumpToChapterNoEditText).setText("2")
        // The search action on the verse field submits the jump to 2:5.
        activity.findViewById<EditText>(R.id.jumpToVerseNoEditText).apply { setText("5") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor {
            val reading = activity.supportFragmentManager.fragments.filterIsInstance<ReadingFragment>().singleOrNull()
            reading?.isVisible == true && reading.readingViewPager.currentItem == 1
        }
    }

    @Test
    fun tappingAWordOfAVerseOpensTheWordsSheetAndSearchesTheWord() {
        val reading = activity.supportFragmentManager.fragments.filterIsInstance<ReadingFragment>().single()
        // The chapter has to be loaded before its rows are laid out, and the row for 1:2 is then
        // found by its reference text.
        waitFor { reading.currentFragment.isChapterCompletelyLoaded() }
        val verseRow = rows(reading.currentFragment.recyclerView).first { it.findViewById<TextView>(R.id.referenceView).text == "1:2" }
        val verseView = verseRow.findViewById<VerseView>(R.id.verseView)
        // Word positions are not known, so a tap is made every 20 px across the verse at y = 10.
        // The loop stops at the first tap that leaves a dialog showing.
        for (x in 0 until verseView.width step 20) {
            val time = SystemClock.uptimeMillis()
            verseView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x.toFloat(), 10f, 0))
            verseView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x.toFloat(), 10f, 0))
            if (ShadowDialog.getLatestDialog()?.isShowing == true) break
        }
        val words = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.wordByWordRecyclerView)
        // The sheet lists one row per word of 1:2, and four are expected.
        waitFor { (words.adapter?.itemCount ?: 0) == 4 }
        val wordRows = rows(words)
        assertEquals("(be) to Allah", wordRows[1].findViewById<TextView>(R.id.engTransView).text.toString())
        // The word is searched in the Searching tab.
        wordRows[2].performClick()
        waitFor { activity.findViewById<EditText?>(R.id.searchView)?.text?.toString() == "رب" }
    }
}
