/*
 * Wraps Google Play Billing behind one process-wide instance. initBillingClient must run first: it
 * creates the BillingClient and every helper the other methods use, and it starts connecting when
 * the client is not ready. Price, VIP and trial queries run on a ThreadPoolManager worker and
 * chain ProductDetailsRepository callbacks, whose results go through the parsers into the shared
 * BillingCaches and are then handed to BillingThreading.postToMain. Purchase flows are launched
 * here, but their outcome comes back through the PurchasesUpdatedListener, and both
 * PurchaseProcessor and this class report to whichever recharge callback the AtomicReference holds
 * at that moment.
 */
package com.lorrizo.tomobox.model.extend.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lorrizo.tomobox.data.GetPurchaseInfoResponse;
import com.lorrizo.tomobox.data.GetVIPInfoResponse;
import com.lorrizo.tomobox.data.OtherFailCode;
import com.lorrizo.tomobox.data.PurchaseInfoListItem;
import com.lorrizo.tomobox.model.extend.ThreadPoolManager;
import com.lorrizo.tomobox.model.extend.billing.api.BillingCallbacks;
import com.lorrizo.tomobox.model.extend.billing.core.BillingCaches;
import com.lorrizo.tomobox.model.extend.billing.core.BillingClientProvider;
import com.lorrizo.tomobox.model.extend.billing.core.BillingConnectionController;
import com.lorrizo.tomobox.model.extend.billing.core.BillingFlowBuilder;
import com.lorrizo.tomobox.model.extend.billing.core.BillingLogger;
import com.lorrizo.tomobox.model.extend.billing.core.BillingThreading;
import com.lorrizo.tomobox.model.extend.billing.core.InAppPriceParser;
import com.lorrizo.tomobox.model.extend.billing.core.ProductDetailsRepository;
import com.lorrizo.tomobox.model.extend.billing.core.PurchaseProcessor;
import com.lorrizo.tomobox.model.extend.billing.core.VipEntitlementResolver;
import com.lorrizo.tomobox.model.extend.billing.core.VipPriceParser;
import com.lorrizo.tomobox.model.extend.billing.core.VipTrialStatus;
import com.lorrizo.tomobox.utils.FrequencyLimiter;
import com.lorrizo.tomobox.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class BillingManager {

    /**
     * The parent product id that mapToInAppParentProductId returns for the coin pack ids.
     */
    private static final String COINS_PARENT_PRODUCT_ID = "tomoboxcoins";

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * guarantees it is built only once without explicit locking.
     */
    private static class Holder {
        private static final BillingManager INSTANCE = new BillingManager();
    }

    public static BillingManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Leaves every collaborator null; the billingClient null checks in the public methods keep
     * calls made before initBillingClient away from them.
     */
    private BillingManager() {

    }

    /**
     * Replaced each time initBillingClient runs past its early return; the helpers created in the
     * same call capture this exact instance.
     */
    private BillingClient billingClient;

    private BillingClientProvider clientProvider;
    private BillingConnectionController connectionController;
    private BillingFlowBuilder flowBuilder;
    private ProductDetailsRepository productRepo;
    private PurchaseProcessor purchaseProcessor;
    private VipPriceParser vipPriceParser;
    private VipEntitlementResolver vipEntitlementResolver;
    private InAppPriceParser inAppPriceParser;

    /**
     * Shared with the connection controller and the product repository; every asynchronous result
     * in this class is delivered through its postToMain.
     */
    private final BillingThreading threading = new BillingThreading();

    private final FrequencyLimiter frequencyLimiter = new FrequencyLimiter(1000);

    private final BillingCaches caches = new BillingCaches();
    /**
     * The same map object as caches.budVipPriceMap, exposed publicly, so whatever the helpers put
     * there is seen by callers and by buildAndPostMixedPriceListResult.
     */
    public final ConcurrentHashMap<String, PurchaseInfoListItem> budVipPriceMap = caches.budVipPriceMap;

    /**
     * Holds at most one recharge callback. PurchaseProcessor gets this same reference, so a set or
     * clear here changes who receives later purchase results.
     */
    private final AtomicReference<RechargeResultCallBack> billingFlowCallBackRef = new AtomicReference<>();

    /**
     * Shared with the connection controller. getVipPriceFroInit, getVipInfo and getVipTrialStatus
     * gate on its isConnected(), while the other methods check the client's own connection state.
     */
    private final GoogleConnectStatus googleConnectStatus = new GoogleConnectStatus();
    public GoogleConnectStatus getGoogleConnectStatus() {
        return googleConnectStatus;
    }

    private final BillingLogger billingLogger = new BillingLogger();

    /**
     * Returns early only when an existing client reports CONNECTED. In any other case, including a
     * client that is still connecting, it builds a new client and a full new set of helpers.
     */
    public void initBillingClient(Context context) {
        if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            googleConnectStatus.setConnected(true);
            return;
        }
        clientProvider = new BillingClientProvider();

        inAppPriceParser = new InAppPriceParser(caches);

        // The lambda reads the purchaseProcessor field when an update arrives, not when the lambda
        // is created, so an update that comes before the assignment below takes the fallback
        // branch.
        PurchasesUpdatedListener listener = (billingResult, purchases) -> {
            if (purchaseProcessor != null) {
                purchaseProcessor.onPurchasesUpdated(billingResult, purchases);
            } else {
                // Fallback: posts true on the ERROR_PAY bus channel and reports the raw response
                // code to the current recharge callback, if one is set.
                LiveEventBus.get("ERROR_PAY", Boolean.class).post(true);
                RechargeResultCallBack cb = billingFlowCallBackRef.get();
                if (cb != null) {
                    cb.onFail(billingResult.getResponseCode());
                }
            }
        };

        // Pending purchases are enabled only for one-time products; the Play Billing client takes
        // this setting when it is built.
        PendingPurchasesParams pendingParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        // The application context keeps the long-lived client from holding on to the caller's
        // Activity.
        billingClient = clientProvider.create(context.getApplicationContext(), listener, pendingParams);

        // 创建连接控制器
        connectionController = new BillingConnectionController(threading, frequencyLimiter, googleConnectStatus);
        // The repository and processor receive the new client, so they are rebuilt here rather
        // than reused from an earlier init.
        productRepo = new ProductDetailsRepository(billingClient, caches, threading);
        flowBuilder = new BillingFlowBuilder();
        purchaseProcessor = new PurchaseProcessor(billingClient, caches, billingFlowCallBackRef);
        vipPriceParser = new VipPriceParser(caches);
        vipEntitlementResolver = new VipEntitlementResolver(caches);

        // A client that is already ready skips the connection step; otherwise the controller takes
        // charge of connecting.
        if (billingClient.isReady()) {
            googleConnectStatus.setConnected(true);
        } else {
            startBillingConnection();
        }
    }

    private void startBillingConnection() {
        if (billingClient == null) return;
        connectionController.start(billingClient);
    }


    public void setRechargeResultCallBack(RechargeResultCallBack cb) {
        billingFlowCallBackRef.set(cb);
    }

    public void clearRechargeResultCallBack() {
        billingFlowCallBackRef.set(null);
    }

    /**
     * When the client is not CONNECTED, the callback runs at once on the caller's thread with an
     * empty response; otherwise the answer arrives later through postToMain.
     */
    public void getPriceListByProductIds(List<String> productIds, PriceListCallback callback) {
        if (billingClient == null || billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            callback.onResult(new GetPurchaseInfoResponse());
            return;
        }

        ThreadPoolManager.getInstance().execute(() -> {
            try {
                // Runs before the filter so that the VIP parse has had its chance to add entries
                // to budVipPriceMap, which the loop then skips.
                productRepo.queryVipSubsProduct("tomoboxvip", vipDetails -> {
                    if (vipDetails != null) vipPriceParser.parseVipProductDetails(vipDetails);

                    // 需要查内购价格的商品（产品列表可能含 VIP 订阅，其价格已在上面由 queryVipSubsProduct 解析，不走 queryInAppProducts）
                    List<String> inAppIds = new ArrayList<>();
                    for (String pid : productIds) {
                        if (budVipPriceMap.containsKey(pid)) {
                            continue; // VIP 订阅，已从 SUBS 拿到价格
                        }
                        // Example: [tomoboxcoins100, tomoboxcoins400] both map to tomoboxcoins, so
                        // inAppIds ends up as the single id [tomoboxcoins]; any other id is
                        // queried as given.
                        String id = mapToInAppParentProductId(pid);
                        if (id != null && !id.isEmpty() && !inAppIds.contains(id)) {
                            inAppIds.add(id);
                        }
                    }
                    // Every requested id already had a VIP entry, so no in-app query is needed.
                    if (inAppIds.isEmpty()) {
                        buildAndPostMixedPriceListResult(productIds, callback);
                        return;
                    }
                    productRepo.queryInAppProducts(inAppIds, inAppDetails -> {
                        // The result list is still built from the requested ids, not from
                        // inAppIds.
                        inAppPriceParser.parseAndCache(inAppDetails);
                        buildAndPostMixedPriceListResult(productIds, callback);
                    });
                });
            } catch (Exception e) {
                Logger.e("BillingManager", "getPriceListByProductIds error", e);
                threading.postToMain(() -> callback.onResult(new GetPurchaseInfoResponse()));
            }
        });
    }

    /**
     * Builds one item per requested id, in request order. It looks first in the VIP map, then in
     * caches.inAppPriceMap under the requested id itself (for example tomoboxcoins100, not its
     * parent tomoboxcoins). An id found in neither gets a fresh item carrying only its id.
     */
    private void buildAndPostMixedPriceListResult(List<String> requestProductIds, PriceListCallback callback) {
        List<PurchaseInfoListItem> list = new ArrayList<>();
        for (String id : requestProductIds) {
            PurchaseInfoListItem item = budVipPriceMap.get(id);
            if (item == null) {
                item = caches.inAppPriceMap.get(id);
            }
            if (item == null) {
                item = new PurchaseInfoListItem();
                item.setProductId(id);
            } else if (item.getProductId().isEmpty()) {
                item.setProductId(id);
            }
            list.add(item);
        }
        GetPurchaseInfoResponse response = new GetPurchaseInfoResponse(list);
        threading.postToMain(() -> callback.onResult(response));
    }

    /**
     * Launches the VIP subscription purchase from the tomoboxvip ProductDetails already held in
     * caches.productMap, and unlike the in-app flows it never fetches a missing one. Each failed
     * precondition reports the GooglePlayDisconnect code, while an exception is only logged and
     * reaches no callback.
     */
    public void startBillingFlow(Activity activity, String selectedOfferId, String selectedBasePlanId) {
        try {
            if (billingClient == null || billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
                handleRechargeFail(OtherFailCode.GooglePlayDisconnect.getCode());
                return;
            }
            ProductDetails productDetails = caches.productMap.get("tomoboxvip");
            if (productDetails == null) {
                Logger.e("BillingManager", "startBillingFlow: productDetails is null for tomoboxvip");
                handleRechargeFail(OtherFailCode.GooglePlayDisconnect.getCode());
                return;
            }

            // Null when the builder cannot form parameters from the chosen offer and base plan
            // ids.
            BillingFlowParams params = flowBuilder.build(productDetails, selectedOfferId, selectedBasePlanId);
            if (params == null) {
                handleRechargeFail(OtherFailCode.GooglePlayDisconnect.getCode());
                return;
            }

            // Only the launch result is logged; the purchase outcome arrives later through the
            // PurchasesUpdatedListener set in initBillingClient.
            BillingResult br = billingClient.launchBillingFlow(activity, params);
            Logger.d("BillingManager", "launchBillingFlow: BillingResponse " + br.getResponseCode() + " " + br.getDebugMessage());
        } catch (Exception e) {
            Logger.e("BillingManager", "startBillingFlow error", e);
        }
    }

    private void handleRechargeSuccess(String productId) {
        RechargeResultCallBack cb = billingFlowCallBackRef.get();
        if (cb != null) cb.onSuccess(productId);
    }

    /**
     * Does nothing when no recharge callback is set.
     */
    private void handleRechargeFail(int code) {
        RechargeResultCallBack cb = billingFlowCallBackRef.get();
        if (cb != null) cb.onFail(code);
    }

    /**
     * Fire-and-forget: refreshes the parsed VIP price data in the caches and reports nothing back.
     */
    public void getVipPriceFroInit() {
        if (!googleConnectStatus.isConnected() || billingClient == null) return;
        ThreadPoolManager.getInstance().execute(() -> {
            try {
                productRepo.queryVipSubsProduct("tomoboxvip", productDetails -> {
                    if (productDetails == null) return;
                    vipPriceParser.parseVipProductDetails(productDetails);
                });
            } catch (Exception e) {
                Logger.e("BillingManager", "getVipPriceFroInit error", e);
            }
        });
    }

    /**
     * Answers from cached data, so the result depends on whether the VIP product details have been
     * parsed yet.
     */
    public boolean hasFreeVipOffer() {
        return caches.hasFreeVipOffer();
    }

    /**
     * When not connected, the callback runs at once on the caller's thread with an empty response.
     */
    public void getVipInfo(VipInfoCallback callback) {
        if (!googleConnectStatus.isConnected() || billingClient == null) {
            callback.onResult(new GetVIPInfoResponse());
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> {
            try {
                // The subscription purchase list goes to the resolver whatever the billingResult
                // code is.
                Runnable queryEntitlements = () -> {
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS).build();
                    billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
                        GetVIPInfoResponse result = vipEntitlementResolver.buildVipInfoResponse(purchases);
                        threading.postToMain(() -> callback.onResult(result));
                    });
                };
                // Product details are fetched only while trialInfoMap is empty, so the parser runs
                // before the purchase query; once the map has entries, later calls go straight to
                // the purchase query.
                if (caches.trialInfoMap.isEmpty()) {
                    productRepo.queryVipSubsProduct("tomoboxvip", productDetails -> {
                        if (productDetails != null) vipPriceParser.parseVipProductDetails(productDetails);
                        queryEntitlements.run();
                    });
                } else {
                    queryEntitlements.run();
                }
            } catch (Exception e) {
                Logger.e("BillingManager", "getVipInfo error", e);
                threading.postToMain(() -> callback.onResult(new GetVIPInfoResponse()));
            }
        });
    }

    /**
     * Unlike getPriceListByProductIds, the ids are queried exactly as given, with no parent
     * mapping and no VIP lookup; each id without a cached price becomes an item carrying only its
     * id.
     */
    public void getInAppPriceListByProductIds(List<String> productIds, PriceListCallback callback) {
        if (billingClient == null || billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            callback.onResult(new GetPurchaseInfoResponse());
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> {
            try {
                productRepo.queryInAppProducts(productIds, productDetailsList -> {
                    inAppPriceParser.parseAndCache(productDetailsList);
                    List<PurchaseInfoListItem> list = new ArrayList<>();
                    for (String id : productIds) {
                        PurchaseInfoListItem item = caches.inAppPriceMap.get(id);
                        if (item == null) { item = new PurchaseInfoListItem(); item.setProductId(id); }
                        list.add(item);
                    }
                    GetPurchaseInfoResponse response = new GetPurchaseInfoResponse(list);
                    threading.postToMain(() -> callback.onResult(response));
                });
            } catch (Exception e) {
                Logger.e("BillingManager", "getInAppPriceListByProductIds error", e);
                threading.postToMain(() -> callback.onResult(new GetPurchaseInfoResponse()));
            }
        });
    }

    /**
     * Shorthand for the overload below with the debug flag set to false.
     */
    public void startInAppBillingFlow(Activity activity, String productId, String obfuscatedAccountId) {
        startInAppBillingFlow(activity, productId, obfuscatedAccountId, false);
    }

    /**
     * Uses the cached ProductDetails when present; otherwise it fetches that single product and
     * launches from the callback. A missing client connection reports GooglePlayDisconnect, and an
     * exception thrown here reports BillingResponseCode.ERROR.
     */
    public void startInAppBillingFlow(Activity activity, String productId, String obfuscatedAccountId, boolean isDebugBuild) {
        try {
            if (billingClient == null || billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
                handleRechargeFail(OtherFailCode.GooglePlayDisconnect.getCode());
                return;
            }
            ProductDetails productDetails = caches.productMap.get(productId);
            if (productDetails == null) {
                // The return after this call leaves the launch to the callback alone; a product
                // that cannot be found reports GooglePlayDisconnect.
                productRepo.querySingleInAppProduct(productId, details -> {
                    if (details == null) {
                        handleRechargeFail(OtherFailCode.GooglePlayDisconnect.getCode());
                        return;
                    }
                    launchInApp(activity, details, obfuscatedAccountId, isDebugBuild);
                });
                return;
            }
            launchInApp(activity, productDetails, obfuscatedAccountId, isDebugBuild);
        } catch (Exception e) {
            Logger.e("BillingManager", "startInAppBillingFlow error", e);
            handleRechargeFail(BillingClient.BillingResponseCode.ERROR);
        }
    }

    /**
     * Same flow as the overload above, but it passes an offer token through to the builder.
     */
    public void startInAppBillingFlow(Activity activity, String productId, String offerToken, String obfuscatedAccountId, boolean isDebugBuild) {
        try {
            if (billingClient == null || billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
                handleRechargeFail(OtherFailCode.GooglePlayDisconnect.getCode());
                return;
            }
            ProductDetails productDetails = caches.productMap.get(productId);
            if (productDetails == null) {
                productRepo.querySingleInAppProduct(productId, details -> {
                    if (details == null) {
                        handleRechargeFail(OtherFailCode.GooglePlayDisconnect.getCode());
                        return;
                    }
                    launchInApp(activity, details, offerToken, obfuscatedAccountId, isDebugBuild);
                });
                return;
            }
            launchInApp(activity, productDetails, offerToken, obfuscatedAccountId, isDebugBuild);
        } catch (Exception e) {
            Logger.e("BillingManager", "startInAppBillingFlow(with option) error", e);
            handleRechargeFail(BillingClient.BillingResponseCode.ERROR);
        }
    }

    /**
     * A null parameter set from the builder is reported as BillingResponseCode.ERROR; the launch
     * result itself is only logged.
     */
    private void launchInApp(Activity activity, ProductDetails productDetails, String obfuscatedAccountId, boolean isDebugBuild) {
        BillingFlowParams params = flowBuilder.buildInApp(productDetails, obfuscatedAccountId, isDebugBuild);
        if (params == null) { handleRechargeFail(BillingClient.BillingResponseCode.ERROR); return; }
        BillingResult br = billingClient.launchBillingFlow(activity, params);
        Logger.d("BillingManager", "launchInAppBillingFlow: BillingResponse " + br.getResponseCode() + " " + br.getDebugMessage());
    }

    private void launchInApp(Activity activity, ProductDetails productDetails, String offerToken, String obfuscatedAccountId, boolean isDebugBuild) {
        BillingFlowParams params = flowBuilder.buildInApp(productDetails, offerToken, obfuscatedAccountId, isDebugBuild);
        if (params == null) { handleRechargeFail(BillingClient.BillingResponseCode.ERROR); return; }
        BillingResult br = billingClient.launchBillingFlow(activity, params);
        Logger.d("BillingManager", "launchInAppBillingFlow(option): BillingResponse " + br.getResponseCode() + " " + br.getDebugMessage());
    }

    /**
     * Nested versions of the BillingCallbacks interfaces, so callers can name the callback types
     * through BillingManager.
     */
    public interface VipInfoCallback extends BillingCallbacks.VipInfoCallback {}
    public interface RechargeResultCallBack extends com.lorrizo.tomobox.model.extend.billing.api.BillingCallbacks.RechargeResultCallBack {}
    public interface PriceListCallback extends BillingCallbacks.PriceListCallback {}

    /**
     * Unlike getVipInfo, it always queries the VIP product again before reading subscription
     * purchases. When not connected, the callback runs at once with a default VipTrialStatus.
     */
    public void getVipTrialStatus(VipTrialStatusCallback callback) {
        if (!googleConnectStatus.isConnected() || billingClient == null) {
            callback.onResult(new VipTrialStatus());
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> {
            try {
                productRepo.queryVipSubsProduct("tomoboxvip", productDetails -> {
                    if (productDetails != null) vipPriceParser.parseVipProductDetails(productDetails);
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS).build();
                    billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
                        VipTrialStatus status = vipEntitlementResolver.buildVipTrialStatus(purchases);
                        threading.postToMain(() -> callback.onResult(status));
                    });
                });
            } catch (Exception e) {
                Logger.e("BillingManager", "getVipTrialStatus error", e);
                threading.postToMain(() -> callback.onResult(new VipTrialStatus()));
            }
        });
    }

    /**
     * Nested subtype so callers can use BillingManager.GoogleConnectStatus; addObserver holds this
     * object's lock while it delegates to the base class.
     */
    public static class GoogleConnectStatus extends com.lorrizo.tomobox.model.extend.billing.api.GoogleConnectStatus {
        public synchronized void addObserver(GoogleConnectStatusObserver observer) { super.addObserver(observer); }
        public interface GoogleConnectStatusObserver extends com.lorrizo.tomobox.model.extend.billing.api.GoogleConnectStatus.Observer {}
    }

    public interface VipTrialStatusCallback {
        void onResult(VipTrialStatus status);
    }

    /**
     * Starts up to four independent queries, the two product queries only for non-empty lists, so
     * their log lines may appear in any order.
     */
    public void debugPrintSubsAndInAppInfo(List<String> subsProductIds, List<String> inAppProductIds) {
        if (billingClient == null || billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            Logger.d("BillingDebug", "BillingClient not connected");
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> {
            try {
                if (!subsProductIds.isEmpty()) {
                    productRepo.querySubsProducts(subsProductIds, list -> billingLogger.logProductDetailsList("BillingDebug", list));
                }
                if (!inAppProductIds.isEmpty()) {
                    productRepo.queryInAppProducts(inAppProductIds, list -> billingLogger.logProductDetailsList("BillingDebug", list));
                }
                QueryPurchasesParams subsParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
                billingClient.queryPurchasesAsync(subsParams, (br, purchases) -> billingLogger.logPurchases("BillingDebug", "SUBS", purchases));
                QueryPurchasesParams inAppParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                billingClient.queryPurchasesAsync(inAppParams, (br, purchases) -> billingLogger.logPurchases("BillingDebug", "INAPP", purchases));
            } catch (Exception e) {
                Logger.e("BillingDebug", "debugPrintSubsAndInAppInfo error", e);
            }
        });
    }

    /**
     * Maps the four coin pack ids to the tomoboxcoins parent. Null yields null, and any other id,
     * including tomoboxcoins itself, comes back unchanged: tomoboxcoins1000 gives tomoboxcoins,
     * while tomoboxvip gives tomoboxvip.
     */
    private static String mapToInAppParentProductId(String productId) {
        if (productId == null) return null;
        if (productId.equals("tomoboxcoins100") || productId.equals("tomoboxcoins400")
                || productId.equals("tomoboxcoins1000") || productId.equals("tomoboxcoins2000")) {
            return "tomoboxcoins";
        }
        if (productId.equals(COINS_PARENT_PRODUCT_ID)) return COINS_PARENT_PRODUCT_ID;
        return productId;
    }
}
