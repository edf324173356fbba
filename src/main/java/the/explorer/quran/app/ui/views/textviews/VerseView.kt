/*
 * Shows one or more verses as a single styled Arabic text, with each verse followed by a small
 * numbered end mark, and turns taps on that text into verse and word selections. The setVersesIn
 * methods rebuild the spannable and its character-range tables, then reset() puts that text on
 * screen. Touch handling from setWordTappedCallback maps a tap offset to a word by scanning for
 * whitespace, and to a verse through the stored ranges. It then reports the word index and
 * highlights the word, while a 700 ms hold in multi-verse mode opens the options sheet instead.
 * Taps on end marks go through ClickableSpans and LinkMovementMethod and report screen
 * coordinates. originalText and paragraphModeList are written by setVerses and read by all touch
 * code, and every highlight is drawn on a fresh copy of originalText.
 */
package the.explorer.quran.app.ui.views.textviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.enums.ArabicScript
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.helper.CustomTypefaceSpan
import the.explorer.quran.app.listeners.VerseViewOptionsListener
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.fragments.BaseFragment

class VerseView : ArabicTextView {
    /**
     * Replaced on each setVerses call, and its size alone decides paragraph mode.
     */
    private val verses = mutableListOf<VerseWithChapter>()
    /**
     * Invoked from an end mark's ClickableSpan with the mark's screen coordinates; while it is
     * null, those taps do nothing.
     */
    var verseEndMarkTappedCallback: ((verse: VerseWithChapter, xPos: Int, yPos: Int) -> Unit)? =
        null
    /**
     * The text exactly as setVerses built it, with no highlight, which reset() shows again. It
     * stays null until setVerses has run.
     */
    private var originalText: SpannableString? = null
    /**
     * One entry per verse with its character range in originalText, used by the touch code to map
     * a tapped word back to its verse.
     */
    private val paragraphModeList = mutableListOf<ParagraphModeDTO>()
    var verseViewOptionsListener: VerseViewOptionsListener? = null
    /**
     * JvmName gives this function a JVM name distinct from the property's generated setter, whose
     * signature would otherwise clash because nullability is erased on the JVM.
     */
    @JvmName("setVerseViewOptionsListenerValue") fun setVerseViewOptionsListener(listener: VerseViewOptionsListener) { verseViewOptionsListener = listener }
    /**
     * Renamed on the JVM for the same reason as the listener setter above.
     */
    @JvmName("setVerseEndMarkTappedCallbackFunction") fun setVerseEndMarkTappedCallback(callback: (verse: VerseWithChapter, xPos: Int, yPos: Int) -> Unit) { verseEndMarkTappedCallback = callback }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setVersesInBackgroundThread(baseFragment: BaseFragment, vararg verses: VerseWithChapter) {
        // The spannable is built and assigned on the UI thread, together with the lists that
        // touch handling reads.
        baseFragment.runOnUiThread {
            setVerses(*verses)
            // setVerses only stores the new text, so without reset() the view would keep the old
            // text while the touch code already reads the new ranges.
            reset()
        }
    }

    /**
     * Synchronous variant for callers that are already on the UI thread, with the same
     * build-then-reset order.
     */
    fun setVersesInUiThread(vararg verses: VerseWithChapter) {
        setVerses(*verses)
        reset()
    }

    private fun setVerses(vararg verses: VerseWithChapter) {
        // Both lists are cleared first, so no range from an earlier text can survive into the new
        // one.
        this.paragraphModeList.clear()
        this.verses.clear()
        // The verses are filled in before the loop because isInParagraphMode(), called for each
        // row, reads their count.
        this.verses.addAll(verses)
        val sb = StringBuilder()
        val locale = Locale.forLanguageTag("ar")
        val verseEndingMarkList = mutableListOf<VerseEndingMarkDTO>()
        for (verse in this.verses) {
            // sb.lastIndex is -1 on the first pass, so startingIndex + 1 is always the offset at
            // which this row starts in the final string.
            val startingIndex = sb.lastIndex
            val verseRow = StringBuilder()
            verseRow.append(verse.preferredVerse)
                .append(" ")
                .append(if (verse.hasNote() && isInParagraphMode()) context.getString(R.string.clip) else "")
            // A verse with id -1 gets no end mark, and therefore no size, font, colour or
            // clickable span.
            if (verse.id != -1) {
                val idString = String.format(locale, "%d", verse.verseNo)
                verseRow.append('\ufd3f')
                    .append(idString)
                    .append('\ufd3e')
                val verseString = verseRow.toString()
                val startingIdIndexStart =
                    startingIndex + 1 + verseString.indexOf('\ufd3f')
                val startingIdIndexEnd =
                    startingIndex + 2 + verseString.indexOf('\ufd3e')
                verseEndingMarkList.add(
                    VerseEndingMarkDTO(
                        verse,
                        startingIdIndexStart,
                        startingIdIndexEnd
                    )
                )
            }
            // The trailing space keeps the word scans from running from one verse into the next.
            verseRow.append(" ")
            sb.append(verseRow.toString())
            paragraphModeList.add(ParagraphModeDTO(verse, startingIndex + 1, sb.lastIndex))
        }
        val verseText = SpannableString(sb.toString())
        // Spans can only be attached once the whole string exists, because a SpannableString's
        // characters are fixed.
        for (verseEndingMark in verseEndingMarkList) {
            val verse = verseEndingMark.verse
            verseText.setSpan(
                RelativeSizeSpan(0.4f),
                verseEndingMark.endingMarkStart,
                verseEndingMark.endingMarkEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            verseText.setSpan(
                CustomTypefaceSpan(context, Font.ME_QURAN),
                verseEndingMark.endingMarkStart,
                verseEndingMark.endingMarkEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )

            // Only these verses get a clickable mark. Its onClick fires only after
            // setWordTappedCallback has installed LinkMovementMethod.
            if (verse.hasPassageNo() || verse.hasProstration) {
                verseText.setSpan(
                    object : ClickableSpan() {
                        // Converts the mark's position in the layout into screen coordinates for
                        // the callback.
                        override fun onClick(widget: View) {
                            val textView = widget as TextView
                            val tvRect = Rect()
                            val spanned = textView.text as SpannableString

                            val layout = textView.layout

                            val spanStart = spanned.getSpanStart(this)
                            val spanEnd = spanned.getSpanEnd(this)

                            // getPrimaryHorizontal gives x inside the layout; in right-to-left
                            // text endX can be smaller than startX.
                            val startX = layout.getPrimaryHorizontal(spanStart).toInt()
                            val endX = layout.getPrimaryHorizontal(spanEnd).toInt()

                            val startLine = layout.getLineForOffset(spanStart)
                            val endLine = layout.getLineForOffset(spanEnd)
                            // A mark that wraps onto a second line has no single width, which the
                            // midpoint step below accounts for.
                            val multiline = startLine != endLine

                            // Fills the rect with the start line's bounds in layout coordinates;
                            // the code then adds screen offsets to its left edge.
                            layout.getLineBounds(startLine, tvRect)

                            val coords = intArrayOf(0, 0)
                            textView.getLocationOnScreen(coords)
                            // Layout y becomes screen y by adding the view's screen top and top
                            // padding and subtracting the vertical scroll.
                            val y = coords[1] - textView.scrollY + textView.compoundPaddingTop

                            tvRect.top += y
                            tvRect.bottom += y

                            // The same conversion horizontally, starting from the mark's start x.
                            tvRect.left += coords[0] + startX + textView.compoundPaddingLeft - textView.scrollX
                            tvRect.right = tvRect.left + endX - startX

                            // Example: startX 300 and endX 260 in right-to-left text, screen left
                            // 0, left padding 16 and no scroll give left 316, right 276 and xPos
                            // 296, the middle of the mark whichever way round the edges are.
                            var xPos = (tvRect.left + tvRect.right) / 2
                            if (multiline) {
                                // For a wrapped mark the start edge is used instead of a midpoint.
                                xPos = tvRect.left
                            }

                            // The top of the start line, so callers get the upper edge of the
                            // mark.
                            val yPos = tvRect.top

                            verseEndMarkTappedCallback?.invoke(
                                verseEndingMark.verse, xPos, yPos
                            )
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            // Keeps the link underline off the mark while the rest of
                            // ClickableSpan's drawing still applies.
                            ds.isUnderlineText = false
                        }
                    },
                    verseEndingMark.endingMarkStart,
                    verseEndingMark.endingMarkEnd,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            // Prostration takes precedence over a passage number when both apply; all other marks
            // are black.
            val color = baseActivity.getResColor(
                when {
                    verse.hasProstration -> R.color.prostration_end_mark_color
                    verse.hasPassageNo() -> R.color.passage_end_mark_color
                    else -> R.color.black
                }
            )
            verseText.setSpan(
                ForegroundColorSpan(color),
                verseEndingMark.endingMarkStart,
                verseEndingMark.endingMarkEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // The text is only stored here; a caller must call reset() to display it.
        originalText = verseText
    }

    /**
     * Installs LinkMovementMethod, which the end-mark ClickableSpans need, and a touch listener
     * that handles word taps on ACTION_UP and long presses in paragraph mode.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setWordTappedCallback(callback: (verse: VerseWithChapter, startingIndexOfWord: Int) -> Unit) {
        this.movementMethod = LinkMovementMethod.getInstance()
        // These locals are captured by the listener and its timer tasks and persist across that
        // listener's events; each call creates a fresh pair.
        var timer: Timer? = null
        var isLongClickDetected = false
        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(textView: View, event: MotionEvent): Boolean {
                // All the lookups below read originalText and paragraphModeList, so a touch before
                // any setVerses call throws.
                if (originalText == null) {
                    throw Exception("Call setVerses() function before calling setWordTappedCallBack()")
                }
                // Only multi-verse text gets a long press; with a single verse no timer is
                // scheduled.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (isInParagraphMode()) {
                        // The coordinates are copied into locals because the task reads them 700
                        // ms later.
                        val x = event.x
                        val y = event.y
                        timer = Timer()
                        // The TimerTask runs on the Timer's own thread, so the tapped verse is
                        // looked up and its options shown on the UI thread.
                        timer!!.schedule(object : TimerTask() {
                            override fun run() {
                                // Set on the Timer thread as soon as the delay ends, whether or
                                // not a word is found, so the next ACTION_UP is swallowed.
                                isLongClickDetected = true
                                baseActivity.runOnUiThread {
                                    val offsetForPosition = getOffsetForPosition(x, y)
                                    // An offset outside the text leads to no sheet, although the
                                    // flag is already set.
                                    if (offsetForPosition in 0..originalText!!.lastIndex) {
                                        val tappedChar = originalText!![offsetForPosition]
                                        when {
                                            tappedChar.isWhitespace() || tappedChar.toString()
                                                .isEmpty() || tappedChar == '\ufd3f' || tappedChar == '\ufd3e' || tappedChar.isDigit() -> {
                                            }
                                            else -> {
                                                // Same word-boundary scan as in the ACTION_UP branch
                                                // below.
                                                var startingIndex = offsetForPosition
                                                while (--startingIndex >= 0) {
                                                    if (originalText!![startingIndex].toString()
                                                            .isBlank()
                                                    ) {
                                                        break
                                                    }
                                                }
                                                startingIndex++
                                                var endingIndex = offsetForPosition
                                                while (++endingIndex <= originalText!!.lastIndex) {
                                                    if (originalText!![endingIndex].toString()
                                                            .isBlank()
                                                    ) {
                                                        break
                                                    }
                                                }
                                                // Opens the sheet for the verse whose range contains
                                                // both ends of the held word.
                                                for (item in paragraphModeList) {
                                                    if (startingIndex in (item.startingIndex until item.endingIndex)
                                                        && endingIndex in (item.startingIndex until item.endingIndex)
                                                    ) {
                                                        var start = item.startingIndex
                                                        val end = item.endingIndex

                                                        while (start < end) {
                                                            if (originalText!![start].isWhitespace()) {
                                                            } else if (start in (0 until startingIndex)) {
                                                            } else if (start in (startingIndex until endingIndex)
                                                            ) {
                                                                break
                                                            } else if (start >= endingIndex) {
                                                                break
                                                            }
                                                            start++
                                                        }
                                                        val selectedVerse = item.verse
                                                        baseActivity.runOnUiThread {
                                                            showVerseOptions(selectedVerse)
                                                        }
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }, 700)
                    }
                } else {
                    // Every event other than ACTION_DOWN, including any move, cancels a pending
                    // long press, so a finger that moves or lifts within 700 ms never opens the
                    // sheet.
                    timer?.cancel()
                }

                if (event.action == MotionEvent.ACTION_UP) {
                    // A finished long press consumes the up event, so no word tap or span click
                    // follows it, and the flag is cleared for the next gesture.
                    if (isLongClickDetected) {
                        isLongClickDetected = false
                        return true
                    }
                    val offsetForPosition = getOffsetForPosition(event.x, event.y)
                    if (offsetForPosition in 0..originalText!!.lastIndex) {
                        val tappedChar = originalText!![offsetForPosition]
                        // Whitespace, the two mark characters and digits (isDigit is true for any
                        // Unicode decimal digit) return false. The event then reaches TextView's
                        // own handling, where LinkMovementMethod can fire the end mark's
                        // ClickableSpan.
                        return when {
                            tappedChar.isWhitespace() || tappedChar.toString()
                                .isEmpty() || tappedChar == '\ufd3f' || tappedChar == '\ufd3e' || tappedChar.isDigit() -> {
                                false
                            }
                            else -> {
                                // The backward scan stops on a blank character or below 0, and the
                                // increment moves onto the word's first character. The forward
                                // scan stops at the next blank or at the length, giving an
                                // exclusive end. Example: in "ab cd" a tap at offset 3 gives start
                                // 3 and end 5.
                                var startingIndex = offsetForPosition
                                while (--startingIndex >= 0) {
                                    if (originalText!![startingIndex].toString().isBlank()) {
                                        break
                                    }
                                }
                                startingIndex++
                                var endingIndex = offsetForPosition
                                while (++endingIndex <= originalText!!.lastIndex) {
                                    if (originalText!![endingIndex].toString().isBlank()) {
                                        break
                                    }
                                }
                                // A word whose two ends fall in no single verse range still
                                // returns true below, without a callback or highlight.
                                for (item in paragraphModeList) {
                                    if (startingIndex in (item.startingIndex until item.endingIndex)
                                        && endingIndex in (item.startingIndex until item.endingIndex)
                                    ) {
                                        // Counts whitespace characters from the verse start up to
                                        // the word, which gives a zero-based word index when words
                                        // are separated by single spaces. Example: in the verse
                                        // "aa bb cc", tapping "cc" counts the spaces at 2 and 5,
                                        // giving 2.
                                        var wordNumber = 0
                                        var index = item.startingIndex
                                        val end = item.endingIndex
                                        while (index < end) {
                                            if (originalText!![index].isWhitespace()) {
                                                wordNumber++
                                            } else if (index in (0 until startingIndex)) {
                                            } else if (index in (startingIndex until endingIndex)
                                            ) {
                                                break
                                            } else if (index >= endingIndex) {
                                                break
                                            }
                                            index++
                                        }

                                        val selectedVerse = item.verse
                                        // Example: commaSeparatedDiff "2,5" with wordNumber 4
                                        // gives c = 1 from entry 2, skips entry 5, and yields 5.
                                        // Every entry must parse as an integer, or toInt throws.
                                        if (selectedVerse.hasDifferences() &&
                                            Settings.getPreferredArabicScript() == ArabicScript.UTHMANI
                                        ) {
                                            val list = selectedVerse.commaSeparatedDiff.split(',')
                                            // Shift by the position of the last difference at or before the tapped word
                                            var c = 0
                                            for (i in list.indices) {
                                                if (list[i].toInt() <= wordNumber) {
                                                    c = i + 1
                                                }
                                            }
                                            wordNumber += c
                                        }
                                        // The callback runs before the highlight is shown.
                                        callback.invoke(selectedVerse, wordNumber)
                                        // The highlight goes on a copy, so originalText stays
                                        // plain and each tap replaces the previous highlight
                                        // instead of adding to it.
                                        val spannableString = SpannableString(originalText)
                                        spannableString.setSpan(
                                            ForegroundColorSpan(
                                                baseActivity.getResColor(
                                                    R.color.colorAccent
                                                )
                                            ),
                                            startingIndex,
                                            endingIndex,
                                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                        )
                                        text = spannableString
                                        break
                                    }
                                }
                                true
                            }
                        }
                    } else {
                        return false
                    }
                }
                // Down and move events return false, so TextView and LinkMovementMethod still see
                // the whole gesture.
                return false
            }
        })
    }

    /**
     * Only the touch listener is removed; LinkMovementMethod stays installed, so end-mark spans
     * remain clickable.
     */
    fun removeWordTappedCallback() {
        setOnTouchListener(null)
    }

    /**
     * Uses the same word and verse lookup as ACTION_UP, but reports the word's bounds and the raw
     * word index, with no Uthmani shift and no highlight. Returns true for any word character even
     * when no verse matches, and false for whitespace, marks, digits or offsets outside the text.
     * originalText must be set.
     */
    private fun getVerseFromTappedArea(
        x: Float, y: Float,
        callback: (verse: VerseWithChapter, startingIndex: Int, endingIndex: Int, startingIndexOfWord: Int) -> Unit
    ): Boolean {
        val offsetForPosition = getOffsetForPosition(x, y)
        if (offsetForPosition in 0..originalText!!.lastIndex) {
            val tappedChar = originalText!![offsetForPosition]
            return when {
                tappedChar.isWhitespace() || tappedChar.toString()
                    .isEmpty() || tappedChar == '\ufd3f' || tappedChar == '\ufd3e' || tappedChar.isDigit() -> {
                    false
                }
                else -> {
                    var startingIndex = offsetForPosition
                    while (--startingIndex >= 0) {
                        if (originalText!![startingIndex].toString().isBlank()) {
                            break
                        }
                    }
                    startingIndex++
                    var endingIndex = offsetForPosition
                    while (++endingIndex <= originalText!!.lastIndex) {
                        if (originalText!![endingIndex].toString().isBlank()) {
                            break
                        }
                    }
                    for (item in paragraphModeList) {
                        if (startingIndex in (item.startingIndex until item.endingIndex)
                            && endingIndex in (item.startingIndex until item.endingIndex)
                        ) {
                            var wordNumber = 0
                            var index = item.startingIndex
                            val end = item.endingIndex
                            while (index < end) {
                                if (originalText!![index].isWhitespace()) {
                                    wordNumber++
                                } else if (index in (0 until startingIndex)) {
                                } else if (index in (startingIndex until endingIndex)
                                ) {
                                    break
                                } else if (index >= endingIndex) {
                                    break
                                }
                                index++
                            }
                            callback.invoke(item.verse, startingIndex, endingIndex, wordNumber)
                            return true
                        }
                    }
                    true
                }
            }
        } else {
            return false
        }
    }

    /**
     * Every option forwards to verseViewOptionsListener when one is set and dismisses the sheet
     * either way.
     */
    fun showVerseOptions(verse: VerseWithChapter) {
        val bottomSheetDialog = BottomSheetDialog(context)
        val view = inflate(context, R.layout.view_verse_options, null)
        // Requires verse.chapters to be non-null with at least one entry, or the !! and the index
        // throw.
        view.findViewById<TextView>(R.id.verseOptionsTitleView).text = context.getString(
            R.string.words_bottom_sheet_title,
            verse.chapters!![0].alphaArabicName,
            verse.chapterNo,
            verse.verseNo
        )
        view.findViewById<View>(R.id.verseOptionPlay).setOnClickListener {
            verseViewOptionsListener?.playVerse(verse)
            bottomSheetDialog.dismiss()
        }
        view.findViewById<View>(R.id.verseOptionLastRead).setOnClickListener {
            verseViewOptionsListener?.setLastRead(verse)
            bottomSheetDialog.dismiss()
        }
        view.findViewById<View>(R.id.verseOptionShare).setOnClickListener {
            verseViewOptionsListener?.shareVerse(verse)
            bottomSheetDialog.dismiss()
        }
        view.findViewById<View>(R.id.verseOptionAddToCollection).setOnClickListener {
            verseViewOptionsListener?.addToCollection(verse)
            bottomSheetDialog.dismiss()
        }
        view.findViewById<View>(R.id.verseOptionAddANote).setOnClickListener {
            verseViewOptionsListener?.addANote(verse)
            bottomSheetDialog.dismiss()
        }
        view.findViewById<View>(R.id.verseOptionViewGrammar).setOnClickListener {
            verseViewOptionsListener?.viewGrammar(verse)
            bottomSheetDialog.dismiss()
        }

        view.findViewById<View>(R.id.verseOptionCompare).setOnClickListener {
            verseViewOptionsListener?.compare(verse)
            bottomSheetDialog.dismiss()
        }

        view.findViewById<View>(R.id.verseOptionBookmark).setOnClickListener {
            verseViewOptionsListener?.bookmark(verse)
            bottomSheetDialog.dismiss()
        }

        view.findViewById<View>(R.id.verseOptionCopyVerse).setOnClickListener {
            verseViewOptionsListener?.copy(verse)
            bottomSheetDialog.dismiss()
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        // The bookmark row's label reflects the verse's current bookmark state.
        view.findViewById<TextView>(R.id.addRemoveBookmarkView).run {
            if (verse.isBookmarked()) {
                this.setText(R.string.id_remove_bookmark)
            } else {
                this.setText(R.string.bookmark)
            }
        }
        // view.parent exists only after setContentView, so the transparent background has to be
        // set after this call.
        bottomSheetDialog.setContentView(view)
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
        bottomSheetDialog.show()
    }

    /**
     * Colours the whole text, every verse included, on a copy of originalText; reset() removes it.
     */
    fun highlightCompleteVerseAtIndex() {
        val spannableString = SpannableString(originalText)
        spannableString.setSpan(
            ForegroundColorSpan(
                baseActivity.getResColor(R.color.colorAccent)
            ),
            0,
            spannableString.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        text = spannableString
    }

    fun reset() {
        text = originalText
    }

    /**
     * More than one verse means paragraph mode, which adds clip strings and enables long presses.
     */
    private fun isInParagraphMode() = (verses.size) > 1

    /**
     * The cast throws ClassCastException unless the view's context is a BaseActivity; it is used
     * for colours and UI-thread posts.
     */
    private val baseActivity: BaseActivity
        get() {
            return context as BaseActivity
        }

    internal inner class VerseEndingMarkDTO(
        val verse: VerseWithChapter,
        val endingMarkStart: Int,
        val endingMarkEnd: Int
    )

    /**
     * The offset at which a verse row starts and the index of its trailing space; the touch code
     * treats endingIndex as exclusive.
     */
    internal inner class ParagraphModeDTO(
        val verse: VerseWithChapter,
        val startingIndex: Int,
        val endingIndex: Int
    )
}
