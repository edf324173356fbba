/*
 * Stores the last verse read, with its chapter name and date, as four pipe-separated fields.
 */
package the.explorer.quran.app.pojos.last.read

import org.joda.time.LocalDate

data class LastReadVerse(val chapterNo: Int, val verseNo: Int, val chapterName: String, val date: LocalDate) {
    /**
     * The date is written as epoch millis at the start of that day in the default time zone, and
     * LocalDate(millis) reads it back in the same zone.
     */
    override fun toString(): String = "$chapterNo|$verseNo|$chapterName|${date.toDateTimeAtStartOfDay().millis}"

    companion object {
        fun fromString(lastReadVerseStr: String): LastReadVerse {
            // A chapterName containing "|" yields more than four fields and fails the require.
            val list = lastReadVerseStr.split("|")
            require(list.size == 4) { "Format of lastReadVerseStr must be like 'chapterNo|verseNo|chapterName|dateInMillis'. Currently, it was $lastReadVerseStr" }

            return LastReadVerse(list[0].toInt(), list[1].toInt(), list[2], LocalDate(list[3].toLong()))
        }
    }
}
