/*
 * Opens Home, switches the bottom navigation to the settings tab and taps one row per test. It
 * then checks the stored setting, the screen the row started or the effect on the server. A
 * QuranServer is started once for the class, and its base URL is put in a system property before
 * any test runs, so the app's network calls reach it. Screens a row starts are built from the
 * captured intent, and their results are fed back by hand. Database reads run on a separate
 * thread, and each wait advances the looper by 50 ms of simulated time.
 */
package the.explorer.quran.app.ui.fragments.settings

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AppCompatDelegate
import android.widget.SeekBar
import java.util.Locale
import the.explorer.quran.app.enums.ArabicScript
import the.explorer.quran.app.enums.Theme
import the.explorer.quran.app.ui.activities.FontSizeStyleActivity
import the.explorer.quran.app.ui.activities.HelpActivity
import the.explorer.quran.app.ui.activities.SupportUsActivity
import org.json.JSONObject
import the.explorer.quran.app.ui.activities.WebActivity
import the.explorer.quran.app.ui.activities.SelectTranslationsActivity
import androidx.appcompat.widget.SwitchCompat
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.server.QuranServer

/** Each job the Settings tab starts, from a tap on its row. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    companion object {
        private val server = QuranServer.start(0)

        @BeforeClass @JvmStatic
        fun pointAtServer() { System.setProperty("quran.server.url", server.baseUrl()) }

        @AfterClass @JvmStatic
        fun stop() = server.stop()
    }

    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            // idleFor moves the looper's clock forward 50 ms, so delayed posts run as well as the
            // ones already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    // Room refuses the main thread.
    private fun <T> offMain(read: () -> T): T {
        var result: T? = null
        Thread { result = read() }.apply { start(); join() }
        return result!!
    }

    private fun settingsTab(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The 600 ms of simulated time lets Home's delayed start-up work run before the tab
        // switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Setting the selected item fires the navigation listener the same way a tap would.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = 4
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Taps the option of the sheet last shown. */
    private fun pick(option: String) {
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // Each row of the sheet is cast to TextView, and the first whose text equals the option is
        // tapped; a missing option throws NoSuchElementException.
        list.rows().first { (it as TextView).text == option }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the row and opens the screen it starts. */
    private fun <T : Activity> HomeActivity.open(rowId: Int, screen: Class<T>): T {
        findViewById<View>(rowId).performClick()
        val intent = shadowOf(this).nextStartedActivity
        // The intent's target is checked before the screen is built, so a row wired to the wrong
        // activity fails here.
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun RecyclerView.rows(): List<View> {
        measure(0, 0)
        // A 5000-pixel tall frame attaches more rows than a phone-sized frame would, so rows
        // further down a long list can be found.
        layout(0, 0, 1080, 5000)
        return (0 until childCount).map { getChildAt(it) }
    }

    @Test
    fun aTranslationDownloadedFromTheServerIsReadWithTheVerses() {
        val translations = settingsTab().open(R.id.translationsView,
            the.explorer.quran.app.ui.activities.TranslationsActivity::class.java)
        translations.findViewById<View>(R.id.readyToDownloadView).performClick()
        val list = translations.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are laid out again on each poll, because the downloadable list fills asynchronously
        // from the server.
        waitUntil { list.rows().any { it.findViewById<TextView?>(R.id.translatorEnglishNameView)?.text == "Muhammad Hamidullah" } }
        list.rows().first { it.findViewById<TextView?>(R.id.translatorEnglishNameView)?.text == "Muhammad Hamidullah" }
            .findViewById<View>(R.id.translationStatusView).performClick()

        // Polls the database until the translation row is marked downloaded, running each check on
        // its own thread.
        waitUntil { offMain { DatabaseManager.INSTANCE.loadTranslationById("fr_hamidullah").isDownloaded } }
        // single() also fails if more than the one requested translation comes back attached to
        // the verse.
        val verse = offMain { DatabaseManager.INSTANCE.loadVerseOfChapterWithGivenTranslation(1, 1, arrayOf("fr_hamidullah")) }
        assertEquals("Au nom d'Allah, le Tout Miséricordieux, le Très Miséricordieux",
            verse.translations.single().getTranslationText().toString())
    }

    @Test
    fun theRecitersScreenListsTheServersRecitersAndReturnsThePickedOne() {
        val reciters = settingsTab().open(R.id.recitersView, the.explorer.quran.app.ui.activities.RecitersActivity::class.java)
        val list = reciters.findViewById<RecyclerView>(R.id.recyclerReciters)
        val abdulBasit = { list.rows().firstOrNull { it.findViewById<TextView?>(R.id.textReciterName)?.text == "Abdul Basit Abdus Samad" } }
        waitUntil { abdulBasit() != null }
        abdulBasit()!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Picking a reciter finishes the screen and puts the pick in the result intent as a
        // serializable Reciter.
        assertTrue(reciters.isFinishing)
        val picked = shadowOf(reciters).resultIntent.getSerializableExtra("DATA_SELECTED_RECITER")
        assertEquals("Abdul Basit Abdus Samad", (picked as the.explorer.quran.app.db.entities.Reciter).name)
    }

    @Test
    fun theTranslationsPickedForComparingAreKept() {
        val home = settingsTab()
        home.findViewById<View>(R.id.compareTranslationsView).performClick()
        val started = shadowOf(home).nextStartedActivity
        val select = Robolectric.buildActivity(SelectTranslationsActivity::class.java, started).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        val sahih = { list.rows().firstOrNull { it.findViewById<TextView?>(R.id.translatorEnglishNameView)?.text == "Saheeh International" } }
        waitUntil { sahih() != null }
        sahih()!!.performClick()
        select.findViewById<View>(R.id.shareView).performClick()
        // Home stores the pick only once this result is delivered by hand, and Settings must then
        // hold exactly that one id.
        shadowOf(home).receiveResult(started, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals(listOf("en_sahih"), Settings.selectedTranslationsForCompare.map { it.translationId })
    }

    @Test
    fun theLightThemePickedIsSavedAndApplied() {
        val activity = settingsTab()
        activity.findViewById<View>(R.id.themeView).performClick()
        pick(Theme.LIGHT.getNameToDisplay(activity))
        assertEquals(Theme.LIGHT, Settings.getSelectedTheme())
        // The light theme maps to MODE_NIGHT_NO as AppCompat's default night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun pickingTheIndoPakScriptSavesItAndShowsItsAlert() {
        val activity = settingsTab()
        activity.findViewById<View>(R.id.arabicScriptView).performClick()
        pick(ArabicScript.INDO_PAK.getReadableName(activity))
        assertEquals(ArabicScript.INDO_PAK, Settings.getPreferredArabicScript())
        assertEquals(ArabicScript.INDO_PAK.getShortName(activity),
            activity.findViewById<TextView>(R.id.selectedScriptNameView).text.toString())
        // The alert is itself a dialog with a recycler list, so its OK option is tapped through
        // pick.
        pick(activity.getString(R.string.id_ok))
    }

    @Test
    fun aNewDisplayLanguageIsKeptAndTheAppRestarts() {
        val activity = settingsTab()
        activity.findViewById<View>(R.id.languageView).performClick()
        // Choosing Arabic opens a second dialog asking to restart, and the language is checked
        // only after the restart option is chosen; restarting starts Home again.
        pick("العربية")
        pick(activity.getString(R.string.restart))
        assertEquals("ar", Settings.getAppLanguage()!!.language)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theArabicFontSizeSetIsKeptWhenTheScreenOpensAgain() {
        val fonts = settingsTab().open(R.id.fontSizeStyleView, FontSizeStyleActivity::class.java)
        // Setting progress from code still calls the seek bar's change listener, which is expected
        // to save the value.
        fonts.findViewById<SeekBar>(R.id.arabicFontSizeSeekBar).progress = 100
        // A fresh activity with no extras must read the stored size back, and 100 must show the
        // huge label.
        val again = Robolectric.buildActivity(FontSizeStyleActivity::class.java).setup().get()
        assertEquals(100, again.findViewById<SeekBar>(R.id.arabicFontSizeSeekBar).progress)
        assertEquals(again.getString(R.string.font_huge), again.findViewById<TextView>(R.id.arabicFontSizeSelectedView).text.toString())
    }

    @Test
    fun theDailyVerseSwitchIsTurnedOffOnTheServer() {
        // The push token that Firebase hands the app when Home first starts subscribes this device to the daily verse.
        settingsTab()
        // Waits for the subscription to be recorded before a second Home is opened, so the switch
        // binds to the enabled state.
        waitUntil { Settings.isDailyVerseNotificationEnabled() }
        val activity = settingsTab()
        val switch = activity.findViewById<SwitchCompat>(R.id.receiveDailyVerseSwitch)
        assertTrue(switch.isChecked)
        activity.findViewById<View>(R.id.receiveDailyVerseView).performClick()
        // The switch is expected to be disabled while the request runs, so waiting for it to be
        // enabled again means the server has answered.
        waitUntil { !Settings.isDailyVerseNotificationEnabled() && switch.isEnabled }
        assertEquals(false, switch.isChecked)
    }

    @Test
    fun theJumpToVerseRowFollowsTheRecitation() {
        val activity = settingsTab()
        // The current value is read first, so the test holds whichever state an earlier test left.
        val jump = Settings.shouldJumpToVerseWhileReciting()
        activity.findViewById<View>(R.id.jumpToVerseWhileRecitingView).performClick()
        assertEquals(!jump, Settings.shouldJumpToVerseWhileReciting())
        assertEquals(!jump, activity.findViewById<SwitchCompat>(R.id.jumpToVerseWhileRecitingSwitch).isChecked)
    }

    @Test
    fun helpPagesLeadToTheFinishButton() {
        val help = settingsTab().open(R.id.helpView, HelpActivity::class.java)
        // Five taps on next reach the last page, where the button reads finish; a sixth tap
        // finishes the activity.
        repeat(5) { help.findViewById<View>(R.id.nextView).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(help.getString(R.string.id_finish), help.findViewById<TextView>(R.id.nextView).text.toString())
        help.findViewById<View>(R.id.nextView).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun theWebsiteRowLoadsTheSiteUnderTheAppName() {
        val web = settingsTab().open(R.id.websiteView, WebActivity::class.java)
        assertEquals(web.getString(R.string.app_name), web.findViewById<TextView>(R.id.titleView).text.toString())
        // Walks the view tree breadth first, one level per sequence element, stops at a level with
        // no children, then takes the only WebView.
        val webView = generateSequence(listOf(web.window.decorView)) { views -> views.flatMap { v ->
            if (v is android.view.ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<android.webkit.WebView>().single()
        assertEquals("https://home-site.example/", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun rateUsRunsTheStoreReviewOnce() {
        val activity = settingsTab()
        // The rating flag must start true; the finished review flow clears it, and the wait
        // watches for that.
        assertTrue(Settings.shouldShowAndroidRatingDialog())
        activity.findViewById<View>(R.id.rateUsView).performClick()
        waitUntil { !Settings.shouldShowAndroidRatingDialog() }
    }

    @Test
    fun aDonationAttemptIsAnsweredUnpaid() {
        // Prices a former visit kept: the billing stand-in never answers with any.
        Settings.donationLocalPrices = JSONObject(listOf("five_dollar", "ten_dollar", "fifteen_dollar", "twenty_dollar",
            "one_dollar_monthly", "five_dollar_monthly", "ten_dollar_monthly", "fifteen_dollar_monthly").associateWith { "$1" })
        // With a price kept for each of these product ids, the donation table is expected to show.
        val support = settingsTab().open(R.id.supportUsView, SupportUsActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, support.findViewById<View>(R.id.donationTableContainer).visibility)
        support.findViewById<View>(R.id.donate5).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // An unpaid attempt hides the progress indicator again and leaves the donated amount at 0.
        assertEquals(View.GONE, support.findViewById<View>(R.id.donate5Progress).visibility)
        assertEquals(0, Settings.getDonatedAmount())
    }
}
