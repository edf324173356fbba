/*
 * Each colon in the note is a candidate reference: up to three digits are read on each side, the
 * chapter must lie in 1..TOTAL_CHAPTERS and the verse within that chapter's totalVerses, and only
 * then is the verse loaded with its enabled translations. When hasNote() is false the note is
 * passed on unstyled. Clicking a reference opens a DataBottomSheet for the preloaded verse with a
 * jump action.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.ui.dialogs.DataBottomSheet
import the.explorer.quran.app.utils.constants.Constants

/**
 * Builds the verse note with clickable "chapter:verse" references and hands it over on the main dispatcher.
 */
internal suspend fun VerseClickHandler.loadNoteSpans(chapter: VerseWithChapter, dataBottomSheet: Ref.ObjectRef<DataBottomSheet>) {
    val noteSpans = Ref.ObjectRef<Spannable>()
    val item = chapter as Verse
    // With no context the function returns early and SetNoteSpans is never invoked.
    val context: Context = fragment.context ?: return
    val spannable = SpannableString(item.note)
    if (!item.hasNote()) {
        noteSpans.element = spannable
    } else {
        for (i in 0 until item.note.length) {
            // Find clickable text span by corresponding colon
            if (item.note[i] != ':') continue

            // Walk left from the colon over at most three digits; s ends one before the first
            // digit, so "see 2:255" with the colon at 5 gives start 4 and chapter 2.
            var s = i - 1
            var numLength = 0
            // Find the number before colon
            while (numLength < 3 && s >= 0 && s < item.note.length && Character.isDigit(item.note[s])) {
                s--
                numLength++
            }
            // Not a number, continue loop
            if (s == i - 1) continue
            val start = s + 1
            val chapterNumber = item.note.substring(start, i).toInt()
            // Out-of-range chapters such as 999 are left unstyled.
            if (chapterNumber !in 1..Constants.TOTAL_CHAPTERS) continue

            numLength = 0
            // Walk right from the colon; s ends one past the last digit read, so "2:255" gives
            // verse 255, and "2:2555" is also read as 255 because the walk stops after three
            // digits.
            s = i + 1
            // Find the number after colon
            while (numLength < 3 && s >= 0 && s < item.note.length && Character.isDigit(item.note[s])) {
                s++
                numLength++
            }
            // Not a number, continue loop
            if (s == i + 1) continue
            val verseNumber = item.note.substring(i + 1, s).toInt()
            // Two database lookups are made for each accepted reference, both here before the
            // switch to Main.
            val chapter1 = DatabaseManager.INSTANCE.loadChapter(chapterNumber)
            if (verseNumber !in 1..chapter1.totalVerses) continue
            val verse: VerseWrapper = DatabaseManager.INSTANCE.loadVerseOfChapterWithEnabledTranslations(chapterNumber, verseNumber)
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val dataBottomSheet = DataBottomSheet(context)
                    dataBottomSheet.setTitle(verse.verse.toReference())
                    dataBottomSheet.setVerse(verse.verse)
                    dataBottomSheet.setData(verse.getReadableEnabledTranslations(context))
                    dataBottomSheet.setActionName(context.getString(R.string.id_jump_to_verse))
                    dataBottomSheet.setAction(JumpToVerseAction(this@loadNoteSpans, verse))
                    dataBottomSheet.show()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = true
                }
            }
            // Both spans cover start until s, which is the whole "2:255" text from the first
            // chapter digit through the last verse digit, so the colon is styled too.
            spannable.setSpan(clickableSpan, start, s, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_or_accent)), start, s, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        noteSpans.element = spannable
    }
    withContext(Dispatchers.Main, SetNoteSpans(this, dataBottomSheet, noteSpans))
}
