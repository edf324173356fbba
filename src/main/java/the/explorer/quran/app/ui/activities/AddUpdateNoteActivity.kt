/*
 * Edits the note attached to one Verse received through the intent and reports the outcome back to
 * the calling screen as an activity result. Typing is capped at 4096 characters, and a progress
 * ring plus a countdown that shows under 30 remaining track the length. Saving writes the verse on
 * a background coroutine, marks it unsynced and starts a background sync. Deleting asks for
 * confirmation first: without a login only the local row is cleared, and with a login the server
 * copy is deleted before the local row. On first use, a looping help video dialog is shown, and it
 * is dismissed again in onPause.
 */
package the.explorer.quran.app.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog

import com.brkckr.circularprogressbar.CircularProgressBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.DateTime

import retrofit2.Call

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.BaseResponse
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.listeners.TextChangedListener
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.utils.Utils

class AddUpdateNoteActivity: BaseBackButtonActivity() {
    companion object {
        /**
         * Intent extra key; it must hold a Serializable Verse or onCreate throws before any layout
         * is set.
         */
        const val VERSE = "VERSE"

        /**
         * Result intents use these as their action, and RET_DATA_NOTE_IN_VERSE carries the saved
         * text, or an empty string after a delete.
         */
        const val RET_ACTION_NOTE_SAVED = "RET_ACTION_NOTE_SAVED"
        const val RET_ACTION_NOTE_DELETED = "RET_ACTION_NOTE_DELETED"
        const val RET_DATA_NOTE_IN_VERSE = "RET_DATA_NOTE_IN_VERSE"
    }
    /**
     * Kept as a field so onPause can dismiss it; it stays null once the help has been marked as
     * seen.
     */
    private var referencedNotesHelpDialog: AlertDialog? = null

    override fun getBackButtonResId(): Int = R.id.backButtonView
    override fun getTitleViewResId(): Int = R.id.chapterNameView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val verse = intent.getSerializableExtra(VERSE) as Verse? ?: throw IllegalArgumentException("No verse object was passed to this activity.")

        setContentView(R.layout.activity_add_update_note)

        title = getString(R.string.add_update_note_activity_title, verse.chapterNo, verse.verseNo)

        val characterLimitTextView = findViewById<TextView>(R.id.characterLimitTextView)
        val characterLimitProgress = findViewById<CircularProgressBar>(R.id.characterLimitProgress)

        val noteEditText = findViewById<EditText>(R.id.noteEditText)
        // The listener is attached before setText below, so the ring and counter already reflect a
        // preloaded note.
        noteEditText.addTextChangedListener(object : TextChangedListener() {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                s?.let {
                    val length = s.length.toFloat()
                    // Percentage of the 4096 cap: 1024 characters gives (1024 / 4096) * 100 = 25.
                    characterLimitProgress.setProgressValue((length / 4096) * 100f)

                    val remaining = 4096 - length.toInt()

                    // At 4070 characters, remaining is 26 and is shown; at 4066, remaining is 30
                    // and the counter is hidden.
                    if (remaining < 30) {
                        characterLimitTextView.visibility = View.VISIBLE
                        characterLimitTextView.text = "$remaining"
                    } else
                        characterLimitTextView.visibility = View.GONE
                }
            }
        })
        addFilterToNoteEditText(noteEditText)
        noteEditText.setText(verse.note)
        noteEditText.requestFocus()

        findViewById<View>(R.id.saveNoteContainer).setOnClickListener {
            val note = noteEditText.text.toString()

            // Only a zero-length note is rejected, because isEmpty lets whitespace-only text
            // through.
            if (note.isEmpty()) {
                showToast(R.string.empty_note_cannot_be_saved)
                return@setOnClickListener
            }

            // The activity finishes right after launching this, so the caller receives the result
            // before the database write and sync have necessarily run. isSynced = false is what
            // marks the row for upload.
            CoroutineScope(Dispatchers.Default).launch {
                verse.note = note
                verse.isSynced = false
                verse.modifiedTimestamp = DateTime.now().millis
                DatabaseManager.INSTANCE.updateVerse(verse)

                Utils.syncInBackgroundThread()
            }

            val returnIntent = Intent(RET_ACTION_NOTE_SAVED)

            returnIntent.putExtra(RET_DATA_NOTE_IN_VERSE, note)
            setResult(Activity.RESULT_OK, returnIntent)

            finish()
        }

        findViewById<View>(R.id.deleteNoteContainer).setOnClickListener {
            // When the verse has no stored note, delete only clears the unsaved text, with no
            // dialog and no result.
            if (!verse.hasNote()) {
                noteEditText.setText("")
                return@setOnClickListener
            }

            // List order fixes the positions handled below: 0 is delete and 1 is cancel.
            val operations = listOf(getString(R.string.id_delete), getString(R.string.id_cancel))

            val dialog = ListBottomSheetDialog<String>(this)
            dialog.setTitle(getString(R.string.delete_note_confirmation_title))
            dialog.setMessage(getString(R.string.delete_note_confirmation_message))
            dialog.addOptions(operations)
            dialog.setItemNameCallback { pos ->
                operations[pos]
            }
            dialog.setOnItemSelectedCallback { selectedPos, _ ->
                when (selectedPos) {
                    0 -> {
                        //DELETE
                        fun callbackAfterMarkingVerseDeleted() {
                            val returnIntent = Intent(RET_ACTION_NOTE_DELETED)

                            returnIntent.putExtra(RET_DATA_NOTE_IN_VERSE, "")
                            setResult(Activity.RESULT_OK, returnIntent)

                            finish()
                        }

                        // Not logged in clears locally; logged in with a network deletes on the
                        // server first. If neither branch applies, nothing else happens here and
                        // the activity stays open.
                        if (Utils.isNotLoggedIn()) {
                            //User has not logged in. So just mark this note as deleted in the database without syncing with the server.
                            CoroutineScope(Dispatchers.Default).launch {
                                verse.note = ""
                                // Marked synced because there is nothing left to push for a note
                                // that was never on the server.
                                verse.isSynced = true
                                verse.modifiedTimestamp = DateTime.now().millis
                                DatabaseManager.INSTANCE.updateVerse(verse)
                            }

                            // Called right after launching the coroutine, so finishing does not
                            // wait for the local update.
                            callbackAfterMarkingVerseDeleted()
                        } else if (Utils.isNetworkAvailable(this@AddUpdateNoteActivity, true)) {
                            //User is logged in. As such, delete the note on the server and then mark it as deleted in the database.
                            HttpClient.Requester().deleteNote(verse, object : ApiCallback<BaseResponse>() {
                                // The local row is cleared only after the server confirms, and
                                // successUI then closes the activity.
                                override fun success(call: Call<BaseResponse>, response: BaseResponse) {
                                    verse.note = ""
                                    verse.isSynced = true
                                    verse.modifiedTimestamp = DateTime.now().millis
                                    DatabaseManager.INSTANCE.updateVerse(verse)
                                }

                                override fun successUI(call: Call<BaseResponse>, response: BaseResponse) {
                                    callbackAfterMarkingVerseDeleted()
                                }

                                // On failure or error the note and activity are left unchanged, so
                                // the user can retry.
                                override fun failureUI(call: Call<BaseResponse>, response: BaseResponse) {
                                    showSnackbar(R.string.unknown_error_occurred)
                                }

                                override fun errorUI(call: Call<BaseResponse>, t: Throwable) {
                                    showSnackbar(R.string.unknown_error_occurred)
                                }

                                // After a token refresh, the same delete is re-sent with this same
                                // callback object.
                                override fun jwtRefreshed() {
                                    HttpClient.Requester().deleteNote(verse, this)
                                }
                            })
                        }
                    }
                    1 -> {
                        //CANCEL
                    }
                }
            }
            dialog.show()
        }

        /**
         * Build and show the alert dialog that shows a help video for referenced notes.
         */
        if (!Settings.referencedNotesHelpSeen()) {
            // Help dialog setup; it runs on every creation until the Got it button has been
            // pressed.
            val context = this

            // This 340 dp width, once converted to pixels, is used as the height of both the video
            // and the white cover.
            val boxWidth = 340f //in dp
            val width = Utils.toPixel(context, boxWidth).toInt()

            val containerLayout = FrameLayout(context)

            val videoView = VideoView(context)
            val uri = Utils.getUriOfRawResource(context, R.raw.referenced_notes_help)
            videoView.setVideoURI(uri)
            videoView.setOnPreparedListener {
                it.isLooping = true

                videoView.start()

                //Remove the white background and the loading spinner shortly after the video has started.
                Handler(Looper.getMainLooper()).postDelayed({
                    // Children were added as video (0), white background (1) and progress bar (2).
                    // Index 2 is removed first so that index 1 still points at the background when
                    // it is removed.
                    containerLayout.removeViewAt(2)
                    containerLayout.removeViewAt(1)
                    // After the removals, child 0 is the video view, and its fixed height is
                    // switched to wrap content.
                    val backgroundView = containerLayout.getChildAt(0)
                    backgroundView.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                }, 800)
            }

            // The add order here is what fixes the child indices relied on in the delayed removal.
            containerLayout.addView(videoView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width))

            val background = View(context)
            background.setBackgroundColor(getResColor(R.color.white))

            background.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width)

            containerLayout.addView(background)

            val progressBar = ProgressBar(context)
            val pbSize = Utils.toPixel(context, 40f).toInt()
            progressBar.layoutParams = FrameLayout.LayoutParams(pbSize, pbSize).also { it.gravity = Gravity.CENTER }

            containerLayout.addView(progressBar)

            // Non-cancelable, so only the positive button closes it, and only that button records
            // the help as seen; a dismissal in onPause leaves it unseen.
            referencedNotesHelpDialog = AlertDialog.Builder(context)
                .setView(containerLayout)
                .setCancelable(false)
                .setPositiveButton(R.string.id_got_it) { _, _ ->
                    Settings.setReferencedNotesHelpSeen(true)
                }
                .create()

            // The button is only reachable once the dialog is shown, so its color is set in the
            // show listener.
            referencedNotesHelpDialog?.setOnShowListener {
                referencedNotesHelpDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(getResColor(R.color.primary_or_accent))
            }

            referencedNotesHelpDialog?.show()
        }
    }

    private fun addFilterToNoteEditText(noteEditText: EditText) {
        noteEditText.filters = arrayOf(
            object : InputFilter.LengthFilter(4096) {
                // The parent returns null when the input fits and otherwise the truncated part to
                // keep, so a non-null value means input was cut at 4096 and the snackbar is shown.
                override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                    val overflowStartPos = super.filter(source, start, end, dest, dstart, dend)

                    if (overflowStartPos != null)
                        showSnackbar(R.string.maximum_note_limit_reached)

                    return overflowStartPos
                }
            }
        )
    }

    /**
     * Reports RESULT_CANCELED so the caller can tell that nothing was saved or deleted.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)

        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()

        // Dismissing without pressing the button does not mark the help as seen, so the dialog
        // appears again on the next creation.
        referencedNotesHelpDialog?.let {
            if (it.isShowing)
                it.dismiss()
        }
    }
}
