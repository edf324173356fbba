/*
 * Holds morphology tokens addressed by chapter, verse, word and token number. loadByVerse returns
 * every token of a verse across all of its words, and hasData is true once any token is stored.
 */
package the.explorer.quran.app.db.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import the.explorer.quran.app.db.DbMetadata
import the.explorer.quran.app.db.entities.QuranMorphology

@Dao
interface QuranMorphologyDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(quranMorphology: QuranMorphology)

    @Query("SELECT * FROM ${DbMetadata.QuranMorphology.TABLE} WHERE ${DbMetadata.QuranMorphology.CHAPTER_NO}=:chapterNo AND ${DbMetadata.QuranMorphology.VERSE_NO}=:verseNo")
    fun loadByVerse(chapterNo: Int, verseNo: Int): List<QuranMorphology>

    @Query("SELECT count(*) FROM ${DbMetadata.QuranMorphology.TABLE} LIMIT 1")
    fun hasData(): Boolean
}
