/*
 * Binds one verse into a list row: it inflates a fixed layout, fills the reference, the bookmark
 * and note icons, the Arabic verse view and the translation text from a VerseWrapper, and passes
 * word and end-mark taps outward through its callback properties. setVerse must run before
 * highlightVerse or toneDownVerse, because both reuse the translation text that setVerse stores.
 * Tapping a real verse opens VerseDetailsActivity, and its result can trigger a grammar broadcast,
 * a jump to another verse, or a background reload that rebinds this same row.
 */
package the.explorer.quran.app.ui.views.textviews

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.helper.LoginSnackbarManager
import the.explorer.quran.app.listeners.VerseViewOptionsListener
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.activities.VerseDetailsActivity
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.utils.Utils

/**
 * The context passed in must be a BaseActivity, since baseActivity() casts it and clicks and
 * dialogs rely on that cast.
 */
class VerseRow(context: Context) : LinearLayout(context) {

    /**
     * Reference of the verse
     */
    private lateinit var referenceView: TextView
    private lateinit var noteView: View
    private lateinit var translationsView: QTextView
    private lateinit var topItemsContainer: View
    private lateinit var verseView: VerseView
    private lateinit var verseOptionsView: View
    private lateinit var bookmarkView: View
    private lateinit var divider: View
    private var verse: VerseWithChapter? = null
    /**
     * Plain translation text from the last setVerse, so highlightVerse can build a colored copy
     * and toneDownVerse can restore it; null until setVerse runs.
     */
    private var originalTranslationSpannable: CharSequence? = null

    /**
     * Gets the tapped word position from the verse view; wordDeselectedCallback is always invoked
     * just before it, so listeners can clear an earlier selection first.
     */
    var wordSelectedCallback: ((Int) -> Unit)? = null
    var wordDeselectedCallback: (() -> Unit)? = null

    var verseEndMarkTappedCallback: ((Verse, Int, Int) -> Unit)? = null
    var verseUpdatedCallback: ((VerseWrapper) -> Unit)? = null

    init {
        init()
    }

    /**
     * The lookups need view_verse_row inflated into this layout first; the lateinit views are
     * assigned only here, so init must finish before any other member uses them.
     */
    private fun init() {
        View.inflate(context, R.layout.view_verse_row, this)
        topItemsContainer = findViewById(R.id.topItemsContainer)
        bookmarkView = findViewById(R.id.bookmarkView)
        referenceView = findViewById(R.id.referenceView)
        noteView = findViewById(R.id.noteView)
        verseOptionsView = findViewById(R.id.verseOptionsView)
        verseView = findViewById(R.id.verseView)
        translationsView = findViewById(R.id.translationsView)
        divider = findViewById(R.id.divider)
    }

    fun setVerse(verseWrapper: VerseWrapper) {
        verse = verseWrapper.verse
        // An id of -1 marks a row with no real verse: the top bar is hidden and word taps and row
        // clicks are detached. Detaching matters because setVerse can run again on the same row,
        // as it does after a reload.
        if (verse!!.id == -1) {
            topItemsContainer.visibility = View.GONE
            verseView.removeWordTappedCallback()
            this.setOnClickListener(null)
        } else {
            topItemsContainer.visibility = View.VISIBLE
            val isBookmarked = verse!!.isBookmarked()
            if (isBookmarked) {
                bookmarkView.visibility = View.VISIBLE
                bookmarkView.setOnClickListener {
                    val options = listOf(
                            context.getString(R.string.id_yes),
                            context.getString(R.string.id_cancel)
                    )
                    val dialog = ListBottomSheetDialog<String>(context)
                    dialog.addOptions(options)
                    dialog.setTitle(context.getString(R.string.id_remove_bookmark))
                    dialog.setMessage(context.getString(R.string.id_confirm_remove_bookmark))
                    dialog.setItemNameCallback { options[it] }
                    // Only index 0, the first option ("yes"), acts: it calls the listener's
                    // bookmark with the current verse and then shows the login snackbar; any other
                    // choice does nothing.
                    dialog.setOnItemSelectedCallback { i, _ ->
                        if (i == 0) {
                            this.verseView.verseViewOptionsListener?.bookmark(verse!!)
                            LoginSnackbarManager(baseActivity()).show()
                        }
                    }
                    dialog.show()
                }
            } else {
                bookmarkView.visibility = View.GONE
            }
            // For example, chapter 2 and verse 255 show as "2:255".
            referenceView.text = "${verse!!.chapterNo}:${verse!!.verseNo}"
            val hasNote = verse!!.hasNote()
            if (hasNote) {
                noteView.visibility = View.VISIBLE
                noteView.setOnClickListener {
                    this.verseView.verseViewOptionsListener?.addANote(verse!!)
                }
            } else {
                noteView.visibility = View.GONE
            }
            verseOptionsView.setOnClickListener {
                verseView.showVerseOptions(verse!!)
            }
            verseView.setWordTappedCallback { _, pos ->
                wordDeselectedCallback?.invoke()
                wordSelectedCallback?.invoke(pos)
            }
            verseView.setVerseEndMarkTappedCallback { verseEndMark, x, y ->
                verseEndMarkTappedCallback?.invoke(verseEndMark, x, y)
            }
            this.setOnClickListener {
                val intent = Intent(context, VerseDetailsActivity::class.java)
                intent.putExtra("VERSE_ID", verse!!.id)
                // The result lambda reads the verse field when the result arrives, so it uses
                // whichever verse is bound to this row at that moment.
                baseActivity().startActivityForResult(intent, 59413) { _, resultCode, data ->
                    // Open grammar if clicked
                    if (resultCode == RESULT_OK) {
                        data ?: return@startActivityForResult
                        // The grammar request goes out as a local broadcast carrying the verse id,
                        // leaving it to a receiver to open the grammar view.
                        if (data.getBooleanExtra("RET_GRAMMAR_CLICKED", false)) {
                            val broadcastIntent = Intent("ACTION_OPEN_GRAMMAR")
                            broadcastIntent.putExtra("DATA_OPEN_GRAMMAR_VERSE_ID", verse!!.id)
                            baseActivity().sendLocalBroadcast(broadcastIntent)
                        }

                        // Jump to the returned verse, if any
                        val verseToJumpTo = data.getSerializableExtra("RET_JUMP_TO_VERSE") as Verse?
                        if (verseToJumpTo != null) {
                            // This needs the hosting activity to be a HomeActivity, because the
                            // cast throws for any other BaseActivity.
                            Utils.jumpToVerseLocalBroadcast(baseActivity() as HomeActivity, verseToJumpTo)
                        }
                        val shouldUpdateCell = data.getBooleanExtra("RET_UPDATE_CELL", false)

                        // Update this cell if required
                        if (shouldUpdateCell) {
                            // The database load runs on Dispatchers.Default. The rebind and the
                            // verseUpdatedCallback then run on Main, because views may only be
                            // changed on the main thread.
                            CoroutineScope(Dispatchers.Default).launch {
                                val updatedVerse = DatabaseManager.INSTANCE.loadVerseOfChapterWithEnabledTranslations(verse!!.id)
                                withContext(Dispatchers.Main) {
                                    setVerse(updatedVerse)
                                    verseUpdatedCallback?.invoke(updatedVerse)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs for placeholder and real verses alike. The verse view is hidden when the setting
        // turns Arabic off.
        verseView.setVersesInUiThread(verseWrapper.verse)
        if (!Settings.shouldShowArabic()) {
            verseView.visibility = View.GONE
        }
        // This value is kept in originalTranslationSpannable so that later highlighting never
        // builds on top of earlier spans.
        originalTranslationSpannable = verseWrapper.getReadableEnabledTranslations(context)
        translationsView.text = originalTranslationSpannable
    }

    fun baseActivity(): BaseActivity {
        return context as BaseActivity
    }

    /**
     * With Arabic shown, the verse view does the highlighting. Otherwise a copy of the stored
     * translation gets one accent-colored span from 0 to its length. This throws if setVerse has
     * not run, because the stored text is still null.
     */
    fun highlightVerse() {
        if (Settings.shouldShowArabic()) {
            verseView.highlightCompleteVerseAtIndex()
        } else {
            val spannable = SpannableString(originalTranslationSpannable!!)
            val color = ContextCompat.getColor(context, R.color.colorAccent)
            spannable.setSpan(ForegroundColorSpan(color), 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            translationsView.text = spannable
        }
    }

    /**
     * Undoes highlightVerse through the same branch on the Arabic setting, by resetting the verse
     * view or putting back the stored translation text.
     */
    fun toneDownVerse() {
        if (Settings.shouldShowArabic()) {
            verseView.reset()
        } else {
            translationsView.text = originalTranslationSpannable
        }
    }

    fun setVerseViewOptionsListener(verseViewOptionsListener: VerseViewOptionsListener) {
        verseView.setVerseViewOptionsListener(verseViewOptionsListener)
    }

    /**
     * Re-reads the font settings, so call it after the user changes them to restyle the Arabic
     * text and the translation size.
     */
    fun setPreferredFontStyleAndSize() {
        verseView.setPreferredFontStyleAndSize()
        translationsView.setTextSizeInSp(Settings.getPreferredTranslationFontSize(context))
    }

    fun showDivider(show: Boolean) {
        divider.visibility = if (show) View.VISIBLE else View.GONE
    }
}
