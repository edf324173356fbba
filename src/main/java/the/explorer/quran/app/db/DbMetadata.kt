/*
 * Collects the table and column names that every DAO uses to build its SQL, with one nested object
 * per table. The values are compile-time constants interpolated into the DAO query strings, so
 * changing a value here changes every query that uses it. Several constant names differ from their
 * column strings. Rows in different tables are linked only through matching values, such as a
 * verse ID or a collection ID, and nothing in this file declares those links.
 */
package the.explorer.quran.app.db

class DbMetadata {

    object Verse {
        const val TABLE = "Verse"
        /**
         * Other tables refer to this column: VerseDao joins CollectionVerseRelation.VERSE_ID and
         * WordByWordTranslation.VERSE_TABLE_ID against it.
         */
        const val ID = "verseID"
        const val VERSE_NO = "verse_no"
        const val CHAPTER_NO = "chapter_no"
        const val PASSAGE_NO = "passage_no"
        const val HAS_PROSTRATION = "has_prostration"
        /**
         * VERSE_SIMPLE maps to the column "text" and VERSE_WITHOUT_VOWELS maps to "text_clean";
         * VerseDao matches word searches against text_clean with LIKE.
         */
        const val VERSE_SIMPLE = "text"
        const val VERSE_UTHMANI = "text_uthmani"
        const val VERSE_INDO_PAK = "text_indopak"
        const val VERSE_WITHOUT_VOWELS = "text_clean"
        const val NOTE = "note"
        const val COMMA_SEPARATED_DIFF = "comma_separated_diff"
        const val MODIFIED_TIMESTAMP = "modified_timestamp"
        const val IS_SYNCED="is_synced"
    }

    object Chapter {
        const val TABLE = "Chapter"
        const val ID = "chapterID"
        const val CHAPTER_NO = "chapter_no"
        const val PART_NO = "part_no"
        const val ALPHA_ARABIC_NAME = "alpha_arabic_name"
        const val NAME = "name"
        const val HAS_BISMILLAH = "has_bismillah"
        const val TYPE = "type"
        const val ENGLISH_NAME = "english_name"
        const val TOTAL_PASSAGES = "total_passages"
        const val TOTAL_VERSES = "total_verses"
        const val REVELATION_ORDER = "revelation_order"
    }

    object Reciter {
        const val TABLE = "Reciter"
        const val ID = "reciterID"
        const val NAME = "name"
        const val HAS_BISMILLAH = "has_bismillah"
        const val LANGUAGE = "language"
    }


    object Part {
        const val TABLE = "Part"
        const val ID = "partID"
        const val NAME = "name"
        const val ALPHA_ARABIC_NAME = "alpha_arabic_name"
        const val STARTING_VERSE_ID = "starting_verse_id"
        const val ENDING_VERSE_ID = "ending_verse_id"
    }

    object Translation {
        const val TABLE = "Translation"
        /**
         * Holds a string key, and TranslationDataDao filters on a column of the same name to find
         * the verse texts of one translation.
         */
        const val TRANSLATION_ID = "translation_id"
        const val COLUMN_NAME = "column_name"
        const val AUTHOR_NAME = "author_name"
        const val LANGUAGE_NAME = "language_name"
        const val IS_DOWNLOADED = "is_downloaded"
        const val MODIFIED_TIMESTAMP = "modified_timestamp"
        const val LANGUAGE_CODE = "language_code"
        const val COUNTRY_CODE = "country_code"
        /**
         * The constant name and the column string differ here: AUTHOR_ENGLISH_NAME is stored as
         * "english_name".
         */
        const val AUTHOR_ENGLISH_NAME = "english_name"
    }

    object Collection {
        const val TABLE = "Collection"
        const val ID = "collectionID"
        /**
         * SERVER_ID is kept separately from the local ID, and CollectionDao treats a SERVER_ID of
         * 0 as a case it can query and can reset every row to 0.
         */
        const val SERVER_ID = "server_id"
        const val COLLECTION_NAME = "collection_name"
        const val COLLECTION_COLOR = "collection_color"
        const val COLLECTION_ORDER = "collection_order"
        const val MODIFIED_TIMESTAMP = "modified_timestamp"
        /**
         * The DAO queries compare IS_DELETED and IS_SYNCED with 0 and 1, so rows are soft-deleted
         * and tracked for sync through these flags.
         */
        const val IS_DELETED="is_deleted"
        const val IS_SYNCED="is_synced"
    }

    object CollectionVerseRelation {
        /**
         * This table has no ID constant; a relation is found by its COLLECTION_ID and VERSE_ID
         * pair.
         */
        const val TABLE = "CollectionVerseRelation"
        const val COLLECTION_ID = "collection_id"
        const val VERSE_ID = "verse_id"
        const val MODIFIED_TIMESTAMP = "modified_timestamp"
        const val IS_DELETED="is_deleted"
        const val IS_SYNCED="is_synced"
    }

    object WordByWordTranslation {
        const val TABLE = "WordByWordTranslation"
        const val ID = "word_by_word_translationID"
        const val VERSE_TABLE_ID /* To make this foreign key of Verse.ID */ = "verse_tbl_id"
        const val VERSE_NO /* This & Chapter No can be used to pinpoint Verse*/ = "verse_no"
        const val CHAPTER_NO = "chapter_no"
        const val WORD_NO = "word_no"
        const val WORD = "word"
        const val TRANSLATION = "translation"
        const val ROOT = "root"
    }

    object QuranMorphology {
        const val TABLE = "QuranMorphology"
        const val CHAPTER_NO = "chapter_no"
        const val VERSE_NO = "verse_no"
        const val WORD_NO = "word_no"
        const val FORM = "form"
        const val TAG = "tag"
        const val FEATURES = "features"
        const val TOKEN_NO = "token_no"
    }

    object GrammarWord {
        const val TABLE = "GrammarWord"
        const val CHAPTER_NO = "chapter_no"
        const val VERSE_NO = "verse_no"
        const val WORD_NO = "word_no"
        const val ARABIC_GRAMMAR = "arabic_grammar"
        const val ENGLISH_GRAMMAR = "english_grammar"
        const val ENGLISH_MEANING = "english_meaning"
    }

    object TranslationData {
        const val TABLE = "TranslationData"
        const val VERSE_ID = "verse_id"
        const val TRANSLATION_ID = "translation_id"
        const val TRANSLATION = "translation"
    }
}
