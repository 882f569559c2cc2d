package com.lorrizo.tomobox.model.extend.billing.api;

import com.lorrizo.tomobox.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play Billing service connection status.
 *
 * <p>Tracks {@link com.android.billingclient.api.BillingClientStateListener} callbacks.</p>
 *
 */
public class GoogleConnectStatus {
  /**
   * Volatile so isConnected() can read the flag without taking the lock that setConnected() holds.
   */
  private volatile boolean connected = false;

  private final List<Observer> observerList = new ArrayList<>();

  /**
   * Updates the connection status.
   *
   * @param connected boolean
   */
  public synchronized void setConnected(boolean connected) {
    this.connected = connected;
    for (Observer observer : observerList) {
      try {
        observer.observe(connected);
      } catch (Exception e) {
        Logger.e("GoogleConnectStatus observer error", e);
      }
    }
  }

  /**
   * Checks whether Google Play is connected.
   *
   * @return boolean
   */
  public boolean isConnected() {
    return connected;
  }

  /**
   * Adds an observer for status changes.
   *
   * @param observer Observer
   */
  public synchronized void addObserver(Observer observer) {
    observerList.add(observer);
  }

  /**
   * Observer for Google Play connection state changes.
   */
  public interface Observer {
    /**
     * Called when the status changes.
     *
     * @param connected boolean
     */
    void observe(boolean connected);
  }
}
