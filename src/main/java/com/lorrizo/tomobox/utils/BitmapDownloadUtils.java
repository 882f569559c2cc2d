package com.lorrizo.tomobox.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;

/**
 * Loads a bitmap from an http(s) URL, a file path or a content URI through Glide, off the main
 * thread, and hands it to the callback on the main thread. A load that fails is only logged.
 */
public class BitmapDownloadUtils {
    public static void getBitmapFromUrl(Context context, String url, GetBitmapCallback callback) {
        Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                Bitmap bitmap = Glide.with(app).asBitmap().load(url).submit().get();
                ThreadUtils.runOnUiThread(() -> callback.getBitmapSuccess(bitmap));
            } catch (Exception e) {
                Logger.e("BitmapDownloadUtils", "load " + url + " failed: " + e);
            }
        }, "BitmapDownload").start();
    }
}
