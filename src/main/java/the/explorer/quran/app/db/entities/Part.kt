/*
 * Holds a part's verse range as ids, plus the start and end verses, which stay null until they are
 * resolved. toString returns the name for display.
 */
package the.explorer.quran.app.db.entities

import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.interfaces.OverlayItem

data class Part(
    val id: Int,
    val name: String,
    val alphaArabicName: String,
    val startingVerseId: Int,
    val endingVerseId: Int
): OverlayItem {
    var startingVerse: VerseWithChapter? = null
        private set

    var endingVerse: VerseWithChapter? = null
        private set

    /**
     * Runs two synchronous lookups through DatabaseManager and fills both verses.
     */
    fun resolveEverythingInBackgroundThread() {
        startingVerse = DatabaseManager.INSTANCE.loadVerseById(startingVerseId)
        endingVerse = DatabaseManager.INSTANCE.loadVerseById(endingVerseId)
    }

    override fun toString(): String {
        return name
    }
}
