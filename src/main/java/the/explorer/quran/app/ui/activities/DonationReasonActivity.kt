/*
 * Shows a fixed layout explaining why donations are needed, titled accordingly, with the shared
 * back button and title views.
 */
package the.explorer.quran.app.ui.activities

import android.os.Bundle
import the.explorer.quran.app.R

class DonationReasonActivity: BaseBackButtonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donation_reason)
        setTitle(getString(R.string.id_why_do_we_need_donation))
    }

    override fun getBackButtonResId(): Int = R.id.backButtonView

    override fun getTitleViewResId(): Int = R.id.titleView
}
