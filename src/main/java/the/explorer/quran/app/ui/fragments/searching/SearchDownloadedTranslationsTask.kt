/*
 * Searches every downloaded translation for the term, in language order. Each translation with
 * matches becomes one collapsed result group, and translations with none are skipped. Each found
 * text is converted from HTML when required, and its first case-insensitive match is coloured with
 * the accent colour. The group list, which may be empty, is handed to the callback on the UI
 * thread.
 */
package the.explorer.quran.app.ui.fragments.searching

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.ui.fragments.searching.dataholder.SearchResultGroup
import the.explorer.quran.app.ui.fragments.searching.pojo.TranslationResult
import the.explorer.quran.app.utils.QLog
import the.explorer.quran.app.utils.Utils

internal class SearchDownloadedTranslationsTask(private val fragment: SearchingFragment, private val searchedTerm: String, private val callback: (MutableList<SearchResultGroup?>) -> Unit) : Runnable {
    override fun run() {
        val searchResultGroups: MutableList<SearchResultGroup?> = ArrayList()
        for (translation in DatabaseManager.INSTANCE.loadAllDownloadedTranslationsOrderedByLanguage()) {
            val searchedTranslation: TranslationResult = DatabaseManager.INSTANCE.searchInGivenTranslation(searchedTerm, translation.translationId)
            if (searchedTranslation.translations.isEmpty()) {
                continue
            }

            //<editor-fold desc="Code to get starting and ending position from translationsFound and set on highlighted translation">
            for (searchedTranslationResult in searchedTranslation.translations) {
                val highlightedTranslationStringBuilder = SpannableString(Utils.fromHtmlIfRequired(searchedTranslation.translationId, searchedTranslationResult.translation))
                // Only the first match is highlighted; for example, "mercy" found at index 10 is
                // coloured from 10 to 15.
                var foundIgnoreCase: Int = highlightedTranslationStringBuilder.indexOf(searchedTerm, 0, true) /*Ignore Case*/
                val startFrom = foundIgnoreCase + searchedTerm.length
                try {
                    // If the term is not in the converted text, indexOf gives -1 and setSpan
                    // throws. The catch logs both positions and the result keeps its uncoloured
                    // text.
                    highlightedTranslationStringBuilder.setSpan(ForegroundColorSpan(fragment.getResColor(R.color.colorAccent)), foundIgnoreCase, startFrom, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                } catch (e: Exception) {
                    QLog.logException(message = "Searched term = " + searchedTerm + ", startingPosition = " + foundIgnoreCase + ", endingPosition = " + startFrom, exception = e)
                }
                // This is assigned even when colouring failed, so every result carries display
                // text.
                searchedTranslationResult.highlightedTranslation = highlightedTranslationStringBuilder
            }
            //</editor-fold>
            searchResultGroups.add(SearchResultGroup(searchedTranslation.translationName, false, searchedTranslation.translations.size, ArrayList(searchedTranslation.translations)))
        }

        // The list is built entirely on the worker thread and only passed to the UI thread once
        // all translations are searched.
        fragment.runOnUiThread {
            callback(searchResultGroups)
        }
    }

}
