/*
 * Shows the translations of one TranslationType in a RecyclerView, below a search row at position
 * 0, and lets the user enable, download or delete each one. loadData reads the list on the Default
 * dispatcher and swaps it into translations and filteredTranslations on Main. The filter from
 * getFilter then narrows filteredTranslations as the search text changes. onBindViewHolder picks
 * each row's status icon and sends clicks to translationStatusViewClicked, which toggles enabled
 * ids in Settings for downloaded items or queues a DownloadTranslationWorker otherwise. Adapter
 * positions are offset from list indexes by noOfExtraViews.
 */
package the.explorer.quran.app.ui.adapters

import android.content.Intent
import android.content.res.ColorStateList
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.enums.TranslationType
import the.explorer.quran.app.helper.LoginSnackbarManager
import the.explorer.quran.app.helper.RecyclerViewAdapterFilter
import the.explorer.quran.app.interfaces.TranslationDataHolder
import the.explorer.quran.app.listeners.TextChangedListener
import the.explorer.quran.app.services.DownloadTranslationWorker
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.ui.views.textviews.QEditText
import the.explorer.quran.app.utils.Utils
import the.explorer.quran.app.utils.notExists

class TranslationAdapter(
    val baseActivity: BaseActivity,
    private val fromInitialSettings: Boolean,
    val translationType: TranslationType,
    val sortByUserLanguage: Boolean,
    private val preventDownloadIfNotLoggedIn: Boolean,
    val onDeleteListener: OnTranslationDeleteListener? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    private var searchingViewType: Int = 0
    private val headingViewType: Int = 1
    private val translationViewType: Int = 2

    /**
     * Holds the rows on screen; the entry at index i appears at adapter position i +
     * noOfExtraViews.
     */
    val filteredTranslations = mutableListOf<TranslationDataHolder>()
    /**
     * Holds the full loaded list and is the filter's source, so filtering never loses items.
     */
    val translations = mutableListOf<TranslationDataHolder>()

    inner class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val searchView: QEditText = view.findViewById(R.id.searchView)
        val clearAllContainer: View = view.findViewById(R.id.clearAllContainer)

        init {
            searchView.addTextChangedListener(object : TextChangedListener() {
                override fun afterTextChanged(s: Editable?) {
                    // When s is null, isEmpty() gives null and the else branch runs, so the clear
                    // button is shown.
                    clearAllContainer.visibility = when (s?.isEmpty()) {
                        true -> View.GONE
                        else -> View.VISIBLE
                    }
                    // Each edit runs the filter again, which rebuilds filteredTranslations from
                    // translations.
                    filter.filter(s)
                }
            })

            clearAllContainer.setOnClickListener {
                // Setting empty text fires afterTextChanged again, which hides the button and
                // resets the filter through the same path.
                searchView.setText("")
            }
        }
    }

    inner class TranslationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val countryFlagView: TextView = view.findViewById(R.id.countryFlagView)
        val languageView: TextView = view.findViewById(R.id.languageView)
        val translatorNameView: TextView = view.findViewById(R.id.translatorNameView)
        val translatorEnglishNameView: TextView = view.findViewById(R.id.translatorEnglishNameView)
        val translationStatusView: ImageView = view.findViewById(R.id.translationStatusView)
    }

    private inner class TranslationHeading(val heading: String) : TranslationDataHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: RecyclerView.ViewHolder = if (viewType == searchingViewType) {
            val view = baseActivity.layoutInflater.inflate(R.layout.layout_search_row, parent, false)
            SearchViewHolder(view)
        } else {
            val view = baseActivity.layoutInflater.inflate(R.layout.view_translation, parent, false)
            TranslationViewHolder(view)
        }

        return view
    }

    /**
     * Position 0 is always the search row; position 3, for example, reads filteredTranslations[2].
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return searchingViewType
        }

        return if (filteredTranslations[position - noOfExtraViews] is TranslationHeading) headingViewType else translationViewType
    }

    override fun getItemCount(): Int {
        // A filtered list of 5 gives 6 items, counting the search row.
        return filteredTranslations.size + noOfExtraViews
    }

    /**
     * Subtracts the search row, so this equals filteredTranslations.size.
     */
    fun totalItemsInList(): Int {
        return itemCount - noOfExtraViews
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The search row has no per-item data; its listeners are set once in its init.
        if (viewHolder is SearchViewHolder) {
            return
        }

        viewHolder as TranslationViewHolder

        // The cast assumes every item past the search row is a Translation.
        val translation = filteredTranslations[position - noOfExtraViews] as Translation

        viewHolder.languageView.text = translation.languageName
        viewHolder.translatorNameView.text = translation.authorName
        viewHolder.translatorEnglishNameView.text = translation.authorEnglishName

        // Map the two-letter country code onto regional indicator symbols to build a flag emoji
        val firstLetter = Character.codePointAt(translation.countryCode, 0) - 0x41 + 0x1F1E6
        // For "ID", 'I' (0x49) gives 0x49 - 0x41 + 0x1F1E6 = 0x1F1EE and 'D' gives 0x1F1E9.
        // countryCode must hold at least two uppercase ASCII letters.
        val secondLetter = Character.codePointAt(translation.countryCode, 1) - 0x41 + 0x1F1E6
        viewHolder.countryFlagView.text = String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))

        // Enabled takes priority over downloaded. The three states are an accent-tinted enabled
        // icon, a grey disabled icon and a grey download icon.
        if (Settings.getEnabledTranslationIds(true).contains(translation.columnName)) {
            viewHolder.translationStatusView.imageTintList = ColorStateList.valueOf(baseActivity.getResColor(R.color.colorAccent))
            viewHolder.translationStatusView.setImageResource(R.drawable.ic_translation_enabled)
        } else if (translation.isDownloaded) {
            viewHolder.translationStatusView.imageTintList = ColorStateList.valueOf(baseActivity.getResColor(R.color.tab_deselected_color))
            viewHolder.translationStatusView.setImageResource(R.drawable.ic_translation_disabled)
        } else {
            viewHolder.translationStatusView.imageTintList = ColorStateList.valueOf(baseActivity.getResColor(R.color.tab_deselected_color))
            viewHolder.translationStatusView.setImageResource(R.drawable.ic_translation_download)
        }

        // The count is read off the main thread. Back on Main, adapterPosition is checked again
        // because the row may have been removed or rebound meanwhile. The item is then looked up
        // by the current position, not the one captured at bind time.
        val listener = View.OnClickListener {
            CoroutineScope(Dispatchers.Default).launch {
                val totalDownloadedTranslations = DatabaseManager.INSTANCE.getDownloadedTranslationsCount()

                withContext(Dispatchers.Main) {
                    if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) {
                        return@withContext
                    }

                    translationStatusViewClicked(
                        viewHolder.adapterPosition,
                        filteredTranslations[viewHolder.adapterPosition - noOfExtraViews] as Translation,
                        totalDownloadedTranslations
                    )
                }
            }

        }
        viewHolder.translationStatusView.setOnClickListener(listener)

        // The whole row is clickable only for downloaded items; other items can start a download
        // only through the status icon.
        if (translation.isDownloaded) {
            viewHolder.itemView.setOnClickListener(listener)
        } else {
            viewHolder.itemView.setOnClickListener(null)
        }

        // Long-press delete is offered only for downloaded items and not during initial settings.
        if (translation.isDownloaded && !fromInitialSettings) {
            viewHolder.itemView.setOnLongClickListener {
                val dialog = ListBottomSheetDialog<String>(baseActivity)
                dialog.setTitle(baseActivity.getString(R.string.delete_translation_confirmation_title))
                dialog.setMessage(baseActivity.getString(R.string.delete_translation_confirmation_message))

                val options = listOf(baseActivity.getString(R.string.id_delete), baseActivity.getString(R.string.id_cancel))

                dialog.addOptions(options)

                dialog.setItemNameCallback {
                    return@setItemNameCallback options[it]
                }

                dialog.setOnItemSelectedCallback { index, _: String ->
                    if (index == 0) {
                        deleteTranslation(viewHolder.adapterPosition, translation)
                    }
                }

                dialog.show()

                return@setOnLongClickListener true
            }
        } else {
            viewHolder.itemView.setOnLongClickListener(null)
        }
    }

    /**
     * The state is read from filteredTranslations at adapterPosition. The translation parameter is
     * only passed on again by the login retry.
     */
    internal fun translationStatusViewClicked(adapterPosition: Int, translation: Translation, totalDownloadedTranslations: Int) {
        val filteredTranslation = filteredTranslations[adapterPosition - noOfExtraViews] as Translation

        if (filteredTranslation.isDownloaded) {
            val list = Settings.getEnabledTranslationIds(true).toMutableList()

            // Toggles the item's columnName in the enabled id list.
            if (list.contains(filteredTranslation.columnName)) {
                list.remove(filteredTranslation.columnName)
            } else {
                list.add(filteredTranslation.columnName)
            }

            Settings.setEnabledTranslationIds(list)

            // Arabic display is switched on when no translation is left enabled.
            if (list.isEmpty()) {
                Settings.setShowArabic(true)
            }

            notifyItemChanged(adapterPosition)

            // Sent after every toggle so listeners can react to the changed enabled set.
            baseActivity.sendLocalBroadcast(Intent("ACTION_NEW_TRANSLATION_ADDED_REMOVED"))
        } else {
            // Blocks the download when the flag is set, at least two translations are already
            // downloaded, and the user is not logged in. With a count of 2, the third download is
            // blocked. The retry repeats the call with the same arguments.
            if (preventDownloadIfNotLoggedIn && totalDownloadedTranslations >= 2 && Utils.isNotLoggedIn()) {
                val loginSnackbarManager = LoginSnackbarManager(baseActivity)

                loginSnackbarManager.setNotLoggedInMessage(baseActivity.getString(R.string.translation_download_limit_login_message, 2))

                loginSnackbarManager.setRetryActionAfterUserReload {
                    translationStatusViewClicked(adapterPosition, translation, totalDownloadedTranslations)
                }

                loginSnackbarManager.show()
                return
            }


            // If the network check fails, nothing is queued.
            if (Utils.isNetworkAvailable(baseActivity, true)) {
                if (baseActivity.isActivityFinishingOrDestroyed()) {
                    return
                }

                // Creates the translation's parent folder, if missing, before the worker is
                // queued.
                val downloadPath = filteredTranslation.getFileParent(baseActivity)

                if (downloadPath.notExists()) {
                    downloadPath.mkdirs()
                }

                // The whole translation travels to the worker as a JSON string under this input
                // key.
                val translationObject = Data.Builder()
                    .putString("TRANSLATION_JSON_OBJECT", filteredTranslation.toJSON().toString())
                    .build()

                // The row is not redrawn here. translationChanged is the method that swaps an item
                // for its updated state.
                WorkManager.getInstance(baseActivity)
                    .enqueue(OneTimeWorkRequest.Builder(DownloadTranslationWorker::class.java).setInputData(translationObject).build())
            }
        }
    }

    /**
     * onLoadingStarted runs on the caller's thread and onLoadingEnded runs on Main after the lists
     * are refreshed.
     */
    fun loadData(loadListener: LoadListener? = null) {
        loadListener?.onLoadingStarted()

        CoroutineScope(Dispatchers.Default).launch {
            // Translations are loaded on the Default dispatcher. translations and
            // filteredTranslations are only swapped on Main, right before notifyDataSetChanged.
            val loadedTranslations = DatabaseManager.INSTANCE.loadAllTranslations(translationType, if (sortByUserLanguage) getLanguageCodeByTimeZone() else null)

            withContext(Dispatchers.Main) {
                translations.clear()
                translations.addAll(loadedTranslations)
                filteredTranslations.clear()
                // Reloading shows the full list again, so any active filter is dropped even if the
                // search field still holds text.
                filteredTranslations.addAll(translations)
                notifyDataSetChanged()
                loadListener?.onLoadingEnded()
            }
        }
    }

    fun translationChanged(translation: Translation) {
        // Matching relies on Translation equality; the passed instance replaces the equal one in
        // each list.
        var index = filteredTranslations.indexOf(translation)

        if (index != -1) {
            filteredTranslations[index] = translation
            // Only filteredTranslations is displayed, so only its change is notified, at the
            // offset position.
            notifyItemChanged(index + noOfExtraViews)
        }

        index = translations.indexOf(translation)

        if (index != -1) {
            translations[index] = translation
        }
    }

    fun translationRemoved(translation: Translation) {
        // The index is taken before removal, because the notify call needs the row's old position.
        val index = filteredTranslations.indexOf(translation)

        filteredTranslations.remove(translation)
        translations.remove(translation)

        if (index != -1) {
            notifyItemRemoved(index + noOfExtraViews)
        }
    }

    /**
     * Deletes the stored data, marks the item not downloaded, and drops it from the enabled ids
     * and the compare selection, all on Default. Then, on Main, it removes the row and tells
     * onDeleteListener. The adapterPosition argument is not read.
     */
    internal fun deleteTranslation(adapterPosition: Int, translation: Translation) {
        CoroutineScope(Dispatchers.Default).launch {
            DatabaseManager.INSTANCE.deleteTranslationData(translation.translationId)
            DatabaseManager.INSTANCE.setTranslationDownloaded(translation, false)

            val enabledIdsList = Settings.getEnabledTranslationIds(true).toMutableList()
            val selectedForCompare = Settings.selectedTranslationsForCompare.toMutableList()

            enabledIdsList.remove(translation.columnName)
            selectedForCompare.remove(translation)

            Settings.setEnabledTranslationIds(enabledIdsList)
            Settings.selectedTranslationsForCompare = selectedForCompare

            withContext(Dispatchers.Main) {
                translationRemoved(translation)
                onDeleteListener?.onDeleted(translation)
            }
        }
    }

    /**
     * Maps the default time zone id to a language code, for example "Asia/Karachi" to "ur". Any
     * zone not listed falls back to "en".
     */
    internal fun getLanguageCodeByTimeZone(): String {
        val indonesiaList = arrayOf("Asia/Jakarta", "Asia/Jayapura", "Asia/Makassar", "Asia/Ujung_Pandang", "Asia/Pontianak")
        val indiaList = arrayOf("Asia/Kolkata", "Asia/Calcutta")
        val iranList = arrayOf("Asia/Kabul", "Asia/Tehran")
        val bangladeshList = arrayOf("Asia/Dhaka", "Asia/Dacca")
        val pakistanList = arrayOf("Asia/Karachi")
        val turkeyList = arrayOf("Europe/Istanbul")

        val timezoneId = TimeZone.getDefault().id

        return when {
            indonesiaList.contains(timezoneId) -> "id"
            indiaList.contains(timezoneId) -> "hi"
            iranList.contains(timezoneId) -> "fa"
            bangladeshList.contains(timezoneId) -> "bn"
            pakistanList.contains(timezoneId) -> "ur"
            turkeyList.contains(timezoneId) -> "tr"
            else -> "en"
        }
    }

    /**
     * Builds a new filter on each call, and the search row asks for one on every edit.
     */
    override fun getFilter(): Filter {
        return object : RecyclerViewAdapterFilter<TranslationDataHolder>(this, translations, filteredTranslations) {
            /**
             * Case-insensitive prefix match on author name, English author name or language name.
             * Items that are not a Translation never match.
             */
            override fun startsWithCheck(item: TranslationDataHolder, constraint: CharSequence): Boolean {
                if (item is Translation) {
                    return item.authorName.startsWith(constraint, true) || item.authorEnglishName.startsWith(constraint, true) || item.languageName
                        .startsWith(constraint, true)
                }

                return false
            }

            /**
             * Same fields as startsWithCheck, matched case-insensitively anywhere in the text.
             */
            override fun containsCheck(item: TranslationDataHolder, constraint: CharSequence): Boolean {
                if (item is Translation) {
                    return item.authorName.contains(constraint, true) || item.authorEnglishName.contains(constraint, true) || item.languageName
                        .contains(constraint, true)
                }

                return false
            }
        }
    }

    /**
     * Always 1, for the search row; every position-to-index conversion subtracts it.
     */
    internal val noOfExtraViews: Int
        get() = 1

    /**
     * Lets a caller show and hide a loading state around loadData.
     */
    interface LoadListener {
        fun onLoadingEnded()
        fun onLoadingStarted()
    }

    /**
     * Called on Main after a deletion has updated the database, Settings and the list.
     */
    interface OnTranslationDeleteListener {
        fun onDeleted(translation: Translation)
    }
}
