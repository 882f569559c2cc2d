package com.tencent.mm.opensdk.a;

import org.json.JSONObject;

/** WeChat SDK stand-in: one pay report entry, sent as its JSON. */
public final class f {
    private final JSONObject json;

    public f(JSONObject json) {
        this.json = json;
    }

    public JSONObject b() {
        return json;
    }
}
