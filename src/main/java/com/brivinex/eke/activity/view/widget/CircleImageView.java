/*
 * Shows an image cropped to a circle: each image setter turns the new image into a Bitmap and
 * calls setup, which wraps it in a clamped BitmapShader whose matrix scales and centers it to
 * cover the padded content area. onSizeChanged reruns setup because that matrix depends on the
 * view size. onDraw fills a circle with the shader, or falls back to plain ImageView drawing while
 * no shader exists.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 图片按中心裁剪(centerCrop)后裁成圆形显示, 可带描边
 */
public class CircleImageView extends ImageView {

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * A ColorDrawable has no intrinsic size, so it is painted into this tiny square, which the
     * clamped shader stretches over the whole circle.
     */
    private static final int COLORDRAWABLE_DIMENSION = 2;

    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int borderColor = 0xFFFFFFFF;
    private int borderWidth = 0;

    private Bitmap bitmap;
    private BitmapShader bitmapShader;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        // Before the view has a size this only stores the bitmap; setup leaves the shader null
        // until onSizeChanged calls it again.
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = getBitmapFromDrawable(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = getBitmapFromDrawable(getDrawable());
        setup();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = getBitmapFromDrawable(getDrawable());
        setup();
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // Bitmap-backed drawables give back their own bitmap; every other kind is rendered
            // into a new bitmap below.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap result;
            if (drawable instanceof ColorDrawable) {
                result = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // Without a positive intrinsic size, or when allocation fails below, null is
                // returned and onDraw falls back to ImageView.
                if (width <= 0 || height <= 0) {
                    return null;
                }
                result = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    private void setup() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            bitmapShader = null;
            invalidate();
            return;
        }
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(bitmapShader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        // centerCrop 到控件内容区域
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale;
        float dx = 0, dy = 0;
        // Compares aspect ratios by cross-multiplying: when the bitmap is relatively wider, height
        // sets the scale and the surplus width is split evenly on both sides. Example: a 200x100
        // bitmap in a 100x100 area gives scale 1 and dx -50, so the middle 100 columns show.
        if (bitmapWidth * availableHeight > availableWidth * bitmapHeight) {
            scale = availableHeight / (float) bitmapHeight;
            dx = (availableWidth - bitmapWidth * scale) * 0.5f;
        } else {
            scale = availableWidth / (float) bitmapWidth;
            dy = (availableHeight - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.set(null);
        shaderMatrix.setScale(scale, scale);
        // The offsets are cast to whole pixels after adding 0.5, then shifted by the left and top
        // padding so the crop lines up with the content area.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + getPaddingLeft(), (int) (dy + 0.5f) + getPaddingTop());
        bitmapShader.setLocalMatrix(shaderMatrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmapShader == null) {
            super.onDraw(canvas);
            return;
        }
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + availableWidth / 2f;
        float cy = getPaddingTop() + availableHeight / 2f;
        float radius = Math.min(availableWidth, availableHeight) / 2f;
        // The image circle shrinks by borderWidth and the stroke is centered half a border inside
        // the outer radius, so the ring covers exactly the outer band; with radius 50 and border 4
        // the image ends at 46 and the stroke spans 46 to 50.
        canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
