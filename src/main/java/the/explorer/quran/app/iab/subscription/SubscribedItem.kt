/*
 * Holds a subscription purchase's sku, time and token, which can be copied from a billing
 * Purchase.
 */
package the.explorer.quran.app.iab.subscription

import com.android.billingclient.api.Purchase

class SubscribedItem(
    val sku: String,
    val purchaseTime: Long,
    val purchaseToken: String
) {
    constructor(purchase: Purchase) : this(purchase.sku, purchase.purchaseTime, purchase.purchaseToken)
}
