/*
 * Closes the bottom sheet, then asks the parent ReadingFragment to jump to the verse's chapter and
 * verse numbers; with no parent fragment, only the dismissal happens.
 */
package the.explorer.quran.app.ui.fragments.reading

import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.ui.dialogs.DataBottomSheet

internal suspend fun jumpToVerse(
    dataBottomSheet: DataBottomSheet,
    fragment: InnerReadingFragment,
    verse: Verse
) {
    dataBottomSheet.dismiss()
    (fragment.parentFragment as ReadingFragment?)?.jumpToGivenChapterNoAndVerseNo(
        verse.chapterNo,
        verse.verseNo
    )
}
