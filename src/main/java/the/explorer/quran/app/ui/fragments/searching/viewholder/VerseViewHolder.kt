/*
 * Binds one verse row of a search result inside an expandable list, setting last-child styling,
 * bookmark and note icons, the reference, the highlighted text with Arabic or translation fonts,
 * and a tap callback. Tapping the note icon loads the verse on a background coroutine. It then
 * scans the note for "chapter:verse" references and turns each valid one into an underlined,
 * coloured clickable span. Back on the main thread it fills and shows a bottom sheet. Its edit
 * action opens the note editor, and an OK result stores the new note on the item and calls bind
 * again to refresh the row.
 */
package the.explorer.quran.app.ui.fragments.searching.viewholder

import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.enums.ArabicScript
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.helper.LoginSnackbarManager
import the.explorer.quran.app.ui.activities.AddUpdateNoteActivity
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.dialogs.DataBottomSheet
import the.explorer.quran.app.ui.fragments.searching.dataholder.SearchedItem
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.utils.Utils
import the.explorer.quran.app.utils.constants.Constants
import the.explorer.quran.app.utils.isNullOrEmptyOrBlank

class VerseViewHolder(v: View) : ChildViewHolder(v) {

    /**
     * Each view is looked up once per holder, and the !! makes construction fail if the row layout
     * lacks any of these ids.
     */
    private val bookmarkView: View = v.findViewById<View>(R.id.sv_bookmarkView)!!
    private val referenceView: QTextView = v.findViewById<QTextView>(R.id.referenceView)!!
    private val noteView: View = v.findViewById<View>(R.id.sv_noteView)!!
    private val verseTextView: QTextView = v.findViewById<QTextView>(R.id.sv_verseTextView)!!
    private val divider: View = v.findViewById<View>(R.id.divider)!!

    /**
     * Pixel value from Utils.toPixel for 10f, computed once, used as the bottom margin of the last
     * child in a group.
     */
    private val bottomMarginForLastItem = Utils.toPixel(v.context, 10f).toInt()

    /**
     * Called with the row's chapter and verse numbers on tap; while null, taps do nothing.
     */
    var itemClickListener: ((chapterNo: Int, verseNo: Int) -> Unit)? = null

    fun bind(item: SearchedItem, isQuran: Boolean) {

        // Holders are recycled, so both branches set background, divider and margins; otherwise a
        // row could keep the last-child look of an earlier item.
        if (item.isLast()) {
            itemView.setBackgroundResource(R.drawable.verse_child_last_item_bg)
            divider.visibility = View.GONE
            (itemView.layoutParams as RecyclerView.LayoutParams).setMargins(0, 0, 0, bottomMarginForLastItem)
        } else {
            itemView.setBackgroundResource(R.color.white)
            divider.visibility = View.VISIBLE
            (itemView.layoutParams as RecyclerView.LayoutParams).setMargins(0, 0, 0, 0)
        }

        bookmarkView.visibility = if (item.isBookmarked()) View.VISIBLE else View.GONE

        // A null, empty or blank note hides the icon, and the listener is cleared so a reused
        // holder cannot open a previous item's note.
        if (isNullOrEmptyOrBlank(item.note())) {
            noteView.visibility = View.GONE
            noteView.setOnClickListener(null)
        } else {
            noteView.visibility = View.VISIBLE
            noteView.setOnClickListener {
                // The cast assumes the row lives in a BaseActivity, whose startActivityForResult
                // callback and showSnackbar are used below.
                val baseActivity = itemView.context as BaseActivity
                DataBottomSheet(baseActivity)
                    .also { dialog ->
                        CoroutineScope(Dispatchers.Default).launch {

                            // The dialog text comes from the verse freshly loaded from the
                            // database, not from the item's own note.
                            val verse = DatabaseManager.INSTANCE.loadVerse(item.chapterNo(), item.verseNo())

                            // Stops the coroutine without showing anything if the view has no
                            // context.
                            val context = itemView.context ?: return@launch

                            val spannableText = SpannableString(verse.note).also { spannable ->

                                if (!verse.hasNote()) return@also

                                // References look like "chapter:verse", each part up to 3 digits
                                var colonIndex = 0
                                // Walks the note looking for colons. Take "see 2:255": the colon
                                // is at index 5 and the backward scan finds the digit "2" at index
                                // 4. After the forward scan, the span covers indices 4 up to 9, so
                                // the text "2:255" is linked.
                                while (colonIndex < verse.note.length) {
                                    if (verse.note[colonIndex] == ':') {
                                        val chapterEnd = colonIndex - 1
                                        var chapterStart = chapterEnd
                                        var digitCount = 0
                                        // Reads at most three digits leftwards from just before
                                        // the colon. In "1234:5" only "234" becomes the chapter
                                        // number.
                                        while (digitCount < 3 && chapterStart >= 0 && chapterStart < verse.note.length
                                            && verse.note[chapterStart].isDigit()) {
                                            chapterStart--
                                            digitCount++
                                        }

                                        // If no digit precedes the colon, chapterStart never
                                        // moved, so the colon is skipped by the increment at the
                                        // end of the loop.
                                        if (chapterStart != chapterEnd) {
                                            chapterStart++
                                            val chapterNo = verse.note.substring(chapterStart, chapterEnd + 1).toInt()

                                            // A chapter outside 1..TOTAL_CHAPTERS is not linked,
                                            // and scanning resumes after the colon.
                                            if (chapterNo >= 1 && chapterNo <= Constants.TOTAL_CHAPTERS) {
                                                // Moves past the colon, so even the early continue
                                                // below cannot revisit the same colon and loop
                                                // forever.
                                                colonIndex++
                                                var verseEnd = colonIndex
                                                digitCount = 0
                                                while (digitCount < 3 && verseEnd >= 0 && verseEnd < verse.note.length
                                                    && verse.note[verseEnd].isDigit()) {
                                                    verseEnd++
                                                    digitCount++
                                                }

                                                // A colon with no digits after it, as in "2: ", is
                                                // skipped.
                                                if (verseEnd == colonIndex) continue

                                                val verseNo = verse.note.substring(colonIndex, verseEnd).toInt()

                                                // Each candidate costs a chapter lookup. A verse
                                                // number of zero or beyond that chapter's verse
                                                // count is not linked.
                                                if (verseNo < 1 || verseNo > DatabaseManager.INSTANCE.loadChapter(chapterNo).totalVerses) continue

                                                // The verse and its enabled translations are loaded
                                                // here on the background thread and captured by the
                                                // span, so a click needs no further lookup.
                                                val wrapper = DatabaseManager.INSTANCE.loadVerseOfChapterWithEnabledTranslations(chapterNo, verseNo)

                                                val clickableSpan = object : ClickableSpan() {
                                                    override fun onClick(widget: View) {
                                                        DataBottomSheet(context)
                                                            .also { sheet ->
                                                                sheet.setTitle(wrapper.verse.toReference())
                                                                sheet.setVerse(wrapper.verse)
                                                                sheet.setData(wrapper.getReadableEnabledTranslations(context))
                                                                sheet.setActionName(context.getString(R.string.id_jump_to_verse))
                                                                // Jumping dismisses the outer note dialog and
                                                                // broadcasts the jump. The cast requires the host to
                                                                // be a HomeActivity.
                                                                sheet.setAction {
                                                                    CoroutineScope(Dispatchers.Main).launch {
                                                                        withContext(Dispatchers.Main) {
                                                                            dialog.dismiss()
                                                                            Utils.jumpToVerseLocalBroadcast(baseActivity as HomeActivity, wrapper.verse)
                                                                        }
                                                                    }
                                                                }
                                                            }.show()
                                                    }

                                                    override fun updateDrawState(ds: TextPaint) {
                                                        // Not calling super skips ClickableSpan's default
                                                        // link colour, so the colour comes from the
                                                        // ForegroundColorSpan added next.
                                                        ds.isUnderlineText = true
                                                    }
                                                }
                                                // The end index is exclusive, so verseEnd, one past
                                                // the last verse digit, ends the span right after
                                                // the reference.
                                                spannable.setSpan(clickableSpan, chapterStart, verseEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                                                spannable.setSpan(
                                                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_or_accent)),
                                                    chapterStart,
                                                    verseEnd,
                                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                                )
                                                // colonIndex now points at the first verse digit,
                                                // and the following iterations step over those
                                                // digits because they are not colons.
                                                continue
                                            }
                                        }
                                    }
                                    colonIndex++
                                }
                            }

                            // Views and dialogs must be touched on the main thread, so the
                            // finished text is handed over here.
                            withContext(Dispatchers.Main) {
                                dialog.setTitle(verse.toReference())
                                dialog.setData(spannableText)
                                dialog.setActionName(baseActivity.getString(R.string.edit_note))
                                dialog.setAction {
                                    Intent(baseActivity, AddUpdateNoteActivity::class.java).also { intent ->
                                        intent.putExtra("VERSE", verse as Serializable)

                                        // The result arrives in the lambda passed to
                                        // BaseActivity's startActivityForResult; nothing happens
                                        // unless the result is OK and carries data.
                                        baseActivity.startActivityForResult(intent, 32473) { _, resultCode, data ->
                                            if (resultCode == Activity.RESULT_OK && data != null) {
                                                if (Utils.isLoggedIn()) {
                                                    // The returned intent's action tells a saved note
                                                    // apart from a deleted one, and the snackbar message
                                                    // is chosen from that.
                                                    baseActivity.showSnackbar(if (data.action == "RET_ACTION_NOTE_SAVED") R.string.note_saved else R.string.note_deleted)
                                                } else {
                                                    // When not logged in, a login snackbar is shown
                                                    // instead, given a retry lambda that reports whether
                                                    // the note was saved.
                                                    LoginSnackbarManager(baseActivity).apply {
                                                        setRetryActionAfterUserReload { (data.action == "RET_ACTION_NOTE_SAVED") }
                                                        show()
                                                    }
                                                }

                                                /** Updating the note ui to new note or remove it **/
                                                item.setNote(data.getStringExtra("RET_DATA_NOTE_IN_VERSE") ?: "")
                                                // Rebinding with the updated item shows or hides the
                                                // note icon. A missing extra becomes "", which hides
                                                // it.
                                                bind(item, isQuran)
                                            }
                                        }
                                    }
                                }
                                dialog.show()
                            }
                        }
                    }
            }

        }


        referenceView.text = item.reference()

        verseTextView.also {
            it.text = item.highlightedText()

            // The isQuran flag picks the Arabic or the translation styling; both branches set font
            // and size, so recycled rows never keep the other style.
            if (isQuran)
                it.apply {
                    QTextView.prepareForArabicContent(this)
                    val arabicScriptInUse = Settings.getPreferredArabicScript()
                    // Uthmani and Indo-Pak scripts share the traditional Arabic font, and the
                    // simple script uses ME_QURAN.
                    val arabicFont = when (arabicScriptInUse) {
                        ArabicScript.UTHMANI, ArabicScript.INDO_PAK -> Font.TRADITIONAL_ARABIC
                        ArabicScript.SIMPLE -> Font.ME_QURAN
                    }
                    setFont(arabicFont)
                    // The size adds the font's offset to the preferred Arabic size. A preference
                    // of 24 with an offset of 2 would give 26sp.
                    setTextSizeInSp(Settings.getPreferredArabicFontSize(context) + arabicFont.offset)
                }
            else
                it.apply {
                    QTextView.prepareForTranslationContent(this)
                    setFont(Font.HELVETICA_NEUE_PRO_LT)
                    setTextSizeInSp(Settings.getPreferredTranslationFontSize(context))
                }

        }

        // Item click
        itemView.setOnClickListener {
            // Reads chapter and verse from the item captured at this bind, so a rebind replaces
            // the listener with the new item's values.
            itemClickListener?.invoke(item.chapterNo(), item.verseNo())
        }
    }
}
