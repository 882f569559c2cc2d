/*
 * Stand-in for Play Billing's ProductDetails (see BillingClient). PlayStore reads these from its
 * catalogue file; prices are formatted and offer tokens derived here.
 */
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public final class ProductDetails {
    private String productId;
    private String productType;
    private String title;
    private String description;
    private List<SubscriptionOfferDetails> subscriptionOffers;
    private List<OneTimePurchaseOfferDetails> oneTimeOffers;

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    /** Null for a subscription. */
    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return oneTimeOffers;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffers == null || oneTimeOffers.isEmpty() ? null : oneTimeOffers.get(0);
    }

    /**
     * Play hands out the formatted price itself, localised for the user; here it is built from the
     * micros, always in the US locale, and a zero amount gives "Free".
     */
    static String formatPrice(long priceAmountMicros, String currencyCode) {
        if (priceAmountMicros == 0) return "Free";
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(priceAmountMicros / 1_000_000.0);
    }

    public static final class RecurrenceMode {
        public static final int INFINITE_RECURRING = 1;
        public static final int FINITE_RECURRING = 2;
        public static final int NON_RECURRING = 3;
    }

    public static final class SubscriptionOfferDetails {
        private String basePlanId;
        private String offerId;
        private List<String> offerTags;
        private List<PricingPhase> pricingPhases;

        public String getBasePlanId() {
            return basePlanId;
        }

        /** Null for the base plan's own offer. */
        public String getOfferId() {
            return offerId;
        }

        public List<String> getOfferTags() {
            return offerTags == null ? Collections.emptyList() : offerTags;
        }

        /**
         * Play's offer token is opaque; this one is built from the ids, so base plan "monthly"
         * with no offer gives "monthly/".
         */
        public String getOfferToken() {
            return basePlanId + "/" + (offerId == null ? "" : offerId);
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(pricingPhases);
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private String billingPeriod;
        private long priceAmountMicros;
        private String priceCurrencyCode;
        /** 0 for the phase that renews until cancelled. */
        private int billingCycleCount;

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formatPrice(priceAmountMicros, priceCurrencyCode);
        }

        public int getBillingCycleCount() {
            return billingCycleCount;
        }

        /**
         * Never NON_RECURRING here, which Play reports for a one-time charge phase: a count of 0
         * gives infinite, any other gives finite.
         */
        public int getRecurrenceMode() {
            return billingCycleCount == 0 ? RecurrenceMode.INFINITE_RECURRING : RecurrenceMode.FINITE_RECURRING;
        }
    }

    public static final class OneTimePurchaseOfferDetails {
        private String purchaseOptionId;
        private long priceAmountMicros;
        private String priceCurrencyCode;
        private List<String> offerTags;

        public String getPurchaseOptionId() {
            return purchaseOptionId;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formatPrice(priceAmountMicros, priceCurrencyCode);
        }

        public String getOfferToken() {
            return "option/" + purchaseOptionId;
        }

        public List<String> getOfferTags() {
            return offerTags == null ? Collections.emptyList() : offerTags;
        }
    }
}
