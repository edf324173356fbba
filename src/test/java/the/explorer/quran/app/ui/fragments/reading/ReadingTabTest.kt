/*
 * Drives Home under Robolectric: it waits for the reading fragment's chapter list to fill, then
 * taps the second chapter row. It waits for the pager to reach page 1 and for that page to finish
 * loading, then checks the verse numbers and the reference on the first verse row. Every wait
 * pumps the main looper between checks. Lists are laid out by hand so their rows exist before they
 * are read.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import the.explorer.quran.app.R
import the.explorer.quran.app.ui.activities.HomeActivity

@RunWith(RobolectricTestRunner::class)
class ReadingTabTest {

    /**
     * Polls up to 200 times, idling the main looper before each check and sleeping 50 ms after
     * each miss, so background work gets about ten seconds to land before the test fails.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun RecyclerView.layOut() {
        measure(0, 0)
        layout(0, 0, 1080, 1920)
    }

    @Test
    fun readingTabListsTheChaptersAndOpeningOneShowsItsVerses() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val reading = activity.supportFragmentManager.fragments.filterIsInstance<ReadingFragment>().single()

        val chapters = reading.overlayViewRecyclerView
        waitUntil { (chapters.adapter?.itemCount ?: 0) > 0 }
        chapters.layOut()
        val chapterRows = (0 until chapters.childCount).map { chapters.getChildAt(it) }
            .filter { it.findViewById<TextView?>(R.id.chapterAlphaArabicNameView) != null }
        assertEquals("البقرة", chapterRows[1].findViewById<TextView>(R.id.chapterAlphaArabicNameView).text.toString())

        // Al-Baqarah opens on its page with the bismillah row, then verses 1 to 286
        chapterRows[1].performClick()
        waitUntil { reading.readingViewPager.currentItem == 1 }
        val page = reading.currentFragment
        waitUntil { page.isChapterCompletelyLoaded() }
        assertEquals(listOf(0) + (1..286).toList(), page.getAllVerses()!!.map { it.verseNo })
        page.recyclerView.layOut()
        val firstVerseRow = page.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("2:1", firstVerseRow.findViewById<TextView>(R.id.referenceView).text.toString())
    }
}
