/*
 * Base wrapper that exposes a billing SkuDetails' sku, title and price as read-only fields.
 */
package the.explorer.quran.app.iab

import com.android.billingclient.api.SkuDetails

abstract class SkuItem(val skuDetails: SkuDetails) {

    val sku: String = skuDetails.sku
    val title: String = skuDetails.title
    val price: String = skuDetails.price
}
