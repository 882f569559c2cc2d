/*
 * Writes ProductDetails and Purchase contents to the debug log through Logger.d, one line per
 * product, offer, pricing phase or purchase. The list methods print a header with the size and
 * then hand each element to the single-item method. Null strings print as empty text through safe,
 * and purchase tokens pass through mask so at most their last six characters appear. Nothing is
 * stored or returned; each call only logs.
 */
package com.lorrizo.tomobox.model.extend.billing.core;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lorrizo.tomobox.utils.Logger;

import java.util.List;

/**
 * Billing diagnostic logger.
 *
 * <p>Outputs ProductDetails and Purchase details to the log.</p>
 *
 */
public final class BillingLogger {

  /**
   * Log a list of ProductDetails.
   *
   * @param tag log tag
   * @param productDetailsList ProductDetails list
   */
  public void logProductDetailsList(String tag, List<ProductDetails> productDetailsList) {
    // The list itself must not be null, since size() is read before the loop; null elements are
    // handled by logProductDetails.
    Logger.d(tag, "===== ProductDetails list size=" + productDetailsList.size() + " =====");
    for (ProductDetails pd : productDetailsList) {
      logProductDetails(tag, pd);
    }
  }

  /**
   * Log one ProductDetails item.
   *
   * @param tag log tag
   * @param pd ProductDetails
   */
  public void logProductDetails(String tag, ProductDetails pd) {
    // A null entry is logged instead of throwing, so one missing item does not stop the rest of
    // the list from being logged.
    if (pd == null) {
      Logger.d(tag, "ProductDetails = null");
      return;
    }

    String type = pd.getProductType();
    Logger.d(tag,
        "ProductDetails: productId=" + pd.getProductId()
            + ", type=" + type
            + ", title=" + safe(pd.getTitle())
            + ", description=" + safe(pd.getDescription()));

    if (BillingClient.ProductType.SUBS.equals(type)) {
      List<ProductDetails.SubscriptionOfferDetails> offers = pd.getSubscriptionOfferDetails();
      // A subscription with no offers has nothing more to show, so the method returns after this
      // line.
      if (offers == null || offers.isEmpty()) {
        Logger.d(tag, "  SUBS offers: empty");
        return;
      }
      for (ProductDetails.SubscriptionOfferDetails offer : offers) {
        Logger.d(tag,
            "  offer: basePlanId=" + safe(offer.getBasePlanId())
                + ", offerId=" + safe(offer.getOfferId())
                + ", offerToken=" + safe(offer.getOfferToken())
                + ", tags=" + offer.getOfferTags());
        // getPricingPhases() is used without a null check, so every subscription offer is expected
        // to carry a pricing phase list.
        List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
        for (ProductDetails.PricingPhase phase : phases) {
          // Micros are millionths of the currency unit, so 4_990_000 becomes 4.99.
          double price = phase.getPriceAmountMicros() / 1_000_000.0;
          Logger.d(tag,
              "    phase: billingPeriod=" + safe(phase.getBillingPeriod())
                  + ", currency=" + safe(phase.getPriceCurrencyCode())
                  + ", price=" + price
                  + ", recurrenceMode=" + phase.getRecurrenceMode()
                  + ", billingCycleCount=" + phase.getBillingCycleCount());
        }
      }
    } else if (BillingClient.ProductType.INAPP.equals(type)) {
      List<ProductDetails.OneTimePurchaseOfferDetails> offers = pd.getOneTimePurchaseOfferDetailsList();
      // When the option list has entries, each option is logged and the method returns, so the
      // single-offer branch below runs only for a null or empty list.
      if (offers != null && !offers.isEmpty()) {
        Logger.d(tag, "  INAPP offers count=" + offers.size());
        for (ProductDetails.OneTimePurchaseOfferDetails offer : offers) {
          double price = offer.getPriceAmountMicros() / 1_000_000.0;
          Logger.d(tag,
              "  INAPP option: purchaseOptionId=" + safe(offer.getPurchaseOptionId())
                  + ", formattedPrice=" + safe(offer.getFormattedPrice())
                  + ", currency=" + safe(offer.getPriceCurrencyCode())
                  + ", price=" + price
                  + ", offerIdToken=" + safe(offer.getOfferToken())
                  + ", tags=" + offer.getOfferTags());
        }
        return;
      }

      // Fallback for one-time products that expose only a single offer.
      ProductDetails.OneTimePurchaseOfferDetails offer = pd.getOneTimePurchaseOfferDetails();
      if (offer == null) {
        Logger.d(tag, "  INAPP offer: null");
        return;
      }
      double price = offer.getPriceAmountMicros() / 1_000_000.0;
      Logger.d(tag,
          "  INAPP offer: formattedPrice=" + safe(offer.getFormattedPrice())
              + ", currency=" + safe(offer.getPriceCurrencyCode())
              + ", price=" + price);
    }
  }

  /**
   * Log a list of Purchase records.
   *
   * @param tag log tag
   * @param type SUBS or INAPP
   * @param purchases Purchase list
   */
  public void logPurchases(String tag, String type, List<Purchase> purchases) {
    Logger.d(tag, "===== Purchases type=" + type + ", size=" + purchases.size() + " =====");
    for (Purchase p : purchases) {
      logPurchase(tag, type, p);
    }
  }

  /**
   * Log one Purchase record.
   *
   * @param tag log tag
   * @param type SUBS or INAPP
   * @param p Purchase
   */
  public void logPurchase(String tag, String type, Purchase p) {
    // Products are checked for null before toString, and a null orderId prints as empty text.
    Logger.d(tag,
        "Purchase(" + type + "): products=" + (p.getProducts() == null ? "[]" : p.getProducts().toString())
            + ", state=" + p.getPurchaseState()
            + ", acknowledged=" + p.isAcknowledged()
            + ", autoRenewing=" + p.isAutoRenewing()
            + ", purchaseTimeMs=" + p.getPurchaseTime()
            + ", orderId=" + safe(p.getOrderId())
            + ", token=" + mask(p.getPurchaseToken()));

    // These identifiers carry the account and profile ids set by BillingFlowBuilder, such as
    // inapp:productId:consume for one-time purchases.
    if (p.getAccountIdentifiers() != null) {
      Logger.d(tag,
          "  accountIdentifiers: obfuscatedAccountId=" + safe(p.getAccountIdentifiers().getObfuscatedAccountId())
              + ", obfuscatedProfileId=" + safe(p.getAccountIdentifiers().getObfuscatedProfileId()));
    }
  }

  /** Returns an empty string when the value is null. */
  private String safe(String s) {
    return s == null ? "" : s;
  }

  /** Keeps only the last characters of a token so the full value never reaches the log. */
  private String mask(String s) {
    if (s == null) {
      return "";
    }
    // Tokens of six characters or fewer print only the stars, so no part of such a short token is
    // shown.
    if (s.length() <= 6) {
      return "***";
    }
    // Keeps the last six characters, so "abcdefghij" logs as "***efghij".
    return "***" + s.substring(s.length() - 6);
  }
}
