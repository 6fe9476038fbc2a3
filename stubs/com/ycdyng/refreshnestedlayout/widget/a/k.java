// Stand-in for RefreshNestedLayout's shrunk ListView load-more wrapper widget.a.k (not served):
// wraps the app's ListAdapter and adds a footer row after its rows while more rows can load
// (a(hasMore)) or when told to show it (f(true): "no more").
package com.ycdyng.refreshnestedlayout.widget.a;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ycdyng.refreshnestedlayout.kernel.RefreshRecyclerView;

public class k<A extends ListAdapter> extends BaseAdapter implements RefreshRecyclerView.FooterAdapter {

    private final A adapter;
    private boolean hasMore;
    private boolean footerVisible;

    public k(A adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /** The wrapped adapter. */
    public A getAdapter() {
        return adapter;
    }

    /** Whether more rows can be loaded: shows the "loading" footer row. */
    public void a(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /** Shows the footer row whatever the load state. */
    public void f(boolean visible) {
        this.footerVisible = visible;
        notifyDataSetChanged();
    }

    private boolean footerShown() {
        return adapter.getCount() > 0 && (hasMore || footerVisible);
    }

    @Override
    public int getDataCount() {
        return adapter.getCount();
    }

    @Override
    public boolean isFooterPosition(int position) {
        return position >= adapter.getCount();
    }

    @Override
    public int getCount() {
        return adapter.getCount() + (footerShown() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isFooterPosition(position) ? null : adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isFooterPosition(position) ? -1 : adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return adapter.getViewTypeCount();
        }
        return adapter.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isFooterPosition(position) && adapter.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isFooterPosition(position)) {
            TextView footer = convertView instanceof TextView ? (TextView) convertView : f.footerView(parent.getContext());
            footer.setText(hasMore ? "正在加载..." : "没有更多了");
            return footer;
        }
        return adapter.getView(position, convertView, parent);
    }
}
