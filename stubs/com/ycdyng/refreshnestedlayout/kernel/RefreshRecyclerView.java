// Stand-in for RefreshNestedLayout's kernel.RefreshRecyclerView (not served): the RecyclerView
// held by RefreshNestedRecyclerViewLayout, with a vertical LinearLayoutManager by default, an
// item click listener (shrunk type a_2), a(OnScrollListener) to add a scroll listener and f(int)
// to get the holder shown at an adapter position.
package com.ycdyng.refreshnestedlayout.kernel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RefreshRecyclerView extends RecyclerView {

    /** Item click listener: the list, the adapter position and the row view. */
    public interface a_2 {
        void a(RecyclerView parent, int position, View view);
    }

    private a_2 onItemClickListener;
    private GestureDetector gestureDetector;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public void setOnItemClickListener(a_2 listener) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
            addOnItemTouchListener(new SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    if (onItemClickListener != null && gestureDetector.onTouchEvent(e)) {
                        View child = rv.findChildViewUnder(e.getX(), e.getY());
                        if (child != null) {
                            int position = rv.getChildAdapterPosition(child);
                            Adapter adapter = rv.getAdapter();
                            if (position != NO_POSITION && !(adapter instanceof FooterAdapter
                                    && ((FooterAdapter) adapter).isFooterPosition(position))) {
                                child.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                                onItemClickListener.a(rv, position, child);
                            }
                        }
                    }
                    return false;
                }
            });
        }
        this.onItemClickListener = listener;
    }

    /** Adds a scroll listener. */
    public void a(OnScrollListener listener) {
        addOnScrollListener(listener);
    }

    /** The holder shown at this adapter position, or null when it is off screen. */
    public ViewHolder f(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    /** Implemented by adapters that add a footer row after their data rows. */
    public interface FooterAdapter {
        boolean isFooterPosition(int position);

        int getDataCount();
    }
}
