package the.explorer.quran.app.ui.fragments.reading

import android.text.Spannable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import the.explorer.quran.app.ui.dialogs.DataBottomSheet

/**
 * Run on Main once the note's spans are built: shows them in the note sheet.
 */
internal class SetNoteSpans(
    private val handler: VerseClickHandler,
    private val dataBottomSheet: Ref.ObjectRef<DataBottomSheet>,
    private val noteSpans: Ref.ObjectRef<Spannable>
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        showNoteDialog(handler.compare, dataBottomSheet.element, noteSpans.element)
    }
}
