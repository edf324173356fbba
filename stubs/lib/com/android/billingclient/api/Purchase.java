// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here serves.
// The stand-in never completes a purchase, so no Purchase is ever made.
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {
  public abstract String getSku();

  public abstract long getPurchaseTime();

  public abstract String getPurchaseToken();

  public abstract int getPurchaseState();

  public abstract boolean isAcknowledged();

  public static final class PurchaseState {
    public static final int PURCHASED = 1;

    private PurchaseState() {}
  }

  public static class PurchasesResult {
    private final List<Purchase> purchasesList;

    PurchasesResult(List<Purchase> purchasesList) {
      this.purchasesList = purchasesList;
    }

    public List<Purchase> getPurchasesList() {
      return purchasesList;
    }
  }
}
