/*
 * Checks Settings under Robolectric: the defaults before anything is written, values read back
 * after being set through properties and functions, and the ordering rules of the part reading
 * history.
 */
package the.explorer.quran.app

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import the.explorer.quran.app.pojos.BookmarkData
import the.explorer.quran.app.pojos.read.history.PartReadHistory

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun init() = Settings.init(RuntimeEnvironment.getApplication())

    @Test
    fun storesAndReturnsValuesThroughPropertiesAndFunctions() {
        // An unset username reads as null, and an unset reciter id reads as -1.
        assertNull(Settings.appUsername)
        assertEquals(-1, Settings.selectedReciterId)
        Settings.appUsername = "public"
        Settings.selectedReciterId = 8
        Settings.bookmarks = listOf(BookmarkData("Al-Fatiha", 1, 7, 5L))
        Settings.setEnabledTranslationIds(emptyList())

        assertEquals("public", Settings.appUsername)
        assertEquals(8, Settings.selectedReciterId)
        assertEquals(7, Settings.bookmarks.single().verseNo)
        assertEquals(emptyList<String>(), Settings.getEnabledTranslationIds())
    }

    @Test
    fun partReadHistoryPutsTheNewestFirstWithoutDuplicatesAndKeepsThree() {
        // Ids 1, 2, 3, 2, 4 are recorded in turn. The repeated 2 moves to the front instead of
        // appearing twice, and only the three newest remain: 4, 2, 3.
        listOf(1, 2, 3, 2, 4).forEach { Settings.setPartReadHistory(PartReadHistory(it, it * 10L)) }

        assertEquals(listOf(4, 2, 3), Settings.getPartReadHistory().map { it.id })
    }
}
