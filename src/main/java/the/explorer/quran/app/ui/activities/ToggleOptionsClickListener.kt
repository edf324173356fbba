/*
 * Slides the activity's options container in or out and rotates the drop-down icon to match, both
 * over 400 ms. The direction depends on activity.isHidden. When it is true, the container moves to
 * the given show position and decelerates, and the arrow turns to -90 degrees. When it is false,
 * the container moves to y = -height, just above the top, and accelerates, and the arrow turns
 * back to 0.
 */
package the.explorer.quran.app.ui.activities

import android.animation.Animator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator

import the.explorer.quran.app.listeners.ObjectAnimatorListener
import the.explorer.quran.app.utils.Utils

internal class ToggleOptionsClickListener constructor(
    private val activity: ViewCollectionActivity,
    private val collectionViewOptionsContainerShowPosition: Float, private val dummyView: View,
    private val dropDownIconView: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Disabling the clicked view until the slide ends stops a second click from starting
        // overlapping animations.
        v.isEnabled = false
        val interpolator = if (activity.isHidden)
            DecelerateInterpolator() as Interpolator
        else
            AccelerateInterpolator()
        val editButtonContainerAnimation = Utils.ObjectAnimatorUtils.getFloatAnimator(
            activity.collectionViewOptionsContainer, "y",
            activity.collectionViewOptionsContainer.y,
            if (activity.isHidden)
                collectionViewOptionsContainerShowPosition
            else
                -activity.collectionViewOptionsContainer.height.toFloat(),
            400, interpolator
        )
        editButtonContainerAnimation
            .addListener(object : ObjectAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    v.isEnabled = true
                    // isHidden is read again when the slide ends, so the dummy view's visibility
                    // follows its value at that time, not at the click.
                    dummyView.visibility = if (activity.isHidden)
                        View.GONE
                    else
                        View.VISIBLE
                }
            })
        val arrowRotationDuration = 400
        val rotationAnimation = Utils.ObjectAnimatorUtils.getFloatAnimator(
            dropDownIconView,
            "rotation", dropDownIconView.rotation,
            if (activity.isHidden) (-90).toFloat() else 0.0f,
            arrowRotationDuration.toLong()
        )
        // Both animators start from their views' current y and rotation, so a toggle continues
        // from wherever the views are now.
        rotationAnimation.start()
        editButtonContainerAnimation.start()
    }
}
