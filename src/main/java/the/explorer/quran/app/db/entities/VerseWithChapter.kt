/*
 * Extends Verse with the chapter rows it belongs to, so it can name itself and edit the saved
 * bookmark list. toggleBookmark copies Settings.bookmarks, then either removes this verse's entry
 * or appends a new one stamped with the current time. It writes the list back and then clears the
 * inherited bookmark cache.
 */
package the.explorer.quran.app.db.entities

import java.io.Serializable
import org.joda.time.DateTime
import the.explorer.quran.app.Settings
import the.explorer.quran.app.pojos.BookmarkData

class VerseWithChapter(
    id: Int,
    chapterNo: Int,
    verseNo: Int,
    verseSimple: String,
    verseUthmani: String,
    verseIndoPak: String,
    verseWithoutVowels: String,
    passageNo: Int = -1,
    hasProstration: Boolean,
    note: String,
    isSynced: Boolean,
    modifiedTimestamp: Long,
    commaSeparatedDiff: String
) : Verse(
    id,
    chapterNo,
    verseNo,
    verseSimple,
    verseUthmani,
    verseIndoPak,
    verseWithoutVowels,
    passageNo,
    hasProstration,
    note,
    isSynced,
    modifiedTimestamp,
    commaSeparatedDiff
),
    Serializable {
    /**
     * Must hold at least one chapter before toReference is called or toggleBookmark adds a
     * bookmark, since only the first entry is read; otherwise those calls throw.
     */
    var chapters: List<Chapter>? = null

    fun toReference(): String {
        return "${chapters!![0].alphaArabicName} (${chapterNo}:${verseNo})"
    }

    fun toggleBookmark() {
        Settings.run {
            val newBookmarks = bookmarks.toMutableList()

            // Uses the cached state, which refreshBookmark clears at the end so the next check
            // reflects the list written back.
            if (isBookmarked()) {
                val iterator = newBookmarks.iterator()

                while (iterator.hasNext()) {
                    val bookmarkData = iterator.next()

                    if (bookmarkData.isBookmarkOfVerse(this@VerseWithChapter)) {
                        iterator.remove()
                        // Stops after the first matching entry, so a duplicate for the same verse
                        // stays in the list.
                        break
                    }
                }
            } else {
                newBookmarks.add(BookmarkData(chapters!![0].alphaArabicName, chapterNo, verseNo, DateTime.now().millis))
            }

            bookmarks = newBookmarks
            // Runs after bookmarks is replaced, so the rescan sees the new list.
            refreshBookmark()
        }
    }
}
