/*
 * Reads and writes verse rows, most often joined with their chapter into VerseWithChapter results.
 * Collection membership comes from joins with CollectionVerseRelation, and root and word searches
 * come from joins with WordByWordTranslation. Notes and sync state are kept in columns on the
 * verse row itself. A verse whose is_synced is anything other than 1 counts as pending, and
 * setAllVersesWithNotesNotSynced marks every verse that has a note as pending again.
 */
package the.explorer.quran.app.db.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import the.explorer.quran.app.db.DbMetadata
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.db.entities.VerseWithChapter

@Dao
interface VerseDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(verse: Verse)

    /**
     * This is an insert with REPLACE, so it writes the verse whether or not a row with its key
     * already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun update(verse: Verse)

    @Query("SELECT count(*) FROM ${DbMetadata.Verse.TABLE} LIMIT 1")
    fun hasData(): Boolean

    /**
     * <>1 matches 0 or any other value, but a NULL is not matched because the comparison yields
     * NULL.
     */
    @Query("SELECT * FROM ${DbMetadata.Verse.TABLE} WHERE ${DbMetadata.Verse.IS_SYNCED}<>1")
    fun loadAllNonSyncedVerses(): List<Verse>

    /**
     * Neither IS_DELETED flag is checked, so verses whose relation or collection was soft-deleted
     * are still returned.
     */
    @Query("SELECT * FROM ${DbMetadata.Verse.TABLE} v, ${DbMetadata.CollectionVerseRelation.TABLE} cvr WHERE v.${DbMetadata.Verse.ID}=cvr.${DbMetadata.CollectionVerseRelation.VERSE_ID} AND cvr.${DbMetadata.CollectionVerseRelation.COLLECTION_ID} = :collectionId")
    fun loadVersesOfGivenCollectionId(collectionId: Int): List<Verse>

    /**
     * arabicWord is the whole LIKE pattern, so the caller has to add any % wildcards. A limit of
     * 20 with an offset of 40 returns the third page of 20, in an order the query does not fix.
     */
    @Query("SELECT * FROM ${DbMetadata.Verse.TABLE} WHERE ${DbMetadata.Verse.VERSE_SIMPLE} like :arabicWord limit :limit offset :offset")
    fun loadVersesHavingArabicWord(arabicWord: String, limit: Int, offset: Int): List<Verse>

    @RawQuery
    fun executeRawQueryForVerseList(query: SimpleSQLiteQuery): List<Verse>

    @Query("SELECT count(*) FROM ${DbMetadata.Verse.TABLE} WHERE ${DbMetadata.Verse.IS_SYNCED}<>1")
    fun getNonSyncedVersesCount(): Int

    /**
     * NOT IN ('') counts only non-empty notes; a NULL note is not counted.
     */
    @Query("SELECT count(*) FROM ${DbMetadata.Verse.TABLE} WHERE ${DbMetadata.Verse.NOTE} NOT IN ('')")
    fun getNotesCount(): Int

    @Query("UPDATE ${DbMetadata.Verse.TABLE} SET ${DbMetadata.Verse.NOTE}=''")
    fun deleteAllNotes()

    @Query("UPDATE ${DbMetadata.Verse.TABLE} SET ${DbMetadata.Verse.IS_SYNCED}=0 WHERE ${DbMetadata.Verse.NOTE} NOT IN ('')")
    fun setAllVersesWithNotesNotSynced()

    /**
     * The bound value is compared with verse_no rather than the verse ID, so chapterNo 2 with 5
     * returns the verses of chapter 2 numbered up to and including 5.
     */
    @Query("select v.*,c.* from ${DbMetadata.Verse.TABLE} v,${DbMetadata.Chapter.TABLE} c where v.${DbMetadata.Verse.CHAPTER_NO}=:chapterNo AND v.${DbMetadata.Verse.CHAPTER_NO}=c.${DbMetadata.Chapter.CHAPTER_NO} AND v.${DbMetadata.Verse.VERSE_NO}<=:allVersesPriorToThisVerseIdButIncludingIt")
    fun loadVerses(chapterNo: Int, allVersesPriorToThisVerseIdButIncludingIt: Int): List<VerseWithChapter>

    @Query("select v.*,c.* from ${DbMetadata.Verse.TABLE} v,${DbMetadata.Chapter.TABLE} c where v.${DbMetadata.Verse.CHAPTER_NO}=:chapterNo AND v.${DbMetadata.Verse.CHAPTER_NO}=c.${DbMetadata.Chapter.CHAPTER_NO}")
    fun loadAllVersesOfChapter(chapterNo: Int): List<VerseWithChapter>

    @Query("select v.*,c.* from ${DbMetadata.Verse.TABLE} v,${DbMetadata.Chapter.TABLE} c where v.${DbMetadata.Verse.ID} = :verseId AND v.${DbMetadata.Verse.CHAPTER_NO}=c.${DbMetadata.Chapter.CHAPTER_NO} limit 1")
    fun loadVerseById(verseId: Int): VerseWithChapter

    @Query("select v.*,c.* from ${DbMetadata.Verse.TABLE} v,${DbMetadata.Chapter.TABLE} c where v.${DbMetadata.Verse.CHAPTER_NO} = :chapterNo AND v.${DbMetadata.Verse.VERSE_NO} = :verseNo AND v.${DbMetadata.Verse.CHAPTER_NO}=c.${DbMetadata.Chapter.CHAPTER_NO}")
    fun loadVerse(chapterNo: Int, verseNo: Int): VerseWithChapter

    /**
     * Returns only verses linked through a relation and a collection that are both undeleted. The
     * query has no DISTINCT, so a verse in two such collections appears twice.
     */
    @Query("select v.*,c.* from ${DbMetadata.Verse.TABLE} v join ${DbMetadata.Chapter.TABLE} c on v.${DbMetadata.Verse.CHAPTER_NO}=c.${DbMetadata.Chapter.CHAPTER_NO} join ${DbMetadata.CollectionVerseRelation.TABLE} r on v.${DbMetadata.Verse.ID}=r.${DbMetadata.CollectionVerseRelation.VERSE_ID} join ${DbMetadata.Collection.TABLE} q on q.${DbMetadata.Collection.ID}=r.${DbMetadata.CollectionVerseRelation.COLLECTION_ID} WHERE q.${DbMetadata.Collection.IS_DELETED}=0 AND r.${DbMetadata.CollectionVerseRelation.IS_DELETED}=0 AND v.${DbMetadata.Verse.CHAPTER_NO} = :chapterNo AND r.${DbMetadata.CollectionVerseRelation.VERSE_ID} in(:verseIds)")
    fun loadVerses(chapterNo: Int, verseIds: List<Int>): List<VerseWithChapter>

    @Query("select v.*,c.* from ${DbMetadata.Verse.TABLE} v, ${DbMetadata.Chapter.TABLE} c where v.${DbMetadata.Verse.CHAPTER_NO}=c.${DbMetadata.Chapter.CHAPTER_NO} AND ${DbMetadata.Verse.NOTE} not in ('')")
    fun loadAllVersesWithNotes(): List<VerseWithChapter>

    /**
     * DISTINCT is needed because the join yields one row per matching word entry; without it, a
     * verse with three matching words would come back three times.
     */
    @Query("select distinct v.* from ${DbMetadata.Verse.TABLE} v join ${DbMetadata.WordByWordTranslation.TABLE} r on v.${DbMetadata.Verse.ID}=r.${DbMetadata.WordByWordTranslation.VERSE_TABLE_ID} where r.${DbMetadata.WordByWordTranslation.ROOT} like :root or v.${DbMetadata.Verse.VERSE_WITHOUT_VOWELS} like :word")
    fun loadAllVersesAgainstWord(word: String, root: String): List<Verse>
}
