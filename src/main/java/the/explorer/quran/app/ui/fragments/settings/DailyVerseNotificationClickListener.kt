/*
 * Toggles the daily verse notification on the server when its settings row is tapped. The switch
 * flips at once, and the row is greyed out and disabled while the request runs. A failure or error
 * puts the switch back and shows a snackbar. Only a success writes the new value to Settings, and
 * completeUI undoes the greyed-out state.
 */
package the.explorer.quran.app.ui.fragments.settings

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import retrofit2.Call
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.BaseResponse
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.utils.Utils

internal class DailyVerseNotificationClickListener(
    private val fragment: SettingsFragment,
    private val receiveDailyVerseIcon: ImageView,
    private val receiveDailyVerseSwitch: SwitchCompat,
    private val receiveDailyVerseTextView: TextView
) : View.OnClickListener {

    override fun onClick(view: View) {
        val activity = fragment.homeActivity() as BaseActivity

        // Api call
        if (Utils.isNetworkAvailable(activity, true)) {
            val gray = fragment.getResColor(R.color.dark_gray)
            // Disabling the row and the switch blocks further taps until completeUI re-enables
            // them, so a second toggle cannot begin while one is pending.
            view.isEnabled = false
            receiveDailyVerseIcon.imageTintList = ColorStateList.valueOf(gray)
            receiveDailyVerseSwitch.isEnabled = false
            receiveDailyVerseTextView.setTextColor(gray)

            // First lets change current state
            val existingState = receiveDailyVerseSwitch.isChecked
            receiveDailyVerseSwitch.isChecked = !existingState

            // now make API call to update it
            HttpClient.Requester().enableDisableDailyVerseNotification(
                Settings.firebaseToken, !existingState, object : ApiCallback<BaseResponse>() {
                override fun success(call: Call<BaseResponse>, response: BaseResponse) {
                    // Settings keeps the old value until the server confirms the change.
                    Settings.setDailyVerseNotificationEnabled(!existingState)
                }

                override fun failureUI(call: Call<BaseResponse>, response: BaseResponse) {
                    receiveDailyVerseSwitch.isChecked = existingState
                    fragment.showSnackbar(R.string.unknown_error_occurred)
                }

                override fun errorUI(call: Call<BaseResponse>, t: Throwable) {
                    receiveDailyVerseSwitch.isChecked = existingState
                    fragment.showSnackbar(R.string.unknown_error_occurred)
                }

                override fun completeUI(call: Call<BaseResponse>, response: BaseResponse?) {
                    view.isEnabled = true
                    receiveDailyVerseIcon.imageTintList =
                        ColorStateList.valueOf(fragment.getResColor(R.color.colorAccent))
                    receiveDailyVerseSwitch.isEnabled = true
                    receiveDailyVerseTextView.setTextColor(fragment.getResColor(R.color.black))
                }

            })
        }
    }

}
