/*
 * Shows a chapter's page in the reading pager, then scrolls to one verse and highlights it. If the
 * page is already current, it scrolls at once. Otherwise it switches page without animation and
 * scrolls once that page's chapter has fully loaded.
 */
package the.explorer.quran.app.ui.fragments.reading

import the.explorer.quran.app.listeners.PageChangeListener

class ChapterJumpAction(private val adapter: ReadingFragment.ChaptersAdapter, private val chapterNo: Int, private val verseNo: Int) : () -> Unit {
    override fun invoke() {
        adapter.shouldNotProceedWithClickAction = false
        // Pages are zero-based and chapters one-based, so chapter 2 is page 1.
        val pageToBeShown = chapterNo - 1

        if (pageToBeShown == adapter.fragment.readingViewPager.currentItem) {
            adapter.fragment.currentFragment.scrollToVerseNoAndHighlight(verseNo)
        } else {
            // The listener is added before setCurrentItem so it catches that page change. It
            // removes itself after the first call.
            adapter.fragment.readingViewPager.addOnPageChangeListener(object : PageChangeListener() {
                override fun onPageSelected(position: Int) {
                    val fragment = adapter.fragment.getFragmentAtPosition(position)

                    if (fragment.isChapterCompletelyLoaded()) {
                        fragment.scrollToVerseNoAndHighlight(verseNo)
                    } else {
                        fragment.setOnChapterCompletelyLoaded { fragment.scrollToVerseNoAndHighlight(verseNo) }
                    }

                    adapter.fragment.readingViewPager.removeOnPageChangeListener(this)
                }
            })

            adapter.fragment.readingViewPager.setCurrentItem(pageToBeShown, false)
        }
    }
}
