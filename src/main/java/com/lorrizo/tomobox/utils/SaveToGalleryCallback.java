/*
 * Callback pair: on success it carries the saved file's full path, on failure an error message.
 */
package com.lorrizo.tomobox.utils;

/** Outcome of ImageUtil.saveImageToGallery. */
public interface SaveToGalleryCallback {
    void saveToGallerySuccess(String fullFilePath);

    void saveToGalleryFailed(String errorMessage);
}
