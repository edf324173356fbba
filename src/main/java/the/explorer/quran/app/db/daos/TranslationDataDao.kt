/*
 * Holds the text of each translation for each verse, keyed by translation ID and verse ID. One
 * translation's data can be checked for, read one verse at a time, or removed in a single
 * statement.
 */
package the.explorer.quran.app.db.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import the.explorer.quran.app.db.DbMetadata
import the.explorer.quran.app.db.entities.TranslationData

@Dao
interface TranslationDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(translationData: TranslationData)

    @Query("SELECT ${DbMetadata.TranslationData.TRANSLATION} FROM ${DbMetadata.TranslationData.TABLE} WHERE ${DbMetadata.TranslationData.TRANSLATION_ID}=:translationId AND ${DbMetadata.TranslationData.VERSE_ID}=:verseId")
    fun loadTranslationForTranslationIdAndVerseId(translationId: String, verseId: Int): String

    /**
     * EXISTS yields 0 or 1, which Room converts to the Boolean, and LIMIT 1 lets the subquery stop
     * at the first match.
     */
    @Query("SELECT EXISTS(SELECT * FROM ${DbMetadata.TranslationData.TABLE} WHERE ${DbMetadata.TranslationData.TRANSLATION_ID}=:translationId LIMIT 1)")
    fun translationDataExistsAgainstTranslationId(translationId: String): Boolean

    @Query("DELETE FROM ${DbMetadata.TranslationData.TABLE} WHERE ${DbMetadata.TranslationData.TRANSLATION_ID}=:translationId")
    fun deleteTranslationAgainstTranslationId(translationId: String)
}
