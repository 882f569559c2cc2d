package com.mobile.auth.gatewayauth;

/** Carrier one-tap login stand-in: receives each result as TokenRet JSON. */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
