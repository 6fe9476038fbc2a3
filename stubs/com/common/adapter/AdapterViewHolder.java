// Stand-in for the helper library com.common.adapter (no public artifact): item holder of
// CommonAdapter with the image-URL setter (shows the image through Universal Image Loader).
package com.common.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AdapterViewHolder extends ViewHolder {

    AdapterViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }

    public AdapterViewHolder setImageUrl(int viewId, String url, ImageLoader imageLoader, DisplayImageOptions options) {
        ImageView view = getView(viewId);
        imageLoader.displayImage(url, view, options);
        return this;
    }
}
