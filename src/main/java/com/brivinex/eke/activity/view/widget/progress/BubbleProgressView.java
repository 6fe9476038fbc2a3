/*
 * Draws a horizontal progress bar along the bottom of the view and, in mode 0, a filled bubble
 * with a downward arrow that follows the progress end and shows a text label. onSizeChanged builds
 * the track line and hands it to a PathMeasure. onDraw multiplies that measure's length by
 * progress (0 to 1) both to cut the filled segment and to place the bubble's arrow tip. Callers
 * set progress, mode and label through setProgressInfo or setProgress, or animate progress from 0
 * with setProgressWithAnim; each call invalidates, and colors and shapes are rebuilt on every
 * draw.
 */
package com.brivinex.eke.activity.view.widget.progress;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cyvemex.activity.R;

public class BubbleProgressView extends View {

    /**
     * 状态标识
     * modestuts 为0 就是一单渐进条
     * modestuts 为1 就是一个平面渐进条
     */
    private int mode = 0;
    /**
     * 路径:进度与泡泡
     */
    private Path progressPath, bubblePath;
    /**
     * trackColor paints the whole track; progressColor paints the covered part and is reassigned
     * from mode at init and on every drawProgress call.
     */
    private int trackColor, progressColor;
    /**
     * strokePaint serves both track and progress, so its color is switched between the two
     * drawPath calls.
     */
    private Paint strokePaint, bubblePaint, textPaint;
    /**
     * 状态值:0-1
     */
    private float progress = 0.0F;
    /**
     * 文字颜色
     */
    private int textColor = -1;
    /**
     * 进度条宽度
     */
    private float strokeWidth = 10.0F;
    /**
     * Both the height of the bubble's arrow triangle and half its base width.
     */
    private float arrowSize = 5.0F;
    /**
     * 圆角风格
     */
    private float cornerRadius = 5.0F;
    /**
     * 文字大小
     */
    private float textSize = 15.0F;
    /**
     * Added once to the text width and once to the text height, so half of it falls on each side
     * of the label.
     */
    private float bubblePadding = 10.0F;
    /**
     * Length times progress gives the distance of the progress end from the track start.
     */
    private PathMeasure pathMeasure;

    /**
     * 用于在onDraw方法中绘制
     */
    private Path trackPath;

    /**
     * 要显示的文本
     */
    private String text = "0";

    /**
     * Read once at init; it stays valid because textPaint's size is never changed afterward.
     */
    private Paint.FontMetricsInt fontMetrics;

    public BubbleProgressView(Context context) {

        this(context, null);

    }

    public BubbleProgressView(Context context, @Nullable AttributeSet attrs) {

        this(context, attrs, 0);

    }

    public BubbleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        initView(context);

    }

    /**
     * 初始化信息
     *
     * @param context
     */
    private void initView(Context context) {
        // Kept for onSizeChanged, which needs it for dp conversion.
        this.context = context;

        // 文字大小
        textSize = spToPx(context, 12);
        // 进度条宽度
        strokeWidth = dpToPx(context, 4);

        // 气泡三角形的大小
        arrowSize = dpToPx(context, 4);

        // 气泡圆角风格
        cornerRadius = dpToPx(context, 4);

        // 气泡大小与显示文字大小调节
        bubblePadding = dpToPx(context, 8);

        // 进度条第一个画笔
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        // 气泡样式
        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setStrokeCap(Paint.Cap.ROUND);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setStrokeJoin(Paint.Join.ROUND);

        // 文字样式
        textColor = getResources().getColor(R.color.white);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        trackPath = new Path();

        progressPath = new Path();

        bubblePath = new Path();

        pathMeasure = new PathMeasure();

        // 默认进度条背景颜色
        trackColor = getResources().getColor(R.color.performance_divider_bg);

        // mode is still 0 during construction, so this always takes the first branch; later mode
        // changes are applied in drawProgress.
        if (mode == 0) {
            // 默认进度条颜色
            progressColor = getResources().getColor(R.color.dominant_color);
            bubblePaint.setColor(getResources().getColor(R.color.dominant_color));
        } else {
            progressColor = getResources().getColor(R.color.green_a);
        }

        fontMetrics = textPaint.getFontMetricsInt();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Insets leave room for half the 4dp stroke and its round caps, so the line is not clipped
        // at the sides or bottom.
        int paddingVertical = dpToPx(this.context, 7);
        int paddingHorizontal = dpToPx(this.context, 5);

        // 进度条轨迹范围
        trackPath.moveTo(paddingHorizontal, h - paddingVertical);
        trackPath.lineTo(w - paddingHorizontal, h - paddingVertical);
        pathMeasure.setPath(trackPath, false);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制进度
        drawProgress(canvas);
        // Only mode 0 shows the bubble; any other mode draws just the bar.
        if (mode == 0) {
            //绘制气泡
            drawBubble(canvas);
        }

    }

    private void drawBubble(Canvas canvas)
    {
        // 测量文字
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        int bubbleWidth = (int) (rect.width() + bubblePadding);
        int bubbleHeight = (int) (rect.height() + bubblePadding);
        bubblePath.reset();
        // 计算三角形顶角位置
        float[] pos = new float[2];
        float[] tan = new float[2];
        float length = pathMeasure.getLength() * progress;
        pathMeasure.getPosTan(length, pos, tan);
        // The arrow tip sits strokeWidth above the progress end so it clears the line; its base
        // lies arrowSize higher and spans arrowSize to each side.
        bubblePath.moveTo(pos[0], pos[1] - strokeWidth);
        bubblePath.lineTo(pos[0] + arrowSize, pos[1] - arrowSize - strokeWidth);
        bubblePath.lineTo(pos[0] - arrowSize, pos[1] - arrowSize - strokeWidth);

        bubblePath.close();
        // 矩形框
        float left = pos[0] - arrowSize - cornerRadius / 2 - progress * bubbleWidth;
        float top = pos[1] - arrowSize - strokeWidth - bubbleHeight;
        float right = pos[0] + arrowSize + cornerRadius / 2 + (1 - progress) * bubbleWidth;
        // Bottom equals the triangle's base, so both shapes join into one filled path.
        float bottom = pos[1] - arrowSize - strokeWidth;
        RectF rect2 = new RectF(left, top, right, bottom);
        bubblePath.addRoundRect(rect2, cornerRadius, cornerRadius, Path.Direction.CW);

        canvas.drawPath(bubblePath, bubblePaint);
        // Offset from the rectangle's vertical center to the baseline that centers text between
        // ascent and bottom; ascent -28 and bottom 8 give 18 - 8 = 10.
        int baseLineY = (fontMetrics.bottom - fontMetrics.ascent) / 2 - fontMetrics.bottom;
        canvas.drawText(text, rect2.centerX(), baseLineY + rect2.centerY(), textPaint);
    }

    /**
     * 绘制进度
     *
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {

        // Recomputed on each draw because setProgressInfo can change mode after construction.
        if (mode == 0) {
            // 默认进度条颜色
            progressColor = getResources().getColor(R.color.dominant_color);
            bubblePaint.setColor(getResources().getColor(R.color.dominant_color));
        } else {
            progressColor = getResources().getColor(R.color.green_a);

        }

        // getSegment appends to progressPath, so without this reset earlier segments would pile
        // up.
        progressPath.reset();
        strokePaint.setColor(trackColor);
        canvas.drawPath(trackPath, strokePaint);
        // 画进度
        float length = pathMeasure.getLength() * progress;
        // At progress 0 the range is empty and nothing is added.
        pathMeasure.getSegment(0, length, progressPath, true);
        strokePaint.setColor(progressColor);
        canvas.drawPath(progressPath, strokePaint);
    }

    @SuppressLint("ObjectAnimatorBinding")
    public void setProgress(float progress, int modestus, String left, String yuan) {
        setProgressInfo(progress, modestus, left, yuan);
    }

    public void setProgressInfo(float progress, int modestus, String left, String yuan) {
        // Mode 1 always fills the bar whatever progress is passed; the label is left followed
        // directly by yuan.
        if (modestus == 1) {
            progress = 1;
        }
        this.progress = progress;
        this.text = left + yuan;
        this.mode = modestus;
        invalidate();
    }

    /**
     * 对外提供的方法
     *
     * @param progress
     */
    public void setProgressWithAnim(float progress) {

        // Always starts from 0, not the current progress, and leaves mode and text unchanged; each
        // frame over 2000 ms writes progress and redraws.
        ValueAnimator objectAnimator = ValueAnimator.ofFloat(0, progress);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BubbleProgressView.this.progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        objectAnimator.setDuration(2000);

        objectAnimator.start();

    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest for non-negative input: 7dp at density
        // 1.5 gives 10.5 + 0.5 = 11.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        // scaledDensity makes text size follow the user's font scale, rounded the same way.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    private android.content.Context context;
}
