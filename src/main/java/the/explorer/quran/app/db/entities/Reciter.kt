/*
 * Builds download links and local storage paths for a reciter's audio, with verses grouped by id
 * into chunks of ten. The chunk number from getChunkNoOfGivenVerse ties together the zip link, the
 * local directory and the availability check.
 */
package the.explorer.quran.app.db.entities

import android.content.Context
import the.explorer.quran.app.apis.HttpClient
import java.io.File
import java.io.Serializable

data class Reciter(
    val id: Int,
    val name: String,
    val language: String,
    val hasBismillah: Boolean
): Serializable {
    private val baseDownloadLink: String
        get() = "${HttpClient.BASE_URL}download_rect_files/${id}"


    val bismillahDownloadLink: String
        get() = "${baseDownloadLink}/bismillah.zip"

    fun getVerseDownloadLink(verse: Verse): String {
        return "${baseDownloadLink}/${getChunkNoOfGivenVerse(verse)}.zip"
    }

    /**
     * Creates the chunk directory as a side effect, then names the file by verse id, chapter
     * number and verse number.
     */
    fun getVerseLocalFile(context: Context, verse: Verse): File {
        File(context.filesDir, "Quran/Recitations/${id}/${getChunkNoOfGivenVerse(verse)}")
            .run {
                this.mkdirs()
                return File(this, "${verse.id}_${verse.chapterNo}_${verse.verseNo}.mp3")
            }
    }

    fun getBismillahLocalFile(context: Context): File {
        File(context.filesDir, "Quran/Recitations/${id}").run {
            this.mkdirs()
            return File(this,  "001001.mp3")
        }
    }


    /**
     * True when the chunk directory exists and lists at least one file; it does not check that
     * every verse in the chunk is present.
     */
    fun versesAreAvailableForGivenChunkNo(context: Context, chunkNo: Int): Boolean {
        File(context.filesDir, "Quran/Recitations/${id}/${chunkNo}").run {
            if (this.exists()) {
                val files = this.list()
                if (!files.isNullOrEmpty()) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Integer division: verse id 25 gives 25 / 10 + 1 = 3, and ids 0 to 9 fall in chunk 1.
     */
    fun getChunkNoOfGivenVerse(verse: Verse): Int {
        return verse.id / 10 + 1
    }

    /**
     * Reverses the chunk mapping: chunk 3 gives 20, the lowest id that maps back to chunk 3.
     */
    fun getFirstVerseIdInChunkNo(chunkNo: Int): Int {
        return (chunkNo - 1) * 10
    }

    override fun toString(): String {
        return name
    }

    override fun equals(other: Any?): Boolean {
        if (this.javaClass != other?.javaClass) {
            return false
        }
        return this.id == (other as Reciter).id
    }

}
