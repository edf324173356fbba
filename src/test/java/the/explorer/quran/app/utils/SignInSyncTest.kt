/*
 * Signs in through the FirebaseUI kickoff screen: it is built from the intent the app starts for a
 * result, a name and email are typed in, and its result is posted back by hand. Tests check the
 * stored JWT and the shown name, the cancel message, and the sign-in prompt after a bookmark. They
 * also check the profile's sync and logout round trip, and the merge dialog when local data exists
 * at sign-in. The server starts when the companion is first touched, and its URL goes into a
 * system property at the same moment. Screen text is found by walking every TextView under the
 * decor view.
 */
package the.explorer.quran.app.utils

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.auth.KickoffActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.activities.ProfileActivity
import the.explorer.quran.app.ui.activities.VerseDetailsActivity
import the.explorer.quran.server.QuranServer

/** Sign-in from the Settings tab, the profile, sync with the server and logout. */
@RunWith(RobolectricTestRunner::class)
class SignInSyncTest {
    companion object {
        private val server = QuranServer.start(0).also { System.setProperty("quran.server.url", it.baseUrl()) }
    }

    @Before
    fun signOut() {
        // The stand-in keeps its signed-in user across the tests of this class.
        FirebaseAuth.getInstance().signOut()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            // Up to 200 polls, each moving the looper forward by 100 ms of simulated time and
            // sleeping 25 ms of real time for background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(25)
        }
        fail("condition not met")
    }

    /**
     * Collects the text of every TextView in the tree depth first, which includes EditText and
     * Button since both extend TextView; other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun settingsTab(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = 4
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Taps the login row (or a sign-in prompt), then types into the sign-in screen and hands its result back. */
    private fun signIn(activity: Activity, name: String, email: String?, tap: View = activity.findViewById(R.id.loginView)) {
        tap.performClick()
        val intent = shadowOf(activity).nextStartedActivityForResult
        // The kickoff screen is built from a copy of the started intent, and the original is the
        // one receiveResult matches later.
        val kickoff = Robolectric.buildActivity(KickoffActivity::class.java, Intent(intent.intent)).setup().get()
        // A null email means cancelling: back is pressed instead of signing in.
        if (email == null) kickoff.onBackPressed() else {
            kickoff.nameView.setText(name)
            kickoff.emailView.setText(email)
            kickoff.signInButton.performClick()
        }
        val result = shadowOf(kickoff)
        shadowOf(activity).receiveResult(intent.intent, result.resultCode, result.resultIntent)
    }

    @Test
    fun signingInFromTheSettingsTabStoresTheServerJwtAndShowsTheName() {
        val activity = settingsTab()
        signIn(activity, "Ann", "ann@example.com")
        waitFor { Settings.getJWT() != null && texts(activity.window.decorView).contains("Ann") }
        assertEquals("ann@example.com", Settings.getUserEmail())
    }

    @Test
    fun aCancelledSignInShowsItsMessage() {
        val activity = settingsTab()
        signIn(activity, "", null)
        waitFor { texts(activity.window.decorView).contains(activity.getString(R.string.login_cancelled)) }
    }

    @Test
    fun theSignInPromptAfterBookmarkingSignsInAndSyncs() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VerseDetailsActivity::class.java).putExtra("VERSE_ID", 5)
        val activity = Robolectric.buildActivity(VerseDetailsActivity::class.java, intent).setup().get()
        val bookmark = activity.findViewById<View>(R.id.bookmarkView)
        // The bookmark listener is attached only after the verse has loaded, so an earlier click
        // would do nothing.
        waitFor { bookmark.hasOnClickListeners() }
        bookmark.performClick()
        // Bookmarking while signed out shows a snackbar, and its action is passed to signIn as the
        // view to tap.
        waitFor { activity.window.decorView.findViewById<View>(R.id.snackbar_action) != null }
        signIn(activity, "Ann", "ann@example.com", activity.window.decorView.findViewById(R.id.snackbar_action))
        waitFor { texts(activity.window.decorView).contains(activity.getString(R.string.synced_successfully)) }
    }

    private fun pick(option: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        // The option is an index among the currently attached children, not an adapter position.
        list.getChildAt(option).performClick()
    }

    private fun <T> onDb(load: () -> T): T {
        var result: T? = null
        Thread { result = load() }.apply { start(); join() }
        return result!!
    }

    /**
     * A collection counts as synced once it has a server id other than 0 and its synced flag is
     * set.
     */
    private fun patienceIsSynced() =
        onDb { DatabaseManager.INSTANCE.loadAllNonDeletedCollections() }.any { it.name == "Patience" && it.serverId != 0L && it.isSynced }

    @Test
    fun theProfileSyncsLocalDataAndAfterLogoutSigningInBringsItBack() {
        val activity = settingsTab()
        signIn(activity, "Ann", "ann@example.com")
        waitFor { Settings.getJWT() != null }
        onDb {
            DatabaseManager.INSTANCE.insertCollection(Collection("Patience", "#FF0000", 0, 0L, false, false))
            // The verse is marked unsynced so that the next sync uploads its note.
            DatabaseManager.INSTANCE.updateVerse(DatabaseManager.INSTANCE.loadVerseById(5).apply { note = "Read daily"; isSynced = false })
        }

        // The profile syncs now, then logs out deleting the local data
        activity.findViewById<View>(R.id.loginView).performClick()
        val profileIntent = shadowOf(activity).nextStartedActivityForResult
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, profileIntent.intent).setup().get()
        profile.findViewById<View>(R.id.synchronizeNowView).performClick()
        waitFor { patienceIsSynced() && onDb { DatabaseManager.INSTANCE.loadVerseById(5) }.isSynced }
        // Logout names the device by the push token that Firebase handed the app when Home started.
        profile.findViewById<View>(R.id.logoutView).performClick()
        // The first pick confirms logout; the second answers the local data question with its
        // first option, the one that deletes local data.
        pick(0)
        waitFor { (ShadowDialog.getLatestDialog().findViewById<View>(R.id.messageView) as TextView?)?.text == profile.getString(R.string.id_local_data_msg) }
        pick(0)
        waitFor { profile.isFinishing }
        // The profile's OK result is passed to Home by hand, and Home then shows the sign-in label
        // again.
        shadowOf(activity).receiveResult(profileIntent.intent, Activity.RESULT_OK, null)
        assertEquals(activity.getString(R.string.sign_in), activity.findViewById<TextView>(R.id.loginNameView).text.toString())
        // An empty note shows that logout removed the local data.
        assertEquals("", onDb { DatabaseManager.INSTANCE.loadVerseById(5) }.note)

        // Signing in again syncs the collection and the note back from the server
        signIn(activity, "Ann", "ann@example.com")
        waitFor { patienceIsSynced() && onDb { DatabaseManager.INSTANCE.loadVerseById(5) }.note == "Read daily" }
    }

    @Test
    fun theMergeDialogSyncsTheLocalDataFoundAtSignInRefreshingAnExpiredJwt() {
        onDb { DatabaseManager.INSTANCE.insertCollection(Collection("Patience", "#FF0000", 0, 0L, false, false)) }
        val activity = settingsTab()
        // A negative lifetime makes the issued JWT expired from the start, so the first sync call
        // takes the refresh path.
        server.jwtLifetimeSeconds = -10
        signIn(activity, "Bob", "bob@example.com")
        waitFor { (ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.messageView) as TextView?)?.text == activity.getString(R.string.id_local_data_sync_msg) }
        // The stored JWT has expired: the server answers 103 and the app refreshes it and asks again
        server.jwtLifetimeSeconds = 3600
        // The one-hour lifetime is restored before the dialog is answered, so the refreshed token
        // works.
        pick(0)
        waitFor { patienceIsSynced() }
    }
}
