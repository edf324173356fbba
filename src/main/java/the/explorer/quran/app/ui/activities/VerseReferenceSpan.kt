/*
 * Makes a verse reference inside text clickable and underlined. A tap opens a bottom sheet titled
 * with the reference that lists the verse's enabled translations. The sheet also offers an action
 * that jumps to the verse through the activity held by spannableVerseWrapper.
 */
package the.explorer.quran.app.ui.activities

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import the.explorer.quran.app.R
import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.ui.dialogs.DataBottomSheet

class VerseReferenceSpan(private val context: Context, private val wrapper: VerseWrapper, private val spannableVerseWrapper: ViewCollectionActivity.SpannableVerseWrapper) : ClickableSpan() {
    override fun onClick(widget: View) {
        DataBottomSheet(context).run {
            title = wrapper.verse.toReference()
            verse = wrapper.verse
            data = wrapper.getReadableEnabledTranslations(context)
            actionName = context.getString(R.string.id_jump_to_verse)
            action = {
                CoroutineScope(Dispatchers.Main).launch {
                    spannableVerseWrapper.activity.jumpToVerse(wrapper.verse.chapterNo, wrapper.verse.verseNo)
                }
            }
            show()
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // super is not called, so only underlining is applied and the paint keeps its existing
        // colour instead of the link colour.
        ds.isUnderlineText = true
    }
}
