/*
 * Shows every verse that carries a note in a scrolling list, or an empty-state text when there are
 * none. NoteAdapter reads those verses from DatabaseManager off the main thread. It turns each
 * note's chapter:verse references into tappable spans and swaps the finished list in on the UI
 * thread. A local broadcast after a sync triggers the same full reload. Each row's menu can edit
 * the note through AddUpdateNoteActivity, delete it (locally when logged out, through the server
 * when logged in), or hand the verse's chapter and verse numbers back to the caller and close.
 */
package the.explorer.quran.app.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import retrofit2.Call
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.BaseResponse
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.helper.LoginSnackbarManager
import the.explorer.quran.app.ui.dialogs.DataBottomSheet
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.ui.views.QPopupMenu
import the.explorer.quran.app.ui.views.textviews.SeeMoreTextView
import the.explorer.quran.app.utils.Utils
import the.explorer.quran.app.utils.constants.Constants

/**
 * Hosts the notes list inside the back-button screen frame, whose view ids are supplied by the two
 * overrides at the bottom.
 */
class NotesActivity : BaseBackButtonActivity() {

    /**
     * Exactly one of these two views is visible at a time; showHideNecessaryUIComponents picks
     * which one from whether versesWithNotes is empty.
     */
    private lateinit var emptyView: TextView
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes)

        title = getString(R.string.id_notes)

        emptyView = findViewById(R.id.emptyView)
        recyclerView = findViewById(R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Creating the adapter starts its first load from its init block, so rows appear
        // asynchronously after onCreate returns.
        recyclerView.adapter = NoteAdapter()

        // Registered here and unregistered in onDestroy, so sync broadcasts reach the list only
        // while the activity exists.
        registerLocalReceiver(syncSuccessReceiver, IntentFilter("ACTION_SYNCED_SUCCESSFULLY"))
    }

    /**
     * Refreshes the whole list after a sync finishes, since the sync may have added, changed or
     * removed notes in the database.
     */
    private val syncSuccessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Scrolling is stopped and the reload is posted to the view's queue, so the list is
            // rebuilt after the receiver returns rather than mid-scroll.
            recyclerView.stopScroll()
            recyclerView.post {
                val adapter = recyclerView.adapter as NoteAdapter
                adapter.reloadData()
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no broadcast can reach recyclerView after
        // teardown.
        unregisterLocalReceiver(syncSuccessReceiver)
        super.onDestroy()
    }

    /**
     * Holds one NoteDataHolder per noted verse, with the note already parsed into spans, so
     * binding a row never queries the database.
     */
    internal inner class NoteAdapter : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {

        /**
         * Only verses that had a note at load time; entries are replaced by reloadSingleVerse and
         * removed in place by the edit and delete flows.
         */
        val versesWithNotes = mutableListOf<NoteDataHolder>()

        init {
            // Runs during onCreate, so the first database read starts as soon as the adapter is
            // built.
            reloadData()
        }

        /**
         * Parsing each note can query the database once per reference it finds, which is why the
         * whole rebuild runs on the pool thread; notifyDataSetChanged is used because every row
         * may differ.
         */
        fun reloadData() {
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                // The list is rebuilt on a pool thread. It is swapped in and the adapter is told
                // only once the whole rebuild is done, on the UI thread.
                val loaded = mutableListOf<NoteDataHolder>()
                for (verse in DatabaseManager.INSTANCE.loadAllVersesWithNotes()) {
                    loaded.add(NoteDataHolder(verse, getNoteWithClickableReferences(verse)))
                }
                runOnUiThread {
                    versesWithNotes.clear()
                    versesWithNotes.addAll(loaded)
                    notifyDataSetChanged()
                    showHideNecessaryUIComponents()
                }
            }
        }

        /**
         * Matches the row with == on VerseWithChapter; if no row matches, for example because it
         * was removed meanwhile, the parsed result is dropped and nothing is notified.
         */
        fun reloadSingleVerse(verse: VerseWithChapter) {
            CoroutineScope(Dispatchers.Default).launch {
                // The note is parsed again on a background dispatcher because parsing queries the
                // database. The row lookup, update and notification go to Main.
                val updated = NoteDataHolder(verse, getNoteWithClickableReferences(verse))
                withContext(Dispatchers.Main) {
                    val position = versesWithNotes.indexOfFirst { it.verseWithChapter == verse }
                    if (position == -1) return@withContext
                    versesWithNotes[position] = updated
                    notifyItemChanged(position)
                }
            }
        }

        // Turns "chapter:verse" references (up to three digits each) in the note into clickable spans
        private fun getNoteWithClickableReferences(verse: Verse): Spannable {
            // The context is captured once so the click handlers below can open sheets and read
            // colors after parsing ends.
            val context: Context = this@NotesActivity
            val spannableNote = SpannableString(verse.note)
            // A note that hasNote() rejects is returned unstyled, with no spans and no database
            // work.
            if (!verse.hasNote()) return spannableNote

            // Scans for each ':' and tries to read 1 to 3 digits before it as a chapter and 1 to 3
            // digits after it as a verse. For "see 2:255" the colon is at 5, chapter digits span
            // [4,5) giving 2, verse digits span [6,9) giving 255, and both spans cover [4,9),
            // "2:255".
            var i = 0
            while (i < verse.note.length) {
                if (verse.note[i] == ':') {
                    // Walks left from just before the colon; the three-digit cap means "1234:5"
                    // reads only "234" as the chapter.
                    var chapterStart = i - 1
                    var digits = 0
                    while (digits < 3 && chapterStart >= 0 && chapterStart < verse.note.length
                            && Character.isDigit(verse.note[chapterStart])) {
                        chapterStart--
                        digits++
                    }
                    // chapterStart moved only if at least one digit was found; it is then stepped
                    // back onto the first digit.
                    if (chapterStart != i - 1) {
                        chapterStart++
                        val chapterNo = Integer.parseInt(verse.note.substring(chapterStart, i))
                        // A chapter number outside 1..TOTAL_CHAPTERS is not linked, and the scan
                        // resumes one past the colon through the i++ at the end.
                        if (chapterNo in 1..Constants.TOTAL_CHAPTERS) {
                            i++
                            var verseEnd = i
                            digits = 0
                            while (digits < 3 && verseEnd >= 0 && verseEnd < verse.note.length
                                    && Character.isDigit(verse.note[verseEnd])) {
                                verseEnd++
                                digits++
                            }
                            // No digit after the colon: i already points past it, so the scan goes
                            // on from there.
                            if (verseEnd == i) continue

                            val verseNo = Integer.parseInt(verse.note.substring(i, verseEnd))
                            // A verse number beyond the chapter's totalVerses, or 0, leaves the
                            // text unlinked.
                            if (verseNo < 1 || verseNo > DatabaseManager.INSTANCE.loadChapter(chapterNo).totalVerses) continue

                            // The verse and its enabled translations are loaded now, on the
                            // background thread, so a tap only shows already-loaded data.
                            val wrapper = DatabaseManager.INSTANCE.loadVerseOfChapterWithEnabledTranslations(chapterNo, verseNo)
                            spannableNote.setSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    val dataSheet = DataBottomSheet(context)
                                    dataSheet.setTitle(wrapper.verse.toReference())
                                    dataSheet.setVerse(wrapper.verse)
                                    dataSheet.setData(wrapper.getReadableEnabledTranslations(context))
                                    dataSheet.setActionName(context.getString(R.string.id_jump_to_verse))
                                    dataSheet.setAction {
                                        // The jump ends the activity, so it is launched on the
                                        // Main dispatcher.
                                        CoroutineScope(Dispatchers.Main).launch { jumpToVerse(wrapper.verse) }
                                    }
                                    dataSheet.show()
                                }

                                override fun updateDrawState(ds: TextPaint) {
                                    // super is not called, so only underlining is applied here;
                                    // the color comes from the ForegroundColorSpan over the same
                                    // range.
                                    ds.isUnderlineText = true
                                }
                            }, chapterStart, verseEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                            spannableNote.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_or_accent)),
                                    chapterStart, verseEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                            // i now points at the first verse digit; those digits are not ':' and
                            // are stepped over on later passes.
                            continue
                        }
                    }
                }
                // Reached for any character that did not end in a link, including a colon without
                // a valid chapter.
                i++
            }
            return spannableNote
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
            return NoteViewHolder(layoutInflater.inflate(R.layout.view_note_item, parent, false))
        }

        override fun getItemCount() = versesWithNotes.size

        override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
            val data = versesWithNotes[position]
            val verse = data.verseWithChapter

            // Requires chapters to be non-null with at least one entry; the first chapter's name,
            // chapter number and verse number fill the title format.
            holder.referenceView.text = getString(R.string.words_bottom_sheet_title,
                    verse.chapters!![0].alphaArabicName, verse.chapterNo, verse.verseNo)

            holder.verseView.text = verse.preferredVerse

            holder.noteView.apply {
                // The note is limited to 150 characters in the collapsed view, with its font size
                // taken from the user's translation size setting.
                setTextMaxLength(150)
                setTextSizeInSp(Settings.getPreferredTranslationFontSize(this@NotesActivity))
                setContent(data.spannableNote)
                // A transparent highlight color keeps tapped reference spans from being tinted.
                setHighlightColor(getResColor(R.color.transparent))
            }

            // The popup is built on each tap, and its handlers capture this row's verse and
            // holder.
            holder.moreOptionsView.setOnClickListener {
                val popupMenu = QPopupMenu(this@NotesActivity, it)
                popupMenu.inflate(R.menu.menu_note_item)
                popupMenu.setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.editNote -> {
                            val updateIntent = Intent(this@NotesActivity, AddUpdateNoteActivity::class.java)
                            updateIntent.putExtra("VERSE", verse as Serializable)
                            // On RESULT_OK the returned note text, or "" if absent, is written
                            // into the verse and re-parsed; a cancelled or data-less result
                            // changes nothing.
                            startActivityForResult(updateIntent, 39279) { _, responseCode, responseData ->
                                if (responseCode == RESULT_OK && responseData != null) {
                                    val noteInVerse = responseData.getStringExtra("RET_DATA_NOTE_IN_VERSE") ?: ""
                                    verse.note = noteInVerse
                                    reloadSingleVerse(verse)

                                    // The returned action tells a saved note from a deleted one
                                    if (responseData.action == "RET_ACTION_NOTE_SAVED") {
                                        if (Utils.isLoggedIn()) {
                                            // Logged-in users get a plain confirmation. Otherwise
                                            // LoginSnackbarManager is shown, with the confirmation
                                            // as its retry action after the user reloads.
                                            showSnackbar(R.string.note_saved)
                                        } else {
                                            LoginSnackbarManager(this@NotesActivity).apply {
                                                setRetryActionAfterUserReload { showSnackbar(R.string.note_saved) }
                                            }.show()
                                        }
                                        notifyItemChanged(holder.adapterPosition)
                                    } else {
                                        if (Utils.isLoggedIn()) {
                                            showSnackbar(R.string.note_deleted)
                                        } else {
                                            LoginSnackbarManager(this@NotesActivity).apply {
                                                setRetryActionAfterUserReload { showSnackbar(R.string.note_deleted) }
                                            }.show()
                                        }
                                        // Any action other than saved is treated as a deletion, so
                                        // the row leaves the list and the empty view may appear.
                                        versesWithNotes.removeAt(holder.adapterPosition)
                                        notifyItemRemoved(holder.adapterPosition)
                                        showHideNecessaryUIComponents()
                                    }
                                }
                            }
                        }
                        R.id.jumpToVerse -> {
                            jumpToVerse(verse)
                        }
                        R.id.deleteNote -> {
                            // Index 0 is delete and index 1 cancel; the when below handles only
                            // index 0, so choosing cancel does nothing.
                            val options = listOf(getString(R.string.id_delete), getString(R.string.id_cancel))
                            ListBottomSheetDialog<String>(this@NotesActivity).apply {
                                setTitle(getString(R.string.delete_note_confirmation_title))
                                setMessage(getString(R.string.delete_note_confirmation_message))
                                addOptions(options)
                                setItemNameCallback { position -> options[position] }

                                setOnItemSelectedCallback { selectedOptionPosition, _ ->

                                    when (selectedOptionPosition) {
                                        0 -> {
                                            // Logged out: the note is cleared locally and marked
                                            // synced with the current time as modified timestamp,
                                            // with no server request.
                                            if (Utils.isNotLoggedIn()) { // User not logged in
                                                // Without login, the note is cleared and stored on a
                                                // pool thread. The row is removed and the UI is
                                                // updated on the UI thread.
                                                AsyncTask.THREAD_POOL_EXECUTOR.execute {
                                                    verse.note = ""
                                                    verse.isSynced = true
                                                    verse.modifiedTimestamp = DateTime.now().millis
                                                    DatabaseManager.INSTANCE.updateVerse(verse)
                                                    runOnUiThread {
                                                        versesWithNotes.removeAt(holder.adapterPosition)
                                                        notifyItemRemoved(holder.adapterPosition)
                                                        showHideNecessaryUIComponents()
                                                        LoginSnackbarManager(this@NotesActivity).show()
                                                    }
                                                }
                                            } else { // User is logged in
                                                // When isNetworkAvailable returns false, no request
                                                // is sent and the note stays.
                                                if (Utils.isNetworkAvailable(this@NotesActivity, true)) {
                                                    HttpClient.Requester().deleteNote(verse, object : ApiCallback<BaseResponse>() {
                                                        // Once the server confirms, the same local clearing
                                                        // as in the logged-out branch is stored.
                                                        override fun success(call: Call<BaseResponse>, obj: BaseResponse) {
                                                            verse.note = ""
                                                            verse.isSynced = true
                                                            verse.modifiedTimestamp = DateTime.now().millis
                                                            DatabaseManager.INSTANCE.updateVerse(verse)
                                                        }

                                                        // The row is removed only after the server call
                                                        // succeeds; a failure or error leaves it and shows a
                                                        // generic error snackbar.
                                                        override fun successUI(call: Call<BaseResponse>, obj: BaseResponse) {
                                                            versesWithNotes.removeAt(holder.adapterPosition)
                                                            notifyItemRemoved(holder.adapterPosition)
                                                            showHideNecessaryUIComponents()
                                                            LoginSnackbarManager(this@NotesActivity).show()
                                                        }

                                                        override fun failureUI(call: Call<BaseResponse>, obj: BaseResponse) {
                                                            showSnackbar(R.string.unknown_error_occurred)
                                                        }

                                                        override fun errorUI(call: Call<BaseResponse>, t: Throwable) {
                                                            showSnackbar(R.string.unknown_error_occurred)
                                                        }

                                                        // After a token refresh the same delete is sent
                                                        // again with this same callback, so the handlers
                                                        // above still apply.
                                                        override fun jwtRefreshed() {
                                                            HttpClient.Requester().deleteNote(verse, this)
                                                        }
                                                    })
                                                }
                                            }
                                        }
                                    }
                                }
                                show()
                            }
                        }
                    }
                    // Returning true marks every menu click as handled, including ids not matched
                    // above.
                    true
                }
                popupMenu.show()
            }
        }

        internal inner class NoteViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val referenceView: TextView = v.findViewById(R.id.referenceView)
            val verseView: TextView = v.findViewById(R.id.verseView)
            val noteView: SeeMoreTextView = v.findViewById(R.id.noteView)
            val moreOptionsView: View = v.findViewById(R.id.moreOptionsView)
        }

        /**
         * Hands the chapter and verse numbers back to the launching screen as an OK result, then
         * closes this one.
         */
        internal fun jumpToVerse(verse: Verse) {
            val retIntent = Intent()
            retIntent.putExtra("DATA_JUMP_TO_CHAPTER_NO", verse.chapterNo)
            retIntent.putExtra("DATA_JUMP_TO_VERSE_NO", verse.verseNo)
            setResult(RESULT_OK, retIntent)
            finish()
        }

        /**
         * Called after every change to versesWithNotes that can empty it or fill it: a reload, a
         * removal.
         */
        internal fun showHideNecessaryUIComponents() {
            if (versesWithNotes.isEmpty()) {
                emptyView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                emptyView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        }

        /**
         * Pairs a verse with its pre-parsed note so that binding a row only reads the stored
         * result.
         */
        inner class NoteDataHolder(val verseWithChapter: VerseWithChapter, val spannableNote: Spannable)
    }

    /**
     * These ids tell the base activity which views in activity_notes act as back button and title.
     */
    override fun getBackButtonResId() = R.id.backButtonView
    override fun getTitleViewResId() = R.id.titleTextView
}
