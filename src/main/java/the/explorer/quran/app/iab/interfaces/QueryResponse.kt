/*
 * Callbacks for a product query, giving either the typed item list or a numeric response code.
 */
package the.explorer.quran.app.iab.interfaces

import the.explorer.quran.app.iab.SkuItem

interface QueryResponse<T : SkuItem> {
    fun ok(skuItems: List<T>)

    fun error(responseCode: Int)
}
