/*
 * Scrolls the pager, with animation, to page verseId - 1, so verse id 1 maps to page 0.
 */
package the.explorer.quran.app.ui.fragments.grammar

import androidx.viewpager.widget.ViewPager

class PageToVerseRunnable(private val pager: ViewPager, private val verseId: Int) : Runnable {

    override fun run() {
        pager.setCurrentItem(verseId - 1, true)
    }
}
