// Stand-in for RefreshNestedLayout's RefreshNestedListViewLayout (not served): the pull-to-refresh
// / auto-load container around a RefreshListView (see kernel.RefreshNestedLayout). It watches the
// adapter for the empty layout and the list's scrolling for auto-load and for the app's own
// OnScrollListener.
package com.ycdyng.refreshnestedlayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshRecyclerView;

public class RefreshNestedListViewLayout extends RefreshNestedLayout<RefreshListView> {

    private ListAdapter adapter;
    private AbsListView.OnScrollListener onScrollListener;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public RefreshNestedListViewLayout(Context context) {
        super(context);
    }

    public RefreshNestedListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshNestedListViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RefreshListView createRefreshableView(Context context, AttributeSet attrs) {
        RefreshListView listView = new RefreshListView(context);
        listView.setId(View.generateViewId());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE && isAtEnd()) {
                    onReachEnd();
                }
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollState != SCROLL_STATE_IDLE && isAtEnd()) {
                    onReachEnd();
                }
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        return listView;
    }

    private boolean isAtEnd() {
        int count = refreshableView.getCount();
        return count > 0 && refreshableView.getLastVisiblePosition() >= count - 1;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refreshableView.setAdapter(adapter);
        onDataChanged();
    }

    /** A finished refresh shows what the adapter now holds (callers fill its list and call only this). */
    @Override
    public void d() {
        if (adapter instanceof android.widget.BaseAdapter) {
            ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
        }
        super.d();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected boolean isReadyForPull() {
        if (refreshableView.getCount() == 0 || refreshableView.getChildCount() == 0) {
            return true;
        }
        return refreshableView.getFirstVisiblePosition() == 0
                && refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
    }

    @Override
    protected int getDataCount() {
        if (adapter == null) {
            return 0;
        }
        if (adapter instanceof RefreshRecyclerView.FooterAdapter) {
            return ((RefreshRecyclerView.FooterAdapter) adapter).getDataCount();
        }
        return adapter.getCount();
    }
}
