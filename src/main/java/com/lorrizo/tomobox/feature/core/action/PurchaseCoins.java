/*
 * Starts an in-app coin purchase that Unity requests as JSON, and reports the outcome on
 * PurchaseCoinsCompleted. It parses the product and order IDs and registers a recharge callback on
 * the BillingManager singleton. It registers that callback before starting the billing flow, so
 * the result reaches this request's reply object. Empty params, empty JSON or a null parse result
 * return without any reply.
 */
package com.lorrizo.tomobox.feature.core.action;

import android.text.TextUtils;

import com.android.appfw.action.BaseAction;
import com.blankj.utilcode.util.GsonUtils;
import com.lorrizo.tomobox.data.PurchaseCoinsCompleted;
import com.lorrizo.tomobox.data.PurchaseCoinsInfo;
import com.lorrizo.tomobox.feature.unity.view.UnityPlayerActivity;
import com.lorrizo.tomobox.model.extend.billing.BillingManager;
import com.lorrizo.tomobox.model.simple.SimpleRechargeCallback;

public class PurchaseCoins extends BaseAction<UnityPlayerActivity> {

    public PurchaseCoins(UnityPlayerActivity baseView) {
        super(baseView);
    }

    @Override
    protected void run(Object... params) {
        if (checkParamsIsNull(params)) return;
        String json = (String) params[0];
        if (TextUtils.isEmpty(json)) return;
        PurchaseCoinsInfo purchaseCoinsInfo = GsonUtils.fromJson(json, PurchaseCoinsInfo.class);
        if (purchaseCoinsInfo == null) return;
        String productId = purchaseCoinsInfo.getProductID();//商品id
        String orderNo = purchaseCoinsInfo.getBudOrderID();// 订单id

        // The reply object is built before the flow starts and filled in by whichever callback
        // fires, carrying the same product and order IDs either way.
        PurchaseCoinsCompleted purchaseCoinsCompleted = new PurchaseCoinsCompleted();
        purchaseCoinsCompleted.setProductID(productId);
        purchaseCoinsCompleted.setBudOrderID(orderNo);
        BillingManager.getInstance().setRechargeResultCallBack(new SimpleRechargeCallback() {
            @Override
            public void onSuccess(String orderNum) {
                // Success stores the string "true" in transactionID and does not use orderNum;
                // failure stores an empty string, so the two replies differ only in that field.
                purchaseCoinsCompleted.setTransactionID(String.valueOf(true));
                baseView.sendMsgToUnity("PurchaseCoinsCompleted", GsonUtils.toJson(purchaseCoinsCompleted));
            }

            @Override
            public void onFail(int code) {
                purchaseCoinsCompleted.setTransactionID("");
                baseView.sendMsgToUnity("PurchaseCoinsCompleted", GsonUtils.toJson(purchaseCoinsCompleted));
            }
        });
        BillingManager.getInstance().startInAppBillingFlow(baseView, "tomoboxcoins", productId, orderNo, true);

    }
}
