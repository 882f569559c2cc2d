/*
 * Receives WeChat SDK callbacks, lets the API object from WechatLoginManager parse them, and
 * passes each request or response on to WechatLoginManager before closing.
 */
package com.lorrizo.androidBudBox.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lorrizo.tomobox.model.extend.login.WechatLoginManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatch(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see this callback, not the one that
        // launched the activity.
        setIntent(intent)
        dispatch(intent)
    }

    private fun dispatch(intent: Intent) {
        try {
            WechatLoginManager.getApi(this).handleIntent(intent, this)
        } catch (_: Exception) {
            // Closes at once when parsing throws, as this activity shows nothing of its own.
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
        WechatLoginManager.onReq(req)
        finish()
    }

    override fun onResp(resp: BaseResp) {
        WechatLoginManager.onResp(resp)
        finish()
    }
}
