/*
 * Bitmap helpers: drawing a watermark or centered text onto a copy of an image, filling a
 * background behind it, cropping to a centered square, converting dp to pixels, and saving to the
 * device gallery. The drawing methods draw into a new bitmap and leave the input unchanged. The
 * watermark and text methods convert their dp offsets and sizes with dp2px before placing
 * anything. Saving goes through NewImageSaverManager on Android Q and above, writes a file
 * directly on older versions, and reports through a SaveToGalleryCallback.
 */
package com.lorrizo.tomobox.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

    /**
     * Draws src at the origin and then watermark over it at the given pixel offsets, on a new
     * ARGB_8888 bitmap the size of src, so any part of the watermark past its edges is clipped; a
     * null src yields null.
     */
    private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark,
                                           int paddingLeft, int paddingTop) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        //创建一个bitmap
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //将该图片作为画布
        Canvas canvas = new Canvas(newBitmap);
        //在画布 0，0坐标上开始绘制原始图片
        canvas.drawBitmap(src, 0, 0, null);
        //在画布上绘制水印图片
        canvas.drawBitmap(watermark, paddingLeft, paddingTop, null);
        // 保存
        canvas.save();
        // 存储
        canvas.restore();
        return newBitmap;
    }

    /**
     * 给图片添加水印图片，居左下显示
     */
    public static Bitmap createWaterMaskLeftBottom(Context context,Bitmap src, Bitmap watermark,
                                                   int paddingLeft, int paddingTop) {
        // The top offset is measured up from the bottom
        // edge: src 1000 px high, watermark 100 px, paddingTop 10dp at density 3 gives y = 1000 -
        // 100 - 30 = 870.
        return createWaterMaskBitmap(src, watermark, dp2px(context,paddingLeft),
                src.getHeight() - watermark.getHeight() - dp2px(context,paddingTop));
    }


    /**
     * 在图片中央绘制文字
     */
    public static Bitmap drawTextToCenter(Context context, Bitmap bitmap, String text, int textSizeDp, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The size is given in dp, so 16 dp at density 3 becomes 48 px.
        paint.setTextSize(dp2px(context, textSizeDp));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // x centers the measured text width, and y is a baseline, so adding half the bounds height
        // lowers the text to about the middle: a 400x200 bitmap with 100x20 text bounds draws at x
        // = 150, y = 110.
        return drawTextToBitmap(context, bitmap, text, paint, bounds,
                (bitmap.getWidth() - bounds.width()) / 2, (bitmap.getHeight() + bounds.height()) / 2);
    }

    private static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String text, Paint paint, Rect bounds, int paddingLeft, int paddingTop) {
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setFilterBitmap(true);//过滤一些
        // A Canvas draws only into a mutable bitmap, so a mutable copy is made and the caller's
        // bitmap is left as it was; a null config falls back to ARGB_8888.
        bitmap = bitmap.copy(bitmapConfig == null ? Bitmap.Config.ARGB_8888 : bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawText(text, paddingLeft, paddingTop, paint);
        return bitmap;
    }

    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 2.5 is 7.5, plus 0.5 gives 8 rather than a truncated 7.
        return (int) (dpValue * density + 0.5F);
    }

    public static void saveImageToGallery(Context context, Bitmap bitmap, boolean isPng, SaveToGalleryCallback saveToGalleryCallback) throws Exception {
        // On Q and above, the file name is the current millis and isPng is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NewImageSaverManager.saveImage(bitmap, ""+System.currentTimeMillis(), context, new NewImageSaveCallback() {
                @Override
                public void onImageSaveSuccess(String imagePath, Uri uri) {
                    saveToGalleryCallback.saveToGallerySuccess(imagePath);
                }

                @Override
                public void onImageSaveFailed(String errorMessage) {
                    saveToGalleryCallback.saveToGalleryFailed(errorMessage);
                }
            });
        } else {
            // Before Q the image goes straight into a BUD folder at the external storage root,
            // which is created if absent.
            String savePath = PathUtils.getExternalStoragePath() + File.separator + "BUD";
            boolean isSuccess = FileUtils.createOrExistsDir(savePath);
            if (isSuccess) {
                // The current millis keeps file names apart, and isPng picks both the extension
                // and the compress format below.
                String imageFileName = System.currentTimeMillis() + (isPng ? ".png" : ".jpg");
                savePath += "/" + imageFileName;
                File file = FileUtils.getFileByPath(savePath);
                boolean isSuccessFile = FileUtils.createOrExistsFile(file);
                if (isSuccessFile) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        // 最后通知图库更新
                        Uri fileUri = Uri.fromFile(file);
                        // The media scanner broadcast makes the new file show in the gallery;
                        // success reports the file path, while an exception here is only printed
                        // and not rethrown.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        context.sendBroadcast(intent);
                        saveToGalleryCallback.saveToGallerySuccess(savePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Keeps the largest centered square: a 1200x800 bitmap starts at x = 600 - 400 = 200 and keeps
     * 800x800, and an 800x1200 one starts at y = 200.
     */
    public static Bitmap centerCropBitmap(Bitmap bitmap) {
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );
        } else {
            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );
        }
        return bitmap;
    }

    /**
     * Fills a new bitmap of the same size and config with color, then draws bitmap on top, so
     * transparent areas show the color; a null bitmap, or any exception while drawing, returns
     * null.
     */
    public static Bitmap drawBgToBitmap(int color, Bitmap bitmap){
        Bitmap outputBmp = null;
        if (bitmap != null){
            try {
                Paint paint = new Paint();
                paint.setColor(color);
                outputBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        bitmap.getConfig());
                Canvas canvas = new Canvas(outputBmp);
                canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
                canvas.drawBitmap(bitmap, 0, 0, paint);
            } catch (Exception e){
                return null;
            }
        }
        return outputBmp;
    }
}
