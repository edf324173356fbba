package the.explorer.quran.app.db.entities

import android.content.Context
import java.io.Serializable
import the.explorer.quran.app.R
import the.explorer.quran.app.interfaces.OverlayItem
import the.explorer.quran.app.utils.Utils

data class Chapter(val id: Int,
                   val chapterNo: Int,
                   val name: String,
                   val type: String,
                   val doesNotHaveBismillah: Boolean,
                   val alphaArabicName: String,
                   val englishName: String,
                   val revelationOrder: Int,
                   val totalPassages: Int,
                   val totalVerses: Int,
                   val partNo: Int) : OverlayItem, Serializable {

    /**
     * Only the exact, case-sensitive value "Meccan" counts; every other type, including an empty
     * one, is treated as Medinan.
     */
    private val isMeccan: Boolean
        get() = this.type == "Meccan"

    // Method to get relevant type image resource ID
    fun getChapterTypeImageResId(): Int {
        return if (isMeccan)
            R.drawable.ic_type_meccan
        else
            R.drawable.ic_type_medinan
    }

    // Method to get chapter details e.g. type, total verses
    fun getChapterDetails(context: Context): String {
        // With totalPassages 7 and totalVerses 286 this gives "<type label>, 7 <rukus label>, 286
        // <verses label>", with each label taken from the context's string resources.
        return "${context.getString(if (isMeccan) R.string.id_makki else R.string.id_madni)}, $totalPassages ${context.getString(R.string.id_rukus)}, $totalVerses ${context.getString(R.string.id_verses)}"
    }

    // Returns chapter number and name, e.g.
    // 1 - الفاتحة
    // 2 - البقرة
    override fun toString(): String {
        return "$chapterNo - $alphaArabicName"
    }

    /**
     * Check whether two chapters are equal,
     *
     * @param other - other chapter to check with
     * @return true - if equal otherwise false
     */
    override fun equals(other: Any?): Boolean {
        // Only id decides equality, so two chapters with the same id are equal even when their
        // other fields differ.
        if (other == null || javaClass != other.javaClass) return false
        val chapter = other as Chapter?
        return this.id == chapter!!.id
    }

    override fun hashCode(): Int {
        return id
    }

    companion object {

        /**
         * Get image resource ID by chapter instance.
         *
         * @param context - Activity or App Context
         * @param chapter - chapter to get resource from
         * @param usePng  - determine whether to use PNG or SVG
         * @return found resource id
         */
        fun getChapterImageResId(context: Context, chapter: Chapter, usePng: Boolean = true): Int {
            // Only chapterNo is used, so any chapter with the same number resolves to the same
            // image.
            return getChapterImageResId(context, chapter.chapterNo, usePng)
        }

        /**
         * Get image resource ID by chapter number.
         *
         * @param context   - Activity or App Context
         * @param chapterNo - which chapter to get resource for
         * @param usePng    - determine whether to use PNG or SVG
         * @return found resource id
         */
        fun getChapterImageResId(context: Context, chapterNo: Int, usePng: Boolean = true): Int {
            // The resource name is built from the chapter number. For chapter 2 it is
            // "img_chapter_png_2" when usePng is true and "img_chapter_2" when it is false.
            return Utils.getImageResourceByName(context, "img_chapter_" + (if (usePng) "png_" else "") + chapterNo)
        }
    }
}
