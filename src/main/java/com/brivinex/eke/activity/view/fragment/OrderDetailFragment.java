/*
 * Shows one customer order in a fragment: header, customer, items, delivery or pickup, payments,
 * amounts, coupon or promotion, close details and remark. newInstance packs the order, an id and
 * two store names into arguments, and onAttach reads the order and store names back into fields.
 * bindViews caches every view of rootView, and showOrder fills the views and shows or hides them
 * from orderVo. setOrderVo swaps in another order and redraws at once, so it needs the views
 * already bound. Avatar taps open customer detail only once setCustomerInfo has supplied a
 * customer, item taps open goods detail, and receiver-phone taps offer to dial.
 */
package com.brivinex.eke.activity.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.adapter.OrderItemAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.CustomerDetailActivity;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.controller.goods.GoodsDetailFragment;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.model.vo.Coupon;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.CustomerOrderPayVo;
import com.brivinex.eke.activity.model.vo.OrderItemVo;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单详情
 */
public class OrderDetailFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

	//==============================================================
	// 参数键
	//==============================================================
	private static final String ORDER_VO_KEY = "order_vo";
	private static final String ORDER_ID_KEY = "order_id";

	//==============================================================
	// 显示控件
	//==============================================================
	/** 订单状态 */
	private TextView statusTextView;
	/** 订单编号 */
	private TextView noTextView;
	/** 订单类型 */
	private TextView typeTextView;
	/** 订单时间 */
	private TextView timeTextView;
	/** 导购员信息 */
	private TextView guideInfoTextView;
	/** 下单抵扣 */
	private LinearLayout deductLayout;
	private TextView deductTextView;
	/** 物流信息 */
	private LinearLayout expressLayout;
	private TextView expressTextView;
	/** 收货人手机 */
	private LinearLayout phoneLayout;
	/** 收货人姓名 */
	private LinearLayout receiverNameLayout;
	private TextView receiverNameTextView;
	/**
	 * Label of the receiver-name row; showOrder sets it to the default receiver label for delivery
	 * type 1, or to 提货人名 for the type 2, status 2 pickup case.
	 */
	private TextView receiverLabelTextView;
	/**收货人电话*/
	private TextView receiverPhoneTextView;
	/** 收货地址 */
	private LinearLayout addressLayout;
	private TextView addressTextView;
	/** 获取库存的门店信息 */
	private LinearLayout getStockStoreLayout;
	private TextView getStockStoreTextView;
	private TextView getStockStoreLabelTextView;
	/** 支付方式 */
	private LinearLayout payWayLayout;
	private TextView payWayTextView;
	/** 支付时间 */
	private LinearLayout payTimeLayout;
	private TextView payTimeTextView;
	/** 产品列表 */
	private ListView goodsListView;
	/** 用户头像 */
	private ImageView headImageView;
	/** 用户名 */
	private TextView nameTextView;
	/** 手机号码 */
	private TextView phoneTextView;
	/** 业绩归属门店 */
	private LinearLayout performanceStoreLayout;
	private TextView performanceStoreTextView;
	/** 订单合计 */
	private TextView orderAmountTextView;
	/** 订单优惠 */
	private TextView orderDiscountTextView;
	/** 会员价 */
	private TextView customerDiscountTextView;
	/** 预支付 */
	private TextView advancePaymentTextView;
	/** 尾款 */
	private TextView finalPaymentTextView;
	/** 应付 */
	private TextView shouldPayTextView;
	/** 运费 */
	private TextView expressFeeTextView;
	/** 关闭原因 */
	private LinearLayout closeReasonLayout;
	private TextView closeReasonTextView;
	/** 关闭人员姓名 */
	private LinearLayout closePersonNameLayout;
	private TextView closePersonNameTextView;
	/** 优惠活动名称 */
	private LinearLayout couponNameLayout;
	private TextView couponNameTextView;
	/** 外部单号 */
	private LinearLayout extNoLayout;
	private TextView extNoTextView;
	/** 优惠活动条形码 */
	private LinearLayout couponBarcodeLayout;
	private TextView couponBarcodeTextView;
	/** 优惠信息 */
	private LinearLayout couponDetailLayout;
	/** 产品列表标题栏 */
	private LinearLayout listViewTitleLayout;
	/** 优惠券信息 */
	private LinearLayout couponLayout;
	/**
	 * Rows inside couponLayout, filled only when the order has a customer coupon id but no special
	 * payment.
	 */
	private LinearLayout couponNameContainer;
	private TextView couponNameValueTextView;
	private LinearLayout couponBarcodeContainer;
	private TextView couponBarcodeValueTextView;
	/** 优惠活动信息 */
	private LinearLayout discountPromotionLayout;
	private TextView discountPromotionNameTextView;
	/**自提人员信息*/
	private LinearLayout pickupNameLayout;
	private TextView pickupNameTextView;
	/**自提时间信息*/
	private LinearLayout pickupTimeLayout;
	private TextView pickupTimeTextView;
	/**备注信息*/
	private LinearLayout remarkLayout;
	private TextView remarkTextView;
	/** 支付方式详情 */
	private LinearLayout payWayDetailLayout;
	private TextView payWayDetailTextView;


	/** 产品列表数据适配器 */
	private OrderItemAdapter goodsAdapter;
	/** 弹窗 */
	private MaterialDialog materialDialog;

	//==============================================================
	// 数据对象
	//==============================================================
	/** 客户信息 */
	private CustomerBean customerInfo;
	/** 订单信息 */
	private OrderListVo orderVo;
	/** 处理门店名字 */
	private String handleStoreName;
	/** 业绩归属门店名称*/
	private String performanceStoreName;

	/**
	 * Android recreates fragments through a public no-argument constructor, so the order data
	 * travels in the arguments bundle built by newInstance.
	 */
	public OrderDetailFragment() {
	}

	/**
	 * 实例化 OrderDetailFragment
	 *
	 * @param orderVo 订单视图对象
	 * @param orderId 订单id
	 * @param handleStoreName 处理门店名字
	 * @param performanceStoreName 业绩归属门店名字
	 *
	 * @return OrderDetailFragment实例
	 */
	public static OrderDetailFragment newInstance(OrderListVo orderVo, Long orderId, String handleStoreName, String performanceStoreName) {
		OrderDetailFragment fragment = new OrderDetailFragment();
		Bundle args = new Bundle();
		// The store names go under literal keys, and onAttach must read them back with exactly the
		// same spelling.
		args.putSerializable(ORDER_VO_KEY, orderVo);
		// putLong unboxes orderId, so passing a null id throws NullPointerException here.
		args.putLong(ORDER_ID_KEY, orderId);
		args.putString("performanceStoreName", performanceStoreName);
		args.putString("handleStoreName", handleStoreName);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Redraws straight away; call it only after bindViews, because showOrder writes to the cached
	 * views without null checks.
	 */
	public void setOrderVo(OrderListVo orderVo){
		this.orderVo = orderVo;
		showOrder();
	}

	public void setCustomerInfo(CustomerBean newCustomerInfo) {
		this.customerInfo = newCustomerInfo;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Confirms before dialing, with the number inserted into the message; confirm opens the dialer
	 * prefilled through ACTION_DIAL and tel:, which does not place the call, and cancel only
	 * closes the dialog.
	 */
	@SuppressLint("InflateParams")
	public void callCustomer(final String phone){
		new MaterialDialog.Builder(context)
				.content(String.format(getString(R.string.dial_phone_confirm_hint),phone))
				.title(R.string.common_dialog_title)
				.cancelable(true)
				.positiveColorRes(R.color.dominant_color)
				.positiveText(R.string.confirm)
				.negativeColorRes(R.color.grey_text)
				.negativeText(R.string.cancel)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						dialog.dismiss();
						Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
						phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(phoneIntent);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
					}
				})
				.build()
				.show();
	}

	@Override
	public void onClick(View v) {
		// Only the avatar id is handled; any other view id falls through with no action.
		switch (v.getId()){
			case R.id.floating_head_image:
				if (customerInfo != null) {
					// The id comes from customerInfo rather than orderVo's customer, so the opened
					// detail follows what setCustomerInfo supplied.
					long customerId = customerInfo.getCustomerVo().getId();
					Intent intent = new Intent(context, CustomerDetailActivity.class);
					intent.putExtra("customer_id", customerId);
					context.startActivity(intent);
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getArguments must be non-null here, which holds when the fragment was built by
		// newInstance.
		orderVo = (OrderListVo) getArguments().getSerializable(ORDER_VO_KEY);
		// Read with getSerializable although stored with putString; String is Serializable, so the
		// same value comes back.
		performanceStoreName = (String) getArguments().getSerializable("performanceStoreName");
		handleStoreName = getArguments().getString("handleStoreName");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_order_detail;
	}

	/**
	 * Caches each view into its field; showOrder uses these fields without null checks, so every
	 * id must exist in the layout from getLayoutId.
	 */
	@Override
	protected void bindViews(LayoutInflater inflater) {

		statusTextView = (TextView) rootView.findViewById(R.id.status_text_view);
		noTextView = (TextView) rootView.findViewById(R.id.no_text_view);
		typeTextView = (TextView) rootView.findViewById(R.id.type_text_view);
		timeTextView = (TextView) rootView.findViewById(R.id.time_text_view);
		guideInfoTextView = (TextView) rootView.findViewById(R.id.guide_info_text_view);
		deductLayout = (LinearLayout) rootView.findViewById(R.id.order_deduct_lay_out);
		deductTextView = (TextView) rootView.findViewById(R.id.order_deduct_text_view);
		expressLayout = (LinearLayout) rootView.findViewById(R.id.order_express_lay_out);
		expressTextView = (TextView) rootView.findViewById(R.id.express_text_view);
		phoneLayout = (LinearLayout) rootView.findViewById(R.id.phone_lay_out);
		receiverNameLayout = (LinearLayout) rootView.findViewById(R.id.receiver_name_lay_out);
		receiverNameTextView = (TextView) rootView.findViewById(R.id.receiver_name_text_view);
		receiverLabelTextView = (TextView) rootView.findViewById(R.id.receiver_label_text_view);
		receiverPhoneTextView = (TextView) rootView.findViewById(R.id.receiver_phone_text_view);
		addressLayout = (LinearLayout) rootView.findViewById(R.id.address_lay_out);
		addressTextView = (TextView) rootView.findViewById(R.id.address_text_view);
		getStockStoreLayout = (LinearLayout) rootView.findViewById(R.id.get_stock_store_info);
		getStockStoreTextView = (TextView) rootView.findViewById(R.id.get_stock_store_text_view);
		getStockStoreLabelTextView = (TextView) rootView.findViewById(R.id.get_stock_store_label_text_view);
		payWayLayout = (LinearLayout) rootView.findViewById(R.id.pay_way_lay_out);
		payWayTextView = (TextView) rootView.findViewById(R.id.pay_way_text_view);
		payTimeLayout = (LinearLayout) rootView.findViewById(R.id.pay_time_lay_out);
		payTimeTextView = (TextView) rootView.findViewById(R.id.pay_time_text_view);
		goodsListView = (ListView) rootView.findViewById(R.id.goods_list_view);
		headImageView = (ImageView) rootView.findViewById(R.id.floating_head_image);
		nameTextView = (TextView) rootView.findViewById(R.id.name_text_view);
		phoneTextView = (TextView) rootView.findViewById(R.id.phone_text_view);
		performanceStoreLayout = (LinearLayout) rootView.findViewById(R.id.get_performance_affiliation_store);
		performanceStoreTextView = (TextView) rootView.findViewById(R.id.get_performance_affiliation_store_text_view);
		orderAmountTextView = (TextView) rootView.findViewById(R.id.order_amount_text_view);
		orderDiscountTextView = (TextView) rootView.findViewById(R.id.order_discount_text_view);
		customerDiscountTextView = (TextView) rootView.findViewById(R.id.customer_discount_text_view);
		advancePaymentTextView = (TextView) rootView.findViewById(R.id.advance_payment_text_view);
		finalPaymentTextView = (TextView) rootView.findViewById(R.id.final_payment_text_view);
		shouldPayTextView = (TextView) rootView.findViewById(R.id.should_pay_text_view);
		expressFeeTextView = (TextView) rootView.findViewById(R.id.express_fee_text_view);
		closeReasonLayout = (LinearLayout) rootView.findViewById(R.id.order_close_reason_lay_out);
		closeReasonTextView = (TextView) rootView.findViewById(R.id.order_close_reason_text_view);
		closePersonNameLayout = (LinearLayout) rootView.findViewById(R.id.order_close_person_name_lay_out);
		closePersonNameTextView = (TextView) rootView.findViewById(R.id.order_close_person_name_text_view);
		couponNameLayout = (LinearLayout) rootView.findViewById(R.id.order_coupon_name_lay_out);
		couponNameTextView = (TextView) rootView.findViewById(R.id.order_coupon_name_text_view);
		couponBarcodeLayout = (LinearLayout) rootView.findViewById(R.id.order_coupon_barcode_lay_out);
		couponBarcodeTextView = (TextView) rootView.findViewById(R.id.order_coupon_barcode_text_view);
		couponDetailLayout = (LinearLayout) rootView.findViewById(R.id.coupon_detail_lay_out);
		listViewTitleLayout = (LinearLayout) rootView.findViewById(R.id.list_view_title);
		extNoLayout = (LinearLayout) rootView.findViewById(R.id.order_ext_no_lay_out);
		extNoTextView = (TextView) rootView.findViewById(R.id.ext_no_text_view);
		couponLayout = (LinearLayout) rootView.findViewById(R.id.order_coupon_layout);
		couponNameContainer = (LinearLayout) rootView.findViewById(R.id.order_coupon_name_layout);
		couponNameValueTextView = (TextView) rootView.findViewById(R.id.coupon_name_text_view);
		couponBarcodeContainer = (LinearLayout) rootView.findViewById(R.id.order_coupon_barcode_layout);
		couponBarcodeValueTextView = (TextView) rootView.findViewById(R.id.coupon_barcode_text_view);
		discountPromotionLayout = (LinearLayout) rootView.findViewById(R.id.discount_promotion_layout);
		discountPromotionNameTextView = (TextView) rootView.findViewById(R.id.discount_promotion_name_text_view);
		pickupNameLayout = (LinearLayout) rootView.findViewById(R.id.pickup_name_info);
		pickupNameTextView = (TextView) rootView.findViewById(R.id.pickup_name_text_view);
		pickupTimeLayout = (LinearLayout) rootView.findViewById(R.id.pickup_time_info);
		pickupTimeTextView = (TextView) rootView.findViewById(R.id.pickup_time_text_view);
		remarkLayout = (LinearLayout) rootView.findViewById(R.id.remark_lay_out);
		remarkTextView = (TextView) rootView.findViewById(R.id.remark_text_view);
		payWayDetailLayout = (LinearLayout) rootView.findViewById(R.id.pay_way_detail_lay_out);
		payWayDetailTextView = (TextView) rootView.findViewById(R.id.pay_way_detail_text_view);

	}

	@Override
	protected void showOrder(){
		// Without both the wrapper and its CustomerOrder the method returns at once, and the views
		// keep whatever they showed before.
		if (null == orderVo || null == orderVo.getCustomerOrder())
			return;

		final CustomerOrder order = orderVo.getCustomerOrder();
		//客户信息
		if (orderVo.getCustomer() != null && 8 != orderVo.getCustomer().getId()) {
			nameTextView.setText(CommonUtils.getMemberCardText(orderVo.getCustomer()));
			phoneTextView.setText(orderVo.getCustomer().getPhone());
			phoneTextView.setVisibility(View.VISIBLE);
		} else{
			nameTextView.setText(R.string.anonymous_user);
			phoneTextView.setVisibility(View.GONE);
		}

		final List<OrderItemVo> orderItems = orderVo.getOrderItemList();
		//产品列表
		goodsAdapter = new OrderItemAdapter(context, orderItems);
		goodsListView.setAdapter(goodsAdapter);
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//id<=0、赠品或flashSale为3的订单不跳转产品详情
				if (id > 0 &&  orderItems.get(position).getGiftStatus() == 0 && order.getFlashSale() != 3) {
					Intent intent = new Intent(context, GoodsActivity.class);
					intent.putExtra("name", GoodsDetailFragment.class.getSimpleName());
					Bundle bundle = new Bundle();
					bundle.putLong("stockId", id);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		// The item header row is hidden for a null or empty item list.
		if (null == orderItems || 0 == orderItems.size()) {
			listViewTitleLayout.setVisibility(View.GONE);
		} else {
			listViewTitleLayout.setVisibility(View.VISIBLE);
		}
		//配送方式为2且状态为2时显示"待自提"
		if(Integer.valueOf(2).equals(order.getDeliveryType()) && Integer.valueOf(2).equals(order.getStatus())){
			statusTextView.setText("待自提");
		}else {
			statusTextView.setText(CommonUtils.getOrderPayStatusText(order.getStatus()));
		}
		noTextView.setText(order.getCode());
		typeTextView.setText(CommonUtils.getChannelText(order.getBuyWay()));
		timeTextView.setText(DateUtils.formatDateTime(order.getGmtCreate()));

		if (orderVo.getSales() != null) {
			guideInfoTextView.setText(orderVo.getSales().getName());
		}

		deductTextView.setText(CommonUtils.formatYuan(order.getTotalDetuct()));

		// The delivery type picks the receiver block. Null hides the express row; 1 shows name,
		// phone and address; any other type hides the address and shows the name row only for type
		// 2 at status 2.
		if (order.getDeliveryType() == null) {
			expressLayout.setVisibility(View.GONE);
		} else {
			if (order.getDeliveryType() != 1) {
				expressTextView.setText(CommonUtils.getExpressCompanyName(context, order));

				addressLayout.setVisibility(View.GONE);
				// The phone row appears only for a non-empty mobile, but the tap listener is set
				// either way and dials whatever getReceiveMobile returns at tap time.
				if(TextUtils.isEmpty(order.getReceiveMobile())){
					phoneLayout.setVisibility(View.GONE);
				}else {
					phoneLayout.setVisibility(View.VISIBLE);
					receiverPhoneTextView.setText(order.getReceiveMobile());
				}
				receiverPhoneTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callCustomer(order.getReceiveMobile());
					}
				});
				// The comparison with 2 unboxes the delivery type, which is safe here because null
				// was handled above.
				if (order.getDeliveryType() == 2 && Integer.valueOf(2).equals(order.getStatus())){
					receiverNameLayout.setVisibility(View.VISIBLE);
					receiverLabelTextView.setText("提货人名");
					receiverNameTextView.setText(order.getReceivePersonName());
				}
			} else {
				receiverLabelTextView.setText(R.string.receiver_name_label);
				expressTextView.setText(CommonUtils.getExpressCompanyName(context, order));
				phoneLayout.setVisibility(View.VISIBLE);
				receiverNameLayout.setVisibility(View.VISIBLE);
				addressLayout.setVisibility(View.VISIBLE);
				receiverNameTextView.setText(order.getReceivePersonName());
				if(TextUtils.isEmpty(order.getReceiveMobile())){
					phoneLayout.setVisibility(View.GONE);
				}else {
					phoneLayout.setVisibility(View.VISIBLE);
					receiverPhoneTextView.setText(order.getReceiveMobile());
				}
				receiverPhoneTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callCustomer(order.getReceiveMobile());
					}
				});
				addressTextView.setText(order.getReceiveAddress());
			}
		}
		// payTime holds a long number as text; Long.parseLong throws NumberFormatException on
		// non-numeric text, and nothing here catches it.
		if (!TextUtils.isEmpty(order.getPayTime())) {
			payTimeLayout.setVisibility(View.VISIBLE);
			payWayLayout.setVisibility(View.VISIBLE);
			payWayDetailLayout.setVisibility(View.GONE);
			payTimeTextView.setText(DateUtils.formatDateTime(Long.parseLong(order.getPayTime())));
			List<CustomerOrderPayVo> customerOrderPays = orderVo.getCustomerOrderPayList();
			// No pay records gives 其它支付, and exactly one gives its type name marked as full
			// payment.
			if (customerOrderPays == null || customerOrderPays.size() <=0){
				payWayTextView.setText("其它支付");
			} else if (customerOrderPays.size() == 1) {
				CustomerOrderPayVo vo = customerOrderPays.get(0);
				payWayTextView.setText(CommonUtils.getPayTypeName(vo.getPayType()) + "（全额支付）");
			} else {
				// With two or more records the text lists all phase 1 types, then " + ", then all
				// phase 2 types. A phase 1 record of type A and a phase 2 record of type B give
				// "A（预支付） + B（支付尾款）". Other phases are left out.
				StringBuilder builder = new StringBuilder();
				for (CustomerOrderPayVo vo : customerOrderPays) {
					if (vo.getPayPhase() == 1) {
						builder.append(CommonUtils.getPayTypeName(vo.getPayType()));
						builder.append("（预支付）");
					}
				}
				builder.append(" + ");
				for (CustomerOrderPayVo vo : customerOrderPays) {
					if (vo.getPayPhase() == 2) {
						builder.append(CommonUtils.getPayTypeName(vo.getPayType()));
						builder.append("（支付尾款）");
					}
				}
				payWayTextView.setText(builder.toString());
			}
		} else {
			payTimeLayout.setVisibility(View.GONE);
			payWayLayout.setVisibility(View.GONE);
			payWayDetailLayout.setVisibility(View.GONE);
		}
		// The pay-way text finally shown comes from getPayDetailsText over the whole pay list,
		// whether or not the order has a pay time.
		payWayTextView.setText(CommonUtils.getPayDetailsText(orderVo.getCustomerOrderPayList()));
		// With no customer or an empty avatar URL, headImageView keeps its current image.
		if (null != orderVo.getCustomer() && !TextUtils.isEmpty(orderVo.getCustomer().getAvatar()))
			imageLoader.displayImage(orderVo.getCustomer().getAvatar(), headImageView);
		// Does the same as the floating_head_image case in onClick and replaces any click listener
		// already set on the avatar.
		headImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customerInfo != null) {
					long customerId = customerInfo.getCustomerVo().getId();
					Intent intent = new Intent(context, CustomerDetailActivity.class);
					intent.putExtra("customer_id", customerId);
					context.startActivity(intent);
				}
			}
		});
		if (!TextUtils.isEmpty(order.getExtOrderCode())) { // 外部订单号
			extNoLayout.setVisibility(View.VISIBLE);
			extNoTextView.setText(order.getExtOrderCode());
		} else {
			extNoLayout.setVisibility(View.GONE);
		}
		if (order != null) {
			// A non-empty specialPayment is parsed as the total and shown under the coupon total
			// label, and text that is not a float, such as "abc", shows 0. Otherwise totalPrice is
			// shown under the order amount label.
			if (!TextUtils.isEmpty(order.getSpecialPayment())) {
				float price = 0;
				try {
					price = Float.valueOf(order.getSpecialPayment());
				} catch (NumberFormatException e) {
					price = 0;
				}
				orderAmountTextView.setText(getString(R.string.coupon_order_total_price) + CommonUtils.formatYuan(price));
			} else {
				float price = order.getTotalPrice();
				orderAmountTextView.setText(getString(R.string.order_amount_label) + CommonUtils.formatYuan(price));
			}
			// The discount shown is relDiscountValue plus reducePrice; for example, 5 and 3 show a
			// formatted 8.
			orderDiscountTextView.setText(getString(R.string.order_discount_label) + CommonUtils.formatYuanValue(order.getRelDiscountValue() + order.getReducePrice()));
			// A null vipValue hides the member price line.
			if (order.getVipValue() != null) {
				customerDiscountTextView.setText(getString(R.string.customer_discount_label) + CommonUtils.formatYuanDouble(order.getVipValue()));
			} else {
				customerDiscountTextView.setVisibility(View.GONE);
			}
		}
		//处理门店
		getStockStoreLayout.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(handleStoreName)) {
			getStockStoreTextView.setText(handleStoreName);
		} else {
			getStockStoreLayout.setVisibility(View.GONE);
		}
		//业绩归属门店
		performanceStoreLayout.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(performanceStoreName)) {
			performanceStoreTextView.setText(performanceStoreName);
		} else {
			performanceStoreLayout.setVisibility(View.GONE);
		}
		expressFeeTextView.setText("运费:" + CommonUtils.formatYuan(orderVo.getCustomerOrder().getPostFee()));
		//自提
		if(order.getPickUpType() == 0){
			pickupTimeLayout.setVisibility(View.GONE);
			pickupNameLayout.setVisibility(View.GONE);
		}else {
			pickupTimeLayout.setVisibility(View.VISIBLE);
			pickupNameLayout.setVisibility(View.VISIBLE);
			pickupTimeTextView.setText(DateUtils.formatDateTime(order.getPickUpTime()));
			if (order.getPickUpType() == 1){
				if (orderVo.getCustomer() != null && 8 != orderVo.getCustomer().getId()) {
					pickupNameTextView.setText(CommonUtils.getMemberCardText(orderVo.getCustomer()));
				} else {
					pickupNameTextView.setText(R.string.anonymous_user);
				}
			} else {
				if (order.getPickUpType() == 2 && !TextUtils.isEmpty(order.getPickUpSalesName())) {
					pickupNameTextView.setText(order.getPickUpSalesName());
				}
			}
		}
		List<CustomerOrderPayVo> customerOrderPays = orderVo.getCustomerOrderPayList();
		//多条支付记录且flashSale为3时，分预付款和尾款显示
		if (customerOrderPays != null &&  customerOrderPays.size() > 1 && order.getFlashSale() == 3) {
			advancePaymentTextView.setVisibility(View.VISIBLE);
			finalPaymentTextView.setVisibility(View.VISIBLE);
			boolean haveAdvancePayment = false;
			double advanceAmount = 0;
			// Records are read in list order, so an unpaid final shows the paid advance as actual
			// pay only if its phase 1 record came earlier. Example: advance paid 100 and final
			// unpaid 400 give "（预支付款）X：100", "未支付尾款：400" and actual pay 100. A paid final shows
			// the order payment as actual pay, and an unpaid advance shows it as should pay.
			for (CustomerOrderPayVo vo : customerOrderPays) {
				if (vo.getPayPhase() == 1) {
					String payTypeName = CommonUtils.getPayTypeName(vo.getPayType());
					//预付款未支付时
					if (vo.getPayTime() == null) {
						double advance = vo.getPayment();
						advancePaymentTextView.setText("未付预付款：" + CommonUtils.formatYuanValue(advance));
						shouldPayTextView.setText(getString(R.string.should_pay_label)
								+ CommonUtils.formatYuanValue(orderVo.getCustomerOrder().getPayment()));
					} else {
						haveAdvancePayment = true;
						advanceAmount = vo.getPayment();
						advancePaymentTextView.setText("（预支付款）" + payTypeName + "：" +
								CommonUtils.formatYuanValue(vo.getPayment()));
					}
				} else if (vo.getPayPhase() == 2) {
					String payTypeName = CommonUtils.getPayTypeName(vo.getPayType());
					if (vo.getPayTime() == null) {
						double advance = vo.getPayment();
						finalPaymentTextView.setText("未支付尾款：" + CommonUtils.formatYuanValue(advance));
						if (haveAdvancePayment == true) {
							shouldPayTextView.setText(getString(R.string.actual_pay_label)
									+ CommonUtils.formatYuanValue(advanceAmount));
						}
					} else {
						finalPaymentTextView.setText("（尾款）" + payTypeName + "：" +
								CommonUtils.formatYuanValue(vo.getPayment()));
						shouldPayTextView.setText(getString(R.string.actual_pay_label) + CommonUtils.formatYuanValue(orderVo.getCustomerOrder().getPayment()));
					}
				}
			}
		} else if (orderVo.getCustomerOrder().getStatus() <= 1) {
			shouldPayTextView.setText(getString(R.string.should_pay_label)
					+ CommonUtils.formatYuanValue(orderVo.getCustomerOrder().getPayment()));
		} else {
			shouldPayTextView.setText(getString(R.string.actual_pay_label)
					+ CommonUtils.formatYuanValue(orderVo.getCustomerOrder().getPayment()));
		}
		// Only status 5 shows the close reason and the closing person; every other status hides
		// both rows.
		if (5 == order.getStatus()) {
			closeReasonLayout.setVisibility(View.VISIBLE);
			closeReasonTextView.setText(order.getCloseComment());
			closePersonNameLayout.setVisibility(View.VISIBLE);
			closePersonNameTextView.setText(order.getClosePersonName());
		} else {
			closeReasonLayout.setVisibility(View.GONE);
			closePersonNameLayout.setVisibility(View.GONE);
		}
		// Coupon display follows a priority: special payment first, then a customer coupon id,
		// then a discount promotion id. Only the first match is filled, and none of these blocks
		// is hidden in this method.
		if (!TextUtils.isEmpty(order.getSpecialPayment())) {
			couponDetailLayout.setVisibility(View.VISIBLE);
			couponNameLayout.setVisibility(View.VISIBLE);
			couponBarcodeLayout.setVisibility(View.VISIBLE);

			Coupon coupon = orderVo.getCoupon();
			// Coupon type 2 shows the product name, falling back to the order's coupon name when
			// the product name is empty.
			if (coupon != null && coupon.getCouponType() == 2) {
				couponNameTextView.setText(TextUtils.isEmpty(coupon.getProductName())? order.getCouponName(): coupon.getProductName());
			} else {
				couponNameTextView.setText(order.getCouponName());
			}

			// The coupon code falls back to the barcode; if both are empty, the barcode text is
			// left as it was.
			String couponCode = order.getCouponCode();
			if (TextUtils.isEmpty(couponCode)) {
				couponCode = order.getCouponBarCode();
			}
			if (!TextUtils.isEmpty(couponCode)) {
				couponBarcodeTextView.setText(couponCode);
			}
		} else if (!TextUtils.isEmpty(order.getCustomerCouponId())) {
			couponLayout.setVisibility(View.VISIBLE);
			couponNameContainer.setVisibility(View.VISIBLE);
			couponBarcodeContainer.setVisibility(View.VISIBLE);

			couponNameValueTextView.setText(order.getCouponName());

			String couponCode = order.getCouponCode();
			if (TextUtils.isEmpty(couponCode)) {
				couponCode = order.getCouponBarCode();
			}
			if (!TextUtils.isEmpty(couponCode)) {
				couponBarcodeValueTextView.setText(couponCode);
			}
		} else if (order.getDiscountPromotionId() != null) {
			discountPromotionLayout.setVisibility(View.VISIBLE);
			discountPromotionNameTextView.setVisibility(View.VISIBLE);

			discountPromotionNameTextView.setText(order.getDiscountPromotionName());
		}
		// The remark row is always visible, and an empty remark shows "/".
		if(!TextUtils.isEmpty(order.getRemark())){
			remarkLayout.setVisibility(View.VISIBLE);
			remarkTextView.setText(order.getRemark());
		}else{
			remarkLayout.setVisibility(View.VISIBLE);
			remarkTextView.setText("/");
		}
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Subscribed through EventBus on the posting thread; it returns false for every event and
	 * reads nothing from it.
	 */
	@Override
	@Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
		return false;
	}

}
