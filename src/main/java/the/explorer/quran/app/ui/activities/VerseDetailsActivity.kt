/*
 * Shows one verse in full, with its note, its enabled translations and actions to edit the note,
 * bookmark it, share it, add it to a collection or open its grammar. onCreate loads the verse on a
 * background dispatcher and hands it to proceedWithLoadedVerse on the main thread, which binds
 * every view and listener. It runs again after a note edit to rebind everything. Number references
 * such as "2:255" in the note become tappable links that open the referenced verse in a bottom
 * sheet. The grammar flag, the verse to jump to and the refresh flag collect in fields and are
 * returned to the caller as result extras by onBackPressed.
 */
package the.explorer.quran.app.ui.activities

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import java.io.Serializable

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
import the.explorer.quran.app.listeners.ObjectAnimatorListener
import the.explorer.quran.app.ui.dialogs.DataBottomSheet
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.ui.views.textviews.VerseView
import the.explorer.quran.app.utils.Utils
import the.explorer.quran.app.utils.Utils.ObjectAnimatorUtils
import the.explorer.quran.app.utils.constants.Constants
import the.explorer.quran.app.utils.isNeitherNullNorEmptyNorBlank

/** Shows details of a verse: its note and translations, with options to bookmark, share or add it to a collection */
class VerseDetailsActivity : BaseBackButtonActivity() {
    /**
     * Intent extra keys: VERSE_ID is read on start, and the RET_ keys name the extras put in the
     * result when the screen closes.
     */
    companion object {
        const val VERSE_ID = "VERSE_ID"
        const val RET_UPDATE_CELL = "RET_UPDATE_CELL"
        const val RET_GRAMMAR_CLICKED = "RET_GRAMMAR_CLICKED"
        const val RET_JUMP_TO_VERSE = "RET_JUMP_TO_VERSE"
    }

    /**
     * These three fields are only read by onBackPressed, which packs them into the result Intent
     * for the calling screen.
     */
    var isGrammarClicked = false
    var updateCellInInnerReadingFragment = false
    var verseToJumpTo: Verse? = null

    /**
     * The base activity looks up its back button and title views through these ids.
     */
    override fun getBackButtonResId() = R.id.backButtonView
    override fun getTitleViewResId() = R.id.titleView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // -1 is the default when the extra is missing, so a caller that forgets VERSE_ID makes
        // onCreate throw.
        val verseId = intent.getIntExtra(VERSE_ID, -1)
        if (verseId == -1) throw IllegalArgumentException("Verse id was not passed to this activity.")

        setContentView(R.layout.activity_verse_details)
        findViewById<LinearLayout>(R.id.referenceContainer).visibility = View.GONE

        // since layout was not drawn, we had to delay executing on the layout. after the layout is drawn, we can easily retrieve its height
        findViewById<LinearLayout>(R.id.optionsContainer).post {
            // Parks the options panel exactly its own height above zero, so isHidden() is true
            // from the first frame.
            findViewById<LinearLayout>(R.id.optionsContainer).y = -findViewById<LinearLayout>(R.id.optionsContainer).height.toFloat()
        }

        findViewById<SwitchCompat>(R.id.showTranslationsSwitch).isChecked = Settings.shouldShowTranslationsInVerseDetail()
        findViewById<SwitchCompat>(R.id.showNotesSwitch).isChecked = Settings.shouldShowNotesInVerseDetail()

        // The toolbar, the dim background and the arrow icon all forward to the title's click
        // handler, so there is a single show/hide toggle.
        findViewById<LinearLayout>(R.id.toolbar).setOnClickListener {
            findViewById<QTextView>(R.id.titleView).callOnClick()
        }

        findViewById<View>(R.id.dummyView).setOnClickListener {
            findViewById<QTextView>(R.id.titleView).callOnClick()
        }

        findViewById<ImageView>(R.id.dropDownIconView).setOnClickListener {
            findViewById<QTextView>(R.id.titleView).callOnClick()
        }

        // showing and hiding the options to download and add to collection etc
        val TOOLBAR_HEIGHT = resources.getDimension(R.dimen.toolbar_height)
        findViewById<QTextView>(R.id.titleView).setOnClickListener {
            // The title stays disabled until the animation ends, so repeated taps cannot start
            // overlapping animations from a half-moved position.
            if (!it.isEnabled) return@setOnClickListener
            it.isEnabled = false

            // ? 1st argument is onClick -> showing done with decelerate, 2nd argument is onClick -> hiding done with AccelerateInterpolator
            val interpolator = if (isHidden()) DecelerateInterpolator() else AccelerateInterpolator()

            // Slides the panel over 400 ms from its current y to just below the toolbar when
            // showing, or back to minus its height when hiding.
            val objectAnimator = ObjectAnimatorUtils.getFloatAnimator(findViewById<LinearLayout>(R.id.optionsContainer), "y", findViewById<LinearLayout>(R.id.optionsContainer).y, if (isHidden()) TOOLBAR_HEIGHT else -findViewById<LinearLayout>(R.id.optionsContainer).height.toFloat(), 400, interpolator)
            objectAnimator.addListener(object : ObjectAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    // isHidden() is checked again here, after the move. After showing, y equals
                    // TOOLBAR_HEIGHT, so dummyView becomes visible and a tap on it closes the
                    // panel.
                    it.isEnabled = true
                    // the background is shown only while the options are open, so tapping it closes them
                    findViewById<View>(R.id.dummyView).visibility = if (isHidden()) View.GONE else View.VISIBLE
                }
            })
            // The arrow turns to -90 degrees while the panel opens and back to 0 while it closes.
            ObjectAnimatorUtils.getFloatAnimator(findViewById<ImageView>(R.id.dropDownIconView), "rotation", findViewById<ImageView>(R.id.dropDownIconView).rotation, if (isHidden()) -90f else 0f, 400).start()
            objectAnimator.start()
        }

        // The database read runs on Dispatchers.Default. The progress bar and all view binding
        // happen only after the switch back to Main.
        CoroutineScope(Dispatchers.Default).launch {
            val verse = DatabaseManager.INSTANCE.loadVerseOfChapterWithEnabledTranslations(verseId, true)

            withContext(Dispatchers.Main) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                proceedWithLoadedVerse(verse)
            }
        }
    }

    override fun onBackPressed() {
        // While the options panel is open, back only closes it, through dummyView's click. A
        // second back press leaves the screen.
        if (findViewById<View>(R.id.dummyView).visibility == View.VISIBLE) {
            findViewById<View>(R.id.dummyView).callOnClick()
        } else {
            val data = Intent()
            data.putExtra(RET_UPDATE_CELL, updateCellInInnerReadingFragment)
            data.putExtra(RET_GRAMMAR_CLICKED, isGrammarClicked)
            // The verse is null unless a reference link's action chose one, so the caller gets a
            // null extra in that case.
            data.putExtra(RET_JUMP_TO_VERSE, verseToJumpTo as Serializable?)
            setResult(RESULT_OK, data)

            super.onBackPressed()
        }
    }

    /**
     * The panel counts as hidden only while its top edge sits above zero, which is where onCreate
     * and the hide animation leave it.
     */
    fun isHidden() = findViewById<LinearLayout>(R.id.optionsContainer).y < 0f

    /**
     * Can run more than once: setOnClickListener replaces earlier listeners, so a second run
     * rebinds views without stacking handlers.
     */
    fun proceedWithLoadedVerse(verseWrapper: VerseWrapper) {
        setTitle(verseWrapper.verse.toReference())

        findViewById<RelativeLayout>(R.id.showTranslationsView).setOnClickListener {
            // Flips the switch, saves the new state in Settings, then shows or hides the matching
            // section.
            findViewById<SwitchCompat>(R.id.showTranslationsSwitch).isChecked = !findViewById<SwitchCompat>(R.id.showTranslationsSwitch).isChecked
            Settings.setShowTranslationsInVerseDetail(findViewById<SwitchCompat>(R.id.showTranslationsSwitch).isChecked)
            showHideTranslationContainer(verseWrapper)
        }

        findViewById<RelativeLayout>(R.id.showNotesView).setOnClickListener {
            findViewById<SwitchCompat>(R.id.showNotesSwitch).isChecked = !findViewById<SwitchCompat>(R.id.showNotesSwitch).isChecked
            Settings.setShowNotesInVerseDetail(findViewById<SwitchCompat>(R.id.showNotesSwitch).isChecked)
            // The note section is visible only when the verse has a note and the notes switch is
            // on. Without a note it stays hidden whatever the switch says.
            findViewById<LinearLayout>(R.id.noteContainer).visibility = if (verseWrapper.verse.hasNote()) if (findViewById<SwitchCompat>(R.id.showNotesSwitch).isChecked) View.VISIBLE else View.GONE else View.GONE
        }

        findViewById<VerseView>(R.id.verseTextView).setVersesInUiThread(verseWrapper.verse)

        findViewById<LinearLayout>(R.id.noteContainer).visibility = if (verseWrapper.verse.hasNote()) if (findViewById<SwitchCompat>(R.id.showNotesSwitch).isChecked) View.VISIBLE else View.GONE else View.GONE
        // LinkMovementMethod passes taps to the ClickableSpans added below, and the transparent
        // highlight stops a tapped link from showing a coloured background.
        findViewById<QTextView>(R.id.noteView).movementMethod = LinkMovementMethod()
        findViewById<QTextView>(R.id.noteView).setHighlightColor(getResColor(R.color.transparent))

        CoroutineScope(Dispatchers.Default).launch {
            val verse = verseWrapper.verse as Verse
            val context = this@VerseDetailsActivity

            // Scans the note for references of the form chapter:verse, with up to three digits on
            // each side of the colon. Example: in "see 2:255", the colon at index 5 gives chapter
            // "2" (index 4) and verse "255" (indices 6 to 8), so the span covers indices 4 to 8.
            val noteInSpannable = if (!verse.hasNote()) SpannableString(verse.note) else {
                val spannableString = SpannableString(verse.note)

                for (index in verse.note.indices) {
                    if (verse.note[index] != ':') continue // check for colon
                    // check that there is a number before index
                    var startIndexAfterPointer = index - 1
                    // Walks left over at most three digits. The pointer ends on the first
                    // non-digit, or before the start of the note, so the digits begin at pointer +
                    // 1.
                    for (count in 0 until 3) {
                        if (startIndexAfterPointer < 0 || startIndexAfterPointer >= verse.note.length) break
                        if (!verse.note[startIndexAfterPointer].isDigit()) break
                        startIndexAfterPointer -= 1
                    }
                    // check that given digits before colon, it's a valid chapter-no
                    if (startIndexAfterPointer == index - 1) continue
                    val chapterId = verse.note.substring(startIndexAfterPointer + 1, index).toInt()
                    if (chapterId !in 1..Constants.TOTAL_CHAPTERS) continue

                    // check that given digits after colon, it's a valid verse-no
                    var endIndexAfterPointer = index + 1
                    // Walks right over at most three digits. endIndexAfterPointer ends one past
                    // the last digit, which is the exclusive end used by substring and setSpan.
                    for (count in 0 until 3) {
                        if (endIndexAfterPointer < 0 || endIndexAfterPointer >= verse.note.length) break
                        if (!verse.note[endIndexAfterPointer].isDigit()) break
                        endIndexAfterPointer += 1
                    }
                    if (endIndexAfterPointer == index + 1) continue
                    val verseId = verse.note.substring(index + 1, endIndexAfterPointer).toInt()
                    // load chapter to ensure referenced verse is valid
                    val chapter = DatabaseManager.INSTANCE.loadChapter(chapterId)
                    if (verseId !in 1..chapter.totalVerses) continue

                    // load verse with translations
                    val referenced = DatabaseManager.INSTANCE.loadVerseOfChapterWithEnabledTranslations(chapterId, verseId)
                    spannableString.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            DataBottomSheet(context).also {
                                it.title = referenced.verse.toReference()
                                it.verse = referenced.verse
                                it.data = referenced.getReadableEnabledTranslations(context)
                                it.actionName = context.getString(R.string.id_jump_to_verse)
                                // The sheet's action records the target verse and clears the
                                // grammar flag. It then calls onBackPressed so the caller receives
                                // it under RET_JUMP_TO_VERSE.
                                it.action = {
                                    CoroutineScope(Dispatchers.Main).launch {
                                        val verse = referenced.verse as Verse

                                        withContext(Dispatchers.Main) {
                                            isGrammarClicked = false
                                            verseToJumpTo = verse

                                            onBackPressed()
                                        }
                                    }
                                }
                            }.show()
                        }

                        // Overriding without calling super keeps the underline but drops the
                        // default link colour, so the ForegroundColorSpan below sets the colour.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = true
                        }
                    }, startIndexAfterPointer + 1, endIndexAfterPointer, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@VerseDetailsActivity, R.color.primary_or_accent)), startIndexAfterPointer + 1, endIndexAfterPointer, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }

                spannableString
            }

            withContext(Dispatchers.Main) {
                // The spans are built off the main thread, but the text is set on Main because
                // views may only be touched there.
                findViewById<QTextView>(R.id.noteView).text = noteInSpannable
            }
        }

        showHideTranslationContainer(verseWrapper)

        // The note and the translations share the same preferred translation font size.
        val fontSize = Settings.getPreferredTranslationFontSize(this)
        findViewById<QTextView>(R.id.noteView).setTextSizeInSp(fontSize)
        findViewById<QTextView>(R.id.translationsView).setTextSizeInSp(fontSize)

        findViewById<QTextView>(R.id.notesLabelView).setText(if (verseWrapper.verse.hasNote()) R.string.edit_note else R.string.add_note)

        findViewById<LinearLayout>(R.id.notesView).setOnClickListener {
            // Opens the note editor with the verse. The lambda receives the result and runs only
            // for RESULT_OK with data.
            startActivityForResult(Intent(this@VerseDetailsActivity, AddUpdateNoteActivity::class.java).also { it.putExtra("VERSE", verseWrapper.verse as Serializable) }, 12728) { _, resultCode, data ->
                if (resultCode == RESULT_OK && data != null) {
                    updateCellInInnerReadingFragment = true
                    // update the note and refresh the view

                    if (Utils.isLoggedIn()) {
                        // The result action tells a saved note from a deleted one. A logged-out
                        // user gets the login snackbar instead, which shows this message again
                        // after a successful retry.
                        showSnackbar(if (data.action == "RET_ACTION_NOTE_SAVED") R.string.note_saved else R.string.note_deleted)
                    } else {
                        LoginSnackbarManager(this).apply {
                            setRetryActionAfterUserReload { showSnackbar(if (data.action == "RET_ACTION_NOTE_SAVED") R.string.note_saved else R.string.note_deleted) }
                        }.show()
                    }

                    // A missing note extra becomes an empty note. The full rebind then
                    // recalculates visibility, label text and link spans from it.
                    verseWrapper.verse.note = data.getStringExtra("RET_DATA_NOTE_IN_VERSE") ?: ""
                    proceedWithLoadedVerse(verseWrapper)
                }
            }
        }

        findViewById<LinearLayout>(R.id.grammarView).setOnClickListener {
            // Flags grammar for the caller and clears any jump target, so the result asks for
            // exactly one of the two.
            isGrammarClicked = true
            verseToJumpTo = null
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.collectionView).setOnClickListener {
            // Only the verse id goes to the collection screen, and a successful result only shows
            // a message.
            startActivityForResult(Intent(this@VerseDetailsActivity, AddToCollectionActivity::class.java).also { it.putExtra("VERSE_ID", verseWrapper.verse.id) }, 42875) { _, resultCode, _ ->
                if (resultCode == RESULT_OK) {
                    if (Utils.isLoggedIn()) {
                        showSnackbar(R.string.added_to_collection)
                    } else {
                        LoginSnackbarManager(this).apply {
                            setRetryActionAfterUserReload { showSnackbar(R.string.added_to_collection) }
                        }.show()
                    }
                }
            }
        }

        setBookmarkIcon(verseWrapper.verse)

        findViewById<ImageView>(R.id.bookmarkView).setOnClickListener {
            // Toggles the bookmark on the verse object, redraws the icon and marks that the
            // caller's cell needs a refresh.
            verseWrapper.verse.toggleBookmark()
            setBookmarkIcon(verseWrapper.verse)
            updateCellInInnerReadingFragment = true
            LoginSnackbarManager(this).show()
        }

        findViewById<ImageView>(R.id.shareView).setOnClickListener {
            Utils.shareVerseBitmap(this@VerseDetailsActivity, verseWrapper.verse)
        }
    }

    private fun showHideTranslationContainer(verseWrapper: VerseWrapper) {
        if (findViewById<SwitchCompat>(R.id.showTranslationsSwitch).isChecked) {
            val text = verseWrapper.getReadableEnabledTranslations(this, true)
            // The translations section appears only when the switch is on and the joined
            // translation text is not blank.
            if (isNeitherNullNorEmptyNorBlank(text.toString())) {
                findViewById<QTextView>(R.id.translationsView).text = text
                findViewById<LinearLayout>(R.id.translationsContainer).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.translationsContainer).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.translationsContainer).visibility = View.GONE
        }
    }

    private fun setBookmarkIcon(verse: VerseWithChapter) {
        // Filled icon when bookmarked, outline icon otherwise.
        findViewById<ImageView>(R.id.bookmarkView).setImageResource(if (verse.isBookmarked()) R.drawable.ic_bookmark_fill else R.drawable.ic_bookmark_stroke)
    }
}
