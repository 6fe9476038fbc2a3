/*
 * Lists sales entries with an avatar, a name, a phone number and a checkbox-style status icon. The
 * constructor fixes the loader's display options and takes a target image height from a dimension
 * resource. The options cover placeholders for empty, failed and loading images, memory and disk
 * caching, RGB_565 bitmaps and exact stretched scaling. Tapping a row sets that entry's status to
 * 1, which getView renders as a checked box, and then notifies an optional listener with the entry
 * and its position. The adapter does not refresh itself after a tap.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.SalesStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cyvemex.activity.R;

import java.util.List;

public class SalesStatusAdapter extends BaseAdapter {

	private List<SalesStatus> statuses;
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions displayOptions;
	private int imageHeight = 0;
	private OnStatusClickListener listener;

	public SalesStatusAdapter(Context context, List<SalesStatus> statuses,
			ImageLoader imageLoader) {
		this.statuses = statuses;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
				.showImageOnLoading(R.drawable.ic_loading).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		this.imageHeight = CommonUtils.dimenPixels(context,
				R.dimen.large_image_height);
	}

	@Override
	public boolean isEmpty() {
		// Always reports non-empty, so a list's empty view is not shown even with zero entries.
		return false;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return statuses != null ? statuses.size() : 0;
	}

	@Override
	public Object getItem(int location) {
		return getStatusAt(location);
	}

	public SalesStatus getStatusAt(int location) {
		// Returns null instead of throwing when the list is null or the position is out of range.
		return statuses != null && location >= 0 && location < statuses.size() ? statuses
				.get(location) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Indexes directly, unlike getStatusAt; the list asks only for positions below getCount.
		final SalesStatus status = statuses.get(position);
		SalesStatusViewHolder holder = null;
		if (convertView != null) {
			holder = (SalesStatusViewHolder) convertView.getTag();
		} else {
			holder = new SalesStatusViewHolder();
			convertView = inflater.inflate(
					R.layout.item_select_default_guide_list, parent, false);
			holder.headerImage = (ImageView) convertView
					.findViewById(R.id.header_image_view);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.name_text_view);
			holder.phoneText = (TextView) convertView
					.findViewById(R.id.phone_text_view);
			holder.statusImage = (ImageView) convertView
					.findViewById(R.id.status_image_view);
			convertView.setTag(holder);
		}
		// Rebound on every call so recycled rows act on their current item
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared entry is changed in place, so the new status persists through
				// recycling and shows on the next redraw.
				status.setStatus(1);
				if (listener != null) {
					listener.onStatusClick(status, position);
				}
			}

		});

		if (status != null) {
			String imageUrl = status.getAvatar();
			// A row with no avatar is handed to the loader as empty, so it shows the empty image
			// instead of whatever the recycled view last held.
			if (!TextUtils.isEmpty(imageUrl)) {
				// Rewritten to a resized URL using the pixel height read in the constructor.
				imageUrl = CommonUtils.toResizedImageUrl(imageUrl, imageHeight);
			}
			imageLoader.displayImage(imageUrl, holder.headerImage,
					this.displayOptions);
			holder.nameText.setText(TextUtils.isEmpty(status.getName()) ? ""
					: status.getName());
			holder.phoneText
					.setText(TextUtils.isEmpty(status.getPhone()) ? ""
							: status.getPhone());
			// A status of 0 shows an empty box; any other value shows a checked box.
			if (status.getStatus() == 0) {
				holder.statusImage
						.setImageResource(R.drawable.ic_toggle_check_box_outline);
			} else {
				holder.statusImage.setImageResource(R.drawable.ic_toggle_check_box);
			}
		} else {
			// A null entry still loads a built-in drawable into the avatar, replacing the recycled
			// image; the name, phone and status views keep their old content.
			imageLoader.displayImage("drawable://2130838071",
					holder.headerImage, this.displayOptions);
		}
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter; each is filled once per inflated row
	 * and reached again through the view tag.
	 */
	static class SalesStatusViewHolder {
		private ImageView headerImage;
		private TextView nameText;
		private TextView phoneText;
		private ImageView statusImage;
	}

	public OnStatusClickListener getListener() {
		return listener;
	}

	public void setListener(OnStatusClickListener listener) {
		this.listener = listener;
	}

	public interface OnStatusClickListener {
		void onStatusClick(SalesStatus selectedStatus, int position);
	}
}
