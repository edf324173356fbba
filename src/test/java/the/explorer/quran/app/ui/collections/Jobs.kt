package the.explorer.quran.app.ui.collections

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import the.explorer.quran.app.R
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.fragments.reading.ReadingFragment

/** What the collection jobs' tests share: waiting for background work and tapping as a user. */
object Jobs {
    fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(25)
        }
        fail("condition not met")
    }

    /** Room refuses the main thread. */
    fun <T> db(query: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(query) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    fun RecyclerView.rows(): List<View> {
        measure(0, 0); layout(0, 0, 1080, 5000)
        return (0 until childCount).map { getChildAt(it) }
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Follows the activity this one started, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> Activity.next(): T {
        val intent = shadowOf(this).nextStartedActivity
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Waits until the Reading tab shows this chapter. */
    fun waitForReadingAt(home: HomeActivity, chapterNo: Int) = waitFor {
        home.supportFragmentManager.fragments.filterIsInstance<ReadingFragment>().singleOrNull()
            ?.let { it.isVisible && it.readingViewPager.currentItem == chapterNo - 1 } == true
    }

    /** Opens chapter 1 in the Reading tab of a new home screen; returns it with the verse list. */
    fun openChapter1(): Pair<HomeActivity, RecyclerView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val reading = home.supportFragmentManager.fragments.filterIsInstance<ReadingFragment>().single()
        val chapters = reading.overlayViewRecyclerView
        waitFor { (chapters.adapter?.itemCount ?: 0) > 0 }
        chapters.rows().first { it.findViewById<TextView?>(R.id.chapterAlphaArabicNameView) != null }.performClick()
        val page = reading.currentFragment
        waitFor { page.isChapterCompletelyLoaded() }
        return home to page.recyclerView
    }

    fun RecyclerView.verse(verseNo: Int) = rows().first { it.findViewById<TextView?>(R.id.referenceView)?.text?.toString() == "1:$verseNo" }

    /** Whether a text (e.g. a snackbar's) shows anywhere on the screen. */
    fun Activity.shows(text: String): Boolean {
        fun find(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        return find(window.decorView)
    }

    /** Taps one of a verse row's options. */
    fun View.verseOption(option: Int) {
        findViewById<View>(R.id.verseOptionsView).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Hands this finished activity's result to the activity that started it. */
    fun Activity.returnTo(caller: Activity) =
        shadowOf(caller).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)

    /** Taps the option with this text in the bottom sheet that is showing. */
    fun tapOption(text: String) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        list.rows().first { (it as TextView).text.toString() == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
