// Stand-in for the helper library com.common.adapter (no public artifact): item holder of
// CommonListAdapter.
// Thin subclass of the shared holder com.base.adapter.ViewHolder.
package com.common.adapter;

import android.content.Context;
import android.view.ViewGroup;

public class ListViewHolder extends com.base.adapter.ViewHolder {

    ListViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }
}
