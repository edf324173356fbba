package the.explorer.quran.app.ui.fragments.searching

import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.ui.fragments.searching.dataholder.SearchResultGroup
import the.explorer.quran.app.ui.fragments.searching.pojo.SearchResultFromQuran

/**
 * Searches the Arabic text and hands the callback one expanded group, or null when nothing
 * matched. The callback always runs on the UI thread.
 */
internal class SearchArabicTask(private val fragment: SearchingFragment, private val searchedTerm: String, private val callback: (SearchResultGroup?) -> Unit) : Runnable {
    override fun run() {
        val extraCharList: MutableList<String> = ArrayList()
        // Both branches search for the term itself, with single quotes escaped for SQL.
        if (searchedTerm.contains("إ") || searchedTerm.contains("أ") || searchedTerm.contains("ا")) {
            extraCharList.add(searchedTerm.replace("'", "''"))
        } else {
            extraCharList.add(searchedTerm.replace("'", "''"))
        }

        val enAr_al = DatabaseManager.INSTANCE.searchForArabicWord(extraCharList)
        // No matches: report null and skip loading bookmarks.
        if (enAr_al.isEmpty()) {
            fragment.runOnUiThread {
                callback(null)
            }
            return
        }

        val bookmarks = Settings.bookmarks
        val englishResults: MutableList<SearchResultFromQuran> = ArrayList()
        // Sums each verse's occurrence count, e.g. verses with 2, 1 and 1 matches give 4.
        var totalOccurrencesOfEnglishWords = 0
        for (englishTranslation in enAr_al) {
            val pair = fragment.highlightFunctionFeatZeeshanArif(englishTranslation, searchedTerm)
            val highlightedTranslation = pair.first
            val occurrenceOfEnWord = pair.second
            val chapterNo = englishTranslation.chapterNo
            val verseNo = englishTranslation.verseNo
            // A result is marked bookmarked when any bookmark matches its verse.
            englishResults.add(SearchResultFromQuran(chapterNo, verseNo, highlightedTranslation, bookmarks.any { it.isBookmarkOfVerse(englishTranslation) }, englishTranslation.note))
            totalOccurrencesOfEnglishWords += occurrenceOfEnWord
        }

        fragment.runOnUiThread {
            val searchResultGroup = SearchResultGroup("Al-Quran", true, totalOccurrencesOfEnglishWords, englishResults)
            searchResultGroup.isExpanded = true
            callback(searchResultGroup)
        }
    }

}
