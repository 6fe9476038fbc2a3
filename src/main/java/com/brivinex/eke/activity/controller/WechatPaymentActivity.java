/*
 * Collects payment for one order. The launching intent supplies the order id, the amount, the page
 * type and the payment channel. Depending on defaultPaymentMethod, the screen either shows a
 * server-issued QR code or opens the camera to read the customer's payment code; cash is offered
 * alongside. Each request goes out through sendHttpRequest, and its reply comes back to
 * onReceiveHttpResponseEvent, which dispatches on the action enum and dismisses the shared
 * loadingDialog. On success it calls navigateAfterPaySuccess, which picks the next screen from
 * pageType; a local paid-order broadcast leaves the same way. paymentType, defaultPaymentMethod
 * and scanEnabled together decide which views show and which endpoint each call hits, and
 * initListener needs both the extras read in initView and the views bound in initData.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.PaymentTypeAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.PaymentEnum;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.ViewAnimationHelper;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.CouponPaymentTypeInfo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.zxing.camera.CameraManager;
import com.brivinex.eke.activity.zxing.decoding.CaptureActivityHandler;
import com.brivinex.eke.activity.zxing.decoding.InactivityTimer;
import com.brivinex.eke.activity.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;

/**
 * 微信支付
 * <p/>
 * 调用者指定正确的 {@link PaymentEnum} 类型，首先确定当前使用扫码还是二维码，然后确定使用什么类型的支付
 * <p/>
 * 当前支持扫码、二维码，微信支付、支付宝支付、现金支付
 */
public class WechatPaymentActivity extends
        ZxingCaptureBaseActivity<GuideAppLike> implements View.OnClickListener {
    /**
     * Sent as "orderId" in every request and passed on when navigating. Stays 0 when the intent
     * carries no "order_id_key" extra.
     */
    private long orderId;
    /**
     * Amount as launched, before any edit. The discount path multiplies from this value, not from
     * currentPayment, so applying a discount twice does not compound: 8 then 9 on 100 gives 90,
     * not 72.
     */
    private Double originalPayment;
    /**
     * Amount shown as receivable. Starts equal to originalPayment and is replaced by the value
     * echoed back after MODIFY_ORDER_PAYMENT succeeds.
     */
    private Double currentPayment;
    private String orderTitle;
    /**
     * Besides the 0 test, buildPaymentTypes compares this with exactly 1, so the balance option
     * appears only for the value 1, not for every scan value.
     */
    private int defaultPaymentMethod;  //支付方式，0 二维码支付 其他 扫码支付
    /**
     * Shared by every request method. Each builds it lazily when null, and every reply branch
     * dismisses it and sets it back to null, so the next request gets a fresh dialog.
     */
    private MaterialDialog loadingDialog;
    private MaterialDialog paymentTypeDialog;
    private MaterialDialog cancelOrderDialog;
    private MaterialDialog modifyPriceDialog;
    private PaymentTypeAdapter paymentTypeAdapter;
    /**
     * Set from "data_type", or NONE when absent. It selects the RECHARGE_BALANCE_* versus plain
     * order endpoints, the back-press dialog and the screen reached after payment.
     */
    private PaymentEnum pageType;

    /**
     * Read only in onBackPressed for ORDER_DETAIL and DEPOSIT_ORDER, where it decides whether
     * RESULT_OK goes back to the caller.
     */
    private boolean paymentChanged; // 标识当前操作中订单支付是否发生过变化

    private RelativeLayout rootLayout;  //界面根布局
    private ImageView qrcodePaymentImageView;  //二维码支付
    private ImageView scanPaymentImageView;   //扫码支付
    private RelativeLayout scanRelativeLayout;  //扫码支付布局
    private LinearLayout qrcodePaymentLinearLayout;  //二维码支付布局
    private LinearLayout paymentAmountContainer;  //应收款区域布局
    private TextView orderTitleTextView;
    private TextView accountReceivableTextView;  //应收款数字显示
    private TextView accountReceivableFlagTextView;  //应收款标识TextView
    private TextView modifyOrderAmountTextView;  // 修改应收款标识TextView

    private RelativeLayout paymentMethodContainer;  //支付方式区域布局
    private TextView receivedCashButton;  //现金支付按钮
    private ImageView alipayQrcodeImageView;  //阿里支付二维码ImageView
    private ImageView wechatQrcodeImageView;  //微信支付二维码ImageView
    private TextView changePaymentTextView;  //换个支付方式TextView

    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;

    // 修改价格对话框
    private TextView orderAmountTextView;
    private TextView orderAmountModifiedTextView;
    private TextView modifyByCountTextView;
    private TextView modifyByDiscountTextView;
    private EditText countEditText;
    private TextView unitTextView;
    private TextView discountTipView;

    /**
     * Channel code, compared against literals throughout: 1 selects the ALIPAY_* actions, 2
     * WECHAT_*, 111 balance (scan only) and 99 cash. Any other value falls into the else branches,
     * which use the WECHAT_* QR and refresh actions and BALANCE_SCAN_PAY for scanning.
     */
    private int paymentType = 0;
    /**
     * Backing list of paymentTypeAdapter, the same instance. Cleared and refilled by
     * buildPaymentTypes each time the chooser opens, and the adapter positions index straight into
     * it.
     */
    private List<CouponPaymentTypeInfo> paymentTypes = new ArrayList<>(4);
    /**
     * Loaded once in initView. The keys "modify_order_price", "net_pay" and "cash_pay" gate the
     * price editor and the channel list.
     */
    private Set<String> privileges = new HashSet<>();
    /**
     * Survives between openings of the price dialog. showModifyPriceDialog replays mode 1 through
     * onClick so the freshly built dialog matches it.
     */
    private int modifyMode; // 修改价格的方式0：按金额计1:按折扣计

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wechat_payment;
    }

    /**
     * Reads everything the screen needs from the intent extras. When there are no extras it calls
     * finish() and leaves every field at its default.
     */
    @Override
    protected void initView() {
        Intent intent = getIntent();
        Bundle data = intent != null ? intent.getExtras() : null;
        if (data != null) {
            // customerId is used only by the DEPOSIT_ORDER case of navigateAfterPaySuccess.
            if (data.containsKey("data"))
                customerId = getIntent().getLongExtra("data", 0);
            if (data.containsKey("data_type"))
                pageType = (PaymentEnum) getIntent()
                        .getSerializableExtra("data_type");
            else
                pageType = PaymentEnum.NONE;
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("order_payment_type")) {
                paymentType = getIntent().getExtras().getInt("order_payment_type");
            }

            // The amounts are read only together with an order id. Without "order_id_key",
            // originalPayment and currentPayment stay null.
            if (this.getIntent().hasExtra("order_id_key")) {
                orderId = this.getIntent().getExtras().getLong("order_id_key");
                originalPayment = getIntent().getExtras().getDouble("order_payment");
                currentPayment = originalPayment;
            }
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("order_title")) {
                orderTitle = getIntent().getExtras().getString(
                        "order_title");
            }
            // An explicit extra takes priority. Otherwise the stored "default_payment_method"
            // preference decides between QR and scan.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("order_default_payment_method")) {
                defaultPaymentMethod = getIntent().getExtras().getInt("order_default_payment_method");

            } else {
                //调用Preference
                defaultPaymentMethod = PreferenceUtils.getInt(mContext, "default_payment_method");
            }
            // Cleared first so the set holds exactly what loadPrivileges adds for this launch.
            privileges.clear();
            PrivilegeHelper.loadPrivileges(mContext, privileges);
            // The adapter wraps paymentTypes itself, so later refills by buildPaymentTypes reach
            // it without building a new adapter.
            paymentTypeAdapter = new PaymentTypeAdapter(mContext, paymentTypes);
        } else {
            //如果传值为空，结束本界面
            finish();
        }

    }

    @Override
    protected void initData() {
        // Binds every view that initListener, the dialogs and the reply handler dereference. It
        // must run before initListener touches them.
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        qrcodePaymentImageView = (ImageView) findViewById(R.id.qrcode_payment_image_view);
        scanPaymentImageView = (ImageView) findViewById(R.id.scan_payment_image_view);
        qrcodePaymentLinearLayout = (LinearLayout) findViewById(R.id.qrcode_payment_linear_layout);
        scanRelativeLayout = (RelativeLayout) findViewById(R.id.scan_relative_layout);
        paymentAmountContainer = (LinearLayout) findViewById(R.id.payment_amount_container_linear_layout);
        orderTitleTextView = (TextView) findViewById(R.id.order_title_text_view);
        accountReceivableTextView = (TextView) findViewById(R.id.account_receivable_text_view);
        accountReceivableFlagTextView = (TextView) findViewById(R.id.account_receivable_flag_text_view);
        modifyOrderAmountTextView = (TextView) findViewById(R.id.modify_order_amount_text_view);
        paymentMethodContainer = (RelativeLayout) findViewById(R.id.payment_method_container_relative_layout);
        receivedCashButton = (TextView) findViewById(R.id.received_cash_button);
        alipayQrcodeImageView = (ImageView) findViewById(R.id.alipay_rqcode_image_view);
        wechatQrcodeImageView = (ImageView) findViewById(R.id.wechat_rqcode_image_view);
        changePaymentTextView = (TextView) findViewById(R.id.change_payment_text_view);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    }

    @Override
    protected void initListener() {
        // Wires the title bar, the receivable amount and the click handlers, then builds the QR or
        // scan layout from defaultPaymentMethod.
        titleTextView.setText(R.string.order_collection);
        rightTextView.setText(R.string.refresh_payment_result);
        // The refresh action is only ever made visible here. For cash (99) it keeps its layout
        // visibility, because a cash order has no remote payment status to poll.
        if (paymentType != 99) {  //现金支付不显示"刷新支付结果"
            rightTextView.setVisibility(View.VISIBLE);
        }
        rightTextView.setOnClickListener(this);
        if (!TextUtils.isEmpty(orderTitle)) {
            orderTitleTextView.setVisibility(View.VISIBLE);
            orderTitleTextView.setText(orderTitle);
        }

        // Formats currentPayment into the receivable field. The same call runs again after a
        // successful price change.
        updateReceivableText();

        qrcodePaymentImageView.setOnClickListener(this);
        scanPaymentImageView.setOnClickListener(this);
        changePaymentTextView.setOnClickListener(this);
        receivedCashButton.setOnClickListener(this);

        // The price editor is reachable only with the "modify_order_price" privilege; otherwise
        // its trigger is removed from layout entirely.
        if (privileges.contains("modify_order_price")) {
            modifyOrderAmountTextView.setVisibility(View.VISIBLE);
            modifyOrderAmountTextView.setOnClickListener(this);
        } else {
            modifyOrderAmountTextView.setVisibility(View.GONE);
        }

        // 0 builds the QR layout, which for channels 1 and 2 immediately fires a QR request. Any
        // other value builds the camera layout.
        if (defaultPaymentMethod == 0) { // 选择二维码支付
            setupQrPaymentUi();
        } else { // 选择扫码支付
            setupScanPaymentUi();
        }

    }

    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered in onCreate and unregistered in onDestroy, so a paid-order
        // broadcast is acted on even while the screen is paused or stopped.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        registerReceivers();
    }

    /**
     * Leaves the screen when another component announces the order as paid. With cash selected the
     * broadcast is ignored; cash completion comes through the PAY_ORDER_BY_CASH reply instead.
     */
    BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (paymentType != 99 && intent.getAction().equals("com.fennonix.guide.service_orderpay")) {
                navigateAfterPaySuccess();
            }
        }
    };

    /**
     * Only the single paid-order action is filtered, and the action string must match the one the
     * sender broadcasts.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennonix.guide.service_orderpay"); //订单支付成功
        localBroadcastManager.registerReceiver(paymentReceiver, intentFilter);
    }

    @Override
    public void onClick(View view) {
        // One listener serves both the page views and the views inside the price dialog,
        // dispatched by view id.
        switch (view.getId()) {
            case R.id.back_image_view:
                this.onBackPressed();
                break;
            //刷新支付结果
            case R.id.right_text_view:
                refreshPaymentStatus();
                break;
            case R.id.modify_order_amount_text_view:
                showModifyPriceDialog();
                break;
            case R.id.received_cash_button:  //现金支付按钮
                // Cash needs an explicit confirmation before payByCash sends anything.
                new MaterialDialog.Builder(mContext)
                        .content(R.string.tip_received_cash)
                        .cancelable(true)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                payByCash();
                            }
                        }).build().show();
                break;
            case R.id.change_payment_text_view:  //更换支付方式点击事件
                showPaymentTypeDialog();
                break;
            // Switching mode clears the input and changes unit and hint, because a value typed as
            // an amount means something else as a discount and the TextWatcher limits differ per
            // mode. The isSelected guard skips all of this when the mode is already active.
            case R.id.modify_by_count_text_view: //点击按数量改价
                if (!modifyByCountTextView.isSelected()) {
                    modifyMode = 0;
                    modifyByCountTextView.setSelected(true);
                    modifyByDiscountTextView.setSelected(false);
                    unitTextView.setText(R.string.yuan);
                    countEditText.setHint(R.string.hint_amount);
                    countEditText.setText("");
                    discountTipView.setVisibility(View.GONE);
                    showSoftInput(countEditText);
                }
                break;
            // The discount mode additionally shows discountTipView and sets modifyMode to 1, which
            // the dialog's confirm handler and the TextWatcher both read.
            case R.id.modify_by_discount_text_view: //点击按折扣改价
                if (!modifyByDiscountTextView.isSelected()) {
                    modifyMode = 1;
                    modifyByCountTextView.setSelected(false);
                    modifyByDiscountTextView.setSelected(true);
                    unitTextView.setText(R.string.discount);
                    countEditText.setHint(R.string.hint_discount);
                    countEditText.setText("");
                    discountTipView.setVisibility(View.VISIBLE);
                    showSoftInput(countEditText);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取支付二维码
     *
     * @param orderId 订单ID
     */
    private void fetchPaymentQrCode(String orderId) {
        // Requests a payment QR code. The endpoint is picked by two flags: DEPOSIT_ORDER selects
        // the RECHARGE_BALANCE_* pair, then paymentType 1 selects the ALIPAY variant and every
        // other value the WECHAT one. The reply is drawn by the QR branch of
        // onReceiveHttpResponseEvent.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.app_loading).progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
        Map<String, String> parameterMap = new HashMap<String, String>();
        // All requests send the app token with the order id. This one receives the id already
        // converted to a String by its callers.
        parameterMap.put("token", mApp.getToken());
        parameterMap.put("orderId", orderId);
        if (pageType.equals(PaymentEnum.DEPOSIT_ORDER)) {
            if (paymentType == 1) {
                sendHttpRequest(parameterMap,
                        OrderHttpAction.RECHARGE_BALANCE_ALIPAY_PAY_QRCODE);
            } else {
                sendHttpRequest(parameterMap,
                        OrderHttpAction.RECHARGE_BALANCE_WECHAT_PAY_QRCODE);
            }
        } else {
            if (paymentType == 1) {
                sendHttpRequest(parameterMap,
                        OrderHttpAction.ALIPAY_PAY_QRCODE);
            } else {
                sendHttpRequest(parameterMap,
                        OrderHttpAction.WECHAT_PAY_QRCODE);
            }
        }
    }

    /**
     * 使用扫描枪支付订单
     *
     * @param orderId  订单ID
     * @param authCode 扫描枪扫描的payment授权码
     */
    private void scanPay(Long orderId, String authCode) {
        // Sends the decoded customer code for payment. Unlike the QR request, the non-deposit
        // branch splits three ways: 1, 2, and everything else, which covers 111, to
        // BALANCE_SCAN_PAY. Deposit orders have only two branches, and buildPaymentTypes never
        // offers balance for them.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.app_loading).progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", mApp.getToken());
        parameterMap.put("orderId", String.valueOf(orderId));
        // authCode is the raw text decoded by handleDecode.
        parameterMap.put("authCode", authCode);

        if (pageType.equals(PaymentEnum.DEPOSIT_ORDER)) {
            if (paymentType == 1) {
                sendHttpRequest(parameterMap,
                        OrderHttpAction.RECHARGE_BALANCE_ALIPAY_SCAN_PAY);
            } else {
                sendHttpRequest(parameterMap,
                        OrderHttpAction.RECHARGE_BALANCE_WECHAT_SCAN_PAY);
            }
        } else {
            if (paymentType == 1) {
                sendHttpRequest(parameterMap,
                        OrderHttpAction.ALIPAY_SCAN_PAY);
            } else if (paymentType == 2) {
                sendHttpRequest(parameterMap,
                        OrderHttpAction.WECHAT_SCAN_PAY);
            } else {
                sendHttpRequest(parameterMap, OrderHttpAction.BALANCE_SCAN_PAY);
            }
        }
    }

    /**
     * 修改订单应付金额
     * <p/>
     * 此处不需要验证用户输入的修改后金额
     *
     * @param payment 修改后的订单金额 单位元
     */
    private void modifyOrderPayment(Double payment) {
        // Sends a new receivable amount. The dialog validates the input first, and this method
        // only applies the floor.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.app_loading)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
        //支付金额最小为0.01元
        if (payment < 0.01) {
            payment = 0.01;
        }
        // The flag is set as soon as the request is sent, whatever the reply turns out to be.
        paymentChanged = true;
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("orderId", String.valueOf(orderId));
        parameterMap.put("payment", CommonUtils.formatPaymentValue(payment));
        parameterMap.put("token", mApp.getToken());

        // The formatted amount also rides in the request bundle. The success branch reads it back
        // through response.getData(), so currentPayment becomes exactly the string that was sent.
        Bundle dataBundle = new Bundle();
        dataBundle.putString("data", CommonUtils.formatPaymentValue(payment));
        sendHttpRequest(parameterMap, OrderHttpAction.MODIFY_ORDER_PAYMENT, dataBundle);
    }

    /**
     * 已收现金订单
     */
    private void payByCash() {
        // Marks the order as paid in cash, using the deposit or the order endpoint according to
        // pageType.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.app_loading).progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
        // The button stays disabled until the cash reply arrives and re-enables it, which stops a
        // second tap from submitting twice.
        receivedCashButton.setEnabled(false);
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", mApp.getToken());
        parameterMap.put("orderId", String.valueOf(orderId));

        if (pageType.equals(PaymentEnum.DEPOSIT_ORDER)) {
            sendHttpRequest(parameterMap,
                    OrderHttpAction.RECHARGE_BALANCE_PAY_ORDER_BY_CASH);
        } else {
            sendHttpRequest(parameterMap, OrderHttpAction.PAY_ORDER_BY_CASH);
        }
    }

    /**
     * 刷新订单当前支付状态
     */
    private void refreshPaymentStatus() {
        // Asks the server for the order's current status. The endpoint follows the same
        // DEPOSIT_ORDER and paymentType-1 split as fetchPaymentQrCode, so a refresh queries the
        // channel the code was issued for.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.app_loading).progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", mApp.getToken());
        parameterMap.put("orderId", String.valueOf(orderId));

        if (pageType.equals(PaymentEnum.DEPOSIT_ORDER)) {
            if (paymentType == 1) {
                sendHttpRequest(parameterMap,
                        OrderHttpAction.RECHARGE_BALANCE_ALIPAY_REFRESH_PAYMENT_STATUS);
            } else {
                sendHttpRequest(parameterMap,
                        OrderHttpAction.RECHARGE_BALANCE_WECHAT_REFRESH_PAYMENT_STATUS);
            }
        } else {
            if (paymentType == 1) {
                sendHttpRequest(parameterMap,
                        OrderHttpAction.ALIPAY_REFRESH_PAYMENT_STATUS);
            } else {
                sendHttpRequest(parameterMap,
                        OrderHttpAction.WECHAT_REFRESH_PAYMENT_STATUS);
            }
        }
    }

    /**
     * Event-bus subscriber for every HTTP reply. It tests actionEnum branch by branch and always
     * reports the event as handled.
     */
    @Subscribe
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage response) {
        // The base class sees each reply first, and if it consumes one, none of the branches below
        // run.
        if (super.onReceiveHttpResponseEvent(response)) {
            return true;
        } else if (OrderHttpAction.MODIFY_ORDER_PAYMENT
                .equals(response.actionEnum)) { // 修改订单应付金额
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            // Every branch reads eventType by comparing with EventStatusEnum ordinals. FAIL has no
            // body to read, while NOT_ZERO carries a JSON string in response.obj that may hold
            // "errmsg", "errcode" or "status".
            if (response.eventType == EventStatusEnum.FAIL.ordinal()) {
                ToastUtils.show(mContext, R.string.modify_payment_fail);
            } else if (response.eventType == EventStatusEnum.NOT_ZERO
                    .ordinal()) {
                JSONObject obj = JSONObject.parseObject((String) response.obj);
                if (obj != null && !obj.isEmpty()
                        && obj.containsKey("errmsg")) {
                    Toast.makeText(mContext, obj.getString("errmsg"), Toast.LENGTH_LONG).show();
                } else

                    ToastUtils.show(mContext, R.string.modify_payment_fail);

            } else if (response.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // The new amount comes from the bundle attached in modifyOrderPayment, not from
                // the response body.
                currentPayment = Double.parseDouble(response.getData().getString("data"));
                // In QR mode with a non-cash channel, the visible code is blanked and a new one is
                // requested after the amount changes. In scan mode nothing is refetched, because
                // the next scan sends only the order id.
                if (defaultPaymentMethod == 0 && paymentType != 99) {  // 如果为二维码支付方式且支付方式不是现金支付
                    if (paymentType == 1) {
                        alipayQrcodeImageView.setImageBitmap(null);
                    } else {
                        wechatQrcodeImageView.setImageBitmap(null);
                    }
                    fetchPaymentQrCode(String.valueOf(orderId));
                }
                updateReceivableText();
            }

        } else if (OrderHttpAction.PAY_ORDER_BY_CASH
                .equals(response.actionEnum)
                || OrderHttpAction.RECHARGE_BALANCE_PAY_ORDER_BY_CASH
                .equals(response.actionEnum)) { // 现金支付
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            receivedCashButton.setEnabled(true);

            if (response.eventType == EventStatusEnum.FAIL.ordinal()) {
                ToastUtils.show(mContext, R.string.cash_payment_fail);
            } else if (response.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                // An errcode of 2 is handled like success and leaves the page. Any other errcode
                // shows nothing, because the "errmsg" branch is reached only when "errcode" is
                // absent.
                JSONObject obj = JSONObject.parseObject((String) response.obj);
                if (obj != null && !obj.isEmpty() && obj.containsKey("errcode")) {
                    if (obj.getIntValue("errcode") == 2) {
                        navigateAfterPaySuccess();  //跳转界面
                    }
                } else if (obj != null && !obj.isEmpty() && obj.containsKey("errmsg")) {
                    Toast.makeText(mContext, obj.getString("errmsg"), Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.show(mContext, R.string.cash_payment_fail);
                }
            } else if (response.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // A confirmed cash payment uses the same exit as every other successful payment.
                navigateAfterPaySuccess(); //跳转界面
            }

        } else if (OrderHttpAction.ALIPAY_REFRESH_PAYMENT_STATUS
                .equals(response.actionEnum)
                || OrderHttpAction.RECHARGE_BALANCE_ALIPAY_REFRESH_PAYMENT_STATUS
                .equals(response.actionEnum)) { // 刷新支付状态
            // This and the next branch handle refresh replies identically except for which actions
            // they match. The dialog is dismissed here without the isShowing test the other
            // branches use.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (response.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                JSONObject obj = JSONObject.parseObject((String) response.obj);
                // Per the comments below, status "0" means unpaid and "2" means waiting for
                // payment. Any other status shows the server's "errmsg", or a generic failure text
                // when it has none.
                switch (obj.getString("status")) {
                    case "0":
                        // 订单未支付
                        ToastUtils.show(mContext, R.string.tip_order_unpaid);
                        break;
                    case "2":
                        // 订单待支付
                        ToastUtils.show(mContext, R.string.tip_order_waiting_paid);
                        break;
                    default:
                        if (obj != null && !obj.isEmpty() && obj.containsKey("errmsg")) {
                            ToastUtils.show(mContext, obj.getString("errmsg"));
                        } else
                            ToastUtils.show(mContext, R.string.tip_order_fail);
                        break;
                }

            } else if (response.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // A SUCCESS refresh means the order is paid, so the page is left.
                navigateAfterPaySuccess();
            }
        } else if (OrderHttpAction.WECHAT_REFRESH_PAYMENT_STATUS
                .equals(response.actionEnum)
                || OrderHttpAction.RECHARGE_BALANCE_WECHAT_REFRESH_PAYMENT_STATUS
                .equals(response.actionEnum)) { // 刷新支付状态
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (response.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                JSONObject obj = JSONObject.parseObject((String) response.obj);
                switch (obj.getString("status")) {
                    case "0":
                        // 订单未支付
                        ToastUtils.show(mContext, R.string.tip_order_unpaid);
                        break;
                    case "2":
                        // 订单待支付
                        ToastUtils.show(mContext, R.string.tip_order_waiting_paid);
                        break;
                    default:
                        //需要返回信息到前台
                        if (obj != null && !obj.isEmpty() && obj.containsKey("errmsg")) {
                            ToastUtils.show(mContext, obj.getString("errmsg"));
                        } else
                            ToastUtils.show(mContext, R.string.tip_order_fail);
                        break;
                }

            } else if (response.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                navigateAfterPaySuccess();
            }
        } else if (OrderHttpAction.ALIPAY_PAY_QRCODE.equals(response.actionEnum)
                || OrderHttpAction.WECHAT_PAY_QRCODE
                .equals(response.actionEnum)
                || OrderHttpAction.RECHARGE_BALANCE_ALIPAY_PAY_QRCODE
                .equals(response.actionEnum)
                || OrderHttpAction.RECHARGE_BALANCE_WECHAT_PAY_QRCODE
                .equals(response.actionEnum)) { // 获取支付二维码
            // Handles all four QR request actions together, deposit and order, for both channels.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (response.eventType == EventStatusEnum.FAIL.ordinal()) {
                ToastUtils.show(mContext, R.string.payment_qrcode_fail);
            } else if (response.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                JSONObject obj = JSONObject.parseObject((String) response.obj);
                if (obj != null && !obj.isEmpty() && obj.containsKey("errmsg")) {
                    Toast.makeText(mContext, obj.getString("errmsg"), Toast.LENGTH_LONG).show();
                } else

                    ToastUtils.show(mContext, R.string.payment_qrcode_fail);
            } else if (response.eventType == EventStatusEnum.SUCCESS
                    .ordinal()) {
                if (response.obj != null) {
                    JSONObject obj = JSONObject
                            .parseObject((String) response.obj);
                    if (obj != null && !obj.isEmpty()) {
                        // The "codeUrl" field is rendered as a QR bitmap sized by the
                        // qrcode_width_in_dp dimension. If rendering throws WriterException, the
                        // bitmap stays null and the image view is cleared.
                        String codeUrl = obj.getString("codeUrl");
                        Bitmap bitmap = null;
                        try {
                            bitmap = CommonUtils.createQrCodeBitmap(mContext,
                                    codeUrl,
                                    R.dimen.qrcode_width_in_dp);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        // The target view is chosen by paymentType at reply time, so the image
                        // lands in whichever channel's view is current when the reply arrives.
                        if (paymentType == 1) {
                            alipayQrcodeImageView.setImageBitmap(bitmap);
                            alipayQrcodeImageView.setVisibility(View.VISIBLE);
                        } else {
                            wechatQrcodeImageView.setImageBitmap(bitmap);
                            wechatQrcodeImageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (OrderHttpAction.ALIPAY_SCAN_PAY
                .equals(response.actionEnum)
                || OrderHttpAction.RECHARGE_BALANCE_ALIPAY_SCAN_PAY
                .equals(response.actionEnum)) { // 使用扫描枪进行支付
            // Scan-pay reply for the type-1 channel. The FAIL message and the fallback text are
            // specific to that channel.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (response.eventType == EventStatusEnum.FAIL.ordinal()) {
                showScanDialog(getResources().getString(
                        R.string.scan_alipay_payment_fail));
            } else if (response.eventType == EventStatusEnum.NOT_ZERO
                    .ordinal()) {
                JSONObject obj = JSONObject.parseObject((String) response.obj);

                // For status "0" a success toast is shown and execution falls through to the
                // dialog after the switch, and "1" goes straight to that dialog. For "2" the
                // refresh action is revealed and the method returns; any other status shows the
                // server message in a dialog and returns.
                switch (obj.getString("status")) {
                    case "0":
                        Toast.makeText(mContext, R.string.tip_order_success,
                                Toast.LENGTH_LONG).show();
                        break;
                    case "1":
                        break;
                    case "2":
                        // 订单待支付
                        rightTextView.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext,
                                R.string.tip_order_waiting_paid,
                                Toast.LENGTH_LONG).show();
                        return true;
                    default:
                        //需要返回信息到前台
                        if (obj != null && !obj.isEmpty() && obj.containsKey("errmsg")) {
                            showScanDialog(obj.getString("errmsg"));
                        } else

                            showScanDialog(getResources().getString(
                                    R.string.scan_alipay_payment_fail));
                        return true;
                }

                // Reached only for status "0" and "1". The dialog's confirm button turns scanning
                // back on.
                if (obj != null && !obj.isEmpty() && obj.containsKey("errmsg")) {
                    showScanDialog(obj.getString("errmsg"));
                } else

                    showScanDialog(getResources().getString(
                            R.string.scan_alipay_payment_fail));

            } else if (response.eventType == EventStatusEnum.SUCCESS
                    .ordinal()) {
                navigateAfterPaySuccess();
            }
        } else if (OrderHttpAction.WECHAT_SCAN_PAY
                .equals(response.actionEnum)
                || OrderHttpAction.RECHARGE_BALANCE_WECHAT_SCAN_PAY
                .equals(response.actionEnum)) { // 使用扫描枪进行支付
            // Same flow as the type-1 branch above, with the type-2 failure text.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (response.eventType == EventStatusEnum.FAIL.ordinal()) {
                showScanDialog(getResources().getString(
                        R.string.scan_wechat_payment_fail));
            } else if (response.eventType == EventStatusEnum.NOT_ZERO
                    .ordinal()) {
                JSONObject obj = JSONObject.parseObject((String) response.obj);

                switch (obj.getString("status")) {
                    case "0":
                        Toast.makeText(mContext, R.string.tip_order_success,
                                Toast.LENGTH_LONG).show();
                        break;
                    case "1":
                        break;
                    case "2":
                        // 订单待支付
                        rightTextView.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext,
                                R.string.tip_order_waiting_paid,
                                Toast.LENGTH_LONG).show();
                        return true;
                    default:
                        //需要返回信息到前台
                        if (obj != null && !obj.isEmpty() && obj.containsKey("errmsg")) {
                            showScanDialog(obj.getString("errmsg"));
                        } else

                            showScanDialog(getResources().getString(
                                    R.string.scan_wechat_payment_fail));
                        return true;
                }

                if (obj != null && !obj.isEmpty() && obj.containsKey("errmsg")) {
                    showScanDialog(obj.getString("errmsg"));
                } else

                    showScanDialog(getResources().getString(
                            R.string.scan_wechat_payment_fail));

            } else if (response.eventType == EventStatusEnum.SUCCESS
                    .ordinal()) {
                navigateAfterPaySuccess();
            }
        } else if (OrderHttpAction.BALANCE_SCAN_PAY
                .equals(response.actionEnum)) { // 使用扫描枪进行支付
            // Balance scan reply. Only the non-deposit BALANCE_SCAN_PAY action exists, because
            // balance is never offered for deposit orders.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (response.eventType == EventStatusEnum.FAIL.ordinal()) {
                showScanDialog(getResources().getString(
                        R.string.scan_balance_payment_fail));
            } else if (response.eventType == EventStatusEnum.NOT_ZERO
                    .ordinal()) {
                JSONObject obj = JSONObject.parseObject((String) response.obj);

                // Status handling matches the other scan branches: "2" returns after revealing
                // refresh, unknown statuses return after their dialog, and "0" and "1" reach the
                // dialog below.
                switch (obj.getString("status")) {
                    case "0":
                        Toast.makeText(mContext, R.string.tip_order_success,
                                Toast.LENGTH_LONG).show();
                        break;
                    case "1":
                        break;
                    case "2":
                        // 订单待支付
                        rightTextView.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext,
                                R.string.tip_order_waiting_paid,
                                Toast.LENGTH_LONG).show();
                        return true;
                    default:
                        //需要返回信息到前台
                        if (obj != null && !obj.isEmpty() && obj.containsKey("errmsg")) {
                            showScanDialog(obj.getString("errmsg"));
                        } else

                            showScanDialog(getResources().getString(
                                    R.string.scan_balance_payment_fail));
                        return true;
                }

                if (obj != null && !obj.isEmpty() && obj.containsKey("errmsg")) {
                    showScanDialog(obj.getString("errmsg"));
                } else

                    showScanDialog(getResources().getString(
                            R.string.scan_balance_payment_fail));

            } else if (response.eventType == EventStatusEnum.SUCCESS
                    .ordinal()) {
                navigateAfterPaySuccess();
            }
        } else if (OrderHttpAction.CLOSE_ORDER.equals(response.actionEnum)) { // 关闭订单
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (response.eventType == EventStatusEnum.FAIL.ordinal()) {
                ToastUtils.show(
                        mContext,
                        getString(R.string.close_verify_coupon_failure));
                Intent intent = new Intent(this,
                        SaleMainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else if (response.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                JSONObject obj = JSONObject.parseObject((String) response.obj);
                if (obj != null && !obj.isEmpty() && obj.containsKey("errmsg")) {
                    ToastUtils.show(mContext, obj.getString("errmsg"));
                }
                Intent intent = new Intent(this, SaleMainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else if (response.eventType == EventStatusEnum.SUCCESS
                    .ordinal()) {
                Toast.makeText(mContext,
                        R.string.cancel_verify_coupon_success,
                        Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();

            } else {
                ToastUtils.show(
                        mContext,
                        getString(R.string.cancel_verify_coupon_success));
                Intent intent = new Intent(this, SaleMainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        }
        // Replies that match no branch are still reported as handled.
        return true;
    }

    /**
     * 初始化二维码支付界面
     */
    private void setupQrPaymentUi() {
        // The QR layout uses the dominant colour with opaque containers, the reverse of the dark,
        // transparent camera layout.
        rootLayout.setBackgroundResource(R.color.dominant_color); // 界面根布局颜色
        paymentAmountContainer
                .setBackgroundResource(R.drawable.order_payment_amount_container_bg); // 将背景设置为主色调
        paymentMethodContainer
                .setBackgroundResource(R.drawable.order_payment_method_container_bg); // 将背景设置为灰色
        accountReceivableFlagTextView.setTextColor(getResources().getColor(R.color.grey_text)); // 将文字设置为灰色
        // Channels 1 and 2 show only their own image view, blank it and request a code. 99 shows
        // the cash button and requests nothing. Any other value, 0 or 111 for example, changes
        // nothing else, so no code is fetched.
        switch (paymentType) {
            case 1:
                changePaymentTextView
                        .setText(getString(R.string.alipay_payment) + getString(R.string.change_payment));  //替换更多支付方式的显示
                receivedCashButton.setVisibility(View.GONE); // 隐藏现金支付
                alipayQrcodeImageView.setVisibility(View.VISIBLE);
                alipayQrcodeImageView.setImageBitmap(null);
                wechatQrcodeImageView.setVisibility(View.GONE);
                fetchPaymentQrCode(String.valueOf(orderId));
                break;
            case 2:
                changePaymentTextView
                        .setText(getString(R.string.wechat_payment) + getString(R.string.change_payment));
                receivedCashButton.setVisibility(View.GONE);
                alipayQrcodeImageView.setVisibility(View.GONE);
                wechatQrcodeImageView.setVisibility(View.VISIBLE);
                wechatQrcodeImageView.setImageBitmap(null);
                fetchPaymentQrCode(String.valueOf(orderId));
                break;
            case 99:
                changePaymentTextView
                        .setText(getString(R.string.cash_payment) + getString(R.string.change_payment));
                receivedCashButton.setVisibility(View.VISIBLE); // 显示现金支付
                alipayQrcodeImageView.setVisibility(View.GONE);
                wechatQrcodeImageView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化扫码支付界面
     */
    private void setupScanPaymentUi() {
        // Cash in scan mode: the camera is released and scanEnabled is cleared so handleDecode
        // ignores any frame still in flight, and the whole scan layout is hidden.
        if (paymentType == 99) { // 现金支付方式
            rootLayout.setBackgroundResource(R.color.dominant_color); //界面根布局主题色
            paymentAmountContainer
                    .setBackgroundResource(R.drawable.order_payment_amount_container_bg); //应收款区域布局主题色背景
            paymentMethodContainer
                    .setBackgroundResource(R.drawable.order_payment_method_container_bg);  //支付方式区域布局灰色背景
            accountReceivableFlagTextView.setTextColor(getResources().getColor(R.color.grey_text));
            changePaymentTextView.setText(getString(R.string.cash_payment) + getString(R.string.change_payment));
            receivedCashButton.setVisibility(View.VISIBLE);
            releaseCamera();
            scanEnabled = false;
            scanRelativeLayout.setVisibility(View.GONE);
        } else {
            // The black root and transparent containers let the camera preview behind them show
            // through around the amount and channel areas.
            rootLayout.setBackgroundResource(R.color.black); // 背景为黑色 ，应当和扫码界面为同一黑色的根布局
            paymentAmountContainer
                    .setBackgroundResource(R.color.transparent); // 背景为透明色，即上面扫码
            paymentMethodContainer
                    .setBackgroundResource(R.color.transparent);  //背景为透明色，即下面更换支付方式透明
            accountReceivableFlagTextView.setTextColor(getResources().getColor(R.color.white)); //文字为白色
            receivedCashButton.setVisibility(View.GONE); // 隐藏现金支付
            // The label follows the channel: 1 and 2 get their own name, and any other value, 111
            // for example, gets the balance text.
            if (paymentType == 1) {
                changePaymentTextView
                        .setText(getString(R.string.alipay_payment) + getString(R.string.change_payment));
            } else if (paymentType == 2) {
                changePaymentTextView
                        .setText(getString(R.string.wechat_payment) + getString(R.string.change_payment));
            } else {
                changePaymentTextView
                        .setText(getString(R.string.balance_payment) + getString(R.string.change_payment));
            }
            // 需要延迟一下，等待相机预览窗口出现在屏幕上之后再对窗口位置进行获取
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    initScanner();
                }
            });
        }
    }

    /**
     * 显示修改订单应付金额对话框
     */
    private void showModifyPriceDialog() {
        // A new dialog and new view bindings are created on every opening. The fields below are
        // overwritten each time, so onClick and the watcher always act on the latest dialog.
        modifyPriceDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.modify_order_amount)
                .customView(R.layout.dialog_modify_price, true)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Validation runs on confirm as well as while typing, because the
                        // watcher's preview does not stop an invalid value from being submitted.
                        String price = countEditText.getText().toString().trim();
                        if (modifyMode != 0) {
                            if (!CommonUtils.isValidNumber(price)) {
                                ToastUtils.show(mContext,
                                        R.string.tip_discount_error);
                                return;
                            }
                            Double discount = Double.parseDouble(price);
                            // The discount is read in tenths, so 8.5 means 85% and 9.99 is the
                            // largest value accepted. For example, 8.5 on an original 200 gives
                            // 8.5 × 200 × 0.1 = 170.
                            if (discount > 9.99) {
                                ToastUtils.show(mContext,
                                        R.string.tip_discount_error);
                                return;
                            }
                            modifyOrderPayment(discount * originalPayment * 0.1);
                        } else {
                            if (!CommonUtils.isValidNumber(price)) {
                                ToastUtils.show(mContext,
                                        R.string.tip_amount_error);
                                return;
                            }
                            modifyOrderPayment(Double.parseDouble(price));
                        }
                        // The dialog is dismissed in code only after a valid value has been sent;
                        // each invalid branch returns before this line.
                        dialog.dismiss();
                    }
                }).build();
        View modifyOrderDialogView = modifyPriceDialog.getCustomView();
        orderAmountTextView = (TextView) modifyOrderDialogView
                .findViewById(R.id.order_amount_text_view);
        // The original amount is always displayed, since the discount path computes from it.
        orderAmountTextView
                .setText(getResources().getString(
                        R.string.order_original_total_price)
                        + CommonUtils.formatPrice(originalPayment));
        orderAmountModifiedTextView = (TextView) modifyOrderDialogView
                .findViewById(R.id.order_amount_modified_text_view);
        orderAmountModifiedTextView.setText(getResources().getString(
                R.string.order_modified_total_price));
        discountTipView = (TextView) modifyOrderDialogView
                .findViewById(R.id.discount_tip_text_view);
        unitTextView = (TextView) modifyOrderDialogView
                .findViewById(R.id.unit_text_view);
        unitTextView.setText(R.string.yuan);
        modifyByCountTextView = (TextView) modifyOrderDialogView
                .findViewById(R.id.modify_by_count_text_view);
        modifyByCountTextView.setOnClickListener(this);
        // Each new dialog starts with the amount mode highlighted. The replay below switches it to
        // discount when modifyMode is 1.
        modifyByCountTextView.setSelected(true);
        modifyByDiscountTextView = (TextView) modifyOrderDialogView
                .findViewById(R.id.modify_by_discount_text_view);
        modifyByDiscountTextView.setOnClickListener(this);

        // modifyMode carries over from the previous opening. Calling onClick on the
        // still-unselected discount view runs that view's branch.
        if (modifyMode != 0) {
            onClick(modifyByDiscountTextView);
        }

        countEditText = (EditText) modifyOrderDialogView
                .findViewById(R.id.count_edit_text);
        // A decimal number keyboard. The watcher below still enforces the digit limits.
        countEditText.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        countEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (modifyMode != 0) {
                    // A discount keeps a single digit before the point. "85" becomes "8", and
                    // "12.5", whose point is at index 2, also becomes "1".
                    if (!s.toString().contains(".") && s.toString().trim().length() >= 2) {
                        countEditText.setText(s.subSequence(0, 1));
                        countEditText.setSelection(1);
                        return;
                    } else if (s.toString().contains(".") && s.toString().indexOf(".") >= 2) {
                        countEditText.setText(s.subSequence(0, 1));
                        countEditText.setSelection(1);
                        return;
                    }
                }
                // At most two decimals are kept. For example, "3.14159" has 5 digits after the
                // point and is cut at indexOf(".") + 3 to "3.14".
                if (s.toString().contains(".")
                        && s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    countEditText.setText(s);
                    countEditText.setSelection(countEditText.getText().length());
                }
                // A bare "." is turned into "0." with the cursor after the point.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    countEditText.setText(s);
                    countEditText.setSelection(2);
                }
                // A leading zero may only be followed by a point. "05" collapses back to "0".
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    countEditText.setText(s.subSequence(0, 1));
                    countEditText.setSelection(1);
                    return;
                }
                if (!s.toString().contains(".")) {
                    // The integer part is capped at seven digits. "12345678" becomes "1234567",
                    // and "12345678.5", with its point at index 8, drops the eighth digit to give
                    // "1234567.5".
                    if (s.toString().trim().length() > 7) {
                        countEditText.setText(s.subSequence(0, 7));
                        countEditText.setSelection(7);
                        return;
                    }
                } else {
                    if (s.toString().indexOf(".") > 7) {
                        countEditText.setText(s.subSequence(0, 7).toString()
                                + s.subSequence(8, s.length()).toString());
                        countEditText.setSelection(7);
                        return;
                    }
                }

                // The preview reads the field again instead of s, because the rules above may have
                // replaced the text.
                String editPrice = countEditText.getText().toString().trim();
                //点击折扣
                if (modifyMode != 0) {
                    if (!CommonUtils.isValidNumber(editPrice)) {
                        orderAmountModifiedTextView.setText(getResources()
                                .getString(R.string.order_modified_total_price));
                    } else {
                        Double discount = Double.parseDouble(editPrice);
                        if (discount > 9.99) {
                            orderAmountModifiedTextView
                                    .setText(getResources()
                                            .getString(
                                                    R.string.order_modified_total_price));
                        } else if (discount * originalPayment * 0.1 < 0.01) {
                            orderAmountModifiedTextView.setText(getResources()
                                    .getString(R.string.order_modified_total_price) + CommonUtils.formatDiscountAmount(0.01));
                        } else {
                            orderAmountModifiedTextView.setText(getResources()
                                    .getString(R.string.order_modified_total_price)
                                    + CommonUtils.formatDiscountAmount(discount
                                    * originalPayment * 0.1));
                        }
                    }
                } else {
                    // In amount mode the preview shows the typed value as is. The 0.01 floor is
                    // applied only when the value is sent.
                    if (CommonUtils.isValidNumber(editPrice)) {
                        orderAmountModifiedTextView.setText(getResources()
                                .getString(R.string.order_modified_total_price)
                                + CommonUtils.formatAmount(Double.parseDouble(editPrice)));
                    } else {
                        orderAmountModifiedTextView.setText(getResources()
                                .getString(R.string.order_modified_total_price));
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        modifyPriceDialog.show();

        // Posted so the keyboard is requested after the dialog window has been shown.
        qrcodePaymentLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                showSoftInput(countEditText);
            }
        });
    }

    private void updateReceivableText() {
        // Formats currentPayment for display.
        String receivableText = CommonUtils.formatPrice(currentPayment);
        accountReceivableTextView.setText(receivableText);
    }

    /**
     * 构建支付方式列表
     */
    private void buildPaymentTypes() {
        // Refills the channel list in a fixed order: type 1, type 2, balance, cash. When an
        // entry's code equals the current paymentType, its index becomes the adapter's selection.
        // For example, with both online statuses 0, the cash privilege and paymentType 99, the
        // list is [1, 2, 99] and position 2 is selected.
        paymentTypes.clear();
        SalesBean salesInfo = null;
        // The online channels need the "net_pay" privilege, stored sales info and its PayStatus; a
        // status of 0 includes the channel.
        if (privileges.contains("net_pay")) {
            salesInfo = CommonUtils.getSalesBean(mContext);
            if (salesInfo != null) {
                SalesBean.PayStatus payStatus = salesInfo.getPayStatus();
                if (payStatus != null) {
                    if (payStatus.getAlipayStatus() == 0) {
                        CouponPaymentTypeInfo paymentType = new CouponPaymentTypeInfo(
                                R.drawable.zhifubao_payment,
                                R.string.zhifubao_payment,
                                R.string.zhifubao_payment_hint,
                                1);
                        paymentTypes.add(paymentType);
                        if (this.paymentType == 1) {
                            paymentTypeAdapter
                                    .setSelectedPosition(paymentTypes.size() - 1);
                        }
                    }

                    if (payStatus.getWechatStatus() == 0) {
                        CouponPaymentTypeInfo paymentType = new CouponPaymentTypeInfo(
                                R.drawable.wechat_payment,
                                R.string.wechat_payment,
                                R.string.wechat_payment_hint,
                                2);
                        paymentTypes.add(paymentType);
                        if (this.paymentType == 2) {
                            paymentTypeAdapter
                                    .setSelectedPosition(paymentTypes.size() - 1);
                        }
                    }

                    // Balance is offered only in scan mode with the exact value 1, and never for
                    // deposit orders, matching the endpoints scanPay can reach.
                    if (payStatus.getBalanceStatus() == 0 && !pageType.equals(PaymentEnum.DEPOSIT_ORDER) && defaultPaymentMethod == 1) {
                        CouponPaymentTypeInfo paymentBalance = new CouponPaymentTypeInfo(
                                R.drawable.balance_payment,
                                R.string.balance_payment,
                                R.string.balance_payment_hint,
                                111);
                        paymentTypes.add(paymentBalance);
                        if (this.paymentType == 111) {
                            paymentTypeAdapter.setSelectedPosition(paymentTypes.size() - 1);
                        }
                    }

                }
            }
        }
        // Cash depends only on the "cash_pay" privilege, not on the sales info.
        if (privileges.contains("cash_pay")) {
            CouponPaymentTypeInfo paymentBalance = new CouponPaymentTypeInfo(
                    R.drawable.casher_payment,
                    R.string.cash_payment,
                    R.string.cash_payment_hint,
                    99);
            paymentTypes.add(paymentBalance);
            if (this.paymentType == 99) {
                paymentTypeAdapter.setSelectedPosition(paymentTypes.size() - 1);
            }
        }
    }

    /**
     * 显示支付方式对话框
     */
    private void showPaymentTypeDialog() {
        // The list is rebuilt before the dialog is built, so availability and the preselected row
        // reflect the current privileges and paymentType.
        buildPaymentTypes();

        paymentTypeDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.payment_type_choice_hint)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .adapter(paymentTypeAdapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView,
                                            int position, CharSequence text) {
                        // Tapping a row only moves the highlight. The choice takes effect on
                        // confirm.
                        if (position >= 0 && position < paymentTypes.size()) {
                            paymentTypeAdapter
                                    .setSelectedPosition(position);
                            paymentTypeAdapter.notifyDataSetChanged();
                        }
                    }
                }).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        int checked = paymentTypeAdapter
                                .getSelectedPosition();
                        // A selection outside the list, for example after the list shrank, leaves
                        // paymentType unchanged.
                        if (checked >= 0 && checked < paymentTypes.size()) { // 找到支付方式
                            paymentType = paymentTypes.get(checked).payType;
                            // In QR mode the new channel's views are set up inline. Channels 1 and
                            // 2 blank their image, show refresh and request a new code; cash hides
                            // both codes and the refresh action.
                            if (defaultPaymentMethod == 0) {
                                switch (paymentType) {
                                    case 1:
                                        changePaymentTextView.setText(getString(R.string.alipay_payment)
                                                + getString(R.string.change_payment));
                                        receivedCashButton.setVisibility(View.GONE); // 隐藏现金支付
                                        alipayQrcodeImageView.setVisibility(View.VISIBLE);
                                        alipayQrcodeImageView
                                                .setImageBitmap(null);
                                        wechatQrcodeImageView.setVisibility(View.GONE);
                                        rightTextView.setVisibility(View.VISIBLE);
                                        fetchPaymentQrCode(String.valueOf(orderId));
                                        break;
                                    case 2:
                                        changePaymentTextView.setText(getString(R.string.wechat_payment)
                                                + getString(R.string.change_payment));
                                        receivedCashButton.setVisibility(View.GONE); // 隐藏现金支付
                                        alipayQrcodeImageView.setVisibility(View.GONE);
                                        wechatQrcodeImageView.setVisibility(View.VISIBLE);
                                        wechatQrcodeImageView
                                                .setImageBitmap(null);
                                        rightTextView.setVisibility(View.VISIBLE);
                                        fetchPaymentQrCode(String.valueOf(orderId));
                                        break;
                                    case 99:
                                        changePaymentTextView.setText(getString(R.string.cash_payment)
                                                + getString(R.string.change_payment));
                                        receivedCashButton.setVisibility(View.VISIBLE); // 显示现金支付
                                        alipayQrcodeImageView.setVisibility(View.GONE);
                                        wechatQrcodeImageView.setVisibility(View.GONE);
                                        rightTextView.setVisibility(View.GONE);
                                        break;
                                    default:
                                        break;
                                }

                            } else { // 扫码支付
                                // 选择现金支付
                                if (paymentType == 99) {
                                    if (scanEnabled) {
                                        setupScanPaymentUi();
                                    }
                                } else {
                                    if (!scanEnabled) {
                                        setupScanPaymentUi();
                                    } else {
                                        if (paymentType == 1) {
                                            changePaymentTextView.setText(getString(R.string.alipay_payment)
                                                    + getString(R.string.change_payment));
                                        } else {
                                            changePaymentTextView.setText(getString(R.string.wechat_payment)
                                                    + getString(R.string.change_payment));
                                        }
                                    }
                                }
                            }
                        }

                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        super.onNegative(dialog);
                    }
                }).build();
        paymentTypeDialog.show();
    }

    private void showCancelOrderDialog() {
        // Built once and reused until onStop drops it. Confirming opens the order's detail screen
        // rather than closing the order.
        if (cancelOrderDialog == null) {
            cancelOrderDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.tip_cancel_order)
                    .cancelable(true).positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.confirm)
                    .negativeColorRes(R.color.grey_text)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(WechatPaymentActivity.this,
                                    OrderDetailActivity.class);
                            Bundle cData = new Bundle();
                            cData.putString("order_id_key", String.valueOf(orderId));
                            intent.putExtras(cData);
                            startActivity(intent);
                            finish();
                        }
                    }).build();
        }
        cancelOrderDialog.show();
    }

    /**
     * 关闭订单
     */
    private void closeOrder() {
        // Always creates a new loading dialog, replacing any existing one. The fixed closeComment
        // text is sent with the order id, and the reply is handled by the CLOSE_ORDER branch.
        loadingDialog = new MaterialDialog.Builder(mContext)
                .content(R.string.loading_data)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        loadingDialog.show();
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", mApp.getToken());
        parameterMap.put("orderId", String.valueOf(orderId));
        parameterMap.put("closeComment", "线下开单，用户没有进行支付");
        sendHttpRequest(parameterMap, OrderHttpAction.CLOSE_ORDER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera on return in scan mode with a non-cash channel. When the surface was
        // destroyed, initCamera rebuilds CameraManager state and the inactivity timer before
        // initSurface waits for or uses the surface.
        if (defaultPaymentMethod != 0) { // 非二维码支付
            if (paymentType != 99) {
                if (!hasSurface) {
                    initCamera();
                }
                initSurface();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause and reopened by onResume.
        releaseCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cached dialogs are dismissed and dropped so none outlives the visible screen. Each
        // is rebuilt on its next use.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (paymentTypeDialog != null) {
            paymentTypeDialog.dismiss();
            paymentTypeDialog = null;
        }
        if (cancelOrderDialog != null) {
            cancelOrderDialog.dismiss();
            cancelOrderDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving always asks for confirmation. CONFIRM_ORDER goes to the order detail screen,
        // ORDER_DETAIL and DEPOSIT_ORDER report RESULT_OK only when the price was changed,
        // VERIFY_COUPON closes the order on the server first, and any other type simply finishes.
        switch (pageType) {
            case CONFIRM_ORDER:
                showCancelOrderDialog();
                break;
            case ORDER_DETAIL:
                new MaterialDialog.Builder(this)
                        .content(R.string.tip_cancel_order)
                        .cancelable(true)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                if (paymentChanged) {
                                    setResult(Activity.RESULT_OK);
                                }
                                finish();
                            }
                        }).show();
                break;
            case VERIFY_COUPON:
                new MaterialDialog.Builder(this)
                        .title(R.string.cancel_verify_coupon_title)
                        .content(R.string.cancel_verify_coupon_content)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                closeOrder();
                            }
                        }).show();
                break;
            case DEPOSIT_ORDER:
                new MaterialDialog.Builder(this)
                        .content(R.string.tip_cancel_order)
                        .cancelable(true)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                if (paymentChanged) {
                                    setResult(Activity.RESULT_OK);
                                }
                                finish();
                            }
                        }).show();
                break;
            default:
                new MaterialDialog.Builder(this)
                        .content(R.string.tip_cancel_order)
                        .cancelable(true)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered last, just before super.onDestroy, so a paid-order
        // broadcast is handled until the very end.
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        if (localBroadcastManager != null && paymentReceiver != null) { //最后才关闭订单支付成功的广播
            localBroadcastManager.unregisterReceiver(paymentReceiver);
        }
        super.onDestroy();
    }

    /**
     * Beep volume for both channels, a tenth of full scale.
     */
    private final float BEEP_VOLUME = 0.10f;

    /**
     * Vibration length in milliseconds after each decode.
     */
    private final long VIBRATE_DURATION = 200L;
    /**
     * Created once the camera driver opens. While it is null no frames are decoded, and onPause
     * quits and clears it.
     */
    private CaptureActivityHandler captureHandler;
    /**
     * Tracks whether the preview surface exists. Set and cleared only by surfaceCallback.
     */
    private boolean hasSurface;
    /**
     * Gate that lets each decoded code trigger at most one scanPay. handleDecode clears it, and
     * confirming showScanDialog or reopening the camera layout sets it again.
     */
    private boolean scanEnabled;
    /**
     * Both are reset to null in initSurface before a CaptureActivityHandler is created with them.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Measured once in initScanner and reused on later calls.
     */
    private Rect framingRect; //扫描区域

    private long customerId = 0;


    @Override
    public Handler getHandler() {
        return captureHandler;
    }

    @Override
    public void handleDecode(Result resultHandler, Bitmap barcode) {
        // The first decode while enabled disables scanning, beeps and vibrates, and sends the text
        // as the auth code. Later frames are dropped until the gate reopens.
        if (scanEnabled) {
            scanEnabled = false;
            inactivityTimer.onActivity();
            playBeepAndVibrate();
            String result = resultHandler.getText();
            if (result.equals("")) {
                Toast.makeText(this, "Scan failed!",
                        Toast.LENGTH_SHORT).show();
            } else {
                scanPay(orderId, result);
            }
        }
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    private void initScanner() {
        // The scan window is paymentMethodContainer's rectangle in window coordinates, shifted up
        // by the status bar height. For example, a top of 1200 with a 72-pixel bar becomes 1128.
        if (framingRect == null) {
            framingRect = new Rect();
            paymentMethodContainer.getGlobalVisibleRect(framingRect);
            framingRect.top -= getStatusBarHeight();
            framingRect.bottom -= getStatusBarHeight();
        }
        viewfinderView.setViewFinderRect(framingRect);
        if (!hasSurface) {
            initCamera();
        }
        initSurface();
        // Decoding is enabled only after the surface and camera setup calls, and the scan layout
        // then slides in.
        scanEnabled = true;
        ViewAnimationHelper.animateIn(scanRelativeLayout);
    }

    private void initCamera() {
        // Initialize the CameraManager
        CameraManager.init(getApplication());

        inactivityTimer = new InactivityTimer(this);

        playBeep = true;
        vibrate = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal disables the beep but keeps the vibration.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeep();
    }

    private void initSurface() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // An existing surface opens the camera at once. Otherwise the callback opens it in
        // surfaceCreated, and push buffers are requested for the preview.
        if (hasSurface) {
            initCameraFromSurface(surfaceHolder);
        } else {
            surfaceHolder.addCallback(surfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
    }

    private void releaseCamera() {
        // The decode handler is stopped before the driver is closed, so no decode work is left on
        // a closed camera.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        if (CameraManager.get() != null) {
            CameraManager.get().closeDriver();
        }
    }

    private void initCameraFromSurface(SurfaceHolder surfaceHolder) {
        // If the driver fails to open, the method returns without creating a handler, so scanning
        // silently stays idle.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    private void initBeep() {
        // The player is prepared once and reused for every beep, and only when the beep is
        // enabled.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If preparing the sound fails, mediaPlayer is set back to null, so
                // playBeepAndVibrate only vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding after each playback lets the next start() play the sound from the
            // beginning.
            mediaPlayer.seekTo(0);
        }
    };


    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The flag guards against opening the camera twice for the same surface.
            if (!hasSurface) {
                hasSurface = true;
                initCameraFromSurface(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared so that the next onResume re-initialises the camera and waits for a new
            // surface.
            hasSurface = false;
        }
    };


    private MaterialDialog scanResultDialog;

    private void showScanDialog(String tip) {
        // The dialog cannot be cancelled, so scanning resumes only through the confirm button,
        // which reopens the gate and asks the decode handler to restart the preview.
        scanResultDialog = null;
        scanResultDialog = new MaterialDialog.Builder(mContext)
                .content(tip)
                .cancelable(false)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        scanEnabled = true;
                        captureHandler.sendEmptyMessage(R.id.restart_preview);
                    }
                })
                .build();
        scanResultDialog.show();
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension and returns 0 when it is not found,
        // in which case the scan rectangle is left unshifted.
        int ret = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            ret = getResources().getDimensionPixelSize(resourceId);
        }
        return ret;
    }

    private void showCancelVerifyDialog(View view) {
        // Acts only for VERIFY_COUPON, where confirming sends closeOrder; every other page type
        // does nothing.
        switch (pageType) {
            case VERIFY_COUPON:
                new MaterialDialog.Builder(this)
                        .title(R.string.cancel_verify_coupon_title)
                        .content(R.string.cancel_verify_coupon_content)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                closeOrder();
                                super.onPositive(dialog);
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * 支付成功后导航
     */
    private void navigateAfterPaySuccess() {
        // Every page type ends this screen. CONFIRM_ORDER and unknown types open the order detail
        // with the id as a String, ORDER_DETAIL returns RESULT_OK, VERIFY_COUPON opens
        // CouponPayShowActivity, and DEPOSIT_ORDER opens the customer detail using customerId from
        // the "data" extra.
        switch (pageType) {
            case CONFIRM_ORDER:
                Intent intent = new Intent(this,
                        OrderDetailActivity.class);
                Bundle cData = new Bundle();
                cData.putString("order_id_key", String.valueOf(orderId));
                intent.putExtras(cData);
                startActivity(intent);
                finish();
                break;
            case ORDER_DETAIL:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case VERIFY_COUPON:
                Intent pIntent = new Intent(this,
                        CouponPayShowActivity.class);
                Bundle pData = new Bundle();
                pData.putString("order_id_key", String.valueOf(orderId));
                pIntent.putExtras(pData);
                startActivity(pIntent);
                finish();
                break;
            case DEPOSIT_ORDER:
                // Reuses the intent variable declared in the CONFIRM_ORDER case, since all switch
                // cases share one scope.
                intent = new Intent(this,
                        CustomerDetailActivity.class);
                intent.putExtra("customer_id", customerId);
                startActivity(intent);
                finish();
                break;
            default:
                Intent dIntent = new Intent(this,
                        OrderDetailActivity.class);
                Bundle dData = new Bundle();
                dData.putString("order_id_key", String.valueOf(orderId));
                dIntent.putExtras(dData);
                startActivity(dIntent);
                finish();
        }
    }

}
