/*
 * Turns one subscription product's offers into per-base-plan entries in the shared BillingCaches.
 * For each offer with at least one pricing phase, the first phase supplies the price, currency and
 * billing period, stored under the offer's base plan id. A later offer with the same base plan id
 * replaces the earlier entries. Trial detection tries extractTrialInfo first, which also stores a
 * TrialInfo, and falls back to isFreeTrialOffer, which only raises the free-offer flag.
 */
package com.lorrizo.tomobox.model.extend.billing.core;

import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.lorrizo.tomobox.data.PurchaseInfoListItem;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * VIP价格解析器
 * 负责解析ProductDetails，提取VIP价格、试用期等信息
 */
public final class VipPriceParser {

    /**
     * Shared with other billing classes; parseVipProductDetails only adds or overwrites entries
     * and never removes them.
     */
    private final BillingCaches caches;
    private final BillingLogger logger;

    public VipPriceParser(BillingCaches caches) {
        this.caches = caches;
        this.logger = new BillingLogger();
    }

    /**
     * 解析ProductDetails
     */
    public void parseVipProductDetails(ProductDetails details) {
        // The product is logged before the null check, so products without subscription offers
        // still appear in the log.
        logger.logProductDetailsList("BillingManager", Collections.singletonList(details));
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null) return;

        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            String basePlanId = offer.getBasePlanId();
            List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
            // An offer with no phases leaves no price, period or trial entry for its base plan.
            if (phases.isEmpty()) continue;

            // The first phase is used whatever its kind, so a free first phase yields a zero price
            // for that base plan.
            ProductDetails.PricingPhase basePhase = phases.get(0);
            String currencyCode = basePhase.getPriceCurrencyCode();
            // The amount comes from the micros value, while the symbol is taken from the
            // store-formatted string for the same currency code.
            String formattedPrice = InAppPriceParser.formatPriceNumber(currencyCode, basePhase.getPriceAmountMicros());
            String currencySymbol = InAppPriceParser.extractPureCurrencySymbol(basePhase.getFormattedPrice(), currencyCode);

            PurchaseInfoListItem priceItem = new PurchaseInfoListItem();
            priceItem.setProductId(basePlanId);
            priceItem.setPrice(formattedPrice);
            priceItem.setCurrencySymbol(currencySymbol);
            priceItem.setCurrencyCode(currencyCode);
            caches.budVipPriceMap.put(basePlanId, priceItem);

            String billingPeriod = basePhase.getBillingPeriod();
            caches.basePlanBillingPeriodMap.put(basePlanId, billingPeriod);

            // Neither branch clears the flag, so one free offer among all offers keeps it true.
            TrialInfo trialInfo = extractTrialInfo(offer);
            if (trialInfo != null) {
                caches.trialInfoMap.put(basePlanId, trialInfo);
                caches.setHasFreeVipOffer(true);
            } else if (isFreeTrialOffer(offer)) {
                caches.setHasFreeVipOffer(true);
            }
        }
    }

    /**
     * Returns the first phase that costs zero, has a non-empty period and recurs a bounded number
     * of times. Example: phases [P1W free NON_RECURRING, P1M paid] give TrialInfo("P1W", 1). A
     * free INFINITE_RECURRING phase is skipped.
     */
    private TrialInfo extractTrialInfo(ProductDetails.SubscriptionOfferDetails offer) {
        List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
        if (phases == null || phases.isEmpty()) return null;
        
        for (ProductDetails.PricingPhase phase : phases) {
            if (phase.getPriceAmountMicros() != 0) continue;
            String billingPeriod = phase.getBillingPeriod();
            if (billingPeriod == null || billingPeriod.isEmpty()) continue;
            int mode = phase.getRecurrenceMode();
            if (mode == ProductDetails.RecurrenceMode.NON_RECURRING) {
                return new TrialInfo(billingPeriod, 1);
            }
            if (mode == ProductDetails.RecurrenceMode.FINITE_RECURRING) {
                int cycles = phase.getBillingCycleCount();
                // A finite phase reporting zero or negative cycles is counted as one cycle.
                if (cycles <= 0) {
                    cycles = 1;
                }
                return new TrialInfo(billingPeriod, cycles);
            }
        }
        return null;
    }

    /**
     * True when any offer tag contains "trial" in any case, e.g. "Free-Trial", or when the first
     * phase is free with a positive cycle count. Locale.US keeps lowercasing independent of the
     * device language.
     */
    private boolean isFreeTrialOffer(ProductDetails.SubscriptionOfferDetails offer) {
        for (String tag : offer.getOfferTags()) {
            if (!TextUtils.isEmpty(tag) && tag.toLowerCase(Locale.US).contains("trial")) {
                return true;
            }
        }
        List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
        if (phases.isEmpty()) return false;
        ProductDetails.PricingPhase initialPhase = phases.get(0);
        return initialPhase.getPriceAmountMicros() == 0
                && initialPhase.getBillingCycleCount() > 0;
    }

    // 工具方法
    private String formatPrice(String currencyCode, double price) {
        DecimalFormat df = new DecimalFormat("0.00");
        return currencyCode + " " + df.format(price);
    }

    private String getWeeklyPrice(String currencyCode, double price) {
        DecimalFormat df = new DecimalFormat("0.00");
        return currencyCode + " " + df.format(price);
    }
}
