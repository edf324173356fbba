/*
 * Callbacks for how a purchase ended: item bought, already owned, error or cancelled.
 */
package the.explorer.quran.app.iab.interfaces

import the.explorer.quran.app.iab.SkuItem

interface PurchaseResponse {

    fun ok(skuItem: SkuItem)

    fun isAlreadyOwned()

    fun error(error: String)

    fun userCancelled()

}
