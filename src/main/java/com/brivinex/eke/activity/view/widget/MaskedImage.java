/*
 * Draws the image drawable into an offscreen layer, then draws a mask bitmap over it with DST_IN.
 * Only the parts of the image where the mask is opaque stay visible. The mask comes from the
 * subclass's createMask and is built lazily on the first draw. It is built again only when it is
 * null or recycled.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 阴影View MaskedImage
 *
 */
public abstract class MaskedImage extends AppCompatImageView {

    /**
     * DST_IN keeps the image pixels already drawn and multiplies their alpha by the mask's alpha.
     */
    private static final Xfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Bitmap maskBitmap;
    private Paint paint;

    public MaskedImage(Context context) {
        super(context);
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //创建渲染阴影的bitmap   @return Bitmap
    public abstract Bitmap createMask();

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d != null) {
            try {
                if (paint == null) {
                    paint = new Paint();
                    // The paint is created once and reused on every later draw.
                    paint.setFilterBitmap(false);
                    paint.setXfermode(maskXfermode);
                }
                // The separate layer limits DST_IN to this view's pixels; restoring to sc
                // composites the masked result back onto the canvas.
                int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                        Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                // 绘制背图片资源
                d.setBounds(0, 0, getWidth(), getHeight());
                // The drawable is stretched to fill the whole view before masking.
                d.draw(canvas);
                /* 绘制遮罩蒙板图片 */
                if (maskBitmap == null || maskBitmap.isRecycled()) {
                    maskBitmap = createMask();
                }
                // The mask is drawn at the origin at its own size, so it covers the view only if
                // it matches the view's size.
                canvas.drawBitmap(maskBitmap, 0, 0, paint);
                canvas.restoreToCount(sc);
            } catch (Exception e) {
                // Any exception during drawing is printed, and the frame is left as drawn so far.
                e.printStackTrace();
            }
        }
    }
}
