/*
 * Shows the verses of one saved collection in a scrolling list, and can render the same collection
 * into a multi-page A4 PDF. The collection arrives as an intent extra. The inner adapter wraps
 * each verse in a SpannableVerseWrapper, whose note gets coloured clickable chapter:verse spans.
 * Each row reads the translation and note switches when it binds, so every option change is saved
 * to Settings and then rebinds the whole list. Export adds views to an off-screen container one at
 * a time, waits for each to be measured through a posted runnable, splits text at whitespace when
 * the running height would pass the page height, and draws a PdfDocument page each time the
 * container is full. The export steps share totalHeight and pageNo and go on only through
 * callbacks and posted runnables, so one piece is laid out at a time, in verse, translation, note
 * order, or note first when it is placed before the verse; PdfPrintingAdapter copies an already
 * written PDF file to the print framework's destination.
 */
package the.explorer.quran.app.ui.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.listeners.Callback
import the.explorer.quran.app.ui.views.textviews.ArabicTextView
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.ui.views.textviews.VerseView
import the.explorer.quran.app.utils.constants.Constants
import the.explorer.quran.app.utils.isNeitherNullNorEmptyNorBlank
import the.explorer.quran.app.utils.QLog

class ViewCollectionActivity : BaseBackButtonActivity() {

    /**
     * onBindViewHolder and the export steps read the checked states of these three controls, not
     * Settings, so each click handler below updates the control and Settings together to keep them
     * equal.
     */
    private lateinit var showNotesSwitch: SwitchCompat
    private lateinit var showTranslationsSwitch: SwitchCompat
    private lateinit var beforeVerseRadio: RadioButton
    /**
     * Its y holds the open or closed state of the options panel: a negative value means hidden, as
     * read by isHidden and set at first layout below.
     */
    lateinit var collectionViewOptionsContainer: View
    lateinit var recyclerView: RecyclerView
    private lateinit var titleView: View

    /**
     * Created with this activity as its argument, registered for the "ACTION_SYNCED_SUCCESSFULLY"
     * action in onCreate and unregistered in onDestroy.
     */
    private val syncSuccessReceiver = SyncSuccessReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_collection)
        // The activity must be started with a Collection under DATA_COLLECTION; a missing extra
        // makes this cast throw. addTopView reads the same extra again during export.
        val collection = intent.getSerializableExtra(DATA_COLLECTION) as Collection

        title = collection.name

        // The heading view is the single toggle for the options panel: the top and bottom buttons,
        // the options icon and onBackPressed all act by calling its click listener, which is set
        // further down.
        titleView = findViewById(getTitleViewResId())
        recyclerView = findViewById(R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Building the adapter starts reloadData from its init block, so the list begins with zero
        // items and fills in once the data loads.
        recyclerView.adapter = VersesInCollectionAdapter(collection)

        // options
        val topButton = findViewById<View>(R.id.topBtn)
        topButton.setOnClickListener { titleView.callOnClick() }

        collectionViewOptionsContainer = findViewById(R.id.collectionViewOptionsContainer)
        showTranslationsSwitch = findViewById(R.id.showTranslationsSwitch)
        showNotesSwitch = findViewById(R.id.showNotesSwitch)
        beforeVerseRadio = findViewById(R.id.beforeVerseRadio)
        val afterVerseRadio = findViewById<RadioButton>(R.id.afterVerseRadio)

        // These initial states are set before any listener is attached below, so restoring them
        // neither writes back to Settings nor triggers a rebind.
        showTranslationsSwitch.isChecked = Settings.shouldShowTranslationsInCollectionView()
        showNotesSwitch.isChecked = Settings.shouldShowNotesInCollectionView()
        beforeVerseRadio.isChecked = Settings.shouldShowNotesAboveInCollectionView()
        // The after-verse button always takes the opposite state, so exactly one placement option
        // is checked.
        afterVerseRadio.isChecked = beforeVerseRadio.isChecked.not()

        // The whole row acts as the switch: it flips the switch by hand, saves the new value, and
        // rebinds every row, because each row reads the switch during binding.
        findViewById<View>(R.id.showTranslationsContainer).setOnClickListener {
            showTranslationsSwitch.isChecked = showTranslationsSwitch.isChecked.not()
            Settings.setShowTranslationsInCollectionView(showTranslationsSwitch.isChecked)
            recyclerView.adapter!!.notifyDataSetChanged()
        }

        findViewById<View>(R.id.showNotesContainer).setOnClickListener {
            showNotesSwitch.isChecked = showNotesSwitch.isChecked.not()
            Settings.setShowNotesInCollectionView(showNotesSwitch.isChecked)
            recyclerView.adapter!!.notifyDataSetChanged()
        }

        // Both listener arguments are ignored; beforeVerseRadio alone decides the placement, since
        // with two buttons in the group the after option is its inverse.
        findViewById<RadioGroup>(R.id.notePlacementRadioGroup).setOnCheckedChangeListener { _, _ ->
            Settings.setShowNotesAboveInCollectionView(beforeVerseRadio.isChecked)
            recyclerView.adapter!!.notifyDataSetChanged()
        }

        // set y to -height. It will be slided down visible when toggled
        collectionViewOptionsContainer.post {
            // Posting defers this until the panel has been laid out and has a height; y = -height
            // moves it fully above its normal place, which isHidden reports as hidden.
            collectionViewOptionsContainer.y = -(collectionViewOptionsContainer.height).toFloat()
        }

        val bottomButton = findViewById<View>(R.id.bottomBtn)
        bottomButton.setOnClickListener { titleView.callOnClick() }

        // Toolbar height in pixels, handed to the toggle listener together with the two buttons.
        val dimension = resources.getDimension(R.dimen.toolbar_height)

        titleView.setOnClickListener(ToggleOptionsClickListener(this, dimension, topButton, bottomButton))
        findViewById<View>(R.id.optionsIconView).setOnClickListener { titleView.callOnClick() }

        // export
        val exportIconView = findViewById<View>(R.id.exportIconView)
        exportIconView.setOnClickListener(ExportOptionsClickListener(this))
        // Returning true consumes the long press, so no click (export) follows it; the long press
        // only shows the label.
        exportIconView.setOnLongClickListener {
            showSnackbar(R.string.export)
            true
        }

        // The filter must match the sender's action string exactly; this registration is paired
        // with the unregister call in onDestroy.
        registerLocalReceiver(
            syncSuccessReceiver,
            IntentFilter("ACTION_SYNCED_SUCCESSFULLY")
        )
    }

    /**
     * Paired with the registration in onCreate and done before super.onDestroy; the receiver was
     * built with this activity as its argument.
     */
    override fun onDestroy() {
        unregisterLocalReceiver(syncSuccessReceiver)
        super.onDestroy()
    }

    /**
     * Hands the chosen chapter and verse back through the activity result and closes this screen;
     * the caller only sees them if it started this activity for a result and reads the two
     * DATA_JUMP_TO_* keys.
     */
    fun jumpToVerse(chapterNo: Int, verseNo: Int) {
        val resultIntent = Intent()
        resultIntent.putExtra("DATA_JUMP_TO_CHAPTER_NO", chapterNo)
        resultIntent.putExtra("DATA_JUMP_TO_VERSE_NO", verseNo)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Running height in pixels of what the export container holds for the current page, compared
     * against CONTENT_VIEW_HEIGHT; every export step adds to it after measuring, and resets it to
     * 0 when it draws a page.
     */
    var totalHeight = 0
    /**
     * Number given to the next PdfDocument page; page 0 gets a full-page content rect in
     * generatePDFPage, and callers increment it after each page is drawn.
     */
    var pageNo = 0

    /**
     * Reset to 0 by exportPDF together with totalHeight and pageNo.
     */
    var index = 0

    /**
     * Entry point of the PDF export. The counters are shared by every step of the asynchronous
     * chain, so they are reset here before the first view goes in.
     */
    fun exportPDF(recyclerView: RecyclerView, isForPrint: Boolean) {
        val exportVerseViewContainer = findViewById<ViewGroup>(R.id.exportVerseViewContainer)
        totalHeight = 0
        pageNo = 0
        index = 0
        addTopView(exportVerseViewContainer, recyclerView, isForPrint)
    }

    /**
     * Shows a progress dialog, creates the PdfDocument and builds the header view with the
     * collection name and verse count; the dialog, document, verse list and print flag are all
     * handed to AddTopViewRunnable, which is posted on the header view.
     */
    private fun addTopView(
        exportVerseViewContainer: ViewGroup,
        recyclerView: RecyclerView,
        isForPrint: Boolean
    ) {
        val progressDialog = ProgressDialog.show(
            this,
            null,
            getString(R.string.please_wait_while_processing)
        )
        val document = PdfDocument()

        // generate top pdf view
        val adapter = recyclerView.adapter as VersesInCollectionAdapter
        // The adapter's loaded list, so its size is the verse count at the moment export starts.
        val verseWrappers = adapter.verseWrappers
        val collection = intent.getSerializableExtra(DATA_COLLECTION) as Collection
        val topView = layoutInflater.inflate(
            R.layout.view_pdf_top,
            exportVerseViewContainer,
            false
        )
        // CONTENT_VIEW_WIDTH equals A4_PAGE_WIDTH (2480), so the header spans the full page width.
        topView.layoutParams = LinearLayout.LayoutParams(CONTENT_VIEW_WIDTH, WRAP_CONTENT)
        val collectionNameView = topView.findViewById<TextView>(R.id.textCollectionName)
        val collectionVersesView = topView.findViewById<TextView>(R.id.textCollectionVerses)
        collectionNameView.text = collection.name
        // The verse count serves both as the plural selector and as the format argument, so a
        // collection of 1 picks the singular form and shows 1.
        collectionVersesView.text = resources.getQuantityString(
            R.plurals.verses_in_collection,
            verseWrappers.size,
            verseWrappers.size
        )

        // The runnable is posted before the header joins the container; a runnable posted on a
        // view that is not yet attached is held until the view attaches, so the addView below is
        // what lets it run.
        topView.post(
            AddTopViewRunnable(
                this,
                topView,
                document,
                exportVerseViewContainer,
                verseWrappers,
                collection,
                progressDialog,
                isForPrint
        )
        )

        // don't remove this
        exportVerseViewContainer.addView(topView)
    }

    /**
     * this a :recursive function:
     *   it will add view to container, check if height overflows, if yes, it will adjust the text
     *   and add it again (recursively) until the text is arranged accurately. Same method
     *   will be used to add translations and notes
     *
     * @param startIndex: start text index inclusive
     * @param endIndex: end text index exclusive
     */
    fun addVerseInContainer(
        document: PdfDocument,
        exportVerseViewContainer: ViewGroup,
        verseWrapper: VerseWrapper,
        callback: Callback<Boolean>,
        startIndex: Int,
        endIndex: Int,
        /**
         * this flag is added because this is a recursive function. Note will be added once and wont
         * be added in recursive cycles
         */
        isPreviousNoteAdded: Boolean = false
    ) {
        // When notes are shown above the verse, the note heading and body are laid out first. The
        // callback then re-enters this method with isPreviousNoteAdded = true, so the note is not
        // added again and the verse continues at the same indices.
        if (isPreviousNoteAdded.not() && verseWrapper.verse.hasNote() && showNotesSwitch.isChecked) {
            if (beforeVerseRadio.isChecked) {
                addVerseNoteTitleInContainer(
                    document,
                    exportVerseViewContainer,
                    verseWrapper,
                    object : Callback<Boolean> {
                        override fun call(argument: Boolean) {
                            addVerseInContainer(
                                document,
                                exportVerseViewContainer,
                                verseWrapper,
                                callback,
                                startIndex,
                                endIndex,
                                true
                            )
                        }
                    },
                    0
                )
                // Nothing else happens on this call; the verse itself is laid out only when the
                // note chain calls the callback above.
                return
            }
        }

        // startIndex and endIndex always index into this string, across every recursive call for
        // the same verse.
        val preferredVerse = verseWrapper.verse.preferredVerse

        // Each piece of the verse, continuations on later pages included, gets its own reference
        // view placed above its text.
        val verseReferenceTextView = QTextView(this@ViewCollectionActivity)
        verseReferenceTextView.setTextSizeInSp(13f)
        verseReferenceTextView.gravity = Gravity.RIGHT
        verseReferenceTextView.setBackgroundColor(getResColor(R.color.pdf_verse_bg))
        verseReferenceTextView.setTextColor(getResColor(R.color.independent_black))
        verseReferenceTextView.text = verseWrapper.verse.run { "$chapterNo:$verseNo" }
        val verseTextView = ArabicTextView(this@ViewCollectionActivity)
        verseTextView.setBackgroundColor(getResColor(R.color.pdf_verse_bg))
        verseTextView.setTextColor(getResColor(R.color.independent_black))

        // Only the reference view gets VERSE_VIEW_TOP_MARGIN. Margins are not part of
        // measuredHeight, so these 50 pixels are added to totalHeight separately after measuring.
        verseReferenceTextView.layoutParams =
            LinearLayout.LayoutParams(VERSE_VIEW_WIDTH, WRAP_CONTENT).apply {
                marginStart = VERSE_VIEW_LEFT_MARGIN
                topMargin =
                    VERSE_VIEW_TOP_MARGIN
            }
        verseReferenceTextView.setPadding(
            VERSE_VIEW_PADDING,
            VERSE_VIEW_PADDING,
            VERSE_VIEW_PADDING,
            VERSE_VIEW_PADDING
        )
        verseTextView.layoutParams =
            LinearLayout.LayoutParams(VERSE_VIEW_WIDTH, WRAP_CONTENT).apply {
                marginStart =
                    VERSE_VIEW_LEFT_MARGIN
            }
        verseTextView.setPadding(
            VERSE_VIEW_PADDING,
            VERSE_VIEW_PADDING,
            VERSE_VIEW_PADDING,
            VERSE_VIEW_PADDING
        )

        // endIndex is exclusive, so the piece shown is the characters from startIndex through
        // endIndex - 1.
        verseTextView.text = preferredVerse.substring(startIndex, endIndex)

        // Runs after the container has taken the two views added at the end of this method, so
        // measuredHeight and lineCount are real; every branch below either continues the chain or
        // ends with the callback.
        verseTextView.post {
            totalHeight += (verseTextView.measuredHeight + verseReferenceTextView.measuredHeight +
                    VERSE_VIEW_TOP_MARGIN)
            log(verseTextView.text.toString())
            log("Height of text view: ${verseTextView.measuredHeight}")
            log("Total line in text view: ${verseTextView.lineCount}")
            log("Page height: $CONTENT_VIEW_HEIGHT")
            log("Total height: $totalHeight")
            if (totalHeight > CONTENT_VIEW_HEIGHT) {
                // Text height per line without padding; for example, a 500-pixel view of 5 lines
                // gives (500 - 40) / 5 = 92.
                val averageHeightPerLine =
                    ((verseTextView.measuredHeight) - VERSE_VIEW_PADDING * 2) / verseTextView.lineCount
                // Takes the verse text and its top margin back out of the total and leaves the
                // reference height counted, so the check below asks whether one line plus padding
                // fits in the room left after the reference.
                totalHeight -= (verseTextView.measuredHeight + VERSE_VIEW_TOP_MARGIN)
                // With 3000 pixels used, 3108 - 3000 = 108 are left; a line needing 92 + 40 = 132
                // does not fit, so the page is drawn without this verse and the verse starts over
                // on an empty page.
                if (averageHeightPerLine + VERSE_VIEW_PADDING * 2 > CONTENT_VIEW_HEIGHT - totalHeight) {
                    // remove verse and reference views
                    exportVerseViewContainer.removeViewAt(exportVerseViewContainer.childCount - 1)
                    exportVerseViewContainer.removeViewAt(exportVerseViewContainer.childCount - 1)

                    // generate page
                    generatePDFPage(document, exportVerseViewContainer)
                    pageNo++
                    totalHeight = 0

                    // Emptied after drawing so the next page starts from an empty container,
                    // matching totalHeight reset to 0.
                    exportVerseViewContainer.removeAllViews()
                    // The retry passes isPreviousNoteAdded = true, so a note already laid out
                    // before the verse is not repeated, and it covers the full preferred verse
                    // from index 0.
                    addVerseInContainer(
                        document,
                        exportVerseViewContainer,
                        verseWrapper,
                        callback,
                        0,
                        preferredVerse.length,
                        true
                    )
                } else {
                    // Walks back from the last shown character to the nearest whitespace, so the
                    // next attempt ends on a word boundary. For "ab cd ef" with endIndex 8, index
                    // 7 'f' and index 6 'e' are skipped and index 5 (the space) is kept, so the
                    // next piece is "ab cd". The walk stops at 0 if no whitespace is found.
                    var validEndIndex = endIndex - 1
                    while (true) {
                        if (validEndIndex > 0 && preferredVerse[validEndIndex]
                                .isWhitespace()
                                .not()
                        ) {
                            validEndIndex--
                        } else {
                            break
                        }
                    }
                    // remove verse and reference views
                    totalHeight -= verseReferenceTextView.measuredHeight
                    // The container's last two children are the verse text and, before it, the
                    // reference, in the order they were added at the end of this method.
                    exportVerseViewContainer.removeViewAt(exportVerseViewContainer.childCount - 1)
                    exportVerseViewContainer.removeViewAt(exportVerseViewContainer.childCount - 1)

                    // Retries the same start with the shorter end; each failed attempt drops one
                    // more word and costs another layout pass.
                    addVerseInContainer(
                        document,
                        exportVerseViewContainer,
                        verseWrapper,
                        callback,
                        startIndex,
                        validEndIndex,
                        true
                    )
                }
            } else if (endIndex < preferredVerse.length) { // verse end index is not full length
                    // A piece that fitted ends the page. The rest starts at endIndex + 1, on
                    // a new page, which skips the whitespace the split stopped on ("ef" in the
                    // example above).
                    generatePDFPage(document, exportVerseViewContainer)
                    pageNo++
                    totalHeight = 0

                    exportVerseViewContainer.removeAllViews()
                    // Continuation pieces are laid out with a fresh reference view, so the
                    // reference repeats at the top of the new page.
                    addVerseInContainer(
                        document,
                        exportVerseViewContainer,
                        verseWrapper,
                        callback,
                        endIndex + 1,
                        preferredVerse.length,
                        true
                    )
            } else if (showTranslationsSwitch.isChecked) {
                // Once the verse is fully placed, translations follow, starting with the full
                // translation text. That text is fetched again at every step, so the indices stay
                // valid only while it returns the same string.
                addVerseTranslationInContainer(
                    document,
                    exportVerseViewContainer,
                    verseWrapper,
                    callback,
                    0,
                    verseWrapper.getReadableEnabledTranslations(this).length
                )
            } else if (verseWrapper.verse.hasNote() && showNotesSwitch.isChecked && !beforeVerseRadio.isChecked) {
                // Reached only when translations are off; with translations on,
                // addVerseTranslationInContainer lays out the after-verse note itself once the
                // translation ends.
                addVerseNoteTitleInContainer(
                    document,
                    exportVerseViewContainer,
                    verseWrapper,
                    callback,
                    0
                )
            } else {
                // This branch runs only after the height check above has failed, so the value
                // passed here is false.
                callback.call(totalHeight > CONTENT_VIEW_HEIGHT)
            }
        }

        // Added after the post is queued. The reference goes in first, so the last two children
        // are text then reference when the overflow branch removes them.
        exportVerseViewContainer.addView(verseReferenceTextView)
        exportVerseViewContainer.addView(verseTextView)
    }

    /**
     * this a :recursive function:. Uses same method as addVerseInContainer()
     */
    private fun addVerseTranslationInContainer(
        document: PdfDocument,
        exportVerseViewContainer: ViewGroup,
        verseWrapper: VerseWrapper,
        callback: Callback<Boolean>,
        startIndex: Int,
        endIndex: Int
    ) {
        // A single view holds each piece; unlike the verse, no reference view or top margin goes
        // with it, so only its measured height counts.
        val translationTextView = QTextView(this@ViewCollectionActivity, isTranslationView = true)

        translationTextView.setBackgroundColor(getResColor(R.color.pdf_verse_bg))
        translationTextView.setTextColor(getResColor(R.color.independent_black))

        translationTextView.layoutParams =
            LinearLayout.LayoutParams(VERSE_VIEW_WIDTH, WRAP_CONTENT).apply {
                marginStart = VERSE_VIEW_LEFT_MARGIN
            }

        // A subSequence of the readable translations, so spans carried by that text stay in the
        // piece.
        translationTextView.text = verseWrapper.getReadableEnabledTranslations(this).subSequence(
            startIndex,
            endIndex
        )
        translationTextView.setPadding(
            VERSE_VIEW_PADDING,
            VERSE_VIEW_PADDING,
            VERSE_VIEW_PADDING,
            VERSE_VIEW_PADDING
        )

        translationTextView.post {
            totalHeight += translationTextView.measuredHeight
            log(translationTextView.text.toString())
            log("Height of text view: ${translationTextView.measuredHeight}")
            log("Total line in text view: ${translationTextView.lineCount}")
            log("Page height: $CONTENT_VIEW_HEIGHT")
            log("Total height: $totalHeight")
            if (totalHeight > CONTENT_VIEW_HEIGHT) {
                // The same estimate as for the verse: text height without the 40 pixels of
                // vertical padding, divided by the line count.
                val averageHeightPerLine =
                    ((translationTextView.measuredHeight) - VERSE_VIEW_PADDING * 2) / translationTextView.lineCount
                totalHeight -= translationTextView.measuredHeight
                // If not even one line plus padding fits in what is left of the page, the page is
                // drawn without this view and the whole translation starts again from index 0 on
                // the next page.
                if (averageHeightPerLine + VERSE_VIEW_PADDING * 2 > CONTENT_VIEW_HEIGHT - totalHeight) {
                    // remove translation view
                    exportVerseViewContainer.removeViewAt(exportVerseViewContainer.childCount - 1)

                    // generate page
                    generatePDFPage(document, exportVerseViewContainer)
                    pageNo++
                    totalHeight = 0

                    exportVerseViewContainer.removeAllViews()
                    addVerseTranslationInContainer(
                        document,
                        exportVerseViewContainer,
                        verseWrapper,
                        callback,
                        0,
                        verseWrapper.getReadableEnabledTranslations(this).length
                    )
                } else {
                    // The same backward search for whitespace as in addVerseInContainer, so the
                    // piece is cut on a word boundary before it is retried.
                    var validEndIndex = endIndex - 1
                    while (validEndIndex > 0 && !verseWrapper.getReadableEnabledTranslations(this)[validEndIndex].isWhitespace()) {
                        validEndIndex--
                    }
                    // remove translation view
                    exportVerseViewContainer.removeViewAt(exportVerseViewContainer.childCount - 1)

                    // Only one view was added, so a single removal undoes it; totalHeight was
                    // already reduced above.
                    addVerseTranslationInContainer(
                        document,
                        exportVerseViewContainer,
                        verseWrapper,
                        callback,
                        startIndex,
                        validEndIndex,
                    )
                }
            } else if (endIndex < verseWrapper.getReadableEnabledTranslations(this).length) { // translation end index is not full length
                    // A translation piece fitted. The rest continues on a new page from
                    // just past the split whitespace.
                    generatePDFPage(document, exportVerseViewContainer)
                    pageNo++
                    totalHeight = 0

                    exportVerseViewContainer.removeAllViews()
                    addVerseTranslationInContainer(
                        document,
                        exportVerseViewContainer,
                        verseWrapper,
                        callback,
                        endIndex + 1,
                        verseWrapper.getReadableEnabledTranslations(this).length
                    )
            } else if (verseWrapper.verse.hasNote() && showNotesSwitch.isChecked && !beforeVerseRadio.isChecked) {
                    // A note placed after the verse comes after its translation; the note chain
                    // receives the same callback, so it ends the verse.
                    addVerseNoteTitleInContainer(
                        document,
                        exportVerseViewContainer,
                        verseWrapper,
                        callback,
                        0
                    )
            } else {
                // As in addVerseInContainer, the height check has already failed when this branch
                // runs, so false is passed.
                callback.call(totalHeight > CONTENT_VIEW_HEIGHT)
            }
        }

        exportVerseViewContainer.addView(translationTextView)
    }

    /**
     * Lays out the notes heading, then hands over to addVerseNoteInContainer with the full note;
     * the callback passes through to the body, which calls it when the note ends.
     */
    private fun addVerseNoteTitleInContainer(
        document: PdfDocument,
        exportVerseViewContainer: ViewGroup,
        verseWrapper: VerseWrapper,
        callback: Callback<Boolean>,
        startIndex: Int
    ) {
        // A non-zero start adds nothing and never calls the callback; every caller in this class
        // passes 0.
        if (startIndex != 0) {
            return
        }
        val textViewNote = QTextView(this, isTranslationView = true)

        // The 50-pixel top margin is not part of measuredHeight, so it is added to totalHeight
        // below, before the view is measured.
        textViewNote.layoutParams = LinearLayout.LayoutParams(NOTE_VIEW_WIDTH, WRAP_CONTENT).apply {
            topMargin = 50
            marginStart = NOTE_VIEW_LEFT_MARGIN
        }
        textViewNote.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        textViewNote.setFont(Font.HELVETICA_NEUE_PRO_MD)
        textViewNote.text = getString(R.string.id_notes)

        totalHeight += 50

        textViewNote.post {
            totalHeight += textViewNote.measuredHeight

            // The heading is never split. If it does not fit, the page is drawn without it and the
            // heading is retried on a fresh page, which adds its margin again.
            if (totalHeight > CONTENT_VIEW_HEIGHT) {
                // remove the note title view
                exportVerseViewContainer.removeViewAt(exportVerseViewContainer.childCount - 1)

                generatePDFPage(document, exportVerseViewContainer)
                pageNo++
                totalHeight = 0

                exportVerseViewContainer.removeAllViews()
                addVerseNoteTitleInContainer(
                    document,
                    exportVerseViewContainer,
                    verseWrapper,
                    callback,
                    0
                )
            } else {
                // The note body starts right under the heading, on the same page, and covers the
                // whole note.
                addVerseNoteInContainer(
                    document,
                    exportVerseViewContainer,
                    verseWrapper,
                    callback,
                    0,
                    verseWrapper.verse.note.length
                )
            }
        }

        exportVerseViewContainer.addView(textViewNote)
    }

    /**
     * Lays out the note body with the same fit-or-split scheme as the verse and the translation;
     * it uses verse.note as plain text, not the adapter's spannableNote.
     */
    private fun addVerseNoteInContainer(
        document: PdfDocument,
        exportVerseViewContainer: ViewGroup,
        verseWrapper: VerseWrapper,
        callback: Callback<Boolean>,
        startIndex: Int,
        endIndex: Int
    ) {
        val textViewNote = QTextView(this)

        // No padding is set on this view, and the per-line estimate below uses the full measured
        // height.
        textViewNote.layoutParams = LinearLayout.LayoutParams(NOTE_VIEW_WIDTH, WRAP_CONTENT).apply {
            marginStart = NOTE_VIEW_LEFT_MARGIN
        }

        textViewNote.text = verseWrapper.verse.note.subSequence(startIndex, endIndex)

        textViewNote.post {
            totalHeight += textViewNote.measuredHeight
            log(textViewNote.text.toString())
            log("Height of text view: ${textViewNote.measuredHeight}")
            log("Total line in text view: ${textViewNote.lineCount}")
            log("Page height: $CONTENT_VIEW_HEIGHT")
            log("Total height: $totalHeight")
            if (totalHeight > CONTENT_VIEW_HEIGHT) {
                // For example, a 300-pixel note of 6 lines gives 50 pixels per line.
                val averageHeightPerLine =
                    (textViewNote.measuredHeight) / textViewNote.lineCount
                totalHeight -= textViewNote.measuredHeight
                // If not even one line fits in what is left, the page is drawn without the note,
                // and the whole note restarts from index 0 on the next page.
                if (averageHeightPerLine > CONTENT_VIEW_HEIGHT - totalHeight) {
                    // remove note view
                    exportVerseViewContainer.removeViewAt(exportVerseViewContainer.childCount - 1)

                    // generate page
                    generatePDFPage(document, exportVerseViewContainer)
                    pageNo++
                    totalHeight = 0

                    exportVerseViewContainer.removeAllViews()
                    addVerseNoteInContainer(
                        document,
                        exportVerseViewContainer,
                        verseWrapper,
                        callback,
                        0,
                        verseWrapper.verse.note.length
                    )
                } else {
                    // Backward search to the nearest whitespace, as for the verse; the piece is
                    // retried so that it ends there.
                    var validEndIndex = endIndex - 1
                    while (true) {
                        if (validEndIndex > 0 && verseWrapper.verse.note[validEndIndex]
                                .isWhitespace()
                                .not()
                        ) {
                            validEndIndex--
                        } else {
                            break
                        }
                    }
                    // remove note view
                    exportVerseViewContainer.removeViewAt(exportVerseViewContainer.childCount - 1)

                    // startIndex stays the same and only the end moves, so each retry drops one
                    // word.
                    addVerseNoteInContainer(
                        document,
                        exportVerseViewContainer,
                        verseWrapper,
                        callback,
                        startIndex,
                        validEndIndex,
                    )
                }
            } else if (endIndex < verseWrapper.verse.note.length) {// note end index is not full length
                    // A note piece fitted. The rest continues on a new page from just past
                    // the split whitespace.
                    generatePDFPage(document, exportVerseViewContainer)
                    pageNo++
                    totalHeight = 0

                    exportVerseViewContainer.removeAllViews()
                    addVerseNoteInContainer(
                        document,
                        exportVerseViewContainer,
                        verseWrapper,
                        callback,
                        endIndex + 1,
                        verseWrapper.verse.note.length
                    )
            } else {
                // Last step of a verse that has a note: the callback handed down by the verse
                // chain, or by the before-verse wrapper in addVerseInContainer, continues from
                // here; the height check has already failed, so false is passed.
                callback.call(totalHeight > CONTENT_VIEW_HEIGHT)
            }
        }

        exportVerseViewContainer.addView(textViewNote)
    }

    /**
     * Draws whatever the container holds now onto a new A4-sized page numbered pageNo, then
     * finishes that page. The container's children must already be laid out, and the caller
     * increments pageNo and clears the container afterwards.
     */
    fun generatePDFPage(document: PdfDocument, exportVerseViewContainer: ViewGroup) {

        // Content rectangle for every page after the first, starting 100 units below the top edge;
        // page 0 uses the full page.
        val contentRect = Rect(
            0,
            100,
            A4_PAGE_WIDTH,
            A4_PAGE_HEIGHT
        )

        val pageInfo = PdfDocument.PageInfo
            .Builder(
                A4_PAGE_WIDTH,
                A4_PAGE_HEIGHT,
                pageNo
            )
            .setContentRect(
                if (pageNo == 0) {
                    Rect(0, 0, A4_PAGE_WIDTH, A4_PAGE_HEIGHT)
                } else {
                    contentRect
                }
            )
            .create()
        // startPage and finishPage must pair before the next startPage on the same document, so
        // each call finishes the page it starts.
        val page = document.startPage(pageInfo)
        exportVerseViewContainer.draw(page.canvas)
        document.finishPage(page)
    }

    /**
     * While the options panel is visible, back closes it through the same toggle; only when the
     * panel is hidden does back leave the screen.
     */
    override fun onBackPressed() {
        if (isHidden.not()) {
            titleView.callOnClick()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A negative y is the hidden position set at first layout in onCreate; any y of 0 or more
     * counts as shown.
     */
    val isHidden get() = collectionViewOptionsContainer.y < 0

    override fun getBackButtonResId(): Int = R.id.backButtonView

    override fun getTitleViewResId(): Int = R.id.headingView

    /**
     * An inner class, so binding reads the activity's switches and radio button directly; after
     * any option change the activity rebinds everything with notifyDataSetChanged.
     */
    inner class VersesInCollectionAdapter(val collection: Collection) :
        RecyclerView.Adapter<VersesInCollectionAdapter.VerseInCollectionViewHolder>() {

        /**
         * Starts empty. reloadData launches its loading on Dispatchers.IO.
         */
        val verseWrappers = mutableListOf<SpannableVerseWrapper>()
        val activity get() = this@ViewCollectionActivity

        init {
            reloadData()
        }

        inner class VerseInCollectionViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            /**
             * Each of these uses !!, so the item layout must contain all eight ids, or creating
             * the holder throws.
             */
            val parent = itemView.findViewById<LinearLayout>(R.id.parent)!!
            val referenceView = itemView.findViewById<TextView>(R.id.referenceView)!!
            val moreOptionsView = itemView.findViewById<View>(R.id.moreOptionsView)!!
            val verseTextView = itemView.findViewById<VerseView>(R.id.verseView)!!
            val noteContainer = itemView.findViewById<View>(R.id.noteContainer)!!
            val noteView = itemView.findViewById<TextView>(R.id.noteView)!!.apply {
                // Make hyperlink, reference links clickable
                movementMethod = LinkMovementMethod()
                // A transparent highlight means that tapping a reference link leaves no coloured
                // selection behind it.
                highlightColor = getResColor(R.color.transparent)
            }
            val translationsContainer = itemView.findViewById<View>(R.id.translationsContainer)!!
            val translationsView = itemView.findViewById<TextView>(R.id.translationsView)!!
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): VerseInCollectionViewHolder {
            val view = layoutInflater.inflate(
                R.layout.view_verse_in_collection_item,
                parent,
                false
            )
            return VerseInCollectionViewHolder(view)
        }

        override fun getItemCount(): Int = verseWrappers.size

        override fun onBindViewHolder(
            holder: VerseInCollectionViewHolder,
            position: Int
        ) {
            // The note shown is the wrapper's spannableNote, which already carries the clickable
            // reference spans built in SpannableVerseWrapper.
            val spannableVerseWrapper = verseWrappers[position]
            val verseWrapper = spannableVerseWrapper.verseWrapper
            val noteContent = spannableVerseWrapper.spannableNote

            // reference
            holder.referenceView.text = getString(
                R.string.words_bottom_sheet_title,
                verseWrapper.verse.chapters!![0].alphaArabicName,
                verseWrapper.verse.chapterNo,
                verseWrapper.verse.verseNo
            )

            holder.verseTextView.setVersesInUiThread(verseWrapper.verse)

            if (verseWrapper.verse.hasNote() && showNotesSwitch.isChecked) {
                holder.noteContainer.visibility = View.VISIBLE
                holder.noteView.text = noteContent
                // A view can have only one parent, so the note container is detached before it is
                // inserted again. Index 0 puts it first, and index 2 puts it after the first two
                // remaining children; this is redone on every bind because holders are recycled.
                holder.parent.removeView(holder.noteContainer)
                holder.parent.addView(
                    holder.noteContainer,
                    if (beforeVerseRadio.isChecked) 0 else 2
                )
            } else {
                holder.noteContainer.visibility = View.GONE
            }

            showHideTranslationContainer(holder, verseWrapper)

            // A new listener on every bind ties it to the current holder and wrapper, so a
            // recycled holder never acts on a previous row's verse.
            holder.moreOptionsView.setOnClickListener(
                VerseInCollectionClickListener(
                    this,
                    verseWrapper,
                    noteContent,
                    holder
            )
            )
        }

        /**
         * Shows the translations only when the switch is on and the text, turned into a plain
         * string, is neither empty nor blank; otherwise the container is GONE.
         */
        private fun showHideTranslationContainer(
            holder: VerseInCollectionViewHolder,
            verseWrapper: VerseWrapper
        ) {
            if (showTranslationsSwitch.isChecked) {
                val translations = verseWrapper.getReadableEnabledTranslations(
                    this@ViewCollectionActivity,
                    true
                )

                if (isNeitherNullNorEmptyNorBlank(translations.toString())) {
                    holder.translationsView.text = translations
                    holder.translationsContainer.visibility = View.VISIBLE
                } else {
                    holder.translationsContainer.visibility = View.GONE
                }
            } else {
                holder.translationsContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Streams an existing PDF file to the print framework unchanged.
     */
    inner class PdfPrintingAdapter(private val pdfFileToPrint: File) : PrintDocumentAdapter() {
        override fun onLayout(
            oldAttributes: PrintAttributes?,
            newAttributes: PrintAttributes?,
            cancellationSignal: CancellationSignal?,
            callback: LayoutResultCallback?,
            extras: Bundle?
        ) {
            // Respond to cancellation request
            if (cancellationSignal?.isCanceled == true) {
                callback?.onLayoutCancelled()
                return
            }

            // Return print information
            val info = PrintDocumentInfo.Builder(pdfFileToPrint.name)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build()

            // True only when oldAttributes is present and not equal to newAttributes; a null
            // oldAttributes gives null == false, which is false.
            val changed = oldAttributes?.equals(newAttributes) == false

            callback?.onLayoutFinished(info, changed)
        }

        override fun onWrite(
            pages: Array<PageRange>,
            destination: ParcelFileDescriptor?,
            cancellationSignal: CancellationSignal?,
            callback: WriteResultCallback?
        ) {
            val input = FileInputStream(pdfFileToPrint)

            val output = FileOutputStream(
                destination?.fileDescriptor ?: let {
                    QLog.logException(
                        message = "destination: ParcelFileDescriptor was null.",
                        throwable = NullPointerException("destination: ParcelFileDescriptor was null.")
                    )
                    return
                }
            )

            // Copies in 10 KiB chunks until read returns -1 or cancellation is signalled; the
            // requested page ranges are not consulted, so the whole file is written and reported
            // as all pages.
            val buf = ByteArray(1024 * 10)
            var bytesRead: Int

            while (input.read(buf).also { bytesRead = it } >= 0 && cancellationSignal?.isCanceled != true) {
                output.write(buf, 0, bytesRead)
            }

            if (cancellationSignal?.isCanceled == true) {
                // Respond to cancellation request
                callback?.onWriteCancelled()
            } else {
                // Write operation succeeded
                callback?.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }

            input.close()
            output.close()
        }
    }

    /**
     * Builds a copy of the verse note in which each in-range chapter:verse reference becomes a
     * coloured clickable span; the scan checks every ':' and reads up to three digits before and
     * after it.
     */
    inner class SpannableVerseWrapper(context: Context, val verseWrapper: VerseWrapper) {
        val spannableNote: Spannable
        val activity get() = this@ViewCollectionActivity

        init {
            val verse = verseWrapper.verse
            spannableNote = SpannableString(verse.note)
            if (verse.hasNote()) {
                for (index in verse.note.indices) {
                    if (verse.note[index] == ':') {
                        // For "see 2:255." the colon is at index 5. The walk back takes the '2' at
                        // 4 and stops at the space at 3. The walk forward takes indices 6 to 8 and
                        // stops after three digits. This gives chapter 2, verse 255 and a span
                        // over indices 4 to 9.
                        val totalDigit = 3

                        // read 3 digit from index-1 to back.
                        var chapterNoStartIndex = index - 1
                        // At most three digits are read backwards, so in "1234:5" only "234" is
                        // taken as the chapter.
                        var i = 0
                        while (i < totalDigit) {
                            if (chapterNoStartIndex >= 0
                                && chapterNoStartIndex < verse.note.length
                                && verse.note[chapterNoStartIndex].isDigit()
                            ) {
                                chapterNoStartIndex--
                            } else {
                                break
                            }
                            i++
                        }

                        // No digit sits directly before the colon, so this is not a reference.
                        if (chapterNoStartIndex == index - 1) {
                            continue
                        }

                        // The walk leaves the index one before the first digit, so it is moved
                        // forward onto that digit.
                        chapterNoStartIndex++

                        val chapterNo = verse.note.substring(chapterNoStartIndex, index).toInt()

                        // Chapter numbers outside 1..Constants.TOTAL_CHAPTERS are skipped before
                        // any database lookup.
                        if (chapterNo !in 1..Constants.TOTAL_CHAPTERS) {
                            continue
                        }

                        // read up to 3 digits after the colon
                        val verseNoStartIndex = index + 1

                        // Exclusive end of the verse number: the walk stops at the first non-digit
                        // or after three digits.
                        val verseNoEndIndex = run {
                            var verseNoEndIndex = verseNoStartIndex
                            var i = 0
                            while (i < totalDigit) {
                                if (verseNoEndIndex >= 0
                                    && verseNoEndIndex < verse.note.length
                                    && verse.note[verseNoEndIndex].isDigit()
                                ) {
                                    verseNoEndIndex++
                                } else {
                                    return@run verseNoEndIndex
                                }
                                i++
                            }
                            verseNoEndIndex
                        }

                        // A colon not followed by a digit is skipped.
                        if (verseNoEndIndex == verseNoStartIndex) {
                            continue
                        }

                        val verseNo = verse.note.substring(verseNoStartIndex, verseNoEndIndex).toInt()

                        // The verse number must lie within the chapter's verse count loaded from
                        // the database; with the load below, each accepted reference costs
                        // database reads while this wrapper is being built.
                        if (verseNo !in 1..DatabaseManager.INSTANCE.loadChapter(chapterNo).totalVerses) {
                            continue
                        }

                        // Shadows the outer verseWrapper: the span gets the referenced verse, not
                        // the verse this note belongs to.
                        val verseWrapper =
                            DatabaseManager.INSTANCE.loadVerseOfChapterWithEnabledTranslations(
                                chapterNo,
                                verseNo
                            )

                        // Both spans cover the same range, from the first chapter digit to just
                        // past the last verse digit.
                        spannableNote.setSpan(
                            VerseReferenceSpan(context, verseWrapper, this),
                            chapterNoStartIndex,
                            verseNoEndIndex,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )

                        spannableNote.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    context,
                                    R.color.primary_or_accent
                                )
                            ),
                            chapterNoStartIndex,
                            verseNoEndIndex,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Intent extra key under which the Collection must be passed.
         */
        const val DATA_COLLECTION = "DATA_COLLECTION"

        private const val CONTENT_VIEW_WIDTH = 2480

         // A4
        private const val A4_PAGE_WIDTH = 2480
        private const val A4_PAGE_HEIGHT = 3508

        /**
         * 400 pixels less than A4_PAGE_HEIGHT; every export step compares totalHeight with this
         * value.
         */
        private const val CONTENT_VIEW_HEIGHT = 3108

        private const val PAGE_TOP_MARGIN = 200

        // verse view
        private const val VERSE_VIEW_WIDTH: Int = 1500
        private const val VERSE_VIEW_LEFT_MARGIN: Int = 490// (2480 - 1500) / 2

        /**
         * Counted into totalHeight once per verse piece, because margins are not part of
         * measuredHeight.
         */
        private const val VERSE_VIEW_TOP_MARGIN: Int = 50

        /**
         * Applied on all four sides, so 40 pixels of height are subtracted before the per-line
         * estimate for verses and translations.
         */
        private const val VERSE_VIEW_PADDING = 20

        // note view
        private const val NOTE_VIEW_WIDTH: Int = 1860
        private const val NOTE_VIEW_LEFT_MARGIN: Int = 310 // (2480 - 1860) / 2
    }
}
