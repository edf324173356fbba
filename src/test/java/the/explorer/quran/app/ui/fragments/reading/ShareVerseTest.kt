/*
 * Follows the share path for one verse: it opens the second chapter, taps the options of adapter
 * position 3 and picks share. It answers the translation picker the activity starts for a result,
 * then inspects the chooser intent. The picker's result is handed back to Home by hand, because
 * activities built separately with Robolectric do not pass results to each other. The image is
 * read back from the cache file that the content URI names and sampled to show text was drawn.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import the.explorer.quran.app.R
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.activities.SelectTranslationsActivity

/**
 * Native graphics mode makes the canvas draw real pixels, which the colour count at the end relies
 * on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareVerseTest {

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
    fun sharingAVerseWritesItsImageAndStartsTheChooser() {
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val reading = home.supportFragmentManager.fragments.filterIsInstance<ReadingFragment>().single()

        // Al-Baqarah, verse 3: its options, then "share"
        val chapters = reading.overlayViewRecyclerView
        waitUntil { (chapters.adapter?.itemCount ?: 0) > 0 }
        chapters.layOut()
        (0 until chapters.childCount).map { chapters.getChildAt(it) }
            .filter { it.findViewById<TextView?>(R.id.chapterAlphaArabicNameView) != null }[1].performClick()
        waitUntil { reading.readingViewPager.currentItem == 1 }
        val page = reading.currentFragment
        waitUntil { page.isChapterCompletelyLoaded() }
        page.recyclerView.layOut()
        // Position 3 holds verse 3, since position 0 is the bismillah row with verse number 0.
        page.recyclerView.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<android.view.View>(R.id.verseOptionsView).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.verseOptionShare).performClick()

        // The picker: the Arabic text and the first translation, then the share button
        val pick = shadowOf(home).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SelectTranslationsActivity::class.java, pick.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { (list.adapter?.itemCount ?: 0) > 2 }
        list.layOut()
        // Positions 1 and 2 are the Arabic text and the first translation; the wait for more than
        // two items ensures both rows exist.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        picker.findViewById<TextView>(R.id.shareView).performClick()
        shadowOf(home).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        waitUntil { shadowOf(home).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("البقرة (2:3)", share.getStringExtra(Intent.EXTRA_SUBJECT))
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("the.explorer.quran.app.FileProvider", uri.authority)
        // The file is found by the URI's last segment inside the cache's shareable folder, so the
        // provider's path mapping must point at that folder.
        val file = File(File(app.cacheDir, "shareable"), uri.lastPathSegment!!)
        val image = ImageIO.read(file)
        assertEquals(1600, image.width)
        // the placeholder background is one colour: the verse's text is drawn on it
        val colours = (0 until 1600 step 8).flatMap { y -> (0 until 1600 step 8).map { x -> image.getRGB(x, y) } }.toSet()
        assertTrue(colours.size > 20)
    }
}
