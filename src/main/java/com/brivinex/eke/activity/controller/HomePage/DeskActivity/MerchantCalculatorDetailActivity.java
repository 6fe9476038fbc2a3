/*
 * Shows one saved calculator record read-only by reusing the merchant calculator form layout.
 * initData takes the record from the launching intent and initView binds the form views.
 * initViewData then hides the header block, the loan step buttons, the calculate and save buttons
 * and all installment options. It fills the fields from the record and reveals only the
 * installment option that matches it. onClick handles only the back button.
 */
package com.brivinex.eke.activity.controller.HomePage.DeskActivity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.model.vo.SupplierCalculatorRecord;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:试算记录详情
 */
public class MerchantCalculatorDetailActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {
    private RelativeLayout titleLayout;
    private LinearLayout titleLl;
    private LinearLayout vehicleSelectLl;
    private TextView vehicleSelectTv;
    private EditText costPriceEt;
    private EditText sellPriceEt;
    private TextView reduceLoanPriceTv;
    private EditText loanPriceEt;
    private TextView addLoanPriceTv;
    private RadioButton sixPeriodsRb;
    private RadioButton twelvePeriodsRb;
    private RadioButton twentyFourPeriodsRb;
    private EditText subsidyEt;
    private TextView monthlySupplyTv;
    private TextView profitTv;
    private TextView calculatorProfitTv;
    private TextView keepProgrammeTv;

    /**
     * Record shown by this screen, taken from the intent extra "data". initViewData reads it
     * without a null check, so the launching intent must carry a SupplierCalculatorRecord under
     * that key.
     */
    private SupplierCalculatorRecord record;

    @Override
    protected int getLayoutId() {
        // Uses the calculator fragment's layout, which is why initViewData has to hide that form's
        // editing controls.
        return R.layout.fragment_merchant_calculator;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Both the extras bundle and the key are checked before the cast, so a missing extra
        // leaves record null rather than failing here.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
            record = (SupplierCalculatorRecord) intent.getSerializableExtra("data");
        }
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_linear);
        //标头
        titleLl = (LinearLayout) findViewById(R.id.calculator_title_ll);
        //车辆类型选择布局
        vehicleSelectLl = (LinearLayout) findViewById(R.id.activity_vehicle_select_ll);
        //车辆类型选择文本
        vehicleSelectTv = (TextView) findViewById(R.id.activity_vehicle_select_tv);
        //成本价输入框
        costPriceEt = (EditText) findViewById(R.id.cost_price_tv);
        //售价输入框
        sellPriceEt = (EditText) findViewById(R.id.sell_price_tv);
        //减少贷款金额按钮
        reduceLoanPriceTv = (TextView) findViewById(R.id.reduce_loan_price_tv);
        //贷款金额输入框
        loanPriceEt = (EditText) findViewById(R.id.loan_price_tv);
        //增加贷款金额按钮
        addLoanPriceTv = (TextView) findViewById(R.id.add_loan_price_tv);
        //6期单选按钮
        sixPeriodsRb = (RadioButton) findViewById(R.id.six_periods_tv);
        //12期单选按钮
        twelvePeriodsRb = (RadioButton) findViewById(R.id.twelve_periods_tv);
        ///24期单选按钮
        twentyFourPeriodsRb = (RadioButton) findViewById(R.id.twenty_four_periods_tv);
        //补贴金额输入框
        subsidyEt = (EditText) findViewById(R.id.subsidy_money_tv);
        ///每月供款金额
        monthlySupplyTv = (TextView) findViewById(R.id.monthly_supply_tv);
        //利润
        profitTv = (TextView) findViewById(R.id.profit_tv);
        //计算商户利润按钮
        calculatorProfitTv = (TextView) findViewById(R.id.calculator_profit_tv);
        //保存方案按钮
        keepProgrammeTv = (TextView) findViewById(R.id.keep_programe_tv);
    }

    @Override
    protected void initViewData() {
        // Shows titleLayout and hides titleLl, so the title bar whose titleTextView is set below
        // replaces the form's own header block.
        titleLayout.setVisibility(View.VISIBLE);
        titleLl.setVisibility(View.GONE);
        reduceLoanPriceTv.setVisibility(View.GONE);
        addLoanPriceTv.setVisibility(View.GONE);
        calculatorProfitTv.setVisibility(View.GONE);
        keepProgrammeTv.setVisibility(View.GONE);
        sixPeriodsRb.setVisibility(View.GONE);
        twelvePeriodsRb.setVisibility(View.GONE);
        twentyFourPeriodsRb.setVisibility(View.GONE);
        titleTextView.setText("试算详情");

        // An empty car type leaves the vehicle text as the layout defines it.
        if (!TextUtils.isEmpty(record.getCarType())) {
            vehicleSelectTv.setText(record.getCarType());
        }
        // The amounts are written with String.valueOf, so they appear as the record's raw values
        // without money formatting.
        costPriceEt.setText(String.valueOf(record.getCostPrice()));
        sellPriceEt.setText(String.valueOf(record.getSellingPrice()));
        loanPriceEt.setText(String.valueOf(record.getLoanPayment()));
        // getInstallmentNumber is unboxed with intValue, so it must not be null. The values 6 and
        // 12 show their own options, and every other value falls through to the 24-period option.
        // The shown option is checked and then disabled so the user cannot change it.
        if (record.getInstallmentNumber().intValue() == 6) {
            sixPeriodsRb.setVisibility(View.VISIBLE);
            sixPeriodsRb.setChecked(true);
            sixPeriodsRb.setEnabled(false);
        } else if (record.getInstallmentNumber().intValue() == 12) {
            twelvePeriodsRb.setVisibility(View.VISIBLE);
            twelvePeriodsRb.setChecked(true);
            twelvePeriodsRb.setEnabled(false);
        } else {
            twentyFourPeriodsRb.setVisibility(View.VISIBLE);
            twentyFourPeriodsRb.setChecked(true);
            twentyFourPeriodsRb.setEnabled(false);
        }
        subsidyEt.setText(String.valueOf(record.getSubsidy()));
        // Both result strings are format templates from resources. Each one is filled with the
        // record value after String.valueOf converts it.
        profitTv.setText(String.format(getString(R.string.calculator_profit), String.valueOf(record.getMyProfit())));
        monthlySupplyTv.setText(String.format(getString(R.string.calculator_monthly_supply), String.valueOf(record.getMonthlySupply())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // This screen responds to no other click id.
            case R.id.back_image_view:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // As in the other screens, the base handler runs first, its result is ignored, and true is
        // always returned.
        if (super.onReceiveHttpResponseEvent(message)) {

        }
        return true;
    }


}
