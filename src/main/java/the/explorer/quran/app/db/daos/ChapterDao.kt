/*
 * Reads and writes chapter rows by chapter number. insert replaces any row it conflicts with.
 * hasData returns true once the table holds at least one row, because Room converts the single
 * count to a Boolean that is true when the count is nonzero.
 */
package the.explorer.quran.app.db.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import the.explorer.quran.app.db.DbMetadata
import the.explorer.quran.app.db.entities.Chapter

@Dao
interface ChapterDao {

    @Query("SELECT * FROM ${DbMetadata.Chapter.TABLE} WHERE ${DbMetadata.Chapter.CHAPTER_NO}=:chapterNo")
    fun loadChapter(chapterNo: Int): Chapter

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(chapter: Chapter)

    @Query("SELECT count(*) FROM ${DbMetadata.Chapter.TABLE} LIMIT 1")
    fun hasData(): Boolean

    @Query("SELECT * FROM ${DbMetadata.Chapter.TABLE}")
    fun loadAllChapters(): List<Chapter>
}
