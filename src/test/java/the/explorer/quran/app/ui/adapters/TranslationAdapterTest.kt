/*
 * Drives TranslationsActivity's list under Robolectric. The test waits for the adapter to have
 * items, then taps the status view of the row at position 1 twice, checking Settings after each
 * tap.
 */
package the.explorer.quran.app.ui.adapters

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.ui.activities.TranslationsActivity

@RunWith(RobolectricTestRunner::class)
class TranslationAdapterTest {

    /**
     * 200 rounds with 50 ms of real sleep each give about ten seconds.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun tappingADownloadedTranslationTurnsItOffAndOnAgain() {
        val activity = Robolectric.buildActivity(TranslationsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A null adapter, or one that is not a TranslationAdapter, counts as 0, so the wait lasts
        // until real rows exist.
        waitUntil { (list.adapter as? TranslationAdapter)?.totalItemsInList() ?: 0 > 0 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        // Position 1 is expected to hold the shipped English translation. The lambda looks the
        // view up again after each change.
        val status = { list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.translationStatusView) }

        // The shipped English translation is on; turning the last one off brings the Arabic back
        Settings.setShowArabic(false)
        status().performClick()
        waitUntil { Settings.getEnabledTranslationIds(true).isEmpty() }
        assertTrue(Settings.shouldShowArabic())

        status().performClick()
        waitUntil { Settings.getEnabledTranslationIds(true).isNotEmpty() }
        // The second tap turns back on only en_sahih.
        assertEquals(listOf("en_sahih"), Settings.getEnabledTranslationIds(true))
    }
}
