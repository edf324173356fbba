package the.explorer.quran.app.ui.fragments.grammar

import android.animation.Animator
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.listeners.ObjectAnimatorListener
import the.explorer.quran.app.ui.fragments.BaseTabFragment
import the.explorer.quran.app.ui.views.JumpToView
import the.explorer.quran.app.utils.Utils
import the.explorer.quran.app.utils.constants.Constants

/**
 * One page per verse of the whole Quran, so a pager position is always the verse id minus one.
 */
class GrammarFragment : BaseTabFragment() {

    lateinit var titleView: TextView
    private lateinit var grammarViewPager: ViewPager

    /**
     * Set while the jump-to panel is shown over the pager; null once it is closed.
     */
    var jumpToView: JumpToView? = null

    private val verseIdName = "VERSE_ID"

    override fun getLayoutIdToInflate(): Int = R.layout.fragment_grammar

    override fun position(): Int = 1

    override fun getTitle(): Int = R.string.id_tab_grammar

    override fun getIcon(): Int = R.drawable.ic_tab_grammar

    fun setVerseIdToCheckGrammarOf(verseId: Int) {
        addArgument(verseIdName, verseId)
        // A shown tab moves its pager at once; otherwise the argument is read in onViewCreated.
        if (view != null) {
            grammarViewPager.post(PageToVerseRunnable(grammarViewPager, getArgsInt(verseIdName, verseId)))
        }
    }

    private inner class GrammarViewPagerAdapter(fragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment =
            InnerGrammarFragment().apply { setVerseId(position + 1) }

        override fun getCount(): Int = Constants.TOTAL_VERSES
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView = view.findViewById(R.id.titleView)
        grammarViewPager = view.findViewById(R.id.grammarViewPager)
        grammarViewPager.adapter = GrammarViewPagerAdapter(childFragmentManager)
        grammarViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The page shown last is opened again the next time this tab is created.
                Settings.setLastGrammarVerse(position + 1)
                AsyncTask.THREAD_POOL_EXECUTOR.execute(TitleLoadRunnable(this@GrammarFragment, position + 1))
            }
        })
        titleView.setOnClickListener(ChapterVerseClickListener(this, grammarViewPager, view))

        // A verse sent with ACTION_OPEN_GRAMMAR wins over the last one viewed; the first verse is
        // the default.
        val lastVerseId = Settings.getLastGrammarVerse().let { if (it < 1) 1 else it }
        val verseId = getArgsInt(verseIdName, lastVerseId)
        grammarViewPager.setCurrentItem(verseId - 1, false)
        AsyncTask.THREAD_POOL_EXECUTOR.execute(TitleLoadRunnable(this, verseId))
    }

    /**
     * Back first closes the jump-to panel by sliding it back down; only then may back proceed.
     */
    override fun canProceedWithBack(): Boolean {
        val jumpView = jumpToView ?: return true
        jumpToView = null
        val hiddenPosition = Utils.screenHeightWithoutStatusBar(context!!) / 2f
        val animator = Utils.ValueAnimatorUtils.getFloatAnimator(300L, AccelerateInterpolator(),
                jumpView.y, hiddenPosition)
        animator.addUpdateListener {
            val updateValue = it.animatedValue as Float
            jumpView.y = updateValue
            val alpha = (hiddenPosition - updateValue) / hiddenPosition
            jumpView.alpha = alpha
            grammarViewPager.alpha = 1f - alpha
        }
        animator.addListener(object : ObjectAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                (jumpView.parent as? ViewGroup)?.removeView(jumpView)
                grammarViewPager.alpha = 1f
            }
        })
        animator.start()
        return false
    }
}
