/*
 * Receives either the relative path and content URI of a saved PNG, or the failure message.
 */
package com.lorrizo.tomobox.utils;

import android.net.Uri;

/** Outcome of NewImageSaverManager.saveImage. */
public interface NewImageSaveCallback {
    void onImageSaveSuccess(String imagePath, Uri uri);

    void onImageSaveFailed(String errorMessage);
}
