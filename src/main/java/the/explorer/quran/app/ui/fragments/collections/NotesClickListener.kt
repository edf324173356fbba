/*
 * Opens NotesActivity from the collections screen. If it finishes with RESULT_OK, its result
 * Intent is passed to the fragment's jumpToVerse; other result codes do nothing.
 */
package the.explorer.quran.app.ui.fragments.collections

import android.app.Activity
import android.content.Intent
import android.view.View
import the.explorer.quran.app.ui.activities.NotesActivity

internal class NotesClickListener(private val fragment: CollectionsFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.startActivityForResult(Intent(fragment.context, NotesActivity::class.java), 49813) { _: Int, resultCode: Int, data: Intent? ->
            if (resultCode != Activity.RESULT_OK) return@startActivityForResult
            fragment.jumpToVerse(data)
        }
    }
}
