package com.tencent.mm.opensdk.utils;

/** WeChat SDK stand-in: its log, written to the device log. */
public final class Log {
    private Log() {
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
