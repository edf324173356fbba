/*
 * Runs an Arabic word search on a worker thread. It queries matching verses, then highlights each
 * match and counts its occurrences. The results go to the callback on the UI thread as one
 * expanded "Al-Quran" group, with each verse flagged if bookmarked; when nothing matches, the
 * callback gets null instead.
 */
package the.explorer.quran.app.ui.fragments.searching

import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.ui.fragments.searching.dataholder.SearchResultGroup
import the.explorer.quran.app.ui.fragments.searching.pojo.SearchResultFromQuran

internal class SearchArabicTask(private val fragment: SearchingFragment, private val searchedTerm: String, private val callback: (SearchResultGroup?) -> Unit) : Runnable {
    override fun run() {
        // The database search takes a list of terms, and here it always holds exactly one.
        val extraCharList: MutableList<String> = ArrayList()
        // Both branches search for the term itself, with single quotes escaped for SQL.
        if (searchedTerm.contains("إ") || searchedTerm.contains("أ") || searchedTerm.contains("ا")) {
            extraCharList.add(searchedTerm.replace("'", "''"))
        } else {
            extraCharList.add(searchedTerm.replace("'", "''"))
        }

        val versesFound = DatabaseManager.INSTANCE.searchForArabicWord(extraCharList)
        if (versesFound.isEmpty()) {
            fragment.runOnUiThread {
                callback(null)
            }
            // Returning here ensures the callback is called only once.
            return
        }

        // Read once, so every verse's bookmark flag is checked against the same list.
        val bookmarks = Settings.bookmarks
        val quranResults: MutableList<SearchResultFromQuran> = ArrayList()
        var totalOccurrences = 0
        for (verse in versesFound) {
            val pair = fragment.highlightFunctionFeatZeeshanArif(verse, searchedTerm)
            val highlightedVerse = pair.first
            val occurrencesInVerse = pair.second
            val chapterNo = verse.chapterNo
            val verseNo = verse.verseNo
            quranResults.add(SearchResultFromQuran(chapterNo, verseNo, highlightedVerse, bookmarks.any { it.isBookmarkOfVerse(verse) }, verse.note))
            // This adds the per-verse count returned with the highlighted text, so a verse counted
            // twice adds 2 to the group total.
            totalOccurrences += occurrencesInVerse
        }

        fragment.runOnUiThread {
            val searchResultGroup = SearchResultGroup("Al-Quran", true, totalOccurrences, quranResults)
            // The group is marked expanded so the Quran results show open at once.
            searchResultGroup.isExpanded = true
            callback(searchResultGroup)
        }
    }

}
