/*
 * Draws a vertical column of index labels and turns touches on it into a selected label. Each
 * label gets an equal slice of the view's height. dispatchTouchEvent maps the finger's Y position
 * to a label index. When that index changes, it notifies the listener, updates the optional
 * preview TextView and stores the index in selectedIndex, which onDraw reads to paint that label
 * in a highlight color. Lifting the finger clears the selection and hides the preview.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 在右边可垂直滑动的字母列表控件
 */
public class LetterList extends View {
    //声明画笔
    private Paint paint = new Paint();
    /**
     * Optional preview of the touched label; every use checks it for null first.
     */
    private TextView textView;
    // 跟踪触摸事件
    private OnLetterTouchListener listener;
    /**
     * 标签列表
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#"};
    /**
     * 标签列表
     **/
    private List<String> indexText;
    /**
     * 标签列表选中位置索引
     */
    private int selectedIndex = -1;


    public LetterList(Context context) {
        this(context, null);
    }

    public LetterList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLetters();
    }

    private void initLetters() {
        // Wraps the shared static array as a list without copying it; setIndexText later replaces
        // it with the caller's list.
        indexText = Arrays.asList(letters);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Slot height uses integer division. With 27 labels in a 540 px tall view each slot is 20
        // px, and leftover pixels stay blank at the bottom. An empty label list would divide by
        // zero.
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // 获取每一个letter的高度
        int perLetterHeight = viewHeight / indexText.size();
        for (int i = 0; i < indexText.size(); i++) {
            // Paint settings are set again for every label because the reset at the end of each
            // pass clears them.
            paint.setColor(Color.parseColor("#606060"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);//设置为默认的加粗样式
            paint.setAntiAlias(true);
            paint.setTextSize(20.0F);
            // Only the label at selectedIndex gets the highlight color and fake bold; the value -1
            // matches no label.
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#ED6C00")); // 设置颜色
                paint.setFakeBoldText(true);// 设置是否为粗体文字
            }
            // Centers the text horizontally: in a 40 px wide view a 12 px wide label starts at 20
            // - 6 = 14.
            float xPos = viewWidth / 2 - paint.measureText(indexText.get(i)) / 2;
            // This is the text baseline at the middle of slot i; with 20 px slots, label 2 sits at
            // 40 + 10 = 50.
            float yPos = perLetterHeight * i + perLetterHeight / 2;
            canvas.drawText(indexText.get(i), xPos, yPos, paint);
            paint.reset();// 重置画笔
        }
    }

    /**
     * 直接处理触摸事件,根据触摸位置更新选中的字母
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float currentY = event.getY();
        int oldSelectedIndex = selectedIndex;
        OnLetterTouchListener listener = this.listener;
        // Scales the touch Y to a label index. At Y=110 in a 540 px view with 27 labels, 110 / 540
        // * 27 = 5.5, which truncates to 5. Indexes outside the list are ignored by the range
        // check below.
        int tempIndex = (int) (currentY / getHeight() * indexText.size());

        switch (action) {
            case MotionEvent.ACTION_UP:// 如果已经抬起
                // Setting -1 makes the next onDraw highlight no label.
                selectedIndex = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(GONE);
                }
                break;
            // Every action other than UP, including DOWN, MOVE and CANCEL, lands here.
            default:
                setBackgroundResource(R.drawable.bg_sidebar);
                // The callback and preview update only when the index changes, so moving within
                // one slot does not repeat them.
                if (oldSelectedIndex != tempIndex) {// 如果选择的字母位置不同
                    if (tempIndex >= 0 && tempIndex < indexText.size()) {
                        if (listener != null) {
                            listener.onLetterChanged(indexText.get(tempIndex));
                        }
                        if (textView != null) {
                            textView.setText(indexText.get(tempIndex));
                            textView.setVisibility(VISIBLE);
                        }
                        selectedIndex = tempIndex;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true consumes every event, so this view keeps getting the rest of the gesture.
        return true;
    }

    /**
     * 设置标签列表并重绘
     *
     * @param mIndexText
     */
    public void setIndexText(ArrayList<String> mIndexText) {
        // The caller's list is kept by reference and is read on every later draw and touch.
        this.indexText = mIndexText;
        invalidate();
    }

    public void setTextView(TextView mTextView) {
        this.textView = mTextView;
    }

    public void setOnTouchingLetterChangedListener(OnLetterTouchListener onLetterTouchingListener) {
        this.listener = onLetterTouchingListener;
    }

    /**
     * 向外公开的持有数据:手指按下或移动的所代表的字符串.该接口主要由具体使用该customView的类来实现
     * 获取需要在TextView显示的数据
     */
    public interface OnLetterTouchListener {
        void onLetterChanged(String letter);
    }
}
