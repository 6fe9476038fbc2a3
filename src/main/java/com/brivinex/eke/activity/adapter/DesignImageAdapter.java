/*
 * Shows design images as square cells whose side is a third of the width passed to the
 * constructor. Each image is loaded through Universal Image Loader as a thumbnail of exactly that
 * size. Each cell's ImageView keeps its last URL in its tag, so binding the same image again skips
 * the reload.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivinex.eke.activity.common.util.ImageThumbnailUtils;
import com.brivinex.eke.activity.model.vo.DesignImageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cyvemex.activity.R;

import java.util.List;

public class DesignImageAdapter extends BaseAdapter {

	/**
	 * Side of each square cell in pixels; for a given size of 1080 it is 360.
	 */
	private int imageSize;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

    private LayoutInflater inflater;
	private List<DesignImageInfo> images;
    private static class DesignImageViewHolder{
        private ImageView image;
        public DesignImageViewHolder(View parentView){
            this.image = (ImageView) parentView.findViewById(R.id.inner_image_view);
        }
    }

	public DesignImageAdapter(Context context, ImageLoader imageLoader,
                              List<DesignImageInfo> infoList, int size) {
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		// One placeholder covers loading, empty and failed URLs. Images are cached in memory and
		// on disk, and RGB_565 uses 2 bytes per pixel rather than the 4 of ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_image_bg)
        .showImageForEmptyUri(R.drawable.default_image_bg)
        .showImageOnFail(R.drawable.default_image_bg)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// each cell takes a third of the given width
		imageSize = size / 3;
		this.images = infoList;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        DesignImageViewHolder viewHolder;
        // Also inflates a new view when a recycled view carries no holder tag.
        if(convertView == null || convertView.getTag() == null){
            convertView = this.inflater.inflate(
                    R.layout.design_inner_item_view, parent, false);
            viewHolder = new DesignImageViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DesignImageViewHolder)convertView.getTag();
        }
		// The row height and both sides of the image are set to imageSize so that each cell is
		// square.
		android.view.ViewGroup.LayoutParams rl = convertView.getLayoutParams();
		rl.height = imageSize;
		convertView.setLayoutParams(rl);
		rl = viewHolder.image.getLayoutParams();
		rl.height = imageSize;
		rl.width = imageSize;
		// The thumbnail is requested at the cell size in SIZE_FIXED mode, so the URL depends only
		// on the image URL and imageSize.
		String url = ImageThumbnailUtils.buildThumbnailUrl(
                images.get(position).getUrl(), imageSize, imageSize,
                ImageThumbnailUtils.ThumbnailMode.SIZE_FIXED);

		// only reload when the bound url changed
		if (viewHolder.image.getTag() == null
				|| !viewHolder.image.getTag().equals(url)) {
			imageLoader.displayImage(url, viewHolder.image,
					displayOptions);
			viewHolder.image.setTag(url);
		}
		return convertView;
	}

}
