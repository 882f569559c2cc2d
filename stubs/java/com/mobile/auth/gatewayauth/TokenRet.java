/*
 * Only code, msg and token are parsed here, while the SDK's TokenRet holds more fields, such as
 * vendorName and requestId.
 */
package com.mobile.auth.gatewayauth;

import org.json.JSONException;
import org.json.JSONObject;

/** Carrier one-tap login stand-in: one result, {code, msg, token} as JSON. */
public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public static TokenRet fromJson(String json) {
        TokenRet ret = new TokenRet();
        try {
            JSONObject o = new JSONObject(json);
            ret.code = o.optString("code");
            ret.msg = o.optString("msg");
            ret.token = o.optString("token", null);
        } catch (JSONException e) {
            ret.code = "";
            ret.msg = String.valueOf(e.getMessage());
        }
        return ret;
    }

    static String toJson(String code, String msg, String token) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).putOpt("token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
