/*
 * Connects an activity hosting Unity to the recharge and billing layer. Calls from the Unity side
 * are forwarded to a RechargeListViewModel or to BillingManager. The view model's LiveData results
 * are serialized and pushed back into Unity. onCreate registers the observers, so results only
 * reach Unity after it has run. Each non-null value is wrapped in a UnityMessage carrying a
 * function name and JSON data, then sent to the ReceiveMessageFromClient method of the
 * MobileInterface object.
 */
package com.lorrizo.tomobox.utils

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.GsonUtils
import com.lorrizo.buddyglobal.module_unity.UnityActivity
import com.lorrizo.tomobox.data.GetPurchaseInfoResponse
import com.lorrizo.tomobox.data.GetVIPInfoResponse
import com.lorrizo.tomobox.data.UnityMessage
import com.lorrizo.tomobox.model.extend.billing.BillingManager
import com.lorrizo.tomobox.viewmodel.RechargeListViewModel

class UnityHelper(val activity: AppCompatActivity) {

    /**
     * Created on first use; ViewModelProvider scopes the instance to the activity, so other users
     * of the same activity share it.
     */
    private val rechargeViewModel: RechargeListViewModel by lazy {
        ViewModelProvider(activity).get(RechargeListViewModel::class.java)
    }

    /**
     * The observers are bound to the activity's lifecycle, so they deliver only while it is at
     * least started and are removed when it is destroyed.
     */
    fun onCreate() {
        initViewModel()
    }

    private fun initViewModel() {

        // Null values are dropped without notifying Unity.
        rechargeViewModel.priceResponseLiveData.observe(activity) { it: GetPurchaseInfoResponse? ->
            it ?: return@observe
            callUnityFunc("getPurchaseInfo", it)
        }

        rechargeViewModel.getVipInfoResponseLiveData.observe(activity) { it: GetVIPInfoResponse? ->
            it ?: return@observe
            callUnityFunc("getVipInfo", it)
        }

        rechargeViewModel.purchaseSuccessLiveData.observe(activity) { it: GetVIPInfoResponse? ->
            it ?: return@observe
            callUnityFunc("PurchaseSuccess", it)
        }

        rechargeViewModel.purchaseFailLiveData.observe(activity) { it: GetVIPInfoResponse? ->
            it ?: return@observe
            callUnityFunc("PurchaseFail", it)
        }

        rechargeViewModel.restoreSuccessLiveData.observe(activity) { it: GetVIPInfoResponse? ->
            it ?: return@observe
            callUnityFunc("RestoreSuccess", it)
        }
    }

    fun unityGetPriceList(productIds: List<String>) {
        rechargeViewModel.getPriceList(productIds)
    }

    fun getVipInfo() {
        rechargeViewModel.getVipInfo()
    }

    fun playerRestore() {
        rechargeViewModel.restoreSuccess()
    }

    fun playerPurchase(productId: String, deviceId: String) {
        // The callback is set before the flow starts so that this purchase's result reaches it.
        // Only final success and failure are forwarded; the user-pay and pending events do
        // nothing.
        BillingManager.getInstance().setRechargeResultCallBack(object :
            BillingManager.RechargeResultCallBack {

            override fun onSuccess(productId: String) {
                rechargeViewModel.purchaseSuccess()
            }

            override fun onUserPaySuccess() {}

            override fun onUserPayPending() {}

            override fun onFail(reason: Int) {
                rechargeViewModel.purchaseFail()
            }
        })
        BillingManager.getInstance().startBillingFlow(activity, productId, deviceId)
    }

    /**
     * The data is JSON-encoded first and then the whole message is encoded again, so Unity
     * receives the data as a JSON string nested inside the outer JSON. For example, a payload
     * serialized as {"a":1} arrives with its quotes escaped inside that string.
     */
    private fun callUnityFunc(funcName: String, data: Any?) {
        UnityMessage().apply {
            this.data = GsonUtils.toJson(data)
            this.funcName = funcName
            Log.d("UnityHelper", "callUnityFunc ->" + GsonUtils.toJson(this))
            UnityActivity.UnitySendMessage(
                "MobileInterface",
                "ReceiveMessageFromClient",
                GsonUtils.toJson(this)
            )
        }
    }
}
