// Stand-in for RefreshNestedLayout's widget.adapter.QuickAdapter (not served): the quick ListView
// adapter under its plain name. A subclass binds each row by overriding one of
// bindItem(position, ViewHolder, item), convert(position, BaseAdapterHelper, item) or
// convert(position, ViewHolderHelper, item); the footer row is driven by setFooterEnabled,
// setHasMore and setNoMoreData (see widget.a.f).
package com.ycdyng.refreshnestedlayout.widget.adapter;

import android.content.Context;

import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.util.List;

public abstract class QuickAdapter<T> extends f<T> {

    public QuickAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }

    @Override
    protected final void a(int position, c holder, T item) {
        bindItem(position, holder, item);
        convert(position, (BaseAdapterHelper) holder, item);
        convert(position, (ViewHolderHelper) holder, item);
    }

    protected void bindItem(int position, ViewHolder holder, T item) {
    }

    protected void convert(int position, BaseAdapterHelper holder, T item) {
    }

    protected void convert(int position, ViewHolderHelper holder, T item) {
    }

    public void setFooterEnabled(boolean enabled) {
        g(enabled);
    }

    public void setHasMore(boolean hasMore) {
        a(hasMore);
    }

    /** true: nothing more loads, the footer says so. */
    public void setNoMoreData(boolean noMore) {
        a(!noMore);
        f(noMore);
    }
}
