/*
 * Shows a list of discount campaign records, one row per MarketingDiscountVo, with store name,
 * creation time, a status line and a multi-line detail text. The constructor loads six
 * format-string labels once, and onBindViewHolder fills each label with one value to build the
 * detail text. It also shows a product thumbnail, loaded asynchronously by Universal Image Loader
 * from the record's first stock entry. Row clicks go to the OnItemClickListener with the position
 * read at click time. The records list is kept by reference, so the row count follows whatever
 * that list holds.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.model.vo.ActivityStock;
import com.brivinex.eke.activity.model.vo.DiscountVehicleType;
import com.brivinex.eke.activity.model.vo.MarketingDiscount;
import com.brivinex.eke.activity.model.vo.MarketingDiscountVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = OrderListAdapter.class.getSimpleName();
    private static final Long DEFAULT_LIMIT = 8L;

    private Context context;
    private List<MarketingDiscountVo> records;
    private Set<String> permissions;
    private LayoutInflater inflater;
    private OnItemClickListener clickListener;
    private ImageLoader imageLoader;
    private int avatarSize;

    private String numberLabel;
    private String priceLabel;
    private String titleLabel;
    private String startTimeLabel;
    private String endTimeLabel;
    private String vehicleLabel;

    /**
     * Each label is used with String.format and one argument. Loading the labels here saves a
     * resource lookup on every bind.
     */
    public ActivityRecordAdapter(Context context, List<MarketingDiscountVo> records) {
        permissions = new HashSet<String>();
        this.context = context;
        this.records = records;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.numberLabel = this.context.getString(R.string.activity_number);
        this.priceLabel = this.context.getString(R.string.activity_discount_price);
        this.titleLabel = this.context.getString(R.string.activity_title);
        this.startTimeLabel = this.context.getString(R.string.activity_start_time);
        this.endTimeLabel = this.context.getString(R.string.activity_end_time);
        this.vehicleLabel = this.context.getString(R.string.activity_vehicle);
        // Fills permissions through PrivilegeHelper with the current context; nothing else in this
        // class reads the set.
        PrivilegeHelper.applyUserPrivileges(this.context, permissions);
        avatarSize = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot as false applies the parent's layout params but leaves attaching
        // the view to RecyclerView.
        View itemView = inflater.inflate(R.layout.item_activity_record_list_detail, parent, false);
        final RecordViewHolder holder = new RecordViewHolder(itemView);
        // The listener is installed once per created holder. It reads getAdapterPosition at click
        // time, so the position stays correct after items shift, and it is
        // RecyclerView.NO_POSITION while the holder is being removed. With no listener set, clicks
        // do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    int position = holder.getAdapterPosition();
                    clickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // For a null record or null discount, the name, time and status setters are skipped, so
        // those views keep what the recycled holder showed last. Only the detail text and the
        // image are reset on every bind.
        MarketingDiscountVo info = records.get(position);
        RecordViewHolder orderHolder = (RecordViewHolder) holder;
        // The capacity of 96 is only an initial size; the builder grows if the appended lines are
        // longer.
        StringBuilder orderDetail = new StringBuilder(96);

        if (info != null) {
            MarketingDiscount order = info.getMarketingDiscount();
            if (order != null) {
                orderHolder.userNameView.setText(order.getStoreName());
                // The Long timestamps here and in the start and end lines are unboxed with
                // longValue, so each must be non-null when a discount is present.
                orderHolder.orderTimeView.setText(DateUtils.formatDateTime(order.getDiscountNnewdate().longValue()));
                // Discount type 6 takes color_f and every other type takes dominant_color. The
                // same type value also picks the status text.
                if (order.getDiscountType() == 6) {
                    orderHolder.statusView.setTextColor(context.getResources().getColor(R.color.color_f));
                } else {
                    orderHolder.statusView.setTextColor(context.getResources().getColor(R.color.dominant_color));
                }
                orderHolder.statusView.setText(CommonUtils.getRefundStatusText(order.getDiscountType()));

                // Each appended line ends with a newline, the last one included. A full discount
                // yields five lines (number, title, start, end, price) before the optional vehicle
                // line.
                orderDetail.append(String.format(numberLabel, order.getDiscountId())).append("\n");
                orderDetail.append(String.format(titleLabel, CommonUtils.nullToEmpty(order.getDiscountName()))).append("\n");
                orderDetail.append(String.format(startTimeLabel, DateUtils.formatDate(order.getDiscountStartTime().longValue()))).append("\n");
                orderDetail.append(String.format(endTimeLabel, DateUtils.formatDate(order.getDiscountEndTime().longValue()))).append("\n");
                orderDetail.append(String.format(priceLabel, CommonUtils.formatDecimalFloat(order.getDiscountAmount()))).append("\n");
            }
        }
        // The vehicle line depends only on the record, not on the discount. A record with a null
        // discount can therefore show just this line. Only the first vehicle type is used.
        if (info != null) {
            List<DiscountVehicleType> vehicle = info.getDiscountVehicleTypeList();
            if (vehicle != null && vehicle.size() > 0) {
                DiscountVehicleType carOwner = vehicle.get(0);
                orderDetail.append(String.format(vehicleLabel, CommonUtils.nullToEmpty(carOwner.getTypesName()))).append("\n");
            }
        }
        // Cancelling the pending display task keeps an earlier asynchronous load for this recycled
        // ImageView from landing on the row now being bound.
        imageLoader.cancelDisplayTask(orderHolder.detailImage);
        orderHolder.detailImage.setImageDrawable(null);
        orderHolder.detailImage.setVisibility(View.GONE);
        if (info != null) {
            List<ActivityStock> stock = info.getStockList();
            if (stock != null && stock.size() > 0) {
                // The image is hidden on every bind and made visible only for a record with stock
                // entries.
                orderHolder.detailImage.setVisibility(View.VISIBLE);
                // The URL comes from the first stock entry's picture and a pixel size read from
                // small_product_image_size.
                String productImage = CommonUtils.toImageUrl(stock.get(0).getProductPicUrl(), CommonUtils.dimenPixels(context, R.dimen.small_product_image_size));
                imageLoader.displayImage(productImage, orderHolder.detailImage, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
            }
        }
        // Set on every bind, so a record that appended nothing clears the previous row's text.
        orderHolder.detailView.setText(orderDetail.toString());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return records == null ? 0 : records.size();
    }

    /**
     * Can be set after holders exist, because each click handler reads this field when the click
     * happens.
     */
    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Looks up its views once, so binding only sets text, color and image.
     */
    public static class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView userNameView;
        private TextView orderTimeView;
        private TextView statusView;
        private TextView detailView;
        private ImageView detailImage;

        public RecordViewHolder(View itemView) {
            super(itemView);
            userNameView = (TextView) itemView.findViewById(R.id.user_name_tv);
            orderTimeView = (TextView) itemView.findViewById(R.id.order_time_tv);
            statusView = (TextView) itemView.findViewById(R.id.order_status_tv);
            detailView = (TextView) itemView.findViewById(R.id.order_detail_tv);
            detailImage = (ImageView) itemView.findViewById(R.id.order_detail_iv);
        }
    }
}
