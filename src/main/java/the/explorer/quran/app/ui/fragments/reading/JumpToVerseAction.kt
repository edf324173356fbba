package the.explorer.quran.app.ui.fragments.reading

import the.explorer.quran.app.db.wrappers.VerseWrapper

/**
 * The action of the sheet of a verse referenced in a note: closes the note and jumps to the verse.
 */
internal class JumpToVerseAction(
    private val handler: VerseClickHandler,
    private val verseWrapper: VerseWrapper
) : () -> Unit {
    override fun invoke() {
        launchJumpFromNote(handler.noteSheet.element, handler.fragment, verseWrapper)
    }
}
