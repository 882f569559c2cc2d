package com.lorrizo.tomobox.feature.unity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

/**
 * The crop overlay of ClipViewLayout: a dimmed mask over the whole view with the clip frame cut
 * out and outlined. The frame is centred; its size follows the clip type.
 */
public class ClipView extends View {
    public enum ClipType {
        /** a circle of the clip radius */
        CIRCLE,
        /** a square between the horizontal paddings */
        RECTANGLE,
        /** 1404:692 between the horizontal paddings */
        LANDSCAPE_RECTANGLE,
        /** twice the clip radius high and ratio times that wide, shrunk to fit between the paddings */
        CUSTOM_RECTANGLE
    }

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ClipType clipType = ClipType.CIRCLE;
    private float horizontalPadding;
    private int clipRadiusWidth;
    private float ratio = 1f;
    private boolean transparent;

    public ClipView(Context context) {
        super(context);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setClipType(ClipType clipType) {
        this.clipType = clipType;
    }

    public void setClipBorderWidth(int clipBorderWidth) {
        borderPaint.setStrokeWidth(clipBorderWidth);
        invalidate();
    }

    public void setHorizontalPadding(float horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        invalidate();
    }

    public void setClipRadiusWidth(int clipRadiusWidth) {
        this.clipRadiusWidth = clipRadiusWidth;
        invalidate();
    }

    /** Width over height of the CUSTOM_RECTANGLE frame; 0 or less keeps a square. */
    public void setRatio(float ratio) {
        this.ratio = ratio > 0 ? ratio : 1f;
    }

    /** While the image is dragged the mask is lighter, so the whole image shows through. */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
        invalidate();
    }

    /** The frame in this view's coordinates, never larger than the view. */
    public Rect getClipRect() {
        int w = getWidth();
        int h = getHeight();
        float maxW = w - 2 * horizontalPadding;
        float frameW;
        float frameH;
        switch (clipType) {
            case RECTANGLE:
                frameW = frameH = maxW;
                break;
            case LANDSCAPE_RECTANGLE:
                frameW = maxW;
                frameH = maxW * 692 / 1404;
                break;
            case CUSTOM_RECTANGLE:
                frameH = 2f * clipRadiusWidth;
                frameW = frameH * ratio;
                if (frameW > maxW) {
                    frameW = maxW;
                    frameH = maxW / ratio;
                }
                break;
            default:
                frameW = frameH = 2f * clipRadiusWidth;
        }
        int left = Math.round((w - frameW) / 2);
        int top = Math.round((h - frameH) / 2);
        Rect rect = new Rect(left, top, left + Math.round(frameW), top + Math.round(frameH));
        if (!rect.intersect(0, 0, w, h)) rect.setEmpty();
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        maskPaint.setColor(transparent ? 0x33000000 : 0x99000000);
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        Rect rect = getClipRect();
        if (clipType == ClipType.CIRCLE) {
            canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), rect.width() / 2f, clearPaint);
            canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), rect.width() / 2f, borderPaint);
        } else {
            canvas.drawRect(rect, clearPaint);
            canvas.drawRect(rect, borderPaint);
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
