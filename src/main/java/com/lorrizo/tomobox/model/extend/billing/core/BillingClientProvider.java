package com.lorrizo.tomobox.model.extend.billing.core;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * BillingClient factory.
 *
 * <p>Responsibilities:</p>
 * <ul>
 *   <li>Build BillingClient for the Google Play service.</li>
 *   <li>Attach purchase callbacks and pending-purchase support.</li>
 *   <li>Do not connect on creation.</li>
 * </ul>
 *
 */
public final class BillingClientProvider {

  /**
   * Creates a configured BillingClient.
   *
   * <p>Connection should be started externally, e.g. by
   * {@link BillingConnectionController#start(BillingClient)}.</p>
   *
   * @param context Android context
   * @param listener callback for purchase updates
   * @param pendingParams pending-purchase configuration
   * @return BillingClient
   */
  public BillingClient create(Context context, PurchasesUpdatedListener listener, PendingPurchasesParams pendingParams) {
    return BillingClient.newBuilder(context)
        .setListener(listener)
        .enablePendingPurchases(pendingParams)
        .enableAutoServiceReconnection()
        .build();
  }
}
