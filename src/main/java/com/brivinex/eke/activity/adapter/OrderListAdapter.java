/*
 * Binds a list of OrderListVo entries to RecyclerView rows of two kinds: entries with no customer
 * order become a read-hint row, and the rest become order cards. Each card shows the customer,
 * creation time, order code, payment, and either a coupon-verification note or the total item
 * count, plus the first item's picture. bindStatusAndMenus fills up to three action buttons and a
 * status label. It works from the order status, the delivery type, the permission set loaded once
 * in the constructor, and canOperateOrder's supplier, sales and store check. Every click goes to
 * the one OrderActionListener together with a row position, and displayMode 1 hides the button
 * bar.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.OrderItemVo;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = OrderListAdapter.class.getSimpleName();
    /**
     * Boxed Long, so isServiceCustomer compares by value with equals, and an order whose customer
     * id is null never matches.
     */
    private static final java.lang.Long DEFAULT_CUSTOMER_ID = 8L;
    private ImageLoader imageLoader;

    private OrderActionListener listener;
    private List<OrderListVo> orderList;
    private LayoutInflater inflater;
    /**
     * The three labels are format strings read once from resources and filled later by
     * String.format with the order code, the formatted payment and the summed item count.
     */
    private String orderNumberLabel;// 订单编号
    private String totalPriceLabel;// 订单金额
    private String totalOrderLabel;// 共*件
    private Context context;

    /**
     * Filled by PrivilegeHelper in the constructor and only read afterwards, for the keys
     * "new_deliver_goods" and "view_store_orders".
     */
    private Set<String> permissions = new HashSet<String>();
    /**
     * Only role 0 gets the status text written in bindStatusAndMenus.
     */
    private int userRole;
    private int avatarWidth;
    /**
     * Value 1 hides the whole button bar; any other value, including the default 0, shows the
     * status-driven buttons.
     */
    private int displayMode;


    /**
     * The list is stored as given, so the caller changes it and notifies the adapter itself.
     * Labels, permissions and avatar size are resolved once here rather than on each bind.
     */
    public OrderListAdapter(Context context, List<OrderListVo> orderList, int userRole) {
        super();
        this.context = context;
        this.orderList = orderList;
        this.userRole = userRole;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.orderNumberLabel = this.context.getString(R.string.order_number);
        this.totalPriceLabel = this.context.getString(R.string.total_price);
        this.totalOrderLabel = this.context.getString(R.string.total_order);
        // Must run before any row is bound, because canOperateOrder and bindStatusAndMenus read
        // the set it fills.
        PrivilegeHelper.applyUserPrivileges(this.context, permissions);

        this.avatarWidth = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
    }

    /**
     * Type 0 is the read-hint row, chosen when the entry has no customer order; onCreateViewHolder
     * and onBindViewHolder both branch on this same value.
     */
    @Override
    public int getItemViewType(int position) {
        if (orderList.get(position).getCustomerOrder() == null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View itemView;
        if (viewType == 0) {
            itemView = inflater.inflate(R.layout.new_order_list_read_hint, parent, false);
            holder = new ReadHintViewHolder(itemView);
        } else {
            itemView = inflater.inflate(R.layout.new_order_list_item_view, parent, false);
            holder = new OrderViewHolder(itemView);
            // The holder is captured so the position is read at click time through
            // getAdapterPosition, which follows rows that moved after binding. The listener field
            // is also read at click time, so setListener may be called after rows exist.
            final RecyclerView.ViewHolder orderHolder = holder;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        final int pos = orderHolder.getAdapterPosition();
                        listener.onItemClick(view, pos);
                    }
                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Read-hint rows need no data, so only order cards are bound.
        if (getItemViewType(position) != 0) {
            final OrderListVo orderListVo = orderList.get(position);
            OrderViewHolder holder = (OrderViewHolder) viewHolder;
            // Collects the detail text line by line: code, then payment, then either the coupon
            // note or the item count. It is shown as a whole in orderDetail at the end.
            StringBuilder sb = new StringBuilder(96);

            CustomerOrder customerOrder = null;
            if (orderListVo != null) {
                customerOrder = orderListVo.getCustomerOrder();
                if (customerOrder != null) {
                    holder.orderTime.setText(DateUtils.formatDateTime(customerOrder.getGmtCreate().longValue()));
                    sb.append(String.format(orderNumberLabel, customerOrder.getCode())).append("\n");
                    sb.append(String.format(totalPriceLabel, CommonUtils.formatPrice(customerOrder.getPayment()))).append("\n");
                }
            }

            if (orderListVo != null) {
                CustomerVo customerVo = orderListVo.getCustomer();
                if (customerVo != null) {
                    String userName = null;
                    final String userAvatar;
                    // Service-customer orders show the name with a fixed suffix and a bundled
                    // drawable instead of the avatar, and their icon clicks reach
                    // onUserIconItemClick. Other orders load the avatar URL sized to avatarWidth.
                    if (isServiceCustomer(customerOrder)) {
                        userName = CommonUtils.getCustomerName(customerVo);
                        holder.userName.setText(userName + "(添加服务顾问)");
                        imageLoader.displayImage("drawable://2130838442", holder.userIcon, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
                        holder.userIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    // Uses the position captured when the row was bound, unlike
                                    // the item click, which reads the position at click time.
                                    listener.onUserIconItemClick(v, position);
                                }
                            }
                        });
                    } else {
                        userName = CommonUtils.getCustomerName(customerVo);
                        holder.userName.setText(userName);
                        userAvatar = CommonUtils.getAvatarUrl(customerVo.getAvatar(), avatarWidth);
                        imageLoader.displayImage(userAvatar, holder.userIcon, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
                        // An empty listener still replaces any click handler left from a recycled
                        // service-customer row, so the icon stops reporting clicks.
                        holder.userIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                }
            }


            // orders settled by coupon verification
            if (customerOrder != null && !TextUtils.isEmpty(customerOrder.getSpecialPayment()) && !TextUtils.isEmpty(customerOrder.getCustomerCouponId())) {
                // An order counts as settled by coupon only when both specialPayment and
                // customerCouponId are non-empty. In that case this note takes the place of the
                // item-count line.
                sb.append(context.getString(R.string.orders_from_coupon_verify));
                if (orderListVo != null) {
                    List<OrderItemVo> orderItemVoList = orderListVo.getOrderItemList();
                    if (orderItemVoList != null && orderItemVoList.size() > 0) {
                        // Only the first item's picture is shown; an empty item list hides it.
                        OrderItemVo o = orderItemVoList.get(0);
                        if (TextUtils.isEmpty(o.getProductPicUrl())) {
                            holder.orderDetailIcon.setVisibility(View.INVISIBLE);
                        } else {
                            String picUrl = CommonUtils.getImageUrl(o.getProductPicUrl(), CommonUtils.dimenPixels(context, R.dimen.small_product_image_size));
                            // The tag remembers the URL last requested for this ImageView. A
                            // recycled holder rebound to the same picture skips a second load, and
                            // a different URL replaces the tag.
                            if (holder.orderDetailIcon.getTag() == null || !holder.orderDetailIcon.getTag().equals(picUrl)) {
                                imageLoader.displayImage(picUrl, holder.orderDetailIcon);
                                holder.orderDetailIcon.setTag(picUrl);
                            }
                            holder.orderDetailIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.orderDetailIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.orderDetailIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                if (orderListVo != null) {
                    List<OrderItemVo> orderItemVoList = orderListVo.getOrderItemList();
                    if (orderItemVoList != null && orderItemVoList.size() > 0) {
                        // The picture always comes from the first item, while the count below sums
                        // every item.
                        String picUrl = CommonUtils.getImageUrl(orderItemVoList.get(0).getProductPicUrl(), CommonUtils.dimenPixels(context, R.dimen.small_product_image_size));
                        if (holder.orderDetailIcon.getTag() == null || !holder.orderDetailIcon.getTag().equals(picUrl)) {
                            imageLoader.displayImage(picUrl, holder.orderDetailIcon);
                            holder.orderDetailIcon.setTag(picUrl);
                        }

                        holder.orderDetailIcon.setVisibility(View.VISIBLE);

                        // Adds shoppingCount over all items; for example, items with counts 2 and
                        // 3 give 5, which is formatted into totalOrderLabel.
                        int totalCount = 0;
                        for (OrderItemVo itemVo : orderItemVoList) {
                            totalCount = totalCount + itemVo.getShoppingCount();
                        }
                        sb.append(String.format(totalOrderLabel, totalCount));
                    } else {
                        holder.orderDetailIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.orderDetailIcon.setVisibility(View.INVISIBLE);
                }
            }

            holder.orderDetail.setText(sb.toString());

            // In mode 1 the status label and buttons are not touched at all, only the bar is
            // hidden.
            if (displayMode == 1) {
                holder.bottomMenu.setVisibility(View.GONE);
            } else {
                // customerOrder is non-null here, because getItemViewType returns 1 only when
                // getCustomerOrder() is set for this position.
                bindStatusAndMenus(customerOrder, holder, position);
                // The invoice link appears only when the entry carries an invoice id; otherwise it
                // is removed from layout with GONE.
                if (orderListVo != null && orderListVo.getInvoiceId() != null) {
                    holder.checkInvoice.setVisibility(View.VISIBLE);
                    holder.checkInvoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCheckInvoiceItemClick(v, position);
                            }
                        }
                    });
                } else {
                    holder.checkInvoice.setVisibility(View.GONE);
                }

                // The three button listeners are attached whether or not the button is visible.
                // The listener learns only the slot and the position, so it has to derive the
                // action again from the same order state.
                holder.leftMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLeftMenuItemClick(v, position);
                        }
                    }
                });

                holder.middleMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMiddleMenuItemClick(v, position);
                        }
                    }
                });

                holder.rightMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRightMenuItemClick(v, position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Expects a non-null order, since it reads getCustomerId directly; the result is true only
     * when the customer id equals DEFAULT_CUSTOMER_ID.
     */
    private boolean isServiceCustomer(CustomerOrder customerOrder) {
        return DEFAULT_CUSTOMER_ID.equals(customerOrder.getCustomerId());
    }

    /**
     * Starts from contact-buyer on the left, nothing in the middle and memo on the right, and each
     * status case overrides these. A value of 0 means the slot is hidden. For example, status 1
     * with buyWay 1 gives scan_qrcode_pay, then memo only if canOperateOrder, then close.
     */
    private void bindStatusAndMenus(CustomerOrder customerOrder, OrderViewHolder holder, int position) {
        int leftMenu = R.string.contacts_buyer;
        int middleMenu = 0;
        int rightMenu = R.string.new_memo_text;
        String orderStatusStr = null;

        int orderStatus = customerOrder.getStatus();
        switch (orderStatus) {
            case 1:
                leftMenu = isServiceCustomer(customerOrder) ? R.string.scan_qrcode_pay : (1 == customerOrder.getBuyWay().intValue() ? R.string.scan_qrcode_pay : R.string.notice_pay);
                middleMenu = canOperateOrder(customerOrder) ? R.string.new_memo_text : 0;
                rightMenu = R.string.close;
                orderStatusStr = "待付款";
                break;
            // Statuses 3 and 4 share one layout. Service customers get memo on the left with
            // nothing in the middle; others keep contact-buyer on the left and get memo in the
            // middle.
            case 3:
            case 4:
                if (isServiceCustomer(customerOrder)) {
                    leftMenu = R.string.new_memo_text;
                    middleMenu = 0;
                } else {
                    middleMenu = R.string.new_memo_text;
                }
                rightMenu = 0;
                orderStatusStr = "已完成";
                break;
            case 5:
                // Without canOperateOrder no memo is offered, and contact-buyer stays as the only
                // button.
                if (isServiceCustomer(customerOrder) && canOperateOrder(customerOrder)) {
                    leftMenu = R.string.new_memo_text;
                    middleMenu = 0;
                } else if (canOperateOrder(customerOrder)) {
                    middleMenu = R.string.new_memo_text;
                }
                rightMenu = 0;
                orderStatusStr = "已关闭";
                break;
            // Status 2 depends on the delivery type. Type 1 gives express tracking, contact and an
            // optional memo; type 2 gives contact and an optional memo. A null or other type
            // leaves all three buttons hidden and no status text.
            case 2:
                leftMenu = 0;
                rightMenu = 0;
                if (customerOrder.getDeliveryType() != null) {
                    if (customerOrder.getDeliveryType().intValue() == 1) {
                        leftMenu = R.string.find_express_status;
                        middleMenu = R.string.contacts_buyer;
                        rightMenu = canOperateOrder(customerOrder) ? R.string.new_memo_text : 0;

                        orderStatusStr = "已发货";
                    } else if (customerOrder.getDeliveryType().intValue() == 2) {
                        middleMenu = canOperateOrder(customerOrder) ? R.string.new_memo_text : 0;
                        orderStatusStr = "待自提";

                        leftMenu = R.string.contacts_buyer;
                    }
                }
                break;
            case 10:
                // With the shipping permission the middle slot ships the goods and the memo moves
                // right, still gated by canOperateOrder.
                if (permissions.contains("new_deliver_goods")) {
                    middleMenu = R.string.ship_goods;
                    rightMenu = canOperateOrder(customerOrder) ? R.string.new_memo_text : 0;
                } else {
                    middleMenu = canOperateOrder(customerOrder) ? R.string.new_memo_text : 0;
                    rightMenu = 0;
                }
                leftMenu = R.string.contacts_buyer;
                orderStatusStr = "待发货";
                break;
            case 11:
                leftMenu = R.string.contacts_buyer;

                // Unlike status 10, shipping here leaves no memo button at all.
                if (permissions.contains("new_deliver_goods")) {
                    middleMenu = R.string.ship_goods;
                } else {
                    middleMenu = canOperateOrder(customerOrder) ? R.string.new_memo_text : 0;
                }
                rightMenu = 0;

                orderStatusStr = "待付尾款";
                break;
            // Unknown statuses keep the middle at 0, so every button is hidden and no status text
            // is set.
            default:
                leftMenu = 0;
                rightMenu = 0;
                break;
        }


        // Each slot is shown with its text set from a string resource id, or removed from layout
        // when its id is 0.
        if (leftMenu == 0) {
            holder.leftMenu.setVisibility(View.GONE);
        } else {
            holder.leftMenu.setVisibility(View.VISIBLE);
            holder.leftMenu.setText(leftMenu);
        }
        if (middleMenu == 0) {
            holder.middleMenu.setVisibility(View.GONE);
        } else {
            holder.middleMenu.setVisibility(View.VISIBLE);
            holder.middleMenu.setText(middleMenu);
        }
        if (rightMenu == 0) {
            holder.rightMenu.setVisibility(View.GONE);
        } else {
            holder.rightMenu.setVisibility(View.VISIBLE);
            holder.rightMenu.setText(rightMenu);
        }

        // The status text is written only for role 0 and only when the case set one; other roles
        // leave the label as it is.
        if (userRole == 0 && !TextUtils.isEmpty(orderStatusStr)) {
            holder.orderStatus.setText(orderStatusStr);
            holder.orderStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return orderList == null ? 0 : orderList.size();
    }

    // the order must belong to the current supplier and be either the user's own sale
    // or an order of the user's store when store orders may be viewed
    private boolean canOperateOrder(CustomerOrder order) {
        // A null order grants nothing.
        if (order == null) {
            return false;
        }

        // The supplier comes from the store-sales profile first, then from the boss profile, and
        // stays 0 when neither exists.
        long supplierId = 0;
        SalesBean bean = CommonUtils.getSalesBean(context);
        if (bean != null && bean.getStoreSales() != null) {
            supplierId = bean.getStoreSales().getSupplierId();
        } else if (bean != null && bean.getBoss() != null) {
            supplierId = bean.getBoss().getSupplierId();
        }

        // A null supplier id on the order fails before unboxing. Otherwise the long values must
        // match exactly.
        if (order.getSupplierId() == null || supplierId != order.getSupplierId()) {
            return false;
        }


        // The user's own sale is enough once the supplier matches.
        if (order.getSalesId() != null && order.getSalesId().equals(CommonUtils.getSalesId(context))) {
            return true;
        } else {
            // Without a store-sales profile the store id stays 0. A store order then also needs
            // the "view_store_orders" permission.
            int storeId = 0;
            if (bean != null && bean.getStoreSales() != null) {
                storeId = bean.getStoreSales().getStoreId();
            }
            if (order.getStoreId() != null && order.getStoreId().equals(storeId) &&
                    permissions.contains("view_store_orders")) {
                return true;
            }
        }

        return false;
    }

    /**
     * May be null or replaced at any time, since every click handler checks the field when the
     * click happens.
     */
    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Only changes rows bound afterwards, because nothing here asks the list to rebind; rows
     * already on screen keep their current bar.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Looks up the card's child views once per inflated row, so binding only sets their content
     * and listeners.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        private ImageView userIcon;
        private ImageView orderDetailIcon;
        private TextView userName;
        private TextView orderTime;
        private TextView orderDetail;

        private TextView checkInvoice;
        private TextView leftMenu;
        private TextView middleMenu;
        private TextView rightMenu;

        private TextView orderStatus;

        private LinearLayout bottomMenu;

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

            checkInvoice = (TextView) itemView.findViewById(R.id.check_invoice);
            bottomMenu = (LinearLayout) itemView.findViewById(R.id.bottom_menu_ll);
        }
    }

    /**
     * Holder for view type 0; onBindViewHolder writes nothing to it, so the row shows its layout
     * as inflated.
     */
    public static class ReadHintViewHolder extends RecyclerView.ViewHolder {
        private TextView readRecordText;

        public ReadHintViewHolder(View itemView) {
            super(itemView);
            readRecordText = (TextView) itemView.findViewById(R.id.read_record_tv);
        }
    }

    /**
     * Each callback receives a row position in orderList. Item clicks read it at click time, while
     * icon, invoice and button clicks use the position captured at bind.
     */
    public interface OrderActionListener {
        public abstract void onItemClick(View view, int position);

        public abstract void onUserIconItemClick(View view, int position);

        public abstract void onCheckInvoiceItemClick(View view, int position);

        public abstract void onLeftMenuItemClick(View view, int position);

        public abstract void onMiddleMenuItemClick(View view, int position);

        public abstract void onRightMenuItemClick(View view, int position);
    }
}
