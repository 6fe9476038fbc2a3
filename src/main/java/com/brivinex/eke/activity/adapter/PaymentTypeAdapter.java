/*
 * Lists payment options and marks one of them as selected with a check icon. Each row shows the
 * icon, title and content resources of its CouponPaymentTypeInfo. The check switches between the
 * on and off drawables by comparing the row position with the selected index. That index starts at
 * 0, so the first row is checked until a caller changes it.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.CouponPaymentTypeInfo;
import com.cyvemex.activity.R;

import java.util.List;

public class PaymentTypeAdapter extends BaseAdapter {
	// 加载的PaymentTypeInfo 列表
	private List<CouponPaymentTypeInfo> types;
	private Context context;
	private int selected = 0;

	public PaymentTypeAdapter(Context context, List<CouponPaymentTypeInfo> types) {
		this.context = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		return types == null ? 0 : types.size();
	}

	@Override
	public Object getItem(int pos) {
		return types.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.coupon_payment_type_item, null);
		}
		// A holder is built on every call rather than kept in the view's tag, so the four lookups
		// run on each bind.
		PaymentViewHolder holder = new PaymentViewHolder(convertView);

		CouponPaymentTypeInfo info = types.get(pos);
		// 填充图标
		holder.iconView.setImageResource(info.iconResId);
		// 填充标题
		holder.titleText.setText(info.titleResId);
		// 填充内容
		holder.contentText.setText(info.contentResId);

		// 填充选中状态的图标
		int selectResId = selected == pos ? R.drawable.payment_check_on : R.drawable.payment_check_off;
		holder.checkView.setImageResource(selectResId);

		return convertView;
	}

	public int getSelected() {
		return selected;
	}

	/**
	 * Only stores the index. Rows show the new check icon the next time getView runs, for example
	 * after notifyDataSetChanged. An index outside the list leaves every row unchecked.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getSelectedPosition() {
		return getSelected();
	}

	/**
	 * Same stored index as setSelected, under a second name.
	 */
	public void setSelectedPosition(int selectedPosition) {
		setSelected(selectedPosition);
	}

	private static class PaymentViewHolder{
		private ImageView iconView;
		private TextView titleText;
		private TextView contentText;
		private ImageView checkView;

		public PaymentViewHolder(View v){
			iconView = (ImageView) v.findViewById(R.id.icon_iv);
			titleText = (TextView) v.findViewById(R.id.title_tv);
			contentText = (TextView) v.findViewById(R.id.content_tv);
			checkView = (ImageView) v.findViewById(R.id.select_hint_iv);
		}
	}
}
