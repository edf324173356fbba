// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here serves.
// The stand-in never returns SKU details (billing is unavailable), so none is ever made.
package com.android.billingclient.api;

public abstract class SkuDetails {
  public abstract String getSku();

  public abstract String getTitle();

  public abstract String getPrice();

  public abstract String getSubscriptionPeriod();
}
