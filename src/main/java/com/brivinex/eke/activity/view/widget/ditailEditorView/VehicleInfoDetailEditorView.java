/*
 * A collapsible form for one discounted vehicle that works out loan and fee figures as the user
 * types and saves them into an ApplicationDiscountVehicleType. Text watchers form a chain. A
 * sale-price change runs recalculate. A down-payment change works out the loan and the rate-based
 * fees. Both then rewrite the merchant share so its watcher derives the merchant cost and the
 * remaining interest. The period count is picked in a DialogPlus whose buttons feed back into
 * onClick. Save checks the inputs, copies every shown value into the model and collapses the form;
 * cancel restores the fields from the model. Vehicle picking and removal go to the host through
 * VehicleInfoDetailCallback.
 */
package com.brivinex.eke.activity.view.widget.ditailEditorView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.ApplicationDiscountVehicleType;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;

/**
 * 活动车型设置
 */

public class VehicleInfoDetailEditorView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private ImageView checkAllIcon;
    private EditText vehiclePrice;//车辆售价
    private LinearLayout selectLayout;//车型选择
    private TextView selectText;
    private EditText downPaymentPrice;//首付款
    private TextView loanPrice;//贷款金额
    private LinearLayout periodsSelectLayout;
    private TextView periodsText;//期数
    private TextView interestRateText;//利率
    private TextView totalInterestRateText;
    private TextView merchantBearPriceText;//商家承担
    private EditText merchantBearProportion;
    private TextView interestProportionText;//利率占比
    private TextView interestPriceText;//利息费用
    private TextView serviceProportionText;//服务费占比
    private TextView servicePriceText;//服务费用
    private TextView gpsInfoText;
    private TextView giftPackageText;//礼包
    private TextView orderSheetPriceText;//单列书费用
    private TextView cancelFormText;
    private TextView addFormText;
    private TextView deleteFormText;
    private VehicleInfoDetailCallback callback;
    private LinearLayout titleLayout;
    private LinearLayout allInfoLayout;
    private TextView titleLabel;
    /**
     * Model the form saves into and cancel restores from. Until saveVehicleForm runs, typed values
     * live only in the views.
     */
    private ApplicationDiscountVehicleType vehicleType;//申请优惠车型
    /**
     * Dialog currently offering 6, 12 or 24 periods. It is kept so a period click can dismiss it;
     * it is set back to null afterwards so the next open builds a fresh one.
     */
    private DialogPlus periodsDialog;//选择期数

    public VehicleInfoDetailEditorView(Context context) {
        super(context);
        this.context = context;
    }

    public VehicleInfoDetailEditorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every inflated form starts with its own empty model.
        vehicleType = new ApplicationDiscountVehicleType();
        titleLayout = (LinearLayout) findViewById(R.id.activity_vehicle_title_ll);
        titleLayout.setOnClickListener(this);
        titleLabel = (TextView) findViewById(R.id.activity_vehicle_title_label);
        checkAllIcon = (ImageView) findViewById(R.id.check_all_iv);
        vehiclePrice = (EditText) findViewById(R.id.vehicle_price_tv);
        allInfoLayout = (LinearLayout) findViewById(R.id.all_info_ll);
        selectLayout = (LinearLayout) findViewById(R.id.activity_vehicle_select_ll);
        selectLayout.setOnClickListener(this);
        selectText = (TextView) findViewById(R.id.activity_vehicle_select_tv);
        selectText.setOnClickListener(this);
        downPaymentPrice = (EditText) findViewById(R.id.down_payments_price_tv);
        loanPrice = (TextView) findViewById(R.id.loan_price_tv);
        periodsSelectLayout = (LinearLayout) findViewById(R.id.number_of_periods_select_ll);
        periodsSelectLayout.setOnClickListener(this);
        periodsText = (TextView) findViewById(R.id.number_of_periods_select_tv);
        interestRateText = (TextView) findViewById(R.id.interest_rate_tv);
        totalInterestRateText = (TextView) findViewById(R.id.total_interest_rate_tv);
        merchantBearPriceText = (TextView) findViewById(R.id.merchant_bear_price_tv);
        merchantBearProportion = (EditText) findViewById(R.id.merchant_bear_proportion_tv);
        interestProportionText = (TextView) findViewById(R.id.interest_proportion_tv);
        interestPriceText = (TextView) findViewById(R.id.interest_price_tv);
        serviceProportionText = (TextView) findViewById(R.id.service_proportion_tv);
        servicePriceText = (TextView) findViewById(R.id.service_price_tv);
        gpsInfoText = (TextView) findViewById(R.id.gps_info_tv);
        giftPackageText = (TextView) findViewById(R.id.cyvemex_package_tv);
        orderSheetPriceText = (TextView) findViewById(R.id.order_sheet_price_tv);
        cancelFormText = (TextView) findViewById(R.id.cancel_vehicle_form_tv);
        cancelFormText.setOnClickListener(this);
        addFormText = (TextView) findViewById(R.id.add_vehicle_form_tv);
        addFormText.setOnClickListener(this);
        deleteFormText = (TextView) findViewById(R.id.delete_vehicle_form_tv);
        deleteFormText.setOnClickListener(this);
        // Each edit of the sale price either zeroes the derived fields or reruns the whole
        // calculation.
        vehiclePrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty sale price resets every derived field to zero. The down payment and
                // merchant-share watchers see these resets too; with no price they only work out
                // zeros.
                if (vehiclePrice.getText().toString().equals("")) {
                    downPaymentPrice.setText("0.0");
                    loanPrice.setText("0.0");
                    interestRateText.setText("0");
                    totalInterestRateText.setText("0.0");
                    merchantBearPriceText.setText("0.0");
                    merchantBearProportion.setText("0");
                    interestProportionText.setText("0");
                    interestPriceText.setText("0.0");
                    serviceProportionText.setText("0");
                    servicePriceText.setText("0.0");
                    gpsInfoText.setText("0.0");
                    orderSheetPriceText.setText("0.0");
                    giftPackageText.setText("0.0");
                    return;
                }
                if (downPaymentPrice.getText().toString() == null) {
                } else {
                    // A non-empty price reruns the loan and fee figures against the current down
                    // payment and period count.
                    recalculate();
                }
            }
        });

        downPaymentPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied down payment becomes "0". setText calls this watcher again at once
                // with "0", and the outer call then goes on with that same text.
                if (downPaymentPrice.getText().toString().equals("")) {
                    downPaymentPrice.setText("0");
                }
                if (CommonUtils.isValidNumber(vehiclePrice.getText().toString())) {
                    if (!CommonUtils.isValidNumber(downPaymentPrice.getText().toString())) {
                    } else {
                        // The loan is the price minus the down payment, e.g. 50000 - 20000 =
                        // 30000. It waits while either field holds no number yet, such as a lone
                        // ".".
                        double l = Double.valueOf(vehiclePrice.getText().toString()) - Double.valueOf(downPaymentPrice.getText().toString());
                        loanPrice.setText(CommonUtils.formatAmount(l));
                        // The loan decides between two fee schemes. Example with loan 30000 and 12
                        // periods: rate 12, total interest 30000 × 12 / 100 = 3600, service fee
                        // 30000 × 0.03 = 900, GPS 298, handling 100, no gift package.
                        if (Double.valueOf(loanPrice.getText().toString()) > 10000) {
                            //贷款金额超过10000
                            double l1 = Double.valueOf(loanPrice.getText().toString()) * Double.valueOf(periodsText.getText().toString()) / 100;
                            double l2 = Double.valueOf(loanPrice.getText().toString()) * 0.03;

                            // Above 10000 the shown rate is the period count itself. periodsText
                            // must hold a number here, or Double.valueOf throws
                            // NumberFormatException.
                            interestRateText.setText(periodsText.getText().toString());
                            totalInterestRateText.setText(String.valueOf(l1));
                            serviceProportionText.setText("3");//服务费占比
                            servicePriceText.setText(String.valueOf(l2));//服务费用
                            gpsInfoText.setText("298");//gps费用
                            giftPackageText.setText("0");
                            orderSheetPriceText.setText("100");
                        } else {
                            //贷款金额未超过10000
                            double l1 = Double.valueOf(periodsText.getText().toString()) * 1.5;
                            double l2 = Double.valueOf(loanPrice.getText().toString()) * Double.valueOf(periodsText.getText().toString()) * 0.015;
                            interestRateText.setText(String.valueOf(l1));
                            totalInterestRateText.setText(String.valueOf(l2));
                            serviceProportionText.setText("0");//服务费占比
                            servicePriceText.setText("0");//服务费用
                            gpsInfoText.setText("0");//gps费用
                            giftPackageText.setText("300");
                            orderSheetPriceText.setText("0");
                        }
                        // The merchant share's figures rest on this loan and rate, so its watcher
                        // works them out again.
                        merchantBearProportion.setText(merchantBearProportion.getText().toString());
                    }
                }
            }
        });
        merchantBearProportion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (CommonUtils.isValidNumber(merchantBearProportion.getText().toString()) && loanPrice.length() > 0) {
                    // The merchant pays loan × share / 100, e.g. 30000 × 5 / 100 = 1500. The
                    // interest share left is the rate minus the merchant share, and its cost is
                    // loan × remainder / 100. It waits until loanPrice (and with it
                    // interestRateText) has been worked out.
                    double l = Double.valueOf(loanPrice.getText().toString()) * Double.valueOf(merchantBearProportion.getText().toString()) / 100;
                    merchantBearPriceText.setText(CommonUtils.formatAmount(l));
                    interestProportionText.setText(String.valueOf(Double.valueOf(interestRateText.getText().toString()) - Double.valueOf(merchantBearProportion.getText().toString())));
                    interestPriceText.setText(String.valueOf(Double.valueOf(loanPrice.getText().toString()) * Double.valueOf(interestProportionText.getText().toString()) / 100));
                }
            }
        });
        // The starting state follows the layout. A collapsed form locks price and vehicle choice
        // and marks the model closed ("0"); an expanded one unlocks them and marks it open ("1").
        if (allInfoLayout.getVisibility() == GONE) {
            vehiclePrice.setEnabled(false);
            selectLayout.setEnabled(false);
            selectText.setEnabled(false);
            vehicleType.setOpen("0");
        } else {
            vehiclePrice.setEnabled(true);
            selectLayout.setEnabled(true);
            selectText.setEnabled(true);
            vehicleType.setOpen("1");
        }
    }

    /**
     * Does the same work as the down-payment watcher, so a new price or period count updates the
     * loan, rate, fees and merchant share. It does nothing while either price or down payment is
     * not a valid number.
     */
    private void recalculate() {
        if (CommonUtils.isValidNumber(vehiclePrice.getText().toString())) {
            if (!CommonUtils.isValidNumber(downPaymentPrice.getText().toString())) {
            } else {
                double l = Double.valueOf(vehiclePrice.getText().toString()) - Double.valueOf(downPaymentPrice.getText().toString());
                loanPrice.setText(CommonUtils.formatAmount(l));
                // Same 10000 threshold and figures as in the down-payment watcher; the two must be
                // changed together to stay in step.
                if (Double.valueOf(loanPrice.getText().toString()) > 10000) {
                    //贷款金额超过10000
                    double l1 = Double.valueOf(loanPrice.getText().toString()) * Double.valueOf(periodsText.getText().toString()) / 100;
                    double l2 = Double.valueOf(loanPrice.getText().toString()) * 0.03;

                    interestRateText.setText(periodsText.getText().toString());
                    totalInterestRateText.setText(String.valueOf(l1));
                    serviceProportionText.setText("3");//服务费占比
                    servicePriceText.setText(String.valueOf(l2));//服务费用
                    gpsInfoText.setText("298");//gps费用
                    giftPackageText.setText("0");
                    orderSheetPriceText.setText("100");
                } else {
                    //贷款金额未超过10000
                    double l1 = Double.valueOf(periodsText.getText().toString()) * 1.5;
                    double l2 = Double.valueOf(loanPrice.getText().toString()) * Double.valueOf(periodsText.getText().toString()) * 0.015;
                    interestRateText.setText(String.valueOf(l1));
                    totalInterestRateText.setText(String.valueOf(l2));
                    serviceProportionText.setText("0");//服务费占比
                    servicePriceText.setText("0");//服务费用
                    gpsInfoText.setText("0");//gps费用
                    giftPackageText.setText("300");
                    orderSheetPriceText.setText("0");
                }
                // Rewriting the share with its own text fires its watcher, which works out the
                // merchant cost and the interest left from the new loan and rate.
                merchantBearProportion.setText(merchantBearProportion.getText().toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The period ids belong to buttons in the dialog built by showPeriodsDialog; the rest are
        // children of this form.
        switch (v.getId()) {
            case R.id.activity_vehicle_select_ll:
            case R.id.activity_vehicle_select_tv:
                if (callback != null) {
                    callback.onSelect(this);
                }
                break;
            // Picking a period closes the dialog, shows the count and reruns the figures, since
            // both the rate and the fees depend on it.
            case R.id.six_periods_tv:
                if (periodsDialog != null) {
                    periodsDialog.dismiss();
                    periodsDialog = null;
                }
                periodsText.setText("6");
                recalculate();
                break;
            case R.id.twelve_periods_tv:
                if (periodsDialog != null) {
                    periodsDialog.dismiss();
                    periodsDialog = null;
                }
                periodsText.setText("12");
                recalculate();
                break;
            case R.id.twenty_four_periods_tv:
                if (periodsDialog != null) {
                    periodsDialog.dismiss();
                    periodsDialog = null;
                }
                periodsText.setText("24");
                recalculate();
                break;
            // The title only expands the form, unlocking its inputs and marking the model open;
            // collapsing happens on save.
            case R.id.activity_vehicle_title_ll:
                if (allInfoLayout.getVisibility() == GONE) {
                    vehiclePrice.setEnabled(true);
                    selectLayout.setEnabled(true);
                    selectText.setEnabled(true);
                    allInfoLayout.setVisibility(VISIBLE);
                    vehicleType.setOpen("1");
                }
                break;
            case R.id.number_of_periods_select_ll:
                showPeriodsDialog();
                break;
            // Cancel brings back the last saved values. A model with no saved price (or a null
            // model) just clears the price, which makes the price watcher zero every derived
            // field.
            case R.id.cancel_vehicle_form_tv:
                if (vehicleType == null) {
                    vehiclePrice.setText("");
                } else if (vehicleType.getPrice() != null) {
                    // Setting the price first fires its watcher against the old down payment and
                    // periods. The fields set next fire their own watchers again, so the final
                    // figures reflect the restored values.
                    vehiclePrice.setText(vehicleType.getPrice());
                    if (vehicleType.getStockName() != null) {
                        selectText.setText(vehicleType.getStockName());
                    } else {
                        selectText.setText("");
                    }
                    if (vehicleType.getDownPayment() != null) {
                        downPaymentPrice.setText(vehicleType.getDownPayment());
                    }else {
                        downPaymentPrice.setText("0.0");
                    }
                    if (vehicleType.getPeriods() != null) {
                        periodsText.setText(vehicleType.getPeriods());
                    } else {
                        // Missing values fall back to a "0.0" down payment and 12 periods.
                        periodsText.setText("12");
                    }
                    // The loan and rate must be in place before the merchant share is set, because
                    // the share's watcher derives its amounts from them.
                    recalculate();
                    if (vehicleType.getBusinessDiscountRate() != null) {
                        merchantBearProportion.setText(vehicleType.getBusinessDiscountRate());
                    } else {
                        merchantBearProportion.setText("0");
                    }
                } else {
                    vehiclePrice.setText("");
                }
                break;
            // Deleting is left wholly to the host; without a callback the click does nothing.
            case R.id.delete_vehicle_form_tv:
                if (callback != null) {
                    callback.onDelete(this);
                }
                break;
            case R.id.add_vehicle_form_tv:
                // Save requires price, vehicle, down payment and merchant share to be filled in,
                // price and down payment as numbers; the period count is not checked here.
                if (!CommonUtils.isValidNumber(vehiclePrice.getText().toString()) || selectText.getText().toString().equals("")
                        || !CommonUtils.isValidNumber(downPaymentPrice.getText().toString()) || merchantBearProportion.getText().toString().equals("")) {
                    ToastUtils.show(context, "活动车型信息填写不完全，无法保存");
                } else {
                    // Saving stores the model first, then collapses the form and locks price and
                    // vehicle until the title is tapped again.
                    saveVehicleForm();
                    allInfoLayout.setVisibility(GONE);
                    vehiclePrice.setEnabled(false);
                    selectLayout.setEnabled(false);
                    selectText.setEnabled(false);
                }
                break;

        }
    }

    /**
     * Host receiver for vehicle-pick and delete requests; while it is null those clicks are
     * ignored.
     */
    public void setCallback(VehicleInfoDetailCallback callback) {
        this.callback = callback;
    }

    public interface VehicleInfoDetailCallback {
        void onSelect(VehicleInfoDetailEditorView selectView);

        void onDelete(VehicleInfoDetailEditorView detailEditorView);
    }

    public ApplicationDiscountVehicleType getApplicationDiscountVehicleType() {
        return vehicleType;
    }

    public void setApplicationDiscountVehicleType(ApplicationDiscountVehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * 选择期数
     */
    private void showPeriodsDialog() {
        // The dialog is not expanded and can be cancelled. Its three buttons carry the same ids
        // onClick checks, and this view listens to them, so a pick is handled like any other click
        // here.
        ViewHolder holder = new ViewHolder(R.layout.item_select_periods_view);
        periodsDialog = DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setExpanded(false)
                .setCancelable(true)
                .create();
        View view = holder.getInflatedView();
        view.findViewById(R.id.six_periods_tv).setOnClickListener(this);
        view.findViewById(R.id.twelve_periods_tv).setOnClickListener(this);
        view.findViewById(R.id.twenty_four_periods_tv).setOnClickListener(this);
        periodsDialog.show();
    }

    /**
     * Copies every shown value into the model as text, so the model keeps the figures exactly as
     * displayed.
     */
    private void saveVehicleForm() {
        vehicleType.setPrice(vehiclePrice.getText().toString());//车辆售价
        vehicleType.setStockName(selectText.getText().toString());//活动车型
        // The stock id is read from selectText's tag, so that tag must hold the id whenever a
        // vehicle is shown; a null tag throws here.
        vehicleType.setStockId(selectText.getTag().toString());//活动车型
        vehicleType.setDownPayment(downPaymentPrice.getText().toString());//首付
        vehicleType.setLoanAmount(loanPrice.getText().toString());//贷款金额
        vehicleType.setPeriods(periodsText.getText().toString());//期数
        vehicleType.setInterestRate(interestRateText.getText().toString());//利率
        vehicleType.setGrossInterestRate(totalInterestRateText.getText().toString());//总利率
        vehicleType.setBusinessDiscountAmount(merchantBearPriceText.getText().toString());//商家承担
        vehicleType.setBusinessDiscountRate(merchantBearProportion.getText().toString());//商家承担比例
        vehicleType.setInterestRatio(interestProportionText.getText().toString());//利率占比
        vehicleType.setInterestAmount(interestPriceText.getText().toString());//利息金额
        vehicleType.setServicechargeRatio(serviceProportionText.getText().toString());//服务费比例
        vehicleType.setServicechargeAmount(servicePriceText.getText().toString());//服务费
        vehicleType.setGps(gpsInfoText.getText().toString());//GPS
        vehicleType.setCyvemexSpree(giftPackageText.getText().toString());//礼包
        vehicleType.setHandlingCharge(orderSheetPriceText.getText().toString());//单子费用
        // Monthly payment is loan ÷ periods with no interest added, e.g. 30000 / 12 = 2500.0.
        vehicleType.setMonthlySupply(String.valueOf(Double.valueOf(loanPrice.getText().toString())/Double.valueOf(periodsText.getText().toString())));//月供
        // The model is marked closed ("0"), matching the form collapsing right after save.
        vehicleType.setOpen("0");
    }
}
