// Stand-in for the helper library com.common.adapter (no public artifact): item holder of
// CommonAdapter with the image-URL setter (shows the image through Universal Image Loader).
// Thin subclass of ViewHolder; setImageUrl comes from the shared holder com.base.adapter.ViewHolder.
package com.common.adapter;

import android.content.Context;
import android.view.ViewGroup;

public class AdapterViewHolder extends ViewHolder {

    AdapterViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }
}
