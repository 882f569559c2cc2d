package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/** WeChat SDK stand-in: the WeChat app's answer to a request. */
public abstract class BaseResp {
    /**
     * The SDK's ErrCode also defines ERR_SENT_FAILED, ERR_UNSUPPORT and ERR_BAN, which this stub
     * lacks.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle b) {
        b.putInt("wx_type", getType());
        b.putInt("wx_errcode", errCode);
        b.putString("wx_errstr", errStr);
        b.putString("wx_transaction", transaction);
    }

    public void fromBundle(Bundle b) {
        errCode = b.getInt("wx_errcode");
        errStr = b.getString("wx_errstr");
        transaction = b.getString("wx_transaction");
    }
}
