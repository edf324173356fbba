/*
 * Opens the bookmarks screen when clicked. If that screen returns RESULT_OK with a selected
 * bookmark, the home activity is sent a local broadcast to jump to that bookmark's chapter and
 * verse.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.app.Activity
import android.content.Intent
import android.view.View

import the.explorer.quran.app.pojos.BookmarkData
import the.explorer.quran.app.ui.activities.BookmarksActivity
import the.explorer.quran.app.utils.Utils

class BookmarksClickListener(private val fragment: ReadingFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any open overlay is closed before the user leaves for the bookmarks screen.
        if (fragment.isOverlayViewVisible()) {
            fragment.hideOverlayView()
        }

        fragment.startActivityForResult(Intent(fragment.context!!, BookmarksActivity::class.java), 28587) { _, resultCode, data ->
            if (resultCode != Activity.RESULT_OK) return@startActivityForResult

            // A cancelled result, null data or a missing extra skips the jump.
            data?.getSerializableExtra("RET_SELECTED_BOOKMARK")?.let {
                it as BookmarkData
                Utils.jumpToVerseLocalBroadcast(fragment.homeActivity(), it.chapterNo, it.verseNo)
            }
        }
    }
}
