/*
 * Reads and writes the shipped database through the DatabaseManager singleton. Each test body runs
 * on a new single-thread executor while the test thread blocks on the result, so an assertion
 * failure surfaces from get() wrapped in an ExecutionException.
 */
package the.explorer.quran.app.db

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.db.entities.CollectionVerseRelation
import java.util.concurrent.Executors

// App.onCreate unpacks assets/db/quran.zip and opens it through Room's schema validation; the
// jobs read it through DatabaseManager, off the main thread.
@RunWith(RobolectricTestRunner::class)
class ShippedDatabaseTest {
    private val db = DatabaseManager.INSTANCE

    private fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun readsVersesWithTranslationPartsAndReciter() = background {
        val verses = db.loadAllVersesOfChapterWithEnabledTranslations(2)
        assertEquals(286, verses.size)
        // Verse ids run on across chapters. Chapter 1 has 7 verses, so the first verse of chapter
        // 2 has id 8.
        assertEquals(8, verses[0].verse.id)
        assertEquals("Al-Baqarah", verses[0].verse.chapters!![0].name)
        assertEquals(listOf("en_sahih"), verses[0].translations.map { it.translation.translationId })
        assertTrue(db.loadVerseOfChapterWithEnabledTranslations(1, 1).translations[0].getTranslationText().startsWith("In the name of Allah"))
        assertEquals(listOf(1 to 148, 149 to 259), db.loadAllParts().map { it.startingVerseId to it.endingVerseId })
        assertEquals("Mishary Rashid Alafasy", db.loadReciterById(8).name)
    }

    @Test
    fun storesACollectionWithAVerse() = background {
        // The id is set by hand so that the relation below can refer to 42.
        val collection = Collection("Favourites", "#1E88E5", 1, 1000L, false, false).apply { id = 42L }
        db.insertCollection(collection)
        db.insertCollectionVerseRelation(CollectionVerseRelation(42L, 255, 1000L, false, false))

        // The name lookup matches a substring: vour finds Favourites.
        assertEquals(listOf("Favourites"), db.loadNonDeletedCollectionsByName("vour").map { it.name })
        // Verse id 255 maps to chapter 2, verse 248, since 255 − 7 = 248.
        assertEquals(listOf(2 to 248), db.loadVersesOfGivenCollectionId(42L).map { it.verse.chapterNo to it.verse.verseNo })
    }
}
