package com.lorrizo.tomobox.model.extend.billing.core;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.lorrizo.tomobox.model.extend.billing.BillingManager;
import com.lorrizo.tomobox.utils.FrequencyLimiter;
import com.lorrizo.tomobox.utils.Logger;

import kotlin.Unit;

/**
 * Reconnection policy.
 *
 * <p>Rules:</p>
 * <ul>
 *   <li>Reconnect with exponential backoff after disconnection or failed setup.</li>
 *   <li>Initial reconnect delay is 1 second.</li>
 *   <li>Maximum reconnect delay is 15 minutes.</li>
 *   <li>Setup results are handled through {@code FrequencyLimiter}.</li>
 * </ul>
 *
 */
public final class BillingConnectionController {

  /**
   * Delays run 1 s, 2 s, 4 s, ... 512 s, then stay at the 900 000 ms cap, because 1 024 000 would
   * exceed it.
   */
  private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
  private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L * 60L * 1000L;

  private final BillingThreading threading;
  private final FrequencyLimiter frequencyLimiter;
  private final BillingManager.GoogleConnectStatus googleConnectStatus;

  /**
   * Current backoff delay. It is reset to the start value only by a successful setup.
   */
  private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

  /**
   * Creates the controller.
   *
   * @param threading scheduling tool
   * @param frequencyLimiter frequency limiter
   * @param googleConnectStatus Play connection status output
   */
  public BillingConnectionController(
      BillingThreading threading,
      FrequencyLimiter frequencyLimiter,
      BillingManager.GoogleConnectStatus googleConnectStatus
  ) {
    this.threading = threading;
    this.frequencyLimiter = frequencyLimiter;
    this.googleConnectStatus = googleConnectStatus;
  }

  /**
   * Starts connecting to Google Play.
   *
   * @param billingClient client instance
   */
  public void start(BillingClient billingClient) {
    // Inside the lambda below, "this" is still this anonymous listener, because lambdas do not
    // rebind it. Every retry reports back to the same listener.
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        frequencyLimiter.executeWithFrequencyLimit(() -> {
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            googleConnectStatus.setConnected(true);
          } else {
            retryBillingServiceConnectionWithExponentialBackoff(billingClient, this);
          }
          return Unit.INSTANCE;
        });
      }

      @Override
      public void onBillingServiceDisconnected() {
        retryBillingServiceConnectionWithExponentialBackoff(billingClient, this);
      }
    });
  }

  private void retryBillingServiceConnectionWithExponentialBackoff(BillingClient billingClient, BillingClientStateListener listener) {
    // The status turns false only when the delayed retry runs, not at the moment of disconnection.
    threading.postDelayed(() -> {
      Logger.d("BillingManager", "retryBillingServiceConnectionWithExponentialBackoff");
      googleConnectStatus.setConnected(false);
      billingClient.startConnection(listener);
    }, reconnectMilliseconds);
    // The delay is doubled after scheduling, so the post above uses the old value. Math.min keeps
    // the doubling from growing past the cap.
    reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
  }
}
