/*
 * Shows an image scaled with center crop and can draw an extra bitmap on top of it, stretched into
 * centerRect. centerRect starts at the full screen size. Every touch goes to a GestureDetector,
 * whose fling callback reports horizontal swipes as left or right to a FlingSwitchListener.
 * setMask and setCenterRect change what is drawn and ask for a redraw through postInvalidate,
 * which may be called from any thread.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brivinex.eke.activity.common.util.CommonUtils;

/**
 * 阴影View
 * 带有图片滑动切换功能的View
 * 可根据当前所需图片的不同,绘制位置以及图片,来达到不同的效果
 */
public class MaskView extends AppCompatImageView {
    private static final String TAG = "MaskView";
    /**
     * Minimum horizontal distance, in pixels, between a fling's start and end for it to count as a
     * switch.
     */
    private static final int FLING_THRESHOLD = 100;//滑动触发阈值

    private RectF centerRect;//绘制图片的位置
    private Bitmap maskBitmap;//被绘制的图片

    private int screenWidth;//屏幕的宽
    private int screenHeight;//屏幕的高

    private FlingSwitchListener flingListener;//向左/右切换图片回调监听器
    private boolean enabled;//能否接受触摸事件
    private GestureDetector gestureDetector;//手势探测器
    private Context context;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The screen size is read once here, and only the default draw area is built from it.
        Point screenSize = CommonUtils.getScreenSize(this.context);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        //默认的绘制区域就是全屏区域
        centerRect = new RectF(0, 0, screenWidth, screenHeight);
        //创建控制器
        gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
            //手指离开屏幕时触发，传入参数为起始触摸点的MotionEvent,终止时触摸点的MotionEvent以及在x,y方向的速率
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // For example, a fling starting at x=50 and ending at x=220 covers 170, which is
                // above the threshold of 100. It still counts only if its horizontal speed beats
                // its vertical speed.
                int distanceX = Math.abs((int) (e2.getX() - e1.getX()));//x轴滑动的距离
                //当滑动的值大于阈值且x轴的速率大于y轴的速率时
                if (distanceX > FLING_THRESHOLD && Math.abs(velocityX) > Math.abs(velocityY)) {
                    //判断滑动的方向
                    if (velocityX > 0) {//右滑
                        // A positive X velocity means the finger moved right.
                        if (flingListener != null) {
                            flingListener.onFlingRight();
                        }
                    } else {//左滑
                        if (flingListener != null) {
                            flingListener.onFlingLeft();
                        }
                    }
                    return true;
                }
                // Short or mostly vertical flings fall through and are reported as not handled.
                return false;
            }
        });
        //设置ScaleType
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * 设置图片滑动切换的监听器
     *
     * @param listener
     */
    public void setFlingSwitchListener(FlingSwitchListener listener) {
        this.flingListener = listener;
    }

    /**
     * 设置绘制的位置以及大小
     *
     * @param rectF
     */
    public void setCenterRect(RectF rectF) {
        // Passing null here stops the overlay from drawing, because onDraw checks centerRect.
        this.centerRect = rectF;
        postInvalidate();
    }

    /**
     * 设置被绘制的Rect以及 bitmap
     *
     * @param rectF
     * @param bitmap
     */
    public void setMask(RectF rectF, Bitmap bitmap) {
        this.centerRect = rectF;
        this.maskBitmap = bitmap;
        postInvalidate();

    }

    /**
     * Behaves exactly like setMask.
     */
    public void drawMask(RectF rectF, Bitmap bitmap) {
        setMask(rectF, bitmap);
    }

    public void clearCenterRect(Rect rect) {
        centerRect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is drawn after the image, so it sits on top. A missing rect, a missing
        // bitmap or a recycled bitmap skips it. The null source rect means the whole bitmap is
        // scaled into centerRect.
        if (centerRect != null && maskBitmap != null && !maskBitmap.isRecycled()) {
            canvas.drawBitmap(maskBitmap, null, centerRect, null);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, including DOWN, keeps the gesture coming so the detector
        // sees the whole fling.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * 图片滑动切换回调监听器
     */
    public interface FlingSwitchListener {
        void onFlingRight();

        void onFlingLeft();
    }
}
