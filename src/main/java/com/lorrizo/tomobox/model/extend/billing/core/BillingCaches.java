package com.lorrizo.tomobox.model.extend.billing.core;

import com.android.billingclient.api.ProductDetails;
import com.lorrizo.tomobox.data.PurchaseInfoListItem;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache holder.
 *
 * <p>Purposes:</p>
 * <ul>
 *   <li>Cache ProductDetails.</li>
 *   <li>Cache price/period mapping.</li>
 *   <li>Cache trial information.</li>
 * </ul>
 *
 */
public final class BillingCaches {

  /** Google productId -> ProductDetails. */
  public final ConcurrentHashMap<String, ProductDetails> productMap = new ConcurrentHashMap<>();

  /** Subscription price entries. */
  public final ConcurrentHashMap<String, PurchaseInfoListItem> budVipPriceMap = new ConcurrentHashMap<>();

  /** Billing period per base plan. */
  public final ConcurrentHashMap<String, String> basePlanBillingPeriodMap = new ConcurrentHashMap<>();

  /** purchaseOptionId (or productId for single-offer products) -> one-time purchase price. */
  public final ConcurrentHashMap<String, PurchaseInfoListItem> inAppPriceMap = new ConcurrentHashMap<>();

  /** Trial information. */
  public final ConcurrentHashMap<String, TrialInfo> trialInfoMap = new ConcurrentHashMap<>();

  /**
   * Volatile because it is a single flag written and read without locks. It stays false until
   * setHasFreeVipOffer is called.
   */
  private volatile boolean hasFreeVipOffer = false;

  /**
   * Checks whether a free VIP offer exists.
   *
   * @return boolean
   */
  public boolean hasFreeVipOffer() {
    return hasFreeVipOffer;
  }

  /**
   * Updates the free offer flag.
   *
   * @param hasFreeVipOffer boolean
   */
  public void setHasFreeVipOffer(boolean hasFreeVipOffer) {
    this.hasFreeVipOffer = hasFreeVipOffer;
  }
}
