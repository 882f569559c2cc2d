/*
 * Stand-in for Google Play's billing service (the store), behind the BillingClient stand-in. It
 * connects, serves product details from the catalogue file stubs/data/play-catalogue.json (on the
 * class path), holds no purchases and answers unpaid: every billing flow ends without a purchase
 * (USER_CANCELED). Answers arrive on the main thread, as the library delivers them. Each billing
 * flow prints one line "PLAY billingFlow <product> <offer> account=<id> profile=<id>: <answer>".
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A call made after startConnection, but before the posted catalogue load has run on the main
 * looper, still sees the store as not ready and gets the disconnected answer.
 */
final class PlayStore extends BillingClient {

    private static final class Catalogue {
        List<ProductDetails> products;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private volatile int state = ConnectionState.DISCONNECTED;
    private List<ProductDetails> products = Collections.emptyList();

    PlayStore(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        state = ConnectionState.CONNECTING;
        main.post(() -> {
            try (InputStreamReader reader = new InputStreamReader(
                    PlayStore.class.getResourceAsStream("/play-catalogue.json"), StandardCharsets.UTF_8)) {
                products = new Gson().fromJson(reader, Catalogue.class).products;
            } catch (Exception e) {
                state = ConnectionState.DISCONNECTED;
                // Code 3 has no constant in this package's BillingResponseCode; the state drops
                // back to disconnected, so a later startConnection loads the catalogue again.
                listener.onBillingSetupFinished(result(3, "Billing service unavailable: " + e));
                return;
            }
            state = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult answer = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        for (QueryProductDetailsParams.Product wanted : params.products) {
            ProductDetails details = isReady() ? find(wanted.productId) : null;
            // Ids missing from the catalogue, or listed under another product type, are dropped
            // without any per-product answer.
            if (details != null && details.getProductType().equals(wanted.productType)) found.add(details);
        }
        main.post(() -> listener.onProductDetailsResponse(answer, new QueryProductDetailsResult(found)));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // The store holds no purchases of any type.
        BillingResult answer = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        main.post(() -> listener.onQueryPurchasesResponse(answer, new ArrayList<>()));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return disconnected();
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails details = find(item.productDetails.getProductId());
        String offer = details == null ? null : offerOf(details, item.offerToken);
        BillingResult answer = offer == null
                ? result(BillingResponseCode.DEVELOPER_ERROR, "unknown product or offer")
                : result(BillingResponseCode.USER_CANCELED, "closed without payment");
        System.out.println("PLAY billingFlow " + item.productDetails.getProductId() + " " + offer
                + " account=" + params.obfuscatedAccountId + " profile=" + params.obfuscatedProfileId
                + ": " + answer.getDebugMessage());
        main.post(() -> purchasesListener.onPurchasesUpdated(answer, null));
        // A known offer returns OK here while the listener later gets USER_CANCELED; only the
        // first entry of the product list is used and the activity is ignored.
        return offer == null ? answer : result(BillingResponseCode.OK, "");
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult answer = isReady() ? notOwned(params.purchaseToken) : disconnected();
        main.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult answer = isReady() ? notOwned(params.purchaseToken) : disconnected();
        main.post(() -> listener.onConsumeResponse(answer, params.purchaseToken));
    }

    /** The store has sold nothing, so no purchase token is one it owns. */
    private static BillingResult notOwned(String purchaseToken) {
        return result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase holds token " + purchaseToken);
    }

    private ProductDetails find(String productId) {
        for (ProductDetails details : products) {
            if (details.getProductId().equals(productId)) return details;
        }
        return null;
    }

    /** Names the offer that a token picks, or null when the product has no such offer. */
    private static String offerOf(ProductDetails details, String offerToken) {
        if (details.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
                if (offer.getOfferToken().equals(offerToken)) return offer.getOfferToken();
            }
            return null;
        }
        for (ProductDetails.OneTimePurchaseOfferDetails option : details.getOneTimePurchaseOfferDetailsList()) {
            if (offerToken == null || option.getOfferToken().equals(offerToken)) return option.getPurchaseOptionId();
        }
        return null;
    }
}
