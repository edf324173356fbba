/*
 * Clears the task fragment's root word text and hides its related-words container when invoked.
 */
package the.explorer.quran.app.ui.fragments.searching

import android.view.View

internal class ClearRelatedWordsCallback(private val task: SearchForRelatedWordsTask) : () -> Unit {
    override fun invoke() {
        task.fragment.rootWordView.text = ""
        task.fragment.relatedWordsContainer.visibility = View.GONE
    }
}
