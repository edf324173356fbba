/*
 * Persists the app's preferences, reading progress and account data in one private
 * SharedPreferences file. Each getter reads a fixed string key and each setter writes it back with
 * apply(). init must run before any accessor, because all of them go through the lateinit
 * preferences handle. Simple values fall back to per-key defaults, with -1 or null standing for
 * "never set". Lists such as read history, bookmarks and compare translations are stored as JSON
 * array strings and rebuilt into new objects on every read. A few reads also write: Arabic script
 * detection saves its guess and a matching font, and chapter history moves entries from an older
 * key.
 */
package the.explorer.quran.app

import android.content.Context
import android.content.SharedPreferences
import org.joda.time.DateTime
import org.json.JSONArray
import org.json.JSONObject
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.enums.ArabicScript
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.enums.OverlayListType
import the.explorer.quran.app.enums.Theme
import the.explorer.quran.app.pojos.BookmarkData
import the.explorer.quran.app.pojos.SearchData
import the.explorer.quran.app.pojos.last.read.LastReadPosition
import the.explorer.quran.app.pojos.last.read.LastReadVerse
import the.explorer.quran.app.pojos.read.history.BaseReadHistory
import the.explorer.quran.app.pojos.read.history.ChapterReadHistory
import the.explorer.quran.app.pojos.read.history.PartReadHistory
import the.explorer.quran.app.utils.Utils
import the.explorer.quran.app.utils.isNullOrEmptyOrBlank
import java.util.Locale
import java.util.TimeZone

object Settings {

    /**
     * Name of the preferences file. It and the key strings below are the on-disk identifiers, so
     * changing any value leaves data already saved under the old string unreachable.
     */
    private const val SETTINGS = "SETTINGS"
    private const val SHOULD_SHOW_ARABIC = "SHOULD_SHOW_ARABIC"
    private const val SHOULD_SHOW_TRANSLATIONS = "SHOULD_SHOW_TRANSLATIONS"
    private const val SHOULD_JUMP_TO_VERSE_WHILE_RECITING = "SHOULD_JUMP_TO_VERSE_WHILE_RECITING"
    private const val IS_DAILY_VERSE_NOTIFICATION_ENABLED = "IS_DAILY_VERSE_NOTIFICATION_ENABLED"
    private const val ENABLED_TRANSLATIONS_COLUMN_NAMES = "ENABLED_TRANSLATIONS_COLUMN_NAMES"
    private const val APP_LANGUAGE = "APP_LANGUAGE"
    private const val ARABIC_FONT_STYLE = "ARABIC_FONT_STYLE"
    private const val ARABIC_FONT_SIZE = "ARABIC_FONT_SIZE"
    private const val TRANSLATION_FONT_SIZE = "TRANSLATION_FONT_SIZE"
    private const val CHAPTER_READ_HISTORY = "CHAPTER_READ_HISTORY"
    private const val PART_READ_HISTORY = "PART_READ_HISTORY"
    private const val FLOATING_BUTTON_Y_POSITION = "FLOATING_BUTTON_Y_POSITION"
    private const val SELECTED_RECITER_ID = "SELECTED_RECITER_ID"
    private const val SHOW_TRANSLATIONS_IN_COLLECTION_VIEW =
        "SHOW_TRANSLATIONS_IN_COLLECTION_VIEW"
    private const val SHOW_NOTES_IN_COLLECTION_VIEW =
        "SHOW_NOTES_IN_COLLECTION_VIEW"
    private const val SHOW_NOTES_ABOVE_IN_COLLECTION_VIEW =
        "SHOW_NOTES_ABOVE_IN_COLLECTION_VIEW"
    private const val SHOW_TRANSLATIONS_IN_VERSE_DETAIL =
        "SHOW_TRANSLATIONS_IN_VERSE_DETAIL"
    private const val SHOW_NOTES_IN_VERSE_DETAIL =
        "SHOW_NOTES_IN_VERSE_DETAIL"
    private const val JWT = "JWT"
    private const val USER_ID = "USER_ID"
    private const val USER_NAME = "USER_NAME"
    private const val USER_EMAIL = "USER_EMAIL"
    private const val LAST_SYNCED_TIME = "LAST_SYNCED_TIME"
    private const val APP_USERNAME = "APP_USERNAME"
    private const val APP_PASSWORD = "APP_PASSWORD"
    private const val FIRST_OPENING_TIME_IN_24_HRS = "FIRST_OPENING_TIME_IN_24_HRS"
    private const val FIREBASE_TOKEN = "FIREBASE_TOKEN"
    private const val SHOULD_SHOW_RATE_US_VIEW = "SHOULD_SHOW_RATE_US_VIEW"
    private const val PREVIOUS_VERSION_CODE = "PREVIOUS_VERSION_CODE"
    private const val VERSION_CODE_FROM_API = "VERSION_CODE_FROM_API"
    private const val APP_INSTALL_DATE = "APP_INSTALL_DATE"
    private const val APP_UPDATE_DATE = "APP_UPDATE_DATE"
    private const val SHOULD_SHOW_ANDROID_RATING_DIALOG = "SHOULD_SHOW_ANDROID_RATING_DIALOG"
    private const val LAST_READ_VERSE = "LAST_READ_VERSE"
    private const val LAST_READ_POSITION = "LAST_READ_POSITION"
    private const val LAST_GRAMMAR_VERSE_POSITION = "LAST_GRAMMAR_VERSE_POSITION"
    private const val DONATED_AMOUNT = "DONATED_AMOUNT"
    private const val BOOKMARKS = "BOOKMARKS"
    private const val SELECTED_TRANSLATIONS_FOR_COMPARE = "SELECTED_TRANSLATIONS_FOR_COMPARE"
    private const val PREVIOUS_SEARCH_DATA = "PREVIOUS_SEARCH_DATA"
    private const val OVERLAY_LIST_TYPE = "OVERLAY_LIST_TYPE"
    private const val HAS_USER_RESPONDED_TO_SYNC_AFTER_LOGIN_DIALOG = "HAS_USER_RESPONDED_TO_SYNC_AFTER_LOGIN_DIALOG"
    private const val HAS_PHONE_USER_ENTERED_NAME = "HAS_PHONE_USER_ENTERED_NAME"
    private const val IS_INITIAL_SETTINGS_SCREEN_SHOWN = "IS_INITIAL_SETTINGS_SCREEN_SHOWN"
    private const val DONATION_LOCAL_PRICES = "DONATION_LOCAL_PRICES"

    private const val SELECTED_THEME = "SELECTED_THEME"
    private const val REFERENCED_NOTES_HELP_SEEN = "REFERENCED_NOTES_HELP_SEEN"
    private const val ARABIC_SCRIPT = "ARABIC_SCRIPT"

    /**
     * Set only by init; reading or writing any setting before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    // Obsolete keys that are cleaned up from older installs
    private val preferencesToBeRemoved = arrayOf(
        "LAST_SUBSCRIPTION_CHECK_TIME",
        "PREMIUM_VERSION",
        "PAYMENT_INFO",
        "GIFT_STATUS",
        "IS_HELP_SHOWN",
        "ENABLED_TRANSLATORS"
    )

    fun init(context: Context) {
        preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
    }

    fun shouldShowArabic(): Boolean =
        preferences.getBoolean(SHOULD_SHOW_ARABIC, true)

    fun setShowArabic(showArabic: Boolean) {
        preferences.edit().putBoolean(SHOULD_SHOW_ARABIC, showArabic).apply()
    }

    fun shouldShowTranslations(): Boolean =
        preferences.getBoolean(SHOULD_SHOW_TRANSLATIONS, true)

    fun setShowTranslations(showTranslations: Boolean) {
        preferences.edit().putBoolean(SHOULD_SHOW_TRANSLATIONS, showTranslations).apply()
    }

    fun shouldJumpToVerseWhileReciting(): Boolean =
        preferences.getBoolean(SHOULD_JUMP_TO_VERSE_WHILE_RECITING, true)

    fun setShouldJumpToVerseWhileReciting(shouldJump: Boolean) {
        preferences.edit().putBoolean(SHOULD_JUMP_TO_VERSE_WHILE_RECITING, shouldJump).apply()
    }

    fun isDailyVerseNotificationEnabled(): Boolean =
        preferences.getBoolean(IS_DAILY_VERSE_NOTIFICATION_ENABLED, false)

    fun setDailyVerseNotificationEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(IS_DAILY_VERSE_NOTIFICATION_ENABLED, enabled).apply()
    }

    /**
     * Returns an empty list while translations are hidden, unless the caller passes true, for
     * example to show or edit the saved selection regardless of that switch.
     */
    fun getEnabledTranslationIds(overrideShowTranslationsCheck: Boolean = false): List<String> {
        if (!overrideShowTranslationsCheck && !shouldShowTranslations())
            return emptyList()

        // A missing key means the user never chose, so the default list with "en_sahih" is used. A
        // stored empty string means the selection was cleared and yields an empty list instead.
        return preferences.getString(ENABLED_TRANSLATIONS_COLUMN_NAMES, null)
            ?.let { if (it.isNotEmpty()) it.split(",") else emptyList() }
            ?: listOf("en_sahih")
    }

    /**
     * Stored as one comma-separated string that the getter splits on ',', so an id containing a
     * comma would come back as two ids.
     */
    fun setEnabledTranslationIds(enabledTranslations: List<String>) {
        val enabledTranslationsString =
            Utils.listToStringUsingSeparator(
                enabledTranslations,
                ','
            )
        preferences.edit().putString(ENABLED_TRANSLATIONS_COLUMN_NAMES, enabledTranslationsString).apply()
    }

    /**
     * Only the language code is stored, so the Locale built here carries no country or variant;
     * Locale("en", "GB") saved by setAppLanguage comes back as Locale("en").
     */
    fun getAppLanguage(): Locale? =
        preferences.getString(APP_LANGUAGE, null)
            ?.let(::Locale)

    fun setAppLanguage(languageCode: Locale) {
        preferences.edit().putString(APP_LANGUAGE, languageCode.language).apply()
    }

    /**
     * On first use nothing is stored, so the default is derived and saved by
     * getArabicScriptUsingDefaultLocale; later calls take the stored name.
     */
    fun getPreferredArabicScript(): ArabicScript =
        preferences.getString(ARABIC_SCRIPT, null)?.let { ArabicScript.valueOf(it) }
            ?: getArabicScriptUsingDefaultLocale()

    fun setPreferredArabicScript(arabicScript: ArabicScript) {
        preferences.edit().putString(ARABIC_SCRIPT, arabicScript.name).apply()
        // Choosing a script also overwrites the Arabic font style with that script's paired font,
        // replacing any font the user picked earlier.
        when (arabicScript) {
            ArabicScript.UTHMANI -> setPreferredArabicFontStyle(Font.TRADITIONAL_ARABIC)
            ArabicScript.INDO_PAK -> setPreferredArabicFontStyle(Font.NOOR_E_HUDA)
            ArabicScript.SIMPLE -> setPreferredArabicFontStyle(Font.ME_QURAN)
        }

    }

    /**
     * Picks the default script from the device's default time zone id, not its locale. The five
     * listed zone ids map to INDO_PAK and every other zone, for example "Europe/London", keeps
     * UTHMANI.
     */
    private fun getArabicScriptUsingDefaultLocale(): ArabicScript {
        var arabicScript = ArabicScript.UTHMANI
        val timeZone = TimeZone.getDefault()
        when (timeZone.id) {
            "Asia/Karachi",
            "Asia/Calcutta",
            "Asia/Kolkata",
            "Asia/Dhaka",
            "Asia/Dacca",
                -> arabicScript = ArabicScript.INDO_PAK
        }
        // Saving the guess makes this run once. It goes through setPreferredArabicScript, so it
        // also stores the matching font; a plain read of the script can therefore change the font
        // style.
        setPreferredArabicScript(arabicScript)
        return arabicScript
    }

    fun getPreferredArabicFontStyle(): Font =
        Font.valueOf(preferences.getString(ARABIC_FONT_STYLE, Font.ME_QURAN.name)!!)

    fun setPreferredArabicFontStyle(arabicFont: Font) {
        preferences.edit().putString(ARABIC_FONT_STYLE, arabicFont.name).apply()
    }

    fun getPreferredArabicFontSize(context: Context): Float =
        preferences.getFloat(ARABIC_FONT_SIZE, if (Utils.isTablet(context)) 40f else 25f)

    fun setPreferredArabicFontSize(arabicFontSize: Float) {
        preferences.edit().putFloat(ARABIC_FONT_SIZE, arabicFontSize).apply()
    }

    fun getPreferredTranslationFontSize(context: Context): Float =
        preferences.getFloat(TRANSLATION_FONT_SIZE, if (Utils.isTablet(context)) 25f else 15f)

    fun setPreferredTranslationFontSize(arabicFontSize: Float) {
        preferences.edit().putFloat(TRANSLATION_FONT_SIZE, arabicFontSize).apply()
    }

    fun getChapterReadHistory(): List<ChapterReadHistory> {
        // The empty-string default stands for "no history under the current key"; the non-null
        // assertion is safe because a default is supplied.
        val previousReadHistoryString = preferences.getString(CHAPTER_READ_HISTORY, "")!!
        if (previousReadHistoryString.isEmpty()) {
            // Migrate history stored under the old key
            val oldPreviousReadHistoryString = preferences.getString("READ_HISTORY", "")!!
            return if (oldPreviousReadHistoryString.isEmpty()) {
                emptyList()
            } else {
                // Copies the old value to the new key and then deletes the old key. apply()
                // updates the in-memory map at once, so the recursive call finds the new key
                // non-empty and does not migrate again.
                preferences.edit().putString(CHAPTER_READ_HISTORY, oldPreviousReadHistoryString)
                    .apply()
                preferences.edit().remove("READ_HISTORY").apply()
                getChapterReadHistory()
            }
        }

        val readHistory = mutableListOf<ChapterReadHistory>()
        // The stored string must be a JSON array of objects in the form ChapterReadHistory
        // accepts; malformed text makes JSONArray or getJSONObject throw JSONException.
        val previousReadHistory = JSONArray(previousReadHistoryString)
        repeat(previousReadHistory.length()) {
            val readHistoryJSON = previousReadHistory.getJSONObject(it)
            readHistory += ChapterReadHistory(readHistoryJSON)
        }
        return readHistory
    }

    fun setChapterReadHistory(chapterReadHistory: ChapterReadHistory) {
        // Reads the full current list so setReadHistory can reorder it and write the whole array
        // back.
        val previousReadHistory = getChapterReadHistory().toMutableList()

        setReadHistory(CHAPTER_READ_HISTORY, chapterReadHistory, previousReadHistory)
    }

    fun getPartReadHistory(): List<PartReadHistory> {
        val previousReadHistoryString = preferences.getString(PART_READ_HISTORY, "")!!
        // Unlike chapter history, there is no older key to migrate from, so an empty value simply
        // means no history.
        if (previousReadHistoryString.isEmpty()) {
            return emptyList()
        }
        val readHistory = mutableListOf<PartReadHistory>()
        val previousReadHistory = JSONArray(previousReadHistoryString)
        repeat(previousReadHistory.length()) {
            val readHistoryJSON = previousReadHistory.getJSONObject(it)
            readHistory += PartReadHistory(readHistoryJSON)
        }
        return readHistory
    }

    fun setPartReadHistory(partReadHistory: PartReadHistory) {
        val previousReadHistory = getPartReadHistory().toMutableList()

        setReadHistory(PART_READ_HISTORY, partReadHistory, previousReadHistory)
    }

    // Moves the entry to the front and keeps at most three entries
    private fun <T : BaseReadHistory<*>> setReadHistory(
        key: String,
        history: T,
        previousReadHistory: MutableList<T>
    ) {
        // Matching uses equals of the history type. Example: with stored [A, B, C], saving B gives
        // [B, A, C]; saving a new D gives [D, A, B, C], and the trim below drops C.
        if (previousReadHistory.contains(history)) {
            previousReadHistory.remove(history)
            previousReadHistory.add(0, history)
        } else {
            previousReadHistory.add(0, history)
        }
        // One removal is enough because every list written here has at most three entries, so
        // after one insert it holds at most four.
        if (previousReadHistory.size > 3) {
            previousReadHistory.removeAt(previousReadHistory.lastIndex)
        }
        val partReadHistoryArray = JSONArray()
        previousReadHistory.forEach { partReadHistoryArray.put(it.toJSON()) }
        preferences.edit().putString(key, partReadHistoryArray.toString()).apply()
    }

    /**
     * -1f is the "never positioned" sentinel, since no saved position can be read as absent
     * otherwise.
     */
    var floatingButtonYPosition: Float get() =
        preferences.getFloat(FLOATING_BUTTON_Y_POSITION, -1f)

    set(yPosition) {
        preferences.edit().putFloat(FLOATING_BUTTON_Y_POSITION, yPosition).apply()
    }

    /**
     * -1 means no reciter has been selected yet.
     */
    var selectedReciterId: Int get() =
        preferences.getInt(SELECTED_RECITER_ID, -1)

    set(reciterId) {
        preferences.edit().putInt(SELECTED_RECITER_ID, reciterId).apply()
    }

    fun shouldShowTranslationsInCollectionView(): Boolean =
        preferences.getBoolean(SHOW_TRANSLATIONS_IN_COLLECTION_VIEW, true)

    fun setShowTranslationsInCollectionView(showTranslations: Boolean) =
        preferences.edit().putBoolean(SHOW_TRANSLATIONS_IN_COLLECTION_VIEW, showTranslations)
            .apply()

    fun shouldShowNotesInCollectionView(): Boolean =
        preferences.getBoolean(SHOW_NOTES_IN_COLLECTION_VIEW, true)

    fun setShowNotesInCollectionView(showNotes: Boolean) =
        preferences.edit().putBoolean(SHOW_NOTES_IN_COLLECTION_VIEW, showNotes)
            .apply()

    fun shouldShowNotesAboveInCollectionView(): Boolean =
        preferences.getBoolean(SHOW_NOTES_ABOVE_IN_COLLECTION_VIEW, true)

    fun setShowNotesAboveInCollectionView(showNotesAbove: Boolean) =
        preferences.edit().putBoolean(SHOW_NOTES_ABOVE_IN_COLLECTION_VIEW, showNotesAbove)
            .apply()

    fun shouldShowTranslationsInVerseDetail(): Boolean =
        preferences.getBoolean(SHOW_TRANSLATIONS_IN_VERSE_DETAIL, true)

    fun setShowTranslationsInVerseDetail(showTranslations: Boolean) =
        preferences.edit().putBoolean(SHOW_TRANSLATIONS_IN_VERSE_DETAIL, showTranslations)
            .apply()

    fun shouldShowNotesInVerseDetail(): Boolean =
        preferences.getBoolean(SHOW_NOTES_IN_VERSE_DETAIL, true)

    fun setShowNotesInVerseDetail(showNotes: Boolean) =
        preferences.edit().putBoolean(SHOW_NOTES_IN_VERSE_DETAIL, showNotes)
            .apply()

    fun getJWT(): String? =
        preferences.getString(JWT, null)

    fun setJWT(jwt: String) =
        preferences.edit().putString(JWT, jwt).apply()

    var userId: String? get() =
        preferences.getString(USER_ID, null)

    set(userId) =
        preferences.edit().putString(USER_ID, userId).apply()

    fun getUserName(): String? =
        preferences.getString(USER_NAME, null)

    fun setUserName(userName: String) =
        preferences.edit().putString(USER_NAME, userName).apply()

    fun getUserEmail(): String? =
        preferences.getString(USER_EMAIL, null)

    fun setUserEmail(userEmail: String) =
        preferences.edit().putString(USER_EMAIL, userEmail).apply()

    /**
     * The time is stored as epoch milliseconds, and -1 marks "never synced", which is mapped to
     * null here.
     */
    fun getLastSyncedTime(): DateTime? =
        preferences.getLong(LAST_SYNCED_TIME, -1)
            .takeUnless { it == -1L }
            ?.let(::DateTime)

    fun setLastSyncedTime(syncedTime: DateTime) =
        preferences.edit().putLong(LAST_SYNCED_TIME, syncedTime.millis).apply()

    var appUsername: String? get() =
        preferences.getString(APP_USERNAME, null)

    set(appUsername) =
        preferences.edit().putString(APP_USERNAME, appUsername).apply()

    var appPassword: String? get() =
        preferences.getString(APP_PASSWORD, null)

    set(appPassword) =
        preferences.edit().putString(APP_PASSWORD, appPassword).apply()

    /**
     * Uses the same -1 sentinel as the sync time; a stored value is turned back into a DateTime
     * from milliseconds.
     */
    fun getFirstOpeningTimeIn24Hrs(): DateTime? =
        preferences.getLong(FIRST_OPENING_TIME_IN_24_HRS, -1)
            .takeUnless { it == -1L }
            ?.let(::DateTime)

    /**
     * Despite its name this is the setter; it stores the given time as epoch milliseconds.
     */
    fun firstOpeningTimeIn24Hrs(appOpenedTime: DateTime) =
        preferences.edit().putLong(FIRST_OPENING_TIME_IN_24_HRS, appOpenedTime.millis).apply()

    var firebaseToken: String? get() =
        preferences.getString(FIREBASE_TOKEN, null)

    set(csFirebaseToken) =
        preferences.edit().putString(FIREBASE_TOKEN, csFirebaseToken).apply()

    fun shouldShowRateUsView(): Boolean =
        preferences.getBoolean(SHOULD_SHOW_RATE_US_VIEW, true)

    fun setShowRatedUsView(show: Boolean) =
        preferences.edit().putBoolean(SHOULD_SHOW_RATE_US_VIEW, show).apply()

    /**
     * Reads -1 until a version code has been written.
     */
    var previousVersionCode: Long get() = preferences.getLong(PREVIOUS_VERSION_CODE, -1)

    set(previousCode) =
        preferences.edit().putLong(PREVIOUS_VERSION_CODE, previousCode).apply()

    fun getVersionCodeFromApi(): Long = preferences.getLong(VERSION_CODE_FROM_API, -1)

    fun setVersionCodeFromApi(previousCode: Long) =
        preferences.edit().putLong(VERSION_CODE_FROM_API, previousCode).apply()

    /**
     * Install and update dates use the -1 sentinel and are stored as epoch milliseconds, so they
     * round-trip to the millisecond.
     */
    fun getAppInstallDate(): DateTime? = preferences.getLong(APP_INSTALL_DATE, -1)
        .takeUnless { it == -1L }?.let { DateTime(it) }

    fun setAppInstallDate(appInstallDate: DateTime) =
        preferences.edit().putLong(APP_INSTALL_DATE, appInstallDate.millis).apply()

    fun getAppUpdateDate(): DateTime? = preferences.getLong(APP_UPDATE_DATE, -1)
        .takeUnless { it == -1L }?.let { DateTime(it) }

    fun setAppUpdateDate(appInstallDate: DateTime) =
        preferences.edit().putLong(APP_UPDATE_DATE, appInstallDate.millis).apply()

    fun shouldShowAndroidRatingDialog(): Boolean =
        preferences.getBoolean(SHOULD_SHOW_ANDROID_RATING_DIALOG, true)

    fun setShowAndroidRatingDialog(show: Boolean) =
        preferences.edit().putBoolean(SHOULD_SHOW_ANDROID_RATING_DIALOG, show).apply()

    /**
     * Parsing is delegated to LastReadVerse.fromString, so the saved text must stay in the format
     * its toString produces in setLastReadVerse.
     */
    fun getLastReadVerse(): LastReadVerse? =
        preferences.getString(LAST_READ_VERSE, null)?.let { LastReadVerse.fromString(it) }

    fun setLastReadVerse(lastReadVerse: LastReadVerse) =
        preferences.edit().putString(LAST_READ_VERSE, lastReadVerse.toString()).apply()

    /**
     * Same round-trip rule as the last read verse, using LastReadPosition's toString and
     * fromString.
     */
    fun getLastReadPosition(): LastReadPosition? =
        preferences.getString(LAST_READ_POSITION, null)?.let { LastReadPosition.fromString(it) }

    fun setLastReadPosition(lastReadPosition: LastReadPosition) =
        preferences.edit().putString(LAST_READ_POSITION, lastReadPosition.toString()).apply()

    /**
     * -1 means no grammar verse position has been saved.
     */
    fun getLastGrammarVerse(): Int =
        preferences.getInt(LAST_GRAMMAR_VERSE_POSITION, -1)

    fun setLastGrammarVerse(position: Int) =
        preferences.edit().putInt(LAST_GRAMMAR_VERSE_POSITION, position).apply()

    fun getDonatedAmount(): Int =
        preferences.getInt(DONATED_AMOUNT, 0)

    /**
     * Adds to the running total rather than replacing it: with 5 saved, adding 3 stores 8. The sum
     * is plain Int arithmetic.
     */
    fun addToDonatedAmount(donatedAmount: Int) =
        preferences.edit()
            .putInt(DONATED_AMOUNT, getDonatedAmount() + donatedAmount)
            .apply()

    /**
     * Parses a fresh list from JSON on every read. Changing the returned list does not persist;
     * the caller must assign a whole list back.
     */
    var bookmarks: List<BookmarkData> get() {
        val bookmarks = mutableListOf<BookmarkData>()
        val bookmarksArray = JSONArray(preferences.getString(BOOKMARKS, "[]"))
        repeat(bookmarksArray.length()) { position ->
            val bookmark = bookmarksArray.getJSONObject(position)
            bookmarks += BookmarkData(bookmark)
        }
        return bookmarks
    }

    set(bookmarks) {
        // Replaces the whole stored array, so assigning a list without an entry deletes that
        // bookmark.
        val bookmarksArray = JSONArray()
        bookmarks.forEach { bookmark -> bookmarksArray.put(bookmark.toJSON()) }
        preferences.edit()
            .putString(BOOKMARKS, bookmarksArray.toString())
            .apply()
    }

    /**
     * Same JSON round trip as bookmarks, using Translation's JSON constructor and toJSON; a
     * missing key gives an empty list.
     */
    var selectedTranslationsForCompare: List<Translation> get() =
        JSONArray(preferences.getString(SELECTED_TRANSLATIONS_FOR_COMPARE, "[]"))
            .let { array ->
                val translations = mutableListOf<Translation>()
                repeat(array.length()) { position ->
                    val translationJSON = array.getJSONObject(position)
                    translations += Translation(translationJSON)
                }
                translations
            }

    set(translations) {
        val translationsArray = JSONArray()
        translations.forEach { translation -> translationsArray.put(translation.toJSON()) }
        preferences.edit().putString(
            SELECTED_TRANSLATIONS_FOR_COMPARE,
            translationsArray.toString()
        ).apply()
    }

    /**
     * A missing key gives null; stored text that is not a JSON object makes JSONObject throw
     * JSONException.
     */
    fun getPreviousSearchData(): SearchData? =
        preferences.getString(PREVIOUS_SEARCH_DATA, null)
            ?.let(::JSONObject)
            ?.let { SearchData(it) }

    /**
     * Passing null removes the key so the getter returns null, instead of writing a null value.
     */
    fun setPreviousSearchData(searchData: SearchData?) =
        if (searchData == null) {
            preferences.edit().remove(PREVIOUS_SEARCH_DATA).apply()
        } else {
            preferences.edit().putString(PREVIOUS_SEARCH_DATA, searchData.toJSON().toString())
                .apply()
        }

    /**
     * Defaults to CHAPTER when unset; an unknown stored name makes valueOf throw.
     */
    var overlayListType: OverlayListType get() =
        preferences.getString(OVERLAY_LIST_TYPE, OverlayListType.CHAPTER.name)!!
            .let { OverlayListType.valueOf(it) }

    set(overlayListType) =
        preferences.edit().putString(OVERLAY_LIST_TYPE, overlayListType.name).apply()

    /**
     * Defaults to true. Because resetForSignOut removes this key, it reads as true again after
     * sign-out until something writes false.
     */
    fun hasUserRespondedToSyncAfterLoginDialog(): Boolean =
        preferences.getBoolean(HAS_USER_RESPONDED_TO_SYNC_AFTER_LOGIN_DIALOG, true)

    fun setUserRespondedToSyncAfterLoginDialog(responded: Boolean) =
        preferences.edit().putBoolean(HAS_USER_RESPONDED_TO_SYNC_AFTER_LOGIN_DIALOG, responded)
            .apply()

    fun hasPhoneUserEnteredName(): Boolean =
        preferences.getBoolean(HAS_PHONE_USER_ENTERED_NAME, true)

    /**
     * Overload of the getter name that acts as the setter, told apart only by its Boolean
     * parameter.
     */
    fun hasPhoneUserEnteredName(entered: Boolean) =
        preferences.edit().putBoolean(HAS_PHONE_USER_ENTERED_NAME, entered).apply()

    var isInitialSettingsScreenShown: Boolean get() =
        preferences.getBoolean(IS_INITIAL_SETTINGS_SCREEN_SHOWN, false)

    set(shown) =
        preferences.edit().putBoolean(IS_INITIAL_SETTINGS_SCREEN_SHOWN, shown).apply()

    /**
     * Null, empty or blank text is treated as absent, so JSONObject only parses a non-blank
     * string.
     */
    var donationLocalPrices: JSONObject? get() =
        preferences.getString(DONATION_LOCAL_PRICES, null)
            .takeUnless { it.isNullOrEmptyOrBlank() }
            ?.let { JSONObject(it) }

    set(jsonObject) {
        // A null object passes null to putString, which SharedPreferences treats as removing the
        // key.
        preferences.edit().putString(DONATION_LOCAL_PRICES, jsonObject?.toString()).apply()
    }

    /**
     * Defaults to SYSTEM when no theme has been chosen.
     */
    fun getSelectedTheme(): Theme =
        preferences.getString(SELECTED_THEME, Theme.SYSTEM.name)!!
            .let { Theme.valueOf(it) }

    fun setSelectedTheme(theme: Theme) {
        preferences.edit().putString(SELECTED_THEME, theme.name).apply()
    }

    fun referencedNotesHelpSeen(): Boolean =
        preferences.getBoolean(REFERENCED_NOTES_HELP_SEEN, false)

    fun setReferencedNotesHelpSeen(seen: Boolean) {
        preferences.edit().putBoolean(REFERENCED_NOTES_HELP_SEEN, seen).apply()
    }

    /**
     * Reuses one editor for every removal. Each apply() commits what has been queued so far, so
     * all eight keys end up removed and their getters return their defaults.
     */
    fun resetForSignOut() {
        val editor = preferences.edit()
        editor.remove(JWT).apply()
        editor.remove(USER_ID).apply()
        editor.remove(USER_NAME).apply()
        editor.remove(USER_EMAIL).apply()
        editor.remove(APP_USERNAME).apply()
        editor.remove(APP_PASSWORD).apply()
        editor.remove(LAST_SYNCED_TIME).apply()
        editor.remove(HAS_USER_RESPONDED_TO_SYNC_AFTER_LOGIN_DIALOG).apply()
    }

    /**
     * Deletes each listed key with its own editor; keys that were never stored are unaffected.
     */
    fun removeAllPreferencesToBeRemoved() {
        for (preferenceToBeRemoved in preferencesToBeRemoved) {
            preferences.edit().remove(preferenceToBeRemoved).apply()
        }
    }
}
