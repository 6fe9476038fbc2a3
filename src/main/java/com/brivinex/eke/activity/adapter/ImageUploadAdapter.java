/*
 * Feeds an AdapterView with one row per image in an upload list. Each row loads the image from its
 * network URL or, for a local path, from a file URI, and shows an upload status label and a
 * progress bar. Rows are recycled through a holder stored in the view's tag. The image view's own
 * tag remembers the last URL loaded, so the same image is not requested again. A click listener is
 * kept with getter and setter for callers to use.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.UrlUtils;
import com.brivinex.eke.activity.model.vo.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cyvemex.activity.R;

import java.util.List;

public class ImageUploadAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ImageItem> items;
    /**
     * Shared Universal Image Loader singleton, which must be initialised before the first getView.
     */
    protected ImageLoader imageLoader;//图片异步加载器

    public ImageUploadAdapter(Context context, List<ImageItem> items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows have no distinct ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        // A new row is inflated when there is nothing to recycle, or when the recycled view
        // carries no holder, so the cast below always finds an ImageViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.multi_item_upload_image, parent, false);
            holder = new ImageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        ImageItem item = (ImageItem) getItem(position);
        String imggUrl;
        if (UrlUtils.isNetworkUrl(item.url)) {
            imggUrl = item.url;
        } else {
            imggUrl = ImageDownloader.Scheme.FILE.wrap(item.url);
        }
        // The image view's tag holds the URL it last loaded. A recycled row showing the same image
        // is not reloaded, which avoids a flash of the placeholder. A row given a new URL loads it
        // and updates the tag.
        if (holder.imageView.getTag() == null || !holder.imageView.getTag().equals(imggUrl)) {
            imageLoader.displayImage(imggUrl, holder.imageView);
            holder.imageView.setTag(imggUrl);
        }
        // Status 1 is uploading, 2 is failed, and 3 is succeeded. Any other value hides the label
        // and progress bar.
        switch (item.status) {
            case 1:
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText("上传中");
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText("上传失败");
                holder.progressBar.setVisibility(View.GONE);
                break;
            case 3:
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText("上传成功");
                holder.progressBar.setVisibility(View.GONE);
                break;
            default:
                holder.statusView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Caches the three child views so findViewById runs only when a row is inflated.
     */
    static class ImageViewHolder {
        ProgressBar progressBar;
        ImageView imageView;
        TextView statusView;

        public ImageViewHolder(View rootView) {
            this.imageView = (ImageView) rootView.findViewById(R.id.image_view);
            statusView = (TextView) rootView.findViewById(R.id.progress_text_view);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        }
    }

    private ImageItemListener listener;

    public ImageItemListener getListener() {
        return listener;
    }

    public void setListener(ImageItemListener listener) {
        this.listener = listener;
    }

    public interface ImageItemListener {
        void onImageItemClicked(ImageItem item);
    }
}
