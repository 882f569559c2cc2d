/*
 * Handles WeChat payment callbacks: the intent is parsed through the API object WechatLoginManager
 * holds, responses go to WechatPayManager, requests are dropped, and every callback ends by
 * closing the activity.
 */
package com.lorrizo.androidBudBox.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lorrizo.tomobox.model.extend.login.WechatLoginManager
import com.lorrizo.tomobox.model.extend.login.WechatPayManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatch(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the latest callback delivered to an already running
        // instance.
        setIntent(intent)
        dispatch(intent)
    }

    private fun dispatch(intent: Intent) {
        try {
            WechatLoginManager.getApi(this).handleIntent(intent, this)
        } catch (_: Exception) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
        // Requests are not forwarded anywhere here, unlike the login entry activity.
        finish()
    }

    override fun onResp(resp: BaseResp) {
        WechatPayManager.onResp(resp)
        finish()
    }
}
