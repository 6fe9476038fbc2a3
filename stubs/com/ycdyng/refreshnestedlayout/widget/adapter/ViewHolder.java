// Stand-in for RefreshNestedLayout's widget.adapter.ViewHolder (not served): holds one inflated
// item view of the library's quick adapters, caches the child views looked up by id and sets
// their text / visibility.
// Thin subclass of the shared holder com.base.adapter.ViewHolder, which holds the view cache and setters.
package com.ycdyng.refreshnestedlayout.widget.adapter;

import android.content.Context;
import android.view.ViewGroup;

public class ViewHolder extends com.base.adapter.ViewHolder {

    protected final Context context;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
        this.context = context;
    }

    /** The holder is bound again to another row. */
    public void setPosition(int position) {
        this.position = position;
    }
}
