/*
 * Fetches Google Play details for one-time (INAPP) and subscription (SUBS) products through the
 * BillingClient and stores each returned entry in caches.productMap, keyed by product id. Each
 * query builds a QueryProductDetailsParams and calls queryProductDetailsAsync. It turns a null
 * result into an empty list, fills the cache and then reports through its own callback interface.
 * queryInAppThenSubs chains two requests, so the subscription query starts only after the in-app
 * one has answered, and it posts its completion Runnable to the main thread. The other queries
 * call their callbacks directly inside the billing listener, with no thread switch.
 */
package com.lorrizo.tomobox.model.extend.billing.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.lorrizo.tomobox.utils.BudToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 内购/订阅商品详情查询仓库。
 */
public final class ProductDetailsRepository {

    /**
     * Receives the details cached under the requested VIP subscription id after the refresh, or
     * null when Play returned no details at all.
     */
    public interface VipProductCallback {
        void onResult(@Nullable ProductDetails productDetails);
    }

    /**
     * Receives the in-app products Play returned, which may be fewer than requested; the list is
     * empty when nothing was requested or found.
     */
    public interface InAppProductsCallback {
        void onResult(@NonNull List<ProductDetails> products);
    }

    public interface SubsProductsCallback {
        void onResult(@NonNull List<ProductDetails> products);
    }

    /**
     * Receives the first in-app product Play returned for the requested id, or null when the
     * response was empty or failed.
     */
    public interface InAppProductCallback {
        void onResult(@Nullable ProductDetails productDetails);
    }

    private final BillingClient billingClient;
    /**
     * Every query here writes its results into productMap, the map PurchaseProcessor reads to
     * decide how a purchase is finished.
     */
    private final BillingCaches caches;
    /**
     * Used only to post the queryInAppThenSubs completion to the main thread.
     */
    private final BillingThreading threading;

    public ProductDetailsRepository(@NonNull BillingClient billingClient,
            @NonNull BillingCaches caches,
            @NonNull BillingThreading threading) {
        this.billingClient = billingClient;
        this.caches = caches;
        this.threading = threading;
    }

    /**
     * Each Product in the caller's lists must already carry its type, because the lists are sent
     * as given. An empty list skips that request, so two empty lists post afterAllDone at once
     * without any network call. A failed in-app query still goes on to subscriptions, because only
     * the feature-not-supported code is acted on.
     */
    public void queryInAppThenSubs(@NonNull List<QueryProductDetailsParams.Product> inAppParams,
            @NonNull List<QueryProductDetailsParams.Product> subParams,
            @NonNull Runnable afterAllDone) {
        if (!inAppParams.isEmpty()) {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(inAppParams)
                    .build();
            // The subscription request starts from inside this listener, which is what makes it
            // run after the in-app query.
            billingClient.queryProductDetailsAsync(params, (billingResult, queryProductDetailsResult) -> {
                handleFeatureNotSupportedToast(billingResult);
                List<ProductDetails> list = safeList(queryProductDetailsResult);
                for (ProductDetails p : list) {
                    caches.productMap.put(p.getProductId(), p);
                }
                querySubsProducts(subParams, afterAllDone);
            });
        } else {
            querySubsProducts(subParams, afterAllDone);
        }
    }

    /**
     * Second stage of queryInAppThenSubs. Each exit posts afterAllDone to the main thread once,
     * whether the list is empty, the query succeeded or the query failed.
     */
    private void querySubsProducts(@NonNull List<QueryProductDetailsParams.Product> subParams,
            @NonNull Runnable afterAllDone) {
        if (subParams.isEmpty()) {
            threading.postToMain(afterAllDone);
            return;
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(subParams)
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, queryProductDetailsResult) -> {
            handleFeatureNotSupportedToast(billingResult);
            List<ProductDetails> list = safeList(queryProductDetailsResult);
            for (ProductDetails p : list) {
                caches.productMap.put(p.getProductId(), p);
            }
            threading.postToMain(afterAllDone);
        });
    }

    /**
     * The answer is read back from the cache under vipProductId, not from the response. If Play
     * returns details only under other ids, the callback gets whatever the cache already held for
     * that id, possibly null. This query shows no toast for feature-not-supported.
     */
    public void queryVipSubsProduct(@NonNull String vipProductId, @NonNull VipProductCallback callback) {
        List<QueryProductDetailsParams.Product> products = Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(vipProductId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, queryProductDetailsResult) -> {
            List<ProductDetails> list = safeList(queryProductDetailsResult);
            // An empty or failed response gives null without touching the cache.
            if (list.isEmpty()) {
                callback.onResult(null);
                return;
            }
            for (ProductDetails p : list) {
                caches.productMap.put(p.getProductId(), p);
            }
            callback.onResult(caches.productMap.get(vipProductId));
        });
    }

    /**
     * Builds one INAPP Product per id, with duplicates sent as given. Empty input answers
     * synchronously with an empty list and makes no request.
     */
    public void queryInAppProducts(@NonNull List<String> productIds, @NonNull InAppProductsCallback callback) {
        if (productIds.isEmpty()) {
            callback.onResult(Collections.emptyList());
            return;
        }
        List<QueryProductDetailsParams.Product> parms = new ArrayList<>();
        for (String productId : productIds) {
            parms.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(parms)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, queryProductDetailsResult) -> {
            handleFeatureNotSupportedToast(billingResult);
            List<ProductDetails> list = safeList(queryProductDetailsResult);
            for (ProductDetails p : list) {
                caches.productMap.put(p.getProductId(), p);
            }
            // The raw response list is returned rather than the cache, so ids that Play doesn't
            // know are simply absent.
            callback.onResult(list);
        });
    }

    public void querySingleInAppProduct(@NonNull String productId, @NonNull InAppProductCallback callback) {
        List<QueryProductDetailsParams.Product> products = Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, queryProductDetailsResult) -> {
            handleFeatureNotSupportedToast(billingResult);
            List<ProductDetails> list = safeList(queryProductDetailsResult);
            if (list.isEmpty()) {
                callback.onResult(null);
                return;
            }
            // Only the first returned entry is cached and reported.
            ProductDetails productDetails = list.get(0);
            caches.productMap.put(productDetails.getProductId(), productDetails);
            callback.onResult(productDetails);
        });
    }

    /**
     * Shows a short toast asking the user to update the Play Store only when the code is
     * FEATURE_NOT_SUPPORTED; every other code, including errors, passes silently.
     */
    private void handleFeatureNotSupportedToast(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            BudToastUtils.showShort("Please update your Google Play Store to the latest version");
        }
    }

    /**
     * Turns a null result or a null details list into an immutable empty list, so callers can
     * iterate without null checks; a non-null list is returned as it is.
     */
    @NonNull
    private static List<ProductDetails> safeList(@Nullable QueryProductDetailsResult result) {
        if (result == null || result.getProductDetailsList() == null) {
            return Collections.emptyList();
        }
        return result.getProductDetailsList();
    }

    /**
     * Public SUBS counterpart of queryInAppProducts, with the same empty-input shortcut, the same
     * caching and the raw list as its result. It overloads the private querySubsProducts through
     * its different parameter types.
     */
    public void querySubsProducts(@NonNull List<String> productIds, @NonNull SubsProductsCallback callback) {
        if (productIds.isEmpty()) {
            callback.onResult(Collections.emptyList());
            return;
        }
        List<QueryProductDetailsParams.Product> parms = new ArrayList<>();
        for (String productId : productIds) {
            parms.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(parms)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, queryProductDetailsResult) -> {
            handleFeatureNotSupportedToast(billingResult);
            List<ProductDetails> list = safeList(queryProductDetailsResult);
            for (ProductDetails p : list) {
                caches.productMap.put(p.getProductId(), p);
            }
            callback.onResult(list);
        });
    }
}
