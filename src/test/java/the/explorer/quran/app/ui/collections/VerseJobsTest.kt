/*
 * Drives a verse's jobs from the Reading tab in Robolectric and checks what ends up in the
 * database and in Settings. Each test starts from the two collections stored by setUp and opens
 * chapter 1 through Jobs.openChapter1. It moves between activities with next and returnTo, and
 * polls with waitFor because list loads and stored changes finish after the tap. counts reads
 * every collection's verse count as a name-to-count map, so one assertion checks the whole table.
 */
package the.explorer.quran.app.ui.collections

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.Shadows.shadowOf
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.ui.activities.AddToCollectionActivity
import the.explorer.quran.app.ui.activities.BookmarksActivity
import the.explorer.quran.app.ui.activities.VerseDetailsActivity
import the.explorer.quran.app.ui.collections.Jobs.db
import the.explorer.quran.app.ui.collections.Jobs.next
import the.explorer.quran.app.ui.collections.Jobs.returnTo
import the.explorer.quran.app.ui.collections.Jobs.rows
import the.explorer.quran.app.ui.collections.Jobs.shows
import the.explorer.quran.app.ui.collections.Jobs.text
import the.explorer.quran.app.ui.collections.Jobs.verse
import the.explorer.quran.app.ui.collections.Jobs.verseOption
import the.explorer.quran.app.ui.collections.Jobs.waitFor

/** A verse's jobs from the Reading tab: adding it to collections, bookmarks, its details screen. */
@RunWith(RobolectricTestRunner::class)
class VerseJobsTest {

    @Before
    fun setUp() {
        // Two collections, Patience and Gratitude, with i + 1 giving 1 and 2 as the third
        // argument. pick waits for exactly two rows, so adding a collection here means changing
        // that wait.
        db { listOf("Patience", "Gratitude").forEachIndexed { i, name ->
            DatabaseManager.INSTANCE.insertCollection(Collection(name, "#E91E63", i + 1, 0L, false, false)) } }
    }

    /**
     * The map is keyed by name, so the setUp names must stay distinct or associate keeps only the
     * last count.
     */
    private fun counts() = db { DatabaseManager.INSTANCE.loadAllCollectionsWithTheirVerseCount() }
        .associate { it.collection.name to it.verseCount }

    private fun AddToCollectionActivity.pick(name: String) {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // The scan waits until both rows are loaded, because first would throw
        // NoSuchElementException on a list that is still empty.
        waitFor { list.adapter!!.itemCount == 2 }
        list.rows().first { it.text(R.id.collectionNameView) == name }.performClick()
    }

    @Test
    fun aVerseIsAddedToCollectionsFromItsOptionsOnlyOnceEach() {
        val (home, verses) = Jobs.openChapter1()
        val row = verses.verse(2)
        row.verseOption(R.id.verseOptionAddToCollection)
        // Picking finishes the picker, and returnTo brings home back to the front before the next
        // tap reads its views.
        home.next<AddToCollectionActivity>().apply { pick("Gratitude"); waitFor { isFinishing }; returnTo(home) }
        // Signed out, the sign-in prompt stands for the "added to collection" message
        waitFor { home.shows(home.getString(R.string.generic_login_for_backup_message)) }
        row.verseOption(R.id.verseOptionAddToCollection)
        home.next<AddToCollectionActivity>().apply { pick("Patience"); waitFor { isFinishing } }
        // One pick each, so both collections hold verse 2 once.
        assertEquals(mapOf("Patience" to 1, "Gratitude" to 1), counts())

        row.verseOption(R.id.verseOptionAddToCollection)
        val again = home.next<AddToCollectionActivity>()
        again.pick("Gratitude")
        // A second pick of Gratitude is refused. The picker shows a message instead of finishing,
        // and the counts stay at 1 and 1.
        waitFor { again.shows("This verse is already in Gratitude") }
        assertFalse(again.isFinishing)
        assertEquals(mapOf("Patience" to 1, "Gratitude" to 1), counts())
    }

    @Test
    fun versesAreBookmarkedListedOpenedAndRemoved() {
        val (home, verses) = Jobs.openChapter1()
        verses.verse(2).verseOption(R.id.verseOptionBookmark)
        verses.verse(3).verseOption(R.id.verseOptionBookmark)
        // Sorting makes the check independent of the order in which Settings stores bookmarks.
        assertEquals(listOf(2, 3), Settings.bookmarks.map { it.verseNo }.sorted())

        home.findViewById<View>(R.id.recitationSettingsView).performClick()
        // The tap on recitationSettingsView is what starts BookmarksActivity here.
        val bookmarks = home.next<BookmarksActivity>()
        val list = bookmarks.findViewById<RecyclerView>(R.id.recyclerBookmarks)
        assertEquals(2, list.rows().size)
        list.rows()[0].findViewById<View>(R.id.moreOptionsView).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called through its shadow with the deleteBookmark item, and then
        // the confirming option labelled Delete is tapped.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.deleteBookmark))
        Jobs.tapOption("Delete")
        assertEquals(1, Settings.bookmarks.size)
        // The Reading tab, still open, drops the removed one's badge
        waitFor { listOf(2, 3).count { verses.verse(it).findViewById<View>(R.id.bookmarkView).visibility == View.VISIBLE } == 1 }

        // Opening the one left jumps to it in the Reading tab
        list.rows()[0].performClick()
        bookmarks.returnTo(home)
        Jobs.waitForReadingAt(home, 1)
        // A freshly built BookmarksActivity also lists one row, which shows the deletion was
        // stored and not only dropped from the first screen's adapter.
        assertEquals(1, Robolectric.buildActivity(BookmarksActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerBookmarks).rows().size)
    }

    @Test
    fun aVerseOpensInItsDetailsWhereItIsBookmarkedAndAddedToACollection() {
        val (home, verses) = Jobs.openChapter1()
        val row = verses.verse(2)
        row.performClick()
        val details = home.next<VerseDetailsActivity>()
        // The bookmark and collection views are tapped only after the progress bar is gone, once
        // the details screen has loaded.
        waitFor { details.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        details.findViewById<View>(R.id.bookmarkView).performClick()
        assertEquals(listOf(2), Settings.bookmarks.map { it.verseNo })
        details.findViewById<View>(R.id.collectionView).performClick()
        details.next<AddToCollectionActivity>().apply { pick("Patience"); waitFor { isFinishing } }
        // Only Patience gained the verse, and Gratitude stays at 0, so the pick from the details
        // screen touched one collection.
        assertEquals(mapOf("Patience" to 1, "Gratitude" to 0), counts())

        // Back hands the change to the reading row, which shows its bookmark badge
        details.onBackPressed()
        details.returnTo(home)
        waitFor { row.findViewById<View>(R.id.bookmarkView).visibility == View.VISIBLE }
    }
}
