// Stand-in for RefreshNestedLayout's widget.adapter.BaseRecordAdapter (not served): a ListView
// record adapter whose subclass binds each row in convert(position, ViewHolder, item), with a
// footer row switched by setLoadMoreEnabled / setFooterVisible (see widget.a.f).
package com.ycdyng.refreshnestedlayout.widget.adapter;

import android.content.Context;

import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.util.List;

public abstract class BaseRecordAdapter<T> extends f<T> {

    public BaseRecordAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }

    @Override
    protected final void a(int position, c holder, T item) {
        convert(position, holder, item);
    }

    protected abstract void convert(int position, ViewHolder holder, T item);

    public void setLoadMoreEnabled(boolean enabled) {
        g(enabled);
        a(enabled);
    }

    public void setFooterVisible(boolean visible) {
        f(visible);
    }

    public void setShowFooter(boolean visible) {
        f(visible);
    }
}
