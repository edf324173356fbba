/*
 * No-op base for purchase results, where subclasses override the success, cancellation, error or
 * already-owned case they handle.
 */
package the.explorer.quran.app.listeners

import the.explorer.quran.app.iab.SkuItem

open class PurchaseResponse : the.explorer.quran.app.iab.interfaces.PurchaseResponse {

  override fun ok(skuItem: SkuItem) {}

  override fun userCancelled() {}

  override fun error(error: String) {}

  override fun isAlreadyOwned() {}

}
