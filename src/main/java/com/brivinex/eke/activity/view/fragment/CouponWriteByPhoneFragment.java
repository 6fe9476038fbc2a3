/*
 * Lets staff redeem a customer's coupon against an order amount. It shows the customer and coupon
 * passed in the arguments, reads an amount the user types, asks the server for the payable price,
 * then creates a write-off order and opens the payment screen. setupViews relies on the fields
 * that initData fills: the arguments, the privileges and the payment-type list. Each
 * prepareWriteOffOrder response sets couponUseFlag and payment and sends the price through
 * FragmentHandler to showPrice, which enables or disables the next button. The next button calls
 * createWriteOffOrder, whose response starts the payment activity and closes this page.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.PaymentTypeAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.PaymentEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.SalesListActivity;
import com.brivinex.eke.activity.controller.WechatPaymentActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.Coupon;
import com.brivinex.eke.activity.model.vo.CouponPaymentTypeInfo;
import com.brivinex.eke.activity.model.vo.CouponPromotionVo;
import com.brivinex.eke.activity.model.vo.CustomerCouponVo;
import com.brivinex.eke.activity.model.vo.CustomerOfCouponInfo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponWriteByPhoneFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {

    private static final String logTag = "CouponWriteByPhoneFragment";

    private TextView orderTotalText, hintContentText;
    private TextView paymentTypeText;
    private TextView cardNoText, cardTitleText, cardContentText, cardDetailText;
    private TextView customInfoText, customLevelText, customScoreText;
    private View lineView;

    private Button nextButton;
    private RelativeLayout saleInputLayout;

    private LinearLayout paymentTypeLayout, salesLayout;

    private PaymentTypeAdapter paymentAdapter;
    /**
     * Payment choices shown in the pay-type dialog. initData fills this list only while it is
     * empty, so running initData again on the same instance does not add duplicate entries.
     */
    private List<CouponPaymentTypeInfo> paymentTypes = new ArrayList<>(4);

    /**
     * Privilege codes for the current user, reloaded in initData. "coupon_write_off_for_sales"
     * turns on the sales picker and requires a sales person before repricing or ordering.
     * "net_pay" and "cash_pay" control which payment types are offered.
     */
    private Set<String> privileges = new HashSet<>();

    /**
     * Sales person chosen in SalesListActivity. It is 0 until a pick comes back in
     * onActivityResult, and hasSalesSelected treats 0 as "not chosen".
     */
    private long salesId;
    private TextView saleNameText;

    private CustomerOfCouponInfo customerInfo;

    /**
     * Pay type sent with both requests. It starts at 99, the value the cash entry uses, and
     * changes when the adapter's selection is applied in setupViews or confirmed in the pay-type
     * dialog.
     */
    private int payType = 99;
    /**
     * Payable amount from the last successful quote; it is 0 before any quote. showPrice receives
     * -1.0 as its "no usable price" marker, but this field itself keeps its last quoted value.
     */
    private double payment = 0;

    /**
     * Stored default payment method, read from preferences. It is sent as payPassive when creating
     * the order and is passed on to the payment screen.
     */
    private int defaultPayMethod;

    private static final int MSG_SHOW_PRICE = 1;
    private FragmentHandler handler;

    private CouponPromotionVo couponPromotion;

    /**
     * Whether the server said the coupon can be applied to the quoted amount. The next button and
     * pay-type repricing both require it to be true.
     */
    private boolean couponUseFlag = false;

    private Resources resources;

    @Override
    public void onClick(View v) {
        // Dispatches the clicks registered in setupViews. The back image is presumably registered
        // by the base title fragment.
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.sales_linear_layout:
                // Without the privilege the layout is hidden and has no listener (see setupViews),
                // so this check only guards a stray click. 12248 is the request code that
                // onActivityResult matches.
                if (privileges.contains("coupon_write_off_for_sales")) {
                    Intent intent = new Intent(context, SalesListActivity.class);
                    startActivityForResult(intent, 12248);
                }
                break;
            case R.id.payment_type_linear_layout:
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(context)
                        .title(R.string.payment_type_choice_hint)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .adapter(paymentAdapter, new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The dialog's list rows map one-to-one onto paymentTypes, so an
                                // index outside the list is ignored.
                                if (which < 0 || which >= paymentTypes.size())
                                    return;

                                // Tapping a row only moves the adapter's highlight. payType itself
                                // changes only when the user confirms in onPositive below.
                                paymentAdapter.setSelected(which);
                                paymentAdapter.notifyDataSetChanged();
                            }
                        })
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                int which = paymentAdapter.getSelected();
                                if (which >= 0 && which < paymentTypes.size()) {
                                    paymentTypeText.setText(paymentTypes.get(which).titleResId);
                                    String totalText = orderTotalText.getText().toString();
                                    int oldPayType = payType;
                                    payType = paymentTypes.get(which).payType;

                                    // Reprices only when the type really changed, a usable quote
                                    // already exists, and the total field holds a number rather
                                    // than the hint text. Example: with a quote for 100 and cash
                                    // (99) switched to WeChat (2), the amount 100 is sent again
                                    // with the new payType.
                                    if (oldPayType != payType && couponUseFlag && !TextUtils.isEmpty(totalText) &&
                                            !totalText.equals(getString(R.string.input_money_hint))) {
                                        // This local shadows the field. The field is updated only
                                        // when the new quote arrives.
                                        double payment = Double.valueOf(totalText);
                                        prepareWriteOffOrder(0, customerInfo.getId(), couponPromotion.getCustomerCoupon().getId(), null, payment);
                                    }
                                }
                                super.onPositive(dialog);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                                super.onNegative(dialog);
                            }
                        });

                dialog.show();

                break;
            case R.id.next_button:
                String orderTotalStr = orderTotalText.getText().toString();
                // Blocks ordering until a quote has said the coupon applies and an amount has been
                // entered. A payment below 0 or the hint text in the total field both mean there
                // is no usable price.
                if (!couponUseFlag || payment < 0 || orderTotalStr.equals(getString(R.string.input_money_hint))) {
                    ToastUtils.showToast(context, R.string.non_price_hint);
                    return;
                }
                double orderPayment = Double.valueOf(orderTotalStr);
                // Sends the amount the user entered; the server works out the discounted charge
                // when it creates the order.
                createWriteOffOrder(orderPayment, customerInfo.getId(), couponPromotion.getCustomerCoupon().getId());
                break;
            case R.id.sale_input_money:
                final MaterialDialog builder = new MaterialDialog.Builder(context)
                        .title("订单金额")
                        .input("请输入金额", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                            }
                        })
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .inputType(InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(final MaterialDialog dialog) {
                                final String payment = dialog.getInputEditText().getText().toString().trim();
                                // With an empty input nothing is requested and a toast is shown
                                // instead.
                                if (!TextUtils.isEmpty(payment)) {
                                    // Both come only from the fragment arguments. If either is
                                    // missing, the typed amount is dropped silently.
                                    if (customerInfo == null || couponPromotion == null) {
                                        return;
                                    }

                                    double orderPayment = Double.valueOf(payment);
                                    // The total is shown before the sales check, so the amount
                                    // stays visible while the user picks a sales person. Picking a
                                    // sales person does not request a quote by itself.
                                    orderTotalText.setText(CommonUtils.formatDecimal(orderPayment));
                                    if (!hasSalesSelected()) {
                                        return;
                                    }

                                    prepareWriteOffOrder(0, customerInfo.getId(), couponPromotion.getCustomerCoupon().getId(), null, orderPayment);

                                } else {
                                    ToastUtils.showToast(context, R.string.non_price_hint, Toast.LENGTH_SHORT);
                                }
                                super.onPositive(dialog);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                                super.onNegative(dialog);
                            }
                        }).build();

                final EditText editText = builder.getInputEditText();
                if (editText != null) {
                    editText.setHint("不能超过8位金额");
                    // Reshapes the text as it is typed: at most two decimals and eight integer
                    // digits. Each setText fires this watcher again, but on a string that already
                    // fits, so it settles after one extra pass.
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            if (s.toString().contains(".")) {
                                // Trims the third and later decimals, for example "12.345" becomes
                                // "12.34".
                                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                                    s = s.toString().subSequence(0,
                                            s.toString().indexOf(".") + 3);
                                    editText.setText(s);
                                    editText.setSelection(editText.getText().length());
                                }

                                String sString = s.toString().substring(0, s.toString().indexOf("."));
                                // Keeps the first eight integer digits and the fraction, for
                                // example "123456789.5" becomes "12345678.5".
                                if (sString.length() > 8) {
                                    s = s.toString().substring(0, 8) + s.toString().substring(s.toString().indexOf("."));
                                    editText.setText(s);
                                    editText.setSelection(editText.getText().length());
                                }

                            } else if (s.toString().length() > 8) {
                                // Without a decimal point the input is cut to eight digits, for
                                // example "123456789" becomes "12345678".
                                s = s.toString().subSequence(0, 8);
                                editText.setText(s);
                                editText.setSelection(editText.getText().length());
                            }

                            // A bare "." becomes "0." and the cursor is placed after the point.
                            if (s.toString().trim().equals(".")) {
                                s = "0" + s;
                                editText.setText(s);
                                editText.setSelection(2);
                            }

                            // A leading zero may only be followed by a point. For example "05"
                            // collapses to "0", while "0.5" is kept.
                            if (s.toString().startsWith("0")
                                    && s.toString().trim().length() > 1) {
                                if (!s.toString().substring(1, 2).equals(".")) {
                                    editText.setText(s.subSequence(0, 1));
                                    editText.setSelection(1);
                                    return;
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // The keyboard's Done key works the same as tapping the dialog's
                            // confirm button.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                builder.getActionButton(DialogAction.POSITIVE).performClick();
                            }
                            return false;
                        }
                    });
                }
                builder.show();

                break;

        }
    }

    @Override
    protected void initData() {
        // Both arguments are optional. setupViews skips the customer or coupon section when its
        // value is null, and the amount dialog does nothing without them.
        Bundle bundle = getArguments();
        // Created here, so its Looper is the one for the thread that runs initData. showPrice then
        // runs on that thread, whichever thread delivered the HTTP event.
        handler = new FragmentHandler(this);
        if (bundle != null) {
            if (bundle.containsKey("customer_info")) {
                customerInfo = (CustomerOfCouponInfo) bundle.get("customer_info");
            }

            if (bundle.containsKey("data")) {
                couponPromotion = (CouponPromotionVo) bundle.get("data");
            }
        }

        // Cleared before reloading so that privileges from an earlier call cannot linger.
        privileges.clear();
        PrivilegeHelper.applyUserPrivileges(context, privileges);

        // 判定支付方式显示 储存并更新支付方式列表
        if (paymentTypes.size() == 0) {
            //默认支付方式
            defaultPayMethod = PreferenceUtils.getInt(context, "default_payment_method");
            // Online payment types need both the net_pay privilege and the stored sales profile. A
            // status of 0 adds Alipay (type 1) or WeChat (type 2); cash (type 99) comes last and
            // depends only on cash_pay.
            if (privileges.contains("net_pay")) {
                SalesBean salesBean = CommonUtils.getSalesBean(context);
                if (salesBean != null && salesBean.getPayStatus() != null) {
                    SalesBean.PayStatus payStatus = salesBean.getPayStatus();
                    if (payStatus.getAlipayStatus() == 0) {
                        CouponPaymentTypeInfo zhiFuBaoInfo = new CouponPaymentTypeInfo(R.drawable.zhifubao_payment,
                                R.string.zhifubao_payment, R.string.zhifubao_payment_hint, 1);
                        paymentTypes.add(zhiFuBaoInfo);
                    }

                    if (payStatus.getWechatStatus() == 0) {
                        CouponPaymentTypeInfo zhiFuBaoInfo = new CouponPaymentTypeInfo(R.drawable.wechat_payment,
                                R.string.wechat_payment, R.string.wechat_payment_hint, 2);
                        paymentTypes.add(zhiFuBaoInfo);
                    }
                }
            }
            if (privileges.contains("cash_pay")) {
                CouponPaymentTypeInfo zhiFuBaoInfo = new CouponPaymentTypeInfo(R.drawable.casher_payment,
                        R.string.cash_payment, R.string.cash_payment_hint, 99);
                paymentTypes.add(zhiFuBaoInfo);
            }
        }
    }

    @Override
    protected void initView() {
        // Looks up every view that setupViews and the click and response handlers use later.
        nextButton = (Button) findView(R.id.next_button);
        hintContentText = (TextView) findView(R.id.hint_content_text_view);
        orderTotalText = (TextView) findView(R.id.order_total_edit_text);
        paymentTypeLayout = (LinearLayout) findView(R.id.payment_type_linear_layout);
        saleInputLayout = (RelativeLayout) findView(R.id.sale_input_money);
        paymentTypeText = (TextView) findView(R.id.payment_type_tv);

        cardNoText = (TextView) findView(R.id.card_no_text_view);
        cardTitleText = (TextView) findView(R.id.card_title_text_view);
        cardContentText = (TextView) findView(R.id.card_content_text_view);
        cardDetailText = (TextView) findView(R.id.card_detail_text_view);

        customInfoText = (TextView) findView(R.id.custom_info_text_view);
        customLevelText = (TextView) findView(R.id.custom_level_info_text_view);
        customScoreText = (TextView) findView(R.id.custom_score_info_text_view);

        salesLayout = (LinearLayout) findView(R.id.sales_linear_layout);
        saleNameText = (TextView) findView(R.id.sale_name_text_view);

        lineView = findView(R.id.line_view);
    }

    @Override
    protected void setupViews() {
        // Kept in a field for showPrice, which colors the next button.
        resources = context.getResources();
        titleText.setText(R.string.verify_coupons);
        nextButton.setOnClickListener(this);
        saleInputLayout.setOnClickListener(this);

        // Shows the current payment field, which is 0 on a fresh fragment, until the first quote
        // arrives.
        hintContentText.setText(CommonUtils.formatDecimal(payment));

        paymentTypeLayout.setOnClickListener(this);
        paymentAdapter = new PaymentTypeAdapter(context, paymentTypes);

        // The adapter's initial selection decides the starting pay type. If that index is out of
        // range, for example because the list is empty, the label is not set and payType keeps 99.
        int which = paymentAdapter.getSelected();
        if (which >= 0 && which < paymentTypes.size()) {
            paymentTypeText.setText(paymentTypes.get(which).titleResId);
            payType = paymentTypes.get(which).payType;
        }

        if (customerInfo != null) {
            StringBuilder baseInfo = new StringBuilder();
            // Builds four lines: name, phone, birthday and age. A missing birthday is shown as
            // "/".
            baseInfo.append("姓名：").append(customerInfo.getName()).append("\n");
            baseInfo.append("手机号：").append(customerInfo.getPhone()).append("\n");
            //初始化会员生日：/
            baseInfo.append("生日：");
            if (TextUtils.isEmpty(customerInfo.getBirthMonDay())) {
                baseInfo.append("/");
            } else {
                baseInfo.append(customerInfo.getBirthMonDay());
            }
            baseInfo.append("\n");
            baseInfo.append("年龄：").append(customerInfo.getAge()).append("\n");

            customInfoText.setText(baseInfo.toString());

            Resources resources = context.getResources();
            /**
             * 设置颜色
             */
            //会员
            if (customerInfo.isVipAvailable()) {
                StringBuilder levelInfo = new StringBuilder();
                if (!TextUtils.isEmpty(customerInfo.getVipLevelName())) {
                    levelInfo.append("等级：").append(customerInfo.getVipLevelName());

                    SpannableStringBuilder style = new SpannableStringBuilder(levelInfo.toString());
                    // The label "等级：" is three characters long, so the span starts at index 3 and
                    // colors only the level name.
                    style.setSpan(new ForegroundColorSpan(resources.getColor(R.color.dominant_color)), 3, levelInfo.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    customLevelText.setText(style);
                } else {
                    //初始化等级：/
                    customLevelText.setText("等级：/");
                }
                customLevelText.setVisibility(View.VISIBLE);
            } else {
                customLevelText.setVisibility(View.GONE);
            }
            //积分
            if (customerInfo.isPointAvailable()) {
                StringBuilder scoreInfo = new StringBuilder();
                if (!TextUtils.isEmpty(customerInfo.getPointName())) {
                    scoreInfo.append("积分：").append(customerInfo.getPoint()).append(customerInfo.getPointName());
                } else {
                    //初始化积分单位：积分
                    scoreInfo.append("积分：").append(customerInfo.getPoint()).append("积分");
                }

                SpannableStringBuilder style = new SpannableStringBuilder(scoreInfo.toString());
                // The span starts at 3, which skips the three-character label "积分：" and colors the
                // points and unit. The unit falls back to "积分" when no point name is set.
                style.setSpan(new ForegroundColorSpan(resources.getColor(R.color.dominant_color)), 3, scoreInfo.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                customScoreText.setText(style);
                customScoreText.setVisibility(View.VISIBLE);
            } else {
                customScoreText.setVisibility(View.GONE);
            }

            // The divider is made visible only here and is never hidden again, so it shows
            // whenever at least one of the level or points lines is visible.
            if (customerInfo.isVipAvailable() || customerInfo.isPointAvailable()) {
                lineView.setVisibility(View.VISIBLE);
            }

        }


        if (couponPromotion != null) {
            Coupon coupon = couponPromotion.getCoupon();
            String startTime = DateUtils.formatDate(coupon.getStartTime());
            String endTime = DateUtils.formatDate(coupon.getEndTime());

            // Detail block with three lines: coupon name, validity range, and the usage-limit
            // description.
            String cardDetail = "优惠券名：" + coupon.getCouponName() + "\n" + "有效期：" + startTime + " - " + endTime + "\n" + "使用限制：" + coupon.getCouponDescription();
            cardDetailText.setText(cardDetail);

            // Type 2 coupons use the "present" title. Their content line is hidden when the order
            // limit is 0 or less, and otherwise states the limit. All other types show the value
            // as the title and the limit as the content.
            if (coupon.getCouponType() == 2) {
                cardTitleText.setText(getString(R.string.coupon_present));
                String cardContent;
                if (coupon.getOrderLimitValue() <= 0) {
                    cardContent = "";
                    cardContentText.setVisibility(View.GONE);
                } else {
                    cardContent = String.format(context.getString(R.string.coupon_present_content), String.valueOf(coupon.getOrderLimitValue()));
                }
                cardContentText.setText(cardContent);
            } else {
                String couponTitle = String.format(context.getString(R.string.coupon_title),
                        String.valueOf(coupon.getCouponValue()));
                cardTitleText.setText(couponTitle);
                String cardContent = String.format(context.getString(R.string.coupon_content),
                        String.valueOf(coupon.getOrderLimitValue()));

                // Set visible again because the type 2 branch may have hidden this view.
                cardContentText.setVisibility(View.VISIBLE);
                cardContentText.setText(cardContent);
            }
            CustomerCouponVo vo = couponPromotion.getCustomerCoupon();
            String cardNo;
            // Shows the coupon code when there is one, and the bar code otherwise.
            if (TextUtils.isEmpty(vo.getCouponCode())) {
                cardNo = "NO：" + vo.getBarCode();
            } else {
                cardNo = "NO：" + vo.getCouponCode();
            }

            cardNoText.setText(cardNo);
        }

        // Only users with this privilege can choose a sales person; everyone else orders under
        // their own stored profile in createWriteOffOrder.
        if (privileges.contains("coupon_write_off_for_sales")) {
            salesLayout.setOnClickListener(this);
            salesLayout.setVisibility(View.VISIBLE);
        } else {
            salesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_write_by_phone;
    }

    @Override
    @Subscribe(priority = 0, threadMode = ThreadMode.POSTING, sticky = false)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Events the base class handles stop here. Every other event is reported as handled, so it
        // is not passed on.
        if (super.onReceiveHttpResponseEvent(event)) return true;

        if (OrderHttpAction.PREPARE_WRITE_OFF_ORDER_FROM_SALES.equals(event.actionEnum)) {
            // A success event still reaches the else branch when the server sets couponUseFlag to
            // false. In that case the handler gets -1.0, which resets the price view and keeps the
            // next button disabled.
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                dismissLoading();

                String result = (String) event.obj;
                LogUtils.info(logTag, result);
                JSONObject jsonObject = JSONObject.parseObject(result);
                // If the key is missing, couponUseFlag keeps its value from the previous response.
                if (jsonObject.containsKey("couponUseFlag")) {
                    couponUseFlag = jsonObject.getBoolean("couponUseFlag");
                }

                if(couponUseFlag) {
                    // The discounted payable amount. It is sent to the handler instead of updating
                    // the views directly, so that showPrice runs on the handler's thread.
                    payment = jsonObject.getDoubleValue("payment");
                    Message message = handler.obtainMessage();
                    message.what = MSG_SHOW_PRICE;
                    message.obj = payment;
                    handler.sendMessage(message);
                }else{
                    Message message = handler.obtainMessage();
                    message.what = MSG_SHOW_PRICE;
                    message.obj = -1.0;
                    handler.sendMessage(message);

                    ToastUtils.showToast(context, R.string.coupon_can_not_apply_to_verify);
                }

            } else {
                // On a failed request the state is reset, so neither the next button nor pay-type
                // repricing can use an old quote.
                couponUseFlag = false;
                Message message = handler.obtainMessage();
                message.what = MSG_SHOW_PRICE;
                message.obj = -1.0;
                handler.sendMessage(message);
                dismissLoading();
                nextButton.setEnabled(false);
                CommonUtils.showHttpResponseToast(context, event);
            }
        } else if (OrderHttpAction.CREATE_WRITE_OFF_ORDER_FROM_SALES.equals(event.actionEnum)) {
            dismissLoading();
            // Re-enabled for every create-order response, so a failed order can be retried.
            nextButton.setEnabled(true);
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                if (event.obj != null) {
                    String orderJson = (String) event.obj;
                    JSONObject orderJsonData = JSONObject.parseObject(orderJson);
                    // The pay type sent to the payment screen is the confirmed one the order was
                    // created with, not the adapter's current selection.
                    int payType = this.payType;

                    long orderId = orderJsonData.getLongValue("orderId");
                    Intent intent = new Intent(getActivity(), WechatPaymentActivity.class);
                    intent.putExtra("data_type", PaymentEnum.VERIFY_COUPON);
                    intent.putExtra("order_id_key", orderId);
                    // The quoted payable amount from the last prepare response, not the amount the
                    // user typed.
                    intent.putExtra("order_payment", payment);
                    intent.putExtra("order_payment_type", payType);
                    intent.putExtra("order_default_payment_method", defaultPayMethod);

                    Coupon coupon = couponPromotion.getCoupon();

                    String orderLimitString = String.valueOf(coupon.getOrderLimitValue());
                    String couponValueString = String.valueOf(coupon.getCouponValue());
                    double pl = coupon.getOrderLimitValue();
                    double cl = coupon.getCouponValue();

                    // Drops the fraction from the text form to see whether limit and value are
                    // whole numbers. For example a limit of 100.0 and value of 10.0 give 100 and
                    // 10, which pass the check and produce "满100减10优惠券".
                    int plInt = Integer.parseInt(orderLimitString.split("\\.")[0]);
                    int clInt = Integer.parseInt(couponValueString.split("\\.")[0]);

                    String couponInfo = "";
                    if (!(plInt < pl) && !(clInt < cl)) {
                        couponInfo = "满" + String.valueOf(plInt) + "减" + String.valueOf(clInt) + "优惠券";
                    } else {
                        couponInfo = "";
                        couponInfo += String.format(context.getString(R.string.coupon_desc_full),
                                coupon.getOrderLimitValue());
                        couponInfo += String.format(context.getString(R.string.coupon_desc_reduce),
                                coupon.getCouponValue());
                    }
                    couponInfo += context.getString(R.string.coupon);

                    StringBuilder json = new StringBuilder(96);
                    // The title starts with the amount the user entered, taken from the total
                    // field, followed by the coupon description.
                    double p = Double.valueOf(orderTotalText.getText().toString());
                    json.append(String.format(context.getString(R.string.coupon_total_price),
                            String.valueOf(p)));

                    json.append(couponInfo);
                    intent.putExtra("order_title", json.toString());
                    startActivity(intent);
                    // The payment activity takes over the flow, so this page is closed.
                    finishPage();
                }
            } else {
                CommonUtils.showHttpResponseToast(context, event);
            }

        }

        return true;
    }

    /**
     * Requests a price quote. In the calls shown, data is always 0 and shoppingList is always
     * null. The next button stays disabled until showPrice gets a non-negative price.
     */
    private void prepareWriteOffOrder(int data, long customerId, long couponId, String shoppingList, double payment) {
        showLoading();
        nextButton.setEnabled(false);

        Map<String, String> params = new HashMap<>();
        params.put("customerId", String.valueOf(customerId));
        params.put("token", guideApp.getToken());
        params.put("shoppingListJson", shoppingList);
        params.put("specialPayment", String.valueOf(payment));
        // A coupon id of 0 means no coupon, so the key is left out instead of sending 0.
        if (couponId != 0)
            params.put("customerCouponId", String.valueOf(couponId));

        params.put("payType", String.valueOf(payType));

        Bundle bundle = new Bundle();
        // The bundle goes along with the request as extra data; the response handler does not read
        // it.
        bundle.putInt("data", data);
        bundle.putLong("coupon_id", couponId);
        // the token is left out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtils.debug(logTag, "getPrice: " + logParams.toString());

        sendHttpRequest(params, OrderHttpAction.PREPARE_WRITE_OFF_ORDER_FROM_SALES, bundle);
    }

    /**
     * Sends the create-order request. The sales person comes from the picker when the user holds
     * the sales privilege, and otherwise from the stored sales profile. storeId stays 0 when the
     * profile has no store.
     */
    private void createWriteOffOrder(double payment, long customerId, long couponId) {

        int payType = this.payType;

        long salesId = 0;
        int storeId = 0;

        SalesBean salesBean = CommonUtils.getSalesBean(context);

        if (privileges.contains("coupon_write_off_for_sales")) {
            // Shows the pick-a-sales dialog and sends nothing if no sales person has been chosen
            // yet.
            if (!hasSalesSelected())
                return;

            salesId = this.salesId;
        } else {
            if (salesBean != null && salesBean.getSales() != null) {
                salesId = salesBean.getSales().getId();
            } else {
                salesId = 0;
            }
        }

        if (salesBean != null && salesBean.getStoreSales() != null) {
            storeId = salesBean.getStoreSales().getStoreId();
        }

        // Disabled until the create-order response arrives, which prevents a second tap from
        // creating a duplicate order.
        nextButton.setEnabled(false);
        Map<String, String> params = new HashMap<>();

        params.put("token", guideApp.getToken());
        params.put("customerId", String.valueOf(customerId));
        params.put("salesId", String.valueOf(salesId));
        params.put("storeId", String.valueOf(storeId));
        params.put("payType", String.valueOf(payType));
        params.put("payPassive", String.valueOf(defaultPayMethod));
        // No shopping list is sent. The order is priced from specialPayment and the coupon.
        params.put("shoppingListJson", null);
        params.put("specialPayment", String.valueOf(payment));
        if (couponId != 0)
            params.put("customerCouponId", String.valueOf(couponId));

        // the token is left out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtils.debug(logTag, "createOrderFromSales: " + logParams.toString());

        sendHttpRequest(params, OrderHttpAction.CREATE_WRITE_OFF_ORDER_FROM_SALES);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only a successful result from the sales picker started with 12248 that carries a
        // Sales under "data".
        if (requestCode == 12248 && resultCode == Activity.RESULT_OK && data != null
                && data.getExtras() != null && data.getExtras().containsKey("data")) {

            Sales sales = (Sales) data.getExtras().getSerializable("data");
            if (sales != null) {
                saleNameText.setText(sales.getName());
                salesId = sales.getId();
            }
        }
    }

    /**
     * Returns false and offers to open the sales picker when the user needs to choose a sales
     * person and has not. Returns true in every other case, including users without the privilege.
     */
    private boolean hasSalesSelected() {
        if (privileges.contains("coupon_write_off_for_sales") && salesId == 0) {
            MaterialDialog dialog = new MaterialDialog.Builder(context)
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
                    }).build();
            dialog.show();
            return false;
        }
        return true;
    }

    private void showPrice(double payment) {
        try {
            // A negative value is the "no usable price" marker: it resets the payable amount to
            // 0.0, shows the hint in the total field, and greys out and disables the next button.
            if (payment < 0) {
                hintContentText.setText(String.valueOf(0.0));
                orderTotalText.setText(R.string.input_money_hint);
                nextButton.setBackgroundColor(resources.getColor(R.color.grey));
                nextButton.setEnabled(false);
            } else {
                nextButton.setBackgroundColor(resources.getColor(R.color.dominant_color));
                hintContentText.setText(CommonUtils.formatDecimal(payment));
                nextButton.setEnabled(true);
            }
        } catch (NumberFormatException e) {
            orderTotalText.setText(R.string.input_money_hint);
            nextButton.setText(R.string.confirm_verify);
            nextButton.setBackgroundColor(resources.getColor(R.color.grey));
            ToastUtils.showToast(context, R.string.non_price_hint);
        }
    }

    /**
     * Holds the fragment through a WeakReference so that pending messages do not keep it alive. A
     * message that arrives after the fragment has been collected is dropped.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<CouponWriteByPhoneFragment> fragmentRef;

        public FragmentHandler(CouponWriteByPhoneFragment CouponWriteByPhoneFragment) {
            this.fragmentRef = new WeakReference<CouponWriteByPhoneFragment>(CouponWriteByPhoneFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef.get() != null) {
                switch (msg.what) {
                    case MSG_SHOW_PRICE:
                        // The sender always puts a boxed double here, either the quoted payment or
                        // -1.0.
                        double payment = (double) msg.obj;
                        fragmentRef.get().showPrice(payment);
                        break;
                }
            }
        }
    }
}
