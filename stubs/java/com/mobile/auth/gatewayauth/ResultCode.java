package com.mobile.auth.gatewayauth;

/** Carrier one-tap login stand-in: the result codes it answers with. */
public final class ResultCode {
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_ENV_AVAILABLE = "600024";
    public static final String CODE_ENV_UNAVAILABLE = "600008";

    private ResultCode() {
    }
}
