// Stand-in for the "base adapter" helper library com.base.adapter (no public artifact): item
// holder of CommonAdapter; caches the child views of one inflated item view and sets them.
// It is also the one holder body the other adapter-helper stand-ins (com.adapter.*, com.common.adapter,
// com.a.a, RefreshNestedLayout's widget.adapter.ViewHolder) extend under their own names.
package com.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<View>();
    protected int position;

    protected ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.position = position;
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public int getPosition() {
        return position;
    }

    /** Shows the image at this URL through Universal Image Loader. */
    public ViewHolder setImageUrl(int viewId, String url, ImageLoader imageLoader, DisplayImageOptions options) {
        ImageView view = getView(viewId);
        imageLoader.displayImage(url, view, options);
        return this;
    }


    public ViewHolder setTextRes(int viewId, int resId) {
        TextView view = getView(viewId);
        view.setText(resId);
        return this;
    }


    public View getConvertView() {
        return convertView;
    }

}
