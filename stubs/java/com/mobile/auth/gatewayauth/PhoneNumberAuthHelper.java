package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Carrier one-tap login stand-in. One-tap login is available when the device's telephony state
 * has a ready SIM card with a carrier; the carrier is the SIM's operator name. A login answers
 * with a token it issues, as the carrier's gateway would once the user confirms the auth page.
 */
public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;

    private final Context context;
    private final TokenResultListener listener;
    private AuthUIConfig authUIConfig;

    private PhoneNumberAuthHelper(Context context, TokenResultListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(context, listener);
    }

    public String getCurrentCarrierName() {
        return unavailableReason() == null ? telephony().getSimOperatorName() : "";
    }

    public void checkEnvAvailable(int serviceType) {
        String reason = unavailableReason();
        if (reason == null) {
            listener.onTokenSuccess(TokenRet.toJson(ResultCode.CODE_ENV_AVAILABLE, "available", null));
        } else {
            listener.onTokenFailed(TokenRet.toJson(ResultCode.CODE_ENV_UNAVAILABLE, reason, null));
        }
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    /**
     * Both arguments go unused here: the listener hears at once, on the calling thread, with no
     * wait bounded by timeoutMs.
     */
    public void getLoginToken(Context context, int timeoutMs) {
        String reason = unavailableReason();
        if (reason != null || authUIConfig == null) {
            listener.onTokenFailed(TokenRet.toJson(ResultCode.CODE_ENV_UNAVAILABLE,
                    reason != null ? reason : "no auth page", null));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        listener.onTokenSuccess(TokenRet.toJson(ResultCode.CODE_SUCCESS, "success", token));
    }

    public void quitLoginPage() {
        authUIConfig = null;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private String unavailableReason() {
        TelephonyManager tm = telephony();
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return "no SIM card ready";
        }
        if (TextUtils.isEmpty(tm.getSimOperator()) || TextUtils.isEmpty(tm.getSimOperatorName())) {
            return "no carrier";
        }
        return null;
    }
}
