// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here serves.
// Billing is never available: startConnection and every query answer BILLING_UNAVAILABLE (posted to
// the main thread, as the library answers), isReady stays false, no SKU details or purchases are
// ever returned and no purchase ever completes.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Collections;

public class BillingClient {
  private static final BillingResult UNAVAILABLE =
      new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private BillingClient() {}

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public void startConnection(BillingClientStateListener listener) {
    mainHandler.post(() -> listener.onBillingSetupFinished(UNAVAILABLE));
  }

  public void endConnection() {}

  public boolean isReady() {
    return false;
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
    mainHandler.post(() -> listener.onSkuDetailsResponse(UNAVAILABLE, null));
  }

  public Purchase.PurchasesResult queryPurchases(String skuType) {
    return new Purchase.PurchasesResult(Collections.<Purchase>emptyList());
  }

  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    return UNAVAILABLE;
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params,
      AcknowledgePurchaseResponseListener listener) {
    mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(UNAVAILABLE));
  }

  public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
    mainHandler.post(() -> listener.onConsumeResponse(UNAVAILABLE, params.purchaseToken));
  }

  public static class Builder {
    private Builder() {}

    /**
     * The listener is not stored anywhere.
     */
    public Builder setListener(PurchasesUpdatedListener listener) {
      return this;
    }

    public Builder enablePendingPurchases() {
      return this;
    }

    /**
     * Builds with no checks. Google Play Billing's build throws IllegalArgumentException when no
     * listener was set or enablePendingPurchases was not called.
     */
    public BillingClient build() {
      return new BillingClient();
    }
  }

  public static final class SkuType {
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    private SkuType() {}
  }

  public static final class BillingResponseCode {
    public static final int SERVICE_TIMEOUT = -3;
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;

    private BillingResponseCode() {}
  }
}
