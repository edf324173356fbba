/*
 * Keeps the catalogue of translations, keyed by a string ID, with an IS_DOWNLOADED flag that
 * setDownloaded changes. The downloaded count and the downloaded list match only a flag of exactly
 * 1. Lists come back sorted by language name.
 */
package the.explorer.quran.app.db.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery
import the.explorer.quran.app.db.DbMetadata
import the.explorer.quran.app.db.entities.Translation

@Dao
interface TranslationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(translation: Translation)

    @Query("SELECT count(*) FROM ${DbMetadata.Translation.TABLE} LIMIT 1")
    fun hasData(): Boolean

    @Query("SELECT * FROM ${DbMetadata.Translation.TABLE} WHERE ${DbMetadata.Translation.TRANSLATION_ID}=:translationId")
    fun loadTranslation(translationId: String): Translation

    /**
     * Room expands translationIds into one placeholder per ID, and any ID without a row is simply
     * missing from the result.
     */
    @Query("SELECT * FROM ${DbMetadata.Translation.TABLE} WHERE ${DbMetadata.Translation.TRANSLATION_ID} in (:translationIds)")
    fun loadTranslationsWhereIdsAreIn(translationIds: List<String>): List<Translation>

    @Query("SELECT * FROM ${DbMetadata.Translation.TABLE} ORDER BY ${DbMetadata.Translation.LANGUAGE_NAME} ASC")
    fun loadAllTranslationsOrderedByLanguage(): List<Translation>

    @Query("SELECT count(*) FROM ${DbMetadata.Translation.TABLE} WHERE ${DbMetadata.Translation.IS_DOWNLOADED}=1")
    fun getDownloadedCount(): Int

    @Query("SELECT * FROM ${DbMetadata.Translation.TABLE} WHERE ${DbMetadata.Translation.IS_DOWNLOADED}=1 ORDER BY ${DbMetadata.Translation.LANGUAGE_NAME} ASC")
    fun loadAllDownloadedTranslationsOrderedByLanguage(): List<Translation>

    @Query("UPDATE ${DbMetadata.Translation.TABLE} SET ${DbMetadata.Translation.IS_DOWNLOADED}=:isDownloaded WHERE ${DbMetadata.Translation.TRANSLATION_ID}=:translationId")
    fun setDownloaded(translationId: String, isDownloaded: Int)

    /**
     * Room cannot check this caller-built SQL at build time, so columns that do not map onto
     * Translation fail only when the query runs.
     */
    @RawQuery
    fun executeRawQuery(query: SimpleSQLiteQuery): List<Translation>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(translation: Translation)

    @Delete
    fun delete(translation: Translation)
}
