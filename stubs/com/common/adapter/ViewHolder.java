// Stand-in for the helper library com.common.adapter (no public artifact): plain item holder.
// Thin subclass of the shared holder com.base.adapter.ViewHolder.
package com.common.adapter;

import android.content.Context;
import android.view.ViewGroup;

public class ViewHolder extends com.base.adapter.ViewHolder {

    ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }
}
