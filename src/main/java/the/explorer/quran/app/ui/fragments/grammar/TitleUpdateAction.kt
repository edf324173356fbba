/*
 * Sets the fragment's title to the first chapter's alphaArabicName followed by chapter:verse, so
 * chapter 2 verse 255 gives "<name> (2:255)"; chapters must be non-null and non-empty.
 */
package the.explorer.quran.app.ui.fragments.grammar

import the.explorer.quran.app.db.entities.VerseWithChapter

class TitleUpdateAction(private val load: TitleLoadRunnable,
                        private val verseWithChapter: VerseWithChapter) : () -> Unit {

    override fun invoke() {
        val chapters = verseWithChapter.chapters
        val title = "${chapters!![0].alphaArabicName} " +
                "(${verseWithChapter.chapterNo}:${verseWithChapter.verseNo})"
        load.fragment.titleView.text = title
    }
}
