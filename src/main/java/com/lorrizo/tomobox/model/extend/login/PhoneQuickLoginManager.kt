/*
 * Drives the phone-number quick sign-in helper for two tasks. probe asks whether one-tap carrier
 * login can work on this device, and getToken shows the authorization page, styled from JSON, and
 * returns a login token. Each call gets a helper from getInstance with its own listener, and both
 * answer only through that listener. getToken turns carrier failure codes into SignAuthErrorCode
 * values before passing them on.
 */
package com.lorrizo.tomobox.model.extend.login

import android.app.Activity
import com.lorrizo.tomobox.data.SignAuthErrorCode
import com.lorrizo.tomobox.model.prop.GlobalConst
import com.lorrizo.tomobox.utils.Logger
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.ResultCode
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.TokenRet

/**
 * 本机号码一键登录：检测运营商环境，拉起授权页并取回登录 token。
 *
 * 该类为 Kotlin `object`，Java 侧需使用 `PhoneQuickLoginManager.INSTANCE.xxx(...)` 调用。
 */
object PhoneQuickLoginManager {

    /**
     * Passed to getLoginToken as the wait for a token, in milliseconds.
     */
    private const val TOKEN_TIMEOUT_MS = 5_000

    /**
     * Shown on the authorization page as the user agreement, beside the app's privacy policy.
     */
    private const val USER_AGREEMENT = "https://hotupdate.example/privacy/user-agreement.html"

    /** 环境检测结果：是否可用、运营商名（不可用时为空）、说明。 */
    fun interface ProbeCallback {
        fun onResult(available: Boolean, carrierName: String, message: String)
    }

    interface TokenCallback {
        fun onSuccess(token: String)
        fun onFailed(code: String, message: String)
    }

    fun probe(activity: Activity, callback: ProbeCallback) {
        // Declared lateinit because the listener needs the helper, which getInstance only returns
        // after it has taken that listener.
        lateinit var helper: PhoneNumberAuthHelper
        helper = PhoneNumberAuthHelper.getInstance(activity, object : TokenResultListener {
            override fun onTokenSuccess(ret: String) {
                callback.onResult(true, helper.currentCarrierName.orEmpty(), TokenRet.fromJson(ret).msg.orEmpty())
            }

            override fun onTokenFailed(ret: String) {
                callback.onResult(false, "", TokenRet.fromJson(ret).msg.orEmpty())
            }
        })
        // The answer comes through the listener. On success it reports the current carrier name,
        // and on failure an empty one; both carry the result message.
        helper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN)
    }

    /**
     * 用 [styleJson] 构建授权页后取 token；成功或失败都会关闭授权页，且只回调一次。
     */
    fun getToken(activity: Activity, styleJson: String?, callback: TokenCallback) {
        lateinit var helper: PhoneNumberAuthHelper
        helper = PhoneNumberAuthHelper.getInstance(activity, object : TokenResultListener {
            override fun onTokenSuccess(ret: String) {
                val result = TokenRet.fromJson(ret)
                // Other success codes (environment checked, page shown) are steps, not results.
                if (result.code != ResultCode.CODE_SUCCESS) return
                helper.quitLoginPage()
                callback.onSuccess(result.token.orEmpty())
            }

            override fun onTokenFailed(ret: String) {
                val result = TokenRet.fromJson(ret)
                Logger.d("PhoneQuickLogin getLoginToken failed ${result.code} ${result.msg}")
                helper.quitLoginPage()
                // Unity knows the sign-in error codes, not the carrier's.
                val code = if (result.code == ResultCode.CODE_ENV_UNAVAILABLE) {
                    SignAuthErrorCode.PROVIDER_UNAVAILABLE
                } else {
                    SignAuthErrorCode.UNKNOWN
                }
                callback.onFailed(code, "${result.code} ${result.msg}")
            }
        })
        helper.setAuthUIConfig(
            PhoneQuickAuthStyle.build(activity, styleJson, USER_AGREEMENT, GlobalConst.PRIVACY_POLICY),
        )
        // The style is set before the token request, so the page opens with it.
        helper.getLoginToken(activity, TOKEN_TIMEOUT_MS)
    }
}
