/*
 * Binds marketing discount records into RecyclerView rows that show the store name, the record
 * time, a pay-status label and a multi-line detail block built from localized format strings.
 * Labels are loaded once in the constructor. A single OnItemActionListener receives whole-row
 * clicks and clicks on the left menu button, which is visible only for records of type 0.
 * DiscountViewHolder looks up the row views once per holder.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.model.vo.DiscountVehicleType;
import com.brivinex.eke.activity.model.vo.MarketingDiscount;
import com.brivinex.eke.activity.model.vo.MarketingDiscountVo;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.DateUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MarketingDiscountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = OrderListAdapter.class.getSimpleName();

    private static final Long DEFAULT_PAGE_SIZE = 8L;

    /**
     * onItemUpdate comes from the left menu button, and onItemClick from a tap anywhere on the
     * row.
     */
    public interface OnItemActionListener {
        void onItemUpdate(int position);

        void onItemClick(View view, int position);
    }

    private List<MarketingDiscountVo> discounts;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Filled by PrivilegeHelper.applyUserPrivileges in the constructor.
     */
    private Set<String> permissions = new HashSet<>();

    private OnItemActionListener listener;

    private int avatarWidth;

    private String numberLabel;

    private String discountPriceLabel;

    private String titleLabel;

    private String startTimeLabel;

    private String endTimeLabel;

    private String vehicleLabel;

    public MarketingDiscountAdapter(Context context, List<MarketingDiscountVo> discounts) {
        this.context = context;
        this.discounts = discounts;
        this.inflater = LayoutInflater.from(context);
        // Each label is a format string with one argument slot, filled per row by String.format in
        // onBindViewHolder.
        numberLabel = this.context.getString(R.string.activity_number);
        discountPriceLabel = this.context.getString(R.string.activity_discount_price);
        titleLabel = this.context.getString(R.string.activity_title);
        startTimeLabel = this.context.getString(R.string.activity_start_time);
        endTimeLabel = this.context.getString(R.string.activity_end_time);
        vehicleLabel = this.context.getString(R.string.activity_vehicle);
        PrivilegeHelper.applyUserPrivileges(this.context, permissions);
        avatarWidth = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_discount_record_list_detail, parent, false);
        final DiscountViewHolder holder = new DiscountViewHolder(view);
        // One listener is set per created holder. The position is read at click time, so it
        // matches the row's current place after items move; getAdapterPosition returns NO_POSITION
        // (-1) while the data is changing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    int position = holder.getAdapterPosition();
                    listener.onItemClick(view, position);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarketingDiscountVo marketingDiscountVo = discounts.get(position);
        DiscountViewHolder vh = (DiscountViewHolder) holder;
        // Only the initial capacity; the builder grows if the detail text is longer.
        StringBuilder orderInfoBuffer = new StringBuilder(96);
        if (marketingDiscountVo != null) {
            MarketingDiscount discount = marketingDiscountVo.getMarketingDiscount();
            if (discount != null) {
                vh.userNameView.setText(discount.getStoreName());
                // 时间
                String orderDate = DateUtils.formatRecordTime(discount.getDiscountNnewdate());
                vh.orderTimeView.setText(orderDate);
                // status
                if (discount.getDiscountRecordType() == 0) {
                    vh.orderStatusView.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    vh.leftMenuView.setVisibility(View.VISIBLE);
                    vh.leftMenuView.setText("已付款");
                    vh.lineView.setVisibility(View.VISIBLE);
                } else {
                    vh.orderStatusView.setTextColor(context.getResources().getColor(R.color.color_f));
                    vh.leftMenuView.setVisibility(View.GONE);
                    vh.lineView.setVisibility(View.GONE);
                }
                vh.orderStatusView.setText(CommonUtils.getPayStatusText(discount.getDiscountRecordType()));
                // Every detail line ends with a newline, so the finished text has a trailing line
                // break.
                orderInfoBuffer.append(String.format(numberLabel, discount.getDiscountId())).append("\n");
                orderInfoBuffer.append(String.format(titleLabel, CommonUtils.nullToEmpty(discount.getDiscountName()))).append("\n");
                orderInfoBuffer.append(String.format(startTimeLabel, DateUtils.formatPeriodTime(discount.getDiscountStartTime()))).append("\n");
                orderInfoBuffer.append(String.format(endTimeLabel, DateUtils.formatPeriodTime(discount.getDiscountEndTime()))).append("\n");
                orderInfoBuffer.append(String.format(discountPriceLabel, CommonUtils.formatDecimalFloat(discount.getDiscountAmount()))).append("\n");
            }
        }
        if (marketingDiscountVo != null) {
            List<DiscountVehicleType> vehicleTypeList = marketingDiscountVo.getDiscountVehicleTypeList();
            // Only the first vehicle type is shown, and only when the list is not empty.
            if (vehicleTypeList != null) {
                if (vehicleTypeList.size() > 0) {
                    DiscountVehicleType discountVehicleType = vehicleTypeList.get(0);
                    orderInfoBuffer.append(String.format(vehicleLabel, CommonUtils.nullToEmpty(discountVehicleType.getTypesName())))
                            .append("\n");
                }
            }
        }

        // Set even when the record or its discount is null, so a recycled row gets empty or
        // vehicle-only text instead of keeping earlier details.
        vh.orderDetailView.setText(orderInfoBuffer.toString());
        // Each bind replaces the previous click listener with one that reports the position given
        // to this bind.
        vh.leftMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemUpdate(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return discounts == null ? 0 : discounts.size();
    }

    /**
     * Replaces any earlier listener; setOnItemActionListener does the same.
     */
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        setListener(listener);
    }

    /**
     * Being static, the holder keeps no reference to the adapter. The ids must exist in
     * item_discount_record_list_detail, because the views are found once here and all except the
     * line view are cast to TextView.
     */
    public static class DiscountViewHolder extends RecyclerView.ViewHolder {
        private TextView userNameView;
        private TextView orderTimeView;
        private TextView orderStatusView;
        private TextView orderDetailView;
        private TextView leftMenuView;
        private View lineView;

        public DiscountViewHolder(View itemView) {
            super(itemView);
            userNameView = (TextView) itemView.findViewById(R.id.user_name_tv);
            orderTimeView = (TextView) itemView.findViewById(R.id.order_time_tv);
            orderStatusView = (TextView) itemView.findViewById(R.id.order_status_tv);
            orderDetailView = (TextView) itemView.findViewById(R.id.order_detail_tv);
            leftMenuView = (TextView) itemView.findViewById(R.id.left_menu_tv);
            lineView = itemView.findViewById(R.id.line_btn);
        }
    }
}
