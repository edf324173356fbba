/*
 * Reads word-by-word entries addressed by chapter, verse and word number, and answers questions
 * about a word's root. The root is stored in the ROOT column. isGivenWordRoot returns true when at
 * least one entry with exactly that word has an empty ROOT.
 */
package the.explorer.quran.app.db.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import the.explorer.quran.app.db.DbMetadata
import the.explorer.quran.app.db.entities.WordByWordTranslation

@Dao
interface WordByWordTranslationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(wordTranslation: WordByWordTranslation)

    @Query("SELECT * FROM ${DbMetadata.WordByWordTranslation.TABLE} WHERE ${DbMetadata.WordByWordTranslation.CHAPTER_NO}=:chapterNo AND ${DbMetadata.WordByWordTranslation.VERSE_NO}=:verseNo AND ${DbMetadata.WordByWordTranslation.WORD_NO}=:wordNo")
    fun loadWordByWordTranslation(chapterNo: Int, verseNo: Int, wordNo: Int): WordByWordTranslation

    @Query("SELECT * FROM ${DbMetadata.WordByWordTranslation.TABLE} WHERE ${DbMetadata.WordByWordTranslation.CHAPTER_NO}=:chapterNo AND ${DbMetadata.WordByWordTranslation.VERSE_NO}=:verseNo")
    fun loadWordByWordTranslation(chapterNo: Int, verseNo: Int): List<WordByWordTranslation>

    @Query("SELECT count(*) FROM ${DbMetadata.WordByWordTranslation.TABLE} LIMIT 1")
    fun hasData(): Boolean

    /**
     * The word has to match exactly, and when it appears in several entries, LIMIT 1 returns the
     * root from whichever row SQLite reads first.
     */
    @Query("SELECT ${DbMetadata.WordByWordTranslation.ROOT} FROM ${DbMetadata.WordByWordTranslation.TABLE} WHERE ${DbMetadata.WordByWordTranslation.WORD}= :arabicWord limit 1")
    fun loadRootOfGivenWord(arabicWord: String): String

    @Query("SELECT count(*) FROM ${DbMetadata.WordByWordTranslation.TABLE} WHERE ${DbMetadata.WordByWordTranslation.ROOT}=\'\' AND ${DbMetadata.WordByWordTranslation.WORD}= :arabicWord limit 1")
    fun isGivenWordRoot(arabicWord: String): Boolean

    /**
     * rootWord is the whole LIKE pattern, so without wildcards it matches roots equal to it,
     * ignoring ASCII case.
     */
    @Query("select * from ${DbMetadata.WordByWordTranslation.TABLE} where ${DbMetadata.WordByWordTranslation.ROOT} like :rootWord")
    fun loadAllRootRelatedWords(rootWord: String): List<WordByWordTranslation>


}
