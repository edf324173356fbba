package the.explorer.quran.app.ui.fragments.reading

import android.content.Intent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import the.explorer.quran.app.R
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.ui.activities.AddToCollectionActivity
import the.explorer.quran.app.ui.dialogs.DataBottomSheet

/**
 * Opens the note of a verse in a sheet whose "chapter:verse" references can be tapped, and adds a
 * verse to a collection.
 */
class VerseClickHandler(val fragment: InnerReadingFragment) {

    // The sheet of the note being shown; a jump from one of its references closes it.
    internal val noteSheet = Ref.ObjectRef<DataBottomSheet>()
    internal val compare = OnBindViewHolderCompare(fragment)

    fun showNote(verse: VerseWithChapter, editNote: () -> Unit) {
        val context = fragment.context ?: return
        if (compare.isNoteDialogShown) return

        noteSheet.element = DataBottomSheet(context).apply {
            title = verse.toReference()
            actionName = context.getString(R.string.edit_note)
            action = editNote
            setOnDismissListener { compare.isNoteDialogShown = false }
        }
        // The references are looked up in the database, so the spans are built off Main.
        CoroutineScope(Dispatchers.Default).launch {
            loadNoteSpans(verse, noteSheet)
        }
    }

    fun addToCollection(verse: VerseWithChapter) {
        val intent = Intent(fragment.requireContext(), AddToCollectionActivity::class.java)
        intent.putExtra("VERSE_ID", verse.id)
        fragment.startActivityForResult(intent, 42875, AddToCollectionResult(this))
    }
}
