/*
 * Wraps the Google Play Billing client for one-time products and subscriptions. connect builds the
 * client with a purchase-update listener and starts the connection. Once setup finishes, it
 * queries one-time products and then subscriptions, acknowledges owned items, and hands both lists
 * to ConnectResponse. purchaseSkuItem launches the purchase flow and records the requested item,
 * so the asynchronous update listener can attach the purchase data and report through
 * PurchaseResponse. Consumable items go through consumeBeforePurchasingIfNecessary, which
 * re-queries the item and calls consumeSkuItem when it is owned. connect must run first, because
 * every other method reads billingClient.
 */
package the.explorer.quran.app.iab

import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

import the.explorer.quran.app.iab.enums.OneTimePurchaseSku
import the.explorer.quran.app.iab.enums.SubscriptionSku
import the.explorer.quran.app.iab.interfaces.ConnectResponse
import the.explorer.quran.app.iab.interfaces.PurchaseResponse
import the.explorer.quran.app.iab.interfaces.QueryResponse
import the.explorer.quran.app.iab.onetime.OneTimePurchaseItem
import the.explorer.quran.app.iab.onetime.PurchasedItem
import the.explorer.quran.app.iab.subscription.SubscribedItem
import the.explorer.quran.app.iab.subscription.SubscriptionItem
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.utils.isNullOrEmptyOrBlank
import the.explorer.quran.app.utils.QLog

@Suppress("unused")
class AppBillingClient {
   /**
    * Assigned only in connect; reading it before connect throws
    * UninitializedPropertyAccessException, so purchaseSkuItem's isReady check cannot run on an
    * unconnected instance.
    */
   private lateinit var billingClient: BillingClient
   /**
    * Links the asynchronous purchase update to the item the caller asked for; purchaseSkuItem sets
    * it only when the flow launched with OK, and the update listener clears it after reporting a
    * matching purchase.
    */
   private var lastItemRequestedForPurchase: SkuItem? = null

   /**
    * skuToGet narrows both the one-time and the subscription query to that sku; leaving it null
    * lists every configured sku.
    */
   fun connect(
       context: Context,
       skuToGet: String? = null,
       connectResponse: ConnectResponse,
       purchaseResponse: PurchaseResponse
   ) {
      // A new client is built on each call, replacing any earlier one held by this instance.
      billingClient =
          BillingClient.newBuilder(context).setListener(object : PurchasesUpdatedListener {
             override fun onPurchasesUpdated(
                 billingResult: BillingResult,
                 list: List<Purchase>?
             ) = when (billingResult.responseCode) {
                // Only purchases in the PURCHASED state are handled; pending ones are skipped, and
                // unacknowledged ones are acknowledged with the result ignored.
                BillingResponseCode.OK -> {
                   for (purchase in list!!) {
                      if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                         continue
                      }
                      if (!purchase.isAcknowledged) {
                         billingClient.acknowledgePurchase(
                             AcknowledgePurchaseParams
                                 .newBuilder()
                                 .setPurchaseToken(purchase.purchaseToken)
                                 .build(), object : AcknowledgePurchaseResponseListener {
                                override fun onAcknowledgePurchaseResponse(it: BillingResult) {}
                            })
                      }

                      // Only the purchase whose sku equals the last requested item is reported;
                      // the loop stops at the first match, so later purchases in the same list are
                      // not examined.
                      if (purchase.sku == lastItemRequestedForPurchase!!.sku) {
                         // Any requested item that is not a OneTimePurchaseItem is cast to
                         // SubscriptionItem, so these two are the only SkuItem kinds this branch
                         // expects.
                         if (lastItemRequestedForPurchase is OneTimePurchaseItem) {
                            (lastItemRequestedForPurchase as OneTimePurchaseItem).purchasedItem =
                                PurchasedItem(
                                    purchase.sku,
                                    purchase.purchaseTime,
                                    purchase.purchaseToken
                                )
                         } else {
                            (lastItemRequestedForPurchase as SubscriptionItem).subscribedItem =
                                SubscribedItem(
                                    purchase.sku,
                                    purchase.purchaseTime,
                                    purchase.purchaseToken
                                )
                         }
                         purchaseResponse.ok(lastItemRequestedForPurchase!!)
                         // Cleared after reporting, so a later update with the same sku is not
                         // reported against this request again.
                         lastItemRequestedForPurchase = null
                         break
                      }
                   }
                }
                // USER_CANCELED and ITEM_ALREADY_OWNED have their own callbacks; every other code
                // falls into the else branch, and the caller receives no PurchaseResponse call for
                // it.
                BillingResponseCode.USER_CANCELED -> {
                   purchaseResponse.userCancelled()
                }
                BillingResponseCode.ITEM_ALREADY_OWNED -> {
                   purchaseResponse.isAlreadyOwned()
                }
                else -> {
                   // don't care
                }
             }
         }).enablePendingPurchases().build()

      // The connection is asynchronous; results arrive only through the listener below.
      billingClient.startConnection(object : BillingClientStateListener {
         override fun onBillingServiceDisconnected() {
            // A disconnect after setup is passed straight to the caller; nothing here reconnects.
            connectResponse.disconnected()
         }

         // The setup result code is not inspected; the one-time query always runs, and a failed
         // setup shows up as that query's error code.
         override fun onBillingSetupFinished(billingResult: BillingResult) = queryPurchases(
             skuToGet,
             object : QueryResponse<OneTimePurchaseItem> {
                override fun error(responseCode: Int) {
                   log(responseCode)
                   // Codes not listed here, such as SERVICE_TIMEOUT, are only logged and produce
                   // no ConnectResponse callback.
                   when (responseCode) {
                      BillingResponseCode.SERVICE_DISCONNECTED -> {
                         connectResponse.serviceDisconnected()
                      }
                      BillingResponseCode.SERVICE_UNAVAILABLE -> {
                         connectResponse.serviceUnavailable()
                      }
                      BillingResponseCode.BILLING_UNAVAILABLE -> {
                         connectResponse.billingUnavailable()
                      }
                      BillingResponseCode.ITEM_UNAVAILABLE -> {
                         connectResponse.itemUnavailable()
                      }
                      BillingResponseCode.DEVELOPER_ERROR -> {
                         connectResponse.developerError()
                      }
                      BillingResponseCode.ERROR -> {
                         connectResponse.error()
                      }
                      BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                         connectResponse.featureNotSupported()
                      }
                   }
                }

                // Subscriptions are queried only after the one-time query succeeds, so
                // ConnectResponse.ok receives both lists together.
                override fun ok(oneTimePurchaseItems: List<OneTimePurchaseItem>) {
                   querySubscriptions(
                       skuToGet, object : QueryResponse<SubscriptionItem> {
                      override fun error(responseCode: Int) {
                         log(responseCode)
                         when (responseCode) {
                            BillingResponseCode.SERVICE_DISCONNECTED -> {
                               connectResponse.serviceDisconnected()
                            }
                            BillingResponseCode.SERVICE_UNAVAILABLE -> {
                               connectResponse.serviceUnavailable()
                            }
                            BillingResponseCode.BILLING_UNAVAILABLE -> {
                               connectResponse.billingUnavailable()
                            }
                            BillingResponseCode.ITEM_UNAVAILABLE -> {
                               connectResponse.itemUnavailable()
                            }
                            BillingResponseCode.DEVELOPER_ERROR -> {
                               connectResponse.developerError()
                            }
                            BillingResponseCode.ERROR -> {
                               connectResponse.error()
                            }
                            BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                               connectResponse.featureNotSupported()
                            }
                         }
                      }

                      override fun ok(subscriptionItems: List<SubscriptionItem>) {
                         // The continue inside the builder skips items without purchasedItem,
                         // meaning items not owned. Each owned item is acknowledged whether or not
                         // it already was, and the result is ignored.
                         for (item in oneTimePurchaseItems) {
                            billingClient.acknowledgePurchase(
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(item.purchasedItem?.purchaseToken ?: continue)
                                    .build(), object : AcknowledgePurchaseResponseListener {
                                   override fun onAcknowledgePurchaseResponse(it: BillingResult) {

                                   }
                               }
                            )
                         }

                         for (item in subscriptionItems) {
                            billingClient.acknowledgePurchase(
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(item.subscribedItem?.purchaseToken ?: continue)
                                    .build(), object : AcknowledgePurchaseResponseListener {
                                   override fun onAcknowledgePurchaseResponse(it: BillingResult) {

                                   }
                               })
                         }
                         // Reached as soon as the acknowledgements are sent, without waiting for
                         // their responses.
                         connectResponse.ok(oneTimePurchaseItems, subscriptionItems)
                      }
                   })
                }
             })
      })
   }

   /**
    * Closes the client built by connect; connect must be called again before further queries or
    * purchases.
    */
   fun endConnection() = billingClient.endConnection()

   /**
    * Fetches details for every one-time sku and matches them against the owned purchases that
    * billingClient.queryPurchases(INAPP) returns. For example, with skus [a, b] and a owned: a
    * null sku gives [a with purchasedItem, b without]; sku "b" gives [b]; sku "a" gives [a with
    * purchasedItem].
    */
   internal fun queryPurchases(sku: String?, response: QueryResponse<OneTimePurchaseItem>) =
       billingClient.querySkuDetailsAsync(
           SkuDetailsParams
               .newBuilder()
               .setSkusList(OneTimePurchaseSku.getMutableListOfSkus())
               .setType(BillingClient.SkuType.INAPP)
               .build(), object : SkuDetailsResponseListener {
          override fun onSkuDetailsResponse(
              billingResultOfList: BillingResult,
              list: List<SkuDetails>?
          ) {
             when (billingResultOfList.responseCode) {
                BillingResponseCode.OK -> {
                   val itemsForSale =
                       mutableListOf<OneTimePurchaseItem>()
                   // Called inside the details callback so that ownership is read after the
                   // details are available; its purchasesList is matched per detail below.
                   val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)

                   for (details in list!!) {
                      // Stays true while no owned entry has been added for this detail, so the
                      // detail is added below without purchase data.
                      var found = true
                      for (purchase in result.purchasesList!!) {
                         if (details.sku == purchase.sku &&
                             purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            // A null, empty or blank sku means no filter; otherwise only the
                            // requested sku is kept. With sku "b", an owned "a" matches the
                            // purchase check but fails here, so found stays true and it is dropped
                            // again at the check below.
                            if (isNullOrEmptyOrBlank(sku) || (details.sku == sku && purchase.sku == sku)) {
                               found = false
                               itemsForSale.add(OneTimePurchaseItem(details).apply {
                                  purchasedItem = PurchasedItem(purchase)
                               })
                               break
                            }
                         }
                      }

                      // Unowned details are kept only when no filter is set, or when they are the
                      // requested sku.
                      if (found) {
                         if (!isNullOrEmptyOrBlank(sku)) {
                            if (details.sku == sku) {
                               itemsForSale.add(OneTimePurchaseItem(details))
                            }
                         } else {
                            itemsForSale.add(OneTimePurchaseItem(details))
                         }
                      }
                   }
                   // The list follows the order of the returned details, with at most one entry
                   // per detail.
                   response.ok(itemsForSale)
                }
                else -> {
                   // Any non-OK code, including SERVICE_TIMEOUT, is passed on unchanged for the
                   // caller to interpret.
                   response.error(billingResultOfList.responseCode)
                }
             }
         }
      })

   /**
    * Same matching as queryPurchases but for SUBS skus; here only null disables the filter, so an
    * empty or blank sku is compared by equality.
    */
   internal fun querySubscriptions(sku: String?, response: QueryResponse<SubscriptionItem>) =
       billingClient.querySkuDetailsAsync(
           SkuDetailsParams
               .newBuilder()
               .setSkusList(SubscriptionSku.getMutableListOfSkus())
               .setType(BillingClient.SkuType.SUBS)
               .build(), object : SkuDetailsResponseListener {
          override fun onSkuDetailsResponse(
              billingResultOfList: BillingResult,
              list: List<SkuDetails>?
          ) {
             when (billingResultOfList.responseCode) {
                BillingResponseCode.OK -> {
                   // Owned subscriptions are read with the SUBS type, matching the type used in
                   // the details query above.
                   val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                   val subscribed =
                       mutableListOf<SubscriptionItem>()

                   for (details in list!!) {
                      var found = true
                      for (purchases in result.purchasesList!!) {
                         if (details.sku == purchases.sku &&
                             purchases.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            // Owned subscriptions are attached as subscribedItem, so the
                            // acknowledgement loop in connect can find their purchase tokens.
                            if (sku == null || (details.sku == sku && purchases.sku == sku)) {
                               found = false
                               subscribed.add(SubscriptionItem(details).apply {
                                  subscribedItem = SubscribedItem(purchases)
                               })
                               break
                            }
                         }
                      }

                      if (found) {
                         if (sku != null) {
                            if (details.sku == sku) {
                               subscribed.add(SubscriptionItem(details))
                            }
                         } else {
                            subscribed.add(SubscriptionItem(details))
                         }
                      }
                   }
                   response.ok(subscribed)
                }
                else -> {
                   response.error(billingResultOfList.responseCode)
                }
             }
         }
      })

   /**
    * Makes sure a consumable item is not still owned before it is bought again. Non-consumables
    * succeed at once; otherwise the item's sku is re-queried and consumed only if a purchase is
    * found.
    */
   fun consumeBeforePurchasingIfNecessary(
       oneTimePurchaseItem: OneTimePurchaseItem,
       consumeListener: OnConsumeListener
   ) {
      if (!oneTimePurchaseItem.isConsumable) {
         consumeListener.onSuccessfullyConsumed()
         return
      }

      queryPurchases(oneTimePurchaseItem.sku, object : QueryResponse<OneTimePurchaseItem> {
         // Only SERVICE_TIMEOUT gets its own message; every other code becomes the generic one.
         override fun error(responseCode: Int) =
             consumeListener.onConsumeError(
                 if (responseCode == BillingResponseCode.SERVICE_TIMEOUT)
                     "Timed out, please try again"
                 else
                     "Unknown error, please try again"
             )

         override fun ok(skuItems: List<OneTimePurchaseItem>) {
            // With a non-blank sku the query returns at most the entry for that sku; no
            // purchasedItem means it is not owned, so there is nothing to consume.
            if (skuItems[0].purchasedItem == null) {
               consumeListener.onSuccessfullyConsumed()
            } else {
               // The freshly queried item is consumed, not the passed one, because only it carries
               // the current purchase token.
               consumeSkuItem(skuItems[0], object : OnConsumeListener {
                  override fun onSuccessfullyConsumed() = consumeListener.onSuccessfullyConsumed()
                  override fun onConsumeError(errorMessage: String) =
                      consumeListener.onConsumeError(errorMessage)
               })
            }
         }
      })
   }

   /**
    * Returns true only when the purchase flow launched. The purchase result itself arrives later
    * in onPurchasesUpdated. Throws if the client is not ready, which includes after a disconnect.
    */
   fun purchaseSkuItem(baseActivity: BaseActivity, skuItem: SkuItem): Boolean {
      if (billingClient.isReady) {
         val result = billingClient.launchBillingFlow(baseActivity,
             with(BillingFlowParams.newBuilder()) {
               setSkuDetails(skuItem.skuDetails)
               build()
            })

         if (result.responseCode == BillingResponseCode.OK) {
            // Recorded only on a successful launch, so a failed launch leaves any earlier pending
            // request in place.
            lastItemRequestedForPurchase = skuItem
         }

         return result.responseCode == BillingResponseCode.OK
      } else {
         throw RuntimeException("Call connect() before calling purchaseSkuItem()")
      }
   }

   /**
    * The item must carry purchasedItem, since its token is read with !!; callers pass only owned
    * items.
    */
   internal fun consumeSkuItem(oneTimePurchaseItem: OneTimePurchaseItem, listener: OnConsumeListener) {
      billingClient.consumeAsync(
          with(ConsumeParams.newBuilder()) {
            setPurchaseToken(oneTimePurchaseItem.purchasedItem!!.purchaseToken)
            build()
         }, object : ConsumeResponseListener {
         override fun onConsumeResponse(result: BillingResult, purchaseToken: String) {
            // Only OK counts as consumed; every other code is turned into a user-facing message,
            // with SERVICE_TIMEOUT told apart.
            if (result.responseCode == BillingResponseCode.OK) {
               listener.onSuccessfullyConsumed()
            } else {
               listener.onConsumeError(
                   if (result.responseCode == BillingResponseCode.SERVICE_TIMEOUT)
                       "Timed out, please try again"
                   else
                       "Unknown error, please try again"
               )
            }
         }
      })
   }

   /**
    * Callback pair used by both consume paths; exactly one of them is called for each request.
    */
   interface OnConsumeListener {
      fun onSuccessfullyConsumed()
      fun onConsumeError(errorMessage: String)
   }

   /**
    * Writes a readable name for known response codes; OK and any unlisted code fall to the else
    * branch and are logged as their number, e.g. OK logs as 0.
    */
   internal fun log(responseCode: Int) {
      QLog.log(
          "In-app billing response: " +
              when (responseCode) {
                 BillingResponseCode.SERVICE_DISCONNECTED -> {
                    "SERVICE_DISCONNECTED"
                 }
                 BillingResponseCode.SERVICE_UNAVAILABLE -> {
                    "SERVICE_UNAVAILABLE"
                 }
                 BillingResponseCode.BILLING_UNAVAILABLE -> {
                    "BILLING_UNAVAILABLE"
                 }
                 BillingResponseCode.ITEM_UNAVAILABLE -> {
                    "ITEM_UNAVAILABLE"
                 }
                 BillingResponseCode.DEVELOPER_ERROR -> {
                    "DEVELOPER_ERROR"
                 }
                 BillingResponseCode.ERROR -> {
                    "ERROR"
                 }
                 BillingResponseCode.SERVICE_TIMEOUT -> {
                    "SERVICE_TIMEOUT"
                 }
                 BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    "FEATURE_NOT_SUPPORTED"
                 }
                 BillingResponseCode.USER_CANCELED -> {
                    "USER_CANCELED"
                 }
                 BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    "ITEM_ALREADY_OWNED"
                 }
                 BillingResponseCode.ITEM_NOT_OWNED -> {
                    "ITEM_NOT_OWNED"
                 }
                 else -> responseCode.toString()
              }
      )
   }
}
