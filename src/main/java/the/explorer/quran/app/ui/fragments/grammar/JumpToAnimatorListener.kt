/*
 * Shows the jump view fully transparent when its slide-in animation starts, leaving the fade-in to
 * the update listener, and loads its chapter list once the animation ends.
 */
package the.explorer.quran.app.ui.fragments.grammar

import android.animation.Animator
import android.view.View

import the.explorer.quran.app.listeners.ObjectAnimatorListener

class JumpToAnimatorListener(private val click: ChapterVerseClickListener) : ObjectAnimatorListener() {

    override fun onAnimationStart(animation: Animator) {
        click.fragment.jumpToView!!.visibility = View.VISIBLE
        click.fragment.jumpToView!!.alpha = 0f
    }

    override fun onAnimationEnd(animation: Animator) {
        click.fragment.jumpToView!!.loadAllChapters()
    }
}
