package com.lorrizo.tomobox.model.extend.billing.core;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * BillingFlow builder.
 *
 * <p>Build targets:</p>
 * <ul>
 *   <li>Subscription products: basePlan + offer.</li>
 *   <li>One-time purchase products.</li>
 * </ul>
 *
 */
public final class BillingFlowBuilder {

  /**
   * Profile ids for one-time purchases have two shapes: "inapp:<productId>:<mode>" and
   * "inapp:<productId>:<purchaseOptionId>:<mode>". Anything splitting on ':' must accept both
   * three and four segments after the prefix.
   */
  private static final String INAPP_PROFILE_PREFIX = "inapp:";
  private static final String INAPP_MODE_CONSUME = "consume";
  private static final String INAPP_MODE_ACK = "ack";

  /**
   * Build Google Play purchase flow parameters.
   *
   * @param productDetails product details object
   * @param basePlanId subscription base plan ID
   * @param obfuscatedAccountId obfuscated account ID
   * @return BillingFlowParams, or null if the needed subscription offer data is missing
   */
  public BillingFlowParams build(ProductDetails productDetails, String basePlanId, String obfuscatedAccountId) {
    BillingFlowParams.ProductDetailsParams productDetailsParams;
    // Both product types carry basePlanId as the profile id, including the non-subscription path.
    String obfuscatedProfileId = basePlanId;
    if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
      // If no offer matches basePlanId, the first offer is used. The profile id still records the
      // requested basePlanId rather than the plan actually bought.
      ProductDetails.SubscriptionOfferDetails offerDetails = getSubscriptionOfferDetails(basePlanId, productDetails);
      if (offerDetails != null) {
        productDetailsParams =
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerDetails.getOfferToken())
                .build();
      } else {
        productDetailsParams = null;
      }
    } else {
      productDetailsParams =
          BillingFlowParams.ProductDetailsParams.newBuilder()
              .setProductDetails(productDetails)
              .build();
    }
    if (productDetailsParams == null) {
      return null;
    }
    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
    productDetailsParamsList.add(productDetailsParams);

    return BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(productDetailsParamsList)
        .setIsOfferPersonalized(true)
        .setObfuscatedAccountId(obfuscatedAccountId)
        .setObfuscatedProfileId(obfuscatedProfileId)
        .build();
  }

  /**
   * Build Google Play one-time purchase flow parameters.
   *
   * @param productDetails one-time product details
   * @param obfuscatedAccountId obfuscated account ID
   * @param consumeOnPurchase whether local handling should consume the purchase
   * @return BillingFlowParams
   */
  public BillingFlowParams buildInApp(ProductDetails productDetails, String obfuscatedAccountId, boolean consumeOnPurchase) {
    BillingFlowParams.ProductDetailsParams productDetailsParams =
        BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .build();
    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
    productDetailsParamsList.add(productDetailsParams);

    // Example: productId "coins" with consumeOnPurchase true gives "inapp:coins:consume"; with
    // false it gives "inapp:coins:ack".
    String obfuscatedProfileId = INAPP_PROFILE_PREFIX + productDetails.getProductId() + ":" + (consumeOnPurchase ? INAPP_MODE_CONSUME : INAPP_MODE_ACK);
    return BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(productDetailsParamsList)
        .setIsOfferPersonalized(true)
        .setObfuscatedAccountId(obfuscatedAccountId)
        .setObfuscatedProfileId(obfuscatedProfileId)
        .build();
  }

  /**
   * Build Google Play one-time purchase flow parameters for a purchase option.
   *
   * <p>The profileId carries productId, purchaseOptionId and the local handling
   * mode (consume or ack).</p>
   *
   * @param productDetails one-time product details
   * @param purchaseOptionId Google Play purchaseOptionId
   * @param obfuscatedAccountId obfuscated account ID
   * @param consumeOnPurchase whether local handling should consume the purchase
   * @return BillingFlowParams
   */
  public BillingFlowParams buildInApp(
      ProductDetails productDetails,
      String purchaseOptionId,
      String obfuscatedAccountId,
      boolean consumeOnPurchase
  ) {
    String offerIdToken = null;
    List<ProductDetails.OneTimePurchaseOfferDetails> offerDetailsList = productDetails.getOneTimePurchaseOfferDetailsList();
    if (offerDetailsList != null) {
      for (ProductDetails.OneTimePurchaseOfferDetails offerDetails : offerDetailsList) {
        if (purchaseOptionId.equals(offerDetails.getPurchaseOptionId())) {
          offerIdToken = offerDetails.getOfferToken();
          break;
        }
      }
    }
    // If no option matches, the first option's token is used, while the profile id below still
    // names the requested purchaseOptionId.
    if (offerIdToken == null && offerDetailsList != null && !offerDetailsList.isEmpty()) {
      offerIdToken = offerDetailsList.get(0).getOfferToken();
    }

    BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
        BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails);
    // With no list, or an empty token, the offer token is left unset, and the product's default
    // one-time offer is what gets bought.
    if (offerIdToken != null && !offerIdToken.isEmpty()) {
      productDetailsParamsBuilder.setOfferToken(offerIdToken);
    }

    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
    productDetailsParamsList.add(productDetailsParamsBuilder.build());

    String obfuscatedProfileId = INAPP_PROFILE_PREFIX
        + productDetails.getProductId()
        + ":"
        + purchaseOptionId
        + ":"
        + (consumeOnPurchase ? INAPP_MODE_CONSUME : INAPP_MODE_ACK);
    return BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(productDetailsParamsList)
        .setIsOfferPersonalized(true)
        .setObfuscatedAccountId(obfuscatedAccountId)
        .setObfuscatedProfileId(obfuscatedProfileId)
        .build();
  }

  /**
   * Returns the offer whose base plan matches, else the first offer, else null when the list is
   * null or empty.
   */
  private static ProductDetails.SubscriptionOfferDetails getSubscriptionOfferDetails(
      String basePlanId,
      ProductDetails productDetails
  ) {
    ProductDetails.SubscriptionOfferDetails result = null;
    List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
    if (offerDetails != null) {
      for (ProductDetails.SubscriptionOfferDetails details : offerDetails) {
        if (basePlanId.equals(details.getBasePlanId())) {
          result = details;
          break;
        }
      }
    }

    if (result == null && offerDetails != null && !offerDetails.isEmpty()) {
      result = offerDetails.get(0);
    }
    return result;
  }
}
