/*
 * Fills a grid with one cell per ChatMoreGridItem, each cell showing an icon and a label. The
 * constructor keeps a reference to the list rather than a copy, and a null list gives an empty
 * grid. Cells are inflated once and then reused through a holder stored in the view tag. Icons are
 * fetched by the shared ImageLoader singleton with the CHAT_MORE display options.
 */
package com.brivinex.eke.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.model.vo.ChatMoreGridItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;

import java.util.List;

public class ChatMoreGridAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private final ImageLoader imageLoader;
	private List<ChatMoreGridItem> items;
	private Resources resources = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param items
	 */
	public ChatMoreGridAdapter(Context context,
                               List<ChatMoreGridItem> items) {

		this.items = items;
		this.imageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(context);
		this.resources = context.getResources();
	}

	@Override
	public int getCount() {
		// A null list reports zero cells, so the grid can be built before any items exist.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view gets its holder stored as the tag, while a recycled view already carries one,
		// so the lookups by id run only when a cell is first inflated.
		GridViewHolder holder = null;
		if (null == convertView) {
			holder = new GridViewHolder();
			convertView = inflater.inflate(R.layout.chat_bottom_gridview_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.chat_bottom_gridview_item_iv);
			holder.label = (TextView) convertView.findViewById(R.id.chat_bottom_gridview_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		ChatMoreGridItem item = items.get(position);
		imageLoader.displayImage(item.getIconResUrl(),
				holder.icon, ImageDisplayOptionEnum.CHAT_MORE.getImageOption());

		holder.label.setText(item.getLabelName());
		
		return convertView;
	}

	/**
	 * Caches the two child views of a cell so that getView avoids repeated findViewById calls.
	 */
	class GridViewHolder {
		ImageView icon = null;
		TextView label = null;
	}
}
