/*
 * Draws a vertical picker whose middle row is the selected item and turns drags and flings into
 * item changes. Its position is two values: currentItem, and scrollingOffset, the pixel distance
 * from that item's resting place. doScroll keeps scrollingOffset under one row by moving
 * currentItem each time a full itemHeight builds up, notifying listeners as it goes. Drags reach
 * doScroll directly through the GestureDetector. Flings and animated selections run a Scroller
 * that computeScroll drains into doScroll. When motion stops, justify animates the leftover offset
 * to zero or on to the neighbouring item. itemHeight is set in onMeasure, so nothing scrolls or
 * draws before measurement.
 */
package com.brivinex.eke.activity.view.widget.slidedate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 竖直滚动, 中间一项为当前项, 可循环
 */
public class WheelView extends View {

    /**
     * Sets the view height in rows; onDraw also draws one extra row above and below.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 400;
    private static final int VALUE_TEXT_COLOR = 0xFF333333;
    private static final int ITEMS_TEXT_COLOR = 0xFF999999;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    /** 文字大小(像素), 为 0 时使用默认大小 */
    public int textSize;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean isCyclic = false;
    private String label;

    private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Set in onMeasure to 2.2 times the text size. For example, 16sp at density 2 gives 32px text
     * and an itemHeight of 70.
     */
    private int itemHeight;

    /**
     * A positive value means the content has moved up, toward later items. Each row is drawn
     * shifted up by this amount.
     */
    private int scrollingOffset;
    /**
     * Last Scroller y already consumed, so computeScroll passes on only the change since the
     * previous frame. It is reset to 0 before every fling or startScroll because both start at y
     * 0.
     */
    private int lastScrollY;
    /**
     * True while a drag, fling or settling animation is running; computeScroll ignores the
     * Scroller otherwise.
     */
    private boolean isScrolling;
    /**
     * While a finger is down, computeScroll does not advance the Scroller, so an animation cannot
     * fight the drag.
     */
    private boolean isTouching;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during an animation stops it where it is. Returning true from onDown
                // lets the detector deliver scroll and fling events for the rest of the gesture.
                if (isScrolling) {
                    scroller.forceFinished(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                isScrolling = true;
                // distanceY is the old y minus the new y, so dragging the finger up gives a
                // positive delta and moves toward later items.
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Starts at y 0 with the velocity negated, so the Scroller's y moves in the same
                // direction as drag deltas. The bounds are wide, so the wheel's ends are enforced
                // by doScroll and justify rather than by the Scroller.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                isScrolling = true;
                invalidate();
                return true;
            }
        });
        // Long press is off so that holding still does not take over the gesture.
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(LINE_COLOR);
        // At least one pixel, scaled by screen density.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        valuePaint.setColor(VALUE_TEXT_COLOR);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        itemsPaint.setColor(ITEMS_TEXT_COLOR);
        itemsPaint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Clamps the current item when the new adapter is shorter. For example, item 30 with a
        // 28-item adapter becomes 27, and an empty adapter gives 0.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        scrollingOffset = 0;
        // Relayout is needed because the measured width depends on the item and label lengths.
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy so a listener can add listeners during the callback without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * 设置当前项
     *
     * @param index    项的位置
     * @param animated 是否滚动过去
     */
    public void setCurrentItem(int index, boolean animated) {
        // Without items the index is only stored, with negatives clamped to 0 and no notification,
        // so a value set before setAdapter is kept and then clamped there.
        if (adapter == null || adapter.getItemsCount() == 0) {
            currentItem = Math.max(0, index);
            return;
        }
        int count = adapter.getItemsCount();
        // Out of range indexes are ignored unless cyclic, where they wrap. For example, with 12
        // items -1 becomes 11 and 25 becomes 1.
        if (index < 0 || index >= count) {
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        // Selecting the current item does nothing and notifies no one.
        if (index == currentItem) {
            return;
        }
        // Animation needs a measured itemHeight; otherwise the item changes at once. The scroll
        // distance subtracts the current offset so it lands exactly on the target. For example,
        // from item 2 with offset 10 to item 5 at itemHeight 70, it scrolls 3*70-10=200. doScroll
        // notifies listeners as each row is passed.
        if (animated && itemHeight > 0) {
            scroller.forceFinished(true);
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, (index - currentItem) * itemHeight - scrollingOffset, SCROLL_DURATION);
            isScrolling = true;
            invalidate();
        } else {
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    // 以下几个方法与 setCurrentItem(int, boolean) 相同, 调用方以不同名字使用
    public void scrollToItem(int index, boolean animated) {
        setCurrentItem(index, animated);
    }

    public void selectItem(int index, boolean animated) {
        setCurrentItem(index, animated);
    }

    public void setCurrentDay(int index, boolean animated) {
        setCurrentItem(index, animated);
    }

    public void setSelectedItem(int index, boolean animated) {
        setCurrentItem(index, animated);
    }

    /**
     * A positive textSize, in pixels, overrides the 16sp default.
     */
    private float getTextSizePx() {
        if (textSize > 0) {
            return textSize;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float size = getTextSizePx();
        itemsPaint.setTextSize(size);
        valuePaint.setTextSize(size);
        itemHeight = (int) (size * 2.2f);
        // The adapter's maximum length is used when positive. Otherwise every item's text length
        // is scanned.
        int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
        if (maxLength <= 0 && adapter != null) {
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                String item = adapter.getItem(i);
                if (item != null) {
                    maxLength = Math.max(maxLength, item.length());
                }
            }
        }
        int labelLength = label != null ? label.length() : 0;
        // The width is estimated in characters times the text size: at least 2 for items, plus the
        // label and 2 spare. For example, 4-character items, a 1-character label and 32px text
        // give 224px plus padding. resolveSize lets an exact or at-most spec override this.
        int width = (int) ((Math.max(maxLength, 2) + labelLength + 2) * size) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Returns null past either end in non-cyclic mode or for an empty adapter, and onDraw leaves
     * those rows blank.
     */
    private String getItemText(int index) {
        if (adapter == null) {
            return null;
        }
        int count = adapter.getItemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first measure there is no row height to draw with.
        if (itemHeight == 0) {
            return;
        }
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerY = getPaddingTop() + contentHeight / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // The two divider lines bracket the middle row.
        float top = centerY - itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);

        Paint.FontMetrics fm = itemsPaint.getFontMetrics();
        // Moves the baseline so the text is vertically centred on y. The itemsPaint metrics are
        // used for both paints since they share one size.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        // One row beyond the visible half on each side, so rows sliding in are already drawn. For
        // example, 5 visible items give half 3 and seven rows, i from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight - scrollingOffset;
            // The row within half an item of the centre is the selected one: it gets the value
            // paint and is the only row with the label appended.
            boolean isCenter = Math.abs(y - centerY) < itemHeight / 2f;
            if (isCenter && label != null && label.length() > 0) {
                text = text + label;
            }
            Paint paint = isCenter ? valuePaint : itemsPaint;
            // Fades with distance from the centre, down to 30% alpha at half + 0.5 rows away. For
            // example, at itemHeight 70 and half 3, a row 140px away has distance 0.571 and alpha
            // 255*(1-0.4)=153.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 0.5f)));
            paint.setAlpha((int) (255 * (1f - distance * 0.7f)));
            canvas.drawText(text, centerX, y + baselineShift, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch flags are updated before the enabled check so isTouching stays accurate even
        // while the view ignores input.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
        }
        // Events are consumed even when disabled or without an adapter, so they do not pass
        // through to views behind.
        if (!isEnabled() || adapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Stops parent scroll containers from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A release the detector did not consume, meaning no fling, settles at once. A consumed
        // release with the Scroller already finished also settles. After a real fling,
        // computeScroll calls justify when the fling ends.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            justify();
        } else if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    /**
     * 按偏移量滚动, 偏移量累计满一项时改变当前项
     */
    private void doScroll(int delta) {
        // The delta is added before the guard, so movement made before measurement is kept for the
        // next call.
        scrollingOffset += delta;
        if (itemHeight == 0 || adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Integer division truncates toward zero, so only full rows change the item. For example,
        // at itemHeight 70, offset 150 on item 4 gives item 6 with offset 10, and -150 gives item
        // 2 with offset -10.
        int count = scrollingOffset / itemHeight;
        int pos = currentItem + count;
        int itemsCount = adapter.getItemsCount();
        if (isCyclic) {
            pos = ((pos % itemsCount) + itemsCount) % itemsCount;
        } else {
            // At either end in non-cyclic mode, the item is pinned and the offset is limited so
            // that no more than half a row can be pulled past the first or last item.
            if (pos < 0) {
                count = -currentItem;
                pos = 0;
                scrollingOffset = Math.max(scrollingOffset, count * itemHeight - itemHeight / 2);
            } else if (pos >= itemsCount) {
                count = itemsCount - 1 - currentItem;
                pos = itemsCount - 1;
                scrollingOffset = Math.min(scrollingOffset, count * itemHeight + itemHeight / 2);
            }
        }
        // Leaves a remainder smaller than one row, or at most half a row past an end.
        scrollingOffset -= count * itemHeight;
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    /**
     * 滚动停止后对齐到最近的一项
     */
    private void justify() {
        // Any running animation stops first so the settle starts from the current offset.
        scroller.forceFinished(true);
        lastScrollY = 0;
        int offset = scrollingOffset;
        // More than half a row means the target is the neighbouring item. For example, at
        // itemHeight 70 an offset of 50 becomes -20, and scrolling +20 makes doScroll cross to the
        // next item with offset 0. An offset of 30 simply returns to 0.
        if (Math.abs(offset) > itemHeight / 2) {
            offset += offset < 0 ? itemHeight : -itemHeight;
        }
        if (!isCyclic && adapter != null) {
            // Past the first or last item there is no neighbour, so the whole overscroll is pulled
            // back.
            if (currentItem == 0 && scrollingOffset < 0) {
                offset = scrollingOffset;
            } else if (currentItem == adapter.getItemsCount() - 1 && scrollingOffset > 0) {
                offset = scrollingOffset;
            }
        }
        if (offset != 0) {
            // Settling uses half the normal duration.
            scroller.startScroll(0, 0, 0, -offset, SCROLL_DURATION / 2);
            isScrolling = true;
        } else {
            isScrolling = false;
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!isScrolling || isTouching) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            // The Scroller reports y since its start, so the change since the last frame is taken
            // here.
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // When the animation ends, a leftover offset is settled again; otherwise scrolling
            // stops.
            if (scroller.isFinished()) {
                if (scrollingOffset != 0) {
                    justify();
                } else {
                    isScrolling = false;
                }
            }
            // Requests another frame, which calls computeScroll again and keeps the animation
            // running.
            postInvalidate();
        } else if (scrollingOffset != 0) {
            justify();
        } else {
            isScrolling = false;
        }
    }
}
