/*
 * Declares the Room database that binds eleven entity tables to the DAO interfaces that read and
 * write them. Room generates a subclass that implements each abstract getter, so callers get every
 * DAO from one database instance and all of them run against the same SQLite file. The DAOs build
 * their SQL from the name constants in DbMetadata, so those constants and the tables created for
 * the entities listed here have to agree.
 */
package the.explorer.quran.app.db

import androidx.room.Database
import androidx.room.RoomDatabase
import the.explorer.quran.app.db.daos.ChapterDao
import the.explorer.quran.app.db.daos.CollectionDao
import the.explorer.quran.app.db.daos.CollectionVerseRelationDao
import the.explorer.quran.app.db.daos.GrammarWordDao
import the.explorer.quran.app.db.daos.PartDao
import the.explorer.quran.app.db.daos.QuranMorphologyDao
import the.explorer.quran.app.db.daos.ReciterDao
import the.explorer.quran.app.db.daos.TranslationDao
import the.explorer.quran.app.db.daos.TranslationDataDao
import the.explorer.quran.app.db.daos.VerseDao
import the.explorer.quran.app.db.daos.WordByWordTranslationDao
import the.explorer.quran.app.db.entities.Chapter
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.db.entities.CollectionVerseRelation
import the.explorer.quran.app.db.entities.GrammarWord
import the.explorer.quran.app.db.entities.Part
import the.explorer.quran.app.db.entities.QuranMorphology
import the.explorer.quran.app.db.entities.Reciter
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.db.entities.TranslationData
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.db.entities.WordByWordTranslation

/**
 * Version 14 has to be raised whenever an entity's table layout changes, and Room then needs a
 * migration or a destructive fallback on the builder to open a file written under an older
 * version. exportSchema=false means no schema JSON is written at build time.
 */
@Database(
        entities = [
            Verse::class,
            Chapter::class,
            Reciter::class,
            Part::class,
            Translation::class,
            Collection::class,
            CollectionVerseRelation::class,
            WordByWordTranslation::class,
            QuranMorphology::class,
            GrammarWord::class,
            TranslationData::class],
        version = 14,
        exportSchema = false,
        views = []
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun translationDataDao(): TranslationDataDao

    abstract fun grammarWordDao(): GrammarWordDao

    abstract fun quranMorphologyDao(): QuranMorphologyDao

    abstract fun wordByWordTranslationDao(): WordByWordTranslationDao

    abstract fun translationDao(): TranslationDao

    abstract fun verseDao(): VerseDao

    abstract fun chapterDao(): ChapterDao

    abstract fun reciterDao(): ReciterDao

    abstract fun partDao(): PartDao

    abstract fun collectionDao(): CollectionDao

    abstract fun collectionVerseRelationDao(): CollectionVerseRelationDao

    companion object {
        const val NAME = "QuranDatabase"
    }
}
