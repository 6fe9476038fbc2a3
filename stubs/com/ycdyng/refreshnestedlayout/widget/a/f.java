// Stand-in for RefreshNestedLayout's shrunk quick adapter widget.a.f (not served): a ListView
// adapter over a List that inflates the item layout once per row view, keeps a holder (widget.a.c)
// in it and lets the subclass bind each row in a(position, holder, item). It can end the list with
// a footer row: g(true) enables the "loading more" footer, a(hasMore) says whether more rows can
// load, f(true) shows the footer also when nothing more loads ("no more"), b() tells whether the
// footer row is shown (it is then the last row, getItem gives null for it).
package com.ycdyng.refreshnestedlayout.widget.a;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ycdyng.refreshnestedlayout.kernel.RefreshRecyclerView;

import java.util.List;

public abstract class f<T> extends BaseAdapter implements RefreshRecyclerView.FooterAdapter {

    protected final Context context;
    protected final int layoutId;
    protected final List<T> data;

    private boolean footerEnabled;
    private boolean footerVisible;
    private boolean hasMore;

    public f(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    /** Binds one row. */
    protected abstract void a(int position, c holder, T item);

    /** Enables the "loading more" footer row. */
    public void g(boolean enabled) {
        footerEnabled = enabled;
        notifyDataSetChanged();
    }

    /** Whether more rows can be loaded (footer text "loading" or "no more"). */
    public void a(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /** Shows the footer row whatever the load state (at the end: "no more"). */
    public void f(boolean visible) {
        footerVisible = visible;
        notifyDataSetChanged();
    }

    /** True when the footer row is shown (the last row then is not data). */
    public boolean b() {
        return data != null && !data.isEmpty() && (footerVisible || (footerEnabled && hasMore));
    }

    @Override
    public int getCount() {
        return getDataCount() + (b() ? 1 : 0);
    }

    @Override
    public int getDataCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isFooterPosition(int position) {
        return position >= getDataCount();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < getDataCount() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isFooterPosition(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isFooterPosition(position)) {
            TextView footer = convertView instanceof TextView ? (TextView) convertView : footerView(parent.getContext());
            footer.setText(hasMore ? "正在加载..." : "没有更多了");
            return footer;
        }
        c holder;
        if (convertView != null && convertView.getTag() instanceof c) {
            holder = (c) convertView.getTag();
            holder.setPosition(position);
        } else {
            holder = new c(context, parent, layoutId, position);
        }
        a(position, holder, getItem(position));
        return holder.getConvertView();
    }

    static TextView footerView(Context context) {
        TextView footer = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        footer.setPadding(pad, pad, pad, pad);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.GRAY);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return footer;
    }
}
