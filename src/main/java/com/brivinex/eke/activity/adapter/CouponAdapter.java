/*
 * Binds a list of CouponModel entries to coupon rows, with two behaviours chosen by the
 * constructor's mode. With mode 5, each row shows a selection image. Rows at positions below
 * selectLimit can be toggled, the choice is kept in selectedCouponId and reported through
 * OnCouponSelectListener, and later rows are drawn grey. With any other mode, the row shows a
 * details link that opens CouponDetailActivity for a result. In selection mode, call
 * setSelectLimit and setListener before rows are tapped, because the selection handler does
 * nothing without a listener.
 */
package com.brivinex.eke.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.controller.CouponDetailActivity;
import com.brivinex.eke.activity.model.vo.Coupon;
import com.brivinex.eke.activity.model.vo.CouponModel;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.DateUtils;

import java.util.List;

/**
 * The coupon list adapter.
 */
public class CouponAdapter extends BaseAdapter {
	private Activity activity;
	private Resources resources;
	private List<CouponModel> coupons;
	private LayoutInflater inflater;

	/**
	 * A value of 5 turns on selection mode in getView and in both click handlers. Any other value
	 * shows the details link and is passed to the detail screen as the "type" extra.
	 */
	private int mode;

	/**
	 * Customer coupon id of the current choice, where -1 means nothing is selected. Both click
	 * handlers reset it to -1 when the chosen row is tapped again.
	 */
	private long selectedCouponId = -1;

	/**
	 * Number of leading rows that may be selected in mode 5. It starts at 0, so until
	 * setSelectLimit is called every position satisfies position >= selectLimit, and all rows are
	 * grey and ignore taps.
	 */
	private int selectLimit;

	private static final String SELECTED_TEXT = "已选择";
	private static final String SELECT_TEXT = "选择";
	private static final String CANCEL_TEXT = "取消";

	private OnCouponSelectListener listener;

	private static final String validityFormat = "使用期限: %s-%s";

	public CouponAdapter(Activity activity, List<CouponModel> coupons, int mode) {
		this.activity = activity;
		resources = activity.getResources();
		this.coupons = coupons;
		this.inflater = LayoutInflater.from(activity);
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return coupons != null ? coupons.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getCouponModel(position);
	}

	/**
	 * Bounds-checked lookup that returns null for a null list or for a position outside 0..size-1
	 * instead of throwing.
	 */
	public CouponModel getCouponModel(int position) {
		return (coupons != null && position >= 0 && position < coupons.size()) ?
				coupons.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CouponViewHolder couponViewHolder;
		// Rows are recycled, so every property changed for one coupon must be set again for the
		// next one. The holder kept in the tag avoids repeating findViewById.
		if (convertView != null) {
			couponViewHolder = (CouponViewHolder) convertView.getTag();
		} else {
			couponViewHolder = new CouponViewHolder();
			convertView = inflater.inflate(R.layout.item_list_coupon, parent, false);
			couponViewHolder.symbol = (TextView) convertView.findViewById(R.id.tv_money_symbol);
			couponViewHolder.discount = (TextView) convertView.findViewById(R.id.tv_coupon_discount);
			couponViewHolder.condition = (TextView) convertView.findViewById(R.id.tv_discount_condition);
            couponViewHolder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_present_icon);
			couponViewHolder.amountLayout = (LinearLayout) convertView.findViewById(R.id.discount_amount);
			couponViewHolder.type = (TextView) convertView.findViewById(R.id.discount_type);
			couponViewHolder.name = (TextView) convertView.findViewById(R.id.discount_name);
			couponViewHolder.timeLimit = (TextView) convertView.findViewById(R.id.discount_time_limit);
			couponViewHolder.details = (TextView) convertView.findViewById(R.id.tv_view_details);
			couponViewHolder.selectImage = (ImageView) convertView.findViewById(R.id.select_img);
			convertView.setTag(couponViewHolder);
		}
		CouponModel couponModel = coupons.get(position);
		final Coupon coupon = couponModel.getCoupon();
		// Takes the integer part of the order threshold by printing the number and cutting at the
		// dot: 100.0 gives "100", parsed as 100, and 99.5 gives 99.
		int activeLimit = Integer.parseInt(String.valueOf(coupon.getOrderLimitValue()).split("\\.")[0]);
		int wcouponActiveValue = Integer.parseInt(String.valueOf(coupon.getCouponValue()).split("\\.")[0]);
		String desc = "";
		// Builds the condition text. With threshold 100.0 and value 10.0, both integer parts equal
		// the originals, so desc is "满100". With threshold 99.5 the integer part 99 is smaller, so
		// the coupon_desc_full format receives the full 99.5 instead. A threshold of 0 or less
		// gives the unlimited string.
		if (activeLimit <= 0 || coupon.getOrderLimitValue() <= 0) {
			desc += resources.getString(R.string.coupon_unlimited);
		} else {
			if (activeLimit < coupon.getOrderLimitValue() ||
					wcouponActiveValue < coupon.getCouponValue()){
				desc += String.format(resources.getString(R.string.coupon_desc_full), coupon.getOrderLimitValue());
			}else{
				desc += "满"+String.valueOf(activeLimit);
			}
		}
		couponViewHolder.discount.setText(String.valueOf(coupon.getCouponValue()));
		// Types 0 and 1 differ only in their label: both show the amount block and append "使用" to
		// a limited condition. Type 2 hides the amount, shows the gift icon on a yellow label and
		// appends "兑换". Any other type value sets none of these views.
		switch (coupon.getCouponType()) {
			case 0:
				couponViewHolder.type.setText(R.string.coupon_discount);
				couponViewHolder.type.setBackgroundColor(this.activity.getResources().getColor(R.color.dominant_color));
				couponViewHolder.amountLayout.setVisibility(View.VISIBLE);
				// Comparing against the unlimited text means the suffix is added only to a
				// threshold condition.
				if (!desc.equals(resources.getString(R.string.coupon_unlimited))){
					desc += "使用";
				}
				couponViewHolder.giftIcon.setVisibility(View.INVISIBLE);
				couponViewHolder.condition.setText(desc);
				break;
			case 1:
				couponViewHolder.type.setText(R.string.coupon_cash);
				couponViewHolder.type.setBackgroundColor(this.activity.getResources().getColor(R.color.dominant_color));
				couponViewHolder.amountLayout.setVisibility(View.VISIBLE);
				if (!desc.equals(resources.getString(R.string.coupon_unlimited))){
					desc += "使用";
				}
				couponViewHolder.giftIcon.setVisibility(View.INVISIBLE);
				couponViewHolder.condition.setText(desc);
				break;
			case 2:
				couponViewHolder.type.setText(R.string.coupon_present);
				couponViewHolder.type.setBackgroundColor(this.activity.getResources().getColor(R.color.yellow));
				couponViewHolder.amountLayout.setVisibility(View.INVISIBLE);
				if (!desc.equals(resources.getString(R.string.coupon_unlimited))){
					desc += "兑换";
				}
				couponViewHolder.giftIcon.setVisibility(View.VISIBLE);
				couponViewHolder.giftIcon.setImageResource(R.drawable.ic_gift);
				couponViewHolder.condition.setText(desc);
				break;
		}
		couponViewHolder.name.setText(coupon.getCouponName());
		String startTime = DateUtils.formatDate(coupon.getStartTime());
		String endTime = DateUtils.formatDate(coupon.getEndTime());
		couponViewHolder.timeLimit.setText(startTime + "-" + endTime);

		// Rows at or past selectLimit get a grey amount, label and symbol, the grey gift image and
		// no selection image. Earlier rows get the dominant colour back, and their selection image
		// is activated only when the row's customer coupon id equals selectedCouponId, so at most
		// one row shows as chosen.
		if (mode == 5) {
			couponViewHolder.details.setVisibility(View.INVISIBLE);
			if (position >= selectLimit) {
				couponViewHolder.discount.setTextColor(Color.parseColor("#D9D9D9"));
				couponViewHolder.type.setBackgroundColor(Color.parseColor("#D9D9D9"));
				couponViewHolder.symbol.setTextColor(Color.parseColor("#D9D9D9"));
				couponViewHolder.giftIcon.setImageResource(R.drawable.ic_gift_a);
				couponViewHolder.selectImage.setVisibility(View.GONE);
			} else {
				couponViewHolder.discount.setTextColor(resources.getColor(R.color.dominant_color));
				couponViewHolder.symbol.setTextColor(resources.getColor(R.color.dominant_color));
				couponViewHolder.selectImage.setVisibility(View.VISIBLE);
				couponViewHolder.selectImage.setActivated(selectedCouponId == couponModel.getCustomerCouponId());
			}
		} else {
			couponViewHolder.selectImage.setVisibility(View.GONE);
			couponViewHolder.details.setVisibility(View.VISIBLE);
			couponViewHolder.details.setText(R.string.view_detail);
		}

		// Handlers are recreated on every bind and capture this position, and the model is read
		// again from the list at click time.
		couponViewHolder.details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponModel couponModel = coupons.get(position);
				if (mode == 5) {
					if (position >= selectLimit) {
						return;
					}
					if (listener != null) {
						if (selectedCouponId == couponModel.getCustomerCouponId()) {
							selectedCouponId = -1;
							listener.onSelect(null);
						}
						notifyDataSetChanged();
					}
				} else {
					// Outside selection mode, this opens the detail screen with the mode, the row
					// position and the model. The result returns to the hosting activity under
					// request code 1021.
					Intent couponDetail = new Intent(activity,CouponDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type",mode);
					bundle.putInt("select_item",position);
					// The model is put in the bundle as Serializable; CouponModel implements it.
					bundle.putSerializable("coupon_data",coupons.get(position));
					couponDetail.putExtras(bundle);
					activity.startActivityForResult(couponDetail,1021);
				}
			}
		});
		// Toggles the choice. Tapping the chosen row clears it and reports null, while tapping
		// another row records its id and reports its model. notifyDataSetChanged then redraws
		// every row so the previous row loses its activated state. Without a listener, nothing
		// changes.
		couponViewHolder.selectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponModel couponModel = coupons.get(position);
				if (position >= selectLimit) {
					return;
				}
				if (listener != null) {
					if (selectedCouponId == couponModel.getCustomerCouponId()) {
						selectedCouponId = -1;
						listener.onSelect(null);
					} else {
						selectedCouponId = couponModel.getCustomerCouponId();
						listener.onSelect(couponModel);
					}
					notifyDataSetChanged();

				}
			}
		});

		return convertView;
	}

	/**
	 * Builds the validity line by formatting the coupon's start and end dates with DateUtils and
	 * placing them into validityFormat.
	 */
	private String formatValidity(Context context, CouponModel couponModel) {
		String start = DateUtils.formatDate(couponModel.getCoupon().getStartTime());
		String end = DateUtils.formatDate(couponModel.getCoupon().getEndTime());
		return String.format(validityFormat, start, end);
	}

	/**
	 * Caches a row's child views and is stored as the row's tag when the row is inflated.
	 */
	class CouponViewHolder {
		private TextView symbol;
		private TextView discount;
		private TextView condition;
		private ImageView giftIcon;
		private LinearLayout amountLayout;
		private TextView type;
		private TextView name;
		private TextView timeLimit;
		private TextView details;
		private ImageView selectImage;
	}

	/**
	 * Returns a rounded-rectangle drawable whose corner radii come from dimension resources and
	 * whose fill is the parsed colour string. Color.parseColor throws IllegalArgumentException on
	 * an unknown colour.
	 */
	private Drawable createBackground(String color) {
		ShapeDrawable shapeDrawable = new ShapeDrawable();
		float topLeftRadius = activity.getResources().getDimension(R.dimen.coupon_top_left_radius);
		float topRightRadius = activity.getResources().getDimension(R.dimen.coupon_top_right_radius);
		float bottomRightRadius = activity.getResources().getDimension(R.dimen.coupon_bottom_right_radius);
		float bottomLeftRadius = activity.getResources().getDimension(R.dimen.coupon_bottom_left_radius);
		float[] outerRadius = new float[]{topLeftRadius, topRightRadius,
				topRightRadius, topRightRadius,
				bottomRightRadius, bottomRightRadius,
				bottomLeftRadius, bottomLeftRadius
		};
		shapeDrawable.setShape(new RoundRectShape(outerRadius, null, null));
		int backgroundColor = Color.parseColor(color);
		shapeDrawable.getPaint().setColor(backgroundColor);
		return shapeDrawable;
	}

	public long getSelectedCouponId() {
		return selectedCouponId;
	}

	public void setSelectedCouponId(long selectedCouponId) {
		this.selectedCouponId = selectedCouponId;
	}

	public OnCouponSelectListener getListener() {
		return listener;
	}

	public void setListener(OnCouponSelectListener listener) {
		this.listener = listener;
	}

	public int getSelectLimit() {
		return selectLimit;
	}

	public void setSelectLimit(int selectLimit) {
		this.selectLimit = selectLimit;
	}

	/**
	 * Listener notified when a coupon is selected or unselected.
	 */
	public interface OnCouponSelectListener {
		/**
		 * @param couponModel The coupon selected. Will be null if unselected.
		 */
		void onSelect(CouponModel couponModel);
	}
}
