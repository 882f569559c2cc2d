/*
 * Lets the user position an image under a crop frame and export the framed part as a bitmap.
 * Construction stacks an ImageView drawn through a Matrix, an optional border View and a ClipView
 * overlay. initSrcPic scales the bitmap to cover the clip rect and centers it. Touch events then
 * drag or pinch the shared matrix, and checkBorder pulls the edges back. clip() crops the
 * ImageView's rendered drawing cache to the clip rect and resizes the result by clip type.
 * initSrcPic and setRadius read the ImageView size, so they give useful results only after layout.
 */
package com.lorrizo.tomobox.feature.unity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.lorrizo.tomobox.R;

public class ClipViewLayout extends RelativeLayout {
    /**
     * Both shorter constructors delegate here. Field initializers have already run when init is
     * called, so the mClipType that init chooses is not overwritten by its CIRCLE default.
     */
    public ClipViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This is the live transform applied to the ImageView, and savedMatrix is its snapshot at the
     * start of a gesture. Every MOVE rebuilds matrix from that snapshot, so offsets are measured
     * from the touch start instead of piling up.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Gesture state: DOWN sets DRAG, and a second finger far enough away sets ZOOM. Lifting an
     * extra finger sets NONE, and moves are then ignored until the next DOWN.
     */
    private int mode = NONE;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    // 竖直方向与View间的距离
    private float mVerticalPadding;
    private final float[] matrixValues = new float[9];
    private float fitScale;
    /**
     * 控制缩放比例
     */
    private static final float MAX_SCALE = 4.0f;
    /**
     * The matrix starts at this scale, and pinching in is pushed back up to it. The image
     * therefore never shows smaller than its fitted size times 1.01.
     */
    private static final float MIN_SCALE = 1.01f;
    private ImageView imageView;
    private ClipView clipView;
    private View borderView;
    private float mHorizontalPadding;
    private int mRadius;
    private ClipView.ClipType mClipType = ClipView.ClipType.CIRCLE;
    /**
     * Holds half the displayed image height, set in initSrcPic and returned by getImageMid. It is
     * not the top offset held in the local variable of the same name there.
     */
    private int mImageMidY = 0;
    private float cropAspectRatio = 1.0f;

    public void init(Context context, AttributeSet attrs) {
        // Defaults when attributes are absent: 50dp horizontal padding, a 1dp border, clipType 1
        // (circle; any other value gives a rectangle) and clipMode 1 (no border view).
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClipViewLayout);
        mHorizontalPadding = typedArray.getDimensionPixelSize(R.styleable.ClipViewLayout_mHorizontalPadding, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        int borderWidth = typedArray.getDimensionPixelSize(R.styleable.ClipViewLayout_clipBorderWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        int clipType = typedArray.getInt(R.styleable.ClipViewLayout_clipType, 1);
        int clipMode = typedArray.getInt(R.styleable.ClipViewLayout_clipMode, 1);
        typedArray.recycle();
        clipView = new ClipView(context);
        clipView.setClipType(clipType == 1 ? ClipView.ClipType.CIRCLE : ClipView.ClipType.RECTANGLE);
        this.mClipType = clipType == 1 ? ClipView.ClipType.CIRCLE : ClipView.ClipType.RECTANGLE;
        clipView.setClipBorderWidth(borderWidth);
        clipView.setHorizontalPadding(mHorizontalPadding);
        imageView = new ImageView(context);
        borderView = new View(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The order of adding sets the z-order: the image at the bottom, the optional border above
        // it and the clip overlay on top.
        addView(imageView, lp);
        if(clipMode == 2) {
            addView(borderView, lp);
        }
        addView(clipView, lp);
        borderView.setVisibility(GONE);
        borderView.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_border));

    }

    /**
     * 设置截图距屏幕水平方向的边缘距离
     *
     * @param dp 距边缘的dp
     */
    public void setHorizontalPadding(int dp) {
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        clipView.setHorizontalPadding(mHorizontalPadding);
    }

    public void setRadius() {
        // Uses a quarter of the ImageView width, so 1080px gives 270. Before layout the width is
        // 0, and so is the radius.
        mRadius = imageView.getWidth() / 4;
        clipView.setClipRadiusWidth(mRadius);
    }

    public void setLandRadius(Context context) {
        // Half the screen height less 10px; for example, 1080 gives 530.
        mRadius = (ClipView.getScreenHeight(context) / 2)-10;
        clipView.setClipRadiusWidth(mRadius);
    }

    public void setClipType(ClipView.ClipType type) {
        if (clipView != null) {
            clipView.setClipType(type);
            clipView.invalidate();
            mClipType = type;
        }
    }

    public void setCropAspectRatio(float ratio) {
        if (clipView != null) {
            clipView.setRatio(ratio);
            clipView.invalidate();
            // Stored for clip(), which uses it to size CUSTOM_RECTANGLE output.
            cropAspectRatio = ratio;
        }
    }

    public void setImageSrc(Bitmap bitmap) {
        initSrcPic(bitmap);
    }

    /**
     * 初始化待剪切的图片
     */
    public void initSrcPic(Bitmap bitmap) {
        // A null bitmap leaves the current image, matrix and border untouched.
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(0);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        // 取宽高缩放比例中较大的一个，使图片铺满剪切框
        if (rotateBitmap.getWidth() >= rotateBitmap.getHeight()) {
            // Both branches end with the larger of the two ratios, so the scaled image covers the
            // clip rect on both axes. A 2000x1000 bitmap and an 800x800 rect give heightScale 0.8
            // and widthScale 0.4, so fitScale is 0.8 and the result is 1600x800.
            Rect clipRect = clipView.getClipRect();
            float heightScale = clipRect.height() * 1.0f
                    / rotateBitmap.getHeight();
            float widthScale = clipRect.width() * 1.0f
                    / rotateBitmap.getWidth();
            fitScale = widthScale;
            if (heightScale > fitScale) {
                fitScale = heightScale;
            }
        } else {
            Rect clipRect = clipView.getClipRect();
            float heightScale = clipRect.height() * 1.0f
                    / rotateBitmap.getHeight();
            float widthScale = clipRect.width() * 1.0f
                    / rotateBitmap.getWidth();
            fitScale = heightScale;
            if (widthScale > fitScale) {
                fitScale = widthScale;
            }
        }
        Matrix scaleMatrix = new Matrix();
        // 缩放原图
        scaleMatrix.postScale(fitScale, fitScale);
        Bitmap scaledBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0,
                rotateBitmap.getWidth(), rotateBitmap.getHeight(), scaleMatrix,
                true);
        // A new image starts from a fresh matrix.
        this.matrix.reset();
        // Starting at MIN_SCALE rather than 1 keeps the pinch-in test getScale() > MIN_SCALE false
        // until the user has zoomed in.
        this.matrix.postScale(MIN_SCALE, MIN_SCALE);
        // 将缩放后的图片居中显示
        int mImageMidX = (imageView.getWidth()) / 2 -
                (int) ((scaledBitmap.getWidth() * MIN_SCALE / 2));
        // These offsets center the 1.01-scaled image. In a 1080x1920 view the 1600x800 example
        // displays as 1616x808, so x is 540-808 = -268 and y is 960-404 = 556.
        int mImageMidY = (imageView.getHeight()) / 2 -
                (int) (scaledBitmap.getHeight() * MIN_SCALE / 2);
        this.mImageMidY = (int) (scaledBitmap.getHeight() * MIN_SCALE / 2);

        this.matrix.postTranslate(mImageMidX, mImageMidY);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(this.matrix);
        imageView.setImageBitmap(scaledBitmap);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // On the first call without clipMode 2, borderView has no layout params, so it keeps
        // MATCH_PARENT with no margins. Otherwise it is sized to the displayed image, e.g.
        // 1616x808 with top margin 556, and its left margin is 0 when it is wider than the view.
        if (borderView.getLayoutParams() != null){
            lp.width= (int) (scaledBitmap.getWidth() * MIN_SCALE / 2) * 2;
            lp.height= (int) (scaledBitmap.getHeight() * MIN_SCALE / 2) * 2;
            if (lp.width > imageView.getWidth() / 2 * 2){
                lp.leftMargin= 0;
            }else {
                lp.leftMargin= mImageMidX;
            }

            lp.topMargin=mImageMidY;
        }
        borderView.setLayoutParams(lp);
        borderView.setVisibility(VISIBLE);
    }

    public int getImageMid(){
        return mImageMidY;
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The snapshot and the start point anchor the drag. The overlay is transparent
                // while the finger is down and is restored on ACTION_UP.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                clipView.setTransparent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers 10px or less apart leave the mode unchanged, so a pinch never starts
                // from a near-zero oldDist, which is the divisor in MOVE.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                    // The paddings are refreshed from the clip rect before each border check, so
                    // checkBorder follows the current frame position.
                    mVerticalPadding =  clipView.getClipRect().top;
                    mHorizontalPadding  =  clipView.getClipRect().left;
                    matrix.postTranslate(dx, dy);
                    checkBorder();
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        float tScale = (newDist / oldDist);
                        // Pinching in applies only while the scale is above MIN_SCALE. The loop
                        // then multiplies by 1.01 until the scale is back at or above that floor.
                        if (tScale < 1) {
                            if (getScale() > MIN_SCALE) {
                                matrix.set(savedMatrix);
                                mVerticalPadding =  clipView.getClipRect().top;
                                mHorizontalPadding  =  clipView.getClipRect().left;
                                matrix.postScale(tScale, tScale, mid.x, mid.y);
                                while (getScale() < MIN_SCALE) {
                                    matrix.postScale(MIN_SCALE, MIN_SCALE, mid.x, mid.y);
                                }
                            }
                            checkBorder();
                        } else if (getScale() <= MAX_SCALE) {
                            matrix.set(savedMatrix);
                            mVerticalPadding =  clipView.getClipRect().top;
                            mHorizontalPadding  =  clipView.getClipRect().left;
                            // The factor is capped so the scale ends at MAX_SCALE at most.
                            tScale = Math.min(tScale, MAX_SCALE / getScale());
                            matrix.postScale(tScale, tScale, mid.x, mid.y);
                        }
                    }
                }
                imageView.setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
                clipView.setTransparent(false);
                break;
        }
        // Consuming every event, including DOWN, is what keeps the later MOVE and UP events coming
        // to this view.
        return true;
    }

    /**
     * 获取缩放后图片的信息
     */
    private RectF getMatrixRectF(Matrix matrix) {
        RectF rect = new RectF();
        Drawable d = imageView.getDrawable();
        if (null != d) {
            // Maps the drawable's own bounds through the matrix to get its on-screen rect. With no
            // drawable, the rect stays empty at 0,0.
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * 边界检测
     */
    private void checkBorder() {
        RectF rect = getMatrixRectF(matrix);
        float deltaX = 0, deltaY = 0;
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        // 缩放时进行边界检测，防止出现白边
        if (rect.width() >= width - 2 * mHorizontalPadding) {
            if (rect.left > mHorizontalPadding) {
                deltaX = -rect.left + mHorizontalPadding;
            }
            if (rect.right < width - mHorizontalPadding) {
                deltaX = width - mHorizontalPadding - rect.right;
            }
        }
        if (rect.height() >= height - 2 * mVerticalPadding) {
            if (rect.top > mVerticalPadding) {
                deltaY = -rect.top + mVerticalPadding;
            }
            if (rect.bottom < height - mVerticalPadding) {
                deltaY = height - mVerticalPadding - rect.bottom;
            }
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    public final float getScale() {
        // Reads only the x scale. Every scale applied in this class is uniform, so it stands for
        // both axes.
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 求两点间的距离
     *
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
        // Needs two pointers. It is called only on POINTER_DOWN and in ZOOM mode, which begins
        // there.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 求两点间的中点
     *
     * @param point 移动到那一点
     * @param event 移动的点数
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 图片裁剪过程用到的是剪切框中内容的宽度，添加setdrawcache才可以获取图片内容
     * 点击确定按钮之后进行图片剪切
     *
     * @return Bitmap
     */
    public Bitmap clip() {
        // The crop reads the ImageView as rendered, so the result reflects the current drag and
        // zoom rather than the source bitmap.
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache();
        Rect rect = clipView.getClipRect();
        Bitmap bitmap = null;
        Bitmap croppedBitmap = null;
        int width = rect.width();
        int height = rect.height();
        try {
            croppedBitmap = Bitmap.createBitmap(imageView.getDrawingCache(), rect.left, rect.top, width, height);
            // Output size depends on the clip type. LANDSCAPE_RECTANGLE is 1404x692.
            // CUSTOM_RECTANGLE is 265dp high and cropAspectRatio times that wide, so density 3 and
            // ratio 1.5 give 1192x795. Every other type gives 1000x1000.
            if (mClipType == ClipView.ClipType.LANDSCAPE_RECTANGLE) {
                bitmap = zoomBitmap(croppedBitmap, 1404, 692);
            } else if (mClipType == ClipView.ClipType.CUSTOM_RECTANGLE) {
                float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 265.0f, getResources().getDisplayMetrics());
                bitmap = zoomBitmap(croppedBitmap, (int) (cropAspectRatio *dp), (int) dp);
            } else {
                bitmap = zoomBitmap(croppedBitmap, 1000, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // zoomBitmap may hand back croppedBitmap itself when no scaling is needed.
        if (croppedBitmap != null && croppedBitmap != bitmap) {
            croppedBitmap.recycle();
        }
        imageView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Bitmap缩放
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled separately to reach exactly w x h, so the aspect ratio is not kept:
        // 500x250 to 1000x1000 uses factors 2 and 4.
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

}
