/*
 * Runs a deposit (top-up) screen: it loads the store's deposit card info, lets the user pick a
 * clerk, a customer and a payment type, then posts the amount and on success opens
 * WechatPaymentActivity with the returned order id before closing itself. Clerk and customer
 * choices come back through onActivityResult under request codes 12248 and 1031, and a local
 * broadcast can also deliver a customer; all of these paths write the fields that submitPay checks
 * before sending. Both HTTP results arrive in onReceiveHttpResponseEvent, keyed by
 * OrderHttpAction, and both dismiss and drop the shared loading dialog. The privilege set filled
 * in initData decides which checks submitPay makes and which salesId is sent.
 */
package com.brivinex.eke.activity.view.fragment.DepositManage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ProductImagePagerAdapter;
import com.brivinex.eke.activity.adapter.PaymentTypeAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.PaymentEnum;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.ConfirmOrderSelectCustomerActivity;
import com.brivinex.eke.activity.controller.SalesListActivity;
import com.brivinex.eke.activity.controller.WechatPaymentActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.CouponPaymentTypeInfo;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.StoreSales;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DepositFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {

    private LinearLayout depositInfoLayout;
    private LinearLayout depositNoInfoLayout;

    private SlidingTabLayout tabLayout;
    private ViewPager imagePager;

    private LinearLayout salesChoiceLayout;
    private TextView salesNameView;
    private TextView salesImageView;

    private LinearLayout customerChoiceLayout;
    private TextView customerNameView;

    private LinearLayout payModeLayout;
    private TextView payModeView;

    private EditText moneyEditText;
    private TextView explainView;
    private TextView payButton;

    /**
     * Logged-in clerk taken from the stored SalesBean in onCreate; initData shows its name when
     * the user lacks the cashier_store_sales privilege.
     */
    private Sales sales;
    /**
     * Clerk picked in SalesListActivity (request 12248). With cashier_store_sales, submitPay sends
     * nothing while this is null, and submitDeposit then uses its id as salesId.
     */
    private Sales chosenSales;
    /**
     * Last customer received from the picker or the broadcast; it is assigned before its id is
     * checked, so it can differ from customerId.
     */
    private CustomerVo customer;

    /**
     * Supplies supplierId for the info request and the salesId sent when the user lacks
     * cashier_store_sales.
     */
    private StoreSales storeSales;

    /**
     * The three dialogs are dismissed in onStop. loadingDialog and payTypeDialog are also set to
     * null there, so they are built again lazily on next use.
     */
    private MaterialDialog loadingDialog;
    private MaterialDialog payTypeDialog;
    private MaterialDialog tipDialog;

    /**
     * Rebuilt on every successful info response; this code adds at most one image URL to it.
     */
    private ArrayList<String> cardBgList;
    private ProductImagePagerAdapter pagerAdapter;

    private PaymentTypeAdapter payTypeAdapter;
    /**
     * Filled once by initData and shared by reference with payTypeAdapter, so the dialog lists
     * exactly these entries.
     */
    private List<CouponPaymentTypeInfo> payTypes = new ArrayList<>(4);

    private LocalBroadcastManager broadcastManager;

    /**
     * Privilege names loaded by PrivilegeHelper; checked for cashier_store_sales, net_pay and
     * cash_pay.
     */
    private Set<String> permissions = new HashSet<>();

    /**
     * Starts at 99, the same payType given to the cash entry, and stays 99 if the adapter never
     * reports an in-range selection. It is passed to the payment screen as order_payment_type.
     */
    private int selectedPayType = 99;

    /**
     * Read from the default_payment_method preference and only passed on to the payment screen.
     */
    private int defaultPayType;

    /**
     * Zero means no customer chosen yet. It is set only when a received CustomerVo has a non-null
     * id.
     */
    private long customerId = 0L;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_deposit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no SalesBean is stored, sales and storeSales stay null.
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        if (salesBean != null) {
            sales = salesBean.getSales();
            storeSales = salesBean.getStoreSales();
        }
        PreferenceUtils.saveBooleanPref(context, "qr_new_customer", false);  // reset the new-customer flag
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling the dialogs makes requestDepositInfo, submitDeposit and showPayTypeDialog build
        // new ones. tipDialog is cleared only if it was still showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (payTypeDialog != null) {
            payTypeDialog.dismiss();
            payTypeDialog = null;
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        depositInfoLayout = (LinearLayout) findView(R.id.deposit_page_info_ll);
        depositNoInfoLayout = (LinearLayout) findView(R.id.deposit_page_no_info_ll);

        tabLayout = (SlidingTabLayout) findView(R.id.sliding_tabs);
        imagePager = (ViewPager) findView(R.id.image_pager);

        salesChoiceLayout = (LinearLayout) findView(R.id.choice_sales);
        salesNameView = (TextView) findView(R.id.sales_name_tv);
        salesImageView = (TextView) findView(R.id.sales_image);

        customerChoiceLayout = (LinearLayout) findView(R.id.choice_customer);
        customerNameView = (TextView) findView(R.id.customer_name_tv);

        payModeLayout = (LinearLayout) findView(R.id.pay_for_mode_ll);
        payModeView = (TextView) findView(R.id.pay_for_mode_tv);

        moneyEditText = (EditText) findView(R.id.deposit_money_et);
        explainView = (TextView) findView(R.id.activity_explain_ev);

        payButton = (TextView) findView(R.id.pay_for_tv);
    }

    @Override
    protected void initData() {
        titleView.setText("充值");

        salesChoiceLayout.setOnClickListener(this);
        customerChoiceLayout.setOnClickListener(this);
        payModeLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);

        // Cleared first so a repeated initData call starts from the current privileges instead of
        // adding to old ones.
        permissions.clear();
        PrivilegeHelper.applyUserPrivileges(context, permissions);
        // With cashier_store_sales the clerk row stays tappable and starts blank until a clerk is
        // chosen. Without it the row is locked to the logged-in clerk's name.
        if (permissions.contains("cashier_store_sales")) {
            salesChoiceLayout.setEnabled(true);
            salesImageView.setVisibility(View.VISIBLE);
        } else {
            salesNameView.setText(sales.getName());
            salesChoiceLayout.setEnabled(false);
            salesImageView.setVisibility(View.GONE);
        }

        SalesBean.PayStatus payStatus;
        // The list is built only while it is empty, so running initData again on the same fragment
        // reuses the earlier entries and does not duplicate them.
        if (payTypes.size() == 0) {
            defaultPayType = PreferenceUtils.getIntPref(context, "default_payment_method");
            if (permissions.contains("net_pay")) {
                SalesBean salesBean = CommonUtils.getSalesBean(context);
                if (salesBean != null && salesBean.getPayStatus() != null) {
                    payStatus = salesBean.getPayStatus();
                    // An entry is added only when its status is 0. The order is alipay (payType
                    // 1), wechat (2), then cash (99). Example: net_pay and cash_pay both held and
                    // both statuses 0 gives payTypes [1, 2, 99]. net_pay alone with both statuses
                    // non-zero leaves the list empty.
                    if (payStatus.getAlipayStatus() == 0) {
                        CouponPaymentTypeInfo info = new CouponPaymentTypeInfo(R.drawable.zhifubao_payment,
                                R.string.zhifubao_payment, R.string.zhifubao_payment_hint, 1);
                        payTypes.add(info);
                    }
                    if (payStatus.getWechatStatus() == 0) {
                        CouponPaymentTypeInfo info = new CouponPaymentTypeInfo(R.drawable.wechat_payment,
                                R.string.wechat_payment, R.string.wechat_payment_hint, 2);
                        payTypes.add(info);
                    }
                }
            }
            if (permissions.contains("cash_pay")) {
                CouponPaymentTypeInfo info = new CouponPaymentTypeInfo(R.drawable.casher_payment,
                        R.string.cash_payment, R.string.cash_payment_hint, 99);
                payTypes.add(info);
            }
        }

        // Created once and kept across initData calls, so the user's earlier selection index
        // carries over.
        if (payTypeAdapter == null) {
            payTypeAdapter = new PaymentTypeAdapter(context, payTypes);
        }
        // The label and selectedPayType change only for an in-range index. An empty list, or a
        // negative index from the adapter, leaves the label unchanged and selectedPayType at 99.
        int selectedIndex = payTypeAdapter.getSelected();
        if (selectedIndex >= 0 && selectedIndex < payTypes.size()) {
            payModeView.setText(payTypes.get(selectedIndex).titleResId);
            selectedPayType = payTypes.get(selectedIndex).payType;
        }

        // The info request shows the loading dialog right away. The broadcast receiver is
        // registered here and removed in onDestroy.
        requestDepositInfo();
        registerReceiver();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            // Both clerk-picker launches use request code 12248, which onActivityResult reads back
            // into chosenSales.
            case R.id.choice_sales:
                Intent intent = new Intent(context, SalesListActivity.class);
                startActivityForResult(intent, 12248);
                break;
            case R.id.choice_customer:
                // Cashier users must choose a clerk before a customer, and the customer picker
                // then gets that clerk's id with status 1. Other users go straight to the picker
                // with the store clerk's id and status 0.
                if (permissions.contains("cashier_store_sales")) {
                    if (chosenSales == null) {
                        new MaterialDialog.Builder(context)
                                .content(R.string.tip_add_sale_for_order)
                                .cancelable(true)
                                .positiveColorRes(R.color.dominant_color)
                                .positiveText(R.string.confirm)
                                .negativeColorRes(R.color.grey_text)
                                .negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        Intent intent = new Intent(context, SalesListActivity.class);
                                        startActivityForResult(intent, 12248);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }).build().show();
                    } else {    //营业员 sales
                        long id = chosenSales.getId();
                        Intent intent1 = new Intent(activity, ConfirmOrderSelectCustomerActivity.class);
                        intent1.putExtra("salesId", id);
                        intent1.putExtra("status", 1);
                        startActivityForResult(intent1, 1031);
                    }
                } else {
                    Intent intent1 = new Intent(activity, ConfirmOrderSelectCustomerActivity.class);
                    intent1.putExtra("salesId", storeSales.getSalesId()); //营业员 sales
                    intent1.putExtra("status", 0);
                    startActivityForResult(intent1, 1031);
                }
                break;
            case R.id.pay_for_mode_ll:
                showPayTypeDialog();
                break;
            case R.id.pay_for_tv:
                submitPay();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order. Without cashier_store_sales: customer, then amount. With it:
     * clerk, then customer, then amount. Example: a cashier with a clerk chosen but customerId 0
     * gets the customer prompt and no request is sent. A non-cashier with a customer set and a
     * valid amount goes straight to submitDeposit.
     */
    private void submitPay() {
        // Kept in tipDialog so onStop can dismiss it while it is showing.
        if (customerId == 0L && !permissions.contains("cashier_store_sales")) {
            tipDialog = new MaterialDialog.Builder(context)
                    .content(R.string.tip_add_customer_for_order)
                    .cancelable(true)
                    .positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.confirm)
                    .negativeColorRes(R.color.grey_text)
                    .negativeText(R.string.cancel)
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
            tipDialog.show();
        } else if (permissions.contains("cashier_store_sales")) {
            // The positive button opens the clerk picker under 12248, the same result path as
            // tapping the clerk row.
            if (chosenSales == null) {
                new MaterialDialog.Builder(context)
                        .content(R.string.tip_add_sale_for_order)
                        .cancelable(true)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                Intent intent = new Intent(context, SalesListActivity.class);
                                startActivityForResult(intent, 12248);
                            }
                        }).build().show();
            } else if (customerId == 0L) {
                tipDialog = new MaterialDialog.Builder(context)
                        .content(R.string.tip_add_customer_for_order)
                        .cancelable(true)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                Intent intent = new Intent(context, ConfirmOrderSelectCustomerActivity.class);
                                // This branch sends the chosen clerk's id, where the non-cashier
                                // branch sends storeSales.getSalesId().
                                intent.putExtra("salesId", chosenSales.getId());
                                intent.putExtra("status", 1);
                                startActivityForResult(intent, 1031);
                            }
                        }).build();
                tipDialog.show();
            } else if ((moneyEditText.getText() != null) && ((moneyEditText.getText().length()) > 0)) {
                if (CommonUtils.isValidAmount(moneyEditText.getText().toString())) {
                    // The button stays disabled until the POST_DEPOSIT_INFO response re-enables
                    // it, so a second tap cannot send a duplicate order while the request is in
                    // flight.
                    payButton.setEnabled(false);
                    submitDeposit(customerId, String.valueOf(moneyEditText.getText()));
                } else {
                    ToastUtils.showToast(context, "请填写正确金额");
                }
            } else {
                ToastUtils.showToast(context, "请填写正确金额");
            }
        } else {
            // Same amount check as the cashier branch; customerId may still be 0 here only when
            // the first branch did not block it, which that branch prevents for non-cashier users.
            if ((moneyEditText.getText() != null) && ((moneyEditText.getText().length()) > 0)) {
                if (CommonUtils.isValidAmount(moneyEditText.getText().toString())) {
                    payButton.setEnabled(false);
                    submitDeposit(customerId, String.valueOf(moneyEditText.getText()));
                } else {
                    ToastUtils.showToast(context, "请填写正确金额");
                }
            } else {
                ToastUtils.showToast(context, "请填写正确金额");
            }
        }


    }

    /**
     * Sends the user token and the store's supplierId. The reply is handled in
     * onReceiveHttpResponseEvent under GET_DEPOSIT_INFO.
     */
    private void requestDepositInfo() {

        // The loading dialog is shared with submitDeposit. It is built only when it was nulled by
        // onStop or by a previous response.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .content(R.string.app_loading)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();

        Map<String, String> map = new HashMap<>();

        map.put("token", userInfo.getToken());

        map.put("supplierId", String.valueOf(storeSales.getSupplierId()));

        sendHttpRequest(map, OrderHttpAction.GET_DEPOSIT_INFO);

    }

    /**
     * Posts the token, customerId, salesId and the raw amount text. The reply is handled under
     * POST_DEPOSIT_INFO.
     */
    private void submitDeposit(Long customerId, String money) {

        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .content(R.string.app_loading)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();

        Map<String, String> map = new HashMap<>();

        map.put("token", userInfo.getToken());

        map.put("customerId", customerId.toString());

        // Picks salesId with the same privilege test submitPay uses. With cashier_store_sales,
        // submitPay has already required chosenSales to be set.
        if (permissions.contains("cashier_store_sales")) {
            map.put("salesId", String.valueOf(chosenSales.getId()));
        } else {
            map.put("salesId", String.valueOf(storeSales.getSalesId()));
        }

        map.put("amount", money);

        sendHttpRequest(map, OrderHttpAction.POST_DEPOSIT_INFO);
    }

    @Override
    @Subscribe(priority = 0, sticky = false,
            threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        // This method looks at the action only when the base handler returns false. It always
        // returns true itself.
        if (!super.onReceiveHttpResponseEvent(eventMessage)) {
            if (OrderHttpAction.GET_DEPOSIT_INFO.equals(eventMessage.actionEnum)) {
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The response body arrives as a JSON string in eventMessage.obj.
                    JSONObject object = JSONObject.parseObject((String) eventMessage.obj);
                    cardBgList = new ArrayList<>();
                    // A status of "1" shows the info layout and any other present value shows the
                    // no-info layout. A missing status leaves both layouts as they were.
                    if (object.getString("status") != null) {
                        if (object.getString("status").equals("1")) {
                            depositInfoLayout.setVisibility(View.VISIBLE);
                            depositNoInfoLayout.setVisibility(View.GONE);
                        } else {
                            depositInfoLayout.setVisibility(View.GONE);
                            depositNoInfoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (object.getString("valueCardBg") != null) {
                        cardBgList.add(object.getString("valueCardBg"));
                    }
                    if (object.getString("valueCardDesc") != null) {
                        explainView.setText(object.getString("valueCardDesc"));
                    }

                    // A new adapter is attached on every successful response and the tab strip is
                    // rebound to the pager.
                    pagerAdapter = new ProductImagePagerAdapter(getChildFragmentManager(), cardBgList);
                    imagePager.setAdapter(pagerAdapter);
                    tabLayout.setViewPager(imagePager);

                    // Zero or one image hides the tab strip and two or more show it. Since at most
                    // one image is added above, the strip ends up hidden here.
                    if (cardBgList.isEmpty()) {
                        tabLayout.setVisibility(View.GONE);
                    } else if (cardBgList.size() >= 2) {
                        tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        tabLayout.setVisibility(View.GONE);
                    }

                }
                // Runs on success and failure alike, so a failed info request still clears the
                // spinner.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } else if (OrderHttpAction.POST_DEPOSIT_INFO.equals(eventMessage.actionEnum)) {

                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject object = JSONObject.parseObject((String) eventMessage.obj);
                    // Without an orderId the screen stays open and only the button and spinner are
                    // reset below.
                    if (object.getString("orderId") != null) {
                        long orderId = object.getLongValue("orderId");
                        Intent intent = new Intent(context, WechatPaymentActivity.class);
                        intent.putExtra("data_type", PaymentEnum.DEPOSIT_ORDER);
                        intent.putExtra("data", customerId);
                        intent.putExtra("order_id_key", orderId);
                        // The amount is read again from the field and parsed as a Double.
                        // submitPay checked this text with isValidAmount before sending.
                        intent.putExtra("order_payment", Double.valueOf(moneyEditText.getText().toString()));
                        intent.putExtra("order_payment_type", selectedPayType);
                        intent.putExtra("order_default_payment_method", defaultPayType);
                        startActivity(intent);
                        // The payment screen is started first, then this page closes.
                        finishPage();
                    }
                }

                // Re-enabled after every deposit response, success or not, undoing the disable in
                // submitPay.
                payButton.setEnabled(true);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 12248) {
            // Any result but RESULT_OK, or a missing "data" extra, leaves the
            // current clerk or customer unchanged.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("data")) {
                    // The clerk's name replaces the label. customerId is not reset when the clerk
                    // changes.
                    chosenSales = (Sales) intent.getExtras().getSerializable("data");
                    salesNameView.setText(chosenSales.getName());
                }
            }
        } else if (requestCode == 1031) {
            // Customer picker result (request 1031). customerId and the name label change only
            // when the returned CustomerVo has a non-null id.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("data")) {
                    customer = (CustomerVo) intent.getExtras().getSerializable("data");
                    if (customer != null && customer.getId() != null) {
                        String customerName = CommonUtils.getCustomerDisplayName(customer);
                        customerNameView.setText(customerName);
                        customerId = customer.getId();
                    }
                }
            }
        }
    }

    /**
     * The dialog is built once, bound to the shared adapter, and reused until onStop nulls it.
     */
    private void showPayTypeDialog() {
        if (payTypeDialog == null) {
            payTypeDialog = new MaterialDialog.Builder(context)
                    .title(R.string.payment_type_choice_hint)
                    .positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.confirm)
                    .negativeColorRes(R.color.grey_text)
                    .negativeText(R.string.cancel)
                    .adapter(payTypeAdapter, new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Tapping a row only moves the adapter's marked index. selectedPayType
                            // and the label change only when the positive button is pressed.
                            if (which >= 0 && which < payTypes.size()) {
                                payTypeAdapter.setSelected(which);
                                payTypeAdapter.notifyDataSetChanged();
                            }
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            int index = payTypeAdapter.getSelected();
                            // Same range guard as initData, so an empty payment list leaves
                            // selectedPayType unchanged.
                            if (index >= 0 && index < payTypes.size()) {
                                selectedPayType = payTypes.get(index).payType;
                                payModeView.setText(payTypes.get(index).titleResId);
                            }
                            super.onPositive(dialog);
                        }
                    }).build();
        }
        payTypeDialog.show();
    }

    /**
     * Registers openReceiver with the local broadcast manager for the open_to_deposit action. The
     * manager instance is kept for unregisterReceiver.
     */
    private void registerReceiver() {
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.open_to_deposit");
        broadcastManager.registerReceiver(openReceiver, filter);
    }

    private void unregisterReceiver() {
        // If registerReceiver never ran, broadcastManager is null and nothing is unregistered.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(openReceiver);
        }
    }

    // picks up a customer sent over by a local broadcast
    private BroadcastReceiver openReceiver = new BroadcastReceiver() {
        // Expects the extra broad_intent_key to hold a JSON string whose customerVo field is
        // itself JSON for a CustomerVo. It updates the customer the same way a picker result does.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches any action that ends with the registered action string, not only an exact
            // match.
            if (intent.getAction().endsWith("com.fennonix.open_to_deposit") && intent.hasExtra("broad_intent_key")) {
                JSONObject jsonObject = JSONObject.parseObject((String)intent.getExtras().getSerializable("broad_intent_key"));
                if (jsonObject.containsKey("customerVo")) {
                    customer = JSONObject.parseObject(jsonObject.getString("customerVo"), CustomerVo.class);
                    if (customer != null && customer.getId() != null) {
                        String customerName = CommonUtils.getCustomerDisplayName(customer);
                        customerNameView.setText(customerName);
                        customerId = customer.getId();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the receiver stops getting broadcasts once
        // the fragment is gone.
        unregisterReceiver();
    }

    @Override
    public void goBack() {
        finishPage();
    }
}
