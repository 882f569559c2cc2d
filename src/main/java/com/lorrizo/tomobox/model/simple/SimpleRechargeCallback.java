/*
 * Implements every BillingManager.RechargeResultCallBack method with an empty body, so a subclass
 * overrides only the events it handles.
 */
package com.lorrizo.tomobox.model.simple;

import com.lorrizo.tomobox.model.extend.billing.BillingManager;

/**
 * just a simple class
 *
 */
public class SimpleRechargeCallback implements BillingManager.RechargeResultCallBack {
    @Override
    public void onSuccess(String msg) {

    }

    @Override
    public void onFail(int errCode) {

    }

    @Override
    public void onUserPaySuccess() {

    }

    @Override
    public void onUserPayPending() {

    }

}
