/*
 * Drives a checkout screen for the goods passed in from a fitting room list. It totals the goods
 * locally, then lets the user attach a customer, a store clerk, a payment type, a promotion or
 * coupon, a points deduction, a remark and an invoice before creating the order and opening a
 * payment screen. Nearly every change goes through prepareOrder, whose PREPARE_ORDER reply writes
 * the server-computed payment back into the shared payment field and the summary rows. A prepare
 * sent with data 1 is the submit path: its successful reply starts the create request, whose
 * success clears the local fitting-room rows, optionally posts the remark, and opens payment.
 * couponSource, customerId, sales and payType are the shared state that decides which ids each
 * request carries.
 */
package com.brivinex.eke.activity.controller.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.base.adapter.CommonAdapter;
import com.base.adapter.ViewHolder;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.OrderGoodsAdapter;
import com.brivinex.eke.activity.adapter.PaymentTypeAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.PaymentEnum;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.ChineseLengthFilter;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.ConfirmOrderSelectCustomerActivity;
import com.brivinex.eke.activity.controller.CouponListOfOrderActivity;
import com.brivinex.eke.activity.controller.FittingRoomActivity;
import com.brivinex.eke.activity.controller.SalesListActivity;
import com.brivinex.eke.activity.controller.WechatPaymentActivity;
import com.brivinex.eke.activity.db.dao.FittingRoomDetail;
import com.brivinex.eke.activity.db.dao.FittingRoomDetailDao;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.Coupon;
import com.brivinex.eke.activity.model.vo.CouponModel;
import com.brivinex.eke.activity.model.vo.CouponPaymentTypeInfo;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.DiscountPromotionVo;
import com.brivinex.eke.activity.model.vo.GiftInfoVo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
import com.brivinex.eke.activity.model.vo.StoreSales;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.StretchListView;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfirmOrderFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {

    private ListView goodsListView;
    private Button submitButton;
    private View footView;
    private TextView priceTextView;
    private TextView labelTextView;
    private StretchListView giftListView;
    //客户信息
    private LinearLayout customerLayout;
    private TextView customerNameView;
    //订单备注
    private LinearLayout remarkLayout;
    private   TextView remarkTextView;
    private TextView remarkPanelTextView;
    private EditText remarkEditText;
    //支付方式
    private LinearLayout paymentTypeLayout;
    private TextView paymentTypeTextView;
    //优惠券
    private LinearLayout couponLayout;
    private TextView couponCountTextView;
    //店员
    private LinearLayout salesLayout;
    private TextView saleNameTextView;
    //发票信息
    private LinearLayout invoiceModuleLayout;
    private LinearLayout invoiceTypeLayout;
    private TextView invoiceTypeTextView;
    private TextView invoiceTitleTypeTextView;
    private RelativeLayout companyNameLayout;
    private EditText companyNameEdit;
    private RelativeLayout taxNumberLayout;
    private EditText taxNumberEdit;
    private RelativeLayout telephoneLayout;
    private EditText telephoneEdit;
    private RelativeLayout bankNameLayout;
    private EditText bankNameEdit;
    private RelativeLayout bankAccountLayout;
    private EditText bankAccountEdit;
    private RelativeLayout personNameLayout;
    private EditText personNameEdit;
    private LinearLayout registeredAddressLayout;
    private TextView registeredAddressTextView;
    private RelativeLayout detailAddressLayout;
    private EditText detailAddressEdit;
    //积分抵扣
    private LinearLayout pointsDeductionLayout;
    private LinearLayout inputPointLayout;
    private View hintLine;
    private TextView usePointsTextView;
    private Switch pointsSwitch;
    private EditText discountEdit;
    private TextView deductionMoneyTextView;

    private OrderGoodsAdapter goodsAdapter;
    /**
     * Holds the trimmed remark text. It is captured when the remark panel collapses and again on
     * submit. It is sent with every prepare request. After the order is created, an empty value
     * skips the ADD_ORDER_MEMO request and goes straight to payment.
     */
    private String orderRemark;
    /**
     * True while the remark edit box is open. Each tap on either remark text view flips it and
     * swaps the panel's label and drawable.
     */
    private boolean remarkExpanded;
    private List<CouponModel> availableCoupons;
    /**
     * The goods being ordered, read from the "fitting_room_detail" extra in onCreate. initData and
     * buildShoppingList iterate it directly, so the launching intent is expected to carry this
     * extra.
     */
    private List<FittingRoomDetail> fittingRoomDetails;
    /**
     * The customer coupon picked from the coupon list when couponSource is 1. It is cleared when
     * the customer changes or the coupon choice is removed.
     */
    private CouponModel selectedCouponModel;
    /**
     * The clerk picked through SalesListActivity (request 12248). When "cashier_store_sales" is
     * enabled, choosing a customer, opening coupons or submitting first requires this to be set.
     * createOrderFromCounter reads its id.
     */
    private Sales sales;
    /**
     * The clerk-issued coupon picked when couponSource is 2. Its Coupon decides the label text
     * shown once the grant request succeeds.
     */
    private SalesCouponVo salesCouponVo;
    /**
     * The promotion picked when couponSource is 0. getDiscountPromotionId sends its id as
     * discountPromotionId.
     */
    private DiscountPromotionVo discountPromotionVo;
    /**
     * The customerCouponId returned by GRANT_COUPON_TO_CUSTOMER. For couponSource 2 it stands in
     * as the coupon id in every later prepare and create request.
     */
    private long grantedCustomerCouponId;
    /**
     * Taken from the stored SalesBean in onCreate. When "cashier_store_sales" is off, its salesId
     * is the one passed to the customer picker and the coupon list.
     */
    private StoreSales storeSales;
    /**
     * Read from the "default_payment_method" preference in initData. Only the value 1 lets the
     * balance option appear. It is sent as payPassive on order creation and forwarded to the
     * payment screen.
     */
    private int defaultPaymentMethod;

    // handler消息类型
    private final int MESSAGE_COUPON_CHANGED = 1;
    private final int MESSAGE_COUPON_REMOVED = 5;
    private final int MESSAGE_CUSTOMER_CHANGED_IN_COUPON = 2;
    private final int MESSAGE_CUSTOMER_REMOVE = 3;
    /**
     * Sent after every successful prepare. It refreshes the submit button text from payment and
     * may reset the invoice type when the amount drops below 1000.
     */
    private final int MESSAGE_ORDER_PREPARED = 4;
    private final int MESSAGE_IS_SHOW_INVOICE = 6;   //能否显示发票
    private final int MESSAGE_GIFTS_INFO = 7;   //接收购买礼品的信息
    private final int MESSAGE_UPDATE_SUBMIT_TEXT = 380; //刷新提交订单按钮
    /**
     * Labels for the invoice type picker, loaded from R.array.invoice_type. They are always
     * indexed by invoiceType - 1, so type 1 shows the first entry.
     */
    private String[] invoiceTypes = null;    //发票类型
    /**
     * buildInvoiceJson maps this local type to a different server code. Local 1 is sent as
     * invoiceType "3", local 2 as "1", and local 3 as "2".
     */
    private int invoiceType = 1;    //1：普票 2：增票 3：专票
    private String availablePoints = "";
    /**
     * Set from the server's showInvoice flag. When true, both create paths call buildInvoiceJson
     * and abort if it returns an empty string. The JSON is then added as invoiceJson.
     */
    private boolean invoiceRequired = false; //是否需要开发票的

    /**
     * Province, city and district names from the city picker. They are concatenated for display,
     * sent separately for a type 3 invoice, and fed back into the picker so it reopens at the last
     * choice.
     */
    private String provinceName = "";
    private String cityName = "";
    private String districtName = "";

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Both drawables are created in onCustomerSelected with explicit bounds, because
     * setCompoundDrawables draws nothing for a drawable without bounds. The remark toggle reuses
     * them, and the remark row is made visible in that same method.
     */
    private Drawable unfoldDrawable;
    private Drawable foldDrawable;

    //专属二维码
    private LinearLayout salesQrLayout;
    private ImageView salesQrImageView;
    private   TextView tvSalesQrHint;

    /**
     * Options for the payment dialog. PaymentTypeAdapter is built on this same list, so entries
     * added in initData appear in the dialog without copying.
     */
    private List<CouponPaymentTypeInfo> paymentTypes = new ArrayList<CouponPaymentTypeInfo>(4);

    /**
     * Gift rows for giftListView. The MESSAGE_GIFTS_INFO case clears and refills this list in
     * place, so giftAdapter keeps working on the same object.
     */
    private List<GiftInfoVo> gifts = new ArrayList<>(); //赠品列表
    private PaymentTypeAdapter paymentTypeAdapter;
    private CommonAdapter<GiftInfoVo> giftAdapter;

    //省市区选择器
    private CityPickerView mPicker = new CityPickerView();

    /**
     * Starts as the local market-price sum. Each successful prepare reply overwrites it with the
     * server's payment. It is then sent when creating the order, used by the gift request and the
     * invoice checks, and passed to the payment screen.
     */
    private double payment = 0;
    /**
     * Keeps the local market-price sum. The prepare handler reads the server total into a local
     * variable of the same name, so this field is what the coupon list receives as "payment".
     */
    private double totalPrice = 0;
    /**
     * 0 means no customer yet. It is set only in onCustomerSelected from customerVo's id, and it
     * gates the coupon and submit flows.
     */
    private long customerId = 0;
    /**
     * The server pay-type code of the chosen option. The default 99 is the code given to the cash
     * option in initData. It is sent in prepare and create requests and to the payment screen.
     */
    private int payType = 99;
    /**
     * Privilege keys granted by PrivilegeHelper. This class checks "cashier_store_sales" (a clerk
     * must be chosen and the counter endpoint is used), "net_pay" and "cash_pay".
     */
    private Set<String> enabledFeatures = new HashSet<>();
    //优惠来源 0：带动促销 1：客户的优惠券 2：店员发放的优惠券
    private int couponSource = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The goods list comes from the host activity's intent, not from fragment arguments.
        Intent intent = activity.getIntent();
        if (intent.hasExtra("fitting_room_detail")) {
            fittingRoomDetails = (List<FittingRoomDetail>) intent.getSerializableExtra("fitting_room_detail");
        }
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        if (salesBean != null) {
            storeSales = salesBean.getStoreSales();
        }

        // Loaded here so the labels exist before enableInvoiceModule or the picker dialog index
        // into them.
        invoiceTypes = getResources().getStringArray(R.array.invoice_type);
        mPicker.init(context);

        PreferenceUtils.putBoolean(context, "qr_new_customer", true);
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        //商品列表的信息
        goodsListView = (ListView) findView(R.id.goods_list_view);
        // The header and both footers are added here, before initData calls setAdapter, which
        // older ListView versions require. The gift footer comes before footView, so gifts are
        // listed above the price summary.
        View headView = View.inflate(context, R.layout.confirm_order_head, null);     //填充view
        goodsListView.addHeaderView(headView);   //向listview头部添加view
        View giftFooterView = View.inflate(context, R.layout.confirm_order_gift_footer, null);     //填充view
        goodsListView.addFooterView(giftFooterView);   //向listview加载view

        footView = View.inflate(context, R.layout.confirm_order_foot, null);     //填充view
        goodsListView.addFooterView(footView);   //向listview底部添加view
        // Stays hidden until showCouponSummary handles the first successful prepare reply.
        footView.setVisibility(View.GONE);

        priceTextView = (TextView) findView(R.id.price_text_view);
        labelTextView = (TextView) findView(R.id.label_text_view);

        //专属二维码
        salesQrLayout = (LinearLayout) findView(R.id.ll_sales_QR);
        salesQrImageView = (ImageView) findView(R.id.ig_sales_qrcode);
        tvSalesQrHint = (TextView) findView(R.id.tv_sales_qr_hint);

        //客户信息

        customerLayout = (LinearLayout) findView(R.id.customer_linear_layout);
        customerNameView = (TextView) findView(R.id.custom_name_text_view);

        //订单备注
        remarkLayout = (LinearLayout) findView(R.id.order_remark_linear_layout);
        remarkTextView = (TextView) findView(R.id.order_remark_text_view);
        remarkPanelTextView = (TextView) findView(R.id.order_remark_panel_text_view);
        remarkEditText = (EditText) findView(R.id.order_remark_edit_text);

        //支付方式
        paymentTypeLayout = (LinearLayout) findView(R.id.payment_type_linear_layout);
        paymentTypeTextView = (TextView) findView(R.id.payment_type_text_view);
        //优惠券选择或带动促销信息
        couponLayout = (LinearLayout) findView(R.id.coupon_linear_layout);
        couponCountTextView = (TextView) findView(R.id.coupon_count_text_view);
        //提交订单按钮
        submitButton = (Button) findView(R.id.submit_order_button);
        //店员信息
        salesLayout = (LinearLayout) findView(R.id.sales_linear_layout);
        saleNameTextView = (TextView) findView(R.id.sale_name_text_view);
        //列表view，购买商品的赠品信息
        giftListView = (StretchListView) findView(R.id.lv_gift_layout);

        // 发票信息模块
        invoiceModuleLayout = (LinearLayout) findView(R.id.invoice_module_layout);
        //发票类型
        invoiceTypeLayout = (LinearLayout) findView(R.id.invoice_type_linear_layout);
        invoiceTypeTextView = (TextView) findView(R.id.invoice_type_text_view);
        invoiceTitleTypeTextView = (TextView) findView(R.id.invoice_title_type_text_view);
        //公司名称
        companyNameLayout = (RelativeLayout) findView(R.id.ll_company_name);
        companyNameEdit = (EditText) findView(R.id.ed_company_name);
        //纳税识别号
        taxNumberLayout = (RelativeLayout) findView(R.id.ll_tax_identification_number);
        taxNumberEdit = (EditText) findView(R.id.ed_tax_number);
        //联系电话
        telephoneLayout = (RelativeLayout) findView(R.id.ll_telephone);
        telephoneEdit = (EditText) findView(R.id.ed_telephone);
        //开户银行
        bankNameLayout = (RelativeLayout) findView(R.id.ll_bank_name);
        bankNameEdit = (EditText) findView(R.id.ed_bank_name);
        //银行账号
        bankAccountLayout = (RelativeLayout) findView(R.id.ll_bank_account);
        bankAccountEdit = (EditText) findView(R.id.ed_bank_account);
        //个人姓名
        personNameLayout = (RelativeLayout) findView(R.id.ll_person_name);
        personNameEdit = (EditText) findView(R.id.ed_person_name);
        //所在地区
        registeredAddressLayout = (LinearLayout) findView(R.id.registered_address_layout);
        registeredAddressTextView = (TextView) findView(R.id.tv_registered_address);
        //详细地址
        detailAddressLayout = (RelativeLayout) findView(R.id.ll_detail_address);
        detailAddressEdit = (EditText) findView(R.id.ed_detail_address);

        //积分抵扣
        pointsDeductionLayout = (LinearLayout) findView(R.id.points_deduction_ll);
        inputPointLayout = (LinearLayout) findView(R.id.input_point_ll);
        hintLine = findView(R.id.hint_line);
        usePointsTextView = (TextView) findView(R.id.use_points);
        pointsSwitch = (Switch) findView(R.id.switch_points_deduction);
        discountEdit = (EditText) findView(R.id.discount_edit);
        deductionMoneyTextView = (TextView) findView(R.id.deduction_money_tv);
    }

    @Override
    protected void initData() {
        // Every click listener set here is this fragment, so all taps are dispatched through
        // onClick by view id.
        titleTextView.setText(getString(R.string.confirm_order));
        rightTextView.setText(getString(R.string.cancel));
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        remarkTextView.setOnClickListener(this);
        remarkPanelTextView.setOnClickListener(this);
        paymentTypeLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        salesLayout.setOnClickListener(this);
        pointsSwitch.setOnClickListener(this);
        discountEdit.addTextChangedListener(discountTextWatcher);

        goodsAdapter = new OrderGoodsAdapter(context, fittingRoomDetails, (OrderGoodsAdapter.FittingRoomListener) null, false);
        goodsListView.setAdapter(goodsAdapter);
        //订单金额
        double total = 0;
        for (FittingRoomDetail detail : fittingRoomDetails) {
            Double price = detail.getMarketPrice();
            int spc = detail.getShoppingCount();
            total += price * spc;
        }
        payment = total;
        totalPrice = total;

        String paymentText = String.format(getString(R.string.submit_order), CommonUtils.formatDecimal(payment));
        submitButton.setText(paymentText);
        // Cleared before re-applying privileges, so keys from an earlier initData run cannot
        // linger.
        enabledFeatures.clear();

        PrivilegeHelper.applyUserPrivileges(context, enabledFeatures);
        if (enabledFeatures.contains("cashier_store_sales")) {
            // 表示显示导购
            salesLayout.setVisibility(View.VISIBLE);
        }
        else {
            salesLayout.setVisibility(View.GONE);
        }
        // Options are built only while the list is empty, so a repeated initData does not add
        // duplicates to the list the adapter holds.
        if (paymentTypes.size() == 0) {
            defaultPaymentMethod = PreferenceUtils.getInt(context, "default_payment_method");
            // With "net_pay", each online option is added only when its status in the stored
            // PayStatus is 0. The options go in this order with these payType codes: Alipay 1,
            // WeChat 2, balance 111. Cash (99) is appended last when "cash_pay" is granted.
            if (enabledFeatures.contains("net_pay")) {
                //添加支付宝、微信和余额支付方式
                SalesBean salesBean = CommonUtils.getSalesBean(context);
                if (salesBean != null) {
                    SalesBean.PayStatus payStatus = salesBean.getPayStatus();
                    if (payStatus != null) {
                        if (payStatus.getAlipayStatus() == 0) {
                            CouponPaymentTypeInfo couponPaymentTypeInfo = new CouponPaymentTypeInfo(R.drawable.zhifubao_payment, R.string.zhifubao_payment, R.string.zhifubao_payment_hint, 1);
                            paymentTypes.add(couponPaymentTypeInfo);
                        }
                        if (payStatus.getWechatStatus() == 0) {
                            CouponPaymentTypeInfo couponPaymentTypeInfo = new CouponPaymentTypeInfo(R.drawable.wechat_payment, R.string.wechat_payment, R.string.wechat_payment_hint, 2);
                            paymentTypes.add(couponPaymentTypeInfo);
                        }
                        //余额支付状态正常且默认支付方式为1时显示余额支付
                        if (payStatus.getBalanceStatus() == 0 && defaultPaymentMethod == 1) {
                            CouponPaymentTypeInfo couponPaymentTypeInfo = new CouponPaymentTypeInfo(R.drawable.balance_payment, R.string.balance_payment, R.string.balance_payment_hint, 111);
                            paymentTypes.add(couponPaymentTypeInfo);
                        }
                    }
                }
            }
            if (enabledFeatures.contains("cash_pay")) {
                CouponPaymentTypeInfo couponPaymentTypeInfo = new CouponPaymentTypeInfo(R.drawable.casher_payment, R.string.cash_payment, R.string.cash_payment_hint, 99);
                paymentTypes.add(couponPaymentTypeInfo);
            }
        }
        // Created once and kept, so the user's selection survives later initData runs.
        if (paymentTypeAdapter == null) {
            paymentTypeAdapter = new PaymentTypeAdapter(context, paymentTypes);
        }
        // Shows the adapter's current selection and adopts its payType. If the selection is out of
        // range, for example with an empty list, payType stays at 99 and the row keeps its layout
        // text.
        int select = paymentTypeAdapter.getSelected();
        if (select >= 0 && select < paymentTypes.size()) {
            paymentTypeTextView.setText(paymentTypes.get(select).titleResId);
            payType = paymentTypes.get(select).payType;
        }

        //查询是否显示开发票模块
        requestInvoiceVisibility();

    }

    /**
     * Runs only when the server asks for invoices. The invoice type and address rows get click
     * listeners here, so they do nothing while invoicing is off. The module starts on the personal
     * type, with the picker defaulting to Beijing.
     */
    public void enableInvoiceModule() {

        invoiceTypeLayout.setOnClickListener(this);
        registeredAddressLayout.setOnClickListener(this);
        //当前页面的开发票的view
        invoiceModuleLayout.setVisibility(View.VISIBLE);//显示
        // Caps the company name and detail address at 100 and the personal name at 20, as measured
        // by ChineseLengthFilter.
        InputFilter[] companyNameFilters = {new ChineseLengthFilter(100)};
        companyNameEdit.setFilters(companyNameFilters);
        InputFilter[] detailAddressFilters = {new ChineseLengthFilter(100)};
        detailAddressEdit.setFilters(detailAddressFilters);
        InputFilter[] personNameFilters = {new ChineseLengthFilter(20)};
        personNameEdit.setFilters(personNameFilters);
        //设置默认的发票类型
        invoiceTypeTextView.setText(invoiceTypes[invoiceType - 1]);
        invoiceTitleTypeTextView.setText(R.string.person);
        showPersonalInvoiceFields();
        CityConfig cityConfig = new CityConfig.Builder()
                .title("选择省市区")
                .confirmText(getString(R.string.confirm))//确认按钮文字
                .confirTextColor("#ED6C00")//确认按钮文字颜色
                .cancelText(getString(R.string.cancel))//取消按钮文字
                .showBackground(true)//是否显示半透明背景
                .provinceCyclic(false)//省份滚轮是否可以循环滚动
                .cityCyclic(false)//城市滚轮是否可以循环滚动
                .districtCyclic(false)//区县滚轮是否循环滚动
                .cancelTextColor("#ED6C00")
                .setShowGAT(false)//显示港澳台
                .province("北京市")
                .drawShadows(false)
                .build();
        mPicker.setConfig(cityConfig);
        // Each level is updated only when the picker supplies it, so a missing city or district
        // keeps its previous name. The label is the three names joined with no separator.
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                super.onSelected(province, city, district);
                if (province != null) {
                    provinceName = province.getName();
                }
                if (city != null) {
                    cityName = city.getName();
                }
                if (district != null) {
                    districtName = district.getName();
                }
                registeredAddressTextView.setText(provinceName + cityName + districtName);
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every case ends in break, so each tap runs exactly one action.
        switch (view.getId()) {
            case R.id.back_image_view:
                onBackClick();
                break;
            // Cancel closes the FittingRoomActivity (looked up by simple class name) as well as
            // this page.
            case R.id.right_text_view:
                appLike.finishActivityByName(FittingRoomActivity.class.getSimpleName());
                finishPage();
                break;
            case R.id.invoice_type_linear_layout: {
                //选择发票类型
                hideKeyboard();
                showInvoiceTypeDialog();
            }
            break;
            case R.id.submit_order_button:
                //提交订单
                orderRemark = remarkEditText.getText().toString().trim();
                submitOrder();
                break;
            case R.id.sales_linear_layout: {
                //选择店员信息
                Intent intent = new Intent(context, SalesListActivity.class);
                // The result is handled in onActivityResult under request code 12248 and stored in
                // sales.
                startActivityForResult(intent, 12248);
            }
            break;
            case R.id.payment_type_linear_layout: {
                showPaymentTypeDialog();
            }
            break;
            case R.id.coupon_linear_layout: {
                //进入选择优惠券页面
                onCouponClick();
            }
            break;
            case R.id.customer_linear_layout: {
                //选择客户页面
                if (enabledFeatures.contains("cashier_store_sales")) {
                    //需要选择店员
                    if (sales == null) {
                        MaterialDialog.Builder sb = new MaterialDialog.Builder(context).content(R.string.tip_add_sale_for_order).cancelable(true)
                                .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel);
                        sb.callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                Intent intent = new Intent(context, SalesListActivity.class);
                                startActivityForResult(intent, 12248);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        sb.build().show();
                    }
                    else {
                        long salesId = sales.getId();
                        Intent intent = new Intent(activity, ConfirmOrderSelectCustomerActivity.class);
                        intent.putExtra("salesId", salesId);
                        intent.putExtra("status", 1);
                        startActivityForResult(intent, 1031);
                    }
                }
                else {
                    Intent intent = new Intent(activity, ConfirmOrderSelectCustomerActivity.class);
                    intent.putExtra("salesId", storeSales.getSalesId());
                    intent.putExtra("status", 0);
                    startActivityForResult(intent, 1031);
                }
            }
            break;
            case R.id.switch_points_deduction: {
                // The points switch re-prices the order. Both branches send the same data-0
                // prepare, because prepareOrder itself reads isChecked to decide usePoint. The
                // branches differ only in showing or hiding the points input and its hint line.
                long customerCouponId = 0;
                switch (couponSource) {
                    case 0:
                        customerCouponId = discountPromotionVo.getId();
                        break;
                    case 1:
                        customerCouponId = selectedCouponModel.getCustomerCouponId();
                        break;
                    case 2:
                        customerCouponId = grantedCustomerCouponId;
                        break;
                }
                //积分开关
                if (pointsSwitch.isChecked()) {//打开开关
                    inputPointLayout.setVisibility(View.VISIBLE);
                    hintLine.setVisibility(View.VISIBLE);
                    prepareOrder(0, customerId, customerCouponId, JSONObject.toJSONString(buildShoppingList()));
                }
                else {//关闭开关
                    inputPointLayout.setVisibility(View.GONE);
                    hintLine.setVisibility(View.GONE);
                    prepareOrder(0, customerId, customerCouponId, JSONObject.toJSONString(buildShoppingList()));
                }
            }
            break;
            case R.id.order_remark_text_view:
            case R.id.order_remark_panel_text_view: {
                //订单备注展开收缩的状态
                if (remarkExpanded) {
                    remarkExpanded = false;
                    remarkPanelTextView.setText(R.string.fold);
                    remarkPanelTextView.setCompoundDrawables(null, null, foldDrawable, null);
                    remarkEditText.setVisibility(View.GONE);
                    orderRemark = remarkEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(orderRemark)) {
                        remarkTextView.setText(R.string.add_order_remark);
                    }
                    else {
                        remarkTextView.setText(orderRemark);
                    }

                    hideKeyboard();
                }
                else {
                    remarkExpanded = true;
                    remarkPanelTextView.setText(R.string.unfold);
                    remarkPanelTextView.setCompoundDrawables(null, null, unfoldDrawable, null);
                    if (!TextUtils.isEmpty(orderRemark)) {
                        remarkTextView.setText(R.string.add_order_remark);
                    }
                    remarkEditText.setVisibility(View.VISIBLE);
                    remarkEditText.setText(orderRemark);
                }
            }
            break;
            case R.id.registered_address_layout: {
                // The picker is rebuilt with the current names so its wheels open on the previous
                // choice instead of the default province.
                hideKeyboard();
                CityConfig cityConfig = new CityConfig.Builder()
                        .title("选择省市区")
                        .confirmText(getString(R.string.confirm))//确认按钮文字
                        .confirTextColor("#ED6C00")//确认按钮文字颜色
                        .cancelText(getString(R.string.cancel))//取消按钮文字
                        .showBackground(true)//是否显示半透明背景
                        .provinceCyclic(false)//省份滚轮是否可以循环滚动
                        .cityCyclic(false)//城市滚轮是否可以循环滚动
                        .districtCyclic(false)//区县滚轮是否循环滚动
                        .cancelTextColor("#ED6C00")
                        .setShowGAT(false)//显示港澳台
                        .province(provinceName)
                        .city(cityName)
                        .district(districtName)
                        .drawShadows(false)
                        .build();
                mPicker.setConfig(cityConfig);
                mPicker.showCityPicker();

            }
            break;
        }
    }

    /**
     * The base class gets the first chance to handle the event. Any event it does not consume is
     * routed here by actionEnum. This method returns true for every event.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            // Both create endpoints share one handler. On FAIL or NOT_ZERO the loader is closed
            // and submit is re-enabled. The server's errmsg is shown when present, otherwise a
            // generic failure toast.
            if (OrderHttpAction.CREATE_ORDER_SALES.equals(event.actionEnum) || OrderHttpAction.CREATE_ORDER_FROM_COUNTER.equals(event.actionEnum)) {
                //生成订单回调处理接口
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    submitButton.setEnabled(true);
                    ToastUtils.showToast(context, R.string.create_order_fail);
                }
                else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    submitButton.setEnabled(true);
                    if (event.obj != null) {
                        String result = (String) event.obj;
                        JSONObject jo = JSONObject.parseObject(result);
                        if (jo != null && jo.containsKey("errmsg")) {
                            String errmsg = jo.getString("errmsg");
                            ToastUtils.showToast(context, errmsg);
                        }
                        else {
                            ToastUtils.showToast(context, R.string.create_order_fail);
                        }
                    }
                }
                else if (event.eventType == EventStatusEnum.SUCCESS.ordinal() && event.obj != null) {
                    // On success, orderId is kept and the local fitting-room rows for this clerk
                    // and store are deleted. The "is_resumed" flag is set. With no remark, the
                    // page goes straight to payment. Otherwise the loader stays open until the
                    // ADD_ORDER_MEMO reply arrives.
                    orderId = JSONObject.parseObject((String) event.obj).getLongValue("orderId");

                    daoSession.queryBuilder(FittingRoomDetail.class).where(FittingRoomDetailDao.Properties.SalesId.eq(CommonUtils.getSalesId(context)),
                            FittingRoomDetailDao.Properties.StoreId.eq(CommonUtils.getStoreId(context))).buildDelete().executeDeleteWithoutDetachingEntities();
                    PreferenceUtils.putBoolean(context, "is_resumed", true);
                    if (TextUtils.isEmpty(orderRemark)) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        submitButton.setEnabled(true);
                        openWechatPayment();
                    }
                    else {
                        submitOrderRemark();
                    }
                }
            }
            else if (OrderHttpAction.ADD_ORDER_MEMO.equals(event.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                submitButton.setEnabled(true);
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    showRemarkRetryDialog(getString(R.string.new_order_remark_fail));
                }
                else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    String result = (String) event.obj;
                    JSONObject jo = JSONObject.parseObject(result);
                    if (jo != null && jo.containsKey("errmsg")) {
                        String errmsg = jo.getString("errmsg");
                        showRemarkRetryDialog(errmsg);
                    }
                    else {
                        showRemarkRetryDialog(getString(R.string.new_order_remark_fail));
                    }
                }
                else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    openWechatPayment();
                }
            }
            else if (OrderHttpAction.PREPARE_ORDER.equals(event.actionEnum)) {
                //prepare order
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                submitButton.setEnabled(true);
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    ToastUtils.showToast(context, R.string.create_order_fail);
                }
                else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    //服务器返回的不是0, 说明有错误产生
                    if (event.obj != null) {
                        String result = (String) event.obj;
                        JSONObject jo = JSONObject.parseObject(result);
                        if (jo != null && jo.containsKey("errmsg")) {
                            String errmsg = jo.getString("errmsg");
                            ToastUtils.showToast(context, errmsg);
                        }
                        else {
                            ToastUtils.showToast(context, R.string.create_order_fail);
                        }
                    }
                }
                else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj != null) {
                        JSONObject jo = JSONObject.parseObject((String) event.obj);
                        // data is the value prepareOrder put into the request Bundle and that came
                        // back with the event. 0 means a price refresh, 1 means go on and create
                        // the order.
                        int data = event.getData().getInt("data");
                        double totalPrice = jo.getDoubleValue("totalPrice");
                        payment = jo.getDoubleValue("payment");
                        showCouponSummary(totalPrice);
                        //积分抵扣信息
                        boolean pointDuetution = jo.getBoolean("pointDeduction");

                        if (pointDuetution) {
                            pointsDeductionLayout.setVisibility(View.VISIBLE);
                            if (jo.containsKey("canUsePoint")) {
                                int canUsePoint = jo.getInteger("canUsePoint");
                                availablePoints = String.valueOf(canUsePoint);
                                int deductionPoint = jo.getInteger("deductionPoint");
                                BigDecimal deductionMoney = jo.getBigDecimal("deductionMoney");
                                usePointsTextView.setText("可用" + canUsePoint + "积分");

                                //抵扣积分等于可用积分时，输入框显示后台返回的抵扣积分
                                if (canUsePoint == deductionPoint) {
                                    discountEdit.removeTextChangedListener(discountTextWatcher);
                                    discountEdit.setText(String.valueOf(deductionPoint));
                                    discountEdit.addTextChangedListener(discountTextWatcher);
                                }
                                deductionMoneyTextView.setText("￥" + CommonUtils.formatBigDecimal(deductionMoney));
                            }
                        }
                        else {
                            // Turning the switch off here means later requests send usePoint
                            // "false" until the user turns it back on.
                            pointsSwitch.setChecked(false);
                            pointsDeductionLayout.setVisibility(View.GONE);
                        }

                        // A refresh updates the button and asks for gifts using the new payment. A
                        // submit resolves the coupon id again and picks the endpoint by privilege.
                        // Note the two create methods take customer and coupon ids in opposite
                        // argument order.
                        if (data == 0) {
                            handler.sendMessage(handler.obtainMessage(MESSAGE_ORDER_PREPARED, customerId));
                            //商品详情买赠
                            requestGiftsInfo(JSONObject.toJSONString(buildShoppingList()));

                        }
                        else {
                            //生成订单

                            handler.sendMessage(handler.obtainMessage(MESSAGE_ORDER_PREPARED, customerId));
                            long discountPromotionId = 0;
                            switch (couponSource) {
                                case 0:
                                    discountPromotionId = discountPromotionVo.getId();
                                    break;
                                case 1:
                                    discountPromotionId = selectedCouponModel.getCustomerCouponId();
                                    break;
                                case 2:
                                    discountPromotionId = grantedCustomerCouponId;
                                    break;
                            }

                            //创建连带订单
                            if (enabledFeatures.contains("cashier_store_sales")) {
                                createOrderFromCounter(payment, discountPromotionId, getCustomerId());
                            }
                            else {
                                createOrderFromSales(payment, getCustomerId(), discountPromotionId);
                            }
                        }
                    }
                }
            }
            else if (OrderHttpAction.GRANT_COUPON_TO_CUSTOMER.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj != null) {
                        JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                        if (jsonObject != null && jsonObject.containsKey("customerCouponId")) {
                            // The granted coupon's label depends on couponType: 2 shows the coupon
                            // name, 1 the cash-value text, and 0 the threshold-and-value title.
                            // The price is then re-fetched using the granted id.
                            grantedCustomerCouponId = jsonObject.getInteger("customerCouponId");
                            //展示优惠券的信息
                            Coupon coupon = salesCouponVo.getCoupon();
                            if (coupon.getCouponType() == 2){
                                couponCountTextView.setText(coupon.getCouponName());
                            }
                            else if (coupon.getCouponType() == 1){
                                String content = String.format(context.getString(R.string.coupon_cash_content), String.valueOf(coupon.getCouponValue()));
                                couponCountTextView.setText(content);
                            }
                            else if (coupon.getCouponType() == 0) {
                                String title = String.format(context.getString(R.string.coupon_title_format), String.valueOf(coupon.getOrderLimitValue()), String.valueOf(coupon.getCouponValue()));
                                couponCountTextView.setText(title);
                            }
                            prepareOrder(0, getCustomerId(), grantedCustomerCouponId, JSONObject.toJSONString(buildShoppingList()));
                        }
                    }
                }
            }
            else if (OrderHttpAction.HAS_SHOW_INVOICE.equals(event.actionEnum)) {
                // The flag is handed to the handler, which stores it in invoiceRequired and opens
                // the module when it is true.
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj != null) {
                        JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                        if (jsonObject != null && jsonObject.containsKey("showInvoice")) {
                            boolean showInvoice = jsonObject.getBooleanValue("showInvoice");
                            handler.sendMessage(handler.obtainMessage(MESSAGE_IS_SHOW_INVOICE, showInvoice));
                        }
                    }
                }
            }
            else if (OrderHttpAction.GET_GIFTS_INFO.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj != null) {
                        //购买商品中的赠品返回的数据
                        JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                        // Only a non-empty voList reaches the handler, so an empty reply leaves
                        // the previously shown gifts in place.
                        if (jsonObject != null && jsonObject.containsKey("voList")) {
                            String voList = jsonObject.getString("voList");
                            List<GiftInfoVo> list = JSONArray.parseArray(voList, GiftInfoVo.class);

                            if (list != null && list.size() > 0) {
                                handler.sendMessage(handler.obtainMessage(MESSAGE_GIFTS_INFO, list));
                            }
                        }
                    }
                }
            }
            else if (OrderHttpAction.GET_SALES_QR.equals(event.actionEnum)) {
                //成功获取专属二维码
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj != null) {
                        JSONObject jo = JSONObject.parseObject((String) event.obj);
                        // A reply without "qrcode" ends handling. A qrcode object without
                        // "qrcode_url" passes an empty string, which showSalesQr turns into the
                        // retry prompt.
                        if (jo == null || !jo.containsKey("qrcode")) {
                            return true;
                        }

                        jo = jo.getJSONObject("qrcode");
                        String qrUrl = "";
                        if (jo != null && jo.containsKey("qrcode_url")) {
                            qrUrl = jo.getString("qrcode_url");
                        }
                        showSalesQr(qrUrl);
                    }
                }
            }
        }
        return true;
    }

    /**
     * A non-empty URL loads the QR image. An empty one hides the image, shows a retry hint, and
     * makes the whole QR row call requestSalesQr when tapped.
     */
    public void showSalesQr(String salesQrUrl) {
        if (!TextUtils.isEmpty(salesQrUrl)) {
            salesQrImageView.setVisibility(View.VISIBLE);
            tvSalesQrHint.setText("扫一扫绑定会员收银");
            imageLoader.displayImage(salesQrUrl, salesQrImageView);
        }
        else {
            salesQrImageView.setVisibility(View.GONE);
            tvSalesQrHint.setText(("加载服务顾问二维码失败，点击重试"));
            salesQrLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestSalesQr();
                }
            });
        }
    }

    private MaterialDialog remarkRetryDialog;

    /**
     * The server's message is wrapped into the prompt when one is given. Any previous dialog is
     * closed first, so only one is ever shown. The dialog cannot be cancelled, so the user must
     * either retry the memo or copy the remark to the clipboard and continue to payment.
     */
    private void showRemarkRetryDialog(String tip) {
        String hint = "订单备注创建失败，是否重新创建订单备注？";
        if (TextUtils.isEmpty(tip)) {
            hint += "";
        }
        else {
            hint = "订单备注创建失败（" + tip + "），是否重新创建订单备注？";
        }
        if (remarkRetryDialog != null) {
            remarkRetryDialog.dismiss();
            remarkRetryDialog = null;
        }
        remarkRetryDialog = new MaterialDialog.Builder(context).content(hint).positiveColorRes(R.color.dominant_color).positiveText("重试").negativeColorRes(R.color.grey_text).negativeText("直接支付")
                .cancelable(false).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        submitOrderRemark();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        CommonUtils.copyToClipboardWithTip(context, orderRemark, R.string.order_remark_copy_tip);
                        openWechatPayment();
                    }
                }).build();
        remarkRetryDialog.show();
    }

    /**
     * Relies on orderId having been set from the create reply. The reply is handled under
     * ADD_ORDER_MEMO.
     */
    private void submitOrderRemark() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", String.valueOf(orderId));
        params.put("remarkContent", orderRemark);
        params.put("token", appLike.getToken());
        sendHttpRequest(params, OrderHttpAction.ADD_ORDER_MEMO);
    }

    /**
     * Used for every pay type. It passes the order id, the server-computed payment, payType and
     * defaultPaymentMethod, then finishes this page so back navigation does not return to a
     * submitted order.
     */
    private void openWechatPayment() {
        Intent intent = new Intent(context, WechatPaymentActivity.class);
        intent.putExtra("data_type", PaymentEnum.CONFIRM_ORDER);
        intent.putExtra("order_id_key", orderId);
        intent.putExtra("order_payment", payment);
        intent.putExtra("order_payment_type", payType);
        intent.putExtra("order_default_payment_method", defaultPaymentMethod);
        startActivity(intent);
        finishPage();
    }

    /**
     * One loading dialog is shared by prepare, create and memo. Every place that dismisses it also
     * sets it to null, so the next request builds a fresh one.
     */
    private MaterialDialog loadingDialog;
    private MaterialDialog paymentTypeDialog;
    private MaterialDialog customerDialog;

    /**
     * Built once and reused until onStop clears it. A tap only moves the adapter's highlight.
     * Confirm copies the highlighted option into payType and the row text, and re-prices the order
     * through refreshCouponDiscount only when the code actually changed.
     */
    private void showPaymentTypeDialog() {
        if (paymentTypeDialog == null) {
            paymentTypeDialog = new MaterialDialog.Builder(context).title(R.string.payment_type_choice_hint)
                    .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                    .adapter(paymentTypeAdapter, new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            //选中的那一项
                            if (which >= 0 && which < paymentTypes.size()) {
                                paymentTypeAdapter.setSelected(which);
                                paymentTypeAdapter.notifyDataSetChanged();
                            }
                        }
                    }).callback(new MaterialDialog.ButtonCallback() {

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            int select = paymentTypeAdapter.getSelected();
                            if (select >= 0 && select < paymentTypes.size()) {
                                int oldPayType = payType;
                                payType = paymentTypes.get(select).payType;
                                paymentTypeTextView.setText(paymentTypes.get(select).titleResId);

                                if (oldPayType != payType) {
                                    //支付方式改变，需要更新优惠
                                    refreshCouponDiscount();
                                }
                            }
                            super.onPositive(dialog);
                        }

                    }).build();
        }
        paymentTypeDialog.show();
    }

    /**
     * Builds one map per fitting-room line with count, skuId, stockId and the market price as
     * changePrice. For example, a line of 2 at 199.0 becomes shoppingCount 2 and changePrice
     * 199.0. The result is serialised to JSON for every prepare, create, gift and coupon-list
     * request.
     */
    private List<Map<String, Object>> buildShoppingList() {
        List<Map<String, Object>> shoppingList = new ArrayList<Map<String, Object>>();
        Map<String, Object> m;
        for (FittingRoomDetail detail : fittingRoomDetails) {
            m = new HashMap<String, Object>();
            m.put("shoppingCount", detail.getShoppingCount());
            m.put("skuId", detail.getSkuId());
            m.put("stockId", detail.getStockId());
            m.put("changePrice", detail.getMarketPrice());
            shoppingList.add(m);
        }
        return shoppingList;
    }

    /**
     * Enforces the order of choices before coupons. Without "cashier_store_sales" a customer is
     * needed. With it, a clerk is needed first and then a customer. Each missing choice opens a
     * prompt whose confirm launches the matching picker with the same request codes
     * onActivityResult expects.
     */
    private void onCouponClick() {
        if (customerId == 0 && !enabledFeatures.contains("cashier_store_sales")) {
            //选择优惠券之前还没有选择顾客
            customerDialog = new MaterialDialog.Builder(context).content(R.string.tip_add_customer_for_order).cancelable(true)
                    .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            //需要选择一个顾客
                            dialog.dismiss();

                            Intent intent = new Intent(context, ConfirmOrderSelectCustomerActivity.class);
                            intent.putExtra("status", 0);
                            intent.putExtra("salesId", storeSales.getSalesId());
                            startActivityForResult(intent, 1031);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    }).build();
            customerDialog.show();
        }
        else {
            if (enabledFeatures.contains("cashier_store_sales")) {
                //选择优惠券之前必须要选择店员
                if (sales == null) {
                    //需要选择店员
                    MaterialDialog.Builder sb = new MaterialDialog.Builder(context).content(R.string.tip_add_sale_for_order).cancelable(true)
                            .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel);
                    sb.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            Intent intent = new Intent(context, SalesListActivity.class);
                            startActivityForResult(intent, 12248);
                        }
                    });
                    sb.build().show();
                }
                else if (customerId == 0) {
                    //选择优惠券之前需要先选择一位客户
                    customerDialog = new MaterialDialog.Builder(context).content(R.string.tip_add_customer_for_order).cancelable(true)
                            .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(context, ConfirmOrderSelectCustomerActivity.class);
                                    intent.putExtra("status", 1);
                                    intent.putExtra("salesId", sales.getId());
                                    startActivityForResult(intent, 1031);
                                }
                            }).build();
                    customerDialog.show();
                }
                else {
                    //打开选择优惠券页面
                    openCouponList();
                }
            }
            else {
                //打开选择优惠券页面
                openCouponList();
            }
        }
    }

    /**
     * 进入优惠券选择页面
     */
    private void openCouponList() {
        long salesId = 0;
        if (enabledFeatures.contains("cashier_store_sales")) {
            salesId = sales != null ? sales.getId() : 0;
        }
        else {
            salesId = storeSales.getSalesId();
        }
        Intent intent = new Intent(context, CouponListOfOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("shoppingListJson", JSONObject.toJSONString(buildShoppingList()));
        bundle.putString("payment", String.valueOf(totalPrice));
        bundle.putLong("salesId", salesId);
        bundle.putLong("customerId", getCustomerId());
        if (couponSource == 0) {
            bundle.putLong("discountPromotionId", discountPromotionVo.getId());
        }
        else if (couponSource == 1) {
            bundle.putLong("coupon_id", selectedCouponModel.getCustomerCouponId());
        }
        else if (couponSource == 2) {
            bundle.putLong("coupon_id", grantedCustomerCouponId);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 1020);
    }

    /**
     * 生成订单
     */
    private void submitOrder() {
        if (customerId == 0 && !enabledFeatures.contains("cashier_store_sales")) {
            //需要选择一个顾客才可以产生订单
            customerDialog = new MaterialDialog.Builder(context).content(R.string.tip_add_customer_for_order).cancelable(true)
                    .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, ConfirmOrderSelectCustomerActivity.class);
                            intent.putExtra("status", 0);
                            intent.putExtra("salesId", storeSales.getSalesId());
                            startActivityForResult(intent, 1031);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    }).build();
            customerDialog.show();
        }
        else {
            if (enabledFeatures.contains("cashier_store_sales")) {
                if (sales == null) {
                    //选择店员
                    MaterialDialog.Builder sb = new MaterialDialog.Builder(context).content(R.string.tip_add_sale_for_order).cancelable(true)
                            .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel);
                    sb.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            Intent intent = new Intent(context, SalesListActivity.class);
                            startActivityForResult(intent, 12248);
                        }
                    });
                    sb.build().show();
                }
                else if (customerId == 0) {
                    //需要选择一个顾客
                    customerDialog = new MaterialDialog.Builder(context).content(R.string.tip_add_customer_for_order).cancelable(true)
                            .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(context, ConfirmOrderSelectCustomerActivity.class);
                                    intent.putExtra("status", 1);
                                    intent.putExtra("salesId", sales.getId());
                                    startActivityForResult(intent, 1031);
                                }
                            }).build();
                    customerDialog.show();
                }
                else {
                    // Disabling submit here stops repeat taps. The prepare handler turns it back
                    // on for every outcome.
                    submitButton.setEnabled(false);
                    long discountPromotionId = 0;
                    switch (couponSource) {
                        case 0:
                            discountPromotionId = discountPromotionVo.getId();
                            break;
                        case 1:
                            discountPromotionId = selectedCouponModel.getCustomerCouponId();
                            break;
                        case 2:
                            discountPromotionId = grantedCustomerCouponId;
                            break;
                    }
                    prepareOrder(1, customerId, discountPromotionId, JSONObject.toJSONString(buildShoppingList()));
                }
            }
            else {
                submitButton.setEnabled(false);
                long discountPromotionId = 0;
                switch (couponSource) {
                    case 0:
                        discountPromotionId = discountPromotionVo.getId();
                        break;
                    case 1:
                        discountPromotionId = selectedCouponModel.getCustomerCouponId();
                        break;
                    case 2:
                        discountPromotionId = grantedCustomerCouponId;
                        break;
                }
                prepareOrder(1, customerId, discountPromotionId, JSONObject.toJSONString(buildShoppingList()));
            }
        }
    }

    /**
     * Debounces points input. Each change cancels the pending prepare and schedules a new one one
     * second later, so only the final value triggers a request.
     */
    private TextWatcher discountTextWatcher = new TextWatcher() {
        // Created with the fragment on the thread that builds it, so the delayed runnable runs
        // back on that thread.
        private Handler handler = new Handler();
        //输入停止1秒后重新计算优惠
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long customerCouponId = 0;
                switch (couponSource) {
                    case 0:
                        customerCouponId = discountPromotionVo.getId();
                        break;
                    case 1:
                        customerCouponId = selectedCouponModel.getCustomerCouponId();
                        break;
                    case 2:
                        customerCouponId = grantedCustomerCouponId;
                        break;
                }
                prepareOrder(0, customerId, customerCouponId, JSONObject.toJSONString(buildShoppingList()));
            }
        };

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cancelling first means a burst of keystrokes leaves at most one scheduled prepare.
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }

            //当用户输入的积分额大于可用积分时弹窗警示
            if (discountEdit.getText().toString().length() > 0 && !TextUtils.isEmpty(availablePoints)) {
                // availablePoints starts as "" and is set only after a prepare response that
                // carries canUsePoint. Until then no cap is applied. Input that is not a number
                // still throws when it is parsed.
                if (new BigDecimal(discountEdit.getText().toString()).compareTo(new BigDecimal(availablePoints)) > 0) {
                    // Over the cap, the box is reset to availablePoints with the watcher detached,
                    // and the method returns before scheduling a prepare. For example, with 300
                    // available, typing 350 shows a toast and leaves 300 in the box with no new
                    // request.
                    ToastUtils.showToast(context, "不可大于可用积分");
                    discountEdit.removeTextChangedListener(discountTextWatcher);
                    discountEdit.setText(availablePoints);
                    discountEdit.addTextChangedListener(discountTextWatcher);
                    return;
                }
            }
            handler.postDelayed(runnable, 1000);
        }
    };

    /**
     * 刷新优惠折扣
     */
    public void refreshCouponDiscount() {
        long discountPromotionId = 0;
        switch (couponSource) {
            case 0:
                discountPromotionId = discountPromotionVo.getId();
                break;
            case 1:
                discountPromotionId = selectedCouponModel.getCustomerCouponId();
                break;
            case 2:
                discountPromotionId = grantedCustomerCouponId;
                break;
        }
        //选择了支付方式之后，刷新一下优惠折扣
        if (enabledFeatures.contains("cashier_store_sales")) {
            if (sales != null && customerId > 0) {
                prepareOrder(0, customerId, discountPromotionId, JSONObject.toJSONString(buildShoppingList()));
            }
        }
        else {
            if (customerId > 0) {
                prepareOrder(0, customerId, discountPromotionId, JSONObject.toJSONString(buildShoppingList()));
            }
        }

    }


    /**
     * Set from the create reply. The memo request and the payment screen both read it.
     */
    private long orderId;

    /**
     * 创建订单
     *
     * @param payment            订单总金额
     * @param customerId         客户id
     * @param customerCouponId   客户优惠券id
     */
    private void createOrderFromSales(double payment, long customerId, long customerCouponId) {

        SalesBean salesBean = CommonUtils.getSalesBean(context);
        if (salesBean != null) {
            Sales sales = salesBean.getSales();
            StoreSales storeSales = salesBean.getStoreSales();
            if (sales != null && storeSales != null) {
                String invoiceJson = "";
                if (invoiceRequired) {
                    //判断是否是这几种发票类型
                    invoiceJson = buildInvoiceJson();
                    if (TextUtils.isEmpty(invoiceJson)) {
                        //信息格式不对，直接返回
                        return;
                    }
                }
                if (loadingDialog == null) {
                    loadingDialog = new MaterialDialog.Builder(context)
                            .content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
                }
                loadingDialog.show();

                Map<String, String> params = new HashMap<String, String>();
                params.put("token", appLike.getToken());
                params.put("payment", String.valueOf(payment));
                params.put("customerId", String.valueOf(customerId));
                params.put("salesId", String.valueOf(sales.getId()));
                params.put("storeId", String.valueOf(storeSales.getStoreId()));
                params.put("deliveryType", String.valueOf(2));
                params.put("payType", String.valueOf(payType));
                params.put("payPassive", String.valueOf(defaultPaymentMethod));
                params.put("shoppingListJson", JSONObject.toJSONString(buildShoppingList()));
                params.put("discountPromotionId", getDiscountPromotionId());
                params.put("customerCouponId", getCustomerCouponIdParam(customerCouponId));

                //积分开关
                if (pointsSwitch.isChecked()) {
                    params.put("usePoint", "true");
                    //积分数量输入框为空，默认使用最大可用积分
                    if (discountEdit.getText().toString().equals("")) {
                        params.put("deductionPoint", "-1");
                    }
                    else {//不为空，根据变化积分金额
                        params.put("deductionPoint", discountEdit.getText().toString());
                    }
                }
                else {
                    params.put("usePoint", "false");
                    params.put("deductionPoint", "");
                }

                if (invoiceRequired) {
                    params.put("invoiceJson", invoiceJson);
                }
                sendHttpRequest(params, OrderHttpAction.CREATE_ORDER_SALES);
            }
            else {
                ToastUtils.showToast(context, R.string.create_order_fail);
            }
        }
        else {
            ToastUtils.showToast(context, R.string.create_order_fail);
        }
    }

    /**
     * Returns the promotion id only for couponSource 0 with a promotion set. For example, a
     * promotion with id 42 gives "42", and every other case gives "".
     */
    private String getDiscountPromotionId(){
        return couponSource==0 && discountPromotionVo !=null?String.valueOf(discountPromotionVo.getId()):"";
    }
    /**
     * Because && binds tighter than ||, source 1 returns the id even when it is 0. Source 2
     * returns it only when it is non-zero, and any other source gives "". For example, source 2
     * with id 0 yields "", and source 1 with id 0 yields "0".
     */
    private String getCustomerCouponIdParam(long customerCouponId){
        return (couponSource==1 || couponSource==2 && customerCouponId !=0)?String.valueOf(customerCouponId):"";
    }
    /**
     * 创建发票信息，信息不完整时返回空字符串
     */
    private String buildInvoiceJson() {
        String invoiceJson = "";
        //判断是否是这几种发票类型
        Map<String, String> invoiceGsonMap = new HashMap<String, String>();
        switch (invoiceType) {
            case 1:        //普票 个人信息：姓名
                String personName = personNameEdit.getText().toString();
                invoiceGsonMap.put("invoiceType", String.valueOf(3)); //3：个人
                invoiceGsonMap.put("titleName", personName);
                invoiceJson = JSONObject.toJSONString(invoiceGsonMap);
                break;
            case 2:   //增票
                //公司名称
                String companyName = companyNameEdit.getText().toString();
                //纳税人识别号
                String taxNumber = taxNumberEdit.getText().toString();
                //公司信息的处理 ： 公司名称，纳税人识别号
                if (TextUtils.isEmpty(companyName.trim())) {
                    ToastUtils.showToast(context, "请输入公司名称");
                    return invoiceJson;
                }
                if (TextUtils.isEmpty(taxNumber.trim())) {
                    ToastUtils.showToast(context, "请输入公司纳税识别号");
                    return invoiceJson;
                }
                invoiceGsonMap.put("invoiceType", String.valueOf(1));  //1：公司
                invoiceGsonMap.put("titleName", companyName);
                invoiceGsonMap.put("taxIdentity", taxNumber);
                invoiceJson = JSONObject.toJSONString(invoiceGsonMap);
                break;
            case 3: {  //专票 业务单位，纳税识别号，银行账号，开户银行
                //公司名称
                String full_companyName = companyNameEdit.getText().toString();
                //纳税人识别号
                String full_taxNumber = taxNumberEdit.getText().toString();
                String full_phoneNumber = telephoneEdit.getText().toString();
                String bankName = bankNameEdit.getText().toString();
                String account = bankAccountEdit.getText().toString();

                String address = registeredAddressTextView.getText().toString();//所在地区
                String detailAddress = detailAddressEdit.getText().toString(); //详细地址

                if (TextUtils.isEmpty(full_companyName.trim())) {
                    ToastUtils.showToast(context, "请输入公司名称");
                    return invoiceJson;
                }

                if (TextUtils.isEmpty(full_taxNumber.trim())) {
                    ToastUtils.showToast(context, "请输入公司纳税识别号");
                    return invoiceJson;
                }

                if (TextUtils.isEmpty(full_phoneNumber.trim())) {
                    ToastUtils.showToast(context, "请输入联系电话");
                    return invoiceJson;
                }
                if (TextUtils.isEmpty(bankName.trim())) {
                    ToastUtils.showToast(context, "请输入开户银行");
                    return invoiceJson;
                }
                if (TextUtils.isEmpty(account.trim())) {
                    ToastUtils.showToast(context, "请输入银行账号");
                    return invoiceJson;
                }

                if (TextUtils.isEmpty(address.trim())) {
                    ToastUtils.showToast(context, "请选择省市区");
                    return invoiceJson;
                }
                if (TextUtils.isEmpty(detailAddress.trim())) {
                    ToastUtils.showToast(context, "请输入详细地址");
                    return invoiceJson;
                }

                invoiceGsonMap.put("invoiceType", String.valueOf(2));
                invoiceGsonMap.put("titleName", full_companyName);
                invoiceGsonMap.put("taxIdentity", full_taxNumber);
                invoiceGsonMap.put("phone", full_phoneNumber);
                invoiceGsonMap.put("openBank", bankName);
                invoiceGsonMap.put("bankAccount", account);


                invoiceGsonMap.put("province", provinceName);
                invoiceGsonMap.put("city", cityName);
                invoiceGsonMap.put("district", districtName);
                invoiceGsonMap.put("detail", detailAddress);
                invoiceJson = JSONObject.toJSONString(invoiceGsonMap);
            }
            break;
        }
        return invoiceJson;
    }

    /**
     * The reply is handled under HAS_SHOW_INVOICE.
     */
    private void requestInvoiceVisibility() {
        Map<String, String> params = new HashMap<>();
        params.put("token", appLike.getToken());
        sendHttpRequest(params, OrderHttpAction.HAS_SHOW_INVOICE);
    }

    /**
     * 创建连带销售订单
     *
     * @param payment            订单总金额
     * @param customerCouponId   客户优惠券id
     * @param customerId         客户id
     */
    private void createOrderFromCounter(double payment, long customerCouponId, long customerId) {

        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
        }
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        StoreSales storeSales = salesBean.getStoreSales();

        String invoiceJson = "";
        if (invoiceRequired) {
            //判断是否是这几种发票类型
            invoiceJson = buildInvoiceJson();
            if (TextUtils.isEmpty(invoiceJson)) {
                //信息格式不对，直接返回
                return;
            }
        }
        loadingDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", appLike.getToken());
        params.put("customerId", String.valueOf(customerId));
        params.put("storeId", String.valueOf(storeSales.getStoreId()));
        params.put("payment", String.valueOf(payment));
        params.put("salesId", String.valueOf(sales.getId()));
        params.put("deliveryType", String.valueOf(2));
        params.put("payType", String.valueOf(payType));
        params.put("payPassive", String.valueOf(defaultPaymentMethod));
        params.put("shoppingListJson", JSONObject.toJSONString(buildShoppingList()));
        params.put("discountPromotionId", getDiscountPromotionId());
        params.put("customerCouponId", getCustomerCouponIdParam(customerCouponId));
        //积分开关
        if (pointsSwitch.isChecked()) {
            params.put("usePoint", "true");
            //积分数量输入框为空，默认使用最大可用积分
            if (discountEdit.getText().toString().equals("")) {
                params.put("deductionPoint", "-1");
            }
            else {//不为空，根据变化积分金额
                params.put("deductionPoint", discountEdit.getText().toString());
            }
        }
        else {
            params.put("usePoint", "false");
            params.put("deductionPoint", "");
        }

        if (invoiceRequired) {
            params.put("invoiceJson", invoiceJson);
        }

        sendHttpRequest(params, OrderHttpAction.CREATE_ORDER_FROM_COUNTER);
    }

    /**
     * The reply under GRANT_COUPON_TO_CUSTOMER stores the new customer coupon id and then
     * re-prices the order with it.
     */
    private void grantCouponToCustomer(String salesCouponId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", appLike.getToken());
        params.put("salesCouponId", salesCouponId);
        params.put("customerId", String.valueOf(getCustomerId()));
        sendHttpRequest(params, OrderHttpAction.GRANT_COUPON_TO_CUSTOMER);
    }

    /**
     * 把客户和优惠券情况通知给后台，准备生成订单
     *
     * @param data               1 表示准备完成后生成订单
     * @param customerId         客户id
     * @param customerCouponId   优惠id
     * @param shoppingListJson   商品列表
     */
    private void prepareOrder(int data, long customerId, long customerCouponId, String shoppingListJson) {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("customerId", String.valueOf(customerId));
        params.put("token", appLike.getToken());
        params.put("shoppingListJson", shoppingListJson);
        params.put("deliveryType", String.valueOf(2));
        params.put("discountPromotionId", getDiscountPromotionId());
        params.put("customerCouponId", getCustomerCouponIdParam(customerCouponId));

        params.put("order_remark", TextUtils.isEmpty(orderRemark) ? "" : orderRemark);
        params.put("payType", String.valueOf(payType));
        if (pointsSwitch.isChecked()) {
            params.put("usePoint", "true");
            //积分数量输入框为空，默认使用最大可用积分
            if (discountEdit.getText().toString().equals("")) {
                params.put("deductionPoint", "-1");
            }
            else {//不为空，根据变化积分金额
                params.put("deductionPoint", discountEdit.getText().toString());
            }
        }
        else {
            params.put("usePoint", "false");
            params.put("deductionPoint", "");
        }
        Bundle b = new Bundle();
        //服务器处理成功后，在返回结果中添加该数据
        b.putInt("data", data);
        b.putLong("coupon_id", customerCouponId);
        sendHttpRequest(params, OrderHttpAction.PREPARE_ORDER, b);
    }

    /**
     * 获取本次生成订单是否有赠品，有则显示
     */
    public void requestGiftsInfo(String shoppingListJson) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("shoppingListJson", shoppingListJson);
        params.put("payment", String.valueOf(payment));
        params.put("storeId", String.valueOf(appLike.getStoreId()));
        params.put("token", appLike.getToken());
        sendHttpRequest(params, OrderHttpAction.GET_GIFTS_INFO);
    }

    /**
     * Runs on the thread that created the fragment. Network replies use it to update views and
     * start follow-up requests.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_COUPON_CHANGED: {
                    Coupon couponTmp = selectedCouponModel.getCoupon();
                    String text = String.format(context.getString(R.string.coupon_title_format),
                            String.valueOf(couponTmp.getOrderLimitValue()), String.valueOf(couponTmp.getCouponValue()));
                    couponCountTextView.setText(text);
                    prepareOrder(0, getCustomerId(), selectedCouponModel.getCustomerCouponId(), JSONObject.toJSONString(buildShoppingList()));
                }
                break;
                case MESSAGE_CUSTOMER_CHANGED_IN_COUPON:
                    if (availableCoupons != null && availableCoupons.size() > 0) {
                        couponLayout.setVisibility(View.VISIBLE);
                        couponCountTextView.setText(String.format(getString(R.string.available_coupon_count_format), String.valueOf(availableCoupons.size())));
                    }
                    else {
                        couponLayout.setVisibility(View.GONE);
                        couponCountTextView.setText("");
                    }

                    break;
                case MESSAGE_CUSTOMER_REMOVE:
                    couponLayout.setVisibility(View.GONE);
                    couponCountTextView.setText("");
                    break;
                // After a prepare the button shows the new payment. If a type 3 invoice is chosen
                // and payment falls below 1000, the type is reset to personal. For example,
                // payment 850 with type 3 switches back to type 1 and shows the personal fields.
                case MESSAGE_ORDER_PREPARED: {
                    String paymentText = String.format(getString(R.string.submit_order), CommonUtils.formatDecimal(payment));
                    submitButton.setText(paymentText);
                    if (invoiceType == 3 && payment < 1000) {
                        //订单金额低于1000元时不支持专票，改回普票
                        ToastUtils.showToast(context, "订单金额低于1000元时不支持开企业增值税发票（纸质）");
                        invoiceType = 1;
                        invoiceTypeTextView.setText(invoiceTypes[invoiceType - 1]);
                        invoiceTitleTypeTextView.setText(R.string.person);
                        showPersonalInvoiceFields();
                    }
                }
                break;
                // Re-prices with coupon id 0. couponSource is already -1, so
                // getDiscountPromotionId and getCustomerCouponIdParam send empty ids.
                case MESSAGE_COUPON_REMOVED:
                    couponCountTextView.setText(R.string.no_selected_coupon);
                    prepareOrder(0, getCustomerId(), 0, JSONObject.toJSONString(buildShoppingList()));
                    break;
                // The invoice module is only ever opened here. A false flag leaves it in its
                // layout state.
                case MESSAGE_IS_SHOW_INVOICE: {
                    invoiceRequired = (Boolean) msg.obj;
                    if (invoiceRequired) {
                        //如果需要开票进入if里面
                        enableInvoiceModule();
                    }
                    break;
                }
                // The adapter is created on the first gift reply and bound to the shared gifts
                // list. Later replies only refill that list and notify the adapter.
                case MESSAGE_GIFTS_INFO: {  //购买商品所带来的赠品
                    gifts.clear();
                    gifts.addAll((ArrayList<GiftInfoVo>) msg.obj);
                    if (giftAdapter == null) {
                        giftAdapter = new CommonAdapter<GiftInfoVo>(context, R.layout.item_gifts_layout, gifts) {
                            @Override
                            protected void convert(int position, ViewHolder holder, GiftInfoVo giftInfoVo) {
                                ImageView giftImage = (ImageView) holder.getView(R.id.iv_gifts);
                                TextView giftName = (TextView) holder.getView(R.id.tv_gifts_name);
                                TextView giftCount = (TextView) holder.getView(R.id.tv_gifts_num);
                                imageLoader.displayImage(giftInfoVo.getPicUrl(), giftImage, ImageDisplayOptionEnum.GOODS_THUMBNAIL
                                        .getImageOption());
                                giftName.setText(giftInfoVo.getProductName());
                                giftCount.setText("x" + String.valueOf(giftInfoVo.getSendCount()));
                            }
                        };
                        giftListView.setAdapter(giftAdapter);
                    }
                    giftAdapter.notifyDataSetChanged();
                    break;
                }
                case MESSAGE_UPDATE_SUBMIT_TEXT: {
                    String paymentText = String.format(getString(R.string.submit_order), CommonUtils.formatDecimal(payment));
                    submitButton.setText(paymentText);
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * A gift-type coupon (type 2) from source 1 or 2 shows its product name, or a generic label
     * when the name is null. Otherwise the saving is shown as totalPrice minus payment, for
     * example 457.5 minus 407.5 shows 50 yuan. The color span ends one character short, so the
     * last character keeps the default color.
     */
    private void showCouponSummary(double totalPrice) {
        StringBuilder summary = new StringBuilder();
        if (couponSource == 1 && selectedCouponModel.getCoupon().getCouponType() == 2) {
            summary.append("-").append(selectedCouponModel.getCoupon().getProductName() != null ? selectedCouponModel.getCoupon().getProductName() : getResources().getString(R.string.coupon_present));
            labelTextView.setText("赠品");
        }
        else if (couponSource == 2 && salesCouponVo.getCoupon().getCouponType() == 2) {
            summary.append("-").append(salesCouponVo.getCoupon().getProductName() != null ? salesCouponVo.getCoupon().getProductName() : getResources().getString(R.string.coupon_present));
            labelTextView.setText("赠品");
        }
        else {
            summary.append("-").append(CommonUtils.formatYuanValue(totalPrice - payment)).append("元");
            labelTextView.setText(R.string.use_coupon);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(summary.toString());
        Resources resources = context.getResources();
        ForegroundColorSpan moneyColorSpan = new ForegroundColorSpan(resources.getColor(R.color.dominant_color));
        builder.setSpan(moneyColorSpan, 0, summary.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        footView.setVisibility(View.VISIBLE);
        priceTextView.setText(builder);
    }

    /**
     * Clamps any non-positive id to 0, so requests never carry a negative customer id.
     */
    private long getCustomerId() {
        return customerId > 0 ? customerId : 0;
    }

    /**
     * Results delivered to the host activity are forwarded here, so they go through the same
     * request-code handling.
     */
    @Override
    public void onParentActivityResult(int requestCode, int resultCodeSuccess, Intent data) {
        onActivityResult(requestCode, resultCodeSuccess, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including back from a picker, changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // With data_type present the choice is applied by source. Sources 0 and 1 re-price at
        // once. Source 2 first grants the clerk coupon and re-prices after the grant reply.
        // Without data_type the coupon choice is cleared and re-priced with no coupon.
        if (requestCode == 1020) {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("data_type")) {
                couponSource = data.getExtras().getInt("data_type", -1);
                if (couponSource == 0) {
                    discountPromotionVo = (DiscountPromotionVo) data.getExtras().getSerializable(("data"));
                    couponCountTextView.setText(discountPromotionVo.getPromotionName());
                    prepareOrder(0, getCustomerId(), discountPromotionVo.getId(), JSONObject.toJSONString(buildShoppingList()));
                }
                else if (couponSource == 1) {
                    selectedCouponModel = (CouponModel) data.getExtras().getSerializable("data");
                    Coupon coupon = selectedCouponModel.getCoupon();
                    if (coupon.getCouponType() == 2){
                        couponCountTextView.setText(coupon.getCouponName());
                    }
                    else if (coupon.getCouponType() == 1){
                        String content = String.format(context.getString(R.string.coupon_cash_content), String.valueOf(coupon.getCouponValue()));
                        couponCountTextView.setText(content);
                    }
                    else if (coupon.getCouponType() == 0) {
                        String title = String.format(context.getString(R.string.coupon_title_format), String.valueOf(coupon.getOrderLimitValue()), String.valueOf(coupon.getCouponValue()));
                        couponCountTextView.setText(title);
                    }
                    prepareOrder(0, getCustomerId(), selectedCouponModel.getCustomerCouponId(), JSONObject.toJSONString(buildShoppingList()));
                }
                else if (couponSource == 2) {
                    salesCouponVo = (SalesCouponVo) data.getExtras().getSerializable("data");
                    if (salesCouponVo != null) {
                        grantCouponToCustomer(String.valueOf(salesCouponVo.getSalesCouponId()));
                    }
                }
            }
            else {
                couponSource = -1;
                selectedCouponModel = null;
                handler.sendEmptyMessage(MESSAGE_COUPON_REMOVED);
            }
        }
        else if (requestCode == 1031) {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                // Stores the picked customer, and onCustomerSelected applies it.
                customerVo = (CustomerVo) data.getExtras().getSerializable("data");
                onCustomerSelected();
            }
        }
        else if (requestCode == 12248) {
            if (data != null && data.getExtras() != null &&
                    data.getExtras().containsKey("data")) {
                // The picked clerk is what createOrderFromCounter and the customer and coupon
                // pickers read.
                sales = (Sales) data.getExtras().getSerializable("data");
                saleNameTextView.setText(sales.getName());
            }
        }
    }

    private CustomerVo customerVo;

    /**
     * Ignores a customer with no id. Otherwise it shows the name, sets customerId, and reveals the
     * collapsed remark row with fresh drawables. It also clears any coupon choice and points text
     * (watcher detached so no debounced prepare), turns points on, and re-prices with no coupon.
     */
    public void onCustomerSelected() {
        if (customerVo == null || customerVo.getId() == null) {
            return;
        }
        //选择顾客后展示出的信息
        String name = CommonUtils.getCustomerDisplayName(customerVo);
        customerNameView.setText(name);
        customerId = customerVo.getId();
        unfoldDrawable = context.getResources().getDrawable(R.drawable.ic_customer_comment_unfold);
        unfoldDrawable.setBounds(0, 0, unfoldDrawable.getMinimumWidth(), unfoldDrawable.getMinimumHeight());
        foldDrawable = context.getResources().getDrawable(R.drawable.ic_customer_comment_fold);
        foldDrawable.setBounds(0, 0, foldDrawable.getMinimumWidth(), foldDrawable.getMinimumHeight());
        remarkPanelTextView.setCompoundDrawables(null, null, foldDrawable, null);
        remarkLayout.setVisibility(View.VISIBLE);
        remarkEditText.setVisibility(View.GONE);
        remarkExpanded = false;
        //客户的改变造成优惠券的改变
        couponSource = -1;
        selectedCouponModel = null;
        couponCountTextView.setText("选择优惠方式");
        if (!discountEdit.getText().toString().equals("")) {
            discountEdit.removeTextChangedListener(discountTextWatcher);
            discountEdit.setText("");
            discountEdit.addTextChangedListener(discountTextWatcher);
        }
        pointsSwitch.setChecked(true);
        inputPointLayout.setVisibility(View.VISIBLE);
        hintLine.setVisibility(View.VISIBLE);
        prepareOrder(0, customerId, 0, JSONObject.toJSONString(buildShoppingList()));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (paymentTypeDialog != null) {
            paymentTypeDialog.dismiss();
            paymentTypeDialog = null;
        }
        if (customerDialog != null && customerDialog.isShowing()) {
            customerDialog.dismiss();
            customerDialog = null;
        }
    }

    private Dialog invoiceDialog;

    /**
     * A new bottom sheet is built on each open, with the wheel preset to the current type. Confirm
     * rejects index 2 (type 3) when payment is below 1000, leaving the type unchanged. Otherwise
     * it stores index + 1 and shows the fields for that type.
     */
    private void showInvoiceTypeDialog() {
        invoiceDialog = new Dialog(context, R.style.pop_window_dialog);
        View content = View.inflate(context, R.layout.custom_and_titlr_layout, null);
        View timerPicker = content.findViewById(R.id.timer_picker);
        final WheelDatePicker picker = new WheelDatePicker(timerPicker, true);
        picker.screenHeight = AndroidUtils.getScreenHeight(context);

        picker.setItems(invoiceTypes, invoiceType - 1);
        TextView rightTextView = (TextView) content.findViewById(R.id.right_tv);
        TextView leftTextView = (TextView) content.findViewById(R.id.left_tv);
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invoiceDialog.dismiss();
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进行条件的判断，当订单的总金额小于1000块钱时，是不可点击“开企业增值税发票（纸质）”
                if (picker.getWheelView().getCurrentItem() == 2 && payment < 1000) {
                    ToastUtils.showToast(context, "订单金额低于1000元时不支持开企业增值税发票（纸质）");
                    invoiceDialog.dismiss();
                }
                else {
                    invoiceType = picker.getWheelView().getCurrentItem() + 1;
                    invoiceTypeTextView.setText(invoiceTypes[invoiceType - 1]);
                    invoiceDialog.dismiss();

                    switch (invoiceType) {
                        case 1: //普通发票
                            invoiceTitleTypeTextView.setText(R.string.person);
                            showPersonalInvoiceFields();
                            break;
                        case 2:  //增票
                            invoiceTitleTypeTextView.setText(R.string.company);
                            showCompanyInvoiceFields();
                            break;
                        case 3:  //专票(纸质)
                            invoiceTitleTypeTextView.setText(R.string.company);
                            showFullInvoiceFields();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        rightTextView.setText(R.string.confirm);
        invoiceDialog.setContentView(content);
        Window window = invoiceDialog.getWindow();
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = AndroidUtils.getScreenWidth(context);
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        invoiceDialog.show();
    }

    /**
     * 显示个人详细的发票信息
     */
    private void showPersonalInvoiceFields() {
        companyNameLayout.setVisibility(View.GONE);             //公司名称
        taxNumberLayout.setVisibility(View.GONE);               //纳税人识别号
        telephoneLayout.setVisibility(View.GONE);               //联系电话
        bankNameLayout.setVisibility(View.GONE);                //开户银行
        bankAccountLayout.setVisibility(View.GONE);             //银行账号
        personNameLayout.setVisibility(View.VISIBLE);          //个人姓名
        registeredAddressLayout.setVisibility(View.GONE);      //所在地区
        detailAddressLayout.setVisibility(View.GONE);          //详细地址
    }

    /**
     * 显示公司的详细的发票信息
     */
    private void showCompanyInvoiceFields() {
        companyNameLayout.setVisibility(View.VISIBLE);           //公司名称
        taxNumberLayout.setVisibility(View.VISIBLE);             //纳税人识别号
        telephoneLayout.setVisibility(View.GONE);                //联系电话
        bankNameLayout.setVisibility(View.GONE);                 //开户银行
        bankAccountLayout.setVisibility(View.GONE);              //银行账号
        personNameLayout.setVisibility(View.GONE);               //个人姓名
        registeredAddressLayout.setVisibility(View.GONE);        //所在地区
        detailAddressLayout.setVisibility(View.GONE);            //详细地址
    }

    /**
     * 显示公司详细的专票信息
     */
    private void showFullInvoiceFields() {
        companyNameLayout.setVisibility(View.VISIBLE);
        taxNumberLayout.setVisibility(View.VISIBLE);
        telephoneLayout.setVisibility(View.VISIBLE);
        bankNameLayout.setVisibility(View.VISIBLE);
        bankAccountLayout.setVisibility(View.VISIBLE);
        personNameLayout.setVisibility(View.GONE);
        registeredAddressLayout.setVisibility(View.VISIBLE);
        detailAddressLayout.setVisibility(View.VISIBLE);

    }

    //获取专属二维码
    private void requestSalesQr() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", appLike.getToken());
        params.put("tempId", String.valueOf(CommonUtils.randomLong()));
        params.put("salesId", String.valueOf(appLike.getSalesId()));
        sendHttpRequest(params, OrderHttpAction.GET_SALES_QR);
    }

    private void registerCouponReceiver() {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennonix.guide.service_fittingroom");
        localBroadcastManager.registerReceiver(couponReceiver, intentFilter);
    }

    //接收试衣间广播中的顾客信息
    private BroadcastReceiver couponReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.endsWith("com.fennonix.guide.service_fittingroom") && intent.hasExtra("broad_intent_key")) {
                JSONObject jsonObject = JSONObject.parseObject((String) intent.getExtras().getSerializable("broad_intent_key"));
                if (jsonObject.containsKey("customerVo")) {
                    customerVo = JSONObject.parseObject(jsonObject.getString("customerVo"), CustomerVo.class);
                    if (enabledFeatures.contains("cashier_store_sales")) {
                        SalesBean bean = CommonUtils.getSalesBean(ConfirmOrderFragment.this.context);
                        if (bean != null) {
                            sales = bean.getSales();
                        }
                        saleNameTextView.setText(sales.getName());
                    }
                    onCustomerSelected();
                }
            }
        }
    };

    private void unregisterCouponReceiver() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(couponReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        hideKeyboard();
        finishPage();
    }

}
