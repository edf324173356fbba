package the.explorer.quran.app.ui.fragments.grammar

import android.animation.ValueAnimator

class JumpToUpdateListener(private val click: ChapterVerseClickListener,
                           private val startingValue: Float ) :
                                ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val updateValue = animator.animatedValue as Float
        click.fragment.jumpToView!!.y = updateValue
        // Fade the jump view in while fading the pager out as the view slides up
        val alpha = (startingValue - updateValue) / startingValue
        click.fragment.jumpToView!!.alpha = alpha
        click.grammarViewPager.alpha = 1f - alpha
    }
}
