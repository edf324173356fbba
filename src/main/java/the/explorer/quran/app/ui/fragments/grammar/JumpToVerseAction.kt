/*
 * Runs on the UI thread after a verse lookup, hiding the keyboard and scrolling the grammar pager
 * to the verse's page.
 */
package the.explorer.quran.app.ui.fragments.grammar

import the.explorer.quran.app.db.entities.VerseWithChapter

class JumpToVerseAction(private val load: VerseLoadRunnable, private val verse: VerseWithChapter) : () -> Unit {

    override fun invoke() {
        with(load.search.click.fragment) {
            // Does nothing if jumpToView is null by the time the lookup returns.
            if (jumpToView != null) {
                hideKeyboard(jumpToView!!)
                canProceedWithBack()
                // Pager positions are zero based, verse ids start at 1
                load.search.click.grammarViewPager.setCurrentItem(verse.id - 1, true)
            }
        }
    }
}
