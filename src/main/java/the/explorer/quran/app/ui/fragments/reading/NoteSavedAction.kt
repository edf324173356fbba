package the.explorer.quran.app.ui.fragments.reading

import android.content.Intent

/**
 * Compares the returned action with the note-saved action; the result is not used.
 */
internal class NoteSavedAction(private val intent: Intent) : () -> Unit {
    /**
     * Invoked with no arguments, it just runs the check.
     */
    override fun invoke() {
        checkNoteSaved()
    }

    fun checkNoteSaved() {
        intent.action == "RET_ACTION_NOTE_SAVED"
    }
}
