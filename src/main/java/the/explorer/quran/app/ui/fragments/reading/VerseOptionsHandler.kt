/*
 * Carries out the actions offered for a single verse row in the reading list, using that row's
 * adapter, view holder and VerseWrapper. Actions that open another screen pass a result lambda to
 * the fragment's startActivityForResult, then write the returned values back into the adapter's
 * verse objects and redraw the row. The translations chosen for comparison are kept in Settings.
 * CompareTranslationsAdapter loads the verse text on a background dispatcher and swaps it in on
 * Main. The flag that decides whether a note is shown before it is edited lives on
 * clickHandler.compare, not here.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.LocalDate

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.helper.LoginSnackbarManager
import the.explorer.quran.app.listeners.VerseViewOptionsListener
import the.explorer.quran.app.pojos.last.read.LastReadVerse
import the.explorer.quran.app.ui.activities.AddToCollectionActivity
import the.explorer.quran.app.ui.activities.AddUpdateNoteActivity
import the.explorer.quran.app.ui.activities.SelectTranslationsActivity
import the.explorer.quran.app.ui.dialogs.DataBottomSheet
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.utils.Utils

class VerseOptionsHandler(private val adapter: InnerReadingFragment.VerseAdapter,
                          private val holder: InnerReadingFragment.VerseAdapter.VerseViewHolder,
                          private val verseWrapper: VerseWrapper,
                          private val clickHandler: VerseClickHandler): VerseViewOptionsListener {
    // The page's note sheet keeps the flag; showNoteDialog sets it once the sheet shows.
    private var isNoteDialogShown: Boolean
        get() = clickHandler.compare.isNoteDialogShown
        set(value) { clickHandler.compare.isNoteDialogShown = value }

    /**
     * Builds the suspend block that CompareTranslationsAdapter's init runs on Dispatchers.Default.
     * Only the ids of the selected translations are sent to the database query.
     */
    private fun loadCompareTranslations(compareAdapter: CompareTranslationsAdapter,
                                        chapterNo: Int,
                                        verseNo: Int,
                                        selectedTranslations: List<Translation>): suspend CoroutineScope.() -> Unit = {
        // Fires a database call, so don't call from Main thread
        val loaded = DatabaseManager.INSTANCE.loadVerseOfChapterWithGivenTranslation(chapterNo, verseNo,
                selectedTranslations.map { it.translationId }.toTypedArray())
        CoroutineScope(Dispatchers.Main).launch {
            // The list is loaded on a background thread, but the swap and redraw have to be posted to Main.
            compareAdapter.verseForComparison = loaded
            // A full refresh is needed because the item count jumps from 0, while
            // verseForComparison is null, to twice the number of loaded translations.
            compareAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns a result callback that ignores the request and result codes. It acts only when the
     * returned Intent has RET_SHOULD_CREATE_COLLECTION set to true.
     */
    private fun addToCollectionResultHandler(listener: VerseViewOptionsListener): (Int, Int, Intent?) -> Unit {
        return {
            _: Int, _: Int, data: Intent? ->

            if (data != null && data.getBooleanExtra("RET_SHOULD_CREATE_COLLECTION", false)) {
                val verseId = data.getIntExtra("VERSE_ID", 0)
                // The verse is looked up again by id among the adapter's current wrappers. If no
                // wrapper matches (a missing id reads as 0), nothing happens.
                adapter.verseWrappers.firstOrNull { it.verse.id == verseId }?.let {
                    listener.addToCollection(it.verse)
                }
            }
        }
    }

    private fun dismissCompareDialogListener(dialog: AlertDialog): View.OnClickListener = View.OnClickListener {
        dialog.dismiss()
    }

    /**
     * Sets the note text on whatever sheet the ref holds, then posts show() to Main. A null ref
     * element skips both steps.
     */
    private fun addANoteBlock(verse: VerseWithChapter, ref: Ref.ObjectRef<DataBottomSheet?>): suspend CoroutineScope.() -> Unit = {
        ref.element?.data = SpannableString(verse.note)
        CoroutineScope(Dispatchers.Main).launch {
            ref.element?.show()
        }
    }

    /**
     * Builds the action handed to LoginSnackbarManager. It finds the verse by the id in the result
     * Intent and sets its note to the saved text, or to an empty string for any other action.
     */
    private fun retryAfterLoginAction(data: Intent): () -> Unit = {
        val verseId = data.getIntExtra("RET_DATA_VERSE_ID_IN_VERSE", 0)
        val verseWrapper = adapter.verseWrappers.firstOrNull { it.verse.id == verseId }
        if (data.action == "RET_ACTION_NOTE_SAVED") {
            verseWrapper?.verse?.note = data.getStringExtra("RET_DATA_NOTE_IN_VERSE") ?: ""
        } else {
            verseWrapper?.verse?.note = ""
        }
    }

    override fun playVerse(verse: VerseWithChapter) {
        // indexOfFirst compares verses with ==. An unmatched verse gives -1, which is passed to
        // the service unchanged.
        var position = adapter.verseWrappers.indexOfFirst { it.verse == verse }

        // Only position 1 is adjusted. When the first chapter entry reports doesNotHaveBismillah,
        // 1 becomes 0; any other position is left as it is.
        if (position == 1) {
            if (verse.chapters!![0].doesNotHaveBismillah) {
                position--
            }
        }

        (adapter.fragment.parentFragment as? ReadingFragment)?.startRecitationService(position)
    }

    override fun setLastRead(verse: VerseWithChapter) {
        // Stores chapter, verse, the first chapter entry's alphaArabicName and today's date.
        // chapters!! throws if the verse has no chapter list.
        Settings.setLastReadVerse(LastReadVerse(verse.chapterNo, verse.verseNo, verse.chapters!![0].alphaArabicName, LocalDate.now()))
        (adapter.fragment.parentFragment as? ReadingFragment)?.refreshOverlayViewRecyclerView()
        adapter.fragment.showSnackbar(R.string.successful)
    }

    override fun shareVerse(verse: VerseWithChapter) {
        Utils.shareVerseBitmap(adapter.fragment.baseActivity, verse)
    }

    override fun addToCollection(verse: VerseWithChapter) {
        clickHandler.addToCollection(verse)
    }

    override fun addANote(verse: VerseWithChapter) {
        // A verse that already has a note first shows that note, with a callback that re-enters
        // this method. Control passes this check only when the shared flag reads true or the verse
        // has no note.
        if (verse.hasNote() && !isNoteDialogShown) {
            clickHandler.showNote(verse) { addANote(verse) }
            return
        }
        // The flag is cleared here, so the next tap on the same verse shows its note again before
        // the editor opens.
        isNoteDialogShown = false

        val intent = Intent(adapter.fragment.context, AddUpdateNoteActivity::class.java)
        intent.putExtra("VERSE", verse)
        // The lambda runs only for RESULT_OK with non-null data. Any other result leaves the verse
        // and the row as they were.
        adapter.fragment.startActivityForResult(intent, 12728) { _: Int, ret: Int, data: Intent? ->
            if (ret == Activity.RESULT_OK && data != null) {
                // A logged-in user gets a saved or deleted message chosen by the returned action.
                // Otherwise a login snackbar is shown that can reapply the note through
                // retryAfterLoginAction.
                if (Utils.isLoggedIn()) {
                    adapter.fragment.showSnackbar(
                            if (data.action == "RET_ACTION_NOTE_SAVED") R.string.note_saved else R.string.note_deleted)
                } else {
                    LoginSnackbarManager(adapter.fragment.baseActivity).apply {
                        retryActionAfterUserReload = retryAfterLoginAction(data)
                    }.show()
                }

                // The note is updated locally in both cases. A missing extra clears it to an empty
                // string.
                verse.note = data.getStringExtra("RET_DATA_NOTE_IN_VERSE") ?: ""

                // Redraws the row that belongs to this handler's holder rather than searching the
                // list for the verse.
                adapter.notifyItemChanged(holder.adapterPosition)
            }
            Unit
        }
    }

    override fun viewGrammar(verse: VerseWithChapter) {
        // The request goes out as a local broadcast carrying only the verse id, so only a
        // registered receiver acts on it.
        val intent = Intent("ACTION_OPEN_GRAMMAR")
        intent.putExtra("DATA_OPEN_GRAMMAR_VERSE_ID", verse.id)
        adapter.fragment.sendLocalBroadcast(intent)
    }

    override fun compare(verse: VerseWithChapter) {
        val selectedTranslations = Settings.selectedTranslationsForCompare
        // With no stored translations, the picker opens first. On RESULT_OK its array is saved and
        // compare runs again. If the returned array is empty, the picker simply opens again.
        if (selectedTranslations.isEmpty()) {
            // Launch the translation selection popup
            val intent = Intent(adapter.fragment.context!!, SelectTranslationsActivity::class.java)
            intent.putExtra("SELECT_TRANSLATIONS_TITLE", adapter.fragment.getString(R.string.id_compare))
            adapter.fragment.startActivityForResult(intent, 37911) { _: Int, ret: Int, data: Intent? ->
                if (ret == Activity.RESULT_OK) {
                    val myData = data?.getSerializableExtra("RET_TRANSLATIONS") as Array<Translation>
                    Settings.selectedTranslationsForCompare = myData.asList()

                    // Call this thing again if we have selected successfully
                    compare(verse)
                }
                Unit
            }
            return
        }

        // Valid translations were found, continue with the comparison
        val myView = View.inflate(adapter.fragment.context!!, R.layout.view_compare_verse, null)
        // The dialog's only content is the inflated compare layout. The dismiss view and the list
        // inside it are wired after show().
        val dialog = AlertDialog.Builder(adapter.fragment.context!!)
                .setView(myView)
                .create()

        dialog.show()

        myView.findViewById<View>(R.id.dismissView).setOnClickListener(CompareDismissListener(dialog))
        val compareTranslationsRecyclerView: RecyclerView = myView.findViewById(R.id.compareTranslationsRecyclerView)

        compareTranslationsRecyclerView.layoutManager = LinearLayoutManager(adapter.fragment.context!!)
        // Building this adapter starts the database load straight away, so the rows appear once
        // the Main post in loadCompareTranslations runs.
        compareTranslationsRecyclerView.adapter = clickHandler.compare.CompareTranslationsAdapter(verse.chapterNo, verse.verseNo, selectedTranslations)
    }

    override fun bookmark(verse: VerseWithChapter) {
        // Toggles the bookmark and redraws the row. Unlike addANote, the login snackbar on the
        // next lines is shown without checking Utils.isLoggedIn.
        verse.toggleBookmark()
        adapter.notifyItemChanged(holder.adapterPosition)
        LoginSnackbarManager(adapter.fragment.baseActivity).show()
    }

    override fun copy(verse: VerseWithChapter) {
        // Nothing is copied when the fragment has no context.
        adapter.fragment.context?.let {
            val shareText = StringBuilder()
            // The reference, Arabic text and translations come from the wrapper this handler was
            // built with. The chapter and verse numbers at the end of the text come from the verse
            // argument.
            shareText.append(verseWrapper.verse.toReference())
            if (Settings.shouldShowArabic()) {
                shareText.append("\n\n").append(verseWrapper.verse.preferredVerse)
            }
            if (Settings.shouldShowTranslations()) {
                shareText.append("\n\n").append(verseWrapper.getReadableEnabledTranslations(it))
            }


            shareText.append("\n\n")
            shareText.append("Shared using Quran App")
            shareText.append("\n")
            shareText.append("https://quran-app.example/r/")
            // Adds chapterNo/verseNo to the end of the path, for example 2/255.
            shareText.append(verse.chapterNo).append('/').append(verse.verseNo)

            val clipboard = it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip label is the app name string, and the clip body is the assembled plain
            // text.
            val clip = ClipData.newPlainText(adapter.fragment.getString(R.string.app_name), shareText)
            clipboard.setPrimaryClip(clip)

            adapter.fragment.showSnackbar(R.string.id_copied_to_clipboard)
        }
    }

    /**
     * Each translation fills two rows: an even row with the author's name in the accent colour,
     * then an odd row with the translation text in black.
     */
    inner class CompareTranslationsAdapter(chapterNo: Int, verseNo: Int, selectedTranslations: List<Translation>) : RecyclerView.Adapter<CompareTranslationsAdapter.CompareTranslationsViewHolder>() {
        /**
         * The padding is computed once per adapter from 10f through Utils.toPixel and applied to
         * all four sides of every row.
         */
        private val padding: Int = Utils.toPixel(adapter.fragment.context!!, 10f).toInt()
        var verseForComparison: VerseWrapper? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompareTranslationsViewHolder {
            return CompareTranslationsViewHolder(QTextView(adapter.fragment.context!!, true).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                setPadding(padding, padding, padding, padding)
            })
        }

        override fun getItemCount(): Int {
            // While nothing is loaded the count is 0, so onBindViewHolder is never called and its
            // !! on verseForComparison holds. With 3 translations the list has 6 rows.
            return (verseForComparison?.translations?.size ?: 0) * 2
        }

        override fun onBindViewHolder(viewHolder: CompareTranslationsViewHolder, position: Int) {
            // position / 2 selects the translation. For example, position 5 gives translation 2's
            // text and position 4 gives its author.
            if (position % 2 == 0) {
                viewHolder.textView.setTextColor(adapter.fragment.getResColor(R.color.colorAccent))
                viewHolder.textView.text = verseForComparison!!.translations[position / 2].translation.authorName
            } else {
                viewHolder.textView.setTextColor(adapter.fragment.getResColor(R.color.black))
                viewHolder.textView.text = verseForComparison!!.translations[position / 2].getTranslationText()
            }
        }

        inner class CompareTranslationsViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            /**
             * The cast holds because onCreateViewHolder only ever creates QTextView rows.
             */
            val textView: TextView = v as TextView
        }

        /**
         * This init block comes last in the class body, so padding and the null initial value of
         * verseForComparison are already set before the background load can assign the result.
         */
        init {
            CoroutineScope(Dispatchers.Default).launch(block = loadCompareTranslations(this, chapterNo,
                    verseNo, selectedTranslations))
        }
    }
}
