/*
 * Sets up process-wide services at startup: it stores the Application for ApplicationUtils,
 * initializes MMKV storage, starts the Google billing client and initializes WechatLoginManager.
 */
package com.lorrizo.tomobox

import android.app.Application
import android.content.Context
import com.lorrizo.tomobox.model.extend.billing.BillingManager
import com.lorrizo.tomobox.model.extend.login.WechatLoginManager
import com.lorrizo.tomobox.utils.ApplicationUtils
import com.tencent.mmkv.MMKV

class AndroidApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        ApplicationUtils.injectApplication(this)

        // 初始化MMKV存储
        MMKV.initialize(this)
        initGoogleBilling()

        // 微信api
        WechatLoginManager.init(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Also injected here, before onCreate runs, so ApplicationUtils already has the
        // Application during early startup.
        ApplicationUtils.injectApplication(this)
    }

    private fun initGoogleBilling() {
        val billingManager = BillingManager.getInstance()
        // The observer is registered before initBillingClient, so that a connect status of true
        // reported during setup triggers the VIP price fetch.
        billingManager.googleConnectStatus.addObserver(BillingManager.GoogleConnectStatus.GoogleConnectStatusObserver {
            // 连接成功后拉取会员价格
            if (it) billingManager.getVipPriceFroInit()
        })
        billingManager.initBillingClient(ApplicationUtils.getApplication<Application>())
    }
}
