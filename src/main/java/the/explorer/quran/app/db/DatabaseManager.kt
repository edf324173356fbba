/*
 * Reads and writes the app's Room database of Quran verses, chapters, parts, translations,
 * word-by-word and morphology data, collections, reciters and notes. Most methods pass straight
 * through to one DAO call. A few build raw SQL and map Cursor rows by hand into entities: verse
 * wrappers with chapter and translations, search results, collection counts, and grammar data
 * grouped into words. The companion object keeps the one AppDatabase, which init builds and
 * upgrades through two schema migrations. init must run before any method here, because every call
 * reaches that shared instance.
 */
package the.explorer.quran.app.db

import android.content.Context
import android.database.Cursor

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase

import org.joda.time.DateTime

import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.entities.Chapter
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.db.entities.CollectionVerseRelation
import the.explorer.quran.app.db.entities.GrammarWord
import the.explorer.quran.app.db.entities.QuranMorphology
import the.explorer.quran.app.db.entities.Reciter
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.db.entities.TranslationData
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.db.entities.WordByWordTranslation
import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.enums.TranslationType
import the.explorer.quran.app.grammar.MorphologicalVerse
import the.explorer.quran.app.grammar.Word
import the.explorer.quran.app.pojos.BookmarkData
import the.explorer.quran.app.pojos.CollectionResultFromDb
import the.explorer.quran.app.pojos.CompleteGrammarData
import the.explorer.quran.app.ui.fragments.searching.pojo.SearchResultFromTranslation
import the.explorer.quran.app.ui.fragments.searching.pojo.TranslationResult
import the.explorer.quran.app.utils.isNeitherNullNorEmptyNorBlank
import the.explorer.quran.app.utils.QLog
import the.explorer.quran.app.utils.Utils

/**
 * The constructor is private, and the only instance is INSTANCE in the companion. Every method
 * reads the companion's database and grammarManager, so a call made before init fails on the
 * lateinit access.
 */
class DatabaseManager private constructor() {

    /**
     * Runs the block as one Room transaction. A batch of the insert and update calls below either
     * commits together or, if the block throws, is rolled back as a whole.
     */
    fun runInTransaction(runnable: () -> Unit) {
        database.runInTransaction(runnable)
    }

    fun hasWordByWordTranslation(): Boolean {
        return database.wordByWordTranslationDao().hasData()
    }

    fun hasMorphologicalData(): Boolean {
        return database.quranMorphologyDao().hasData()
    }

    /**
     * Goes through grammarManager, whose database is the same AppDatabase that init assigns. The
     * safe-call chain makes the return type nullable, and the same holds for insertGrammarData and
     * both loadGrammar overloads.
     */
    fun hasGrammarData(): Boolean? {
        return grammarManager.database?.grammarWordDao()?.hasData()
    }

    fun hasChapter(): Boolean {
        return database.chapterDao().hasData()
    }

    fun hasVerse(): Boolean {
        return database.verseDao().hasData()
    }

    fun hasCollection(): Boolean {
        return database.collectionDao().hasData()
    }

    /**
     * True when the DAO counts at least one note. getNotesCount further down returns the raw
     * number from the same DAO call.
     */
    fun hasNotes(): Boolean {
        return database.verseDao().getNotesCount() > 0
    }

    fun insertWordByWordTranslation(data: WordByWordTranslation) {
        database.wordByWordTranslationDao().insert(data)
    }

    fun insertMorphologicalData(data: QuranMorphology) {
        database.quranMorphologyDao().insert(data)
    }

    fun insertGrammarData(data: GrammarWord): Unit? {
        return grammarManager.database?.grammarWordDao()?.insert(data)
    }

    fun insertChapter(data: Chapter) {
        database.chapterDao().insert(data)
    }

    fun insertVerse(data: Verse) {
        database.verseDao().insert(data)
    }

    fun insertTranslation(data: Translation) {
        database.translationDao().insert(data)
    }

    fun insertTranslationData(data: TranslationData) {
        database.translationDataDao().insert(data)
    }

    fun insertCollection(data: Collection) {
        database.collectionDao().insert(data)
    }

    fun insertCollectionVerseRelation(data: CollectionVerseRelation) {
        database.collectionVerseRelationDao().insert(data)
    }

    fun insertReciter(data: Reciter) {
        database.reciterDao().insert(data)
    }

    fun updateVerse(data: Verse) {
        database.verseDao().update(data)
    }

    fun updateCollection(data: Collection) {
        // Stamps modifiedTimestamp with the current time in milliseconds before writing, which
        // also changes the caller's object. The delete methods do not touch the stamp.
        data.modifiedTimestamp = DateTime.now().millis
        database.collectionDao().update(data)
    }

    fun updateCollectionVerseRelation(data: CollectionVerseRelation) {
        // Same stamping rule as updateCollection: the relation's modifiedTimestamp becomes now in
        // milliseconds, and only then is the row updated.
        data.modifiedTimestamp = DateTime.now().millis
        database.collectionVerseRelationDao().update(data)
    }

    fun updateTranslation(data: Translation) {
        database.translationDao().update(data)
    }

    fun deleteCollection(data: Collection) {
        database.collectionDao().delete(data)
    }

    fun deleteReciter(data: Reciter) {
        database.reciterDao().delete(data)
    }

    fun deleteTranslation(data: Translation) {
        database.translationDao().delete(data)
    }

    fun deleteCollectionVerseRelation(data: CollectionVerseRelation) {
        database.collectionVerseRelationDao().delete(data)
    }

    /**
     * With three numbers this overload returns one word, or null when none matches. The two-number
     * overload below returns every word of the verse as a list.
     */
    fun loadWordByWordTranslation(
            chapterNo: Int,
            verseNo: Int,
            wordNo: Int,
    ): WordByWordTranslation? {
        return database.wordByWordTranslationDao()
                .loadWordByWordTranslation(chapterNo, verseNo, wordNo)
    }

    fun loadWordByWordTranslation(
            chapterNo: Int,
            verseNo: Int,
    ): List<WordByWordTranslation> {
        return database.wordByWordTranslationDao().loadWordByWordTranslation(chapterNo, verseNo)
    }

    fun isGivenWordRoot(searchedWord: String): Boolean {
        return database.wordByWordTranslationDao().isGivenWordRoot(searchedWord)
    }

    fun loadRootOfGivenWord(searchedWord: String): String {
        return database.wordByWordTranslationDao().loadRootOfGivenWord(searchedWord)
    }

    fun loadAllRootRelatedWords(rootWord: String): List<WordByWordTranslation> {
        return database.wordByWordTranslationDao().loadAllRootRelatedWords(rootWord)
    }

    fun loadVerseById(verseId: Int): VerseWithChapter {
        return database.verseDao().loadVerseById(verseId)
    }

    fun loadVerse(chapterNo: Int, verseNo: Int): VerseWithChapter {
        return database.verseDao().loadVerse(chapterNo, verseNo)
    }

    fun loadVerses(chapterNo: Int, allVersesPriorToThisVerseIdButIncludingIt: Int): List<VerseWithChapter> {
        return database.verseDao().loadVerses(chapterNo, allVersesPriorToThisVerseIdButIncludingIt)
    }

    fun loadVerses(chapterNo: Int, verseNos: List<Int>): List<VerseWithChapter> {
        return database.verseDao().loadVerses(chapterNo, verseNos)
    }

    fun loadAllNonSyncedVerses() = database.verseDao().loadAllNonSyncedVerses()

    fun getNotesCount() = database.verseDao().getNotesCount()

    fun getNonSyncedVersesCount(): Int {
        return database.verseDao().getNonSyncedVersesCount()
    }

    /**
     * Has two matching modes. With matchPartially set, the DAO query decides the match. Without
     * it, a raw query requires the term as a whole word. The -1 defaults reach SQLite, which reads
     * a negative LIMIT as no limit and a negative OFFSET as zero, so the defaults return every
     * match.
     */
    fun loadVersesHavingArabicWord(
            searchedTerm: String, matchPartially: Boolean,
            limit: Int = -1, offset: Int = -1
    ): List<Verse> {
        if (!matchPartially) {
            // The term is matched as a whole word, between spaces or at either end of text_clean.
            val query = SimpleSQLiteQuery(
                    "SELECT * FROM Verse WHERE (' ' || text_clean || ' ') LIKE '% ' || ? || ' %' LIMIT ? OFFSET ?",
                    arrayOf(searchedTerm, limit, offset)
            )
            // The term, limit and offset are bound as arguments, so quotes in searchedTerm need no
            // escaping here. Example: text_clean 'ab cd' becomes ' ab cd ', which matches the term
            // 'cd' through '% cd %' but not the term 'c'.
            return database.verseDao().executeRawQueryForVerseList(query)
        }
        return database.verseDao().loadVersesHavingArabicWord(searchedTerm, limit, offset)
    }

    /**
     * Passes both the word's surface form and its root to the DAO, as two separate arguments.
     */
    fun loadAllVersesAgainstWord(word: WordByWordTranslation): List<Verse> {
        return database.verseDao().loadAllVersesAgainstWord(word.word, word.root)
    }

    fun loadVersesOfGivenCollectionId(collectionId: Long): List<VerseWrapper> {
        // The subquery picks the verse ids of this collection's relations that are not
        // soft-deleted (is_deleted = 0). Translations are forced in even when the settings hide
        // them.
        return getVerseWrappersForQuery(
                "WHERE Verse.verseID IN (SELECT verse_id FROM CollectionVerseRelation WHERE collection_id = $collectionId AND is_deleted = 0) AND Verse.chapter_no = Chapter.chapter_no",
                loadTranslationForcefully = true
        )
    }

    fun loadAllVersesOfChapter(chapterNo: Int): List<VerseWithChapter> {
        return database.verseDao().loadAllVersesOfChapter(chapterNo)
    }

    /**
     * The [0] takes the first wrapper, so the verse id must exist. When no row matches, the empty
     * list makes the index throw. The two overloads that follow follow the same rule.
     */
    fun loadVerseOfChapterWithEnabledTranslations(
            verseId: Int,
            loadTranslationForcefully: Boolean = false
    ): VerseWrapper {
        return getVerseWrappersForQuery(
                "WHERE Verse.verseID = $verseId AND Verse.chapter_no = Chapter.chapter_no",
                loadTranslationForcefully = loadTranslationForcefully
        )[0]
    }

    fun loadVerseOfChapterWithEnabledTranslations(chapterNo: Int, verseNo: Int): VerseWrapper {
        return getVerseWrappersForQuery(
                "WHERE Verse.chapter_no = $chapterNo AND Verse.verse_no = $verseNo AND Verse.chapter_no = Chapter.chapter_no"
        )[0]
    }

    /**
     * A non-empty translationIds array loads exactly those translations, in array order, instead
     * of the enabled ones. A null or empty array falls back to the enabled-translation rule in
     * getVerseWrappersForQuery.
     */
    fun loadVerseOfChapterWithGivenTranslation(
            chapterNo: Int,
            verseNo: Int,
            translationIds: Array<String>?
    ): VerseWrapper {
        return getVerseWrappersForQuery(
                "WHERE Verse.chapter_no = $chapterNo AND Verse.verse_no = $verseNo AND Verse.chapter_no = Chapter.chapter_no",
                loadWithTranslationIds = translationIds
        )[0]
    }

    /**
     * Returns one wrapper per verse of the chapter, each carrying the enabled translations when
     * the settings allow them.
     */
    fun loadAllVersesOfChapterWithEnabledTranslations(chapterNo: Int): List<VerseWrapper> {
        return getVerseWrappersForQuery(
                "WHERE Verse.chapter_no = $chapterNo AND Verse.chapter_no = Chapter.chapter_no"
        )
    }

    fun loadAllVersesWithNotes(): List<VerseWithChapter> {
        return database.verseDao().loadAllVersesWithNotes()
    }

    fun setAllVersesWithNotesNotSynced() {
        database.verseDao().setAllVersesWithNotesNotSynced()
    }

    fun deleteAllNotes() {
        database.verseDao().deleteAllNotes()
    }

    /**
     * Runs a cross join of Verse and Chapter narrowed by wherePart. Each caller includes
     * Verse.chapter_no = Chapter.chapter_no, so a verse pairs only with its own chapter. Each row
     * is mapped by column name into a VerseWithChapter and a Chapter, then wrapped. Translations
     * are added in this order of priority: an explicit id list first; otherwise the enabled ones,
     * when forced or when the settings show translations and at least one is enabled.
     */
    private fun getVerseWrappersForQuery(
            wherePart: String,
            loadWithTranslationIds: Array<String>? = null,
            loadTranslationForcefully: Boolean = false
    ): List<VerseWrapper> {
        val versesWrapper: MutableList<VerseWrapper> = mutableListOf()
        val cursor = query("SELECT * FROM Verse, Chapter $wherePart")
        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("verseID"))
            // Both tables have a chapter_no column, and getColumnIndex returns only one of them.
            // The join condition makes the two values equal, so either copy is correct, here and
            // again for chChapterNo.
            val chapterNo = cursor.getInt(cursor.getColumnIndex("chapter_no"))
            val verseNo = cursor.getInt(cursor.getColumnIndex("verse_no"))
            val verseText = cursor.getString(cursor.getColumnIndex("text"))
            val verseTextUthmani =
                cursor.getString(cursor.getColumnIndex("text_uthmani"))
            val verseTextIndopak = cursor.getString(cursor.getColumnIndex("text_indopak"))
            val verseTextClean = cursor.getString(cursor.getColumnIndex("text_clean"))
            val passageNo = cursor.getInt(cursor.getColumnIndex("passage_no"))
            val hasProstration =
                cursor.getInt(cursor.getColumnIndex("has_prostration")) == 1
            val verseNote = cursor.getString(cursor.getColumnIndex("note"))
            val verseIsSynced =
                cursor.getInt(cursor.getColumnIndex("is_synced")) == 1
            val verseModifiedTimestamp =
                cursor.getLong(cursor.getColumnIndex("modified_timestamp"))
            val verseCommaSeparatedDiff =
                cursor.getString(cursor.getColumnIndex("comma_separated_diff"))

            // The argument order must follow the VerseWithChapter constructor. Because the values
            // were read by name, the column order of SELECT * does not matter.
            val verse = VerseWithChapter(
                    id,
                    chapterNo, verseNo,
                    verseText,
                    verseTextUthmani,
                    verseTextIndopak,
                    verseTextClean,
                    passageNo,
                    hasProstration,
                    verseNote,
                    verseIsSynced,
                    verseModifiedTimestamp,
                    verseCommaSeparatedDiff
            )

            val chapterId = cursor.getInt(cursor.getColumnIndex("chapterID"))
            val chChapterNo = cursor.getInt(cursor.getColumnIndex("chapter_no"))
            val chapterName = cursor.getString(cursor.getColumnIndex("name"))
            val chapterType = cursor.getString(cursor.getColumnIndex("type"))
            val chapterHasBismillah =
                cursor.getInt(cursor.getColumnIndex("has_bismillah")) == 1
            val chapterAlphaArabicName =
                cursor.getString(cursor.getColumnIndex("alpha_arabic_name"))
            val chapterEnglishName =
                cursor.getString(cursor.getColumnIndex("english_name"))
            val chapterRevelationOrder =
                cursor.getInt(cursor.getColumnIndex("revelation_order"))
            val chapterTotalPassages =
                cursor.getInt(cursor.getColumnIndex("total_passages"))
            val chapterTotalVerses =
                cursor.getInt(cursor.getColumnIndex("total_verses"))
            val chapterPartNo = cursor.getInt(cursor.getColumnIndex("part_no"))

            val chapter = Chapter(
                    chapterId,
                    chChapterNo,
                    chapterName,
                    chapterType,
                    chapterHasBismillah,
                    chapterAlphaArabicName,
                    chapterEnglishName,
                    chapterRevelationOrder,
                    chapterTotalPassages,
                    chapterTotalVerses,
                    chapterPartNo
            )
            // A one-element list, because each joined row carries exactly one chapter.
            verse.chapters = listOf(chapter)

            val wrapper = VerseWrapper(verse)

            // The expression isNotEmpty() == true is false for both a null and an empty array, so
            // either one falls through to the else-if branch.
            if (loadWithTranslationIds?.isNotEmpty() == true) {
                // Each id costs two extra lookups per verse: loadTranslationById and
                // getTranslationOfVerse. For a chapter of 50 verses and 2 ids, that is 200 DAO
                // calls on top of the join.
                for (s in loadWithTranslationIds) {
                    val translation = loadTranslationById(s)
                    wrapper.addTranslation(
                            VerseWrapper.VerseTranslation(
                                    translation,
                                    getTranslationOfVerse(
                                            translation.translationId,
                                            verse
                                    )
                            )
                    )
                }
            } else if (loadTranslationForcefully ||
                (Settings.shouldShowTranslations() && Settings.getEnabledTranslationIds()
                    .isNotEmpty())
            ) {
                // The enabled ids are read from Settings again for each row, so every verse gets
                // the translation list as it stands at that moment.
                for (translation in loadAllEnabledTranslationsOrderedByLanguage()) {
                    wrapper.addTranslation(
                            VerseWrapper.VerseTranslation(
                                    translation,
                                    getTranslationOfVerse(translation.translationId, verse)
                            )
                    )
                }
            }

            versesWrapper.add(wrapper)
        }

        // Closed only after the loop has read every row, when the wrapper list is already
        // complete.
        cursor.close()
        return versesWrapper
    }

    /**
     * Looks up the TranslationData row by translation id and verse id. This pair is the composite
     * primary key that the 1 to 2 migration gives that table.
     */
    fun getTranslationOfVerse(translationId: String, verse: Verse): String {
        return database.translationDataDao()
                .loadTranslationForTranslationIdAndVerseId(translationId, verse.id)
    }

    fun translationDataExistsAgainstTranslationId(translationId: String): Boolean {
        return database.translationDataDao()
                .translationDataExistsAgainstTranslationId(translationId)
    }

    /**
     * Removes the stored verse texts for one translation through the DAO. The download flag on the
     * Translation row is changed separately, by setTranslationDownloaded.
     */
    fun deleteTranslationData(translationId: String) {
        database.translationDataDao().deleteTranslationAgainstTranslationId(translationId)
    }

    /**
     * Joins the words with single spaces and looks for that phrase anywhere in text_clean, so
     * partial words match too. Example: ['ab', 'cd'] gives LIKE '%ab cd%'. With the -1 defaults,
     * the SQL reads LIMIT -1 OFFSET -1, which SQLite treats as no limit from the first row.
     */
    fun searchForArabicWord(
            arabicWords: List<String>, limit: Int = -1, offset: Int = -1
    ): List<Verse> {
        val term = Utils.listToStringUsingSeparator(arabicWords, " ")
        // replace ' with '' which is used to escape single quote
        val query = SimpleSQLiteQuery(
                "SELECT * FROM Verse WHERE text_clean LIKE '%${term.replace("'", "''")}%' LIMIT $limit OFFSET $offset"
        )
        return database.verseDao().executeRawQueryForVerseList(query)
    }

    /**
     * Finds the rows of one translation whose text contains searchTerm. TranslationData is joined
     * to Translation for the author name and to Verse for the chapter number, verse number and
     * note.
     */
    fun searchInGivenTranslation(
            searchTerm: String,
            translationId: String
    ): TranslationResult {
        // replace ' with '' which is used to escape single quote
        val query = "translation LIKE '%${searchTerm.replace("'", "''")}%'"
        // Columns are read by position below, so indices 0 to 4 must keep the order of this SELECT
        // list.
        val cv = query(
                "SELECT Verse.chapter_no, Verse.verse_no, Verse.note, Translation.author_name, TranslationData.translation FROM TranslationData INNER JOIN Translation ON Translation.translation_id = TranslationData.translation_id INNER JOIN Verse ON Verse.verseID = TranslationData.verse_id WHERE TranslationData.translation_id = '$translationId' AND ($query)"
        )
        // Bookmarks are read once, before the loop. Each result row then scans the whole list,
        // matching on both chapter number and verse number.
        val bookmarks: List<BookmarkData> = Settings.bookmarks
        val results: MutableList<SearchResultFromTranslation> = mutableListOf()
        // Stays empty when nothing matches. Otherwise it holds the author from the last row, which
        // is the same for every row because all rows share one translation_id.
        var authorName = ""
        while (cv.moveToNext()) {
            val verseChapterNo = cv.getInt(0)
            val verseNo = cv.getInt(1)
            val note = cv.getString(2)
            authorName = cv.getString(3)
            val translation = cv.getString(4)
            val isBookmarked = bookmarks.any { bookmark ->
                bookmark.chapterNo == verseChapterNo && bookmark.verseNo == verseNo
            }
            results.add(
                SearchResultFromTranslation(
                    verseChapterNo, verseNo, translation,
                    isBookmarked, note
                )
            )
        }
        cv.close()
        return TranslationResult(searchTerm, translationId, authorName, results)
    }

    /**
     * Returns the Translation row for an id. getVerseWrappersForQuery calls it once per requested
     * id for each verse.
     */
    fun loadTranslationById(translationId: String): Translation {
        return database.translationDao().loadTranslation(translationId)
    }

    fun loadAllTranslationsOrderedByLanguage(): List<Translation> {
        return database.translationDao().loadAllTranslationsOrderedByLanguage()
    }

    /**
     * Builds the SQL in steps: an optional download filter, then an ordering by downloaded first,
     * then the given language first, then language name. Example: DOWNLOADED with 'en' gives
     * SELECT * FROM Translation WHERE is_downloaded = 1 ORDER BY is_downloaded DESC, CASE WHEN
     * language_code = 'en' THEN 0 ELSE 1 END, language_name.
     */
    fun loadAllTranslations(
            translationType: TranslationType, orderByLanguageCode: String?
    ): List<Translation> {
        val query = StringBuilder("SELECT * FROM Translation")
        when (translationType) {
            // BOTH adds no WHERE clause, so downloaded and not-downloaded rows come back together,
            // downloaded ones first through the ORDER BY.
            TranslationType.BOTH -> { // nothing to do here
            }
            TranslationType.DOWNLOADED -> {
                query.append(" WHERE is_downloaded = 1")
            }
            TranslationType.READY_TO_DOWNLOAD -> {
                query.append(" WHERE is_downloaded = 0")
            }
        }
        query.append(" ORDER BY is_downloaded DESC")
        // A null, empty or blank code skips the CASE term, so the order is just downloaded first,
        // then language name.
        if (isNeitherNullNorEmptyNorBlank(orderByLanguageCode)) {
            query.append(",  CASE WHEN language_code = '$orderByLanguageCode' THEN 0 ELSE 1 END")
        }
        query.append(", language_name")
        return database.translationDao().executeRawQuery(SimpleSQLiteQuery(query.toString()))
    }

    /**
     * Takes the enabled ids from Settings, passing true to getEnabledTranslationIds, then asks the
     * DAO for only those Translation rows.
     */
    fun loadAllEnabledTranslationsOrderedByLanguage(): List<Translation> {
        val translationIds = Settings.getEnabledTranslationIds(true)
        return database.translationDao().loadTranslationsWhereIdsAreIn(translationIds)
    }

    fun loadAllDownloadedTranslationsOrderedByLanguage(): List<Translation> {
        return database.translationDao().loadAllDownloadedTranslationsOrderedByLanguage()
    }

    fun getDownloadedTranslationsCount() = database.translationDao().getDownloadedCount()

    /**
     * Stores the flag as 1 or 0 in is_downloaded. These are the same values the filters in
     * loadAllTranslations test.
     */
    fun setTranslationDownloaded(translation: Translation, isDownloaded: Boolean) {
        database.translationDao().setDownloaded(
                translation.translationId, if (isDownloaded) 1 else 0
        )
    }

    fun loadChapter(chapterNo: Int): Chapter {
        return database.chapterDao().loadChapter(chapterNo)
    }

    fun loadAllChapters(): List<Chapter> {
        return database.chapterDao().loadAllChapters()
    }

    fun loadAllParts() = database.partDao().loadAllParts()

    fun loadPartById(partId: Int) = database.partDao().loadPartById(partId)

    fun updateCollectionVerseRelationLocalIdWithServerId(localId: Int, serverId: Int) {
        database.collectionVerseRelationDao().updateLocalIdWithServerId(localId, serverId, 1)
    }

    fun loadAllNonSyncedRelations(): List<CollectionVerseRelation> {
        return database.collectionVerseRelationDao().loadAllNonSyncedRelations()
    }

    fun loadCollectionVerseRelationById(collectionId: Long): List<CollectionVerseRelation> {
        return database.collectionVerseRelationDao().loadRelationById(collectionId)
    }

    /**
     * This overload also takes a verse id and returns the single relation for that pair, or null.
     * The one above returns every relation of the collection.
     */
    fun loadCollectionVerseRelationById(
            collectionId: Long,
            verseId: Int
    ): CollectionVerseRelation? {
        return database.collectionVerseRelationDao().loadRelationById(collectionId, verseId)
    }

    /**
     * Passes only the collection's id to the DAO, so every relation row of that collection is
     * affected at once.
     */
    fun setAllRelationsAgainstCollectionIdToDeleted(collection: Collection) {
        database.collectionVerseRelationDao()
                .setAllRelationsAgainstCollectionIdToDeleted(collection.id)
    }

    fun setAllCollectionVerseRelationsNotSynced() {
        database.collectionVerseRelationDao().setAllRelationsNotSynced()
    }

    fun getAllRelationsCount() = database.collectionVerseRelationDao().getAllRelationsCount()

    fun getNonSyncedCollectionVerseRelationsCount(): Int {
        return database.collectionVerseRelationDao().getNonSyncedRelationsCount()
    }

    fun deleteAllCollectionVerseRelations() {
        database.collectionVerseRelationDao().deleteAllRelations()
    }

    fun loadGrammar(chapterNo: Int, verseNo: Int, wordNo: Int): GrammarWord? {
        return grammarManager.database?.grammarWordDao()?.loadWord(chapterNo, verseNo, wordNo)
    }

    fun loadGrammar(chapterNo: Int, verseNo: Int): List<GrammarWord>? {
        return grammarManager.database?.grammarWordDao()?.loadVerse(chapterNo, verseNo)
    }

    /**
     * Joins morphology tokens to word-by-word rows on word_no, with both sides filtered to the
     * same chapter and verse. A word with three tokens gives three joined rows, each repeating
     * that word's translation row. The token list therefore grows once per token, while the set
     * collects the repeated translation rows. If no rows match, the empty token list makes the
     * builder return null, and the !! below throws.
     */
    fun loadCompleteGrammarData(chapterNo: Int, verseNo: Int): CompleteGrammarData {
        val cv = query(
                "SELECT * FROM QuranMorphology q INNER JOIN WordByWordTranslation w ON q.word_no = w.word_no WHERE q.chapter_no = $chapterNo AND q.verse_no = $verseNo AND w.chapter_no = $chapterNo AND w.verse_no = $verseNo"
        )
        var rawTokensOfVerse: MutableList<QuranMorphology> = mutableListOf()
        val wordByWordSet = mutableSetOf<WordByWordTranslation>() // using set to avoid duplicates
        while (cv.moveToNext()) {
            // chapter_no, verse_no and word_no exist in both joined tables, and getColumnIndex
            // picks one copy. The ON and WHERE clauses make both copies equal, so the wb values
            // below read the same numbers.
            val qrChapterNo = cv.getInt(cv.getColumnIndex("chapter_no"))
            val qrVerseNo = cv.getInt(cv.getColumnIndex("verse_no"))
            val qrWordNo = cv.getInt(cv.getColumnIndex("word_no"))
            val qrTokenNo = cv.getInt(cv.getColumnIndex("token_no"))
            val qrForm = cv.getString(cv.getColumnIndex("form"))
            val qrTag = cv.getString(cv.getColumnIndex("tag"))
            val qrFeatures = cv.getString(cv.getColumnIndex("features"))
            rawTokensOfVerse.add(
                    QuranMorphology(
                            qrChapterNo, qrVerseNo, qrWordNo,
                            qrTokenNo, qrForm, qrTag, qrFeatures
                    )
            )

            val wbId = cv.getInt(cv.getColumnIndex("word_by_word_translationID"))
            val wbVerseId = cv.getInt(cv.getColumnIndex("verse_tbl_id"))
            val wbChapterNo = cv.getInt(cv.getColumnIndex("chapter_no"))
            val wbVerseNo = cv.getInt(cv.getColumnIndex("verse_no"))
            val wbWordNo = cv.getInt(cv.getColumnIndex("word_no"))
            val wbWord = cv.getString(cv.getColumnIndex("word"))
            val wbRoot = cv.getString(cv.getColumnIndex("root"))
            val wbTranslation = cv.getString(cv.getColumnIndex("translation"))
            wordByWordSet.add(
                    WordByWordTranslation(
                            wbId, wbVerseId, wbChapterNo, wbVerseNo,
                            wbWordNo, wbWord, wbRoot, wbTranslation
                    )
            )
        }
        cv.close()
        return CompleteGrammarData(
                constructMorphologicalVerseFromTokens(rawTokensOfVerse)!!, wordByWordSet
        )
    }

    /**
     * Uses the same grouping as loadCompleteGrammarData, but with tokens from the DAO alone.
     * Returns null when the verse has no tokens.
     */
    fun loadMorphologicalVerse(chapterNo: Int, verseNo: Int): MorphologicalVerse? {
        val rawTokensOfVerse =
            database.quranMorphologyDao().loadByVerse(chapterNo, verseNo)
        return constructMorphologicalVerseFromTokens(rawTokensOfVerse)
    }

    /**
     * Groups consecutive tokens that share a wordNo into one Word, so tokens must arrive ordered
     * by word number. Example: wordNos 1,1,2,3,3 give three words of 2, 1 and 2 tokens. An
     * unordered 1,2,1 would give three words instead of two.
     */
    private fun constructMorphologicalVerseFromTokens(
            rawTokensOfVerse: List<QuranMorphology>
    ): MorphologicalVerse? {
        if (rawTokensOfVerse.isEmpty()) return null
        // construct MorphologicalVerse from List<QuranMorphology>
        val verse = MorphologicalVerse()
        var i = 0
        while (i <= rawTokensOfVerse.lastIndex) {
            val wordNo = rawTokensOfVerse[i].wordNo
            val word = Word()
            // The bound check stops at the end of the list. Because this inner loop advances i,
            // the outer loop resumes at the first token of the next word.
            while (i <= rawTokensOfVerse.lastIndex && rawTokensOfVerse[i].wordNo == wordNo) {
                word.addToken(rawTokensOfVerse[i++])
            }
            // Each word is parsed once all its tokens are in. The verse is parsed only after every
            // word has been added.
            word.parse()
            verse.addWord(word)
        }
        verse.parse()
        return verse
    }

    fun totalNonDeletedCollections(): Int {
        return database.collectionDao().totalNonDeletedCollections()
    }

    fun updateCollectionLocalIdWithServerId(localId: Long, serverId: Long) {
        database.collectionDao().updateLocalIdWithServerId(localId, serverId, 1)
    }

    fun loadCollectionById(collectionId: Long): Collection {
        return database.collectionDao().loadCollectionById(collectionId)
    }

    fun loadNonDeletedCollectionsByName(name: String): List<Collection> {
        return database.collectionDao().loadNonDeletedCollectionsByName(name)
    }

    fun loadAllCollections(): List<Collection> {
        return database.collectionDao().loadAllCollections()
    }

    fun loadAllNonDeletedCollections(): List<Collection> {
        return database.collectionDao().loadAllNonDeletedCollections()
    }

    fun getAllNonDeletedCollectionsCount(): Int {
        return database.collectionDao().getAllNonDeletedCollectionsCount()
    }

    fun loadAllCollectionsWithZeroServerId(): List<Collection> {
        return database.collectionDao().loadAllCollectionsWithZeroServerId()
    }

    fun loadAllNonSyncedCollections(): List<Collection> {
        return database.collectionDao().loadAllNonSyncedCollections()
    }

    fun getNonSyncedCollectionsCount(): Int {
        return database.collectionDao().getNonSyncedCollectionsCount()
    }

    /**
     * Counts each collection's live relations with a correlated subquery. Soft-deleted collections
     * and relations are skipped, and results are ordered by collection_order, then
     * modified_timestamp.
     */
    fun loadAllCollectionsWithTheirVerseCount(): List<CollectionResultFromDb> {
        val resultFromDb: MutableList<CollectionResultFromDb> = mutableListOf()
        // COUNT over the subquery gives 0 for a collection with no live relations, so such
        // collections still appear, with verse_count 0.
        val cv = query(
                "SELECT *, (SELECT COUNT(collection_id) from CollectionVerseRelation WHERE CollectionVerseRelation.collection_id = Collection.collectionID AND CollectionVerseRelation.is_deleted = 0) AS verse_count FROM Collection WHERE is_deleted = 0 ORDER BY collection_order, modified_timestamp"
        )
        while (cv.moveToNext()) {
            val collection = Collection(
                    cv.getString(cv.getColumnIndex("collection_name")),
                    cv.getString(cv.getColumnIndex("collection_color")),
                    cv.getInt(cv.getColumnIndex("collection_order")),
                    cv.getLong(cv.getColumnIndex("modified_timestamp")),
                    cv.getInt(cv.getColumnIndex("is_synced")) == 1,
                    cv.getInt(cv.getColumnIndex("is_deleted")) == 1
            )
            // id and serverId are set after construction, because the constructor call above takes
            // only the six other fields.
            collection.id = cv.getLong(cv.getColumnIndex("collectionID"))
            collection.serverId = cv.getLong(cv.getColumnIndex("server_id"))
            val verseCount = cv.getInt(cv.getColumnIndex("verse_count"))
            resultFromDb.add(CollectionResultFromDb(collection, verseCount))
        }
        cv.close()
        return resultFromDb
    }

    fun setAllCollectionsServerIdToZero() {
        database.collectionDao().setAllCollectionsServerIdToZero()
    }

    fun deleteCollectionsWhereIsDeletedIsTrue() {
        database.collectionDao().deleteCollectionsWhereIsDeletedIsTrue()
    }

    fun deleteAllCollections() {
        database.collectionDao().deleteAllCollections()
    }

    fun loadAllReciters() = database.reciterDao().loadAllReciters()

    fun loadAllRecitersLimitTo1() = database.reciterDao().loadAllRecitersLimitTo1()

    fun loadReciterById(id: Int) = database.reciterDao().loadReciterById(id)

    fun deleteAllRecitersHavingIdOtherThanGivenIds(reciterIds: List<Int>) {
        database.reciterDao().deleteAllRecitersHavingIdOtherThanGivenIds(reciterIds)
    }

    /**
     * Logs the SQL, then runs it through Room. The caller owns the returned Cursor and must close
     * it, as each caller in this class does after its loop.
     */
    fun query(query: String): Cursor {
        val simpleQuery = SimpleSQLiteQuery(query)
        QLog.log(simpleQuery.sql)
        return database.query(simpleQuery)
    }

    /**
     * Logs the statement, then executes it on the writable database directly, bypassing the DAOs.
     * Nothing is returned, so reads go through query instead.
     */
    fun execute(query: String) {
        QLog.log(query)
        database.openHelper.writableDatabase.execSQL(query)
    }

    /**
     * Holds the same AppDatabase as the companion's database field. The grammar methods reach the
     * database only through this wrapper.
     */
    private class GrammarManager(val database: AppDatabase)

    companion object {
        /**
         * Assigned only by init. Reading it earlier throws UninitializedPropertyAccessException.
         */
        private lateinit var database: AppDatabase

        private lateinit var grammarManager: GrammarManager

        /**
         * Created together with the companion, but its methods work only after init has assigned
         * database.
         */
        val INSTANCE = DatabaseManager()

        /**
         * Builds the Room database named QuranDatabase with both migrations. A version 1 file is
         * upgraded by running 1 to 2, then 2 to 3, in turn; a version 2 file runs only the second.
         */
        fun init(context: Context) {
            val migrationFrom1To2 = object : Migration(1, 2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // This migration wraps its own steps in a transaction, which is ended after
                    // setTransactionSuccessful at the bottom of the method.
                    database.beginTransaction()

                    // recreating Chapter table with 'chapter_no' as primary key, and its indices
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS 'Chapter2' ('chapterID' INTEGER NOT NULL, 'chapter_no' INTEGER NOT NULL PRIMARY KEY, 'name' TEXT NOT NULL, 'type' TEXT NOT NULL, 'has_bismillah' INTEGER NOT NULL, 'alpha_arabic_name' TEXT NOT NULL, 'english_name' TEXT NOT NULL, 'revelation_order' INTEGER NOT NULL, 'total_passages' INTEGER NOT NULL, 'total_verses' INTEGER NOT NULL, 'part_no'\tINTEGER NOT NULL);"
                    )
                    // SELECT * copies by position, so Chapter2 lists its columns in the old
                    // Chapter column order. The rebuild is how chapter_no becomes the primary key,
                    // since SQLite's ALTER TABLE cannot change a primary key.
                    database.execSQL("INSERT INTO 'Chapter2' SELECT * FROM 'Chapter';")
                    database.execSQL("DROP TABLE 'Chapter';") // dropping dependent indices too
                    database.execSQL("ALTER TABLE 'Chapter2' RENAME TO 'Chapter';")
                    database.execSQL("CREATE INDEX index_Chapter_id ON 'Chapter'('chapterID');")
                    database.execSQL(
                        "CREATE INDEX index_Chapter_chapter_no ON 'Chapter'('chapter_no');"
                    )

                    // adding TranslationData table, holding one row per translation and verse
                    database.execSQL(
                        """CREATE TABLE IF NOT EXISTS 'TranslationData' ('translation_id' TEXT NOT NULL, 'verse_id' INTEGER NOT NULL, 'translation' TEXT NOT NULL, PRIMARY KEY ('translation_id', 'verse_id'), FOREIGN KEY ('translation_id') REFERENCES 'Translation'('translation_id') ON DELETE CASCADE, FOREIGN KEY ('verse_id') REFERENCES 'Verse'('verseID') ON DELETE CASCADE);"""
                    )
                    // One index for each key column of TranslationData, covering the columns used
                    // by its two foreign keys.
                    database.execSQL(
                        "CREATE INDEX index_TranslationData_translation_id ON 'TranslationData'('translation_id');"
                    )
                    database.execSQL(
                        "CREATE INDEX index_TranslationData_verse_id ON 'TranslationData'('verse_id');"
                    )

                    // migrating data from Verse table to TranslationData table
                    val cursor = database.query(
                        "SELECT translation_id FROM Translation WHERE is_downloaded = 1"
                    )
                    // For each downloaded translation, the unquoted $tId in the SELECT is read by
                    // SQLite as a column of Verse. That column's text is copied into
                    // TranslationData, with the quoted id as translation_id. This must run before
                    // Verse is rebuilt, because Verse2 keeps no such columns.
                    while (cursor.moveToNext()) {
                        val tId = cursor.getString(0)
                        val elCursor = database.query(
                            "SELECT '$tId', verseID, $tId FROM Verse"
                        )
                        elCursor.moveToNext()
                        elCursor.close()
                        database.execSQL(
                            "INSERT INTO TranslationData('translation_id', 'verse_id'," +
                                    " 'translation') SELECT '$tId', verseID, $tId FROM Verse"
                        )
                    }
                    cursor.close()

                    // recreating Verse table and its indices
                    database.execSQL(
                        """CREATE TABLE IF NOT EXISTS 'Verse2' ('verseID' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, 'chapter_no' INTEGER NOT NULL, 'verse_no' INTEGER NOT NULL, 'text' TEXT NOT NULL, 'text_indopak' TEXT NOT NULL, 'text_uthmani' TEXT NOT NULL, 'text_clean' TEXT NOT NULL, 'passage_no' INTEGER NOT NULL, 'has_prostration' INTEGER NOT NULL, 'note' TEXT NOT NULL, 'is_synced' INTEGER NOT NULL, 'modified_timestamp' INTEGER NOT NULL, 'comma_separated_diff' TEXT NOT NULL, FOREIGN KEY ('chapter_no') REFERENCES 'Chapter'('chapter_no') ON DELETE CASCADE);"""
                    )
                    // Copies only the listed columns, which drops any others the old Verse table
                    // had, including those just moved into TranslationData.
                    database.execSQL(
                        "INSERT INTO 'Verse2' ('verseID', 'chapter_no', 'verse_no', 'text', 'text_indopak', 'text_uthmani', 'text_clean', 'passage_no', 'has_prostration', 'note', 'is_synced', 'modified_timestamp', 'comma_separated_diff') SELECT verseID, chapter_no, verse_no, text, text_indopak, text_uthmani, text_clean, passage_no, has_prostration, note, is_synced, modified_timestamp, comma_separated_diff FROM 'Verse';"
                    )
                    database.execSQL("DROP TABLE 'Verse';") // dropping dependent indices too

                    // Indices are created after the rename, because dropping the old Verse removed
                    // the old ones along with it.
                    database.execSQL("ALTER TABLE 'Verse2' RENAME TO 'Verse';")
                    database.execSQL("CREATE INDEX index_Verse_verseID ON 'Verse'('verseID');")
                    database.execSQL("CREATE INDEX index_Verse_chapter_no ON 'Verse'('chapter_no');")
                    database.execSQL("CREATE INDEX index_Verse_verse_no ON 'Verse'('verse_no');")
                    database.execSQL("CREATE INDEX index_Verse_is_synced ON 'Verse'('is_synced');")

                    // Fixed corrections to specific rows, chosen by verseID. They are applied once
                    // the rebuilt Verse table holds the copied data.
                    database.execSQL("UPDATE 'Verse' SET comma_separated_diff = \"1,2\" WHERE verseID = 2442;")
                    database.execSQL("UPDATE 'Verse' SET text_indopak = \"\u062d\u0670\u0645\u0653 \u06da\" WHERE verseID = 4326 OR verseID = 4415;")
                    database.execSQL("UPDATE 'Verse' SET text_indopak = \"\u0627\u0650\u0646\u0651\u064e\u0645\u064e\u0627 \u06cc\u064f\u0624\u06e1\u0645\u0650\u0646\u064f \u0628\u0650\u0627\u0670\u06cc\u0670\u062a\u0650\u0646\u064e\u0627 \u0627\u0644\u0651\u064e\u0630\u0650\u06cc\u06e1\u0646\u064e \u0627\u0650\u0630\u064e\u0627 \u0630\u064f\u06a9\u0650\u0651\u0631\u064f\u0648\u06e1\u0627 \u0628\u0650\u06c1\u064e\u0627 \u062e\u064e\u0631\u0651\u064f\u0648\u06e1\u0627 \u0633\u064f\u062c\u0651\u064e\u062f\u064b\u0627 \u0648\u0651\u064e \u0633\u064e\u0628\u0651\u064e\u062d\u064f\u0648\u06e1\u0627 \u0628\u0650\u062d\u064e\u0645\u06e1\u062f\u0650 \u0631\u064e\u0628\u0651\u0650\u06c1\u0650\u0645\u06e1 \u0648\u064e \u06c1\u064f\u0645\u06e1 \u0644\u064e\u0627 \u06cc\u064e\u0633\u06e1\u062a\u064e\u06a9\u06e1\u0628\u0650\u0631\u064f\u0648\u06e1\u0646\u064e\" WHERE verseID = 3518")

                    // recreating WordByWordTranslation table
                    database.execSQL(
                        """CREATE TABLE IF NOT EXISTS 'WordByWordTranslation2' ('word_by_word_translationID' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, 'verse_tbl_id' INTEGER NOT NULL, 'chapter_no' INTEGER NOT NULL, 'verse_no' INTEGER NOT NULL, 'word_no' INTEGER NOT NULL, 'word' TEXT NOT NULL, 'root' TEXT NOT NULL, 'translation' TEXT NOT NULL, FOREIGN KEY('verse_tbl_id') REFERENCES 'Verse'('verseID'));"""
                    )
                    // SELECT * copies by position, so this relies on the old table having the same
                    // column order as WordByWordTranslation2.
                    database.execSQL(
                        "INSERT INTO 'WordByWordTranslation2' SELECT * FROM 'WordByWordTranslation';"
                    )
                    database.execSQL(
                        "DROP TABLE 'WordByWordTranslation';"
                    ) // dropping dependent indices too
                    database.execSQL("ALTER TABLE 'WordByWordTranslation2' RENAME TO 'WordByWordTranslation';")

                    // recreating Translation table and its indices
                    database.execSQL(
                        """CREATE TABLE IF NOT EXISTS 'Translation2' ('translation_id' TEXT NOT NULL PRIMARY KEY, 'language_code' TEXT NOT NULL, 'language_name' TEXT NOT NULL, 'author_name' TEXT NOT NULL, 'english_name' TEXT NOT NULL, 'country_code' TEXT NOT NULL, 'column_name' TEXT NOT NULL, 'modified_timestamp' INTEGER NOT NULL, 'is_downloaded' INTEGER NOT NULL);"""
                    )
                    // Selects the columns by name, so any column of the old Translation table not
                    // listed here is not carried over.
                    database.execSQL(
                        "INSERT INTO 'Translation2' SELECT translation_id, language_code, " +
                                "language_name, author_name, english_name, country_code, " +
                                "column_name, modified_timestamp, is_downloaded FROM 'Translation';"
                    )

                    // removing Translation table
                    database.execSQL("DROP TABLE 'Translation';") // dropping dependent indices too
                    database.execSQL("ALTER TABLE 'Translation2' RENAME TO 'Translation';")
                    database.execSQL(
                        "CREATE INDEX index_Translation_translation_id ON 'Translation'('translation_id');"
                    )
                    database.execSQL(
                        "CREATE INDEX index_Translation_author_name ON 'Translation'('author_name');"
                    )
                    database.execSQL(
                        "CREATE INDEX index_Translation_is_downloaded ON 'Translation'('is_downloaded');"
                    )

                    // recreating CollectionVerseRelation table and its indices
                    database.execSQL(
                        """CREATE TABLE IF NOT EXISTS 'CollectionVerseRelation2' ('collection_id' INTEGER NOT NULL, 'verse_id' INTEGER NOT NULL, 'modified_timestamp' INTEGER NOT NULL, 'is_synced' INTEGER NOT NULL, 'is_deleted' INTEGER NOT NULL, PRIMARY KEY('collection_id', 'verse_id'), FOREIGN KEY('collection_id') REFERENCES 'Collection'('collectionID') ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY('verse_id') REFERENCES 'Verse'('verseID') ON UPDATE NO ACTION ON DELETE NO ACTION );"""
                    )
                    // Copies by position with SELECT *, so the old relation table must list its
                    // five columns in the same order as the new one.
                    database.execSQL("INSERT INTO 'CollectionVerseRelation2' SELECT * FROM CollectionVerseRelation;")
                    database.execSQL("DROP TABLE 'CollectionVerseRelation';") // dropping dependent indices too
                    database.execSQL("ALTER TABLE 'CollectionVerseRelation2' RENAME TO 'CollectionVerseRelation';")
                    database.execSQL("CREATE INDEX index_CollectionVerseRelation_collection_id ON 'CollectionVerseRelation'('collection_id');")
                    database.execSQL("CREATE INDEX index_CollectionVerseRelation_verse_id ON 'CollectionVerseRelation'('verse_id');")
                    database.execSQL("CREATE INDEX index_CollectionVerseRelation_is_synced ON 'CollectionVerseRelation'('is_synced');")
                    database.execSQL("CREATE INDEX index_CollectionVerseRelation_is_deleted ON 'CollectionVerseRelation'('is_deleted');")

                    // creating new Part table
                    database.execSQL(
                        """CREATE TABLE IF NOT EXISTS 'Part' ('partID' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, 'name' TEXT NOT NULL, 'alpha_arabic_name' TEXT NOT NULL, 'starting_verse_id' INTEGER NOT NULL, 'ending_verse_id' INTEGER NOT NULL, FOREIGN KEY ('starting_verse_id') REFERENCES 'Verse'('verseID') ON DELETE CASCADE, FOREIGN KEY ('ending_verse_id') REFERENCES 'Verse'('verseID') ON DELETE CASCADE);"""
                    )
                    // Part rows refer to Verse ids, so Part is created and filled only after Verse
                    // is rebuilt. The insert below adds 30 rows whose verse-id ranges follow on
                    // from each other, from 1 up to 6236.
                    database.execSQL("CREATE INDEX index_Part_id ON 'Part'('partID');")
                    database.execSQL("CREATE INDEX index_Part_starting_verse_id ON 'Part'('starting_verse_id');")
                    database.execSQL("CREATE INDEX index_Part_ending_verse_id ON 'Part'('ending_verse_id');")

                    // pre-populating the Part table with data
                    database.execSQL(
                        "INSERT INTO 'Part' (partID, name, alpha_arabic_name, starting_verse_id, ending_verse_id) VALUES (1,'\u0627\u0644\u0645','Alif Lam Meem',1,148), (2,'\u0633\u064e\u064a\u064e\u0642\u064f\u0648\u0644\u064f','Sayaqool',149,259), (3,'\u062a\u0650\u0644\u0652\u0643\u064e \u0627\u0644\u0631\u064f\u0651\u0633\u064f\u0644\u064f','Tilkal Rusull',260,384), (4,'\u0644\u064e\u0646\u0652 \u062a\u064e\u0646\u064e\u0627\u0644\u064f\u0648\u0627','Lan Tana Loo',385,516), (5,'\u0648\u064e\u0627\u0644\u0652\u0645\u064f\u062d\u0652\u0635\u064e\u0646\u064e\u0627\u062a\u064f','Wal Mohsanat',517,640), (6,'\u0644\u064e\u0627 \u064a\u064f\u062d\u0650\u0628\u064f\u0651 \u0627\u0644\u0644\u064e\u0651\u0647\u064f','La Yuhibbullah',641,751), (7,'\u0648\u064e\u0625\u0650\u0630\u064e\u0627 \u0633\u064e\u0645\u0650\u0639\u064f\u0648\u0627','Wa Iza Samiu',752,899), (8,'\u0648\u064e\u0644\u064e\u0648\u0652 \u0623\u064e\u0646\u064e\u0651\u0646\u064e\u0627','Wa Lau Annana',900,1041), (9,'\u0642\u064e\u0627\u0644\u064e \u0627\u0644\u0652\u0645\u064e\u0644\u064e\u0623\u064f','Qalal Malao',1042,1200), (10,'\u0648\u064e\u0627\u0639\u0652\u0644\u064e\u0645\u064f\u0648\u0627','Wa A`lamu',1201,1328), (11,'\u064a\u064e\u0639\u0652\u062a\u064e\u0630\u0650\u0631\u064f\u0648\u0646\u064e','Yatazeroon',1329,1478), (12,'\u0648\u064e\u0645\u064e\u0627 \u0645\u0650\u0646\u0652 \u062f\u064e\u0627\u0628\u064e\u0651\u0629\u064d','Wa Mamin Da''abat',1479,1648), (13,'\u0648\u064e\u0645\u064e\u0627 \u0623\u064f\u0628\u064e\u0631\u0650\u0651\u0626\u064f','Wa Ma Ubrioo',1649,1803), (14,'\u0631\u064f\u0628\u064e\u0645\u064e\u0627','Rubama',1804,2029), (15,'\u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u064e\u0651\u0630\u0650\u064a','Subhanallazi',2030,2214), (16,'\u0642\u064e\u0627\u0644\u064e \u0623\u064e\u0644\u064e\u0645\u0652','Qal Alam',2215,2483), (17,'\u0627\u0642\u0652\u062a\u064e\u0631\u064e\u0628\u064e','Aqtarabo',2484,2673), (18,'\u0642\u064e\u062f\u0652 \u0623\u064e\u0641\u0652\u0644\u064e\u062d\u064e','Qadd Aflaha',2674,2875), (19,'\u0648\u064e\u0642\u064e\u0627\u0644\u064e \u0627\u0644\u064e\u0651\u0630\u0650\u064a\u0646\u064e','Wa Qalallazina',2876,3218), (20,'\u0623\u064e\u0645\u064e\u0651\u0646\u0652 \u062e\u064e\u0644\u064e\u0642\u064e','A`man Khalaq',3219,3384), (21,'\u0627\u062a\u0652\u0644\u064f \u0645\u064e\u0627 \u0623\u064f\u0648\u062d\u0650\u064a\u064e','Utlu Ma Oohi',3385,3563), (22,'\u0648\u064e\u0645\u064e\u0646\u0652 \u064a\u064e\u0642\u0652\u0646\u064f\u062a\u0652','Wa Manyaqnut',3564,3726), (23,'\u0648\u064e\u0645\u064e\u0627 \u0644\u0650\u064a\u064e','Wa Mali',3727,4089), (24,'\u0641\u064e\u0645\u064e\u0646\u0652 \u0623\u064e\u0638\u0652\u0644\u064e\u0645\u064f','Faman Azlam',4090,4264), (25,'\u0625\u0650\u0644\u064e\u064a\u0652\u0647\u0650 \u064a\u064f\u0631\u064e\u062f\u064f\u0651','Elahe Yuruddo',4265,4510), (26,'\u062d\u0645','Ha`a Meem',4511,4705), (27,'\u0642\u064e\u0627\u0644\u064e \u0641\u064e\u0645\u064e\u0627 \u062e\u064e\u0637\u0652\u0628\u064f\u0643\u064f\u0645\u0652','Qala Fama Khatbukum',4706,5104), (28,'\u0642\u064e\u062f\u0652 \u0633\u064e\u0645\u0650\u0639\u064e \u0627\u0644\u0644\u064e\u0651\u0647\u064f','Qadd Sami Allah',5105,5241), (29,'\u062a\u064e\u0628\u064e\u0627\u0631\u064e\u0643\u064e \u0627\u0644\u064e\u0651\u0630\u0650\u064a','Tabarakallazi',5242,5672), (30,'\u0639\u064e\u0645\u064e\u0651 \u064a\u064e\u062a\u064e\u0633\u064e\u0627\u0621\u064e\u0644\u064f\u0648\u0646\u064e','Amma Yatasa`aloon',5673,6236);"
                    )

                    // adding column 'has_bismillah' to Reciter table
                    database.execSQL("ALTER TABLE 'Reciter' ADD COLUMN 'has_bismillah' INTEGER NOT NULL DEFAULT 0;")

                    // Reached only after every statement above has run. The Reciter column added
                    // just before uses DEFAULT 0, so the rows already present satisfy NOT NULL.
                    database.setTransactionSuccessful()
                    database.endTransaction()
                }
            }
            // Rebuilds Verse with the same schema and indices as in 1 to 2. It then turns
            // empty-string passage_no values into 0, matching the INTEGER NOT NULL column that
            // getVerseWrappersForQuery reads with getInt.
            val migrationFrom2To3 = object : Migration(2, 3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // recreating Verse table and its indices
                    database.execSQL(
                        """CREATE TABLE IF NOT EXISTS 'Verse2' ('verseID' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, 'chapter_no' INTEGER NOT NULL, 'verse_no' INTEGER NOT NULL, 'text' TEXT NOT NULL, 'text_indopak' TEXT NOT NULL, 'text_uthmani' TEXT NOT NULL, 'text_clean' TEXT NOT NULL, 'passage_no' INTEGER NOT NULL, 'has_prostration' INTEGER NOT NULL, 'note' TEXT NOT NULL, 'is_synced' INTEGER NOT NULL, 'modified_timestamp' INTEGER NOT NULL, 'comma_separated_diff' TEXT NOT NULL, FOREIGN KEY ('chapter_no') REFERENCES 'Chapter'('chapter_no') ON DELETE CASCADE);"""
                    )
                    database.execSQL(
                        "INSERT INTO 'Verse2' ('verseID', 'chapter_no', 'verse_no', 'text', 'text_indopak', 'text_uthmani', 'text_clean', 'passage_no', 'has_prostration', 'note', 'is_synced', 'modified_timestamp', 'comma_separated_diff') SELECT verseID, chapter_no, verse_no, text, text_indopak, text_uthmani, text_clean, passage_no, has_prostration, note, is_synced, modified_timestamp, comma_separated_diff FROM 'Verse';"
                    )
                    database.execSQL("DROP TABLE 'Verse';") // dropping dependent indices too

                    database.execSQL("ALTER TABLE 'Verse2' RENAME TO 'Verse';")
                    database.execSQL("CREATE INDEX index_Verse_verseID ON 'Verse'('verseID');")
                    database.execSQL("CREATE INDEX index_Verse_chapter_no ON 'Verse'('chapter_no');")
                    database.execSQL("CREATE INDEX index_Verse_verse_no ON 'Verse'('verse_no');")
                    database.execSQL("CREATE INDEX index_Verse_is_synced ON 'Verse'('is_synced');")

                    // Runs after the rebuild, so it changes the copied rows. Numeric passage
                    // values never equal the text '', so only empty strings are replaced.
                    database.execSQL("UPDATE 'Verse' SET passage_no = 0 WHERE passage_no = ''")
                }
            }

            database = Room.databaseBuilder(
                    context,
                    AppDatabase::class.java,
                    "QuranDatabase"
            ).addMigrations(migrationFrom1To2).addMigrations(migrationFrom2To3).build()
            // Built from the same database instance, so grammar queries and every other method
            // share one AppDatabase.
            grammarManager = GrammarManager(database)
        }

        /**
         * Closes the database that init built. The lateinit field still points at that closed
         * instance afterwards.
         */
        fun close() {
            database.close()
        }
    }
}
