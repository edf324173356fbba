/*
 * Runs a rating prompt in three panels: a first question, then either a store-rating panel or an
 * email-feedback panel. Init inflates the layout, parks both follow-up panels one screen width to
 * the right and wires every button. On the first panel, yes slides it off to the left and brings
 * in the store panel, and no brings in the email panel. Either button on a follow-up panel shrinks
 * the whole view's height to zero and stores in Settings that the prompt should not be shown
 * again.
 */
package the.explorer.quran.app.ui.views

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.utils.Utils

class RateUsView : RelativeLayout {

    private lateinit var firstRateUsView: InnerRateUsView
    private lateinit var rateUsPlayStoreView: InnerRateUsView
    private lateinit var rateUsViaEmailView: InnerRateUsView

    /**
     * Both values stay null unless set in code or read from the XML attributes.
     */
    var playStoreLink: String? = null
    var feedbackEmail: String? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
        // Runs after init, so the XML link and email fill the fields that the click handlers read.
        setAttributes(attrs)
    }

    private fun init() {
        val view = View.inflate(context, R.layout.view_rate_us, this)
        firstRateUsView = view.findViewById(R.id.firstRateUsView)
        rateUsPlayStoreView = view.findViewById(R.id.rateUsPlayStoreView)
        rateUsViaEmailView = view.findViewById(R.id.rateUsViaEmailView)

        // start the follow-up views off screen
        val screenWidth = Utils.screenWidthInPixels(context).toFloat()
        // For example, on a 1080-px-wide screen both panels sit at x = 1080. translateViews then
        // moves the visible panel to -1080 and the incoming one to 0 over 400 ms.
        rateUsPlayStoreView.x = screenWidth
        rateUsViaEmailView.x = screenWidth

        firstRateUsView.negativeButtonClickListener { translateViews(screenWidth, firstRateUsView, rateUsViaEmailView) }
        firstRateUsView.positiveButtonClickListener { translateViews(screenWidth, firstRateUsView, rateUsPlayStoreView) }
        rateUsPlayStoreView.negativeButtonClickListener { hide() }
        rateUsPlayStoreView.positiveButtonClickListener {
            if (playStoreLink == null) {
                (context as BaseActivity).showSnackbar("Play Store link was not added")
                return@positiveButtonClickListener
            }
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playStoreLink)))
            hide()
        }
        rateUsViaEmailView.negativeButtonClickListener { hide() }
        rateUsViaEmailView.positiveButtonClickListener {
            val intent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_EMAIL, arrayOf(feedbackEmail ?: ""))
                putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feed_back))
                type = "message/rfc822"
            }

            // prefers to send the mail via gmail client if it installed on the device
            val matches = context.packageManager.queryIntentActivities(intent, 0)
            var best: ResolveInfo? = null
            for (info in matches) {
                // The first match wins, found either by a package name ending in ".gm" or by an
                // activity name containing "gmail". With no match the intent stays unbound and the
                // system chooses the handler.
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info
                    break
                }
            }
            // Pinning the class name sends the intent straight to the chosen activity.
            best?.let { intent.setClassName(best.activityInfo.packageName, best.activityInfo.name) }

            context.startActivity(intent)

            hide()
        }
    }

    private fun setAttributes(attrs: AttributeSet) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.RateUsView)
        feedbackEmail = attributes.getString(R.styleable.RateUsView_feedbackEmail)
        playStoreLink = attributes.getString(R.styleable.RateUsView_playStoreLink)
        // Recycle the TypedArray after both strings have been read.
        attributes.recycle()
    }

    private fun translateViews(screenWidth: Float, viewToHide: View, viewToShow: View) {
        val viewToHideAnimator = Utils.ObjectAnimatorUtils.getFloatAnimator(viewToHide, "x", viewToHide.x, -screenWidth, 400L)
        val viewToShowAnimator = Utils.ObjectAnimatorUtils.getFloatAnimator(viewToShow, "x", viewToShow.x, 0f, 400L)
        viewToHideAnimator.start()
        viewToShowAnimator.start()
    }

    private fun hide() {
        // Animates the height from its current value to 0 over 400 ms. Reassigning layoutParams on
        // each frame makes the parent lay the view out again at the new height.
        val animator = Utils.ValueAnimatorUtils.getIntAnimator(400L, null, height, 0).apply {
            addUpdateListener {
                val params = layoutParams
                params.height = it.animatedValue as Int
                layoutParams = params
            }
        }
        animator.start()
        // The flag is written when the animation starts, not when it finishes.
        Settings.setShowRatedUsView(false)
    }
}
