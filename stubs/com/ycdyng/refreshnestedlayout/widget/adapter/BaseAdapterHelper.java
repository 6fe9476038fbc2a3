// Stand-in for RefreshNestedLayout's widget.adapter.BaseAdapterHelper (not served): the item
// holder of QuickAdapter with the click-listener and tag setters.
package com.ycdyng.refreshnestedlayout.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class BaseAdapterHelper extends ViewHolder {

    public BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public BaseAdapterHelper setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }
}
