// Stand-in for the helper library com.adapter.quick (no public artifact): item holder of
// QuickAdapter; getView() is the item view.
// Thin subclass of the shared holder com.base.adapter.ViewHolder.
package com.adapter.quick;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper extends com.base.adapter.ViewHolder {

    AdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }

    /** The item view. */
    public View getView() {
        return getConvertView();
    }
}
