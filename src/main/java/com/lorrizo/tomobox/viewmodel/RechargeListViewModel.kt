/*
 * Turns BillingManager callbacks into LiveData for the UI. Each method launches in viewModelScope
 * and writes its callback result to its own LiveData. Observers can therefore tell why VIP info
 * was fetched: a plain query, a successful purchase, a failed purchase or a restore. Each LiveData
 * is created lazily on first access, whether that comes from an observer or from a callback.
 */
package com.lorrizo.tomobox.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorrizo.tomobox.data.GetPurchaseInfoResponse
import com.lorrizo.tomobox.data.GetVIPInfoResponse
import com.lorrizo.tomobox.model.extend.billing.BillingManager

import kotlinx.coroutines.launch

class RechargeListViewModel : ViewModel() {

    /// 获取价格
    val priceResponseLiveData by lazy {
        MutableLiveData<GetPurchaseInfoResponse>()
    }

    /// 获取会员信息
    val getVipInfoResponseLiveData by lazy {
        MutableLiveData<GetVIPInfoResponse>()
    }

    /// 购买成功
    val purchaseSuccessLiveData by lazy {
        MutableLiveData<GetVIPInfoResponse>()
    }

    /// 购买失败
    val purchaseFailLiveData by lazy {
        MutableLiveData<GetVIPInfoResponse>()
    }

    /// 恢复
    val restoreSuccessLiveData by lazy {
        MutableLiveData<GetVIPInfoResponse>()
    }

    fun getPriceList(productIds: List<String>) {
        viewModelScope.launch {
            BillingManager.getInstance().getPriceListByProductIds(productIds) {
                // setValue must run on the main thread. viewModelScope launches on the main
                // dispatcher, so the BillingManager callback must also arrive there.
                priceResponseLiveData.value = it
            }
        }
    }

    fun getVipInfo() {
        viewModelScope.launch {
            BillingManager.getInstance().getVipInfo {
                getVipInfoResponseLiveData.value = it
            }
        }
    }

    fun purchaseSuccess() {
        viewModelScope.launch {
            // Success, failure and restore all refetch the same VIP info; only the LiveData that
            // receives it differs.
            BillingManager.getInstance().getVipInfo {
                purchaseSuccessLiveData.value = it
            }
        }
    }

    fun purchaseFail() {
        viewModelScope.launch {
            BillingManager.getInstance().getVipInfo {
                purchaseFailLiveData.value = it
            }
        }
    }

    fun restoreSuccess() {
        viewModelScope.launch {
            BillingManager.getInstance().getVipInfo {
                restoreSuccessLiveData.value = it
            }
        }
    }
}
