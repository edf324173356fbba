/*
 * Actions offered for a single verse, each receiving the verse together with its chapter: share,
 * add to collection, bookmark, note, set last read, compare, play, view grammar and copy.
 */
package the.explorer.quran.app.listeners

import the.explorer.quran.app.db.entities.VerseWithChapter

interface VerseViewOptionsListener {
  fun shareVerse(verse: VerseWithChapter)
  fun addToCollection(verse: VerseWithChapter)
  fun bookmark(verse: VerseWithChapter)
  fun addANote(verse: VerseWithChapter)
  fun setLastRead(verse: VerseWithChapter)
  fun compare(verse: VerseWithChapter)
  fun playVerse(verse: VerseWithChapter)
  fun viewGrammar(verse: VerseWithChapter)
  fun copy(verse: VerseWithChapter)
}
