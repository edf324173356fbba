/*
 * Checks that each tab of the home screen does its main job. That covers Arabic search results, a
 * newly stored collection being listed, the grammar tab opening a sent verse and then keeping its
 * page, the show-Arabic setting, and the first setup step's translation list. openTab chooses the
 * simple script, builds HomeActivity, waits out the half second before the tabs respond and
 * selects a navigation position. waitFor runs the looper until a condition holds, and rows lays a
 * list out so that getChildAt can read its children.
 */
package the.explorer.quran.app.ui.fragments

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.enums.ArabicScript
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.activities.InitialSettingsActivity

/** Drives each tab of the home screen through its main job. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {

    private fun openTab(position: Int): HomeActivity {
        Settings.setPreferredArabicScript(ArabicScript.SIMPLE)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The tabs are enabled again half a second after the first one is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = position
        // idle runs only the tasks already due, so the new tab is shown without moving the clock.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Unlike the waitFor in SearchJobsTest, this one calls idle(), which does not advance the
     * clock, so posts delayed into the future never run inside it. Up to 200 tries with 25 ms
     * sleeps gives about 5 s.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("condition not met")
    }

    /**
     * Returns the list after measure and layout at 1080 by 5000 px. Callers ignore the return and
     * read the children afterwards.
     */
    private fun HomeActivity.rows(recyclerViewId: Int) =
        findViewById<RecyclerView>(recyclerViewId).apply { measure(0, 0); layout(0, 0, 1080, 5000) }

    @Test
    fun searchingAnArabicWordListsTheVersesThatHoldIt() {
        val activity = openTab(2)
        val searchView = activity.findViewById<EditText>(R.id.searchView)
        searchView.setText("الرحيم")
        searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        val results = activity.findViewById<RecyclerView>(R.id.searchResultsRecyclerView)
        // Both the visibility and at least one item are needed before the children can be read.
        waitFor { results.visibility == View.VISIBLE && (results.adapter?.itemCount ?: 0) > 0 }
        // The Arabic group comes first, opened, with verses 1:1 and 1:3.
        activity.rows(R.id.searchResultsRecyclerView)
        // Row 0 is the Arabic group's header and rows 1 and 2 are its verses. getChildAt works
        // only because rows laid the list out just before.
        assertTrue((results.getChildAt(0) as TextView).text.startsWith("Al-Quran"))
        assertEquals("1:1", results.getChildAt(1).findViewById<TextView>(R.id.referenceView).text.toString())
        assertEquals("1:3", results.getChildAt(2).findViewById<TextView>(R.id.referenceView).text.toString())
    }

    @Test
    fun aCreatedCollectionIsListedInTheCollectionsTab() {
        val activity = openTab(3)
        val collection = Collection("Patience", "#FF0000", 0, 0L, false, false)
        // The insert runs on its own thread and is joined before the test goes on. The broadcast
        // that follows is what makes the tab reload.
        Thread { DatabaseManager.INSTANCE.insertCollection(collection) }.apply { start(); join() }
        activity.sendLocalBroadcast(android.content.Intent("ACTION_COLLECTIONS_UPDATED"))

        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for two rows for one collection, because the list holds one row besides the
        // collections.
        waitFor { (list.adapter?.itemCount ?: 0) == 2 }
        activity.rows(R.id.recyclerView)
        assertEquals("Patience", list.getChildAt(0).findViewById<TextView>(R.id.collectionNameView).text.toString())
    }

    @Test
    fun theGrammarTabOpensTheVerseSentToItThenTheLastPageViewed() {
        // A grammar page can't be laid out here (README, Known limits), so the looper is not run
        // once the tab shows: the broadcast is delivered at once and the tabs switched directly.
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // sendBroadcastSync delivers the intent during this call, so the pager can be checked
        // without running the looper.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
            android.content.Intent("ACTION_OPEN_GRAMMAR").putExtra("DATA_OPEN_GRAMMAR_VERSE_ID", 5))
        // Sending verse id 5 leaves the grammar pager on page 4.
        assertEquals(4, activity.findViewById<ViewPager>(R.id.grammarViewPager).currentItem)
        activity.findViewById<ViewPager>(R.id.grammarViewPager).currentItem = 5

        // Switching to fragment 0 and back to fragment 1 must keep page 5, set by hand, rather
        // than reopen page 4 for the sent verse.
        activity.replaceFragmentWith(activity.fragments[0], true)
        activity.replaceFragmentWith(activity.fragments[1], true)
        assertEquals(5, activity.findViewById<ViewPager>(R.id.grammarViewPager).currentItem)
    }

    @Test
    fun theShowArabicRowTurnsTheArabicTextOff() {
        val activity = openTab(4)
        // The setting starts on and one tap turns it off. Both checks read Settings, not the view.
        assertTrue(Settings.shouldShowArabic())
        activity.findViewById<View>(R.id.showArabicView).performClick()
        assertEquals(false, Settings.shouldShowArabic())
    }

    @Test
    fun theFirstSetupStepListsTheTranslations() {
        val activity = Robolectric.buildActivity(InitialSettingsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The search row, then one row per translation.
        waitFor { (list.adapter?.itemCount ?: 0) > 1 }
    }
}
