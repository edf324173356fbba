/*
 * Fills a VerseAdapter for its chapterNo. It loads the chapter and all its verses with enabled
 * translations from the database, and may prepend an extra first entry built from another verse's
 * text. Then, on the main thread, it replaces the adapter list, refreshes it, swaps the progress
 * bar for the list and calls onDataCompletelyLoaded. Database work runs on the caller's
 * dispatcher; only list and view changes switch to Main.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.db.wrappers.VerseWrapper

internal suspend fun InnerReadingFragment.VerseAdapter.loadVerses(
    outerFragment: InnerReadingFragment
) {
    chapter = DatabaseManager.INSTANCE.loadChapter(chapterNo)

    val bismillahWrapperForThisChapter =
        if (chapter!!.doesNotHaveBismillah) {
            // Only when the chapter's doesNotHaveBismillah flag is true, the text fields, flags
            // and note of this loaded verse are copied into a new VerseWithChapter carrying this
            // chapter's number, so the entry shows as part of this chapter.
            val bismillahVerseWrapper =
                DatabaseManager.INSTANCE.loadVerseOfChapterWithEnabledTranslations(1, 1)
            val bismillahVerse =
                VerseWithChapter(
                    -1,
                    chapter!!.chapterNo,
                    0,
                    bismillahVerseWrapper.verse.verseSimple,
                    bismillahVerseWrapper.verse.verseUthmani,
                    bismillahVerseWrapper.verse.verseIndoPak,
                    bismillahVerseWrapper.verse.verseWithoutVowels,
                    bismillahVerseWrapper.verse.passageNo,
                    bismillahVerseWrapper.verse.hasProstration,
                    bismillahVerseWrapper.verse.note,
                    bismillahVerseWrapper.verse.isSynced,
                    bismillahVerseWrapper.verse.modifiedTimestamp,
                    bismillahVerseWrapper.verse.commaSeparatedDiff
                )
            bismillahVerse.chapters = listOf(chapter!!)
            val bismillahVerseWithAllData = VerseWrapper(bismillahVerse)
            bismillahVerseWithAllData.addTranslations(bismillahVerseWrapper.translations)

            bismillahVerseWithAllData
        } else null


    val tempVerseWrappers =
        DatabaseManager.INSTANCE.loadAllVersesOfChapterWithEnabledTranslations(chapter!!.chapterNo)

    // Access the bookmark state of every verse before the list is handed to the UI
    tempVerseWrappers.forEach {
        it.verse.isBookmarked()
    }

    withContext(Dispatchers.Main) {
        // Clearing first keeps a reload from duplicating rows. Adding the extra entry before the
        // verses puts it at adapter position 0, which the recitation receiver's position offset
        // relies on.
        verseWrappers.clear()

        bismillahWrapperForThisChapter?.let {
            verseWrappers.add(it)
        }

        verseWrappers.addAll(tempVerseWrappers)

        notifyDataSetChanged()

        progressBar.clearAnimation()
        progressBar.visibility = View.GONE
        outerFragment.recyclerView.visibility = View.VISIBLE


        // Runs last, after the list is filled and visible.
        onDataCompletelyLoaded()
    }
}
