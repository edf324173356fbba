/*
 * Stores grammar entries for single words, addressed by chapter, verse and word number. loadWord
 * fetches one word, loadVerse fetches all words of a verse, and insert replaces any entry it
 * conflicts with.
 */
package the.explorer.quran.app.db.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import the.explorer.quran.app.db.DbMetadata
import the.explorer.quran.app.db.entities.GrammarWord

@Dao
interface GrammarWordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(grammarWord: GrammarWord)

    @Query("SELECT * FROM ${DbMetadata.GrammarWord.TABLE} WHERE ${DbMetadata.GrammarWord.CHAPTER_NO}=:chapterNo AND ${DbMetadata.GrammarWord.VERSE_NO}=:verseNo AND ${DbMetadata.GrammarWord.WORD_NO}=:wordNo")
    fun loadWord(chapterNo: Int, verseNo: Int, wordNo: Int): GrammarWord

    /**
     * The query has no ORDER BY, so it does not fix the order of the words in the list.
     */
    @Query("SELECT * FROM ${DbMetadata.GrammarWord.TABLE} WHERE ${DbMetadata.GrammarWord.CHAPTER_NO}=:chapterNo AND ${DbMetadata.GrammarWord.VERSE_NO}=:verseNo")
    fun loadVerse(chapterNo: Int, verseNo: Int): List<GrammarWord>

    @Query("SELECT count(*) FROM ${DbMetadata.GrammarWord.TABLE} LIMIT 1")
    fun hasData(): Boolean
}
