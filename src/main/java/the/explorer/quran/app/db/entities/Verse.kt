/*
 * Holds one stored verse in three Arabic scripts, along with its user note, sync flag and
 * difference list, and turns that note into styled text. preferredVerse picks a script from
 * Settings on each read. isBookmarked scans Settings.bookmarks once and keeps the answer until
 * refreshBookmark clears it, so any change to that list must be followed by that call.
 * getNoteWithClickableReferences finds chapter:verse references in the note and checks them
 * against DatabaseManager. It then attaches tap handlers that open a DataBottomSheet and hand the
 * chosen verse to the caller's suspend callback.
 */
package the.explorer.quran.app.db.entities

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.enums.ArabicScript
import the.explorer.quran.app.interfaces.Jsonable
import the.explorer.quran.app.ui.dialogs.DataBottomSheet
import the.explorer.quran.app.utils.constants.Constants
import the.explorer.quran.app.utils.isNeitherNullNorEmptyNorBlank

open class Verse(
        val id: Int,
        val chapterNo: Int,
        val verseNo: Int,
        val verseSimple: String,
        val verseUthmani: String,
        val verseIndoPak: String,
        val verseWithoutVowels: String,
        val passageNo: Int = -1,
        val hasProstration: Boolean,
        var note: String,
        var isSynced: Boolean,
        var modifiedTimestamp: Long,
        val commaSeparatedDiff: String
) : Jsonable, Serializable {
    /**
     * Cached bookmark state: null means not yet computed, while true or false is returned directly
     * by isBookmarked until refreshBookmark resets it to null.
     */
    private var isVerseBookmarked: Boolean? = null

    /**
     * Zero or below, including the default -1, means the verse has no passage number.
     */
    fun hasPassageNo() = passageNo > 0

    fun hasNote() = note.isNeitherNullNorEmptyNorBlank()

    val preferredVerse: String
        get() = when (Settings.getPreferredArabicScript()) {
            ArabicScript.UTHMANI -> verseUthmani
            ArabicScript.INDO_PAK -> verseIndoPak
            ArabicScript.SIMPLE -> verseSimple
        }

    fun hasDifferences(): Boolean = commaSeparatedDiff.isNeitherNullNorEmptyNorBlank()

    fun getVerseSpecialInfo(context: Context): String {
        val prostrationStr = if (hasProstration) context.getString(R.string.prostration_verse) else ""
        val passageNoStr = if (hasPassageNo()) context.getString(R.string.passage_no, passageNo) else ""

        // The newline is added only when both parts are present, so a verse with one part yields
        // that part alone and one with neither yields an empty string.
        return "${prostrationStr}${if (prostrationStr.isNotEmpty() && passageNoStr.isNotEmpty()) "\n" else ""}${passageNoStr}"
    }

    fun isBookmarked(): Boolean {
        // A cached answer returns early without touching Settings.bookmarks.
        isVerseBookmarked?.apply {
            return this
        }

        // Matches on chapterNo and verseNo rather than id; the first match caches true and
        // returns.
        Settings.bookmarks.forEach { bookmarkData ->
            if (bookmarkData.chapterNo == chapterNo &&
                    bookmarkData.verseNo == verseNo) {
                isVerseBookmarked = true
                return true
            }
        }

        // BELOW THIS LINE WILL ONLY RUN IF ABOVE RETURN DOESN'T GET EXECUTED
        isVerseBookmarked = false

        return false
    }

    fun refreshBookmark() {
        // Makes the next isBookmarked call rescan Settings.bookmarks.
        isVerseBookmarked = null
    }

    fun getNoteWithClickableReferences(context: Context, onJumpToButtonPressed: suspend (Verse) -> Unit): Spannable {
        val spannableString = SpannableString(note)

        if (!hasNote()) {
            return spannableString
        }

        /*
        References look like "chapter:verse", each side having 1 to $surroundedDigitsCount digits.
         */
        val surroundedDigitsCount = 3

        // For the note "see 2:255", the colon at index 5 gives chapter digits "2" at index 4 and
        // verse digits "255" at indices 6 to 8, so both spans cover 4 until 9, the whole
        // reference.
        for (i in 0 until note.length) {
            if (note[i] != ':')
                continue

            var endIndexOfChapterNum = i - 1
            var startIndexOfChapterNum = endIndexOfChapterNum
            // Walks left at most surroundedDigitsCount places, so "1234:5" reads only "234" as the
            // chapter; it stops one before the first digit, which the increment below corrects.
            for (j in 0 until surroundedDigitsCount) {
                if (startIndexOfChapterNum >= 0 && startIndexOfChapterNum < note.length && note[startIndexOfChapterNum].isDigit()) {
                    --startIndexOfChapterNum
                } else {
                    break
                }
            }

            // Didn't find any digits surrounding
            if (startIndexOfChapterNum == endIndexOfChapterNum) {
                continue
            }
            ++startIndexOfChapterNum

            // Only digits were collected and there are at most three, so toInt cannot fail here.
            val chapterNo = note.substring(startIndexOfChapterNum, endIndexOfChapterNum + 1).toInt()
            // Invalid chapter number
            if (chapterNo !in 1..Constants.TOTAL_CHAPTERS) {
                continue
            }

            var startIndexOfVerseNum = i + 1
            endIndexOfChapterNum = startIndexOfVerseNum
            // endIndexOfChapterNum is reused as the exclusive end of the verse digits, so after
            // this loop it marks the end of the whole reference and bounds both spans.
            for (j in 0 until surroundedDigitsCount) {
                if (endIndexOfChapterNum >= 0 && endIndexOfChapterNum < note.length && note[endIndexOfChapterNum].isDigit()) {
                    ++endIndexOfChapterNum
                } else {
                    break
                }
            }

            // Didn't find any digits surrounding
            if (endIndexOfChapterNum == startIndexOfVerseNum) {
                continue
            }

            val verseNo = note.substring(startIndexOfVerseNum, endIndexOfChapterNum).toInt()

            // Invalid verse number
            if (verseNo < 1 || verseNo > DatabaseManager.INSTANCE.loadChapter(chapterNo).totalVerses) {
                continue
            }

            // The verse and its enabled translations are loaded while the text is built, so the
            // click handler only displays data it already holds.
            val verseWrapper = DatabaseManager.INSTANCE.loadVerseOfChapterWithEnabledTranslations(chapterNo, verseNo)

            spannableString.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            DataBottomSheet(context).apply {
                                title = verseWrapper.verse.toReference()
                                verse = verseWrapper.verse
                                data = verseWrapper.getReadableEnabledTranslations(context)
                                actionName = context.getString(R.string.id_jump_to_verse)
                                // The callback is a suspend function, so it is launched in a new
                                // coroutine on the main dispatcher when the sheet's action fires.
                                action = {
                                    CoroutineScope(Dispatchers.Main).launch {
                                        onJumpToButtonPressed.invoke(verseWrapper.verse)
                                    }
                                }
                            }.show()
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            // Replaces the default link styling without calling super, so only the
                            // underline is set here and the colour comes from the
                            // ForegroundColorSpan below.
                            ds.isUnderlineText = true
                        }
                    }, startIndexOfChapterNum, endIndexOfChapterNum, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_or_accent)),
                    startIndexOfChapterNum,
                    endIndexOfChapterNum,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        return spannableString
    }

    override fun toString(): String {
        // Gives the bare reference, e.g. "(2:255)".
        return "($chapterNo:$verseNo)"
    }

    override fun equals(other: Any?): Boolean {
        // Equality needs the same runtime class and id, so a Verse and a VerseWithChapter with the
        // same id are not equal.
        if (javaClass != other?.javaClass) return false

        return id == (other as Verse).id
    }

    // Only fields that never change for a stored verse, so the hash stays put while its note,
    // sync state or bookmark change.
    override fun hashCode(): Int {
        var result: Int = id
        result = 31 * result + chapterNo
        result = 31 * result + verseNo
        result = 31 * result + verseSimple.hashCode()
        result = 31 * result + verseUthmani.hashCode()
        result = 31 * result + verseIndoPak.hashCode()
        result = 31 * result + verseWithoutVowels.hashCode()
        result = 31 * result + passageNo
        result = 31 * result + hasProstration.hashCode()
        result = 31 * result + commaSeparatedDiff.hashCode()
        return result
    }

    /**
     * Writes the note keyed by the verse id, with a fixed empty note_id and a fixed status of 1.
     */
    override fun toJSON(): JSONObject {
        return JSONObject().apply {
            put("note", note)
            put("verse_id", id)
            put("note_id", "")
            put("status", 1)
        }
    }
}
