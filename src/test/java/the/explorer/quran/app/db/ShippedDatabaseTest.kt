package the.explorer.quran.app.db

import android.app.Application
import androidx.room.Room
import net.lingala.zip4j.core.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.db.entities.CollectionVerseRelation

// Opens assets/db/quran.zip the way App.initDb unpacks it, through Room's schema validation.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShippedDatabaseTest {
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        val context = RuntimeEnvironment.getApplication()
        val dir = context.getDatabasePath("QuranDatabase").parentFile!!.apply { mkdirs() }
        val zip = java.io.File(dir, "quran.zip")
        context.assets.open("db/quran.zip").use { input -> zip.outputStream().use { input.copyTo(it) } }
        ZipFile(zip).extractAll(dir.path)
        db = Room.databaseBuilder(context, AppDatabase::class.java, "QuranDatabase").allowMainThreadQueries().build()
    }

    @After
    fun close() = db.close()

    @Test
    fun readsVersesWithTranslationPartsReciterAndMorphology() {
        val verses = db.verseDao().loadAllVersesOfChapter(2)
        assertEquals(286, verses.size)
        assertEquals(8, verses[0].id)
        assertEquals("Al-Baqarah", verses[0].chapters!![0].name)
        assertTrue(db.translationDataDao().loadTranslationForTranslationIdAndVerseId("en_sahih", 1).startsWith("In the name of Allah"))
        assertEquals(listOf("en_sahih"), db.translationDao().loadAllDownloadedTranslationsOrderedByLanguage().map { it.translationId })
        assertEquals(listOf(1 to 148, 149 to 259), db.partDao().loadAllParts().map { it.startingVerseId to it.endingVerseId })
        assertEquals("Mishary Rashid Alafasy", db.reciterDao().loadReciterById(8).name)
        val tokens = db.quranMorphologyDao().loadByVerse(1, 6)
        assertEquals(listOf("V", "PRON", "DET", "N", "DET", "ADJ"), tokens.map { it.tag })
        assertEquals("SUFFIX|PRON:1P", tokens[1].features)
    }

    @Test
    fun storesACollectionWithAVerse() {
        val collection = Collection("Favourites", "#1E88E5", 1, 1000L, false, false).apply { id = 42L }
        db.collectionDao().insert(collection)
        db.collectionVerseRelationDao().insert(CollectionVerseRelation(42L, 255, 1000L, false, false))

        assertEquals(collection, db.collectionDao().loadCollectionById(42L))
        assertEquals(listOf("Favourites"), db.collectionDao().loadNonDeletedCollectionsByName("vour").map { it.name })
        val verseId = db.collectionVerseRelationDao().loadRelationById(42L).single().verseId
        assertEquals(2 to 248, db.verseDao().loadVerseById(verseId).let { it.chapterNo to it.verseNo })
    }
}
