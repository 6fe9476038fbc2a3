/*
 * Binds a RecyclerView list of external orders, one card per ExternalOrderListVo. onBindViewHolder
 * reads the order for time, code and payment, the customer for name and avatar, and the item list
 * for the first product picture and the total quantity, then writes the text lines into one detail
 * TextView. Clicks go to the single listener set through setOnItemClickListener; the handler made
 * in onCreateViewHolder reads that field at click time, so the listener may be set before or after
 * views exist.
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
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.ExtOrderItemVo;
import com.brivinex.eke.activity.model.vo.ExternalOrder;
import com.brivinex.eke.activity.model.vo.ExternalOrderListVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExtOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ExtOrderAdapter.class.getSimpleName();

    /**
     * Orders whose customer id equals this value are drawn with a fixed avatar drawable and a name
     * suffix instead of the customer's own avatar; see isServiceCustomer.
     */
    private static final Long SERVICE_CUSTOMER_ID = 8L;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Passed with the context to PrivilegeHelper.applyUserPrivileges in the constructor.
     */
    private Set<String> permissions;

    private List<ExternalOrderListVo> orders;

    private ImageLoader imageLoader;

    /**
     * Format strings loaded once: priceLabel takes the formatted yuan amount and orderCountLabel
     * the summed item quantity as its argument.
     */
    private String priceLabel;

    private String orderCountLabel;
    
    /**
     * Avatar thumbnail size in pixels, resolved once from a dimension resource and passed to
     * toJpgThumbnailUrl.
     */
    private int avatarSize;

    private OnExtOrderItemClickListener listener;

    public ExtOrderAdapter(Context context, List<ExternalOrderListVo> orders) {
        this.permissions = new HashSet<String>();
        this.context = context;
        this.orders = orders;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = ImageLoader.getInstance();
        this.priceLabel = this.context.getString(R.string.total_price);
        this.orderCountLabel = this.context.getString(R.string.total_order);
        PrivilegeHelper.applyUserPrivileges(this.context, permissions);
        this.avatarSize = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
    		final int viewType) {
        View view = inflater.inflate(R.layout.new_order_list_item_view, parent, false);
        final RecyclerView.ViewHolder holder = new OrderViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the click happens, not when the holder is made, so
                    // it still matches after inserts or removals; RecyclerView gives NO_POSITION
                    // (-1) if the item is gone but layout hasn't run yet.
                    int position = holder.getAdapterPosition();
                    listener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	ExternalOrderListVo externalOrderListVo = orders.get(position);
    	OrderViewHolder orderViewHolder = (OrderViewHolder)holder;
    	ExternalOrder externalOrder = null;
    	// Collects the detail text; lines are added only for parts that exist, e.g. a null order
    	// leaves just the quantity line, and an empty item list leaves the code and price lines
    	// ending in a newline.
    	StringBuilder orderDetailSb = new StringBuilder(96);
    	if (externalOrderListVo != null
    			&& (externalOrder = externalOrderListVo.getExternalOrder()) != null) {
            orderViewHolder.orderTime.setText(DateUtils.formatDateTime(externalOrder.getGmtCreate()));
            orderDetailSb.append(context.getString(R.string.order_detail_no)).append(":").append(externalOrder.getExtOrderCode()).append("\n");
            orderDetailSb.append(String.format(priceLabel, CommonUtils.formatYuanValue(externalOrder.getPayment()))).append("\n");
        }

        if (externalOrderListVo != null && externalOrderListVo.getCustomer() != null) {
            CustomerVo customer = externalOrderListVo.getCustomer();
            // externalOrder is still null here when the order part was missing, and
            // isServiceCustomer then returns false, so the normal avatar path is taken.
            if (isServiceCustomer(externalOrder)) {
                String name = CommonUtils.getCustomerDisplayName(customer);
                orderViewHolder.userName.setText(name + "(添加服务顾问)");
                imageLoader.displayImage("drawable://" + R.drawable.wx_avatar_icon,
                        orderViewHolder.userIcon, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
            } else {
                String name = CommonUtils.getCustomerDisplayName(customer);
                orderViewHolder.userName.setText(name);
                String avatarUrl = CommonUtils.toJpgThumbnailUrl(customer.getAvatar(), avatarSize);
                imageLoader.displayImage(
                        avatarUrl,
                        orderViewHolder.userIcon, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
            }
        }

        // The item list drives the product thumbnail and the quantity line; a null or empty list
        // hides the thumbnail but keeps its space (INVISIBLE, not GONE).
        List<ExtOrderItemVo> externalOrderItemList = externalOrderListVo == null ? null : externalOrderListVo.getExternalOrderItemList();
        if (externalOrderListVo != null && externalOrderItemList != null && externalOrderItemList.size() > 0) {
    		String imageUrl = CommonUtils.toImageUrl(externalOrderItemList.get(0).getProductPicUrl(),
    				CommonUtils.dimenPixels(context, R.dimen.small_product_image_size));

    		// The URL is kept in the view tag so rebinding a recycled holder to the same product
    		// doesn't start a new load; only a different URL calls displayImage.
    		if (null == orderViewHolder.orderDetailIcon.getTag() || !orderViewHolder.orderDetailIcon.getTag().equals(imageUrl)) {
    			imageLoader.displayImage(imageUrl, orderViewHolder.orderDetailIcon);
    			orderViewHolder.orderDetailIcon.setTag(imageUrl);
			}
    		orderViewHolder.orderDetailIcon.setVisibility(View.VISIBLE);
    		// Sum of shoppingCount over all items, e.g. items with counts 2 and 3 give 5 for the
    		// count label.
    		int orderTotalNum = 0;
    		for(ExtOrderItemVo itemVo : externalOrderItemList) {
    			orderTotalNum += itemVo.getShoppingCount();
    		}
    		orderDetailSb.append(String.format(orderCountLabel, orderTotalNum));
        } else {
            orderViewHolder.orderDetailIcon.setVisibility(View.INVISIBLE);
        }
        orderViewHolder.orderDetail.setText(orderDetailSb.toString());
        // The bottom action menu is hidden for every row of this list.
        orderViewHolder.bottomMenu.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null order list is treated as empty.
        return orders == null ? 0 : orders.size();
    }

    public void setOnItemClickListener(OnExtOrderItemClickListener listener) {
        this.listener = listener;
    }

    private boolean isServiceCustomer(ExternalOrder order) {
        return order != null && SERVICE_CUSTOMER_ID.equals(order.getCustomerId());
    }

    /**
     * Holds the views of one order card, looked up once per inflated view.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        private ImageView userIcon;

        private TextView userName;

        private TextView orderTime;

        private TextView orderStatus;

        private TextView orderDetail;

        private ImageView orderDetailIcon;

        private LinearLayout bottomMenu;

        private TextView leftMenu;

        private TextView middleMenu;

        private TextView rightMenu;

        public OrderViewHolder(View itemView) {
            super(itemView);
            userIcon = (ImageView) itemView.findViewById(R.id.user_icon_iv);
            userName = (TextView) itemView.findViewById(R.id.user_name_tv);
            orderTime = (TextView) itemView.findViewById(R.id.order_time_tv);
            orderStatus = (TextView) itemView.findViewById(R.id.order_status_tv);
            orderDetail = (TextView) itemView.findViewById(R.id.order_detail_tv);
            orderDetailIcon = (ImageView) itemView.findViewById(R.id.order_detail_iv);
            leftMenu = (TextView) itemView.findViewById(R.id.left_menu_tv);
            middleMenu = (TextView) itemView.findViewById(R.id.middle_menu_tv);
            rightMenu = (TextView) itemView.findViewById(R.id.right_menu_tv);
            bottomMenu = (LinearLayout) itemView.findViewById(R.id.bottom_menu_ll);
        }
    }

    public interface OnExtOrderItemClickListener {

        void onItemClick(View view, int position);

    }
}
