/*
 * Writes two notes from verse options in chapter 1, then opens the notes screen from the
 * Collections tab in @Before, and exercises it in two tests. Each started screen is followed
 * through Jobs.next, and each result is handed back with returnTo so the caller sees it. Notes are
 * read from Room off the main thread and compared as a map from "chapter:verse" to the note text.
 * One test follows a note's verse link back to the Reading tab. The other edits a note within its
 * length limit and then deletes another.
 */
package the.explorer.quran.app.ui.collections

import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.ui.activities.AddUpdateNoteActivity
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.activities.NotesActivity
import the.explorer.quran.app.ui.collections.Jobs.db
import the.explorer.quran.app.ui.collections.Jobs.next
import the.explorer.quran.app.ui.collections.Jobs.returnTo
import the.explorer.quran.app.ui.collections.Jobs.rows
import the.explorer.quran.app.ui.collections.Jobs.verse
import the.explorer.quran.app.ui.collections.Jobs.verseOption
import the.explorer.quran.app.ui.collections.Jobs.waitFor

/** Notes: written from a verse's options, listed from the Collections tab, edited and deleted there. */
@RunWith(RobolectricTestRunner::class)
class NotesJobsTest {

    private lateinit var home: HomeActivity

    /**
     * associate keeps the last value for a repeated key, so each verse is expected to have one
     * note.
     */
    private fun notes() = db { DatabaseManager.INSTANCE.loadAllVersesWithNotes() }.associate { "${it.chapterNo}:${it.verseNo}" to it.note }

    private fun AddUpdateNoteActivity.save(note: String) {
        findViewById<EditText>(R.id.noteEditText).setText(note)
        findViewById<View>(R.id.saveNoteContainer).performClick()
        // The editor must finish as soon as Save is tapped.
        assertTrue(isFinishing)
    }

    /** Notes on 1:2 (referring to 2:255) and 1:3, typed in; then the notes screen opened from the Collections tab. */
    @Before
    fun writeNotesAndOpenThem() {
        val (home, verses) = Jobs.openChapter1()
        this.home = home
        // Verse 2 of chapter 1 gets the note that refers to 2:255.
        verses.verse(2).verseOption(R.id.verseOptionAddANote)
        home.next<AddUpdateNoteActivity>().apply {
            // The help on referenced notes shows once
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            save("Compare 2:255")
            // The result is handed back so the home screen sees the note was saved.
            returnTo(home)
        }
        verses.verse(3).verseOption(R.id.verseOptionAddANote)
        home.next<AddUpdateNoteActivity>().apply { save("Mercy"); returnTo(home) }
        // The wait lasts until both notes are stored in Room.
        waitFor { notes() == mapOf("1:2" to "Compare 2:255", "1:3" to "Mercy") }

        // Looper time is advanced before and after switching to navigation item 3 so the tab can
        // settle before notesView is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = 3
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        home.findViewById<View>(R.id.notesView).performClick()
    }

    /**
     * Each call waits until the list has at least one row.
     */
    private fun NotesActivity.list() = findViewById<RecyclerView>(R.id.recyclerView).also { list -> waitFor { list.adapter!!.itemCount > 0 } }

    /**
     * The row is found by its exact note text.
     */
    private fun NotesActivity.row(note: String) = list().rows().first { it.findViewById<TextView>(R.id.noteView).text.toString() == note }

    private fun NotesActivity.tapMenu(note: String, item: Int) {
        row(note).findViewById<View>(R.id.moreOptionsView).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    @Test
    fun notesAreListedAndTheirVerseReferencesLinkToTheReadingTab() {
        // The notes screen was started by the tap in @Before, and next builds it from that intent.
        val notes = home.next<NotesActivity>()
        assertEquals(2, notes.list().adapter!!.itemCount)
        val noteView = notes.row("Compare 2:255").findViewById<TextView>(R.id.noteView)
        val text = noteView.text as Spanned
        // Only the 2:255 reference is a link, so single() fails on none or more.
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("2:255", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        link.onClick(noteView)
        // Tapping the link opens a dialog, and its actionView confirms the jump.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.actionView).performClick()
        waitFor { notes.isFinishing }
        assertEquals(2 to 255, shadowOf(notes).resultIntent.run { getIntExtra("DATA_JUMP_TO_CHAPTER_NO", 0) to getIntExtra("DATA_JUMP_TO_VERSE_NO", 0) })
        notes.returnTo(home)
        // With the result handed back, the Reading tab moves to chapter 2, which is page index 1.
        Jobs.waitForReadingAt(home, 2)
    }

    @Test
    fun aNoteIsEditedWithinItsLimitAndDeletedFromTheNotesList() {
        val notes = home.next<NotesActivity>()
        notes.tapMenu("Mercy", R.id.editNote)
        val editor = notes.next<AddUpdateNoteActivity>()
        val noteEditText = editor.findViewById<EditText>(R.id.noteEditText)
        assertEquals("Mercy", noteEditText.text.toString())
        noteEditText.setText("x".repeat(5000))
        // 5000 typed characters are cut to 4096, the editor's limit.
        assertEquals(4096, noteEditText.text.length)
        editor.save("Mercy and forgiveness")
        // The result is returned so the notes list reloads the edited note.
        editor.returnTo(notes)
        waitFor { notes() == mapOf("1:2" to "Compare 2:255", "1:3" to "Mercy and forgiveness") }

        notes.tapMenu("Compare 2:255", R.id.deleteNote)
        Jobs.tapOption("Delete")
        // The row count and Room must both show only the Mercy note left.
        waitFor { notes.list().adapter!!.itemCount == 1 && notes() == mapOf("1:3" to "Mercy and forgiveness") }
    }
}
