/*
 * Shows each SalesCouponVo as a coupon row with its value, a usage condition, a type label, its
 * name, the validity period and the remaining count. A details link on each row reports clicks to
 * an OnCouponDetailClickListener. getView first builds the condition text from the order limit.
 * The coupon type then sets the label colour, chooses whether the amount or a gift icon shows, and
 * picks the suffix added to the condition. The listener field is read when a click happens, so it
 * can be set after the rows are drawn.
 */
package com.brivinex.eke.activity.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.Coupon;
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.DateUtils;

import java.util.List;

public class CouponListAdapter2 extends BaseAdapter {

	private List<SalesCouponVo> coupons;
	private LayoutInflater inflater;
    private Activity activity;
    private Resources resources;

    private OnCouponDetailClickListener listener;

    @Override
    public Object getItem(int position) {
        // Delegates to getCoupon, so an out-of-range position gives null instead of an exception.
        return this.getCoupon(position);
    }

    public CouponListAdapter2(Activity activity, List<SalesCouponVo> coupons) {
        super();
        this.activity = activity;
        this.resources = activity.getResources();
        this.coupons = coupons;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return coupons != null ? coupons.size() : 0;
    }

    public SalesCouponVo getCoupon(int position) {
        // A null list, a negative position or one past the end all return null.
        if (coupons != null && position >= 0 && position < coupons.size()) {
            return coupons.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        // A reused view is expected to carry the holder that was attached when it was first
        // inflated below.
        if (convertView != null) {
            holder = (CouponViewHolder) convertView.getTag();
        } else {
            holder = new CouponViewHolder();
            convertView = inflater.inflate(R.layout.item_list_coupon, parent, false);

            holder.discountValueText = (TextView) convertView.findViewById(R.id.tv_coupon_discount);
            holder.conditionText = (TextView) convertView.findViewById(R.id.tv_discount_condition);
            holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_present_icon);
            holder.amountLayout = (LinearLayout) convertView.findViewById(R.id.discount_amount);

            holder.typeText = (TextView) convertView.findViewById(R.id.discount_type);
            holder.nameText = (TextView) convertView.findViewById(R.id.discount_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.discount_time_limit);
            holder.residueText = (TextView) convertView.findViewById(R.id.tv_coupon_residue);
            holder.detailsText = (TextView) convertView.findViewById(R.id.tv_view_details);

            convertView.setTag(holder);
        }

        Coupon coupon = coupons.get(position).getCoupon();
        // Each value is cut to its integer part by taking the text before the first dot, so 99.5
        // becomes 99 and 100.0 becomes 100.
        int orderValueint = Integer.parseInt(String.valueOf(coupon.getOrderLimitValue()).split("\\.")[0]);
        int couponValueint = Integer.parseInt(String.valueOf(coupon.getCouponValue()).split("\\.")[0]);
        String discountCondition = "";
        // A limit of zero or less means there is no minimum order, and the coupon_unlimited string
        // is shown.
        if (orderValueint <= 0 || coupon.getOrderLimitValue() <= 0) {
            discountCondition = discountCondition +  resources.getString(R.string.coupon_unlimited);
        } else {
            // If either value has a fractional part, the full limit goes into the coupon_desc_full
            // format. A limit of 99.5 gives 99 < 99.5 and takes this branch. A limit of 100.0 with
            // a value of 10.0 falls through to the literal prefix followed by "100".
            if (orderValueint < coupon.getOrderLimitValue()  || couponValueint < coupon.getCouponValue()) {
                discountCondition = discountCondition +  String.format(resources.getString(R.string.coupon_desc_full), coupon.getOrderLimitValue());
            } else {
                discountCondition = discountCondition +  "满" + String.valueOf(orderValueint);
            }
        }

        holder.discountValueText.setText(String.valueOf(coupon.getCouponValue()));

        int type = coupon.getCouponType();
        // Types other than 0, 1 and 2 set none of the label, amount, icon or condition views, so
        // those keep whatever a reused row last showed.
        switch (type) {
            case 0:   //折扣
                holder.typeText.setText(R.string.coupon_discount);
                holder.typeText.setBackgroundColor(this.activity.getResources().getColor(R.color.dominant_color));
                holder.amountLayout.setVisibility(View.VISIBLE);
                // The suffix is added only to a real limit; comparing with the unlimited string is
                // how the two cases are told apart.
                if (!discountCondition.equals(resources.getString(R.string.coupon_unlimited))) {
                    discountCondition = discountCondition + "使用";
                }
                holder.giftIcon.setVisibility(View.INVISIBLE);
                holder.conditionText.setText(discountCondition);
                break;
            case 1:             //代金
                holder.typeText.setText(R.string.coupon_cash);
                holder.typeText.setBackgroundColor(this.activity.getResources().getColor(R.color.dominant_color));
                holder.amountLayout.setVisibility(View.VISIBLE);
                if (!discountCondition.equals(resources.getString(R.string.coupon_unlimited))) {
                    discountCondition = discountCondition + "使用";
                }
                holder.giftIcon.setVisibility(View.INVISIBLE);
                holder.conditionText.setText(discountCondition);
                break;
            // Gift coupons hide the amount, show the gift icon in its place, and end their
            // condition with a different suffix from types 0 and 1.
            case 2:
                holder.typeText.setText(R.string.coupon_present);
                holder.typeText.setBackgroundColor(this.activity.getResources().getColor(R.color.yellow));
                holder.amountLayout.setVisibility(View.INVISIBLE);
                if (!discountCondition.equals(resources.getString(R.string.coupon_unlimited))) {
                    discountCondition = discountCondition + "兑换";
                }

                holder.giftIcon.setVisibility(View.VISIBLE);
                holder.giftIcon.setImageResource(R.drawable.ic_gift);
                holder.conditionText.setText(discountCondition);
                break;
        }
        holder.nameText.setText(coupon.getCouponName());
        String timeStart = DateUtils.formatDate(coupon.getStartTime());
        String timeEnd = DateUtils.formatDate(coupon.getEndTime());
        // The start and end dates are joined by a hyphen.
        holder.timeText.setText(timeStart + "-" + timeEnd);

        // The remaining count comes from the SalesCouponVo wrapper, not from the Coupon itself.
        holder.residueText.setText(String.format(resources.getString(R.string.coupon_count), coupons.get(position).getAmount()));

        holder.detailsText.setVisibility(View.VISIBLE);
        holder.detailsText.setText(R.string.view_detail);

        // A new listener is set on each bind. It captures this row's position and looks the coupon
        // up again only when clicked.
        holder.detailsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while no listener is set.
                if(listener!=null){
                    listener.onCouponClick(position, coupons.get(position));
                }
            }
        });
        return convertView;
    }

    public OnCouponDetailClickListener getListener() {
        return listener;
    }

    public void setListener(OnCouponDetailClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a rounded rectangle in the given colour. The radii array holds x/y pairs for the
     * top-left, top-right, bottom-right and bottom-left corners, so the top corners use the r1
     * dimension and the bottom corners use r1 plus 2 pixels.
     */
    private Drawable createRoundDrawable(int color) {
        ShapeDrawable shape = new ShapeDrawable();
        float r1 = activity.getResources().getDimension(R.dimen.coupon_top_left_radius);
        float r2 = r1 + 2;
        shape.setShape(new RoundRectShape(
                new float[] {r1,r1,r1,r1,r2,r2,r2,r2}, null, null));
        shape.getPaint().setColor(color);
        return shape;
    }

    /**
     * Receives the row position and its SalesCouponVo when that row's details text is clicked.
     */
    public interface OnCouponDetailClickListener {
        public void onCouponClick(int position, SalesCouponVo vo);
    }

    /**
     * Keeps a row's views so that findViewById runs once per inflated row rather than on every
     * bind.
     */
    class CouponViewHolder {
		private TextView discountValueText;    //优惠金额
		private TextView conditionText;        //优惠使用条件

        private TextView typeText;
        private TextView nameText;
		private TextView timeText;             //使用有效期
        private TextView residueText;          //剩余优惠券数量
        private TextView detailsText;

        private ImageView giftIcon;
        private LinearLayout amountLayout;
    }
}
