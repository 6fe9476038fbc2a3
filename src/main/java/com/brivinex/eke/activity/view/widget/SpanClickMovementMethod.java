/*
 * LinkMovementMethod that splits touches on a ClickableLinkSpan into click and long click. On DOWN
 * it selects the span's text and records the time and point. On UP within one second it calls
 * onClick. Otherwise, if the finger moved less than 10 px on each axis, it calls onLongClick.
 * Other touches, and MOVE events, go to LinkMovementMethod. getInstance returns one shared
 * instance, so this touch state is shared by every TextView using it.
 */
package com.brivinex.eke.activity.view.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Description: 处理可点击文字的单击与长按
 * Language:Java
 */
public class SpanClickMovementMethod extends LinkMovementMethod {
    
    private Long lastClickTime = 0l;
    private int downX = 0, downY = 0;
    
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // movedX and movedY are measured from the last DOWN, so on DOWN itself they are 0.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (action == MotionEvent.ACTION_DOWN) {
                downX = x;
                downY = y;
            }
            int movedX = Math.abs(x - downX);
            int movedY = Math.abs(y - downY);
            // Converts to layout coordinates. For example, touch x 50 with left padding 16 and
            // scrollX 0 gives 34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            
            ClickableLinkSpan[] link = buffer.getSpans(off, off, ClickableLinkSpan.class);
            
            if (link.length != 0) {//点击到文字，响应文字点击效果
                if (action == MotionEvent.ACTION_UP) {
                    // For example, an UP 400 ms after DOWN calls onClick. An UP after 1500 ms
                    // without moving calls onLongClick. An UP after 1500 ms with a 15 px move
                    // calls neither, but the event is still consumed.
                    if (System.currentTimeMillis() - lastClickTime < 1 * 1000) {
                        link[0].onClick(widget);
                    } else if (movedX < 10 && movedY < 10) {
                        link[0].onLongClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                // DOWN and UP over a span return true here and skip LinkMovementMethod's own link
                // handling.
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
    
    private static SpanClickMovementMethod instance;
    
    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new SpanClickMovementMethod();
        return instance;
    }
    
}
