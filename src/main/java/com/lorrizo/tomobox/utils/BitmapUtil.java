/*
 * Static bitmap helpers for decoding files at reduced size, saving, rotating and mirroring from
 * EXIF orientation, scaling, cropping uniform borders, blurring into an ImageView and capturing a
 * view. rotaingImageView and getResizedBitmap recycle their input when a new bitmap is produced,
 * and rotateBitmap recycles it on any nonzero rotation, so callers use only the returned bitmap
 * after those calls. amendRotatePhoto chains readPictureDegree, getCompressPhoto, rotaingImageView
 * and saveBitmapToMemory to rewrite a photo file upright.
 */
package com.lorrizo.tomobox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    public static void checkArgs(String filePath) {
        //First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Expects options filled by a bounds-only decode. Returns 1 when the image already fits, else
     * the smaller of the rounded height and width ratios. Example: 4000x3000 for 1000x1000 gives a
     * width ratio of 4 and a height ratio of 3, so inSampleSize 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and widthScreen of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        //SCALE【设置缩放】
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        return inSampleSize;
    }

    /**
     * Two passes over the file: the first fills only outWidth and outHeight for
     * calculateInSampleSize, and the second decodes pixels at that factor. inJustDecodeBounds must
     * be set back to false before the second pass, or it would again return no bitmap. Returns
     * null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * @param bitmap
     * @param filePath
     * @param quality  0-100
     */
    public static void saveBitmapToFile(Bitmap bitmap, String filePath, int quality, Bitmap.CompressFormat format) {
        // The file is created first through FileUtils; lossless formats such as PNG ignore
        // quality. Failures are only printed, so the caller gets no signal.
        try {
            FileUtils.createOrExistsFile(filePath);

            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                bitmap.compress(format, quality, out);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens transparency onto white: the mutable ARGB_8888 copy is filled entirely white, then
     * the original is drawn over it, so opaque pixels keep their colour and transparent ones
     * become white. The input is neither changed nor recycled.
     */
    public static Bitmap drawWhiteBgToBitmap(Bitmap mBitmap) {
        Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        return result;
    }

    /**
     * Crops away border rows and columns whose pixels all equal BG exactly, compared as packed
     * ARGB ints, so a colour that differs from BG only in alpha counts as content.
     */
    public static Bitmap removeMargins2(Bitmap bm, int BG) {
        long start = System.currentTimeMillis();
        // ARGB
        int[] pixels = new int[(bm.getWidth() * bm.getHeight())];
        int xx = 0;
        int yy = 0;
        // The row-major pixel array is copied into fieldRGB indexed [x][y], so fieldRGB.length is
        // the width and fieldRGB[0].length the height.
        int[][] fieldRGB = new int[bm.getWidth()][bm.getHeight()];
        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            fieldRGB[xx][yy] = pixels[i];
            xx++;
            if (xx >= bm.getWidth()) {
                yy++;
                xx = 0;
                if (yy >= bm.getHeight()) {
                    break;
                }
            }
        }
        // MTOP is the first row, scanning down, that holds any non-BG pixel.
        int MTOP = 0;
        boolean foundMTop = false;
        for (int y = 0; y < fieldRGB[0].length; y++) {
            if (foundMTop)
                break;
            for (int x = 0; x < fieldRGB.length; x++) {
                if (fieldRGB[x][y] != BG) {
                    MTOP = y;
                    foundMTop = true;
                    Log.e("MTop 2", "Pixel found @" + y);
                    break;
                }
            }
        }
        // MBottom and MRight are the margins at the far edge: the rows after the last row containing
        // a non-BG pixel, and the columns after the last such column.
        int MBottom = 0;
        boolean foundMBot = false;
        for (int y = fieldRGB[0].length - 1; y >= 0; y--) {
            if (foundMBot)
                break;
            for (int x = 0; x < fieldRGB.length; x++) {
                if (foundMBot)
                    break;
                if (fieldRGB[x][y] != BG) {
                    MBottom = bm.getHeight() - y - 1;
                    foundMBot = true;
                    Log.e("MBot 2", "Pixel found @" + y);
                    break;
                }
            }
        }
        // MLeft is the first column, scanning right, that holds any non-BG pixel.
        int MLeft = 0;
        boolean foundMLeft = false;
        for (int x = 0; x < fieldRGB.length; x++) {
            if (foundMLeft)
                break;
            for (int y = 0; y < fieldRGB[0].length; y++) {
                if (foundMLeft)
                    break;
                if (fieldRGB[x][y] != BG) {
                    Log.e("MLeft 2", "Pixel found @" + x);
                    foundMLeft = true;
                    MLeft = x;
                    break;
                }
            }
        }

        int MRight = 0;
        boolean foundMRight = false;

        for (int x = fieldRGB.length - 1; x >= 0; x--) {
            if (foundMRight)
                break;
            for (int y = 0; y < fieldRGB[0].length; y++) {
                if (foundMRight)
                    break;
                if (fieldRGB[x][y] != BG) {
                    Log.e("MRight 2", "Pixel found @" + x);
                    foundMRight = true;
                    MRight = bm.getWidth() - x - 1;
                    break;
                }
            }
        }
        // Example: a 10x10 bitmap whose non-BG pixels span x 2 to 5 and y 3 to 7 gives MLeft 2,
        // MRight 4, MTOP 3, MBottom 2 and a 4x5 crop. If every pixel equals BG, no margin is set
        // and the full area is kept.
        Bitmap output = Bitmap.createBitmap(
                bm,
                MLeft,
                MTOP,
                bm.getWidth() - MRight - MLeft,
                bm.getHeight() - MBottom - MTOP);
        long end = System.currentTimeMillis();
        Log.e("Margin   2", "Time needed " + (end - start) + "mSec\n" +
                "h:" + bm.getWidth() + "w:" + bm.getHeight() + "\n" +
                "array x:" + fieldRGB.length + "y:" + fieldRGB[0].length);
        return output;
    }

    /**
     * Overwrites the file at filePath with PNG data whatever the original format was. Returns ""
     * if the file cannot be created, null when it cannot be decoded or on a write error, otherwise
     * the path.
     */
    public static String amendRotatePhoto(String filePath, int mirrorMode) {
        //旋转照片角度
        int angle = readPictureDegree(filePath);
        //得到压缩的图片
        Bitmap bitmap = getCompressPhoto(filePath);
        // A file that cannot be decoded stops here before anything is written.
        if (bitmap == null) return null;
        //旋转图片
        Bitmap rotateBitmap = rotaingImageView(angle, bitmap, mirrorMode);
        return saveBitmapToMemory(filePath, rotateBitmap);
    }

    /**
     * Writes bitmap as PNG at quality 100 and returns fileName. Returns "" when the file cannot be
     * created and null when compress throws; a failure to close the stream is printed but still
     * returns the path.
     */
    public static String saveBitmapToMemory(String fileName, Bitmap bitmap) {
        if (!FileUtils.createOrExistsFile(fileName)) {
            return "";
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileName;
    }

    /**
     * Decodes the whole file with default options, so no subsampling is applied; null when the
     * file is missing or not an image.
     */
    public static Bitmap getCompressPhoto(String imagePathStr) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        return BitmapFactory.decodeFile(imagePathStr, options);
    }

    /**
     * Maps the EXIF orientation tag to a rotation of 0, 90, 180 or 270. Mirrored and transposed
     * orientations, a missing tag and an unreadable file all give 0.
     */
    public static int readPictureDegree(String imagePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            degree = 0;
        }
        return degree;
    }

    /**
     * The matrix rotates first and then, for mirrorMode 1, scales y by -1. On OutOfMemoryError the
     * original bitmap is returned untouched; otherwise the input is recycled whenever createBitmap
     * made a new bitmap.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap, int mirrorMode) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        if (mirrorMode == 1) {
            matrix.postScale(1, -1);
        }
        // 创建新的图片
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {

        }
        if (resizedBitmap == null) {
            resizedBitmap = bitmap;
        }
        if (bitmap != resizedBitmap) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Decodes a subsampled copy of the file, blurs it with ScriptIntrinsicBlur and shows it in
     * imageView; nothing happens when the file cannot be decoded. ScriptIntrinsicBlur accepts
     * radii above 0 up to 25. Touching the view needs the UI thread, so the decode and blur run
     * there too.
     */
    public static void blurByRenderScript(String path, int reqWidth, int reqHeight, int radius, ImageView imageView, Context context) {
        Bitmap bitmap = decodeSampledBitmapFromFile(path, reqWidth, reqHeight);

        if (bitmap != null) {
            RenderScript renderScript = RenderScript.create(context);
            final Allocation inData_Allocation = Allocation.createFromBitmap(renderScript, bitmap);
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, inData_Allocation.getElement());
            scriptIntrinsicBlur.setInput(inData_Allocation);
            scriptIntrinsicBlur.setRadius(radius);
            // The blur writes to its own allocation, which is copied back into the decoded bitmap.
            final Allocation outData_Allocation = Allocation.createTyped(renderScript, inData_Allocation.getType());
            scriptIntrinsicBlur.forEach(outData_Allocation);
            outData_Allocation.copyTo(bitmap);

            imageView.setImageBitmap(bitmap);
            // The bitmap already holds the blurred pixels, so the RenderScript context can be
            // destroyed here to release its native resources.
            renderScript.destroy();
        }

    }



    /**
     * Renders the view at its measured size into a new ARGB_8888 bitmap; the view must be measured
     * first, since createBitmap rejects a width or height of 0.
     */
    public static Bitmap screenShot(View view) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        return bitmap;
    }

    /**
     * Returns a square whose side is the larger dimension: extractThumbnail scales the image until
     * it covers that square and keeps the center. Example: 400x200 becomes 400x400, scaled to
     * 800x400 with the middle 400 columns kept.
     */
    public static Bitmap setScaleTypeCropCenter(Bitmap bitmap) {
        int size = Math.max(bitmap.getWidth(), bitmap.getHeight());
        return ThumbnailUtils.extractThumbnail(bitmap, size, size);
    }

    /**
     * 缩放到指定的宽高
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newW, int newH) {
        // Each axis is scaled on its own, so the aspect ratio is not kept: 200x100 to 100x100
        // scales x by 0.5 and y by 1.
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newW) / width;
        float scaleHeight = ((float) newH) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        // createBitmap hands back bm itself when the size is unchanged.
        if (resizedBitmap != bm) {
            bm.recycle();
        }

        return resizedBitmap;
    }

    /**
     * Fits the bitmap inside viewWidth by viewHeight keeping its aspect ratio: the side with the
     * larger source-to-view ratio takes the view size and the other follows. Example: 400x200 into
     * 100x100 gives ratios 4 and 2, so a 100x50 target with scale 0.25 on both axes. The input is
     * not recycled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int viewWidth, int viewHeight) {
        // 图片源
        // 获取这个图片的宽和高 
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 缩放的目标位图 

        int targeBmpW;
        int targeBmpH;

        if (width / (float) viewWidth >= height / (float) viewHeight) {
            targeBmpW = viewWidth;
            targeBmpH = (int) (viewWidth / (float) bitmap.getWidth() * bitmap.getHeight());
        } else {
            targeBmpW = (int) (viewHeight / (float) bitmap.getHeight() * bitmap.getWidth());
            targeBmpH = viewHeight;

        }
        Bitmap targetBmp = Bitmap.createBitmap(targeBmpW, targeBmpH, Bitmap.Config.ARGB_8888);

        float scaleX = (float) targeBmpW / (float) bitmap.getWidth();
        // 计算缩放率，新尺寸除原始尺寸 

        float scaleY = (float) targeBmpH / (float) bitmap.getHeight();

        float px = (float) targeBmpW / 2;
        float py = (float) targeBmpH / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, px, py);
        Canvas canvas = new Canvas(targetBmp);
        canvas.setMatrix(matrix);
        // The offset centers the source on the pivot (px, py), so scaling about that pivot lands
        // it at the target origin: in the example, x of -150 maps to 50 + (-150 - 50) * 0.25 = 0.
        canvas.drawBitmap(bitmap, px - bitmap.getWidth() / 2, py - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return targetBmp;
    }


    /**
     * Shrinks each side by integer division by scale, e.g. 1000x750 with scale 3 gives 333x250; a
     * scale below 1 returns null.
     */
    public static Bitmap thumbImageWithThumbnailUtils(Bitmap originBitmap, int scale) {
        Bitmap tagBitmap = null;
        if (scale >= 1) {
            int imagePixelsHorizontal = originBitmap.getWidth();
            int imagePixelsVertical = originBitmap.getHeight();
            tagBitmap = ThumbnailUtils.extractThumbnail(originBitmap,
                    (imagePixelsHorizontal / scale),
                    (imagePixelsVertical / scale)
            );
        }

        return tagBitmap;

    }

    /**
     * Rotates about the center. For rotate 0 or a null origin the same object is returned;
     * otherwise a new bitmap is returned and origin is recycled, so it must not be used
     * afterwards.
     */
    public static Bitmap rotateBitmap(Bitmap origin, int rotate) {
        if (rotate == 0 || origin == null) {
            return origin;
        }
        int w = origin.getWidth();
        int h = origin.getHeight();
        Matrix mt = new Matrix();
        mt.setRotate(rotate, w / 2, h / 2);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), mt, true);
        if (origin != null) {
            origin.recycle();
        }
        return newBM;
    }
}
