/*
 * Runs one WeChat Pay request at a time, using the IWXAPI from WechatLoginManager, and reports the
 * outcome through a single Callback call. pay parses the server-provided prepay data, checks that
 * every signed field is present, records the callback and prepayId, arms a timeout and sends a
 * PayReq. onResp, the timeout and the resume-grace timer all close the request through finish, so
 * only the first of them calls back. A callback closed by a timer stays in abandoned and can still
 * receive a late success. The host must call the lifecycle hooks for the grace timer to run.
 */
package com.lorrizo.tomobox.model.extend.login

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorrizo.tomobox.utils.Logger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * 微信支付。`extension` 需透传服务端 `wechat/create` 返回的 `data`。
 */
object WechatPayManager {

    /**
     * 290 000 ms is 4 min 50 s, longer than the 3-minute authorization timeout in
     * WechatLoginManager.
     */
    private const val PENDING_TIMEOUT_MS = 290_000L
    private const val RETURN_GRACE_MS = 800L

    private var pending: Callback? = null
    private var pendingPrepayId: String? = null
    private var abandoned: Callback? = null

    private val handler = Handler(Looper.getMainLooper())

    private val expire = Runnable {
        finish(abandon = true) { cb -> cb.onFailed("NO_RESPONSE", "微信支付回调超时") }
    }

    private val returnedWithoutResp = Runnable {
        finish(abandon = true) { cb ->
            Logger.d("WechatPay 回到前台 ${RETURN_GRACE_MS}ms 仍无 onResp，按用户取消处理")
            cb.onFailed("USER_CANCELED", "returned without onResp")
        }
    }

    @Synchronized
    fun pay(context: Context, extension: JsonElement?, callback: Callback) {
        // An unanswered previous payment is dropped without a callback and its timers are
        // cancelled. abandoned is then cleared, so the old callback cannot receive a late success.
        if (pending != null) {
            Logger.d("WechatPay 上一笔没等到回调，Unity 已发起新请求，丢弃旧请求")
            handler.removeCallbacks(expire)
            handler.removeCallbacks(returnedWithoutResp)
            pending = null
            pendingPrepayId = null
        }
        abandoned = null

        val api = WechatLoginManager.getApi(context)
        if (!api.isWXAppInstalled) {
            callback.onFailed("PAY_APP_NOT_INSTALLED", "本机没有安装微信")
            return
        }

        val data = parse(extension)
        val req = PayReq().apply {
            // A missing or empty appid falls back to WechatLoginManager.APP_ID. The other fields
            // stay null when absent and are checked below.
            appId = data?.str("appid").orEmpty()
                .ifEmpty { WechatLoginManager.APP_ID }
            partnerId = data?.str("partnerid")
            prepayId = data?.str("prepayid")
            packageValue = data?.str("package")
            nonceStr = data?.str("noncestr")
            timeStamp = data?.str("timestamp")
            sign = data?.str("sign")
        }

        // If any signed field is missing, nothing is recorded or sent and no timer is armed; the
        // callback fails at once.
        if (
            req.partnerId.isNullOrEmpty() ||
            req.prepayId.isNullOrEmpty() ||
            req.packageValue.isNullOrEmpty() ||
            req.nonceStr.isNullOrEmpty() ||
            req.timeStamp.isNullOrEmpty() ||
            req.sign.isNullOrEmpty()
        ) {
            callback.onFailed(
                "INVALID_PARAMS",
                "extension 缺少微信预支付参数（需要 wechat/create 的 data 透传）",
            )
            return
        }

        pending = callback
        // Kept for matching replies: onResp treats a reply carrying this prepayId, or carrying
        // none, as belonging to this payment.
        pendingPrepayId = req.prepayId
        handler.postDelayed(expire, PENDING_TIMEOUT_MS)

        if (!api.sendReq(req)) {
            finish { cb -> cb.onFailed("PAY_FAILED", "sendReq 返回 false") }
        }
    }

    @Synchronized
    fun onResp(resp: BaseResp) {
        Logger.d(
            "WechatPay onResp type=${resp.type} errCode=${resp.errCode} errStr=${resp.errStr}",
        )
        if (resp.type != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return
        }

        val payResp = resp as? PayResp
        val prepayId = payResp?.prepayId
        // Example: pending is set and pendingPrepayId is p1. A reply with an empty prepayId
        // matches, while a reply with p2 does not and goes to the fallback.
        val matched = pending != null && (prepayId.isNullOrEmpty() || prepayId == pendingPrepayId)
        if (matched) {
            finish { cb ->
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> cb.onSuccess()
                    BaseResp.ErrCode.ERR_USER_CANCEL -> cb.onFailed("USER_CANCELED", "")
                    else -> cb.onFailed(
                        "PAY_FAILED",
                        "errCode=${resp.errCode} errStr=${resp.errStr}",
                    )
                }
            }
            return
        }

        val fallbackCb = pending ?: abandoned
        // Unlike login, a fallback success needs no payload: any ERR_OK pay reply reaches the
        // current or abandoned callback. Mismatched replies that are not ERR_OK are only logged.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && fallbackCb != null) {
            Logger.d("WechatPay 迟到 / 非本次的支付成功，照样回 Unity")
            if (pending != null) {
                finish { cb -> cb.onSuccess() }
            } else {
                abandoned = null
                fallbackCb.onSuccess()
            }
            return
        }

        Logger.d("WechatPay 不是本次请求的回包，丢弃 prepayId=$prepayId")
    }

    /**
     * Accepts a JSON object, or a string holding JSON object text. Null, arrays, malformed text or
     * a string that is not an object all yield null, which then fails the field check in pay.
     */
    private fun parse(extension: JsonElement?): JsonObject? {
        return try {
            when {
                extension == null || extension.isJsonNull -> null
                extension.isJsonObject -> extension.asJsonObject
                extension.isJsonPrimitive -> JsonParser.parseString(extension.asString).asJsonObject
                else -> null
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Reads primitive values only, so numbers come back as their text (12345 -> "12345"). Nested
     * objects or arrays give null.
     */
    private fun JsonObject.str(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString

    @Synchronized
    fun onHostResumed() {
        // Same grace countdown as in WechatLoginManager: it runs only while a payment is open and
        // restarts on each resume.
        if (pending == null) return
        handler.removeCallbacks(returnedWithoutResp)
        handler.postDelayed(returnedWithoutResp, RETURN_GRACE_MS)
    }

    @Synchronized
    fun onHostPaused() {
        handler.removeCallbacks(returnedWithoutResp)
    }

    @Synchronized
    private fun finish(abandon: Boolean = false, block: (Callback) -> Unit) {
        handler.removeCallbacks(expire)
        handler.removeCallbacks(returnedWithoutResp)
        // Timers are cancelled even when nothing is pending. A null pending makes every later
        // closer a no-op.
        val cb = pending ?: return
        pending = null
        pendingPrepayId = null
        // Only the timeout and grace Runnables pass abandon = true, so only they leave a callback
        // open to a late success.
        abandoned = if (abandon) cb else null
        block(cb)
    }

    /**
     * onSuccess carries no data, because no order result is read from the reply.
     */
    interface Callback {
        fun onSuccess()
        fun onFailed(code: String, message: String)
    }
}
