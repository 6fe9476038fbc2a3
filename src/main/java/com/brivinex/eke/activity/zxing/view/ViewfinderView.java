/*
 * Draws the scanning overlay: a translucent mask around the framing rectangle, corner marks and a
 * line that steps down each frame. The rectangle comes from setViewFinderRect or, if none was set,
 * from CameraManager's default, and setting it also sets the decode crop. After each draw it
 * schedules a redraw of the frame area 20 ms later, which keeps the animation running.
 */
package com.brivinex.eke.activity.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brivinex.eke.activity.zxing.camera.CameraManager;

/**
 * 取景框: 框外半透明遮罩, 框的四角标记, 框内上下移动的扫描线
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFF00CC66;
    private static final int LASER_COLOR = 0xFF00CC66;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Rect frame;
    private int laserTop;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes below are dp times density; at density 3 the corner bars are 48 by 9 pixels, and
        // the line moves 9 pixels per frame and is 6 pixels thick.
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 设置取景框的位置, 同时作为解码的范围
     */
    public void setViewFinderRect(Rect rect) {
        // Passing null clears both the local rect and CameraManager's rect, so the default square
        // is used again; the line restarts at the top.
        frame = rect != null ? new Rect(rect) : null;
        if (frame != null) {
            laserTop = frame.top;
        }
        // CameraManager may not be initialized yet, so get() is checked for null.
        if (CameraManager.get() != null) {
            CameraManager.get().setFramingRect(rect);
        }
        invalidate();
    }

    private Rect getFrame() {
        if (frame != null) {
            return frame;
        }
        return CameraManager.get() != null ? CameraManager.get().getFramingRect() : null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = getFrame();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // 框外遮罩
        paint.setColor(MASK_COLOR);
        // Four bands cover everything outside the frame: full width above and below it, and the
        // left and right sides between its top and bottom.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // 四角
        int cornerLength = (int) (16 * density);
        int cornerWidth = (int) (3 * density);
        paint.setColor(CORNER_COLOR);
        // Each corner is two bars, one horizontal and one vertical, each cornerLength long and
        // cornerWidth thick.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // 扫描线
        laserTop += (int) (3 * density);
        // The line jumps back to the top once it reaches the bottom corner bars, or if the frame
        // has moved below it.
        if (laserTop < frame.top || laserTop >= frame.bottom - cornerWidth) {
            laserTop = frame.top;
        }
        paint.setColor(LASER_COLOR);
        canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth, laserTop + 2 * density, paint);

        // Only the frame area is invalidated, which keeps the animated redraw small.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * 重新绘制取景框
     */
    public void drawViewfinder() {
        invalidate();
    }
}
