/*
 * Opens the jump-to panel on click: it builds a new JumpToView, adds it to the root view and
 * animates it upward, while the search, update and animator listeners it attaches each reach back
 * through this object to the fragment and pager.
 */
package the.explorer.quran.app.ui.fragments.grammar

import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.viewpager.widget.ViewPager

import the.explorer.quran.app.R
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.views.JumpToView
import the.explorer.quran.app.utils.Utils

class ChapterVerseClickListener(val fragment: GrammarFragment, val grammarViewPager: ViewPager,
                                private val container: View) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.jumpToView = JumpToView(fragment.homeActivity() as BaseActivity)
        fragment.jumpToView!!.setSearchListener(ChapterVerseSearchListener(this))
        container.findViewById<ViewGroup>(R.id.rootView).addView(fragment.jumpToView!!)
        // Starts half a screen down so the 300 ms animation can slide it up to y = 0.
        fragment.jumpToView!!.y = Utils.screenHeightWithoutStatusBar(fragment.context!!) / 2f
        // Kept hidden until the animation starts.
        fragment.jumpToView!!.visibility = View.GONE
        val startingPoint = fragment.jumpToView!!.y
        val animator = Utils.ValueAnimatorUtils.getFloatAnimator(300L, DecelerateInterpolator(),
                startingPoint, 0f)
        animator.addUpdateListener(JumpToUpdateListener(this, startingPoint))
        animator.addListener(JumpToAnimatorListener(this))
        animator.start()
    }

}
