package com.lorrizo.tomobox.utils;

import android.graphics.Bitmap;

/** Receives a loaded bitmap on the main thread. */
public interface GetBitmapCallback {
    void getBitmapSuccess(Bitmap bitmap);
}
