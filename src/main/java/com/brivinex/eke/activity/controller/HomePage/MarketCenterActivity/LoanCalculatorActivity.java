/*
 * Estimates a monthly loan repayment from a vehicle price, a down payment percentage and an
 * installment count. The price comes either from the typed amount on confirm or from a vehicle
 * picked in GoodsActivity and returned to onActivityResult. The percentage comes from a DialogPlus
 * list whose options are routed back into onClick. applyDownPaymentRatio turns price and
 * percentage into the downPayment and loanAmount fields and shows only the period counts valid for
 * that loan. resetPeriodSelection then checks 12 periods, and updateMonthlyPayment applies a
 * tiered rate to loanAmount, while the texts of allMoneyTv and paymentProportionTv serve as inputs
 * that later steps read back.
 */
package com.brivinex.eke.activity.controller.HomePage.MarketCenterActivity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 贷款计算器
 */
public class LoanCalculatorActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {
    //车辆类型选择布局
    private LinearLayout vehicleSelectLl;

    //车辆类型选择文本
    private TextView vehicleSelectTv;

    //输入金额输入框
    private EditText inputMoneyEt;

    //确认按钮
    private TextView confirmBtnTv;

    //全部金额
    private TextView allMoneyTv;

    //首付比例布局
    private LinearLayout paymentProportionLl;

    //首付比例
    private TextView paymentProportionTv;

    //首付金额
    private TextView paymentMoneyTv;

    //6期
    private RadioButton sixPeriodsRb;

    //12期
    private RadioButton twelvePeriodsRb;

    /**
     * Shows the result of updateMonthlyPayment, formatted by CommonUtils.formatMoney.
     */
    private TextView monthlySupplyTv;
    /**
     * The open percentage picker. Each option click dismisses it and sets this field to null, and
     * showProportionDialog builds a new one on every open.
     */
    private DialogPlus proportionDialog;
    private RadioButton twentyFourPeriodsRb;
    /**
     * Down payment as money, not as a percentage: percentage × price / 100, set only by
     * applyDownPaymentRatio.
     */
    private double downPayment = 0;
    /**
     * Price minus down payment, and the only amount updateMonthlyPayment reads. It stays 0 until
     * applyDownPaymentRatio has run, and 0 is below the accepted 1000–200000 range.
     */
    private double loanAmount = 0;
    /**
     * Last computed monthly repayment. It is overwritten only when a tier and a checked option
     * match, so otherwise the earlier value is shown again.
     */
    private double monthlyPayment = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan_calculator;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        //车辆类型选择布局
        vehicleSelectLl = (LinearLayout) findViewById(R.id.activity_vehicle_select_ll);
        //车辆类型选择文本
        vehicleSelectTv = (TextView) findViewById(R.id.activity_vehicle_select_tv);
        //输入金额输入框
        inputMoneyEt = (EditText) findViewById(R.id.input_money_et);
        //确认按钮
        confirmBtnTv = (TextView) findViewById(R.id.confirm_btn_tv);
        //全部金额
        allMoneyTv = (TextView) findViewById(R.id.all_money_tv);
        //首付比例布局
        paymentProportionLl = (LinearLayout) findViewById(R.id.payment_proportion_ll);
        //首付比例
        paymentProportionTv = (TextView) findViewById(R.id.payment_proportion_tv);
        //首付金额
        paymentMoneyTv = (TextView) findViewById(R.id.payment_money_ll);
        //6期单选按钮
        sixPeriodsRb = (RadioButton) findViewById(R.id.six_periods_tv);
        //12期单选按钮
        twelvePeriodsRb = (RadioButton) findViewById(R.id.twelve_periods_tv);
        //24期单选按钮
        twentyFourPeriodsRb = (RadioButton) findViewById(R.id.twenty_four_periods_tv);
        //月供款金额文本
        monthlySupplyTv = (TextView) findViewById(R.id.monthly_supply_tv);
    }

    @Override
    protected void initViewData() {
        // Checks 12 periods before any amount exists. The 12-period option is visible in every
        // tier of updatePeriodVisibility, so this default is always selectable.
        resetPeriodSelection();
        // Every click, including the radio buttons and later the dialog options, is handled by
        // this activity's onClick.
        confirmBtnTv.setOnClickListener(this);
        vehicleSelectLl.setOnClickListener(this);
        vehicleSelectTv.setOnClickListener(this);
        paymentProportionTv.setOnClickListener(this);
        paymentProportionLl.setOnClickListener(this);
        sixPeriodsRb.setOnClickListener(this);
        twelvePeriodsRb.setOnClickListener(this);
        twentyFourPeriodsRb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.activity_vehicle_select_ll:
            case R.id.activity_vehicle_select_tv:
                // Opens the vehicle picker. onActivityResult accepts the chosen product only for
                // request code 12242.
                Intent intent = new Intent(mContext, GoodsActivity.class);
                intent.putExtra("name", "VehicleTypeFragment");
                intent.putExtra("data_type", 2);
                intent.putExtra("type", 9);
                startActivityForResult(intent, 12242);
                break;
            case R.id.confirm_btn_tv:
                // An empty field ends the click without changing anything.
                if (inputMoneyEt.getText().toString().length() == 0) {
                    return;
                }
                String moneyStr = inputMoneyEt.getText().toString().trim();
                String propotionStr = paymentProportionTv.getText().toString().trim();
                // A trimmed text that is not a number is ignored.
                if (!TextUtils.isEmpty(moneyStr)) {
                    try {
                        allMoneyTv.setText(CommonUtils.formatMoney(Double.valueOf(moneyStr)));
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                // The percentage is applied only once the proportion text is non-empty. Its % sign
                // is stripped and the rest parsed as an int, so "30%" gives 30.
                if (!TextUtils.isEmpty(moneyStr) && !TextUtils.isEmpty(propotionStr) && paymentProportionTv.getText().toString().length() != 0) {
                    applyDownPaymentRatio(Double.valueOf(moneyStr), Integer.valueOf(propotionStr.replace("%", "")));
                }
                // After a new amount, the choice returns to 12 periods before the repayment is
                // recalculated, so the checked option is visible for any loan.
                resetPeriodSelection();
                updateMonthlyPayment();

                break;
            case R.id.payment_proportion_ll:
            case R.id.payment_proportion_tv:
                // Opens the percentage picker, whose six options come back here as the
                // *_proportion_tv cases below.
                showProportionDialog();
                break;
            case R.id.six_periods_tv:
                // The radio button's checked state has already changed when its click reaches
                // onClick, so recalculating is enough.
                updateMonthlyPayment();
                break;
            case R.id.twelve_periods_tv:
                updateMonthlyPayment();
                break;
            case R.id.twenty_four_periods_tv:
                updateMonthlyPayment();
                break;
            // Each percentage option does the same steps. It closes and drops the dialog, writes
            // the label into paymentProportionTv, re-derives down payment and loan from the total
            // in allMoneyTv with any 元 removed, then recalculates. Unlike confirm, it keeps the
            // current period choice.
            case R.id.zero_proportion_tv:
                if (proportionDialog != null) {
                    proportionDialog.dismiss();
                    proportionDialog = null;
                }
                paymentProportionTv.setText("0%");
                String allMoney = allMoneyTv.getText().toString().trim();
                if (!TextUtils.isEmpty(allMoney)) {
                    // If no total is shown yet, only the label changes, and updateMonthlyPayment
                    // returns early on the empty total.
                    applyDownPaymentRatio(Double.valueOf(allMoney.replace("元", "")), 0);
                }
                updateMonthlyPayment();
                break;
            case R.id.ten_proportion_tv:
                if (proportionDialog != null) {
                    proportionDialog.dismiss();
                    proportionDialog = null;
                }
                paymentProportionTv.setText("10%");
                allMoney = allMoneyTv.getText().toString().trim();

                if (!TextUtils.isEmpty(allMoney)) {
                    applyDownPaymentRatio(Double.valueOf(allMoney.replace("元", "")), 10);
                }
                updateMonthlyPayment();
                break;
            case R.id.twenty_proportion_tv:
                if (proportionDialog != null) {
                    proportionDialog.dismiss();
                    proportionDialog = null;
                }
                paymentProportionTv.setText("20%");
                allMoney = allMoneyTv.getText().toString().trim();

                if (!TextUtils.isEmpty(allMoney)) {
                    applyDownPaymentRatio(Double.valueOf(allMoney.replace("元", "")), 20);
                }
                updateMonthlyPayment();
                break;
            case R.id.thirty_proportion_tv:
                if (proportionDialog != null) {
                    proportionDialog.dismiss();
                    proportionDialog = null;
                }
                paymentProportionTv.setText("30%");
                allMoney = allMoneyTv.getText().toString().trim();

                if (!TextUtils.isEmpty(allMoney)) {
                    applyDownPaymentRatio(Double.valueOf(allMoney.replace("元", "")), 30);
                }
                updateMonthlyPayment();
                break;
            case R.id.forty_proportion_tv:
                if (proportionDialog != null) {
                    proportionDialog.dismiss();
                    proportionDialog = null;
                }
                paymentProportionTv.setText("40%");
                allMoney = allMoneyTv.getText().toString().trim();

                if (!TextUtils.isEmpty(allMoney)) {
                    applyDownPaymentRatio(Double.valueOf(allMoney.replace("元", "")), 40);
                }
                updateMonthlyPayment();
                break;
            case R.id.fifty_proportion_tv:
                if (proportionDialog != null) {
                    proportionDialog.dismiss();
                    proportionDialog = null;
                }
                paymentProportionTv.setText("50%");
                allMoney = allMoneyTv.getText().toString().trim();
                if (!TextUtils.isEmpty(allMoney)) {
                    applyDownPaymentRatio(Double.valueOf(allMoney.replace("元", "")), 50);
                }
                updateMonthlyPayment();
                break;
        }
    }

    private void updateMonthlyPayment() {
        // Both the total and the percentage text must be set. Outside the 1000–200000 loan range a
        // toast appears and the shown repayment is left unchanged.
        if (TextUtils.isEmpty(allMoneyTv.getText().toString().trim())
                || TextUtils.isEmpty(paymentProportionTv.getText().toString().trim())) {
            return;
        }
        if (loanAmount > 200000 || loanAmount < 1000) {
            ToastUtils.show(mContext, "贷款金额不在计算范围内");
            return;
        } else if (loanAmount >= 1000 && loanAmount < 10000) {
            if (sixPeriodsRb.isChecked()) {
                // For example, a loan of 6000 over 6 periods gives 6000 × 1.09 / 6 + 50 = 1140,
                // and over 12 periods gives 6000 × 1.18 / 12 + 25 = 615.
                monthlyPayment = loanAmount * 1.09 / 6 + 50;
            } else if (twelvePeriodsRb.isChecked()) {
                monthlyPayment = loanAmount * 1.18 / 12 + 25;
            }
        } else if (loanAmount >= 10000 && loanAmount < 40000) {
            if (sixPeriodsRb.isChecked()) {
                monthlyPayment = loanAmount * 1.06 / 6;
            } else if (twelvePeriodsRb.isChecked()) {
                monthlyPayment = loanAmount * 1.12 / 12;
            } else if (twentyFourPeriodsRb.isChecked()) {
                // For example, a loan of 20000 over 24 periods gives 20000 × 1.24 / 24 ≈ 1033.33.
                monthlyPayment = loanAmount * 1.24 / 24;

            }

        } else if (loanAmount >= 40000) {
            if (twelvePeriodsRb.isChecked()) {
                // For example, a price of 50000 at 20% leaves a loan of 40000, so the repayment is
                // 40000 × 1.12 / 12 ≈ 3733.33.
                monthlyPayment = loanAmount * 1.12 / 12;
            }
        }
        // Reached for every loan in range. When no branch above matched the checked option, the
        // previous monthlyPayment is shown.
        monthlySupplyTv.setText(CommonUtils.formatMoney(monthlyPayment));

    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The base handler runs first, its result is ignored, and true is always returned.
        if (super.onReceiveHttpResponseEvent(message)) {


        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the vehicle picker started with 12242 is handled.
        if (requestCode == 12242 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                // The product's stock is read without a check. Its name labels the vehicle, and
                // its minimum SKU price fills both the total and the typed amount.
                ProductSkuListPack product = (ProductSkuListPack) data.getExtras().getSerializable("data");
                String productName = product.getStock().getProductName();
                vehicleSelectTv.setText(productName);
                allMoneyTv.setText(CommonUtils.formatMoney(product.getMinSkuPrice()));
                inputMoneyEt.setText(String.valueOf(product.getMinSkuPrice()));
                ///应首付
                String propotionStr = paymentProportionTv.getText().toString().trim();
                if (!TextUtils.isEmpty(propotionStr) && paymentProportionTv.getText().toString().length() != 0) {
                    // The down payment uses the minimum SKU price, as do the total and input
                    // field.
                    applyDownPaymentRatio(product.getMinSkuPrice(), Integer.valueOf(propotionStr.replace("%", "")));
                }
                // As on confirm, the period choice resets to 12 before the repayment is
                // recalculated.
                resetPeriodSelection();

                updateMonthlyPayment();
            }
        }
    }

    /**
     * 分期期数的显示根据贷款金额决定（不在计算范围的期数被隐藏）
     *
     * @param loanAmount
     */
    private void updatePeriodVisibility(double loanAmount) {
        // Uses the same 10000 and 40000 bounds as updateMonthlyPayment, so only period counts that
        // have a rate for this loan stay visible.
        if (loanAmount < 10000) {
            sixPeriodsRb.setVisibility(View.VISIBLE);
            twelvePeriodsRb.setVisibility(View.VISIBLE);
            twentyFourPeriodsRb.setVisibility(View.GONE);
        } else if (loanAmount >= 10000 && loanAmount < 40000) {
            sixPeriodsRb.setVisibility(View.VISIBLE);
            twelvePeriodsRb.setVisibility(View.VISIBLE);
            twentyFourPeriodsRb.setVisibility(View.VISIBLE);
        } else {
            sixPeriodsRb.setVisibility(View.GONE);
            twelvePeriodsRb.setVisibility(View.VISIBLE);
            twentyFourPeriodsRb.setVisibility(View.GONE);
        }
    }

    /**
     * 应首付比例（0-50%）
     *
     * @param amount        产品总价
     * @param downPayment   首付比例
     */
    private void applyDownPaymentRatio(double amount, int downPayment) {
        // For example, a price of 80000 at 30% gives a down payment of 24000 and a loan of 56000,
        // so only 12 periods stay visible. The downPayment parameter is a percentage that shadows
        // the field, hence this.downPayment below.
        paymentMoneyTv.setText(CommonUtils.formatMoney(downPayment * amount / 100));
        this.downPayment = downPayment * amount / 100;
        loanAmount = amount - this.downPayment;

        //总贷款金额=产品总价-首付
        updatePeriodVisibility(loanAmount);
    }

    /**
     * 默认期数选择12期
     */
    private void resetPeriodSelection() {
        sixPeriodsRb.setChecked(false);
        twelvePeriodsRb.setChecked(true);
        twentyFourPeriodsRb.setChecked(false);
    }

    /**
     * 显示比例选择窗口
     */
    private void showProportionDialog() {
        // Each option registers this activity as its click listener, and onClick tells the options
        // apart by their ids.
        ViewHolder holder = new ViewHolder(R.layout.select_proportion_view);
        proportionDialog = DialogPlus.newDialog(mContext).setContentHolder(holder)
                .setExpanded(false)
                .setCancelable(true)
                .create();
        View view = holder.getInflatedView();
        view.findViewById(R.id.zero_proportion_tv).setOnClickListener(this);
        view.findViewById(R.id.ten_proportion_tv).setOnClickListener(this);
        view.findViewById(R.id.twenty_proportion_tv).setOnClickListener(this);
        view.findViewById(R.id.thirty_proportion_tv).setOnClickListener(this);
        view.findViewById(R.id.forty_proportion_tv).setOnClickListener(this);
        view.findViewById(R.id.fifty_proportion_tv).setOnClickListener(this);
        proportionDialog.show();
    }
}
