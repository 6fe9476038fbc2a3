// Stand-in for the helper library com.adapter.helper (no public artifact): item holder of
// SimpleListAdapter.
// Thin subclass of the shared holder com.base.adapter.ViewHolder.
package com.adapter.helper;

import android.content.Context;
import android.view.ViewGroup;

public class ListItemHelper extends com.base.adapter.ViewHolder {

    ListItemHelper(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }
}
