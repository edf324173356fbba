/*
 * Opens a chapter-and-verse jump panel on click. The panel is attached to the root view and slides
 * up from mid-screen, fading in while the rest of the screen fades out. Its search listener checks
 * the typed numbers and sends a local broadcast to jump to that verse. Chapters are loaded into
 * the panel only once the slide animation has ended.
 */
package the.explorer.quran.app.ui.fragments.searching

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import the.explorer.quran.app.R
import the.explorer.quran.app.listeners.ObjectAnimatorListener
import the.explorer.quran.app.ui.views.JumpToView
import the.explorer.quran.app.utils.Utils

internal class JumpToClickListener(val fragment: SearchingFragment, private val parentView: View) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.hideKeyboard(fragment.searchView)
        val restOfTheView = parentView.findViewById<View>(R.id.restOfTheView)
        // A new JumpToView is created and added on every click, and the fragment field always
        // points at the latest one.
        fragment.jumpToView = JumpToView(fragment.homeActivity())

        fragment.jumpToView!!.setSearchListener({ chapterNumber: String, verseNumber: String ->
            if (chapterNumber.isEmpty()) {
                fragment.showSnackbar(R.string.chapter_no_empty_message)
            } else {
                val chapterNo = Integer.parseInt(chapterNumber)
                // An empty verse field defaults to verse 1, so entering only chapter 2 jumps to
                // 2:1.
                var verseNo = if (verseNumber.isEmpty()) 1 else Integer.parseInt(verseNumber)
                fragment.hideKeyboard(fragment.jumpToView!!)

                // Jump to the given chapter number and verse number.
                Utils.jumpToVerseLocalBroadcast(fragment.homeActivity(), chapterNo, verseNo)
            } // Consume the event.
            true
        })

        val rootView: ViewGroup = parentView.findViewById(R.id.rootView)
        rootView.addView(fragment.jumpToView)

        val context = fragment.context

        // The panel starts half the usable screen height down, e.g. 1600 px gives 800. It stays
        // GONE until the animation starts.
        fragment.jumpToView!!.y = (Utils.screenHeightWithoutStatusBar(context!!) / 2f)
        fragment.jumpToView!!.visibility = View.GONE
        val seekTo: Float = fragment.jumpToView!!.y
        val scrollDown: ValueAnimator = Utils.ValueAnimatorUtils.getFloatAnimator(300, DecelerateInterpolator(), seekTo, 0f)
        scrollDown.addUpdateListener { animation: ValueAnimator ->
            val count = animation.animatedValue as Float
            fragment.jumpToView!!.y = count
            // This is the fraction of the slide done so far: with seekTo 800 and count 200, the
            // panel's alpha is 0.75 and the rest of the screen's is 0.25.
            val alpha = (seekTo - count) / seekTo
            fragment.jumpToView!!.alpha = alpha
            restOfTheView.alpha = 1 - alpha
        }
        scrollDown.addListener(object : ObjectAnimatorListener() {
            override fun onAnimationStart(animation: Animator) {
                fragment.jumpToView!!.visibility = View.VISIBLE
                fragment.jumpToView!!.alpha = 0f
            }

            override fun onAnimationEnd(animation: Animator) {
                fragment.jumpToView!!.loadAllChapters()
            }
        })
        scrollDown.start()
    }
}
