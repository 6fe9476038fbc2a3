/*
 * Shows dispatched orders in a RecyclerView, one card per AssignOrder with avatar, receiver name,
 * dispatch time, status, a multi-line detail text and a car image. The constructor reads the label
 * format strings from resources once and fills the permission set. onBindViewHolder then formats
 * each label with the order's values and joins them into one text block. Row taps and the accept
 * and assign buttons are passed to a single AssignOrderListener along with a row position. The
 * orders list is kept by reference, so callers change its contents and notify the adapter
 * themselves.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.model.vo.order.AssignOrder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AssignOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    private List<AssignOrder> orders;
    private int selectedPosition;
    private AssignOrderListener listener;

    private Set<String> permissions = new HashSet<>();
    /**
     * These are format patterns that each receive one value in onBindViewHolder. They are read
     * here once so that binding does no resource lookups.
     */
    private String customerPhoneLabel;
    private String orderNumberLabel;
    private String totalPriceLabel;
    private String loanPriceLabel;
    private String storeLabel;
    private String loanStateLabel;
    private int avatarWidth;

    public AssignOrderAdapter(Context context, List<AssignOrder> orders) {
        this.context = context;
        this.orders = orders;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.customerPhoneLabel = this.context.getString(R.string.customer_phone);
        this.orderNumberLabel = this.context.getString(R.string.order_number);
        this.totalPriceLabel = this.context.getString(R.string.total_price);
        this.loanPriceLabel = this.context.getString(R.string.loan_price);
        this.storeLabel = this.context.getString(R.string.handle_vehicle_store);
        this.loanStateLabel = this.context.getString(R.string.loan_state);
        // The user's privileges are written into permissions here, at construction time.
        PrivilegeHelper.applyUserPrivileges(this.context, permissions);
        this.avatarWidth = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click listener is attached once per inflated row rather than on every bind.
        View v = inflater.inflate(R.layout.item_order_assign_list_detail, parent, false);
        final RecyclerView.ViewHolder viewHolder = new AssignOrderViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // The position is read when the click happens, not captured, so it stays right
                    // after items move. RecyclerView gives -1 (NO_POSITION) while the holder is
                    // being removed, and that value is passed on unchanged.
                    int pos = viewHolder.getAdapterPosition();
                    listener.onItemClick(view, pos);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A null entry skips the whole block below, so only the detail text (set to an empty
        // string) and the button listeners are applied for it.
        AssignOrder item = orders.get(position);
        AssignOrderViewHolder viewholder = (AssignOrderViewHolder) holder;
        // 96 is only an initial capacity; the builder grows if the six lines are longer.
        StringBuilder sb = new StringBuilder(96);
        if (item != null) {
            imageLoader.displayImage(item.getHeadUrl(), viewholder.avatar,
                    ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());

            viewholder.userName.setText(CommonUtils.nullToEmpty(item.getReceivePersonName()));
            if (item.getGmtCreate() != null) {
                String date = DateUtils.formatDate(item.getDispatchTime());
                viewholder.orderTime.setText(date);
            }
            // The status text comes from CommonUtils for any status, while the colour and buttons
            // below react only to 2 and 3.
            viewholder.orderStatus.setText(CommonUtils.getDispatchStatusText(item.getDispatchStatus()));
            // Status 2 shows the accept button. Status 3 shows either the assign button
            // (isDispatch 0) or the assigned sales name. For any other status all three are hidden.
            if (item.getDispatchStatus() == 2) {
                viewholder.orderStatus.setTextColor(context.getResources().getColor(R.color.dominant_color));
                viewholder.acceptOrder.setVisibility(View.VISIBLE);
                viewholder.assignSales.setVisibility(View.GONE);
                viewholder.saleName.setVisibility(View.GONE);
            } else if (item.getDispatchStatus() == 3) {
                viewholder.orderStatus.setTextColor(context.getResources().getColor(R.color.black));

                if(item.getIsDispatch() == 0){//是否可以分配销售
                    viewholder.acceptOrder.setVisibility(View.GONE);
                    viewholder.assignSales.setVisibility(View.VISIBLE);
                    viewholder.saleName.setVisibility(View.GONE);
                }else {
                    viewholder.acceptOrder.setVisibility(View.GONE);
                    viewholder.assignSales.setVisibility(View.GONE);
                    viewholder.saleName.setVisibility(View.VISIBLE);
                    viewholder.saleName.setText(CommonUtils.nullToEmpty(item.getAppointSalesname()));
                }
            } else {
                viewholder.acceptOrder.setVisibility(View.GONE);
                viewholder.assignSales.setVisibility(View.GONE);
                viewholder.saleName.setVisibility(View.GONE);
            }

            // Each of the six lines ends with "\n": phone, order number, total price, loan, store,
            // loan state. The final text therefore ends with a trailing newline.
            String customerPhoneText = String.format(customerPhoneLabel, CommonUtils.nullToEmpty(item.getReceiveMobile()));
            sb.append(customerPhoneText).append("\n");
            String orderNumberText = String.format(orderNumberLabel, CommonUtils.nullToEmpty(item.getOrderCode()));
            sb.append(orderNumberText).append("\n");

            // A null price is shown as a formatted 0.0F, so the total-price line always appears.
            // The loan line below follows the same rule.
            if (item.getTotalPrice() != null) {
                String totalPriceText = String.format(totalPriceLabel, CommonUtils.formatDecimalFloat(item.getTotalPrice()));
                sb.append(totalPriceText).append("\n");
            } else {
                String totalPriceText = String.format(totalPriceLabel, CommonUtils.formatDecimalFloat(0.0F));
                sb.append(totalPriceText).append("\n");
            }

            if (item.getLoanPayment() != null) {
                String loanPriceText = String.format(loanPriceLabel, CommonUtils.formatDecimalFloat(item.getLoanPayment()));
                sb.append(loanPriceText).append("\n");
            } else {
                String loanPriceText = String.format(loanPriceLabel, CommonUtils.formatDecimalFloat(0.0F));
                sb.append(loanPriceText).append("\n");
            }

            String storeInfoText = String.format(storeLabel, CommonUtils.nullToEmpty(item.getStoreName()));
            sb.append(storeInfoText).append("\n");
            String loanStateText = String.format(loanStateLabel, CommonUtils.getOverdueStatusText(item.getRepaymentStatus()));
            sb.append(loanStateText).append("\n");

            // Visibility is set back on every bind so that a recycled row always shows the car
            // image slot.
            viewholder.orderDetailImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getCarUrl(), viewholder.orderDetailImage);

        }

        // This runs for null items too, which clears any text left from a recycled row.
        viewholder.orderDetail.setText(sb.toString());
        // These listeners are rebuilt on every bind and capture the position at bind time, unlike
        // the row click. The listener is called without a null check, so setListener has to be
        // called before these buttons can be pressed.
        viewholder.acceptOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAcceptOrderClick(position);
            }
        });

        viewholder.assignSales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAssignSaleClick(position);
            }
        });

        // The store-manager check runs on every bind, so the bottom menu follows the current role
        // each time a row is shown.
        if (CommonUtils.isStoreManager(context)) {
            viewholder.bottomMenu.setVisibility(View.VISIBLE);
        } else {
            viewholder.bottomMenu.setVisibility(View.GONE);
        }

    }
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return orders == null ? 0 : orders.size();
    }

    public void setListener(AssignOrderListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates to setListener; both replace the same single listener.
     */
    public void setAssignOrderListener(AssignOrderListener listener) {
        setListener(listener);
    }

    /**
     * Looks up every child view once per inflated row, so binding reuses these references instead
     * of calling findViewById.
     */
    public static class AssignOrderViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView userName;
        private TextView orderTime;
        private TextView orderStatus;
        private TextView orderDetail;
        private ImageView orderDetailImage;
        private TextView acceptOrder;
        private TextView assignSales;
        private TextView saleName;
        private LinearLayout bottomMenu;

        public AssignOrderViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.user_icon_iv);
            userName = (TextView) itemView.findViewById(R.id.user_name_tv);
            orderTime = (TextView) itemView.findViewById(R.id.order_time_tv);
            orderStatus = (TextView) itemView.findViewById(R.id.order_status_tv);
            orderDetail = (TextView) itemView.findViewById(R.id.order_detail_tv);
            orderDetailImage = (ImageView) itemView.findViewById(R.id.order_detail_iv);
            acceptOrder = (TextView) itemView.findViewById(R.id.accept_order_tv);
            assignSales = (TextView) itemView.findViewById(R.id.assign_sales_tv);
            saleName = (TextView) itemView.findViewById(R.id.sale_name_tv);
            bottomMenu = (LinearLayout) itemView.findViewById(R.id.bottom_menu_ll);
        }
    }

    /**
     * Each callback receives an adapter position that indexes the orders list.
     */
    public interface AssignOrderListener {

        void onAcceptOrderClick(int position);

        void onAssignSaleClick(int position);

        void onItemClick(View view, int position);
    }
}
