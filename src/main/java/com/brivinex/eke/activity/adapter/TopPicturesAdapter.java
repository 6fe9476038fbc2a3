/*
 * Backs a strip of picture slots, one per ImageItem: a filled slot shows its local thumbnail plus
 * an icon, and an empty slot shows a placeholder image. Taps on the picture and on the icon are
 * reported by position to a TopPicListener. The listener is read at click time, so it may be set
 * after the views exist. getItem and getImageItem return null for a null list or an out-of-range
 * position.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivinex.eke.activity.model.vo.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cyvemex.activity.R;

import java.util.List;

/**
 * 上面的图片选择adapter
 */
public class TopPicturesAdapter extends BaseAdapter {
    private List<ImageItem> items;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private TopPicListener listener;

    /**
     * Delegates to the bounds-checked getImageItem.
     */
    @Override
    public Object getItem(int position) {
        return getImageItem(position);
    }

    public TopPicturesAdapter(Context context, ImageLoader imageLoader, List<ImageItem> items) {
        this.items = items;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public ImageItem getImageItem(int position) {
        return (null != this.items && position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopPicViewHolder holder = null;
        // A recycled view already holds its holder in the tag; a new one is inflated with the
        // parent for layout params but is not attached.
        if (convertView != null) {
            holder = (TopPicViewHolder)convertView.getTag();
        } else {
            holder = new TopPicViewHolder();
            convertView = inflater.inflate(R.layout.item_top_pictures_recycler_view, parent, false);

            holder.pictureView = (ImageView) convertView.findViewById(R.id.picture_image_view);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_image_view);

            convertView.setTag(holder);
        }

        // Both handlers are bound again on each call, so a recycled cell reports the position it
        // now shows.
        holder.pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPictureClicked(position);
                }
            }
        });

        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onIconClicked(position);
                }
            }
        });

        // The icon starts hidden on every call, so a recycled cell that showed one does not keep
        // it for an empty slot.
        holder.iconView.setVisibility(View.GONE);
        ImageItem item = items.get(position);
        // A slot counts as filled when url is non-empty, but the image loaded is thumbnailPath
        // wrapped as a file URI. An item with a url shows that local file plus the icon; a null
        // item or an empty url shows the placeholder with no icon.
        if (item != null && !TextUtils.isEmpty(item.url)) {
            holder.iconView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(item.thumbnailPath), holder.pictureView);
        } else {
            // Placeholder drawable for an empty slot
            imageLoader.displayImage("drawable://2130838341", holder.pictureView);
        }
        return convertView;
    }

    public void setListener(TopPicListener listener) {
        this.listener = listener;
    }

    class TopPicViewHolder {
        private ImageView pictureView;
        private ImageView iconView;
    }

    /**
     * Each position is the adapter position captured when the cell was last bound.
     */
    public interface TopPicListener {
        void onPictureClicked(int position);

        void onIconClicked(int position);
    }
}
