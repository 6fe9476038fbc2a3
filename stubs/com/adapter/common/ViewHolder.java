// Stand-in for the helper library com.adapter.common (no public artifact): item holder of
// CommonAdapter.
// Thin subclass of the shared holder com.base.adapter.ViewHolder.
package com.adapter.common;

import android.content.Context;
import android.view.ViewGroup;

public class ViewHolder extends com.base.adapter.ViewHolder {

    ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }
}
