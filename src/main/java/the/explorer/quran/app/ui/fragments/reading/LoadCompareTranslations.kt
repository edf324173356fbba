/*
 * Fills the comparison adapter with one verse in each selected translation, then refreshes its
 * list on the main thread.
 */
package the.explorer.quran.app.ui.fragments.reading

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Translation

internal suspend fun loadCompareTranslations(
    adapter: OnBindViewHolderCompare.CompareTranslationsAdapter,
    chapterNo: Int,
    verseNo: Int,
    selectedTranslations: List<Translation>
) {
    // The query runs on the caller's dispatcher, and the selected translations are reduced to an
    // array of their ids.
    adapter.verseForComparison =
        DatabaseManager.INSTANCE.loadVerseOfChapterWithGivenTranslation(
            chapterNo, verseNo, selectedTranslations.map { it.translationId }.toTypedArray()
        )
    // Only the adapter notification moves to Main.
    withContext(Dispatchers.Main) {
        adapter.notifyDataSetChanged()
    }
}
