/*
 * Drives one WeChat OpenSDK authorization at a time and turns the SDK's asynchronous reply into a
 * single Callback call. signIn stores the callback and a generated state, arms a timeout and sends
 * the request. After that, onResp, the timeout Runnable and the resume-grace Runnable race to
 * close the request, and each of them goes through finish, which empties the pending slot so only
 * the first one wins. A callback closed by a timer is kept as abandoned, so a success that arrives
 * later can still reach it. The host must call onHostResumed and onHostPaused for the grace timer
 * to work.
 */
package com.lorrizo.tomobox.model.extend.login

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lorrizo.tomobox.utils.Logger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信 OpenSDK 登录管理：拉起微信授权，把授权码回传给调用方。
 *
 * 用法：
 * - [init] 初始化并注册 AppID；
 * - [signIn] 拉起微信授权，结果通过 [Callback] 回调；
 * - [onResp] 接收微信返回结果。
 *
 * 该类为 Kotlin `object`，Java 侧需使用 `WechatLoginManager.INSTANCE.xxx(...)` 调用。
 */
object WechatLoginManager {

    /** 微信 AppID。 */
    const val APP_ID = "YOUR_WECHAT_APP_ID"

    /** 一次授权最长等待时间；超过则按 `onFailed("NO_RESPONSE", ...)` 回传，防止调用方永久无响应。 */
    private const val PENDING_TIMEOUT_MS = 180_000L

    /**
     * 回到前台后等待 onResp 的宽限时间；超时仍未收到则按用户取消处理。
     * 若之后 onResp 仍到达，成功结果会被 fallback 接住。
     */
    private const val RETURN_GRACE_MS = 800L

    /**
     * Created on first use by getApi, or earlier by init. WechatPayManager also gets its IWXAPI
     * through getApi, so both managers share this registered instance.
     */
    private var api: IWXAPI? = null

    /**
     * The one callback awaiting a reply. Null means no authorization is open, which turns finish
     * into a no-op.
     */
    private var pending: Callback? = null

    /** 当前等待中请求携带的 state。用于过滤「上一次已超时放弃，微信终于回的旧包」。 */
    private var pendingState: String? = null

    /** 已按超时或取消收口的回调；迟到的授权成功仍可回给它。 */
    private var abandoned: Callback? = null

    /**
     * Bound to the main looper, so both timeout Runnables run on the main thread. They still close
     * the request through the synchronized finish.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** 超时兜底：若一段时间内微信 onResp 还没到达，按未响应失败回传。 */
    private val expire = Runnable {
        finish(abandon = true) { cb -> cb.onFailed("NO_RESPONSE", "微信授权超时") }
    }

    /** 回到前台兜底：宽限时间内仍无 onResp，按用户取消收口。 */
    private val returnedWithoutResp = Runnable {
        finish(abandon = true) { cb ->
            Logger.d("WechatLogin 回到前台 ${RETURN_GRACE_MS}ms 仍无 onResp，按用户取消处理")
            cb.onFailed("USER_CANCELED", "returned without onResp")
        }
    }

    fun init(context: Context) {
        val app = context.applicationContext
        api = WXAPIFactory.createWXAPI(app, APP_ID, true).also { it.registerApp(APP_ID) }
    }

    /**
     * If init was never called, this creates the API from the given context and reads it back.
     * Once the API exists, the context argument is ignored.
     */
    fun getApi(context: Context): IWXAPI =
        api ?: init(context).let { api!! }

    /**
     * Any exception from creating the API or from querying WeChat is reported as not installed.
     */
    fun isInstalled(context: Context): Boolean = try {
        getApi(context).isWXAppInstalled
    } catch (_: Throwable) {
        false
    }

    /**
     * 拉起微信。
     *
     * 若上一次请求仍未回调，直接丢弃上一次请求，不再给它回调。
     *
     * 认证结果依然由 [onResp] 异步给出：
     *   - errCode=0, code!=null -> onSuccess(code)
     *   - USER_CANCELED / PROVIDER_UNAVAILABLE / TOKEN_INVALID 等 -> onFailed
     */
    @Synchronized
    fun signIn(context: Context, callback: Callback) {
        // The previous callback is dropped without being called and its timers are cancelled, so
        // only the new request can be answered by the normal path.
        if (pending != null) {
            // 把这次新请求视为“老请求没有回调，Unity 已经发起了新登录”。
            Logger.d("WechatLogin 上一次授权没等到回调，Unity 已发起新请求，丢弃旧请求")
            handler.removeCallbacks(expire)
            handler.removeCallbacks(returnedWithoutResp)
            pending = null
            pendingState = null
        }
        // Clearing abandoned means a late success for an earlier request can only reach the new
        // pending callback, through the fallback in onResp.
        abandoned = null

        val wx = getApi(context)
        if (!wx.isWXAppInstalled) {
            callback.onFailed("PROVIDER_UNAVAILABLE", "本机没有安装微信")
            return
        }

        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            // Appending the current epoch milliseconds gives each request its own state. onResp
            // compares the reply's state with pendingState to tell this request's reply from older
            // ones.
            state = "budbox_${System.currentTimeMillis()}"
        }
        pending = callback
        pendingState = req.state
        // The timeout is armed before sendReq. If sendReq fails, finish below cancels the timer
        // and delivers the failure in the same step.
        handler.postDelayed(expire, PENDING_TIMEOUT_MS)

        if (!wx.sendReq(req)) {
            finish { cb -> cb.onFailed("UNKNOWN", "sendReq 返回 false") }
        }
    }

    /**
     * 处理微信回包，只处理授权类型的回包。
     */
    @Synchronized
    fun onResp(resp: BaseResp) {
        Logger.d(
            "WechatLogin onResp type=${resp.type} errCode=${resp.errCode} errStr=${resp.errStr}",
        )
        if (resp.type != ConstantsAPI.COMMAND_SENDAUTH) {
            return
        }

        // If the cast fails, respState is null and can never equal the non-null pendingState, so
        // the reply goes to the fallback branch.
        val authResp = resp as? SendAuth.Resp
        val respState = authResp?.state
        val expectedState = pendingState

        // 与当前 pending 的 state 匹配 —— 正常路径。
        // 统一用 finish(...) 保证只朝 Callback 回一次。
        if (pending != null && respState == expectedState) {
            finish { cb ->
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_USER_CANCEL,
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        cb.onFailed("USER_CANCELED", "errCode=${resp.errCode}")
                    }

                    BaseResp.ErrCode.ERR_OK -> {
                        val code: String? = authResp?.code
                        // errCode 0 without a code counts as a failure, not as a success with an
                        // empty code.
                        if (!code.isNullOrEmpty()) {
                            cb.onSuccess(code)
                        } else {
                            cb.onFailed("TOKEN_INVALID", "微信回包没有 code")
                        }
                    }

                    else -> cb.onFailed(
                        "UNKNOWN",
                        "errCode=${resp.errCode} errStr=${resp.errStr}",
                    )
                }
            }
            return
        }

        // pending 为空或 state 不匹配：若是带 code 的授权成功，仍回给当前或已收口的回调。
        val code: String? = authResp?.code
        // Uses the open callback first and the timer-closed one second. A mismatched success
        // therefore completes the current request if one is open.
        val fallbackCb = pending ?: abandoned
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && !code.isNullOrEmpty() && fallbackCb != null) {
            Logger.d(
                "WechatLogin 迟到 / 非本次的授权成功，照样回 Unity",
            )
            if (pending != null) {
                finish { cb -> cb.onSuccess(code) }
            } else {
                // This callback was already sent a failure by a timer. It now also gets onSuccess,
                // once only, because abandoned is cleared before the call.
                abandoned = null
                fallbackCb.onSuccess(code)
            }
            return
        }

        // 其余回包只记日志后丢弃。
        Logger.d("WechatLogin 不是本次请求的回包，丢弃 state=$respState")
    }

    /**
     * 切回前台时调用，进入 [RETURN_GRACE_MS] 的“仍无 onResp -> 按取消收口”倒计时。
     */
    @Synchronized
    fun onHostResumed() {
        // Arms the grace timer only while a request is open. Re-posting replaces any earlier
        // countdown, so every resume restarts the 800 ms window.
        if (pending == null) return
        handler.removeCallbacks(returnedWithoutResp)
        handler.postDelayed(returnedWithoutResp, RETURN_GRACE_MS)
    }

    /** 切到后台时取消回到前台的兜底倒计时。 */
    @Synchronized
    fun onHostPaused() {
        handler.removeCallbacks(returnedWithoutResp)
    }

    /**
     * 收口一次等待：取消定时器，取出并清空 pending，可选标记 [abandoned]，然后把结果回给它。
     * pending 已清空时不做任何回调，保证多个 Runnable / onResp 同时到达也只有第一个生效。
     */
    @Synchronized
    private fun finish(abandon: Boolean = false, block: (Callback) -> Unit) {
        handler.removeCallbacks(expire)
        handler.removeCallbacks(returnedWithoutResp)
        // Timers are cancelled before this check, so a stale timer cannot fire later even when
        // nothing is pending.
        val cb = pending ?: return
        pending = null
        pendingState = null
        // Only the two timer Runnables pass abandon = true. A real reply or a sendReq failure
        // clears abandoned, so no later fallback reaches that callback.
        abandoned = if (abandon) cb else null
        block(cb)
    }

    fun onReq(req: BaseReq) {
        // no-op
    }

    /**
     * onSuccess receives the authorization code from the reply. onFailed receives one of this
     * class's error codes plus a diagnostic message.
     */
    interface Callback {
        fun onSuccess(code: String)
        fun onFailed(code: String, message: String)
    }
}
