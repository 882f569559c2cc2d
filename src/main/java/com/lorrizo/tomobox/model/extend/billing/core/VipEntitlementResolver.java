/*
 * Derives VIP and free-trial state from the user's purchases and the subscription data in
 * BillingCaches, without any network call. Only the first purchase in the list is examined. Its
 * base plan id comes from the purchase's profile id, or from the only cached base plan when
 * exactly one exists. Expiry is the purchase time plus the plan's period from
 * basePlanBillingPeriodMap, then the cached VIP product's offers, and last a guess from words in
 * the plan id. Months count as 30 days and years as 365, and every returned timestamp is in epoch
 * seconds.
 */
package com.lorrizo.tomobox.model.extend.billing.core;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lorrizo.tomobox.data.GetVIPInfoResponse;
import com.lorrizo.tomobox.utils.Logger;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * VIP 与试用状态解析器。
 */
public final class VipEntitlementResolver {

    private final BillingCaches caches;

    public VipEntitlementResolver(@NonNull BillingCaches caches) {
        this.caches = caches;
    }

    /**
     * Any purchase at all counts as VIP. An empty list gives isVip 0, zero times, zero trial hours
     * and an empty product id, while hasFreeVipChance still comes from the cache. The productId
     * set on the response is the resolved base plan id, not the Play product id.
     */
    @NonNull
    public GetVIPInfoResponse buildVipInfoResponse(@NonNull List<Purchase> purchases) {
        int hasFreeTrial = caches.hasFreeVipOffer() ? 1 : 0;
        int isVip = purchases.isEmpty() ? 0 : 1;
        int renewable = 0;
        long originalPurchaseTime = 0;
        String productId = "";
        long expireTime = 0;
        long signdDate = 0;
        int freeTrialPeriod = 0;
        if (!purchases.isEmpty()) {
            Purchase p = purchases.get(0);
            renewable = p.isAutoRenewing() ? 1 : 0;
            // Play reports milliseconds, so dividing by 1000 gives seconds.
            originalPurchaseTime = p.getPurchaseTime() / 1000;
            productId = resolveBasePlanIdForPurchase(p);
            expireTime = getExpireTimeFromBillingPeriod(productId, p.getPurchaseTime()) / 1000;
            signdDate = resolveSignedDateSec(p);
            freeTrialPeriod = computeFreeTrialTotalHoursIfInTrial(p, productId);
        }
        GetVIPInfoResponse response = new GetVIPInfoResponse();
        response.setHasFreeVipChance(hasFreeTrial);
        response.setVip(isVip);
        response.setRenewable(renewable);
        response.setOriginalPurchaseTime(originalPurchaseTime);
        response.setExpireTime(expireTime);
        response.setSigndDate(signdDate);
        response.setFreeTrialPreiod(freeTrialPeriod);
        response.setProductId(productId);
        return response;
    }

    /**
     * The profile id recorded on the purchase is taken as the base plan id when it is non-empty.
     * Otherwise the single cached plan id is used when exactly one exists; with zero or several
     * plans the result is empty.
     */
    @NonNull
    private String resolveBasePlanIdForPurchase(@NonNull Purchase purchase) {
        if (purchase.getAccountIdentifiers() != null) {
            String accountIdentifierProductId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            if (accountIdentifierProductId != null && !accountIdentifierProductId.isEmpty()) {
                return accountIdentifierProductId;
            }
        }
        if (caches.basePlanBillingPeriodMap.size() == 1) {
            for (String basePlanId : caches.basePlanBillingPeriodMap.keySet()) {
                return basePlanId;
            }
        }
        return "";
    }

    /**
     * Prefers the period cached for this base plan; a missing or empty entry falls back to the
     * legacy lookup.
     */
    private long getExpireTimeFromBillingPeriod(@NonNull String basePlanId, long purchaseTime) {
        String billingPeriod = caches.basePlanBillingPeriodMap.get(basePlanId);
        if (billingPeriod != null && !billingPeriod.isEmpty()) {
            return computeExpireFromIsoPeriod(billingPeriod, purchaseTime, basePlanId);
        }
        return getExpireTimeLegacy(basePlanId, purchaseTime);
    }

    /**
     * Finds the base plan among the cached VIP product's subscription offers and takes the last
     * pricing phase, the recurring one after any trial or intro phases, as the period. If that
     * fails or throws, it guesses from the plan id. For example, "monthly_plan" gives purchase
     * time plus 30 days, "annual" gives 365 days, and anything unmatched gives 30 days with a
     * warning.
     */
    private long getExpireTimeLegacy(@NonNull String basePlanId, long purchaseTime) {
        try {
            ProductDetails productDetails = caches.productMap.get("tomoboxvip");
            if (productDetails != null && productDetails.getSubscriptionOfferDetails() != null && basePlanId != null && !basePlanId.isEmpty()) {
                for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {
                    if (basePlanId.equals(offerDetails.getBasePlanId())) {
                        List<ProductDetails.PricingPhase> phases = offerDetails.getPricingPhases().getPricingPhaseList();
                        if (!phases.isEmpty()) {
                            String billingPeriod = phases.get(phases.size() - 1).getBillingPeriod();
                            if (!billingPeriod.isEmpty()) {
                                return computeExpireFromIsoPeriod(billingPeriod, purchaseTime, basePlanId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("BillingManager", "getExpireTimeLegacy: try ProductDetails error, basePlanId=" + basePlanId, e);
        }
        String lower = basePlanId != null ? basePlanId.toLowerCase(Locale.US) : "";
        long periodMs;
        if (lower.contains("week")) {
            periodMs = TimeUnit.DAYS.toMillis(7);
        } else if (lower.contains("month")) {
            periodMs = TimeUnit.DAYS.toMillis(30);
        } else if (lower.contains("year") || lower.contains("annual")) {
            periodMs = TimeUnit.DAYS.toMillis(365);
        } else {
            Logger.w("BillingManager", "getExpireTimeLegacy: fallback to 30 days, basePlanId=" + basePlanId);
            periodMs = TimeUnit.DAYS.toMillis(30);
        }
        return purchaseTime + periodMs;
    }

    /**
     * Parses a single number followed by one unit; for example, "P3M" gives value 3, unit 'M' and
     * purchase time plus 90 days. A day unit reaches the default branch, and compound forms such
     * as "P1Y2M" fail to parse and are logged; both end in the legacy estimate.
     */
    private long computeExpireFromIsoPeriod(@NonNull String billingPeriod, long purchaseTime, @NonNull String basePlanId) {
        try {
            if (billingPeriod.startsWith("P") && billingPeriod.length() >= 3) {
                char unit = billingPeriod.charAt(billingPeriod.length() - 1);
                int value = Integer.parseInt(billingPeriod.substring(1, billingPeriod.length() - 1));
                switch (unit) {
                    case 'W':
                        return purchaseTime + TimeUnit.DAYS.toMillis(value * 7L);
                    case 'M':
                        return purchaseTime + TimeUnit.DAYS.toMillis(value * 30L);
                    case 'Y':
                        return purchaseTime + TimeUnit.DAYS.toMillis(value * 365L);
                    default:
                        return getExpireTimeLegacy(basePlanId, purchaseTime);
                }
            }
        } catch (Exception e) {
            Logger.e("BillingManager", "parse billingPeriod error: " + billingPeriod + ", basePlanId=" + basePlanId, e);
        }
        return getExpireTimeLegacy(basePlanId, purchaseTime);
    }

    /**
     * With no purchases every field is zero and the plan id is empty. Without a cached trial,
     * hasTrial is 0 but the start time still shows the purchase time. Otherwise the trial starts
     * at purchase and lasts period times count, so P7D with count 1 ends 604800 seconds later.
     * inTrial is 1 only while the current time is before that end.
     */
    @NonNull
    public VipTrialStatus buildVipTrialStatus(@NonNull List<Purchase> purchases) {
        VipTrialStatus status = new VipTrialStatus();
        if (purchases.isEmpty()) {
            status.setHasTrial(0);
            status.setInTrial(0);
            status.setTrialStartTime(0);
            status.setTrialEndTime(0);
            status.setBasePlanId("");
            return status;
        }
        Purchase purchase = purchases.get(0);
        String basePlanId = resolveBasePlanIdForPurchase(purchase);
        status.setBasePlanId(basePlanId);
        TrialInfo trialInfo = caches.trialInfoMap.get(basePlanId);
        if (trialInfo == null) {
            status.setHasTrial(0);
            status.setInTrial(0);
            status.setTrialStartTime(purchase.getPurchaseTime() / 1000);
            status.setTrialEndTime(0);
            return status;
        }
        long purchaseTime = purchase.getPurchaseTime();
        // A cycle count of zero or less counts as 1. An unparsable period gives a zero-length
        // trial that ends at purchase time, while hasTrial still becomes 1.
        long trialPeriodMs = isoPeriodToMillis(trialInfo.billingPeriod) * Math.max(1, trialInfo.billingCycleCount);
        long trialEndMs = purchaseTime + trialPeriodMs;
        long now = System.currentTimeMillis();
        status.setHasTrial(1);
        status.setTrialStartTime(purchaseTime / 1000);
        status.setTrialEndTime(trialEndMs / 1000);
        status.setInTrial(now < trialEndMs ? 1 : 0);
        return status;
    }

    /**
     * Unlike computeExpireFromIsoPeriod, this also accepts days and returns a bare duration.
     * Unknown units, malformed text or parse errors give 0 rather than a fallback.
     */
    private long isoPeriodToMillis(@NonNull String billingPeriod) {
        try {
            if (billingPeriod.startsWith("P") && billingPeriod.length() >= 3) {
                char unit = billingPeriod.charAt(billingPeriod.length() - 1);
                int value = Integer.parseInt(billingPeriod.substring(1, billingPeriod.length() - 1));
                switch (unit) {
                    case 'D':
                        return TimeUnit.DAYS.toMillis(value);
                    case 'W':
                        return TimeUnit.DAYS.toMillis(value * 7L);
                    case 'M':
                        return TimeUnit.DAYS.toMillis(value * 30L);
                    case 'Y':
                        return TimeUnit.DAYS.toMillis(value * 365L);
                    default:
                        return 0;
                }
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    private long resolveSignedDateSec(@NonNull Purchase purchase) {
        // The signed date is the purchase time in seconds.
        return purchase.getPurchaseTime() / 1000L;
    }

    /**
     * Returns the whole trial length in hours, not the time left, and only while the trial is
     * still running. No cached trial, a zero period or an ended trial give 0.
     */
    private int computeFreeTrialTotalHoursIfInTrial(@NonNull Purchase purchase, @NonNull String basePlanId) {
        TrialInfo trial = caches.trialInfoMap.get(basePlanId);
        if (trial == null) {
            return 0;
        }
        long pt = purchase.getPurchaseTime();
        long periodMs = isoPeriodToMillis(trial.billingPeriod);
        if (periodMs <= 0) {
            return 0;
        }
        long totalMs = periodMs * Math.max(1, trial.billingCycleCount);
        if (System.currentTimeMillis() >= pt + totalMs) {
            return 0;
        }
        // 向上取整为小时
        long hours = (totalMs + 3_599_999L) / 3_600_000L;
        // Periods here are whole days, so P3D with two cycles gives exactly 144 hours; the clamp
        // only matters if the result goes beyond the int range.
        if (hours > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) hours;
    }
}
