/*
 * Wraps the details of a one-time product, together with its purchase record once it is bought.
 */
package the.explorer.quran.app.iab.onetime

import com.android.billingclient.api.SkuDetails

import the.explorer.quran.app.iab.SkuItem
import the.explorer.quran.app.iab.enums.OneTimePurchaseSku

class OneTimePurchaseItem(
    skuDetails: SkuDetails
) : SkuItem(skuDetails) {

    var purchasedItem: PurchasedItem? = null

    /**
     * Looked up in OneTimePurchaseSku at construction, so an sku not listed there throws here.
     */
    val isConsumable: Boolean = OneTimePurchaseSku.getConsumableFromSku(sku)
}
