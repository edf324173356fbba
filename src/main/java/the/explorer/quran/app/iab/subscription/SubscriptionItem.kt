/*
 * Wraps the details of a subscription product and its purchase record once subscribed, and lazily
 * converts its billing period to milliseconds.
 */
package the.explorer.quran.app.iab.subscription

import com.android.billingclient.api.SkuDetails

import the.explorer.quran.app.exceptions.NotHandledException
import the.explorer.quran.app.iab.SkuItem

class SubscriptionItem(
    skuDetails: SkuDetails
) : SkuItem(skuDetails) {

    var subscribedItem: SubscribedItem? = null

    // Period in milliseconds, parsed from an ISO 8601 period like "P1M": count at index 1, unit at index 2
    val subscriptionPeriod: Long by lazy {
        val period = skuDetails.subscriptionPeriod
        // Only one digit is read as the count, so the unit letter must come right after it.
        val c = period[1]
        val type = period[2]

        // A month counts as 30 days and a year as 365 days.
        val multiplier = when(type) {
            'D' -> (1000L * 60 * 60 * 24)
            'M' -> (1000L * 60 * 60 * 24 * 30)
            'W' -> (1000L * 60 * 60 * 24 * 7)
            'Y' -> (1000L * 60 * 60 * 24 * 365)
            else -> throw NotHandledException("Characters 'D', 'W', 'M', 'Y' were expected but received ${period[2]}")
        }

        // For example, "P1M" gives 1 × 2,592,000,000 = 2,592,000,000 ms.
        return@lazy (c - '0').toLong() * multiplier
    }
}
