/*
 * Shows the details of one external order: the customer, status, delivery or pickup info,
 * payments, amounts, remark and the list of order items. onAttach reads the serialized
 * ExternalOrderListVo from the arguments written by newInstance, initViews looks up every view
 * field in the inherited rootView, and bindData fills them from orderVo. bindData dereferences
 * those view fields, so it has to run after initViews, and that includes calls made through
 * setOrderVo. The CustomerBean given to setCustomer is only used to open the customer detail
 * screen when the avatar is tapped.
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
import com.brivinex.eke.activity.adapter.ExtOrderItemAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.CustomerDetailActivity;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.controller.goods.GoodsDetailFragment;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.model.vo.CustomerOrderPayVo;
import com.brivinex.eke.activity.model.vo.ExtOrderItemVo;
import com.brivinex.eke.activity.model.vo.ExternalOrder;
import com.brivinex.eke.activity.model.vo.ExternalOrderListVo;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单详情Fragment
 */
public class ExtOrderDetailFragment
        extends NpcBaseHttpEventDispatchFragment<GuideAppLike>
        implements View.OnClickListener 
{
    /**
     * Order being shown, taken from the arguments in onAttach or replaced through setOrderVo; when
     * it or its ExternalOrder is null, bindData leaves every view untouched.
     */
    private ExternalOrderListVo orderVo;
    // 订单状态
    private TextView statusText;
    // 订单号
    private TextView orderNoText;
    // 时间
    private TextView timeText;
    // 导购员
    private TextView guideInfoText;
    // 快递信息布局
    private LinearLayout expressLayout;
    // 快递公司
    private TextView expressText;
    // 电话号码布局
    private LinearLayout phoneLayout;
    /**
     * Row for the receiver or pickup person's name; bindData only makes it visible, for home
     * delivery or for a pickup order in status 2.
     */
    private LinearLayout receiverNameLayout;
    // 收货人
    private TextView receiverNameText;
    /**
     * Label of the name row; bindData switches it between the receiver-name string resource and
     * the pickup-person label.
     */
    private TextView receiverLabelText;
    /**
     * Label of the pickup-store row; for home delivery it is relabelled as the receiver name and
     * shows the receiver's name instead of a store.
     */
    private TextView stockStoreLabelText;
    // 收货人电话号码
    private TextView receiverPhoneText;

    private LinearLayout addressLayout;
    // 地址
    private TextView addressText;

    private LinearLayout stockStoreLayout;
    private TextView stockStoreText;
    // 支付方式布局
    private LinearLayout payWayLayout;
    // 支付方式
    private TextView payWayText;
    /**
     * Pay-detail row; bindData hides it whenever a pay time exists and otherwise does not change
     * it.
     */
    private LinearLayout payWayDetailLayout;
    private TextView payWayDetailText;
    // 支付时间布局
    private LinearLayout payTimeLayout;
    // 支付时间
    private TextView payTimeText;
    // 商品列表
    private ListView goodsListView;
    // 备注
    private LinearLayout remarkLayout;
    private TextView remarkText;
    // 订单商品列表
    private ExtOrderItemAdapter goodsAdapter;
    // 抬头栏
    private LinearLayout listViewTitle;
    // 头像
    private ImageView customerAvatar;
    // 客户姓名
    private TextView nameText;
    // 客户手机号
    private TextView phoneText;
    // 订单总金额
    private TextView orderAmountText;
    // 应付或实付金额
    private TextView shouldPayText;

    /**
     * Bundle keys written by newInstance; onAttach reads the order back under ARG_ORDER_VO.
     */
    private static final String ARG_ORDER_VO = "order_vo";
    private static final String ARG_ORDER_ID = "order_id";
    /**
     * Customer supplied by setCustomer; while it is null, taps on the avatar do nothing.
     */
    private CustomerBean customerBean;

    /**
     * 新建fragment
     */
    public static ExtOrderDetailFragment newInstance(ExternalOrderListVo orderVo, Long orderId) 
    {
        // orderVo goes in with putSerializable, and orderId is unboxed for putLong, so a null
        // orderId throws a NullPointerException here.
        ExtOrderDetailFragment orderDetailFragment = new ExtOrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_ORDER_VO, orderVo);
        bundle.putLong(ARG_ORDER_ID, orderId);
        orderDetailFragment.setArguments(bundle);
        return orderDetailFragment;
    }


    public void setOrderVo(ExternalOrderListVo orderVo) 
    {
        // Rebinds at once, so the views must already exist; a null order just makes bindData
        // return.
        this.orderVo = orderVo;
        bindData();
    }

    public void setCustomer(CustomerBean customer)
    {
        customerBean = customer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    public void callPhone(final String phone) 
    {
        // Asks for confirmation first, with the phone number inserted into the confirm-hint format
        // string.
        new MaterialDialog.Builder(context).content(String.format(getString(R.string.dial_phone_confirm_hint), phone))
                .title(R.string.common_dialog_title)
                .cancelable(true)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) 
                    {
                        dialog.dismiss();
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) 
                    {
                        dialog.dismiss();
                    }
                }).build().show();
    }

    @Override
    public void onClick(View v) 
    {
        // Only the avatar id is handled here, with the same check and navigation as the avatar
        // listener that bindData installs.
        switch (v.getId()) 
        {
            case R.id.floating_head_image:
                if(this.customerBean != null)
                {
                    // Requires the bean to hold a non-null CustomerVo; its id is passed to the
                    // detail screen as "customer_id".
                    long customerId = customerBean.getCustomerVo().getId();
                    Intent intent = new Intent(context , CustomerDetailActivity.class);
                    intent.putExtra("customer_id", customerId);
                    context.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance; onAttach runs before onCreate and the view callbacks, so orderVo is set
        // before binding.
        orderVo = (ExternalOrderListVo) getArguments().getSerializable(ARG_ORDER_VO);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
    }

    @Override
    public void onDetach() 
    {
        super.onDetach();
    }


    @Override
    protected int getLayoutId() 
    {
        return R.layout.fragment_ext_order_detail;
    }

    @Override
    protected void initViews(LayoutInflater inflater) 
    {
        // Every lookup casts straight to the expected widget type, so each id must exist in
        // fragment_ext_order_detail with a matching view class.
        statusText = (TextView) rootView.findViewById(R.id.status_text_view);
        orderNoText = (TextView) rootView.findViewById(R.id.no_text_view);
        timeText = (TextView) rootView.findViewById(R.id.time_text_view);
        guideInfoText = (TextView) rootView.findViewById(R.id.guide_info_text_view);
        expressLayout = (LinearLayout) rootView.findViewById(R.id.order_express_lay_out);
        expressText = (TextView) rootView.findViewById(R.id.express_text_view);

        phoneLayout = (LinearLayout) rootView.findViewById(R.id.phone_lay_out);
        receiverNameLayout = (LinearLayout) rootView.findViewById(R.id.receiver_name_lay_out);
        receiverNameText = (TextView) rootView.findViewById(R.id.receiver_name_text_view);
        receiverLabelText = (TextView) rootView.findViewById(R.id.receiver_label_text_view);

        receiverPhoneText = (TextView) rootView.findViewById(R.id.receiver_phone_text_view);

        addressLayout = (LinearLayout) rootView.findViewById(R.id.address_lay_out);
        addressText = (TextView) rootView.findViewById(R.id.address_text_view);

        stockStoreLayout = (LinearLayout) rootView.findViewById(R.id.get_stock_store_info);
        stockStoreText = (TextView) rootView.findViewById(R.id.get_stock_store_text_view);
        stockStoreLabelText = (TextView) rootView.findViewById(R.id.get_stock_store_label_text_view);

        payWayLayout = (LinearLayout) rootView.findViewById(R.id.pay_way_lay_out);
        payWayText = (TextView) rootView.findViewById(R.id.pay_way_text_view);

        payTimeLayout = (LinearLayout) rootView.findViewById(R.id.pay_time_lay_out);
        payTimeText = (TextView) rootView.findViewById(R.id.pay_time_text_view);

        goodsListView = (ListView) rootView.findViewById(R.id.goods_list_view);
        customerAvatar = (ImageView) rootView.findViewById(R.id.floating_head_image);
        nameText = (TextView) rootView.findViewById(R.id.name_text_view);
        phoneText = (TextView) rootView.findViewById(R.id.phone_text_view);
        orderAmountText = (TextView) rootView.findViewById(R.id.order_amount_text_view);
        shouldPayText = (TextView) rootView.findViewById(R.id.should_pay_text_view);
        listViewTitle = (LinearLayout) rootView.findViewById(R.id.list_view_title);
        remarkLayout = (LinearLayout) rootView.findViewById(R.id.remark_lay_out);
        remarkText = (TextView) rootView.findViewById(R.id.remark_text_view);

        payWayDetailLayout = (LinearLayout) rootView.findViewById(R.id.pay_way_detail_lay_out);
        payWayDetailText = (TextView) rootView.findViewById(R.id.pay_way_detail_text_view);
    }

    @Override
    protected void bindData() 
    {
        // Nothing is bound without the inner ExternalOrder, because every later section reads from
        // it.
        if (orderVo == null || orderVo.getExternalOrder() == null) 
        {
            return;
        }
        final ExternalOrder order = orderVo.getExternalOrder();
        // 设置用户名（id为8的客户按匿名用户显示）
        if (orderVo.getCustomer() != null && 8L != orderVo.getCustomer().getId()) 
        {
            // The name comes from the member card formatting of the customer, and the phone row is
            // shown only for a real customer.
            nameText.setText(CommonUtils.getMemberCardText(orderVo.getCustomer()));
            phoneText.setText(orderVo.getCustomer().getPhone());
            phoneText.setVisibility(View.VISIBLE);
        }
        else 
        {
            nameText.setText(R.string.anonymous_user);
            phoneText.setVisibility(View.GONE);
        }
        // The list may be null. The adapter gets it as is, and the click listener below keeps this
        // same reference.
        final List<ExtOrderItemVo> orderItems = orderVo.getExternalOrderItemList();
        goodsAdapter = new ExtOrderItemAdapter(context, orderItems);
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                // id is the adapter's item id, used as a stock id. Only rows with a positive id
                // and gift status 0 open goods detail; for example, a gift row or an id of 0 does
                // nothing.
                if (id > 0 && orderItems.get(position).getGiftStatus() == 0) 
                {
                    Intent intent = new Intent(context, GoodsActivity.class);
                    // GoodsActivity receives the simple class name of GoodsDetailFragment under
                    // "name" and the stock id under "stockId".
                    intent.putExtra("name", GoodsDetailFragment.class.getSimpleName());
                    Bundle bundle = new Bundle();
                    bundle.putLong("stockId", id);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        // 如果订单项为0 则隐藏抬头
        if (orderItems == null || orderItems.size() == 0) 
        {
            listViewTitle.setVisibility(View.GONE);
        }
        else 
        {
            listViewTitle.setVisibility(View.VISIBLE);
        }
        // 订单状态
        if (order.getDeliveryType() != null) 
        {
            // Delivery type 2 with status 2 shows the fixed pickup-pending text, and every other
            // combination uses the mapped pay status text. With a null delivery type the status
            // text is left as it was.
            if (2 == order.getDeliveryType() &&
                    2 == order.getStatus()) 
            {
                statusText.setText("待自提");
            }
            else 
            {
                statusText.setText(CommonUtils.getOrderPayStatusText(order.getStatus()));
            }
        }
        // 订单号
        orderNoText.setText(order.getExtOrderCode());
        // 下单时间
        timeText.setText(DateUtils.formatDateTime(order.getGmtCreate()));
        // 销售信息
        if (orderVo.getSales() != null) 
        {
            guideInfoText.setText(orderVo.getSales().getName());
        }
        // 快递信息
        if (order.getDeliveryType() != null) 
        {
            // Any delivery type other than 1 takes the pickup path: the address row is hidden, and
            // the pickup store row is shown only when a pickup store is present.
            if (order.getDeliveryType() != 1) 
            {
                expressText.setText(CommonUtils.getExternalExpressName(context, order));


                // The row is made visible first and hidden again when there is no pickup store, so
                // it ends up GONE in that case.
                stockStoreLayout.setVisibility(View.VISIBLE);
                if(orderVo.getPickupStore() != null )
                {
                    stockStoreText.setText(orderVo.getPickupStore().getName());
                }
                else
                {
                    stockStoreLayout.setVisibility(View.GONE);
                }
                addressLayout.setVisibility(View.GONE);

                // 收货人电话号码
                if (TextUtils.isEmpty(order.getReceiveMobile())) 
                {
                    phoneLayout.setVisibility(View.GONE);
                }
                else 
                {
                    phoneLayout.setVisibility(View.VISIBLE);
                    receiverPhoneText.setText(order.getReceiveMobile());
                }

                // The listener is attached even when the number is empty, but the phone row is
                // hidden then, so it cannot be tapped.
                receiverPhoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) 
                    {
                        callPhone(order.getReceiveMobile());
                    }
                });

                // The pickup person's name is shown only while a type 2 order is in status 2; in
                // every other case this row keeps its earlier visibility.
                if(order.getDeliveryType() == 2
                    && 2 == order.getStatus())
                {
                    receiverNameLayout.setVisibility(View.VISIBLE);
                    receiverLabelText.setText("提货人名");
                    receiverNameText.setText(order.getReceivePersonName());
                }

            }
            else 
            {
                // Delivery type 1 is home delivery: the receiver's name, phone and address are
                // shown, and the store row's label and text are reused for the receiver name.
                receiverLabelText.setText(R.string.receiver_name_label);
                stockStoreLabelText.setText(R.string.receiver_name_label);

                stockStoreText.setText(order.getReceivePersonName());
                expressText.setText(CommonUtils.getExternalExpressName(context, order));
                phoneLayout.setVisibility(View.VISIBLE);
                receiverNameLayout.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.VISIBLE);
                // 收货人名
                receiverNameText.setText(order.getReceivePersonName());
                // 收货人电话号码
                if (TextUtils.isEmpty(order.getReceiveMobile())) 
                {
                    phoneLayout.setVisibility(View.GONE);
                }
                else 
                {
                    phoneLayout.setVisibility(View.VISIBLE);
                    receiverPhoneText.setText(order.getReceiveMobile());
                }
                receiverPhoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) 
                    {
                        callPhone(order.getReceiveMobile());
                    }
                });
                // 地址
                addressText.setText(order.getReceiveAddress());
            }
        }
        else 
        {
            // The express row is hidden only when the delivery type is null.
            expressLayout.setVisibility(View.GONE);
        }
        // 支付方式与支付明细
        if (!TextUtils.isEmpty(order.getPayTime())) 
        {
            payTimeLayout.setVisibility(View.VISIBLE);
            payWayLayout.setVisibility(View.VISIBLE);
            payWayDetailLayout.setVisibility(View.GONE);
            // The pay time is a string holding epoch milliseconds; text that is not numeric makes
            // Long.parseLong throw a NumberFormatException.
            payTimeText.setText(DateUtils.formatDateTime(Long.parseLong(order.getPayTime())));
            List<CustomerOrderPayVo> payVoList = orderVo.getCustomerOrderPayList();
            if(payVoList != null && payVoList.size() > 0)
            {
                // One payment is shown as full payment. With two or more, phase 1 entries come
                // first, then " + ", then phase 2 entries; for example, a phase 1 payment of type
                // A and a phase 2 payment of type B give "A（预支付） + B（支付尾款）".
                if(payVoList.size() == 1)
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(CommonUtils.getPayTypeName(payVoList.get(0).getPayType()));
                    sb.append("（全额支付）");
                    payWayText.setText(sb.toString());
                }
                else
                {
                    StringBuilder sb = new StringBuilder();
                    for (CustomerOrderPayVo vo:payVoList)
                    {
                        if(vo.getPayPhase() == 1)
                        {
                            sb.append(CommonUtils.getPayTypeName(vo.getPayType()));
                            sb.append("（预支付）");
                        }
                    }

                    // The separator is added even when no entry has phase 2, and entries with any
                    // other phase are left out.
                    sb.append(" + ");

                    for (CustomerOrderPayVo vo:payVoList)
                    {
                        if(vo.getPayPhase() == 2)
                        {
                            sb.append(CommonUtils.getPayTypeName(vo.getPayType()));
                            sb.append("（支付尾款）");
                        }
                    }
                    payWayText.setText(sb.toString());
                }
            }
            else
            {
                payWayText.setText("其它支付");
            }
        }
        else 
        {
            payTimeLayout.setVisibility(View.GONE);
            payWayLayout.setVisibility(View.GONE);
        }
        // This runs after the pay-time branch for every order, so the summary of the whole pay
        // list is the text that remains in payWayText.
        payWayText.setText(CommonUtils.getPayTypesSummary(orderVo.getCustomerOrderPayList()));
        // 顾客
        if (orderVo.getCustomer() != null && !TextUtils.isEmpty(orderVo.getCustomer().getAvatar())) 
        {
            // imageLoader comes from the base class. Without an avatar URL the image view keeps
            // whatever it showed before.
            imageLoader.displayImage(orderVo.getCustomer().getAvatar(), customerAvatar);
        }
        // Set on every bind, so this listener replaces any earlier click listener on the avatar.
        customerAvatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(customerBean != null)
                {
                    long customerId = customerBean.getCustomerVo().getId();
                    Intent intent = new Intent(context , CustomerDetailActivity.class);
                    intent.putExtra("customer_id", customerId);
                    context.startActivity(intent);
                }
            }
        });
        // 订单总金额
        if (order != null) 
        {
            float orderTotalPrice = order.getTotalPrice();
            // The order amount label is followed by the total price formatted in yuan.
            orderAmountText.setText(getString(R.string.order_amount_label) + CommonUtils.formatYuan(orderTotalPrice));
        }
        // 应付或实付金额
        if (orderVo.getExternalOrder().getStatus() <= 1) 
        {
            shouldPayText.setText(getString(R.string.should_pay_label) + CommonUtils.formatYuanValue(orderVo
                    .getExternalOrder().getPayment()));
        }
        else 
        {
            shouldPayText.setText(getString(R.string.actual_pay_label) + CommonUtils.formatYuanValue(orderVo
                    .getExternalOrder().getPayment()));
        }
        // 备注
        if (!TextUtils.isEmpty(order.getRemark())) 
        {
            // The remark row is hidden when the remark is null or empty.
            remarkLayout.setVisibility(View.VISIBLE);
            remarkText.setText(order.getRemark());
        }
        else 
        {
            remarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus calls this on the posting thread with default priority, and handling is left
     * entirely to the base class.
     */
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) 
    {
        return super.onReceiveHttpResponseEvent(event);
    }
}
