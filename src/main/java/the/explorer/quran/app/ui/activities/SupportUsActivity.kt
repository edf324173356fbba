/*
 * Builds a donation screen that shows a progress estimate toward a fixed target, lists one-time
 * and monthly donation prices, and starts a purchase when a price is tapped. onCreate sets the
 * estimate, the contact link and the navigation clicks, then loads prices and attaches the
 * purchase listeners. Prices come from a fresh AppBillingClient connection; when that connection
 * fails, or there is no network, the screen falls back to the prices cached in Settings by the
 * last successful load. Each purchase click opens its own client and ends that connection on every
 * terminal callback handled here. A completed purchase adds its amount to Settings, and
 * setDonationsView then redraws the estimate from that stored amount.
 */
package the.explorer.quran.app.ui.activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.brkckr.circularprogressbar.CircularProgressBar

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import org.joda.time.Days
import org.joda.time.LocalDate
import org.json.JSONObject

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.exceptions.WTFException
import the.explorer.quran.app.iab.AppBillingClient
import the.explorer.quran.app.iab.SkuItem
import the.explorer.quran.app.iab.enums.OneTimePurchaseSku
import the.explorer.quran.app.iab.enums.SubscriptionSku
import the.explorer.quran.app.iab.interfaces.ConnectResponse
import the.explorer.quran.app.iab.interfaces.PurchaseResponse
import the.explorer.quran.app.iab.onetime.OneTimePurchaseItem
import the.explorer.quran.app.iab.subscription.SubscriptionItem
import the.explorer.quran.app.listeners.ConnectResponse as DefaultConnectResponse
import the.explorer.quran.app.listeners.PurchaseResponse as DefaultPurchaseResponse
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.utils.Utils

class SupportUsActivity : BaseBackButtonActivity() {

    /**
     * Returns the id of the back button view, used by the base activity together with the title
     * view id below.
     */
    override fun getBackButtonResId(): Int {
        return R.id.backButtonView
    }

    override fun getTitleViewResId(): Int {
        return R.id.titleView
    }

    /**
     * The layout must be set before setDonationsView and the findViewById calls that follow, or
     * those lookups return null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_us)

        setTitle(getString(R.string.id_support_us))

        setDonationsView()

        val forOtherPayment = getString(R.string.id_for_other_payment)
        val contactUs = getString(R.string.id_contact_us)
        // The link text is appended to the lead-in, so indexOf always finds it and the span range
        // stays inside the string; if the lead-in already contained the same words, the first
        // occurrence would be the one styled.
        val contactUsText = "$forOtherPayment $contactUs"
        val underlinedPartIndex = contactUsText.indexOf(contactUs)
        val endUnderlinedPartIndex = underlinedPartIndex + contactUs.length

        val contactUsClickableText = SpannableString(contactUsText)
        contactUsClickableText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the mail helper addressed to the support address from resources, with a
                // fixed subject and no body.
                Utils.openGmail(this@SupportUsActivity, arrayOf(getString(R.string.support_email)), "Donation", null)
            }

            // Skipping super drops both the default underline and the default link color, so the
            // color comes only from the ForegroundColorSpan set below.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, underlinedPartIndex, endUnderlinedPartIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        contactUsClickableText.setSpan(ForegroundColorSpan(getResColor(R.color.primary_or_accent)), underlinedPartIndex, endUnderlinedPartIndex,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val contactUsView = findViewById<TextView>(R.id.contactUsView)
        contactUsView.text = contactUsClickableText
        // Without a transparent highlight, the span would show a tinted background while it is
        // pressed.
        contactUsView.highlightColor = Color.TRANSPARENT
        // LinkMovementMethod is what routes touches to the ClickableSpan; without it the link text
        // is styled but does nothing.
        contactUsView.movementMethod = LinkMovementMethod.getInstance()

        findViewById<View>(R.id.middleView).setOnClickListener {
            startActivity(Intent(this, DonationReasonActivity::class.java))
        }

        // Loads prices first; the listeners added next can be tapped even while prices are still
        // loading, because each click opens its own billing connection.
        getPricesAndShowDonationOptions()

        //add listeners
        addListenersToDonationButtons()

        findViewById<QTextView>(R.id.cancelSubscription).setOnClickListener {
            // Sends a view intent for the store's subscription management page, so cancelling
            // happens outside the app.
            startActivity(Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions")))
        }
    }

    /**
     * Recomputes the estimate from elapsed days plus the stored donated amount, so calling it
     * again after a purchase refreshes every view it sets.
     */
    fun setDonationsView() {
        val workers = 13
        // Counts whole days from a fixed start date to today in the device's default time zone.
        val daysAlive = Days.daysBetween(LocalDate(2020, 3, 22), LocalDate.now())
        // Worked example: 100 days elapsed and a stored amount of 20 give 1500 + 13 * 100 + 20 =
        // 2820.
        val amountReceivedEstimate = 1500 + (workers * daysAlive.days) + Settings.getDonatedAmount()
        val totalNeeded = 10000
        // The 100f makes the division floating point; with 2820 the result is 282000 / 10000 =
        // 28.2.
        val percentage = amountReceivedEstimate * 100f / totalNeeded

        // Locale grouping is applied to both amounts, so 10000 may show as 10,000 or 10.000
        // depending on the device.
        val numberFormat = NumberFormat.getNumberInstance(Locale.getDefault())
        val totalNeededStr = numberFormat.format(totalNeeded)
        val amountReceivedEstimateStr = numberFormat.format(amountReceivedEstimate)

        val df = DecimalFormat("#.#")
        // CEILING rounds every fraction up, so 28.21 shows as 28.3 instead of 28.2.
        df.roundingMode = RoundingMode.CEILING
        // Fixing both minimum and maximum fraction digits to 1 means a whole value like 28 is
        // still shown as 28.0.
        df.minimumFractionDigits = 1
        df.maximumFractionDigits = 1

        val donationAmountTargetView = findViewById<QTextView>(R.id.donationAmountTargetView)
        donationAmountTargetView.text = getString(R.string.donation_target, totalNeededStr)

        val donationAmountReceivedView = findViewById<QTextView>(R.id.donationAmountReceivedView)
        donationAmountReceivedView.text = getString(R.string.donation_received, amountReceivedEstimateStr)

        val donationPercentageView = findViewById<QTextView>(R.id.donationPercentageView)
        donationPercentageView.text = "${df.format(percentage)}%"

        val donationProgressBar = findViewById<CircularProgressBar>(R.id.donationProgressBar)
        // The bar gets the same unrounded percentage that the label shows rounded.
        donationProgressBar.setProgressValue(percentage)
    }

    /**
     * Every call resets the views to the loading state; whichever path ends the load, success or
     * fallback, hides the spinner again.
     */
    private fun getPricesAndShowDonationOptions() {
        // Tapping the empty-state message runs the whole load again, which resets the views and
        // reconnects.
        findViewById<QTextView>(R.id.noDonationFoundView).setOnClickListener {
            getPricesAndShowDonationOptions()
        }
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<QTextView>(R.id.noDonationFoundView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.donationTableContainer).visibility = View.GONE

        // Offline goes straight to the cached prices without creating a billing client.
        if (!Utils.isNetworkAvailable(this, true)) {
            setDonationPricesOnFailure()
            return
        }

        // The null second argument is passed where purchase clicks pass one SKU string; here the
        // ok callback fills views from whatever lists the client returns.
        val client = AppBillingClient()
        client.connect(this, null, object : ConnectResponse {
            // Each failure callback ends this connection before falling back, so a failed load
            // does not leave the client open.
            override fun serviceUnavailable() {
                client.endConnection()
                setDonationPricesOnFailure()
            }

            override fun serviceDisconnected() {
                client.endConnection()
                setDonationPricesOnFailure()
            }

            override fun billingUnavailable() {
                client.endConnection()
                setDonationPricesOnFailure()
            }

            override fun developerError() {
                client.endConnection()
                setDonationPricesOnFailure()
            }

            override fun error() {
                client.endConnection()
                setDonationPricesOnFailure()
            }

            override fun featureNotSupported() {
                client.endConnection()
                setDonationPricesOnFailure()
            }

            override fun itemUnavailable() {
                client.endConnection()
                setDonationPricesOnFailure()
            }

            override fun disconnected() {
                client.endConnection()
                setDonationPricesOnFailure()
            }

            // Success shows the table before it is filled; views whose SKU is missing from the
            // lists keep their earlier text.
            override fun ok(oneTimePurchaseItems: List<OneTimePurchaseItem>, subscriptionItems: List<SubscriptionItem>) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<QTextView>(R.id.noDonationFoundView).visibility = View.GONE
                findViewById<LinearLayout>(R.id.donationTableContainer).visibility = View.VISIBLE

                // Collects the prices actually received, keyed by SKU string, so the fallback can
                // show them later without a connection.
                val donationPriceJSONObj = JSONObject()

                // Items whose SKU matches none of the four one-time values are ignored and not
                // cached.
                oneTimePurchaseItems.forEach { item ->
                    when {
                        item.sku == OneTimePurchaseSku.DONATE_5.sku -> {
                            findViewById<QTextView>(R.id.donate5).text = (item.price)
                            donationPriceJSONObj.put(OneTimePurchaseSku.DONATE_5.sku, item.price)
                        }
                        item.sku == OneTimePurchaseSku.DONATE_10.sku -> {
                            findViewById<QTextView>(R.id.donate10).text = (item.price)
                            donationPriceJSONObj.put(OneTimePurchaseSku.DONATE_10.sku, item.price)
                        }
                        item.sku == OneTimePurchaseSku.DONATE_15.sku -> {
                            findViewById<QTextView>(R.id.donate15).text = (item.price)
                            donationPriceJSONObj.put(OneTimePurchaseSku.DONATE_15.sku, item.price)
                        }
                        item.sku == OneTimePurchaseSku.DONATE_20.sku -> {
                            findViewById<QTextView>(R.id.donate20).text = (item.price)
                            donationPriceJSONObj.put(OneTimePurchaseSku.DONATE_20.sku, item.price)
                        }
                    }
                }

                // Same mapping for the four monthly subscriptions, written into the same JSON
                // object as the one-time prices.
                subscriptionItems.forEach { item ->
                    when {
                        item.sku == SubscriptionSku.MONTHLY_1_DONATION.sku -> {
                            findViewById<QTextView>(R.id.donate1Monthly).text = (item.price)
                            donationPriceJSONObj.put(SubscriptionSku.MONTHLY_1_DONATION.sku, item.price)
                        }
                        item.sku == SubscriptionSku.MONTHLY_5_DONATION.sku -> {
                            findViewById<QTextView>(R.id.donate5Monthly).text = (item.price)
                            donationPriceJSONObj.put(SubscriptionSku.MONTHLY_5_DONATION.sku, item.price)
                        }
                        item.sku == SubscriptionSku.MONTHLY_10_DONATION.sku -> {
                            findViewById<QTextView>(R.id.donate10Monthly).text = (item.price)
                            donationPriceJSONObj.put(SubscriptionSku.MONTHLY_10_DONATION.sku, item.price)
                        }
                        item.sku == SubscriptionSku.MONTHLY_15_DONATION.sku -> {
                            findViewById<QTextView>(R.id.donate15Monthly).text = (item.price)
                            donationPriceJSONObj.put(SubscriptionSku.MONTHLY_15_DONATION.sku, item.price)
                        }
                    }
                }

                // Replaces the whole cached object, so a SKU missing from this response is also
                // absent from the cache afterwards.
                Settings.donationLocalPrices = donationPriceJSONObj

                // The connection is only needed to read prices, so it ends as soon as the cache is
                // written.
                client.endConnection()
            }
        }, DefaultPurchaseResponse())
    }

    /**
     * Runs on every failed load; it either fills the table from the cache or shows the empty-state
     * message that retries on tap.
     */
    private fun setDonationPricesOnFailure() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        val donationPriceJSONObj = Settings.donationLocalPrices

        // No cache yet means no prices to show, so only the retry message stays visible.
        if (donationPriceJSONObj == null) {
            findViewById<QTextView>(R.id.noDonationFoundView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.donationTableContainer).visibility = View.GONE
            return
        }

        // Walks every enum value and matches it to its view; the cached object must hold a price
        // for each value handled, since JSONObject.getString throws when a key is absent.
        OneTimePurchaseSku.values().forEach { sku ->
            when {
                sku.sku == OneTimePurchaseSku.DONATE_5.sku -> {
                    findViewById<QTextView>(R.id.donate5).text = donationPriceJSONObj.getString(sku.sku)
                }
                sku.sku == OneTimePurchaseSku.DONATE_10.sku -> {
                    findViewById<QTextView>(R.id.donate10).text = donationPriceJSONObj.getString(sku.sku)
                }
                sku.sku == OneTimePurchaseSku.DONATE_15.sku -> {
                    findViewById<QTextView>(R.id.donate15).text = donationPriceJSONObj.getString(sku.sku)
                }
                sku.sku == OneTimePurchaseSku.DONATE_20.sku -> {
                    findViewById<QTextView>(R.id.donate20).text = donationPriceJSONObj.getString(sku.sku)
                }
            }
        }

        SubscriptionSku.values().forEach { subSku ->
            when {
                subSku.sku == SubscriptionSku.MONTHLY_1_DONATION.sku -> {
                    findViewById<QTextView>(R.id.donate1Monthly).text = donationPriceJSONObj.getString(subSku.sku)
                }
                subSku.sku == SubscriptionSku.MONTHLY_5_DONATION.sku -> {
                    findViewById<QTextView>(R.id.donate5Monthly).text = donationPriceJSONObj.getString(subSku.sku)
                }
                subSku.sku == SubscriptionSku.MONTHLY_10_DONATION.sku -> {
                    findViewById<QTextView>(R.id.donate10Monthly).text = donationPriceJSONObj.getString(subSku.sku)
                }
                subSku.sku == SubscriptionSku.MONTHLY_15_DONATION.sku -> {
                    findViewById<QTextView>(R.id.donate15Monthly).text = donationPriceJSONObj.getString(subSku.sku)
                }
            }
        }

        // Reached only when every lookup above succeeded, so the table is shown fully filled.
        findViewById<QTextView>(R.id.noDonationFoundView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.donationTableContainer).visibility = View.VISIBLE
    }

    /**
     * One shared listener serves the four one-time buttons and another serves the four monthly
     * ones, each picking its SKU and progress bar by the clicked view's id.
     */
    private fun addListenersToDonationButtons() {
        val oneTimeListeners = object : View.OnClickListener {
            override fun onClick(view: View) {
                // Returns silently after the check; no progress bar is shown and no client is
                // created.
                if (!Utils.isNetworkAvailable(this@SupportUsActivity, true)) {
                    return
                }

                // Any view id not listed throws, so the listener must be attached only to the four
                // buttons set below.
                val skuAndProgressBarHolder = when (view.id) {
                    R.id.donate5 -> SkuAndProgressBarHolder(OneTimePurchaseSku.DONATE_5, R.id.donate5Progress)
                    R.id.donate10 -> SkuAndProgressBarHolder(OneTimePurchaseSku.DONATE_10, R.id.donate10Progress)
                    R.id.donate15 -> SkuAndProgressBarHolder(OneTimePurchaseSku.DONATE_15, R.id.donate15Progress)
                    R.id.donate20 -> SkuAndProgressBarHolder(OneTimePurchaseSku.DONATE_20, R.id.donate20Progress)
                    else -> throw WTFException("Seriously?")
                }

                val progressBar = findViewById<View>(skuAndProgressBarHolder.progressBarId)
                progressBar.visibility = View.VISIBLE
                // A new client per click keeps parallel taps on different buttons from sharing
                // connection state.
                val client = AppBillingClient()
                client.connect(
                        this@SupportUsActivity,
                        (skuAndProgressBarHolder.sku as OneTimePurchaseSku).sku,
                        object : DefaultConnectResponse(client, progressBar) {
                            // Only ok is overridden; other connect results go to
                            // DefaultConnectResponse, which is given this client and progress bar.
                            override fun ok(oneTimePurchaseItems: List<OneTimePurchaseItem>, subscriptionItems: List<SubscriptionItem>) {
                                // Reads the first item, relying on the connection returning a
                                // non-empty list for the single SKU requested; the consume step
                                // runs before buying so a one-time item can be bought again.
                                client.consumeBeforePurchasingIfNecessary(oneTimePurchaseItems[0], object : AppBillingClient.OnConsumeListener {
                                    override fun onSuccessfullyConsumed() {
                                        client.purchaseSkuItem(this@SupportUsActivity, oneTimePurchaseItems[0] as SkuItem)
                                    }

                                    // A failed consume stops the flow here, so no purchase dialog
                                    // is shown.
                                    override fun onConsumeError(errorMessage: String) {
                                        showSnackbar(errorMessage)
                                        progressBar.visibility = View.GONE
                                        client.endConnection()
                                    }
                                })
                            }
                        },
                        object : PurchaseResponse {
                            override fun isAlreadyOwned() {
                                progressBar.visibility = View.GONE
                                client.endConnection()
                            }

                            override fun userCancelled() {
                                progressBar.visibility = View.GONE
                                client.endConnection()
                            }

                            // The amount is chosen again from the captured view id, so it always
                            // matches the button that began this purchase.
                            override fun ok(skuItem: SkuItem) {
                                progressBar.visibility = View.GONE

                                showSnackbar(R.string.thank_you_for_your_donation)

                                val amount = when (view.id) {
                                    R.id.donate5 -> 5
                                    R.id.donate10 -> 10
                                    R.id.donate15 -> 15
                                    R.id.donate20 -> 20
                                    else -> throw WTFException("Seriously?")
                                }
                                // Stores the amount before redrawing, because setDonationsView
                                // reads the total from Settings.
                                Settings.addToDonatedAmount(amount)
                                // Redraws the target, received amount, percentage and bar with the
                                // new stored total.
                                setDonationsView()

                                client.endConnection()
                            }

                            override fun error(error: String) {
                                progressBar.visibility = View.GONE
                                showSnackbar(error)

                                client.endConnection()
                            }
                        }
                )
            }
        }

        findViewById<QTextView>(R.id.donate5).setOnClickListener(oneTimeListeners)
        findViewById<QTextView>(R.id.donate10).setOnClickListener(oneTimeListeners)
        findViewById<QTextView>(R.id.donate15).setOnClickListener(oneTimeListeners)
        findViewById<QTextView>(R.id.donate20).setOnClickListener(oneTimeListeners)

        // Same structure as the one-time listener but with no consume step, because a subscription
        // is bought once and then renews.
        val subscriptionSkuListeners = object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!Utils.isNetworkAvailable(this@SupportUsActivity, true)) {
                    return
                }

                val skuAndProgressBarHolder = when (view.id) {
                    R.id.donate1Monthly -> SkuAndProgressBarHolder(SubscriptionSku.MONTHLY_1_DONATION, R.id.donate1MonthlyProgress)
                    R.id.donate5Monthly -> SkuAndProgressBarHolder(SubscriptionSku.MONTHLY_5_DONATION, R.id.donate5MonthlyProgress)
                    R.id.donate10Monthly -> SkuAndProgressBarHolder(SubscriptionSku.MONTHLY_10_DONATION, R.id.donate10MonthlyProgress)
                    R.id.donate15Monthly -> SkuAndProgressBarHolder(SubscriptionSku.MONTHLY_15_DONATION, R.id.donate15MonthlyProgress)
                    else -> throw WTFException("Seriously?")
                }

                val progressBar = findViewById<View>(skuAndProgressBarHolder.progressBarId)
                progressBar.visibility = View.VISIBLE

                val client = AppBillingClient()
                client.connect(
                        this@SupportUsActivity,
                        (skuAndProgressBarHolder.sku as SubscriptionSku).sku,
                        object : DefaultConnectResponse(client, progressBar) {
                            override fun ok(oneTimePurchaseItems: List<OneTimePurchaseItem>, subscriptionItems: List<SubscriptionItem>) {
                                // Takes the first subscription item, relying on a non-empty list
                                // for the single SKU requested.
                                client.purchaseSkuItem(this@SupportUsActivity, subscriptionItems[0])
                            }
                        },
                        object : PurchaseResponse {
                            // Unlike the one-time path, an owned subscription is reported to the
                            // user instead of being consumed and bought again.
                            override fun isAlreadyOwned() {
                                progressBar.visibility = View.GONE
                                showSnackbar(R.string.you_are_already_subscribed)
                                client.endConnection()
                            }

                            override fun userCancelled() {
                                progressBar.visibility = View.GONE
                                client.endConnection()
                            }

                            override fun ok(skuItem: SkuItem) {
                                progressBar.visibility = View.GONE

                                // Confirmation uses a bottom sheet here, where the one-time path
                                // uses a snackbar.
                                val dialog = ListBottomSheetDialog<String>(this@SupportUsActivity)
                                dialog.setTitle(getString(R.string.successful))
                                dialog.setMessage(getString(R.string.thank_you_for_your_donation_subscription))
                                dialog.show()

                                // Adds one monthly amount once; renewals are never added by this
                                // screen.
                                val amount = when (view.id) {
                                    R.id.donate1Monthly -> 1
                                    R.id.donate5Monthly -> 5
                                    R.id.donate10Monthly -> 10
                                    R.id.donate15Monthly -> 15
                                    else -> throw WTFException("Seriously?")
                                }

                                Settings.addToDonatedAmount(amount)
                                setDonationsView()

                                client.endConnection()
                            }

                            override fun error(error: String) {
                                progressBar.visibility = View.GONE
                                showSnackbar(error)

                                client.endConnection()
                            }
                        }
                )
            }
        }

        findViewById<QTextView>(R.id.donate1Monthly).setOnClickListener(subscriptionSkuListeners)
        findViewById<QTextView>(R.id.donate5Monthly).setOnClickListener(subscriptionSkuListeners)
        findViewById<QTextView>(R.id.donate10Monthly).setOnClickListener(subscriptionSkuListeners)
        findViewById<QTextView>(R.id.donate15Monthly).setOnClickListener(subscriptionSkuListeners)
    }

    /**
     * Pairs a SKU enum value with its progress bar id; the covariant type parameter lets either
     * SKU enum fill it, and the call sites cast sku back to the expected enum.
     */
    inner class SkuAndProgressBarHolder<out T>(val sku: T, val progressBarId: Int)
}
