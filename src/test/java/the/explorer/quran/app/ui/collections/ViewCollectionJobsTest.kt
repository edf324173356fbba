/*
 * Works through one collection's screen: its verses are read, translations toggled, a verse moved
 * to another collection, one removed, and a jump made to the Reading tab. The @Before step stores
 * two collections and links two verses to the first. It then opens HomeActivity, switches to the
 * collections list and taps the first row, which leaves a ViewCollectionActivity for the test to
 * pick up with next. tapMenu finds a row by the end of its reference text and fires a popup item
 * through Robolectric's shadow. counts reads the stored verse count for each collection name.
 */
package the.explorer.quran.app.ui.collections

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.db.entities.CollectionVerseRelation
import the.explorer.quran.app.ui.activities.AddToCollectionActivity
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.activities.ViewCollectionActivity
import the.explorer.quran.app.ui.collections.Jobs.db
import the.explorer.quran.app.ui.collections.Jobs.next
import the.explorer.quran.app.ui.collections.Jobs.returnTo
import the.explorer.quran.app.ui.collections.Jobs.rows
import the.explorer.quran.app.ui.collections.Jobs.text
import the.explorer.quran.app.ui.collections.Jobs.waitFor

@RunWith(RobolectricTestRunner::class)
class ViewCollectionJobsTest {

    /**
     * The test comes back to this activity later to read its collections list again.
     */
    private lateinit var home: HomeActivity

    /** Two collections, the first holding 1:3 and 2:255; opens the first from the Collections tab. */
    @Before
    fun openFirstCollection() {
        db {
            val m = DatabaseManager.INSTANCE
            m.insertCollection(Collection("Patience", "#E91E63", 1, 0L, false, false))
            m.insertCollection(Collection("Gratitude", "#2196F3", 2, 0L, false, false))
            // The id is read back by name because the result of insertCollection is not used here.
            // single throws if the name was stored twice.
            val id = m.loadNonDeletedCollectionsByName("Patience").single().id
            // Links 1:3 and 2:255 to Patience. loadVerse looks each verse up by chapter and verse
            // number to get the id the relation needs.
            listOf(1 to 3, 2 to 255).forEach { (c, v) -> m.insertCollectionVerseRelation(CollectionVerseRelation(id, m.loadVerse(c, v).id, 0L, false, false)) }
        }
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Runs 600 ms of main-looper time, since the tabs are enabled again only half a second
        // after the first one is shown.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = 3
        val tab = home.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for three rows for two collections. The list holds one row besides the
        // collections, as TabsTest also sees two rows after one insert.
        waitFor { tab.adapter!!.itemCount == 3 }
        tab.rows()[0].performClick()
    }

    private fun ViewCollectionActivity.verses() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun ViewCollectionActivity.tapMenu(reference: String, item: Int) {
        // endsWith matches the trailing "(c:v)" part, so the Arabic chapter name before it need
        // not be spelled out.
        verses().rows().first { it.text(R.id.referenceView).endsWith(reference) }.findViewById<View>(R.id.moreOptionsView).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    private fun counts() = db { DatabaseManager.INSTANCE.loadAllCollectionsWithTheirVerseCount() }
        .associate { it.collection.name to it.verseCount }

    @Test
    fun versesAreReadMovedRemovedAndJumpedTo() {
        val view = home.next<ViewCollectionActivity>()
        waitFor { view.verses().adapter!!.itemCount == 2 }
        // Compared as a set, so the order in which the two verses are listed does not matter.
        assertEquals(setOf("الفاتحة (1:3)", "البقرة (2:255)"), view.verses().rows().map { it.text(R.id.referenceView) }.toSet())

        // Translations toggle
        val shown = Settings.shouldShowTranslationsInCollectionView()
        view.findViewById<View>(R.id.showTranslationsContainer).performClick()
        assertEquals(!shown, Settings.shouldShowTranslationsInCollectionView())

        // Move 2:255 to Gratitude: the picker leaves out this collection
        view.tapMenu("(2:255)", R.id.moveVerse)
        val picker = view.next<AddToCollectionActivity>()
        val targets = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // Only Gratitude is offered, because the picker leaves out the collection being viewed.
        waitFor { targets.adapter!!.itemCount == 1 }
        targets.rows()[0].performClick()
        waitFor { picker.isFinishing }
        picker.returnTo(view)
        waitFor { view.verses().adapter!!.itemCount == 1 }
        // Moving takes 2:255 out of Patience and into Gratitude, so each holds one verse.
        assertEquals(mapOf("Patience" to 1, "Gratitude" to 1), counts())

        // Remove 1:3 after confirming
        view.tapMenu("(1:3)", R.id.removeVerse)
        Jobs.tapOption("Remove")
        waitFor { view.verses().adapter!!.itemCount == 0 }
        assertEquals(mapOf("Patience" to 0, "Gratitude" to 1), counts())

        // Jump from Gratitude's verse to the Reading tab
        val tab = home.findViewById<RecyclerView>(R.id.recyclerView)
        // The list behind the screen refreshes after the move. Its second row, Gratitude, is
        // tapped next, and the wait is on its count text reading "1 verse".
        waitFor { tab.rows()[1].text(R.id.collectionVerseCountView) == "1 verse" }
        tab.rows()[1].performClick()
        val gratitude = home.next<ViewCollectionActivity>()
        waitFor { gratitude.verses().adapter!!.itemCount == 1 }
        gratitude.tapMenu("(2:255)", R.id.jumpToVerse)
        // Jumping finishes the collection screen at once, before any looper time is run.
        assertTrue(gratitude.isFinishing)
        gratitude.returnTo(home)
        Jobs.waitForReadingAt(home, 2)
    }
}
