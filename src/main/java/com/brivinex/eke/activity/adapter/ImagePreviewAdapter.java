/*
 * Shows each ImageItem's local thumbnail in a RecyclerView, loaded through the ImageLoader passed
 * in. onCreateViewHolder and onBindViewHolder hand off to the public createHolder and bindHolder.
 * A null list gives zero rows, and the list is held by reference.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivinex.eke.activity.model.vo.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cyvemex.activity.R;

import java.util.List;

/**
 * The adapter of the bottom image preview
 */
public class ImagePreviewAdapter extends RecyclerView.Adapter {

	private List<ImageItem> items;
	private Context context;
	private ImageLoader imageLoader;

	public ImagePreviewAdapter(Context context, ImageLoader imageLoader, List<ImageItem> items) {
		this.items = items;
		this.context = context;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((PreviewViewHolder) holder, position);
	}

	/**
	 * The thumbnail view is looked up here, not in the holder's constructor, so a
	 * PreviewViewHolder built any other way has a null thumbnail.
	 */
	public PreviewViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_image_preview, parent, false);
        PreviewViewHolder holder = new PreviewViewHolder(view);
        holder.thumbnail = (ImageView) view.findViewById(R.id.picture_image_view);

		return holder;
	}

	public void bindHolder(final PreviewViewHolder holder, int position) {
        ImageItem item = items.get(position);

        String thumbnailPath = item.thumbnailPath;

		// Wrapping turns the local path into the file-scheme URI that ImageLoader expects.
		String thumbPath = ImageDownloader.Scheme.FILE.wrap(thumbnailPath);

		// The flag is ued to reduce the reloading of the pic for the holder
		if (holder.thumbnail.getTag() == null || !holder.thumbnail.getTag().equals(thumbPath)) {
			imageLoader.displayImage(thumbPath, holder.thumbnail);
			holder.thumbnail.setTag(thumbPath);
		}
	}

	/**
	 * Holder whose single view is filled in by createHolder.
	 */
	public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public PreviewViewHolder(View itemView) {
            super(itemView);
        }
    }
}
