/*
 * Lists order remarks in a ListView, showing each one's author name, formatted creation time,
 * author avatar and content. Rows are recycled: a new row gets a MemoViewHolder stored in its tag,
 * and a recycled row reuses that holder. Avatars load through the ImageLoader passed in.
 */
package com.brivinex.eke.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.OrderRemarkVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.List;

public class OrderMemoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OrderRemarkVo> memoList;
	private ImageLoader imageLoader;
	
	public OrderMemoAdapter(Context context
			, List<OrderRemarkVo> memoList
			, ImageLoader imageLoader) {

		this.inflater = LayoutInflater.from(context);
		this.memoList = memoList;
		this.imageLoader = imageLoader;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, which keeps the framework from calling getView or getItem.
		return memoList == null ? 0 : memoList.size();
	}

	@Override
	public Object getItem(int position) {
		return (OrderRemarkVo) getRemark(position);
	}

	public OrderRemarkVo getRemark(int position) {
		return memoList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell remarks apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemoViewHolder holder;
		if (convertView != null) {
			holder = (MemoViewHolder) convertView.getTag();
		} else {
			 holder = new MemoViewHolder();
             // Inflating with a null parent ignores the layout's root layout_* attributes, which
             // is the warning suppressed above.
             convertView = inflater.inflate(R.layout.item_order_memo_list_view, null);
             holder.nameText = (TextView) convertView.findViewById(R.id.name_text_view);
             holder.timeText = (TextView) convertView.findViewById(R.id.time_text_view);
             holder.contentText = (TextView) convertView.findViewById(R.id.content_text_view);
             holder.headImage = (ImageView) convertView.findViewById(R.id.head_image_view);
             convertView.setTag(holder);
		}
		OrderRemarkVo orderRemarkVo = memoList.get(position);
		// A null remark skips binding, leaving the row's views as they were.
		if (orderRemarkVo != null) {
			holder.nameText.setText(orderRemarkVo.getRemarkPersonName());
			holder.timeText.setText(DateUtils.formatDateTime(orderRemarkVo.getGmtCreate()));
			imageLoader.displayImage(orderRemarkVo.getRemarkPersonAvatar(), holder.headImage);
			holder.contentText.setText(orderRemarkVo.getRemarkContent());
		}
		return convertView;
	}
	
	class MemoViewHolder {
		TextView nameText;
		TextView timeText;
		TextView contentText;
		ImageView headImage;
	}

}
