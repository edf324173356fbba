/*
 * When the rating flow task completes, whether or not it succeeded, both the rating dialog and the
 * rated-us view are switched off in Settings.
 */
package the.explorer.quran.app.ui.fragments.settings

import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task
import the.explorer.quran.app.Settings

internal object RateUsCompleteListener : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        Settings.setShowAndroidRatingDialog(false)
        Settings.setShowRatedUsView(false)
    }

}
