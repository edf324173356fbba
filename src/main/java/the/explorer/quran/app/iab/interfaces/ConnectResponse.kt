/*
 * Callbacks for the result of connecting to billing; ok carries the loaded product lists, and each
 * other method reports one kind of failure.
 */
package the.explorer.quran.app.iab.interfaces

import the.explorer.quran.app.iab.onetime.OneTimePurchaseItem
import the.explorer.quran.app.iab.subscription.SubscriptionItem

interface ConnectResponse {
    fun ok(oneTimePurchaseItems: List<OneTimePurchaseItem>, subscriptionItems: List<SubscriptionItem>)

    fun disconnected()

    fun serviceUnavailable()

    fun billingUnavailable()

    fun itemUnavailable()

    fun developerError()

    fun serviceDisconnected()

    fun featureNotSupported()

    fun error()
}
