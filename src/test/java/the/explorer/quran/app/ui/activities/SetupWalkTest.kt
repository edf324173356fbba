/*
 * Walks a new install through the app as a user would, against a QuranServer that each test
 * instance starts on a free port and stops afterwards. The splash fetches the app settings and,
 * after its one-second hand-over, opens InitialSettingsActivity. The test follows each started
 * activity with opened, finds list rows by their text with row, and calls second between steps so
 * each hand-over lock expires. Results are checked in Settings and by the class of each opened
 * activity, and a second splash start must go straight to HomeActivity.
 */
package the.explorer.quran.app.ui.activities

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.enums.ArabicScript
import the.explorer.quran.server.QuranServer

/** A new install walks from the splash through the three setup steps to home; the next start goes home. */
@RunWith(RobolectricTestRunner::class)
class SetupWalkTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server, and stop()
     * releases it afterwards.
     */
    private val server = QuranServer.start(0)

    @After
    fun stop() = server.stop()

    /**
     * This idles the main looper without moving its clock, then sleeps 25 ms of real time so
     * network threads can answer. 400 rounds give about ten seconds before the test fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("condition not met")
    }

    // The splash and the setup's Next lock their hand-over for one second.
    private fun second() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * nextStartedActivity removes the intent it returns, so each call follows one new start. The
     * call fails if the activity started nothing.
     */
    private fun opened(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    // The row of a list whose text view shows the given text.
    private fun Activity.row(listId: Int, textId: Int, text: String): View? =
        findViewById<RecyclerView>(listId).apply { measure(0, 0); layout(0, 0, 1080, 5000) }.let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(textId)?.text?.toString() == text }
        }

    @Test
    fun newInstallWalksTheSetupToHomeAndTheNextStartGoesHome() {
        // The property is set before the splash is built so that its settings request reaches this
        // server.
        System.setProperty("quran.server.url", server.baseUrl())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // appUsername becomes non-null once the app settings have arrived.
        waitFor { Settings.appUsername != null }
        second()
        // The splash only starts the setup after the one-second lock has passed.
        val setup = opened(splash)
        assertEquals(InitialSettingsActivity::class.java, setup.javaClass)

        // Step 1: the server's translations; the French one is downloaded with the app's credentials.
        waitFor { setup.row(R.id.recyclerView, R.id.translatorNameView, "Saheeh International") != null &&
            setup.row(R.id.recyclerView, R.id.translatorNameView, "Muhammad Hamidullah") != null }
        // This is a lambda rather than a value, so the row and its status view are looked up again
        // after each layout.
        val french = { setup.row(R.id.recyclerView, R.id.translatorNameView, "Muhammad Hamidullah")!!.findViewById<View>(R.id.translationStatusView) }
        french().performClick()
        // createdFromResId is Robolectric's record of the resource a drawable came from. The wait
        // ends when the icon has become ic_translation_disabled.
        waitFor { shadowOf((french() as android.widget.ImageView).drawable).createdFromResId == R.drawable.ic_translation_disabled }

        // Step 2: the server's reciters; picking one makes it the selected reciter.
        setup.findViewById<View>(R.id.nextView).performClick()
        waitFor { setup.row(R.id.recyclerReciters, R.id.textReciterName, "Abdul Basit Abdus Samad") != null }
        setup.row(R.id.recyclerReciters, R.id.textReciterName, "Abdul Basit Abdus Samad")!!.performClick()
        // 3 is the id the test expects the server to give this reciter.
        assertEquals(3, Settings.selectedReciterId)
        // The Next lock must expire before the next tap is accepted.
        second()

        // Step 3: the script.
        setup.findViewById<View>(R.id.nextView).performClick()
        setup.findViewById<View>(R.id.simpleScriptPreviewView).performClick()
        assertEquals(ArabicScript.SIMPLE, Settings.getPreferredArabicScript())
        second()

        // The help offer: "maybe later" opens home.
        setup.findViewById<View>(R.id.nextView).performClick()
        // The dialog's list is laid out by hand so its children exist. Child 1 is expected to be
        // the maybe-later row.
        val offer = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        (offer.getChildAt(1) as TextView).also { assertEquals(setup.getString(R.string.maybe_later), it.text.toString()) }.performClick()
        assertEquals(HomeActivity::class.java, opened(setup).javaClass)

        // The settings chosen during the walk persist, so this splash skips the setup and opens
        // home after its second.
        val secondStart = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        second()
        assertEquals(HomeActivity::class.java.name, shadowOf(secondStart).nextStartedActivity.component!!.className)
    }
}
