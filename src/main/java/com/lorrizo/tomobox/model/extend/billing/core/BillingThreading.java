package com.lorrizo.tomobox.model.extend.billing.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread scheduling on the main looper.
 *
 */
public final class BillingThreading {

  /**
   * The handler is bound to the main looper at construction, so this object may be created on any
   * thread. All posted work runs on the main thread.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /** Post work to the main thread. */
  public void postToMain(Runnable task) {
    mainHandler.post(task);
  }

  /** Delay work execution. */
  public void postDelayed(Runnable task, long delayMillis) {
    // Handler delays count uptime, so time the device spends in deep sleep does not count toward
    // the delay.
    mainHandler.postDelayed(task, delayMillis);
  }
}
