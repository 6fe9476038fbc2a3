/*
 * Provides a merchant loan calculator screen: a vehicle picked in GoodsActivity fills the selling
 * price, the user sets cost, subsidy, loan amount and instalment count, and calculate() works out
 * the merchant profit and the monthly payment net of subsidy. The loan amount field drives shared
 * state: its watcher keeps loanPrincipal in step, shows only the period buttons allowed for that
 * amount tier and resets the choice to 12 periods. The save button is enabled only by a successful
 * calculate(), and every input change greys it out again. saveRecord() sends the stored results
 * over HTTP, and onReceiveHttpResponseEvent reports the outcome.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.DeskPage;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MerchantCalculatorFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

    /**
     * View references bound once in initViews; every later method assumes they are non-null, so
     * initViews must run before setupViews.
     */
    private LinearLayout vehicleSelectLayout;
    private TextView vehicleSelectText;
    private EditText costPriceEdit;
    private EditText sellPriceEdit;
    private TextView reduceLoanPriceText;
    private EditText loanPriceEdit;
    private TextView addLoanPriceText;
    private RadioButton sixPeriodsRadio;
    private RadioButton twelvePeriodsRadio;
    private RadioButton twentyFourPeriodsRadio;
    private EditText subsidyMoneyEdit;
    private TextView monthlySupplyText;
    private TextView profitText;
    private TextView calculatorProfitText;
    private TextView keepProgrammeText;

    /**
     * Numeric mirror of the loan amount field, written by loanPriceWatcher; it starts at 1000, the
     * lowest amount calculate() accepts, and becomes 0 when the field is emptied, which
     * calculate() then rejects as out of range.
     */
    private double loanPrincipal = 1000;
    private String productCode = "";
    private String skuCode = "";
    /**
     * Results of the last successful calculate(), read by saveRecord(); they stay null until
     * calculate() has succeeded once.
     */
    private String monthlySupply;
    private String myProfit;
    private String subsidy;
    private String carType = "";

    public static MerchantCalculatorFragment newInstance() {
        return new MerchantCalculatorFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merchant_calculator;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        vehicleSelectLayout = (LinearLayout) findView(R.id.activity_vehicle_select_ll);
        vehicleSelectText = (TextView) findView(R.id.activity_vehicle_select_tv);
        costPriceEdit = (EditText) findView(R.id.cost_price_tv);
        sellPriceEdit = (EditText) findView(R.id.sell_price_tv);
        reduceLoanPriceText = (TextView) findView(R.id.reduce_loan_price_tv);
        loanPriceEdit = (EditText) findView(R.id.loan_price_tv);
        addLoanPriceText = (TextView) findView(R.id.add_loan_price_tv);
        sixPeriodsRadio = (RadioButton) findView(R.id.six_periods_tv);
        twelvePeriodsRadio = (RadioButton) findView(R.id.twelve_periods_tv);
        twentyFourPeriodsRadio = (RadioButton) findView(R.id.twenty_four_periods_tv);
        subsidyMoneyEdit = (EditText) findView(R.id.subsidy_money_tv);
        monthlySupplyText = (TextView) findView(R.id.monthly_supply_tv);
        profitText = (TextView) findView(R.id.profit_tv);
        calculatorProfitText = (TextView) findView(R.id.calculator_profit_tv);
        keepProgrammeText = (TextView) findView(R.id.keep_programe_tv);
    }

    /**
     * Runs after initViews; the starting visibility (6 and 12 shown, 24 hidden) matches the tier
     * for the default loanPrincipal of 1000.
     */
    @Override
    protected void setupViews() {
        //默认选中12期
        selectDefaultPeriod();
        sixPeriodsRadio.setVisibility(View.VISIBLE);
        twelvePeriodsRadio.setVisibility(View.VISIBLE);
        twentyFourPeriodsRadio.setVisibility(View.GONE);

        // Added after selectDefaultPeriod(), so the loan watcher only reacts to later user or
        // button edits.
        loanPriceEdit.addTextChangedListener(loanPriceWatcher);

        // Places each cursor after any text the layout already puts in the field.
        costPriceEdit.setSelection(costPriceEdit.length());
        sellPriceEdit.setSelection(sellPriceEdit.length());
        loanPriceEdit.setSelection(loanPriceEdit.length());
        subsidyMoneyEdit.setSelection(subsidyMoneyEdit.length());

        //价格编辑框监听
        addPriceWatchers();

        vehicleSelectLayout.setOnClickListener(this);
        vehicleSelectText.setOnClickListener(this);
        reduceLoanPriceText.setOnClickListener(this);
        addLoanPriceText.setOnClickListener(this);
        calculatorProfitText.setOnClickListener(this);
        keepProgrammeText.setOnClickListener(this);
        //分期radio监听
        sixPeriodsRadio.setOnClickListener(this);
        twelvePeriodsRadio.setOnClickListener(this);
        twentyFourPeriodsRadio.setOnClickListener(this);

        // The save button starts grey and disabled until calculate() succeeds.
        keepProgrammeText.setBackgroundResource(R.drawable.bg_calculator_btn_grey);
        keepProgrammeText.setEnabled(false);
    }

    /**
     * 车辆选择、分期选择、贷款金额增减、计算与保存的点击处理
     */
    @Override
    public void onClick(View v) {
        // Vehicle row and text both open the picker; the period, loan step, calculate and save
        // buttons each update the period buttons or the save button state.
        switch (v.getId()) {
            case R.id.activity_vehicle_select_ll:
            case R.id.activity_vehicle_select_tv:
                // Request code 12242 must match the case handled in onActivityResult, which reads
                // the chosen product from the "data" extra.
                Intent intent = new Intent(context, GoodsActivity.class);
                intent.putExtra("name", "VehicleTypeFragment");
                intent.putExtra("data_type", 2);
                intent.putExtra("type", 9);
                startActivityForResult(intent, 12242);
                break;
            // Disabling the clicked period button stops it being clicked again while it is
            // selected and re-enables the other two; any period change greys out save because the
            // last result no longer matches.
            case R.id.six_periods_tv:
                sixPeriodsRadio.setEnabled(false);
                twelvePeriodsRadio.setEnabled(true);
                twentyFourPeriodsRadio.setEnabled(true);

                keepProgrammeText.setBackgroundResource(R.drawable.bg_calculator_btn_grey);
                keepProgrammeText.setEnabled(false);
                break;
            case R.id.twelve_periods_tv:
                sixPeriodsRadio.setEnabled(true);
                twelvePeriodsRadio.setEnabled(false);
                twentyFourPeriodsRadio.setEnabled(true);

                keepProgrammeText.setBackgroundResource(R.drawable.bg_calculator_btn_grey);
                keepProgrammeText.setEnabled(false);
                break;
            case R.id.twenty_four_periods_tv:
                sixPeriodsRadio.setEnabled(true);
                twelvePeriodsRadio.setEnabled(true);
                twentyFourPeriodsRadio.setEnabled(false);

                keepProgrammeText.setBackgroundResource(R.drawable.bg_calculator_btn_grey);
                keepProgrammeText.setEnabled(false);
                break;
            case R.id.reduce_loan_price_tv:
                /**
                 * 上下按钮增减按100计算
                 * 1.小于1000不可计算
                 * 2.借款金额大于1万小于4万有24期
                 * 3.大于4万只有12期
                 */
                if(loanPriceEdit.getText().toString().length() != 0) {
                    // The step is 100. Example: 1050 - 100 = 950, which is below 1000, so the
                    // field keeps 1050 and a toast says only loans above 1000 can be calculated.
                    // An empty field makes the button do nothing.
                    Double loanPrice = Double.valueOf(loanPriceEdit.getText().toString().trim());

                    if(loanPrice - 100 >= 1000) {
                        // setText also fires loanPriceWatcher, which updates loanPrincipal,
                        // visibility again and resets the choice to 12 periods.
                        loanPriceEdit.setText(CommonUtils.formatPrice((float) (loanPrice - 100)));
                        updatePeriodVisibility(loanPrice - 100);

                        keepProgrammeText.setBackgroundResource(R.drawable.bg_calculator_btn_grey);
                        keepProgrammeText.setEnabled(false);
                    } else {
                        ToastUtils.show(context, "只可计算大于1000的贷款");
                    }
                }

                break;
            case R.id.add_loan_price_tv:
                /**
                 * 上下按钮增减按100计算
                 * 1.大于20万不可计算
                 * 2.借款金额大于1万小于4万有24期
                 * 3.大于4万只有12期
                 */
                if(loanPriceEdit.getText().toString().length() != 0) {
                    Double loanPrice = Double.valueOf(loanPriceEdit.getText().toString().trim());

                    // Example: 199950 + 100 = 200050, which is over 200000, so the value is left
                    // unchanged and a toast gives the 200000 limit.
                    if(loanPrice + 100 <= 200000) {
                        loanPriceEdit.setText(CommonUtils.formatPrice((float) (loanPrice + 100)));
                        updatePeriodVisibility(loanPrice + 100);

                        keepProgrammeText.setBackgroundResource(R.drawable.bg_calculator_btn_grey);
                        keepProgrammeText.setEnabled(false);
                    } else {
                        ToastUtils.show(context, "只可计算20万内的贷款");
                    }
                }

                break;
            case R.id.calculator_profit_tv:
                calculate();
                break;
            // Disabled right away so a second tap cannot send a duplicate request;
            // onReceiveHttpResponseEvent re-enables it only on failure.
            case R.id.keep_programe_tv:
                keepProgrammeText.setEnabled(false);
                saveRecord();
                break;
        }
    }

    /**
     * Checks run in order: an empty or negative selling price returns silently; a missing cost or
     * subsidy gives a "fill in everything" toast; a loan outside 1000 to 200000 gives a range
     * toast; a loan above the selling price gives a toast. Only when all checks pass are results
     * computed and the save button enabled.
     */
    private void calculate() {
        if(sellPriceEdit.getText().toString().length() == 0 ||
                Double.valueOf(sellPriceEdit.getText().toString().trim()) < 0) {
            // 售卖价格为空或小于0时不计算
        } else if(costPriceEdit.getText().toString().length() == 0 || subsidyMoneyEdit.getText().toString().length() == 0) {
            ToastUtils.show(context, "请填写完整信息");
        } else if(loanPrincipal > 200000 || loanPrincipal < 1000) {
            ToastUtils.show(context, "贷款金额不在计算范围内");
        } else if(Double.valueOf(sellPriceEdit.getText().toString().trim()) < loanPrincipal) {
            ToastUtils.show(context, "贷款金额不得大于售卖价格");
        } else {
            // If the checked period has no formula in the loan tier, monthlyInstalment stays 0 and
            // subsidyInstalment keeps the whole subsidy, so the result equals minus the subsidy.
            double monthlyInstalment = 0;
            // Starts as the total subsidy and is divided by the chosen period count below, so it
            // is spread evenly over the instalments.
            double subsidyInstalment = Double.valueOf(subsidyMoneyEdit.getText().toString().trim());

            /**
             * 1.借款总额：1000-9999.99
             * 2.期限：6期、12期
             * 3.月供：6期 借款总额*1.09÷6+50，12期 借款总额*1.18÷12+25
             */
            if(loanPrincipal >= 1000 && loanPrincipal < 10000) {
                // Example: loan 5000 over 12 periods gives 5000 * 1.18 / 12 + 25 ≈ 516.67; over 6
                // periods it gives 5000 * 1.09 / 6 + 50 ≈ 958.33.
                if(sixPeriodsRadio.isChecked()) {
                    monthlyInstalment = loanPrincipal * 1.09 / 6 + 50;
                    subsidyInstalment = subsidyInstalment / 6;
                } else if(twelvePeriodsRadio.isChecked()) {
                    monthlyInstalment = loanPrincipal * 1.18 / 12 + 25;
                    subsidyInstalment = subsidyInstalment / 12;
                }
            }
            /**
             * 1.借款总额：10000 - 39999.99
             * 2.期限：6期、12期、24期
             * 3.月供：借款总额*（6期1.06，12期1.12，24期1.24）÷ 期限
             */
            else if(loanPrincipal >= 10000 && loanPrincipal < 40000) {

                // Example: loan 20000 over 24 periods gives 20000 * 1.24 / 24 ≈ 1033.33 per month,
                // with no flat addition in this tier.
                if(sixPeriodsRadio.isChecked()) {
                    monthlyInstalment = loanPrincipal * 1.06 / 6;
                    subsidyInstalment = subsidyInstalment / 6;
                } else if(twelvePeriodsRadio.isChecked()) {
                    monthlyInstalment = loanPrincipal * 1.12 / 12;
                    subsidyInstalment = subsidyInstalment / 12;
                } else if(twentyFourPeriodsRadio.isChecked()) {
                    monthlyInstalment = loanPrincipal * 1.24 / 24;
                    subsidyInstalment = subsidyInstalment / 24;
                }

            }
            /**
             * 1.借款总额：≥40000
             * 2.期限：12期
             * 3.月供：借款总额*1.12 ÷ 12
             */
            else if(loanPrincipal >= 40000){
                // Only 12 periods has a formula here, matching updatePeriodVisibility, which shows
                // only the 12-period button at 40000 and above. Example: 50000 * 1.12 / 12 ≈
                // 4666.67.
                if(twelvePeriodsRadio.isChecked()) {
                    monthlyInstalment = loanPrincipal * 1.12 / 12;
                    subsidyInstalment = subsidyInstalment / 12;
                }
            }

            // Stored as the raw field text so saveRecord() sends exactly what was entered.
            subsidy = subsidyMoneyEdit.getText().toString().trim();
            // Profit is selling price minus cost. Example: 30000 - 26000 = 4000 before formatting.
            myProfit = CommonUtils.formatMoney(Double.valueOf(sellPriceEdit.getText().toString().trim()) - Double.valueOf(costPriceEdit.getText().toString().trim()));
            // Net monthly payment. Example: 516.67 - 1200 / 12 = 416.67 before formatting.
            monthlySupply = CommonUtils.formatMoney(monthlyInstalment - subsidyInstalment);
            profitText.setText(String.format(getString(R.string.calculator_profit), myProfit));
            monthlySupplyText.setText(String.format(getString(R.string.calculator_monthly_supply), monthlySupply));

            // Only this path enables the save button.
            keepProgrammeText.setBackgroundResource(R.drawable.bg_coupon_dominant);
            keepProgrammeText.setEnabled(true);
        }
    }

    /**
     * Builds the request from the current fields plus the results stored by the last calculate().
     * Because every input change disables save, the sent results match the inputs shown.
     */
    private void saveRecord() {
        Map<String, String> map = new HashMap<>();
        map.put("token", userInfo.getToken());
        map.put("productCode", productCode);
        map.put("skuCode", skuCode);
        map.put("carType", carType);
        map.put("sellingPrice", sellPriceEdit.getText().toString().trim());
        map.put("costPrice", costPriceEdit.getText().toString().trim());
        map.put("loanPayment", String.valueOf(loanPrincipal));
        // Any case other than 6 or 12 checked is sent as 24.
        if(sixPeriodsRadio.isChecked()) {
            map.put("installmentNumber", "6");
        } else if(twelvePeriodsRadio.isChecked()) {
            map.put("installmentNumber", "12");
        } else {
            map.put("installmentNumber", "24");
        }

        map.put("subsidy", subsidy);
        map.put("monthlySupply", monthlySupply);
        map.put("myProfit", myProfit);

        // The reply arrives through onReceiveHttpResponseEvent under the same action value.
        sendHttpRequest(map, OrderHttpAction.SAVE_SUPPLIER_CALCULATOR_RECORD);
    }

    /**
     * Runs on every edit of the loan field, including setText calls from the step buttons.
     */
    private TextWatcher loanPriceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        // Greys out save first, because any loan change makes the last result stale.
        @Override
        public void afterTextChanged(Editable s) {
            keepProgrammeText.setBackgroundResource(R.drawable.bg_calculator_btn_grey);
            keepProgrammeText.setEnabled(false);

            // Resetting to 12 periods after the visibility update keeps the checked button
            // visible, since 12 is shown in every tier.
            if(loanPriceEdit.getText().toString().length() > 0) {
                loanPrincipal = Double.valueOf(loanPriceEdit.getText().toString().trim());
                //更改分期可见性
                updatePeriodVisibility(loanPrincipal);
                selectDefaultPeriod();
            } else {
                // An empty field sets the principal to 0 so calculate() rejects it as out of range
                // instead of reusing an older amount.
                loanPrincipal = 0.0;
            }
        }
    };

    /**
     * Events the base class does not handle are checked for the save action; the method returns
     * true whatever the action.
     */
    @Subscribe(priority=0,sticky=false,threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if(!super.onReceiveHttpResponseEvent(event)) {
            if(OrderHttpAction.SAVE_SUPPLIER_CALCULATOR_RECORD.equals(event.actionEnum)) {
                // On success the button stays disabled, as set on click, and only turns grey; it
                // comes back only after a new calculate().
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    ToastUtils.show(context, "保存成功");
                    keepProgrammeText.setBackgroundResource(R.drawable.bg_calculator_btn_grey);
                } else {
                    // On failure the button is enabled again so the user can retry, and
                    // CommonUtils.handleHttpError reports the error.
                    keepProgrammeText.setEnabled(true);
                    CommonUtils.handleHttpError(context, event);
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12242:
                // Requires RESULT_OK and a non-null intent; a cancelled picker leaves all fields
                // unchanged.
                if(requestCode == 12242 && resultCode == Activity.RESULT_OK && data != null) {
                    if(data.getExtras() != null && data.getExtras().containsKey("data")) {
                        // The extra holds a serialized ProductSkuListPack; its stock's nick name
                        // becomes both the shown vehicle name and the carType sent on save.
                        ProductSkuListPack productSkuListPack = (ProductSkuListPack)(data.getExtras().getSerializable("data"));
                        String carTypeName = productSkuListPack.getStock().getProductNick();
                        vehicleSelectText.setText(carTypeName);
                        // Filling the selling price with the lowest SKU price triggers the selling
                        // price watcher, which also disables save.
                        sellPriceEdit.setText(CommonUtils.formatPrice(productSkuListPack.getMinSkuPrice()));
                        carType = carTypeName;
                        // The stock id is sent as productCode in saveRecord().
                        productCode = String.valueOf(productSkuListPack.getStock().getId());
                        keepProgrammeText.setBackgroundResource(R.drawable.bg_calculator_btn_grey);
                        keepProgrammeText.setEnabled(false);
                    }
                }
                break;
        }
    }

    //默认选中12期
    private void selectDefaultPeriod() {
        // Checks 12 periods and disables that button so it cannot be clicked again, leaving 6 and
        // 24 clickable; called at setup and after every loan change.
        sixPeriodsRadio.setChecked(false);
        twelvePeriodsRadio.setChecked(true);
        twentyFourPeriodsRadio.setChecked(false);
        sixPeriodsRadio.setEnabled(true);
        twelvePeriodsRadio.setEnabled(false);
        twentyFourPeriodsRadio.setEnabled(true);
    }

    /**
     * 设置分期期数的可见性
     * @param loanPrincipal 贷款金额
     */
    private void updatePeriodVisibility(double loanPrincipal) {
        // Tiers match calculate(): below 10000 shows 6 and 12; 10000 to below 40000 shows all
        // three; 40000 and above shows only 12. The checked state is not changed here.
        if(loanPrincipal < 10000) {
            sixPeriodsRadio.setVisibility(View.VISIBLE);
            twelvePeriodsRadio.setVisibility(View.VISIBLE);
            twentyFourPeriodsRadio.setVisibility(View.GONE);
        } else if(loanPrincipal >= 10000 && loanPrincipal < 40000){
            sixPeriodsRadio.setVisibility(View.VISIBLE);
            twelvePeriodsRadio.setVisibility(View.VISIBLE);
            twentyFourPeriodsRadio.setVisibility(View.VISIBLE);
        } else {
            sixPeriodsRadio.setVisibility(View.GONE);
            twelvePeriodsRadio.setVisibility(View.VISIBLE);
            twentyFourPeriodsRadio.setVisibility(View.GONE);
        }
    }

    /**
     * 三个编辑框文字改变的TextWatcher
     */
    private void addPriceWatchers() {
        // Editing the cost price makes the last result stale, so save is greyed and disabled.
        costPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keepProgrammeText.setBackgroundResource(R.drawable.bg_calculator_btn_grey);
                keepProgrammeText.setEnabled(false);
            }
        });

        // Also fires when onActivityResult fills in a price from the selected vehicle.
        sellPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keepProgrammeText.setBackgroundResource(R.drawable.bg_calculator_btn_grey);
                keepProgrammeText.setEnabled(false);
            }
        });

        // A subsidy change alters the net monthly payment, so the result must be computed again
        // before saving.
        subsidyMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keepProgrammeText.setBackgroundResource(R.drawable.bg_calculator_btn_grey);
                keepProgrammeText.setEnabled(false);
            }
        });
    }
}
