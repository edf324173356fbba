/*
 * Default handler for billing connection outcomes. The success callback does nothing, and every
 * failure callback ends the billing client's connection and hides the optional progress view.
 * Subclasses override ok to use the fetched one-time and subscription items, and can override
 * individual failures to add their own handling.
 */
package the.explorer.quran.app.listeners

import android.view.View

import the.explorer.quran.app.iab.AppBillingClient
import the.explorer.quran.app.iab.onetime.OneTimePurchaseItem
import the.explorer.quran.app.iab.subscription.SubscriptionItem

/**
 * When progressBar is left at its null default, failure callbacks only end the connection and
 * touch no view.
 */
open class ConnectResponse(private val appBillingClient: AppBillingClient, private val progressBar: View? = null) : the.explorer.quran.app.iab.interfaces.ConnectResponse {
  /**
   * Empty on purpose so each caller decides what to do with the returned one-time and subscription
   * item lists.
   */
  override fun ok(oneTimePurchaseItems: List<OneTimePurchaseItem>, subscriptionItems: List<SubscriptionItem>) {}

  override fun itemUnavailable() {
    appBillingClient.endConnection()
    progressBar?.visibility = View.GONE
  }

  override fun serviceDisconnected() {
    appBillingClient.endConnection()
    progressBar?.visibility = View.GONE
  }

  override fun error() {
    appBillingClient.endConnection()
    progressBar?.visibility = View.GONE
  }

  override fun developerError() {
    appBillingClient.endConnection()
    progressBar?.visibility = View.GONE
  }

  override fun disconnected() {
    appBillingClient.endConnection()
    progressBar?.visibility = View.GONE
  }

  override fun featureNotSupported() {
    appBillingClient.endConnection()
    progressBar?.visibility = View.GONE
  }

  override fun serviceUnavailable() {
    appBillingClient.endConnection()
    progressBar?.visibility = View.GONE
  }

  override fun billingUnavailable() {
    appBillingClient.endConnection()
    progressBar?.visibility = View.GONE
  }
}
