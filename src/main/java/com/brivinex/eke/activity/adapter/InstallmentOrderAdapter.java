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
import com.brivinex.eke.activity.model.vo.installmentOrder.InstallmentOrder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstallmentOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String logTag = OrderListAdapter.class.getSimpleName();
    private final static Long maxCount = 8L;
    private Context context;
    private LayoutInflater inflater;
    private List<InstallmentOrder> orders;
    private ImageLoader imageLoader;
    private OnItemClickListener itemClickListener;
    private int displayMode = 0;  //0 显示总价、门店和贷款状态，1 不显示

    private Set<String> permissions = new HashSet<String>();

    private String phoneLabel;
    private String orderNumberLabel;
    private String totalPriceLabel;
    private String loanPriceLabel;
    private String storeLabel;
    private String loanStateLabel;
    private int avatarWidth;

    public InstallmentOrderAdapter(Context context, List<InstallmentOrder> orders) {
        this.context = context;
        this.orders = orders;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        phoneLabel = this.context.getString(R.string.customer_phone);
        orderNumberLabel = this.context.getString(R.string.order_number);
        totalPriceLabel = this.context.getString(R.string.total_price);
        loanPriceLabel = this.context.getString(R.string.loan_price);
        storeLabel = this.context.getString(R.string.handle_vehicle_store);
        loanStateLabel = this.context.getString(R.string.loan_state);
        PrivilegeHelper.applyUserPrivileges(this.context, permissions);
        this.avatarWidth = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.item_order_list_detail, viewGroup, false);
        final OrderViewHolder holder = new OrderViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        InstallmentOrder order = orders.get(position);
        OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
        StringBuilder messageBuilder = new StringBuilder(96);

        if (order != null) {
            this.imageLoader.displayImage(order.getHeadUrl(), orderViewHolder.avatarImage, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
            orderViewHolder.nameText.setText(CommonUtils.nullToEmpty(order.getReceivePersonName()));
            if (order.getOrderTime() != null) {
                orderViewHolder.timeText.setText(DateUtils.formatDateTime(order.getOrderTime()));
            }

            orderViewHolder.statusText.setText(CommonUtils.getInstallmentStatusText(order.getInstallmentStatus()));
            messageBuilder.append(String.format(phoneLabel, CommonUtils.nullToEmpty(order.getReceiveMobile()))).append("\n");
            messageBuilder.append(String.format(orderNumberLabel, CommonUtils.nullToEmpty(order.getOrderCode()))).append("\n");

            if (displayMode == 0) {
                messageBuilder.append(String.format(totalPriceLabel, CommonUtils.formatDecimalFloat(order.getTotalPrice().longValue()))).append("\n");
            }

            if (order.getLoanAmount() != null) {
                messageBuilder.append(String.format(loanPriceLabel, CommonUtils.formatDecimalFloat(order.getLoanAmount().longValue()))).append("\n");
            } else {
                messageBuilder.append(String.format(loanPriceLabel, CommonUtils.formatDecimalFloat(0.0f))).append("\n");
            }

            if (displayMode == 0) {
                messageBuilder.append(String.format(this.storeLabel, CommonUtils.nullToEmpty(order.getStoreName()))).append("\n");
                messageBuilder.append(String.format(this.loanStateLabel, CommonUtils.getRepaymentStatusText(order.getRepaymentStatus()))).append("\n");
                orderViewHolder.detailImage.setVisibility(View.VISIBLE);
                orderViewHolder.storeDetailImage.setVisibility(View.GONE);
                this.imageLoader.displayImage(order.getCarUrl(), orderViewHolder.detailImage);
            } else {
                orderViewHolder.detailImage.setVisibility(View.GONE);
                orderViewHolder.storeDetailImage.setVisibility(View.VISIBLE);
                this.imageLoader.displayImage(order.getCarUrl(), orderViewHolder.storeDetailImage);
            }
        }

        orderViewHolder.detailText.setText(messageBuilder.toString());
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarImage;
        private TextView nameText;
        private TextView timeText;
        private TextView statusText;
        private TextView detailText;
        private ImageView detailImage;
        private ImageView storeDetailImage;

        public OrderViewHolder(View view) {
            super(view);
            avatarImage = (ImageView) view.findViewById(R.id.user_icon_iv);
            nameText = (TextView) view.findViewById(R.id.user_name_tv);
            timeText = (TextView) view.findViewById(R.id.order_time_tv);
            statusText = (TextView) view.findViewById(R.id.order_status_tv);
            detailText = (TextView) view.findViewById(R.id.order_detail_tv);
            detailImage = (ImageView) view.findViewById(R.id.order_detail_iv);
            storeDetailImage = (ImageView) view.findViewById(R.id.store_order_detail_iv);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
