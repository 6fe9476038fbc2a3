/*
 * Binds one order per RecyclerView row: creation time, code, payment, handling store, customer
 * name and avatar, first product image with the total item count, a status label, up to three
 * action buttons and an invoice button. Every click is forwarded to an OrderActionListener
 * together with a position; while no listener is set, clicks do nothing. Which buttons appear
 * depends on the order status, on the view mode set through any of the three setters, on
 * permission strings loaded once in the constructor, and on canManageOrder, which compares the
 * order's supplier, sales and store ids with the current sales account.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.OrderItemVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SimpleOrderListVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = OrderListAdapter.class.getSimpleName();
	/**
	 * An order whose customer id equals this value counts as a self order, which changes its
	 * avatar, its name suffix and its pending-payment button.
	 */
	private static final Long SELF_CUSTOMER_ID = 8L;
	private ImageLoader imageLoader;
	private Context context;
	private List<SimpleOrderListVo> orders;
	private LayoutInflater inflater;
	private String orderNumberLabel;
	private String totalPriceLabel;
	private String totalOrderLabel;
	private String totalCommissionLabel;
	private String handleStoreLabel;

	/**
	 * Filled once by PrivilegeHelper in the constructor and not refreshed afterwards; only the
	 * "new_deliver_goods" and "view_store_orders" entries are read here.
	 */
	private Set<String> permissions = new HashSet<String>();
	private OrderActionListener listener;
	/**
	 * Read only by bindOrderStatus: mode 1 hides the ship-goods button unless the
	 * "new_deliver_goods" permission is held.
	 */
	private int viewMode;
	/**
	 * The pixel width passed when building the customer's thumbnail URL.
	 */
	private int avatarWidth;

	public OrderListAdapter2(Context context, List<SimpleOrderListVo> orders) {
		this.context = context;
		this.orders = orders;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		this.orderNumberLabel = this.context.getString(R.string.order_number);
		this.totalPriceLabel = this.context.getString(R.string.total_price);
		this.totalOrderLabel = this.context.getString(R.string.total_order);
		this.totalCommissionLabel = this.context.getString(R.string.total_commission);
		this.handleStoreLabel = this.context.getString(R.string.handle_store);
		PrivilegeHelper.applyUserPrivileges(this.context, permissions);
		this.avatarWidth = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = inflater.inflate(R.layout.new_order_list_item_view, viewGroup, false);
		final OrderViewHolder holder = new OrderViewHolder(view);
		// The listener is attached once per holder. It reads getAdapterPosition at click time, so
		// the listener gets the row's current position even after items shift without a rebind.
		holder.itemView.setOnClickListener(new OnClickListener() {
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
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		SimpleOrderListVo orderListVo = orders.get(position);
		OrderViewHolder viewHolder = (OrderViewHolder) holder;
		// Collects the detail lines in order, each ending with a newline: order code, payment,
		// handling store, then either the item count or the coupon text.
		StringBuilder orderDetailText = new StringBuilder(96);
		CustomerOrder customerOrder = null;
		// customerOrder is assigned inside the condition and stays null when the row or its order
		// is missing; the code below relies on that null.
		if (orderListVo != null && (customerOrder = orderListVo.getCustomerOrder()) != null) {
			//订单时间
			viewHolder.orderTime.setText(DateUtils.formatDateTime(customerOrder.getGmtCreate()));
			// Each label is a format string loaded in the constructor; the code and the formatted
			// yuan amount fill its placeholder.
			orderDetailText.append(String.format(orderNumberLabel, customerOrder.getCode())).append("\n");
			orderDetailText.append(String.format(totalPriceLabel, CommonUtils.formatYuanValue(customerOrder.getPayment()))).append("\n");
		}
		if (orderListVo != null && orderListVo.getHandleStore() != null) {
			String handleStore = String.format(handleStoreLabel, orderListVo.getHandleStore().getName());
			orderDetailText.append(handleStore).append("\n");
		}
		if (orderListVo != null && orderListVo.getCustomer() != null) {
			CustomerVo customer = orderListVo.getCustomer();
			// A row with a customer but no CustomerOrder is treated as a non-self order.
			if (customerOrder != null && isSelfOrder(customerOrder)) {
				String customerName = CommonUtils.getCustomerDisplayName(customer);
				String tag = "(添加服务顾问)";
				viewHolder.userName.setText(customerName + tag);
				// Self orders show a fixed drawable resource instead of the customer's avatar, and
				// only they report avatar clicks to the listener.
				imageLoader.displayImage("drawable://2130838442", viewHolder.userIcon, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
				viewHolder.userIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onAvatarClick(view, position);
						}
					}
				});
			} else {
				String customerName = CommonUtils.getCustomerDisplayName(customer);
				viewHolder.userName.setText(customerName);
				// For other customers the avatar is a JPG thumbnail sized to avatarWidth. The
				// empty listener below replaces any callback left by a previous bind, so a
				// recycled view does not report avatar clicks for this row.
				String avatar = CommonUtils.toJpgThumbnailUrl(customer.getAvatar(), avatarWidth);
				imageLoader.displayImage(avatar, viewHolder.userIcon, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
				viewHolder.userIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			}
		}
		// The coupon branch applies only when the order exists and both the special payment and
		// the customer coupon id are non-empty. For example, an order with a special payment but
		// an empty coupon id still takes the first branch.
		if (customerOrder == null || TextUtils.isEmpty(customerOrder.getSpecialPayment()) || TextUtils.isEmpty(customerOrder.getCustomerCouponId())) {
			if (orderListVo != null) {
				List<OrderItemVo> orderItemVos = orderListVo.getOrderItemList();
				if (orderItemVos != null && orderListVo.getOrderItemList().size() > 0) {
					OrderItemVo orderItemVo = orderItemVos.get(0);
					//展示订单商品。

					String imageUrl = CommonUtils.toImageUrl(orderItemVo.getProductPicUrl(),
							CommonUtils.dimenPixels(context, R.dimen.small_product_image_size));
					// The URL is kept in the view's tag so a rebind with the same URL skips
					// reloading the image into a recycled view.
					if (viewHolder.orderDetailIcon.getTag() == null || !viewHolder.orderDetailIcon.getTag().equals(imageUrl)) {
						imageLoader.displayImage(imageUrl, viewHolder.orderDetailIcon);
						viewHolder.orderDetailIcon.setTag(imageUrl);
					}
					viewHolder.orderDetailIcon.setVisibility(View.VISIBLE);
					int totalCount = 0;
					// The count sums shoppingCount over all items, while the image comes from the
					// first item only; for example, items with counts 2 and 3 show 5.
					for (OrderItemVo o : orderItemVos) {
						totalCount = totalCount + o.getShoppingCount();
					}
					orderDetailText.append(String.format(totalOrderLabel, totalCount));
				} else {
					//无商品.隐藏商品图片
					viewHolder.orderDetailIcon.setVisibility(View.INVISIBLE);
				}
			} else {
				viewHolder.orderDetailIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			// Coupon-verified orders show a fixed text line instead of the item count.
			orderDetailText.append(context.getString(R.string.orders_from_coupon_verify));
			if (orderListVo != null) {
				List<OrderItemVo> orderItemVos = orderListVo.getOrderItemList();
				// Like the other branch, an empty item list hides the product image.
				if (orderItemVos != null && orderItemVos.size() > 0) {
					OrderItemVo orderItemVo = orderItemVos.get(0);
					//展示订单商品。
					if (TextUtils.isEmpty(orderItemVo.getProductPicUrl())) {
						// Unlike the first branch, an empty product picture URL hides the image
						// here instead of being loaded.
						viewHolder.orderDetailIcon.setVisibility(View.INVISIBLE);
					} else {
						String imageUrl = CommonUtils.toImageUrl(orderItemVo.getProductPicUrl(),
								CommonUtils.dimenPixels(context, R.dimen.small_product_image_size));
						if (viewHolder.orderDetailIcon.getTag() == null || !viewHolder.orderDetailIcon.getTag().equals(imageUrl)) {
							imageLoader.displayImage(imageUrl, viewHolder.orderDetailIcon);
							viewHolder.orderDetailIcon.setTag(imageUrl);
						}
						viewHolder.orderDetailIcon.setVisibility(View.VISIBLE);
					}
				} else {
					//无商品.隐藏商品图片
					viewHolder.orderDetailIcon.setVisibility(View.INVISIBLE);
				}
			} else {
				viewHolder.orderDetailIcon.setVisibility(View.INVISIBLE);
			}
		}
		// All detail lines are set at once after both branches have finished appending.
		viewHolder.orderDetail.setText(orderDetailText.toString());

		//订单状态
		bindOrderStatus(customerOrder, viewHolder, position);
		// The invoice button appears only when the row carries an invoice id; GONE removes its
		// space from the layout.
		if (orderListVo != null && orderListVo.getInvoiceId() != null) {
			viewHolder.invoiceCheck.setVisibility(View.VISIBLE);
			viewHolder.invoiceCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onInvoiceClick(view, position);
					}
				}
			});
		} else {
			viewHolder.invoiceCheck.setVisibility(View.GONE);
		}

		// These three callbacks capture the position from bind time, not getAdapterPosition, so a
		// row must be rebound after its position changes for them to report it correctly.
		viewHolder.leftMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onLeftMenuClick(view, position);
				}
			}
		});
		viewHolder.middleMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onMiddleMenuClick(view, position);
				}
			}
		});
		viewHolder.rightMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onRightMenuClick(view, position);
				}
			}
		});

	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	/**
	 * Same as setViewMode: 1 is the sales' own order list.
	 */
	public void setListType(int listType) {
		setViewMode(listType);
	}

	public void setPageType(int pageType) {
		setViewMode(pageType);
	}

	/**
	 * Requires a non-null order; onBindViewHolder checks for one before calling this.
	 */
	private boolean isSelfOrder(CustomerOrder order) {
		// Comparing through the Long constant's equals means a null customer id is never treated
		// as a self order.
		return SELF_CUSTOMER_ID.equals(order.getCustomerId());
	}

	/**
	 * 订单当前状态
	 */
	private void bindOrderStatus(CustomerOrder customerOrder, OrderViewHolder viewHolder, int position) {
		// onBindViewHolder calls this even when the row has no CustomerOrder; that is treated as
		// an unlisted status. An unlisted status leaves all three menus hidden.
		int status = customerOrder == null ? 0 : customerOrder.getStatus();
		// A resource id of 0 means no button; any of the three left at 0 is hidden below.
		int leftTxtRes = 0, middleTxtRes = 0, rightTxtRes = 0;
		String orderStatus = null;
		// A null order maps to status 0, which matches no branch, so isSelfOrder and getBuyWay
		// below are only reached with a non-null order. For example, status 1 with buy way 1 on a
		// manageable order that is not a self order shows scan-to-pay, memo and close.
		if (1 == status) {
			//待付款
			if (isSelfOrder(customerOrder)) {
				leftTxtRes = R.string.scan_qrcode_pay;
			} else {
				//区分付款模式
				if (1 == customerOrder.getBuyWay()) {
					leftTxtRes = R.string.scan_qrcode_pay;
				} else {
					leftTxtRes = R.string.notice_pay;
				}
			}
			if (canManageOrder(customerOrder)) {
				middleTxtRes = R.string.new_memo_text;
			}
			rightTxtRes = R.string.close;
			orderStatus = "待付款";
		} else if (4 == status || 3 == status) {
			//已完成
			if (!isSelfOrder(customerOrder)) {
				// Statuses 3 and 4 share one label. Only non-self orders get the contact-buyer
				// button, and only manageable orders get the memo button on the right.
				leftTxtRes = R.string.contacts_buyer;
			}
			if (canManageOrder(customerOrder)) {
				rightTxtRes = R.string.new_memo_text;
			}
			orderStatus = "已完成";
		} else if (5 == status) {
			//关闭
			if (isSelfOrder(customerOrder) && canManageOrder(customerOrder)) {
				leftTxtRes = R.string.new_memo_text;
			} else if (canManageOrder(customerOrder)) {
				leftTxtRes = R.string.contacts_buyer;
				middleTxtRes = R.string.new_memo_text;
			} else {
				leftTxtRes = R.string.contacts_buyer;
			}
			orderStatus = "已关闭";
		} else if (2 == status) {
			//已发货，（已提货）
			if (customerOrder.getDeliveryType() != null) {
				if (customerOrder.getDeliveryType() == 1) {
					// Delivery type 1 shows express tracking and contact buyer, and type 2 shows
					// contact buyer only. Any other or null delivery type leaves all buttons
					// hidden and the status label untouched.
					leftTxtRes = R.string.find_express_status;
					middleTxtRes = R.string.contacts_buyer;
					if (canManageOrder(customerOrder)) {
						rightTxtRes = R.string.new_memo_text;
					}
					orderStatus = "已发货";
				} else if (customerOrder.getDeliveryType() == 2) {
					leftTxtRes = R.string.contacts_buyer;
					if (canManageOrder(customerOrder)) {
						middleTxtRes = R.string.new_memo_text;
					}
					orderStatus = "待自提";
				}
			}
		} else if (10 == status) {
			//待发货
			if (canManageOrder(customerOrder)) {
				middleTxtRes = R.string.new_memo_text;
			}
			// The ship-goods text overwrites a memo set just above. Outside mode 1 it always wins;
			// in mode 1 without the "new_deliver_goods" permission, the memo stays.
			if (viewMode == 1) {
				if (permissions.contains("new_deliver_goods")) {
					middleTxtRes = R.string.ship_goods;
				}
			} else {
				middleTxtRes = R.string.ship_goods;
			}
			leftTxtRes = R.string.contacts_buyer;
			orderStatus = "待发货";
		} else if (11 == status) {
			if (canManageOrder(customerOrder)) {
				middleTxtRes = R.string.new_memo_text;
			}
			// This is the same rule as status 10, written as a single condition.
			if (viewMode != 1 || permissions.contains("new_deliver_goods")) {
				middleTxtRes = R.string.ship_goods;
			}
			//待付清，联系买家
			leftTxtRes = R.string.contacts_buyer;
			orderStatus = "待付尾款";
		}
		// GONE rather than INVISIBLE lets the remaining visible buttons take the freed space.
		if (leftTxtRes == 0) {
			viewHolder.leftMenu.setVisibility(View.GONE);
		} else {
			viewHolder.leftMenu.setVisibility(View.VISIBLE);
			viewHolder.leftMenu.setText(leftTxtRes);
		}
		if (middleTxtRes == 0) {
			viewHolder.middleMenu.setVisibility(View.GONE);
		} else {
			viewHolder.middleMenu.setVisibility(View.VISIBLE);
			viewHolder.middleMenu.setText(middleTxtRes);
		}
		if (rightTxtRes == 0) {
			viewHolder.rightMenu.setVisibility(View.GONE);
		} else {
			viewHolder.rightMenu.setVisibility(View.VISIBLE);
			viewHolder.rightMenu.setText(rightTxtRes);
		}
		// A null label, as for unlisted statuses, leaves the status view as it was.
		if (!TextUtils.isEmpty(orderStatus)) {
			viewHolder.orderStatus.setText(orderStatus);
			viewHolder.orderStatus.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return orders == null ? 0 : orders.size();
	}

	private boolean canManageOrder(CustomerOrder order) {
		// An order is manageable when its supplier matches the current account's and either its
		// sales id is the current sales id, or its store is the sales person's store and the
		// "view_store_orders" permission is held. For example, supplier 7 on both sides, a
		// different sales id, a matching store id and that permission together give true.
		boolean isOwner = false;
		if (order != null) {
			// The supplier id comes from the store sales record first, then from the boss record,
			// and stays 0 if neither exists.
			long salesSupplierId = 0;
			SalesBean salesBean = CommonUtils.getSalesBean(context);
			if (salesBean != null && salesBean.getStoreSales() != null) {
				salesSupplierId = salesBean.getStoreSales().getSupplierId();
			} else if (salesBean != null && salesBean.getBoss() != null) {
				salesSupplierId = salesBean.getBoss().getSupplierId();
			}
			// The null check comes before the comparison because comparing with the long unboxes
			// the order's supplier id.
			if (order.getSupplierId() != null && salesSupplierId == order.getSupplierId()) {
				if (order.getSalesId() != null && order.getSalesId().equals(CommonUtils.getSalesId(context))) {
					isOwner = true;
				} else {
					// The store id stays 0 when there is no store sales record, as for a boss-only
					// account.
					int salesStoreId = 0;
					if (salesBean != null && salesBean.getStoreSales() != null) {
						salesStoreId = salesBean.getStoreSales().getStoreId();
					}
					if (order.getStoreId() != null && order.getStoreId().equals(salesStoreId)) {
						if (permissions.contains("view_store_orders")) {
							isOwner = true;
						}
					}
				}
			}
		}
		return isOwner;
	}

	public void setOrderActionListener(OrderActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives every row click with the position described where each listener is attached.
	 */
	public interface OrderActionListener {
		void onItemClick(View view, int position);

		void onLeftMenuClick(View view, int position);

		void onMiddleMenuClick(View view, int position);

		void onRightMenuClick(View view, int position);

		void onAvatarClick(View view, int position);

		void onInvoiceClick(View view, int position);
	}

	/**
	 * Looks up the row's views once at creation so each bind reuses them.
	 */
	public static class OrderViewHolder extends RecyclerView.ViewHolder {
		private ImageView userIcon;
		private TextView userName;
		private TextView orderTime;
		private TextView orderStatus;
		private TextView orderDetail;
		private ImageView orderDetailIcon;
		private TextView leftMenu;
		private TextView middleMenu;
		private TextView rightMenu;
		private TextView invoiceCheck;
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
			invoiceCheck = (TextView) itemView.findViewById(R.id.check_invoice);
			bottomMenu = (LinearLayout) itemView.findViewById(R.id.bottom_menu_ll);
		}
	}

	public static class ReadRecordViewHolder extends RecyclerView.ViewHolder {
		private TextView readRecord;

		public ReadRecordViewHolder(View itemView) {
			super(itemView);
			readRecord = (TextView) itemView.findViewById(R.id.read_record_tv);
		}
	}
}
