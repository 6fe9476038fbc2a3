/*
 * Supplies coupon rows to a ListView from a list of SalesCouponVo, reusing row views through a
 * ViewHolder stored as the view's tag. getView builds a spending-condition line from the coupon's
 * order limit and value, styles the row by coupon kind, and fills in the name, validity range and
 * remaining count. It then wires up the details link. The couponType passed to the constructor
 * decides what that link does: for 5 it hands the coupon to the OnCouponClickListener, and
 * otherwise it opens CouponDetailActivity through the host Activity with request code 1021.
 */
package com.brivinex.eke.activity.adapter;

import android.app.Activity;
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
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {
    private Activity activity;
    private Resources resources;
    private LayoutInflater inflater;
    private OnCouponClickListener listener;

    private List<SalesCouponVo> coupons;
    /**
     * Mode of the whole list, not of a single coupon. getView compares it with 5, and it is sent
     * to the detail screen as "type".
     */
    private int couponType;

    public CouponListAdapter(Activity activity, List<SalesCouponVo> coupons, int couponType) {
        this.activity = activity;
        resources = this.activity.getResources();
        this.coupons = coupons;
        this.couponType = couponType;
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return coupons != null ? coupons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Delegates to the bounds-checked lookup, so a null list or an out-of-range position gives
        // null instead of throwing.
        return getCouponAt(position);
    }

    public SalesCouponVo getCouponAt(int position) {
        return coupons != null && position >= 0 && position < coupons.size() ? coupons.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so this adapter provides no stable ids.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its ViewHolder as a tag, set the first time the row was
        // inflated in the branch below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_coupon, parent, false);
            holder.discountValueText = (TextView) convertView.findViewById(R.id.tv_coupon_discount);
            holder.conditionText = (TextView) convertView.findViewById(R.id.tv_discount_condition);
            holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_present_icon);
            holder.amountLayout = (LinearLayout) convertView.findViewById(R.id.discount_amount);
            holder.discountTypeText = (TextView) convertView.findViewById(R.id.discount_type);
            holder.discountNameText = (TextView) convertView.findViewById(R.id.discount_name);
            holder.timeLimitText = (TextView) convertView.findViewById(R.id.discount_time_limit);
            holder.detailsText = (TextView) convertView.findViewById(R.id.tv_view_details);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_img);
            holder.residueText = (TextView) convertView.findViewById(R.id.tv_coupon_residue);
            convertView.setTag(holder);
        }

        Coupon coupon = coupons.get(position).getCoupon();

        String temp = "";
        // Takes the integer part of the limit from its decimal text. For example, a limit of 99.5
        // prints as "99.5", is split at the dot and parses to 99. The next line does the same for
        // the coupon value.
        int orderLimitValue = Integer.parseInt(String.valueOf(coupon.getOrderLimitValue()).split("\\.", 0)[0]);
        int couponValueJM = Integer.parseInt(String.valueOf(coupon.getCouponValue()).split("\\.", 0)[0]);
        // There are three cases. A non-positive limit gives the unlimited text. A limit or value
        // with a fractional part (limit 99.5, since 99 < 99.5, or value 9.9) uses the
        // coupon_desc_full format with the exact limit. A whole limit such as 200.0 becomes 满200.
        if (orderLimitValue <= 0 || coupon.getOrderLimitValue() <= 0) {
            temp += resources.getString(R.string.coupon_unlimited);
        } else if (orderLimitValue < coupon.getOrderLimitValue() || couponValueJM < coupon.getCouponValue()) {
            temp += String.format(resources.getString(R.string.coupon_desc_full), coupon.getOrderLimitValue());
        } else {
            temp += "满" + String.valueOf(orderLimitValue);
        }

        holder.discountValueText.setText(String.valueOf(coupon.getCouponValue()));
        // Kinds 0 and 1 show the amount block and add 使用 to a limited condition. Kind 2 hides the
        // amount, shows the gift icon and adds 兑换 instead. The suffix is skipped when temp equals
        // the unlimited text, so an unlimited condition appears on its own.
        switch (coupon.getCouponType()) {
            case 0: // 折扣券
                holder.discountTypeText.setText(R.string.coupon_discount);
                holder.discountTypeText.setBackgroundColor(activity.getResources().getColor(R.color.dominant_color));
                holder.amountLayout.setVisibility(View.VISIBLE);
                if (!temp.equals(resources.getString(R.string.coupon_unlimited))) {
                    temp += "使用";
                }
                holder.giftIcon.setVisibility(View.INVISIBLE);
                holder.conditionText.setText(temp);
                break;
            case 1: // 金额券
                holder.discountTypeText.setText(R.string.coupon_cash);
                holder.discountTypeText.setBackgroundColor(activity.getResources().getColor(R.color.dominant_color));
                holder.amountLayout.setVisibility(View.VISIBLE);
                if (!temp.equals(resources.getString(R.string.coupon_unlimited))) {
                    temp += "使用";
                }
                holder.giftIcon.setVisibility(View.INVISIBLE);
                holder.conditionText.setText(temp);
                break;
            case 2: // 礼品券
                holder.discountTypeText.setText(R.string.coupon_present);
                holder.discountTypeText.setBackgroundColor(activity.getResources().getColor(R.color.yellow));
                holder.amountLayout.setVisibility(View.INVISIBLE);
                if (!temp.equals(resources.getString(R.string.coupon_unlimited))) {
                    temp += "兑换";
                }
                holder.giftIcon.setVisibility(View.VISIBLE);
                holder.giftIcon.setImageResource(R.drawable.ic_gift);
                holder.conditionText.setText(temp);
                break;
        }

        holder.discountNameText.setText(coupon.getCouponName());

        // Validity is shown as start-end, with each date formatted by DateUtils.formatDate.
        String startTime = DateUtils.formatDate(coupon.getStartTime());
        String endTime = DateUtils.formatDate(coupon.getEndTime());
        holder.timeLimitText.setText(startTime + "-" + endTime);
        // The remaining count comes from the SalesCouponVo wrapper, not from the inner Coupon.
        String couponCount = String.format(resources.getString(R.string.coupon_count), coupons.get(position).getAmount());
        holder.residueText.setText(couponCount);
        // Only couponType 5 hides the select icon, and it keeps the details view visible so it can
        // reach the listener; there is no branch that sets the icon back to visible, so other types
        // rely on the layout default.
        if (couponType == 5) {
            holder.detailsText.setVisibility(View.VISIBLE);
            holder.selectIcon.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind and replaces the one left from the row's
        // previous position. It captures this call's position and looks the coupon up in the list
        // again when clicked.
        holder.detailsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalesCouponVo coupon = coupons.get(position);
                if (couponType == 5) {
                    if (listener != null) listener.onCouponClick(coupon);
                } else {
                    // The detail screen receives the list mode, the row position and the coupon as
                    // a Serializable. Its result comes back to the Activity's onActivityResult
                    // under request code 1021.
                    Intent intent = new Intent(activity, CouponDetailActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("type", couponType);
                    bundle.putInt("select_item", position);
                    bundle.putSerializable("data", coupons.get(position));

                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, 1021);
                }
            }
        });

        return convertView;
    }

    public OnCouponClickListener getClickListener() {
        return listener;
    }

    public void setOnCouponClickListener(OnCouponClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a filled ShapeDrawable with rounded corners from the coupon radius dimensions.
     * RoundRectShape reads the eight values as x/y radius pairs for top-left, top-right,
     * bottom-right and bottom-left. The null inset and inner radii give a solid shape.
     */
    private Drawable createRoundedBackground(String color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();

        float[] radius = new float[]{activity.getResources().getDimension(R.dimen.coupon_top_left_radius),
                activity.getResources().getDimension(R.dimen.coupon_top_right_radius),
                activity.getResources().getDimension(R.dimen.coupon_top_right_radius),
                activity.getResources().getDimension(R.dimen.coupon_top_right_radius),
                activity.getResources().getDimension(R.dimen.coupon_bottom_right_radius),
                activity.getResources().getDimension(R.dimen.coupon_bottom_right_radius),
                activity.getResources().getDimension(R.dimen.coupon_bottom_left_radius),
                activity.getResources().getDimension(R.dimen.coupon_bottom_left_radius)};
        shapeDrawable.setShape(new RoundRectShape(radius, null, null));

        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for text it cannot parse.
        int c = Color.parseColor(color);
        shapeDrawable.getPaint().setColor(c);

        return shapeDrawable;
    }

    /**
     * Holds the row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView discountValueText;
        private TextView conditionText;
        private TextView discountTypeText;
        private TextView discountNameText;
        private TextView timeLimitText;
        private TextView detailsText;
        private ImageView giftIcon;
        private LinearLayout amountLayout;
        private ImageView selectIcon;
        private TextView residueText;

    }

    /**
     * Called with the row's SalesCouponVo when the details view is tapped while the list mode is
     * 5.
     */
    public interface OnCouponClickListener {
        void onCouponClick(SalesCouponVo coupon);
    }

}
