/*
 * Once the watched animation finishes, sets the view's background to the drawable resource given
 * at construction.
 */
package the.explorer.quran.app.utils

import android.animation.Animator
import android.view.View

import the.explorer.quran.app.listeners.ObjectAnimatorListener

class HighlightBackgroundListener(
    private val view: View,
    private val drawableToSetAfterAnimationEnds: Int
) : ObjectAnimatorListener() {

    override fun onAnimationEnd(animation: Animator) =
        view.setBackgroundResource(drawableToSetAfterAnimationEnds)
}
