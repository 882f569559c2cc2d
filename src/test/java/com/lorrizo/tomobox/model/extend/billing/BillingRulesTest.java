/*
 * Tests the billing core pieces directly against Play Billing objects. The price parsers fill a
 * BillingCaches, VipEntitlementResolver turns purchases into VIP info, PurchaseProcessor finishes
 * purchases through a store, and a fresh BillingManager answers calls made before it is connected.
 * Catalogue entries come from a real BillingClient built in the Robolectric environment and
 * queried by storeProduct(), and purchase() builds purchases from JSON. Each test gets its own
 * caches and events list, and the callback appends one event per success or failure, so the tests
 * compare the order of outcomes.
 */
package com.lorrizo.tomobox.model.extend.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lorrizo.tomobox.data.GetPurchaseInfoResponse;
import com.lorrizo.tomobox.data.GetVIPInfoResponse;
import com.lorrizo.tomobox.data.OtherFailCode;
import com.lorrizo.tomobox.model.extend.billing.core.BillingCaches;
import com.lorrizo.tomobox.model.extend.billing.core.InAppPriceParser;
import com.lorrizo.tomobox.model.extend.billing.core.PurchaseProcessor;
import com.lorrizo.tomobox.model.extend.billing.core.VipEntitlementResolver;
import com.lorrizo.tomobox.model.extend.billing.core.VipPriceParser;
import com.lorrizo.tomobox.model.simple.SimpleRechargeCallback;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Price parsing, option mapping, VIP entitlement, purchase finishing and the not-connected answers. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    /**
     * One day in milliseconds, used for expiry sums.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private final BillingCaches caches = new BillingCaches();
    private final List<String> events = new ArrayList<>();
    /**
     * Held in an AtomicReference because PurchaseProcessor takes the callback that way; the two
     * outcomes append "success id" or "fail code" to events.
     */
    private final AtomicReference<BillingManager.RechargeResultCallBack> callback = new AtomicReference<>(
            new SimpleRechargeCallback() {
                @Override
                public void onSuccess(String productId) {
                    events.add("success " + productId);
                }

                @Override
                public void onFail(int code) {
                    events.add("fail " + code);
                }
            });

    private static void idle() {
        // Runs the main looper's queued tasks, which is where the billing client's listeners are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The store's catalogue entry, as a connected client serves it. */
    private static ProductDetails storeProduct(String productId, String type) {
        // Built as an app would build its client, with an empty purchase listener and pending
        // one-time purchases enabled.
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((r, p) -> { })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) { }

            @Override
            public void onBillingServiceDisconnected() { }
        });
        // Lets the connection finish before the query.
        idle();
        List<ProductDetails> found = new ArrayList<>();
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(type).build())).build(),
                (r, result) -> found.addAll(result.getProductDetailsList()));
        // Lets the query's listener fill the list; an empty result makes get(0) throw.
        idle();
        return found.get(0);
    }

    private static Purchase purchase(String product, String profileId, long time, boolean acknowledged) throws Exception {
        // Builds a PURCHASED purchase whose token is tok- plus the product; purchase time and the
        // acknowledged flag come from the arguments, and auto-renewal is always on.
        return new Purchase("{\"products\":[\"" + product + "\"],\"purchaseState\":" + Purchase.PurchaseState.PURCHASED
                + ",\"purchaseToken\":\"tok-" + product + "\",\"purchaseTime\":" + time + ",\"autoRenewing\":true"
                + ",\"acknowledged\":" + acknowledged
                + (profileId == null ? "" : ",\"obfuscatedAccountId\":\"dev-1\",\"obfuscatedProfileId\":\"" + profileId + "\"")
                + "}", "");
    }

    @Test
    public void vipPricesComeFromEachPlansRecurringPhaseAndTheTrialFromItsFreePhase() {
        new VipPriceParser(caches).parseVipProductDetails(storeProduct("tomoboxvip", BillingClient.ProductType.SUBS));

        // Each base plan's recurring phase gives its price, symbol and currency code, keyed by the
        // plan id.
        assertEquals("1.99", caches.budVipPriceMap.get("skinzy-sub-weekly").getPrice());
        assertEquals("$", caches.budVipPriceMap.get("skinzy-sub-weekly").getCurrencySymbol());
        assertEquals("USD", caches.budVipPriceMap.get("skinzy-sub-weekly").getCurrencyCode());
        assertEquals("39.99", caches.budVipPriceMap.get("skinzy-sub-annualy-original").getPrice());
        // Billing periods are ISO 8601 durations, so P1W is one week.
        assertEquals("P1W", caches.basePlanBillingPeriodMap.get("skinzy-sub-weekly"));
        // The weekly plan's trial is its free phase: one cycle of three days.
        assertEquals("P3D", caches.trialInfoMap.get("skinzy-sub-weekly").billingPeriod);
        assertEquals(1, caches.trialInfoMap.get("skinzy-sub-weekly").billingCycleCount);
        // Only one plan has a trial, and that is enough for the free offer to be available.
        assertEquals(1, caches.trialInfoMap.size());
        assertTrue(caches.hasFreeVipOffer());
    }

    @Test
    public void coinPricesAreKeyedByPurchaseOption() {
        new InAppPriceParser(caches).parseAndCache(Collections.singletonList(
                storeProduct("tomoboxcoins", BillingClient.ProductType.INAPP)));

        // Prices are keyed by the purchase option id inside the coin product, not by the product
        // id.
        assertEquals("0.99", caches.inAppPriceMap.get("tomoboxcoins100").getPrice());
        assertEquals("tomoboxcoins100", caches.inAppPriceMap.get("tomoboxcoins100").getProductId());
        assertEquals("16.99", caches.inAppPriceMap.get("tomoboxcoins2000").getPrice());
        // The coin product has four options.
        assertEquals(4, caches.inAppPriceMap.size());
        // Amounts are in micros: 70,000,000 becomes 70.00 even for JPY, and 1,234,000 becomes
        // 1.234 for KWD, with three decimals.
        assertEquals("70.00", InAppPriceParser.formatPriceNumber("JPY", 70_000_000L));
        assertEquals("1.234", InAppPriceParser.formatPriceNumber("KWD", 1_234_000L));
        // Letters around the symbol are dropped, so GB£9 gives £, and a symbol that follows the
        // amount after a space is found too.
        assertEquals("£", InAppPriceParser.extractPureCurrencySymbol("GB£9", "GBP"));
        assertEquals("€", InAppPriceParser.extractPureCurrencySymbol("2.99 €", "EUR"));
        // When the price shows only the code, the code itself is returned as the symbol.
        assertEquals("CHF", InAppPriceParser.extractPureCurrencySymbol("CHF 5.00", "CHF"));
    }

    @Test
    public void aPaidSubscriptionIsVipUntilItsPlanPeriodEnds() throws Exception {
        new VipPriceParser(caches).parseVipProductDetails(storeProduct("tomoboxvip", BillingClient.ProductType.SUBS));
        VipEntitlementResolver resolver = new VipEntitlementResolver(caches);
        // Bought one day ago, so the purchase is still inside a weekly period.
        long bought = System.currentTimeMillis() - DAY;

        GetVIPInfoResponse trial = resolver.buildVipInfoResponse(
                Collections.singletonList(purchase("tomoboxvip", "skinzy-sub-weekly", bought, true)));
        assertEquals(1, trial.isVip());
        assertEquals(1, trial.isRenewable());
        assertEquals("skinzy-sub-weekly", trial.getProductId());
        // Expiry is the purchase time plus the plan period, with P1W as 7 days, converted to
        // seconds.
        assertEquals((bought + 7 * DAY) / 1000, trial.getExpireTime());
        assertEquals(bought / 1000, trial.getOriginalPurchaseTime());
        // The P3D trial is reported as 72 hours.
        assertEquals(72, trial.getFreeTrialPreiod());
        assertEquals(1, trial.getHasFreeVipChance());

        GetVIPInfoResponse monthly = resolver.buildVipInfoResponse(
                Collections.singletonList(purchase("tomoboxvip", "skinzy-sub-monthly", bought, true)));
        // The monthly plan runs 30 days and has no trial.
        assertEquals((bought + 30 * DAY) / 1000, monthly.getExpireTime());
        assertEquals(0, monthly.getFreeTrialPreiod());

        // Without a profile id and with several plans, the plan is unknown: the 30-day fallback.
        GetVIPInfoResponse unknown = resolver.buildVipInfoResponse(
                Collections.singletonList(purchase("tomoboxvip", null, bought, true)));
        assertEquals("", unknown.getProductId());
        assertEquals((bought + 30 * DAY) / 1000, unknown.getExpireTime());

        // With no purchases there is no VIP and the expiry is 0.
        GetVIPInfoResponse none = resolver.buildVipInfoResponse(Collections.emptyList());
        assertEquals(0, none.isVip());
        assertEquals(0, none.getExpireTime());
    }

    /** A store whose purchases the test has made paid: it records what the app asks of it. */
    private final class PaidStore extends BillingClient {
        /**
         * Names of the store calls in order, compared at the end of the test.
         */
        final List<String> calls = new ArrayList<>();

        /**
         * Always connected and ready; queries and the billing flow do nothing, because the test
         * delivers purchases directly.
         */
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public boolean isReady() { return true; }
        @Override public void startConnection(BillingClientStateListener listener) { }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { }
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return null; }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            calls.add("acknowledge");
            // Answers OK synchronously on the calling thread, so no looper idling is needed before
            // the checks.
            listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build());
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            calls.add("consume");
            listener.onConsumeResponse(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), "");
        }
    }

    @Test
    public void coinsAreConsumedOrAcknowledgedAsTheirProfileSaysAndSubscriptionsAcknowledged() throws Exception {
        // The catalogue entries are put in the caches under their product ids before any purchase
        // arrives; unknownId has none.
        caches.productMap.put("tomoboxcoins", storeProduct("tomoboxcoins", BillingClient.ProductType.INAPP));
        caches.productMap.put("tomoboxvip", storeProduct("tomoboxvip", BillingClient.ProductType.SUBS));
        PaidStore store = new PaidStore();
        PurchaseProcessor processor = new PurchaseProcessor(store, caches, callback);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        // A profile ending in consume leads to a consume call.
        processor.onPurchasesUpdated(ok, Collections.singletonList(
                purchase("tomoboxcoins", "inapp:tomoboxcoins:tomoboxcoins100:consume", 1, false)));
        // A profile ending in ack leads to an acknowledge call instead.
        processor.onPurchasesUpdated(ok, Collections.singletonList(
                purchase("tomoboxcoins", "inapp:tomoboxcoins:tomoboxcoins100:ack", 1, false)));
        // An already acknowledged coin purchase whose profile names no option makes no store call
        // but still succeeds.
        processor.onPurchasesUpdated(ok, Collections.singletonList(
                purchase("tomoboxcoins", "inapp:tomoboxcoins:consume", 1, true)));
        // An unacknowledged subscription is acknowledged.
        processor.onPurchasesUpdated(ok, Collections.singletonList(purchase("tomoboxvip", "skinzy-sub-weekly", 1, false)));
        // A product missing from the caches makes no store call and fails with ERROR.
        processor.onPurchasesUpdated(ok, Collections.singletonList(purchase("unknownId", null, 1, false)));

        assertEquals(List.of("consume", "acknowledge", "acknowledge"), store.calls);
        // Successes name the product id, not the option id.
        assertEquals(List.of("success tomoboxcoins", "success tomoboxcoins", "success tomoboxcoins",
                "success tomoboxvip", "fail " + BillingClient.BillingResponseCode.ERROR), events);
    }

    @Test
    public void beforeTheStoreConnectsEveryCallAnswersEmptyOrDisconnected() throws Exception {
        // The no-argument constructor is not public, so reflection builds a manager that belongs
        // to this test alone.
        Constructor<BillingManager> fresh = BillingManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        BillingManager manager = fresh.newInstance();
        manager.setRechargeResultCallBack(callback.get());
        // A set-up activity for the two billing flows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> answers = new ArrayList<>();

        // Round one runs before initBillingClient and round two after it.
        for (int round = 0; round < 2; round++) {
            manager.getPriceListByProductIds(List.of("skinzy-sub-weekly"), answers::add);
            manager.getVipInfo(answers::add);
            manager.startBillingFlow(activity, "skinzy-sub-weekly", "dev-1");
            manager.startInAppBillingFlow(activity, "tomoboxcoins", "tomoboxcoins100", "o-1", true);
            // The second round runs while the connection is being set up.
            manager.initBillingClient(RuntimeEnvironment.getApplication());
        }

        // Each round yields one price answer and then one VIP answer, so four answers alternate by
        // type.
        assertEquals(4, answers.size());
        for (int i = 0; i < 4; i += 2) {
            // While not connected, the price answer has no product list and the VIP answer has
            // isVip 0.
            assertNull(((GetPurchaseInfoResponse) answers.get(i)).getProducts());
            assertEquals(0, ((GetVIPInfoResponse) answers.get(i + 1)).isVip());
        }
        String disconnected = "fail " + OtherFailCode.GooglePlayDisconnect.getCode();
        // Both billing flows in both rounds fail with the Play disconnect code, and none succeeds.
        assertEquals(List.of(disconnected, disconnected, disconnected, disconnected), events);
    }
}
