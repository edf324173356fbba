/*
 * Hosts the home screen: a bottom navigation bar whose items are built from a sorted list of five
 * tab fragments, with the frame layout showing whichever tab is selected. Tab changes run in two
 * steps: code calls replaceFragmentWith with false, which only sets the selected item, and the
 * navigation listener then calls it again with true to commit the fragment transaction. Deep links
 * of the form the-quran.app/r/chapter/verse and four local broadcasts steer the user to the
 * reading, search or grammar tab, and daily-verse intents open a verse dialog. At most once per 24
 * hours, and only with network, it fetches app settings and the server version code, which can
 * raise a non-cancelable force-update dialog.
 */
package the.explorer.quran.app.ui.activities

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.WordByWordTranslation
import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.helper.CustomTypefaceSpan
import the.explorer.quran.app.ui.dialogs.DataBottomSheet
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.ui.fragments.BaseTabFragment
import the.explorer.quran.app.ui.fragments.collections.CollectionsFragment
import the.explorer.quran.app.ui.fragments.grammar.GrammarFragment
import the.explorer.quran.app.ui.fragments.reading.ReadingFragment
import the.explorer.quran.app.ui.fragments.searching.SearchingFragment
import the.explorer.quran.app.ui.fragments.settings.SettingsFragment
import the.explorer.quran.app.utils.QLog
import the.explorer.quran.app.utils.Utils
import the.explorer.quran.app.utils.isNullOrEmptyOrBlank
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.util.Locale

class HomeActivity : BaseActivity() {

    private lateinit var bottomNavigationView: BottomNavigationView
    /**
     * Kept so that a second call while the dialog is still showing does not stack another one on
     * top.
     */
    private var forceUpdateDialog: ListBottomSheetDialog<String>? = null

    /**
     * Sorted by initAddAndSortFragments; other code indexes it with the selected menu item id, so
     * each fragment's position() must equal its index here.
     */
    internal val fragments = mutableListOf<BaseTabFragment>()
    /**
     * When true, the navigation listener leaves every menu item disabled instead of re-enabling
     * them after 500 ms.
     */
    var shouldNotEnableBottomNavigationView = false // by default , it's enabled

    companion object {
        const val DAILY_VERSE_ID = "DAILY_VERSE_ID"
        private const val LAST_SELECTED_FRAGMENT_POSITION = "LAST_SELECTED_FRAGMENT_POSITION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The stored language is applied before setContentView and before the menu titles are read
        // with getString, so both come out in that locale.
        val appLanguage = Settings.getAppLanguage()
        appLanguage?.also {
            Locale.setDefault(it)
            var configuration = resources.configuration
            configuration.setLocale(it)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }

        // The messaging token is only logged here.
        FirebaseMessaging.getInstance().token.addOnSuccessListener {
            log(it)
        }
        // Any stored search state from the previous session is cleared at every launch.
        Settings.setPreviousSearchData(null)
        Utils.scheduleAppNotUsedNotification(this)
        codeToExecuteIfAppOpenedAfter24Hrs()

        setContentView(R.layout.activity_home)
        // Must run before the menu is built, because the menu items are created from this list in
        // its sorted order.
        initAddAndSortFragments()
        bottomNavigationView = findViewById(R.id.navigation)

        with(bottomNavigationView.menu) {
            fragments.forEachIndexed { index, baseTabFragment ->
                add(Menu.NONE, baseTabFragment.position(), index, baseTabFragment.getTitle()).apply {
                    val description = SpannableString(getString(baseTabFragment.getTitle()))
                    // The span covers the whole title, from 0 to its length, so every character
                    // uses the custom font.
                    description.setSpan(CustomTypefaceSpan(this@HomeActivity, Font.HELVETICA_NEUE_PRO_LT), 0, description.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    title = description
                    setIcon(baseTabFragment.getIcon())
                }
            }
        }

        // Selecting an item, by a tap or by setting selectedItemId in code, lands here; only this
        // path commits a fragment transaction.
        bottomNavigationView.setOnNavigationItemSelectedListener {
            fragments.forEachIndexed { index, fragmentToShow ->
                if (it.itemId == fragmentToShow.position()) {
                    replaceFragmentWith(fragmentToShow, true)
                }
                // This runs for every index, the selected one included, so the whole bar is locked
                // while the new fragment is shown.
                with(bottomNavigationView.menu.getItem(index)) {
                    // Disable until current fragment is shown.
                    isEnabled = false
                }
            }
            if (!shouldNotEnableBottomNavigationView) {
                // The Handler is created on the main thread and posts to its looper, so items are
                // re-enabled on the UI thread half a second after the switch.
                Handler().postDelayed({
                    setBottomNavigationEnabled(true)
                }, 500)
            }
            return@setOnNavigationItemSelectedListener true
        }

        // On a restore, the deep link is ignored and the saved tab comes back; on a fresh start, a
        // handled deep link picks the tab itself, and otherwise the first tab is shown.
        if (savedInstanceState != null || !handleDeepLinkIfExists(intent, true)) {

            /* Setup default fragment to be shown when app starts */
            val fragmentIndex = savedInstanceState?.getInt(LAST_SELECTED_FRAGMENT_POSITION) ?: 0
            // The saved value is a menu item id used here as a list index, which works only
            // because ids equal positions; a missing key yields 0.
            replaceFragmentWith(fragments[fragmentIndex], false)
        }

        // The merge dialog shows the name dialog from its callback, so the two never appear at
        // once.
        if (!Settings.hasUserRespondedToSyncAfterLoginDialog()) {
            Utils.showDataMergeDialogIfNecessary(this@HomeActivity) {
                Utils.showFirebaseNameDialogIfNecessary(this@HomeActivity)
            }
        }

        if (!Settings.hasPhoneUserEnteredName()) {
            Utils.showFirebaseNameDialogIfNecessary(this@HomeActivity)
        }

        // Skipped on restore, so a rotation does not show the daily verse again.
        if (savedInstanceState == null) showDailyVerseDialogIfNecessary(intent)
        createAndShowForceUpdateDialogIfNecessary()

        // Registered here and unregistered in onDestroy, so each receiver lives exactly as long as
        // this activity instance.
        registerLocalReceiver(searchBroadcastReceiver, IntentFilter("ACTION_SEARCH_ARABIC_WORD"))
        registerLocalReceiver(searchRootBroadcastReceiver, IntentFilter("ACTION_SEARCH_ARABIC_ROOT"))
        registerLocalReceiver(jumpToVerseBroadcastReceiver, IntentFilter("ACTION_JUMP_TO_VERSE"))
        registerLocalReceiver(openGrammarBroadcastReceiver, IntentFilter("ACTION_OPEN_GRAMMAR"))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        /* Save current fragment selected so that when user comes back, same fragment is shown */
        outState.putInt(LAST_SELECTED_FRAGMENT_POSITION, bottomNavigationView.selectedItemId)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // false tells the deep-link handler it may jump within an already visible ReadingFragment
        // instead of presetting and reselecting it.
        handleDeepLinkIfExists(intent, false)
        showDailyVerseDialogIfNecessary(intent)
        (getCurrentlyVisibleFragment() as? ReadingFragment)?.hideWordsBottomSheetDialogIfVisible()
    }

    override fun onDestroy() {
        unregisterLocalReceiver(openGrammarBroadcastReceiver)
        unregisterLocalReceiver(jumpToVerseBroadcastReceiver)
        unregisterLocalReceiver(searchRootBroadcastReceiver)
        unregisterLocalReceiver(searchBroadcastReceiver)
        // Drops the references to the tab fragments held by this instance.
        fragments.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {

        // check fragment action to perform
        if (!getCurrentlyVisibleFragment().canProceedWithBack()) return


        // From any other tab, back returns to the first tab; only from the first tab does it leave
        // the activity.
        if (bottomNavigationView.selectedItemId != fragments[0].position()) {
            replaceFragmentWith(fragments[0], false)
            return
        }

        super.onBackPressed()
    }

    /**
     * A null stored time means no run was recorded, so the 24-hour work goes ahead.
     */
    private fun codeToExecuteIfAppOpenedAfter24Hrs() {
        // Get first opening time within the last 24 hrs.
        val timeInMillis: DateTime? = Settings.getFirstOpeningTimeIn24Hrs()

        // If time is before 24 hrs then don't perform anything.
        if (timeInMillis != null && !differenceIsMoreThan24Hrs(DateTime.now().millis, timeInMillis.millis)) return

        // Save current date now since method is about to perform 24 hr actions.
        if (Utils.isNetworkAvailable(this)) {
            // The time is stored only when the network is available, so an offline launch retries
            // on the next one.
            Settings.firstOpeningTimeIn24Hrs(DateTime.now())

            // Download app settings.
            HttpClient.Requester(true).getAppSettings(this)
            // Check version code needed for force update feature.
            HttpClient.getVersionCode {
                // -1 marks a failed version lookup; the stored version code is left unchanged.
                if (it == -1L) return@getVersionCode
                Settings.setVersionCodeFromApi(it)
                // The callback may arrive off the main thread, and dialogs must be created on the
                // UI thread.
                runOnUiThread {
                    createAndShowForceUpdateDialogIfNecessary()
                }
            }
        }
    }

    /**
     * Both values are cut to whole seconds before subtracting, and the test is strictly greater
     * than 86,400. For example, 90,000,500 ms now and 3,600,000 ms last gives 90,000 minus 3,600,
     * which is 86,400, so the result is false.
     */
    private fun differenceIsMoreThan24Hrs(currentTimeInMillis: Long, lastAppLaunchedTimeInMillis: Long): Boolean {
        val millisPerSecond = 1000
        return (currentTimeInMillis / millisPerSecond - lastAppLaunchedTimeInMillis / millisPerSecond) > 24 * 60 * 60
    }

    private fun showDailyVerseDialogIfNecessary(intent: Intent?) {
        intent?.also { safeIntent ->

            /* Read the daily verse id sent with the intent. */
            val verseId = safeIntent.getIntExtra(DAILY_VERSE_ID, -1)
            if (verseId == -1) return

            // The database read runs off the main thread; only showing the dialog switches back to
            // Main.
            CoroutineScope(Dispatchers.Default).launch {

                // prepare data to be supplied to the method.
                val verseWrapper = DatabaseManager.INSTANCE.loadVerseOfChapterWithEnabledTranslations(verseId)

                withContext(Dispatchers.Main) {
                    // The load may finish after the activity has closed, and showing a dialog on a
                    // finishing activity would fail.
                    if (isFinishing || isDestroyed) return@withContext
                    showDailyVerseDialog(verseWrapper)
                }
            }
        }
    }

    internal fun showDailyVerseDialog(verseWrapper: VerseWrapper) {

        /* show data */
        val dailyVerseDialog = DataBottomSheet(this).apply {

            /* start image, color, callback */
            setStartImageAndAction(R.drawable.ic_share_hollow, getResColor(R.color.primary_or_white), {
                dismiss()
                // The dialog is dismissed before sharing so it does not stay behind the share UI.
                Utils.shareVerseBitmap(this@HomeActivity, verseWrapper.verse)
            })

            /* end image, callback */
            setEndImageAndAction(R.drawable.ic_cross, getResColor(R.color.extremely_dark_gray), {
                dismiss()
            })

            /* action name */
            setActionName(getString(R.string.id_jump_to_verse))

            /* title */
            setTitle("${getString(R.string.id_verse_of_the_day)} (${verseWrapper.verse.chapterNo}:${verseWrapper.verse.verseNo})")

            setVerse(verseWrapper.verse)

            setData(SpannableString(verseWrapper.getReadableEnabledTranslations(this@HomeActivity, false, true, true)))

            setAction {

                val chapterNo = verseWrapper.verse.chapterNo
                val verseNo = verseWrapper.verse.verseNo

                Intent(this@HomeActivity, HomeActivity::class.java).also {
                    it.data = Uri.Builder()
                            .scheme("https")
                            .authority("the-quran.app")
                            .path("/r/$chapterNo/$verseNo")
                            .build()
                }.let {
                    startActivity(it)
                }
            }
        }

        dailyVerseDialog.show()
    }

    internal fun createAndShowForceUpdateDialogIfNecessary() {
        // Passes when no dialog exists yet or the earlier one was dismissed.
        if (forceUpdateDialog == null || forceUpdateDialog!!.isShowing.not()) {

            /* Check if installed app version is outdated. */
            if (Settings.getVersionCodeFromApi() <= Utils.getVersionCode(this)) return

            forceUpdateDialog = ListBottomSheetDialog<String>(this)

            /* Prepare items */
            val items = mutableListOf<String>()
            // The list holds a single option, so any selection opens the store.
            items.add(getString(R.string.id_update)) // FORCE UPDATE OPTION

            with(forceUpdateDialog!!) {

                // Title of dialog.
                setTitle(getString(R.string.id_update_available))

                // Display description under title.
                setMessage(getString(R.string.id_force_update_message))

                // Show options to user.
                addOptions(items)
                setItemNameCallback {
                    // The callback maps an option index to its label.
                    items[it]
                }
                setOnItemSelectedCallback { _, _ ->

                    try {
                        // Open app page on playstore
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    } catch (exception: ActivityNotFoundException) {
                        // Open app page using url
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    }
                    // The activity closes after sending the user to the store, so the outdated
                    // version cannot keep running from this screen.
                    finish()
                }
                // With this off, the user cannot dismiss the dialog by tapping outside it or
                // pressing back.
                setCancelable(false)

                show()
            }
        }
    }

    /* ----------------------------------------- Content Views Operations Start Here ----------------------------------------------------------- */

    private fun initAddAndSortFragments() {

        /* Create new tabs */
        val readingFragment = ReadingFragment()
        // One instance of each tab is created per activity; the same instances are reused on every
        // switch.
        val grammarFragment = GrammarFragment()
        val searchingFragment = SearchingFragment()
        val collectionsFragment = CollectionsFragment()
        val settingsFragment = SettingsFragment()

        /* Add fragments to list */
        fragments.add(readingFragment)
        fragments.add(grammarFragment)
        fragments.add(searchingFragment)
        fragments.add(collectionsFragment)
        fragments.add(settingsFragment)

        /* Sort list so that fragments are displayed as per their position */
        fragments.sort()
    }

    private fun removeCurrentlyVisibleFragment() {
        supportFragmentManager.findFragmentById(R.id.frameLayout)?.let {
            // commitNow applies the removal at once, before this method returns.
            supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
    }


    fun setBottomNavigationEnabled(enabled: Boolean) {
        with(bottomNavigationView.menu) {
            // Applies the same state to every item, whatever tab is selected.
            for (i in 0 until size()) {
                getItem(i).apply {
                    isEnabled = enabled
                }
            }
        }
    }

    fun setBottomNavigationViewYPosition(yPos: Float) {
        // Negative positions are clamped to 0.
        bottomNavigationView.y = if (yPos >= 0) yPos else 0f

    }

    val bottomNavigationViewHeight: Int
        get() = bottomNavigationView.height

    /**
     * The selected item id, which is a fragment's position(), is used directly as the list index.
     */
    private fun getCurrentlyVisibleFragment(): BaseTabFragment = fragments[bottomNavigationView.selectedItemId]


    /* Don't allow two duplicate fragments to be added to FragmentManager */
    internal fun replaceFragmentWith(newFragmentToSelect: BaseTabFragment, bottomNavigationTapped: Boolean) {
        // A call from code only changes the selection; the listener then calls back with true to
        // do the transaction.
        if (!bottomNavigationTapped) {
            bottomNavigationView.selectedItemId = newFragmentToSelect.position()
            // This flag is cleared after the selection call, so the listener run by that call
            // still sees its earlier value.
            shouldNotEnableBottomNavigationView = false
            return
        }
        // commitNow runs the replacement at once; replace swaps out whatever fragment the frame
        // layout holds, so only one tab fragment is attached there.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, newFragmentToSelect).commitNow()
    }

    /* -------------------------------------- Deep Linking Operation Start Here ---------------------------------------------------------- */

    private fun handleDeepLinkIfExists(intent: Intent?, fromOnCreate: Boolean): Boolean {
        // Returns true only when a ReadingFragment took the link; every other path reaches the
        // final false.
        intent?.data?.let { deepLinkData ->
            with(deepLinkData.toString()){
                if (contains("the-quran.app/r")) {
                    val pathSegments = split("/")
                    try {
                        val chapterNo = pathSegments[4].toInt()
                        val verseNo = pathSegments[5].toInt()
                        // -1 in either part is treated as no target; return@let leaves the lambda
                        // and the method returns false.
                        if (chapterNo == -1 || verseNo == -1) return@let
                        // From onCreate no tab is selected yet, so the ReadingFragment is always
                        // preset and selected; later calls jump in place when it is already
                        // visible.
                        if (!fromOnCreate) {
                            (getCurrentlyVisibleFragment() as? ReadingFragment)?.let {
                                it.jumpToGivenChapterNoAndVerseNo(chapterNo, verseNo)
                                return true
                            }
                        }
                        // The numbers are stored on the fragment before its tab is selected, so it
                        // can use them once shown.
                        fragments.forEach {
                            (it as? ReadingFragment)?.let { readingFragment ->
                                readingFragment.setChapterNo(chapterNo)
                                readingFragment.setVerseNo(verseNo)
                                replaceFragmentWith(readingFragment, false)
                                return true
                            }
                        }
                    } catch (exception: NumberFormatException) {
                        QLog.logException(message = "Exception while parsing String into Int", exception = exception)
                    } catch (exception: Exception) {
                        // Catches a link with too few path segments, among other failures, which
                        // are logged instead of crashing.
                        QLog.logException(message = "Exception while handling deep linking", exception = exception)
                    }
                }
            }
        }
        return false
    }

    @Suppress("unused")
    private fun parseQuranScriptAndCreateSQLiteQueries(scriptFileNameInAssetWithoutDot: String, sqliteQueriesFileNameWithoutDot: String) {
        /* Turns each "chapter|verse|text" line of the asset script into an UPDATE query written to a .sql file */
        CoroutineScope(Dispatchers.IO).launch {
            val ins = assets.open("$scriptFileNameInAssetWithoutDot.txt")
            // Writes into app-private storage; createNewFile does nothing if the file exists, and
            // FileOutputStream then overwrites it from the start.
            val outputFile = File(filesDir, "$sqliteQueriesFileNameWithoutDot.sql")
            outputFile.createNewFile()
            val outputFileStream = FileOutputStream(outputFile)

            BufferedReader(InputStreamReader(ins)).use {
                while (true) {
                    val line: String = it.readLine() ?: break
                    // Blank lines and lines beginning with # are skipped.
                    if (isNullOrEmptyOrBlank(line)) continue
                    if (line.startsWith('#')) continue
                    try {
                        // A line with fewer than three fields throws inside this try; it is
                        // printed and skipped, and the loop goes on.
                        val split = line.split('|')
                        val chapterNumber = split[0]
                        val verseNumber = split[1]
                        val verseText = split[2]
                        val query = "UPDATE `Verse` SET `text_simple` = \"$verseText\" WHERE `chapter_no` = $chapterNumber AND `verse_no` = $verseNumber;\n"
                        log(query)
                        val queryAsByteArray = query.toByteArray()
                        outputFileStream.write(queryAsByteArray)
                        // Each query is flushed on its own, so earlier lines are already written
                        // if a later one fails.
                        outputFileStream.flush()
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }

            }

            // The output stream is closed only after the reader has been fully consumed and closed
            // by use.
            outputFileStream.close()
        }
    }

    /* ---------------------------------------------- Broadcast Start Here --------------------------------------------------------- */

    private val searchBroadcastReceiver = object : BroadcastReceiver() {
        // Does nothing if no SearchingFragment exists or the extra is missing or of another type.
        override fun onReceive(context: Context?, intent: Intent?) {
            (fragments.find { it is SearchingFragment } as? SearchingFragment)?.let { searchingFragment ->
                (intent?.getSerializableExtra("DATA_SEARCH_WORD_BY_WORD") as? WordByWordTranslation)?.let { translation ->
                    searchingFragment.searchWord(translation)
                    // The search is set on the fragment before its tab is selected.
                    replaceFragmentWith(searchingFragment, false)
                }
            }
        }
    }

    private val searchRootBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            (fragments.find { it is SearchingFragment } as? SearchingFragment)?.let { searchingFragment ->
                (intent?.getSerializableExtra("DATA_SEARCH_WORD_BY_WORD") as? WordByWordTranslation)?.let { translation ->
                    searchingFragment.searchWord(translation)
                    // The related-words flag defaults to false when the extra is missing.
                    searchingFragment.enableRelatedWords(intent.getBooleanExtra("DATA_SEARCH_ENABLE_RELATED_WORDS", false))
                    replaceFragmentWith(searchingFragment, false)
                }
            }
        }
    }

    private val jumpToVerseBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val chapterNo = intent?.getIntExtra("DATA_JUMP_TO_CHAPTER_NO", -1)
            // A missing intent or a missing chapter extra throws, which fails inside the receiver
            // callback.
            if (chapterNo == null || chapterNo == -1) throw Exception("Chapter no. was not sent with broadcast.")

            val verseNo = intent.getIntExtra("DATA_JUMP_TO_VERSE_NO", -1)
            if (verseNo == -1) throw Exception("Verse no. was not sent with broadcast.")

            getCurrentlyVisibleFragment().let { currentlyVisibleFragment ->
                if (currentlyVisibleFragment is ReadingFragment){
                    // Already on the reading tab, it jumps in place without changing the
                    // selection.
                    currentlyVisibleFragment.jumpToGivenChapterNoAndVerseNo(chapterNo, verseNo)
                    shouldNotEnableBottomNavigationView = false // Bottom navigation should be enabled as soon as ReadingFragment is shown.
                } else {
                    // Otherwise the ReadingFragment gets the numbers and is selected; return
                    // leaves onReceive after the first match.
                    fragments.forEach {
                        if (it is ReadingFragment) {
                            it.setChapterNo(chapterNo)
                            it.setVerseNo(verseNo)
                            replaceFragmentWith(it, false)
                            return
                        }
                    }
                }
            }
        }
    }

    private val openGrammarBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // verseId is null when the intent is null, and the check below treats only -1 as
            // missing.
            val verseId = intent?.getIntExtra("DATA_OPEN_GRAMMAR_VERSE_ID", -1)
            if (verseId == -1) throw Exception("Verse id was not sent when broadcasting ${intent?.action}")

            fragments.forEach {
                if (it is GrammarFragment){
                    // Presets the verse on the GrammarFragment, then selects its tab.
                    it.setVerseIdToCheckGrammarOf(verseId!!)
                    replaceFragmentWith(it, false)
                    return
                }
            }
        }
    }
}
