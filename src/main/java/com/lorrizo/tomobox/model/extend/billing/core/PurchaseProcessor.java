/*
 * Turns Play purchase updates into calls on the result callback held in callbackRef. The reference
 * is read at each report, so a callback that is swapped later is honoured and a null one is
 * skipped. onPurchasesUpdated hands each purchase to handlePurchase, which uses the product type
 * cached in caches.productMap to pick a finishing step. Subscriptions are acknowledged, and in-app
 * purchases are consumed or acknowledged depending on the purchase's profile id. Finishing steps
 * report onSuccess or onFail from the async billing listener.
 */
package com.lorrizo.tomobox.model.extend.billing.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lorrizo.tomobox.model.extend.billing.BillingManager;
import com.lorrizo.tomobox.utils.Logger;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 购买结果处理器。
 */
public final class PurchaseProcessor {

    /**
     * Marks in-app purchases that are to be consumed: the profile id must start with this prefix
     * and end with the suffix below. For example, "inapp:x:consume" is consumed, while "inapp:x"
     * is only acknowledged.
     */
    private static final String INAPP_PROFILE_PREFIX = "inapp:";
    private static final String INAPP_MODE_CONSUME = ":consume";

    private final BillingClient billingClient;
    private final BillingCaches caches;
    /**
     * Shared holder of the current result callback; it may hold null.
     */
    private final AtomicReference<BillingManager.RechargeResultCallBack> callbackRef;

    public PurchaseProcessor(@NonNull BillingClient billingClient,
            @NonNull BillingCaches caches,
            @NonNull AtomicReference<BillingManager.RechargeResultCallBack> callbackRef) {
        this.billingClient = billingClient;
        this.caches = caches;
        this.callbackRef = callbackRef;
    }

    /**
     * Any non-OK code, or OK with a null list, posts true on the ERROR_PAY event channel and
     * reports onFail with the response code, so a user cancel takes this path too. OK with an
     * empty list does nothing.
     */
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
            @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            LiveEventBus.get("ERROR_PAY", Boolean.class).post(true);
            handleRechargeFail(responseCode);
        }
    }

    /**
     * PURCHASED first tells the callback that the user paid, then finishes the purchase according
     * to its cached product type. PENDING only signals pending, and any other state is ignored.
     */
    private void handlePurchase(Purchase purchase) {
        BillingManager.RechargeResultCallBack callback = callbackRef.get();
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (callback != null) {
                callback.onUserPaySuccess();
            }
            // Only the first product id is used; a purchase without products goes on to the lookup
            // with an empty id.
            String productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
            // Relies on the product having been cached by an earlier details query. A cache miss,
            // or a type other than SUBS or INAPP, falls through to onFail(ERROR).
            ProductDetails productDetails = caches.productMap.get(productId);
            if (productDetails != null) {
                if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
                    verifySubPurchase(purchase);
                    return;
                }
                if (BillingClient.ProductType.INAPP.equals(productDetails.getProductType())) {
                    finalizeInAppPurchase(purchase, productId);
                    return;
                }
            }
            handleRechargeFail(BillingClient.BillingResponseCode.ERROR);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            if (callback != null) {
                callback.onUserPayPending();
            }
        }
    }

    /**
     * Acknowledges a subscription and reports success with its first product id. On OK with no
     * product ids, neither success nor failure is reported.
     */
    private void verifySubPurchase(Purchase subPurchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(subPurchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Logger.d("BillingManager", "订阅成功: " + billingResult);
                if (!subPurchase.getProducts().isEmpty()) {
                    handleRechargeSuccess(subPurchase.getProducts().get(0));
                }
            } else {
                handleRechargeFail(billingResult.getResponseCode());
            }
        });
    }

    /**
     * A purchase that is already acknowledged succeeds at once, with no further call. Otherwise
     * shouldConsumeByProfileId chooses between consuming, which lets the item be bought again, and
     * acknowledging. Success is reported only after Play answers OK.
     */
    private void finalizeInAppPurchase(@NonNull Purchase purchase, @NonNull String productId) {
        if (purchase.isAcknowledged()) {
            handleRechargeSuccess(productId);
            return;
        }
        if (shouldConsumeByProfileId(purchase)) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.d("BillingManager", "INAPP consume success, productId=" + productId);
                    handleRechargeSuccess(productId);
                } else {
                    handleRechargeFail(billingResult.getResponseCode());
                }
            });
        } else {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.d("BillingManager", "INAPP acknowledge success, productId=" + productId);
                    handleRechargeSuccess(productId);
                } else {
                    handleRechargeFail(billingResult.getResponseCode());
                }
            });
        }
    }

    /**
     * True only when the profile id exists, starts with the in-app prefix and ends with the
     * consume suffix; missing identifiers or a missing id mean acknowledge instead.
     */
    private boolean shouldConsumeByProfileId(@NonNull Purchase purchase) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            return false;
        }
        String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        if (profileId == null) {
            return false;
        }
        return profileId.startsWith(INAPP_PROFILE_PREFIX) && profileId.endsWith(INAPP_MODE_CONSUME);
    }

    /**
     * Reads the callback at report time, so the result goes to whichever callback is registered
     * then; nothing happens when none is.
     */
    private void handleRechargeSuccess(@NonNull String productId) {
        BillingManager.RechargeResultCallBack callback = callbackRef.get();
        if (callback != null) {
            callback.onSuccess(productId);
        }
    }

    private void handleRechargeFail(int errorCode) {
        BillingManager.RechargeResultCallBack callback = callbackRef.get();
        if (callback != null) {
            callback.onFail(errorCode);
        }
    }
}
