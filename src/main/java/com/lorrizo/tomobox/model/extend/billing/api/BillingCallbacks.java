package com.lorrizo.tomobox.model.extend.billing.api;

import com.lorrizo.tomobox.data.GetPurchaseInfoResponse;
import com.lorrizo.tomobox.data.GetVIPInfoResponse;

/**
 * Callbacks for billing requests.
 */
public interface BillingCallbacks {

    /**
     * VipInfoCallback and PriceListCallback each have a single abstract method, so callers can
     * pass lambdas. RechargeResultCallBack has four methods and needs a full implementation.
     */
    interface VipInfoCallback {
        /** Result callback for the VIP info request. */
        void onResult(GetVIPInfoResponse response);
    }

    interface PriceListCallback {
        /** Result callback for the purchasable product list. */
        void onResult(GetPurchaseInfoResponse response);
    }

    /**
     * Result of a recharge request.
     */
    interface RechargeResultCallBack {
        /**
         * @param message a {@link java.lang.String} object
         */
        void onSuccess(String message);
        /**
         * @param failureReason a int
         */
        void onFail(int failureReason);

        /** Payment is pending. */
        void onUserPayPending();

        /** Payment succeeded. */
        void onUserPaySuccess();
    }
}
