/*
 * Static logging wrappers over android.util.Log, gated by two switches: MODE_DEVELOPER controls
 * verbose output, MODE_DEBUG controls debug, info, warning and error output, and setModeDebug sets
 * both together. Most methods write under the fixed TAG, either prefixing a caller tag with " ===
 * " or joining varargs with spaces. Only v(tag, ...) logs under the caller's own tag, and
 * logLongJson logs whatever the switches say. Messages from e(Object...) are prefixed with the
 * calling file and line.
 */
package com.lorrizo.tomobox.utils;

import android.util.Log;

/**
 * Describe: a log util
 * 项目中打印Log的工具类。
 * 使用基本同android.util.Log 使用方法加上类名
 */
public class Logger {

    private static boolean MODE_DEBUG = true;
    public static boolean MODE_DEVELOPER = true;
    private static final String TAG = "budboxLog";

    public static void setModeDebug(boolean isDebug) {
        MODE_DEVELOPER = isDebug;
        MODE_DEBUG = isDebug;
    }

    public static void v(String tag, String hintMsg, Throwable tr) {
        if (MODE_DEVELOPER)
            Log.v(tag, hintMsg, tr);
    }

    public static void v(Object... msg) {
        if (MODE_DEVELOPER) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Object value : msg) {
                // Each value, null included, is appended with a following space, so the message
                // ends in a trailing space.
                stringBuilder.append(value).append(" ");
            }
            Log.v(TAG, stringBuilder.toString());
        }
    }

    public static void d(String tag, String hintMsg, Throwable tr) {
        if (MODE_DEBUG)
            Log.d(TAG, tag + " === " + hintMsg, tr);
    }

    public static void d(Object... msg) {
        StringBuilder stringBuilder = new StringBuilder();
        if (MODE_DEBUG) {
            for (Object value : msg) {
                stringBuilder.append(value).append(" ");
            }
            Log.d(TAG, stringBuilder.toString());
        }
    }

    public static void i(String tag, String hintMsg, Throwable tr) {
        if (MODE_DEBUG)
            Log.i(TAG, tag + " === " + hintMsg, tr);
    }

    public static void i(Object... msg) {
        StringBuilder stringBuilder = new StringBuilder();
        if (MODE_DEBUG) {
            for (Object value : msg) {
                stringBuilder.append(value).append(" ");
            }
            Log.i(TAG, stringBuilder.toString());
        }
    }

    public static void w(String tag, String hintMsg, Throwable tr) {
        if (MODE_DEBUG)
            Log.w(TAG, tag + " === " + hintMsg, tr);
    }

    public static void w(Object... msg) {
        if (MODE_DEBUG) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Object value : msg) {
                stringBuilder.append(value).append(" ");
            }
            Log.w(TAG, stringBuilder.toString());
        }
    }

    public static void e(String tag, String hintMsg, Throwable tr) {
        if (MODE_DEBUG)
            Log.e(TAG, tag + " === " + hintMsg, tr);
    }

    public static void e(Object... msg) {
        if (MODE_DEBUG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getInvokeInfo());
            for (Object aMsg : msg) {
                stringBuilder.append(aMsg).append(" ");
            }
            Log.e(TAG, stringBuilder.toString());
        }
    }

    public static void logLongJson(String tag, String json) {
        if (json == null) {
            Log.d(TAG, "JSON is null");
            return;
        }
        // Entries are cut into 3500-character pieces: an 8000-character json logs as 0-3500,
        // 3500-7000 and 7000-8000, with the tag on the first only.
        int logLength = 3500;
        int strLength = json.length();
        int end;
        // 按固定长度分段打印，首段带上tag
        for (int start = 0; start < strLength; start = end) {
            end = start + logLength;
            int stop = Math.min(strLength, end);
            if (start == 0) {
                Log.d(TAG, tag + " " + json.substring(start, stop));
            } else {
                Log.d(TAG, json.substring(start, stop));
            }
        }
    }

    public static void logStack(String tag, String hint) {
        try {
            // Throwing and catching a fresh exception captures the current stack, which w then
            // logs, so the trace appears only while MODE_DEBUG is on.
            throw new Exception("LogException");
        } catch (Exception e) {
            w(tag, hint, e);
        }
    }

    /**
     * 获取打印调用所在的文件名、行号
     *
     * @return info
     */
    private static String getInvokeInfo() {
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        if (stackTraces.length < 5) {
            return "Unknown class info !!!";
        }
        // Index 4 skips the frames of the stack capture itself, this method and e(Object...),
        // leaving the code that called e; a call made through another wrapper would report the
        // wrapper instead.
        StackTraceElement caller = stackTraces[4];

        return "FileName : " + caller.getFileName() + "\n" +
                "LineNumber : " + caller.getLineNumber() + "\n"
                + "Content : ";
    }

}
