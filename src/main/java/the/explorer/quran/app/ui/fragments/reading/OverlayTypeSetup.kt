/*
 * Wires the chapter/part toggle of the reading overlay. Each tab's click listener saves its
 * OverlayListType in Settings, recolours both tabs, slides the shared selector view to that tab's
 * half of the screen and reloads the overlay list. A single invoke installs both listeners, then
 * replays the stored choice through callOnClick.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.enums.OverlayListType
import the.explorer.quran.app.utils.Utils

class OverlayTypeSetup(
    private val fragment: ReadingFragment,
    private val overlayTypeChapterView: TextView,
    private val overlayTypePartView: TextView,
    private val overlayTypeSelectorView: View
) : () -> Unit {

    override fun invoke() {
        overlayTypeChapterView.setOnClickListener {
            // Without an attached context, the colour and screen-width lookups cannot run, so such
            // a click changes nothing, not even the stored setting.
            if(fragment.context == null) return@setOnClickListener

            Settings.overlayListType = OverlayListType.CHAPTER

            overlayTypeChapterView.setTextColor(fragment.getResColor(R.color.primary_or_white))
            overlayTypePartView.setTextColor(fragment.getResColor(R.color.extremely_dark_gray))

            // The selector covers half the screen, and in ar, fa and ur the chapter tab is the
            // right half. On a 1080 px screen the target is 540 in those languages and 0 in every
            // other; a null language also gives 0.
            val finalToX = when(Settings.getAppLanguage()?.language) {
                "ar", "fa", "ur" -> (Utils.screenWidthInPixels(fragment.context!!).toFloat() / 2F)
                else -> 0F
            }

            // A click on the tab the selector already sits under only reapplies colours and the
            // setting, with no animation and no list reload.
            if(overlayTypeSelectorView.x != finalToX) {
                Utils.ObjectAnimatorUtils.getFloatAnimator(
                    overlayTypeSelectorView,
                    "x",
                    overlayTypeSelectorView.x,
                    finalToX,
                    300L,
                    DecelerateInterpolator()
                ).start()
                // Halting any running scroll and posting the refresh keeps the data swap out of
                // the current scroll and layout work; the adapter must be a
                // ReadingFragment.ChaptersAdapter or the cast throws.
                fragment.overlayViewRecyclerView.stopScroll()
                fragment.overlayViewRecyclerView.post {
                    (fragment.overlayViewRecyclerView.adapter as ReadingFragment.ChaptersAdapter).refreshData(chapterData = true)
                }
            }
        }


        overlayTypePartView.setOnClickListener {
            if(fragment.context == null) return@setOnClickListener

            Settings.overlayListType = OverlayListType.PART

            overlayTypeChapterView.setTextColor(fragment.getResColor(R.color.extremely_dark_gray))
            overlayTypePartView.setTextColor(fragment.getResColor(R.color.primary_or_white))

            // This mirrors the chapter case: the part tab is x 0 in those three languages and half
            // the screen width otherwise.
            val finalToX = when(Settings.getAppLanguage()?.language) {
                "ar", "fa", "ur" -> 0F
                else -> (Utils.screenWidthInPixels(fragment.context!!).toFloat() / 2F)
            }

            if(overlayTypeSelectorView.x != finalToX) {
                Utils.ObjectAnimatorUtils.getFloatAnimator(
                    overlayTypeSelectorView,
                    "x",
                    overlayTypeSelectorView.x,
                    finalToX,
                    300L,
                    DecelerateInterpolator()
                ).start()
                fragment.overlayViewRecyclerView.stopScroll()
                fragment.overlayViewRecyclerView.post {
                    (fragment.overlayViewRecyclerView.adapter as ReadingFragment.ChaptersAdapter).refreshData(
                        chapterData = false
                    )
                }
            }
        }

        // This brings colours and selector in line with Settings at setup; if the selector already
        // sits at the target x, the list is not reloaded here, and any other enum value leaves the
        // tabs untouched.
        when(Settings.overlayListType) {
            OverlayListType.CHAPTER -> overlayTypeChapterView.callOnClick()
            OverlayListType.PART -> overlayTypePartView.callOnClick()
            else -> { /* no-op */ }
        }
    }
}
