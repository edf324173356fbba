/*
 * Checks the splash on a first run against a free-port QuranServer. It polls up to five seconds of
 * real time for Settings.appUsername and asserts that nothing has been started yet. It then moves
 * the main looper one second forward and expects InitialSettingsActivity to start while the splash
 * finishes.
 */
package the.explorer.quran.app.ui.activities

import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import the.explorer.quran.app.Settings
import the.explorer.quran.server.QuranServer

/** The app's start: the splash fetches the app settings from the server and opens the setup a second later. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val server = QuranServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun firstRunFetchesAppSettingsThenOpensTheInitialSettings() {
        System.setProperty("quran.server.url", server.baseUrl())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        val deadline = System.currentTimeMillis() + 5000
        // The loop polls in real time because the looper is not advanced here. The answer arrives
        // off the main thread, and the one-second hand-over cannot fire yet.
        while (Settings.appUsername == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(Settings.appUsername!!.startsWith("app"))
        // No activity is started before the second has passed.
        assertNull(shadowOf(splash).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(InitialSettingsActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
