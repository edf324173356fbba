// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here serves.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
  private SkuDetailsParams() {}

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    public Builder setSkusList(List<String> skus) {
      return this;
    }

    public Builder setType(String skuType) {
      return this;
    }

    public SkuDetailsParams build() {
      return new SkuDetailsParams();
    }
  }
}
