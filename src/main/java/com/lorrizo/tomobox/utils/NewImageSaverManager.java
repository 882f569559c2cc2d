/*
 * Saves a bitmap under the given name in one blocking call on the caller's thread, and reports
 * exactly one outcome to the callback.
 */
package com.lorrizo.tomobox.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Android Q and later: writes a bitmap as a PNG into the shared Pictures album through MediaStore,
 * pending until the bytes are written, so no storage permission is needed.
 */
public class NewImageSaverManager {
    public static void saveImage(Bitmap bitmap, String name, Context context, NewImageSaveCallback callback) {
        ContentResolver resolver = context.getContentResolver();
        String fileName = name + ".png";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // The entry stays hidden from other apps while IS_PENDING is 1.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) throw new IllegalStateException("MediaStore refused the insert");
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // Fails when no stream can be opened or when compress returns false; quality 100
                // makes no difference for PNG.
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IllegalStateException("cannot write " + uri);
                }
            }
            // Only IS_PENDING is updated, so the entry becomes visible only after all the bytes
            // are written.
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            // For example, the name "cover" gives "Pictures/cover.png".
            callback.onImageSaveSuccess(Environment.DIRECTORY_PICTURES + "/" + fileName, uri);
        } catch (Exception e) {
            // Removes the half-written entry so no empty image is left behind. An exception with
            // no message is reported as the text "null".
            if (uri != null) resolver.delete(uri, null, null);
            callback.onImageSaveFailed(String.valueOf(e.getMessage()));
        }
    }
}
