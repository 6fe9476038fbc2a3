// Stand-in for the "base adapter" helper library com.base.adapter (no public artifact): item
// holder of BaseListAdapter; getView() is the item view, getView(id) a child view.
// Thin subclass of the shared holder ViewHolder.
package com.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ListViewHolder extends ViewHolder {

    ListViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }

    /** The item view. */
    public View getView() {
        return getConvertView();
    }
}
