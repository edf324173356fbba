/*
 * Shows a splash screen for one second and then opens home if the first-launch wizard has been
 * completed, or the wizard otherwise. If app credentials are not saved yet, it first seeds a
 * default reciter when none is set and starts an app-settings request. Navigation does not wait
 * for that request to finish.
 */
package the.explorer.quran.app.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import retrofit2.Call
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.AppSettingsResponse
import the.explorer.quran.app.utils.isNeitherNullNorEmptyNorBlank

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val username: String? = Settings.appUsername
        val password: String? = Settings.appPassword

        // Both values must be non-null and non-blank. If either is missing, the app-settings
        // request below runs.
        if (username.isNeitherNullNorEmptyNorBlank() &&
            password.isNeitherNullNorEmptyNorBlank()
        ) {
            log("$username")
            // app credentials are already saved, so app settings are not fetched again

            Handler().postDelayed(::startNextActivity, 1_000)
            return
        }

        // -1 means no reciter has been stored yet, so a default id is written only on that first
        // pass.
        if (Settings.selectedReciterId == -1) {
            // seeding
            Settings.selectedReciterId = 8
        }

        HttpClient.Requester(true)
            .getAppSettings(this, object : ApiCallback<AppSettingsResponse>() {
                override fun success(call: Call<AppSettingsResponse>, response: AppSettingsResponse) {
                    val u: String? = Settings.appUsername
                    log("$u")
                }
            })

        // The delay runs whether or not the settings request has answered yet.
        Handler().postDelayed(::startNextActivity, 1_000)
    }


    /**
     * This runs from a delayed handler, so it returns early if the activity was closed during the
     * one-second wait.
     */
    private fun startNextActivity() {
        if (isActivityFinishingOrDestroyed()) return

        val nextActivity: Class<*>
        // InitialSettingsActivity sets this flag when its closing dialog is answered.
        if (Settings.isInitialSettingsScreenShown) {
            nextActivity = HomeActivity::class.java
        } else {
            nextActivity = InitialSettingsActivity::class.java
        }

        startActivity(Intent(this, nextActivity))
        finish()
    }
}
