/*
 * Creates, renames, reorders and deletes collections through the Collections tab of HomeActivity.
 * The create and edit screens are followed as started activities through Jobs.next. Each step
 * waits with Jobs.waitFor, and the results are checked both in the rebuilt tab's rows and in Room
 * through Jobs.db, which runs queries off the main thread. The tab's last row is always the
 * new-collection row, so every row count includes it.
 */
package the.explorer.quran.app.ui.collections

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.ui.activities.CreateCollectionActivity
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.collections.Jobs.db
import the.explorer.quran.app.ui.collections.Jobs.next
import the.explorer.quran.app.ui.collections.Jobs.rows
import the.explorer.quran.app.ui.collections.Jobs.text
import the.explorer.quran.app.ui.collections.Jobs.waitFor
import the.explorer.quran.app.ui.fragments.collections.CollectionItemTouchCallback

@RunWith(RobolectricTestRunner::class)
class CollectionsJobsTest {

    /**
     * The test waits 600 ms of looper time before selecting navigation item 3, which these tests
     * use as the Collections tab.
     */
    private fun openTab(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = 3
        return home
    }

    private fun HomeActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)

    /** Types a name, picks a colour and taps the add/save button. */
    private fun CreateCollectionActivity.submit(name: String, color: Int) {
        findViewById<EditText>(R.id.collectionNameEditText).setText(name)
        findViewById<View>(color).performClick()
        findViewById<View>(R.id.addCollectionButton).performClick()
    }

    /**
     * New collections always start from the last row, which is the new-collection row.
     */
    private fun HomeActivity.create(name: String, color: Int) {
        waitFor { list().adapter!!.itemCount > 0 }
        list().rows().last().performClick()
        val create = next<CreateCollectionActivity>()
        create.submit(name, color)
        // A finishing editor means the collection was accepted.
        waitFor { create.isFinishing }
    }

    @Test
    fun collectionsAreCreatedButAnEmptyOrTakenNameIsRefused() {
        val home = openTab()
        home.create("Patience", R.id.color2)
        home.create("Gratitude", R.id.color5)

        home.list().rows().last().performClick()
        val create = home.next<CreateCollectionActivity>()
        // Both a blank name and the existing name Patience are submitted. The dialog and the
        // unfinished activity show the editor refused them.
        create.submit("  ", R.id.color1)
        create.submit("Patience", R.id.color1)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(create.isFinishing)
        // Sorting by order gives creation order. color2 and color5 are stored as these hex
        // strings.
        assertEquals(listOf("Patience" to "#E91E63", "Gratitude" to "#2196F3"),
            db { DatabaseManager.INSTANCE.loadAllCollections() }.sortedBy { it.order }.map { it.name to it.color })

        // Listed in the tab, with their verse counts, above the new-collection row
        val rows = openTab().list().let { list -> waitFor { list.adapter!!.itemCount == 3 }; list.rows() }
        // Three rows means two collections plus the new-collection row.
        assertEquals(listOf("Patience", "Gratitude", "New collection"), rows.map { it.text(R.id.collectionNameView) })
        assertEquals("No verse added yet", rows[0].text(R.id.collectionVerseCountView))
    }

    @Test
    fun collectionsAreRenamedReorderedAndDeleted() {
        val home = openTab()
        home.create("Patience", R.id.color2)
        home.create("Gratitude", R.id.color5)
        home.create("Mercy", R.id.color7)
        // The four rows are three collections plus the new-collection row.
        waitFor { home.list().adapter!!.itemCount == 4 }

        // Rename through the row's menu
        home.list().rows()[0].findViewById<View>(R.id.moreOptionsView).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.editCollection))
        val edit = home.next<CreateCollectionActivity>()
        waitFor { edit.findViewById<EditText>(R.id.collectionNameEditText).text.toString() == "Patience" }
        edit.submit("Steadfastness", R.id.color3)
        waitFor { edit.isFinishing }

        // Drag Gratitude above Steadfastness
        val list = home.list()
        waitFor { list.rows()[0].text(R.id.collectionNameView) == "Steadfastness" }
        // onMove is called on a new callback with the holders at positions 1 and 0, as a drag of
        // row 1 onto row 0 would do.
        CollectionItemTouchCallback().onMove(list, list.findViewHolderForAdapterPosition(1)!!, list.findViewHolderForAdapterPosition(0)!!)

        // Delete Mercy after confirming
        list.rows()[2].findViewById<View>(R.id.moreOptionsView).performClick()
        val menu2 = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu2).onMenuItemClickListener.onMenuItemClick(menu2.menu.findItem(R.id.deleteCollection))
        // The confirm sheet's Delete row must be tapped before anything is removed.
        Jobs.tapOption("Delete")
        waitFor { list.adapter!!.itemCount == 3 }

        val reopened = openTab().list()
        waitFor { reopened.adapter!!.itemCount == 3 }
        assertEquals(listOf("Gratitude", "Steadfastness", "New collection"), reopened.rows().map { it.text(R.id.collectionNameView) })
        // After the move and the delete, the stored orders are 0 and 1 with no gap.
        assertEquals(listOf("Gratitude" to 0, "Steadfastness" to 1),
            db { DatabaseManager.INSTANCE.loadAllCollections() }.sortedBy { it.order }.map { it.name to it.order })
        assertTrue(db { DatabaseManager.INSTANCE.loadAllCollections() }.none { it.name == "Mercy" })
    }
}
