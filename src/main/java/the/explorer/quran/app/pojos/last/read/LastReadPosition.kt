/*
 * Stores a chapter number and a position, and converts them to and from a "chapterNo:position"
 * string.
 */
package the.explorer.quran.app.pojos.last.read

data class LastReadPosition(val chapterNo: Int, val position: Int) {
    override fun toString(): String = "$chapterNo:$position"

    companion object {
        fun fromString(lastReadPositionStr: String): LastReadPosition {
            val list = lastReadPositionStr.split(":")
            require(list.size == 2) { "Format of lastReadPositionStr must be like 'chapterNo:position'. Currently, it was $lastReadPositionStr" }

            // Non-numeric parts such as "2:x" make toInt throw NumberFormatException.
            return LastReadPosition(list[0].toInt(), list[1].toInt())
        }
    }
}
