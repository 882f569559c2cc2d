package com.tencent.mm.opensdk.modelbase;

/** WeChat SDK stand-in: a request to the WeChat app. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
