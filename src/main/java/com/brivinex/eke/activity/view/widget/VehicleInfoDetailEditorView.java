/*
 * An expandable form for one vehicle of an activity. The user enters a price, picks a vehicle
 * through the callback, types a down payment, chooses 6, 12 or 24 periods from a dialog and enters
 * a merchant share, and the view writes the derived loan and fee figures into text views. Text
 * watchers chain the work: price and down payment produce the loan and rate texts, which then
 * re-set the merchant share text so its watcher recomputes the interest figures. Saving copies
 * every text into the held ApplicationDiscountVehicleType and collapses the form, and cancelling
 * writes the saved values back into the fields.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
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
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.ToastUtils;

/**
 * 活动车型编辑控件<br>
 *
 */
public class    VehicleInfoDetailEditorView extends LinearLayout implements View.OnClickListener {
    /**
     * Hooks supplied by the host. onDelete fires from the delete button, and onSelect fires from
     * the vehicle row or its text; either is skipped when no callback is set.
     */
    public interface VehicleActionCallback {
        void onDelete(VehicleInfoDetailEditorView editorView);

        void onSelect(VehicleInfoDetailEditorView editorView);
    }

    private LinearLayout titleLayout;
    private TextView titleLabel;

    private ImageView checkAllImage;
    private EditText priceEdit;
    private LinearLayout allInfoLayout;

    private LinearLayout vehicleSelectLayout;
    private TextView vehicleSelectText;
    private EditText downPaymentEdit;
    private TextView  loanPriceText;

    private LinearLayout periodsSelectLayout;
    private TextView periodsText;
    private TextView interestRateText;
    private TextView totalInterestRateText;

    private TextView merchantBearPriceText;
    private EditText merchantBearProportionEdit;
    private TextView  interestProportionText;
    private TextView  interestPriceText;
    private TextView  serviceProportionText;
    private TextView servicePriceText;
    private TextView gpsInfoText;
    private TextView cyvemexPackageText;
    private TextView orderSheetPriceText;

    private TextView cancelFormText;
    private TextView addFormText;
    private TextView deleteFormText;

    /**
     * Kept for building the periods dialog and showing toasts.
     */
    private Context context;

    /**
     * The open periods dialog, or null once a period option has dismissed it.
     */
    private com.orhanobut.dialogplus.DialogPlus periodsDialog;
    /**
     * The model that save writes into and cancel reads from. Its open flag is "1" while the
     * details are shown and "0" once they are collapsed.
     */
    private ApplicationDiscountVehicleType vehicleType;

    private VehicleActionCallback callback;

    public VehicleInfoDetailEditorView(Context context) {
        super(context);
        this.context = context;
    }

    public VehicleInfoDetailEditorView(Context context, @android.support.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A fresh model is created at inflation, so save and cancel have an object to use even if
        // the host never supplies one.
        vehicleType = new ApplicationDiscountVehicleType();

        titleLayout = (LinearLayout) findViewById(R.id.activity_vehicle_title_ll);
        titleLayout.setOnClickListener(this);
        titleLabel = (TextView) findViewById(R.id.activity_vehicle_title_label);
        checkAllImage = (ImageView) findViewById(R.id.check_all_iv);
        priceEdit = (EditText) findViewById(R.id.vehicle_price_tv);
        allInfoLayout = (LinearLayout) findViewById(R.id.all_info_ll);
        vehicleSelectLayout = (LinearLayout) findViewById(R.id.activity_vehicle_select_ll);
        vehicleSelectLayout.setOnClickListener(this);
        vehicleSelectText = (TextView) findViewById(R.id.activity_vehicle_select_tv);
        vehicleSelectText.setOnClickListener(this);
        downPaymentEdit = (EditText) findViewById(R.id.down_payments_price_tv);
        loanPriceText = (TextView) findViewById(R.id.loan_price_tv);
        periodsSelectLayout = (LinearLayout) findViewById(R.id.number_of_periods_select_ll);
        periodsSelectLayout.setOnClickListener(this);
        periodsText = (TextView) findViewById(R.id.number_of_periods_select_tv);
        interestRateText = (TextView) findViewById(R.id.interest_rate_tv);
        totalInterestRateText = (TextView) findViewById(R.id.total_interest_rate_tv);
        merchantBearPriceText = (TextView) findViewById(R.id.merchant_bear_price_tv);
        merchantBearProportionEdit = (EditText) findViewById(R.id.merchant_bear_proportion_tv);
        interestProportionText = (TextView) findViewById(R.id.interest_proportion_tv);
        interestPriceText = (TextView) findViewById(R.id.interest_price_tv);
        serviceProportionText = (TextView) findViewById(R.id.service_proportion_tv);
        servicePriceText = (TextView) findViewById(R.id.service_price_tv);
        gpsInfoText = (TextView) findViewById(R.id.gps_info_tv);
        cyvemexPackageText = (TextView) findViewById(R.id.cyvemex_package_tv);
        orderSheetPriceText = (TextView) findViewById(R.id.order_sheet_price_tv);
        cancelFormText = (TextView) findViewById(R.id.cancel_vehicle_form_tv);
        cancelFormText.setOnClickListener(this);
        addFormText = (TextView) findViewById(R.id.add_vehicle_form_tv);
        addFormText.setOnClickListener(this);
        deleteFormText = (TextView) findViewById(R.id.delete_vehicle_form_tv);
        deleteFormText.setOnClickListener(this);

        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied price resets every derived text to zero. Setting the down payment and
                // merchant share here also fires their watchers.
                if(priceEdit.getText().toString().equals("")){
                    downPaymentEdit.setText("0.0");
                    loanPriceText.setText("0.0");
                    interestRateText.setText("0");
                    totalInterestRateText.setText("0.0");
                    merchantBearPriceText.setText("0.0");
                    merchantBearProportionEdit.setText("0");
                    interestProportionText.setText("0");
                    interestPriceText.setText("0.0");
                    serviceProportionText.setText("0");
                    servicePriceText.setText("0.0");
                    gpsInfoText.setText("0.0");
                    orderSheetPriceText.setText("0.0");
                    cyvemexPackageText.setText("0.0");
                }else if(downPaymentEdit.getText().toString() != null){
                    updateLoanDetails();
                }
            }
        });

        downPaymentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The empty text is replaced by "0". That setText re-enters this watcher once with
                // a non-empty value, so it does not repeat.
                if (downPaymentEdit.getText().toString().equals(""))
                    downPaymentEdit.setText("0");
                // Price and down payment are worked on only once both are numbers, so partial input
                // such as a lone "." waits for the rest. The period must parse as a number, and the
                // loan text is read back, so formatDecimal output must stay parseable.
                if (CommonUtils.isValidNumber(priceEdit.getText().toString()) && CommonUtils.isValidNumber(downPaymentEdit.getText().toString())) {
                    loanPriceText.setText(CommonUtils.formatDecimal(Double.valueOf(priceEdit.getText().toString()) - Double.valueOf(downPaymentEdit.getText().toString())));
                    // Above 10000, the rate equals the period count, with a 3% service fee, GPS
                    // 298 and order fee 100. Loan 30000 on 12 periods gives rate 12, total 3600.0
                    // and service 900.0.
                    if (Double.valueOf(loanPriceText.getText().toString()) > 10000.0) {
                        interestRateText.setText(periodsText.getText().toString());
                        totalInterestRateText.setText(String.valueOf(Double.valueOf(loanPriceText.getText().toString()) * Double.valueOf(periodsText.getText().toString()) / 100));
                        serviceProportionText.setText("3");
                        servicePriceText.setText(String.valueOf(Double.valueOf(loanPriceText.getText().toString()) * 0.03));
                        gpsInfoText.setText("298");
                        cyvemexPackageText.setText("0");
                        orderSheetPriceText.setText("100");
                    } else {
                        // At or below 10000, the rate is periods × 1.5 and only a 300 package is
                        // charged. Loan 8000 on 12 periods gives rate 18.0 and total 1440.0.
                        interestRateText.setText(String.valueOf(Double.valueOf(periodsText.getText().toString()) * 1.5));
                        totalInterestRateText.setText(String.valueOf(Double.valueOf(loanPriceText.getText().toString()) * Double.valueOf(periodsText.getText().toString()) * 0.015));
                        serviceProportionText.setText("0");
                        servicePriceText.setText("0");
                        gpsInfoText.setText("0");
                        cyvemexPackageText.setText("300");
                        orderSheetPriceText.setText("0");
                    }
                    // The merchant share's figures rest on this loan and rate, so its watcher
                    // works them out again.
                    merchantBearProportionEdit.setText(merchantBearProportionEdit.getText().toString());
                }
            }
        });

        merchantBearProportionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This reads the loan and rate texts, so it waits until the loan (and with it the
                // rate) has been worked out. Loan 30000, rate 12 and proportion 2 give a merchant
                // share of 600, interest proportion 10.0 and interest amount 3000.0.
                if(CommonUtils.isValidNumber(merchantBearProportionEdit.getText().toString()) && loanPriceText.length() > 0){
                    merchantBearPriceText.setText(CommonUtils.formatDecimal(Double.valueOf(loanPriceText.getText().toString()) * Double.valueOf(merchantBearProportionEdit.getText().toString())/100));
                    interestProportionText.setText(String.valueOf(Double.valueOf(interestRateText.getText().toString()) - Double.valueOf(merchantBearProportionEdit.getText().toString())));
                    interestPriceText.setText(String.valueOf(Double.valueOf(loanPriceText.getText().toString()) * Double.valueOf(interestProportionText.getText().toString())/100));
                }
            }
        });

        // The starting enabled state and open flag follow the details section's visibility as
        // inflated from the layout.
        if (allInfoLayout.getVisibility() == View.GONE) {
            priceEdit.setEnabled(false);
            vehicleSelectLayout.setEnabled(false);
            vehicleSelectText.setEnabled(false);
            vehicleType.setOpen("0");
        } else {
            priceEdit.setEnabled(true);
            vehicleSelectLayout.setEnabled(true);
            vehicleSelectText.setEnabled(true);
            vehicleType.setOpen("1");
        }
    }

    /**
     * The down-payment watcher's calculation, run when the price, the period or the restored
     * values change. Nothing happens until price and down payment are both numbers. The last step
     * re-sets the merchant share so its figures follow the new loan and rate.
     */
    private void updateLoanDetails() {
        if (CommonUtils.isValidNumber(priceEdit.getText().toString()) && CommonUtils.isValidNumber(downPaymentEdit.getText().toString())) {
            loanPriceText.setText(CommonUtils.formatDecimal(Double.valueOf(priceEdit.getText().toString()) - Double.valueOf(downPaymentEdit.getText().toString())));
            if (Double.valueOf(loanPriceText.getText().toString()) > 10000.0) {
                interestRateText.setText(periodsText.getText().toString());
                totalInterestRateText.setText(String.valueOf(Double.valueOf(loanPriceText.getText().toString()) * Double.valueOf(periodsText.getText().toString()) / 100));
                serviceProportionText.setText("3");
                servicePriceText.setText(String.valueOf(Double.valueOf(loanPriceText.getText().toString()) * 0.03));
                gpsInfoText.setText("298");
                cyvemexPackageText.setText("0");
                orderSheetPriceText.setText("100");
            } else {
                interestRateText.setText(String.valueOf(Double.valueOf(periodsText.getText().toString()) * 1.5));
                totalInterestRateText.setText(String.valueOf(Double.valueOf(loanPriceText.getText().toString()) * Double.valueOf(periodsText.getText().toString()) * 0.015));
                serviceProportionText.setText("0");
                servicePriceText.setText("0");
                gpsInfoText.setText("0");
                cyvemexPackageText.setText("300");
                orderSheetPriceText.setText("0");
            }
            merchantBearProportionEdit.setText(merchantBearProportionEdit.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The title only expands the form; it collapses again only through a successful save.
            case R.id.activity_vehicle_title_ll:
                if (allInfoLayout.getVisibility() == View.GONE) {
                    priceEdit.setEnabled(true);
                    vehicleSelectLayout.setEnabled(true);
                    vehicleSelectText.setEnabled(true);
                    allInfoLayout.setVisibility(VISIBLE);
                    vehicleType.setOpen("1");
                }
                break;

            case R.id.activity_vehicle_select_ll:
            case R.id.activity_vehicle_select_tv:
                if (callback != null)
                    callback.onSelect(this);
                break;

            case R.id.number_of_periods_select_ll:
                showPeriodsDialog();
                break;

            case R.id.cancel_vehicle_form_tv:
                // This only holds after setApplicationDiscountVehicleType(null). Clearing the
                // price then makes the price watcher zero the derived texts.
                if (vehicleType == null) {
                    priceEdit.setText("");
                    break;
                }
                // A model with a price restores each field, using defaults of "0.0" down payment,
                // 12 periods and "0" share where values are missing. A model with no price only
                // clears the price text.
                if (vehicleType.getPrice() != null) {
                    priceEdit.setText(vehicleType.getPrice());
                    if (vehicleType.getStockName() != null)
                        vehicleSelectText.setText(vehicleType.getStockName());
                    else vehicleSelectText.setText("");
                    // The tag holds the stock id; saveVehicleInfo reads it back.
                    vehicleSelectText.setTag(vehicleType.getStockId());
                    if (vehicleType.getDownPayment() != null)
                        downPaymentEdit.setText(vehicleType.getDownPayment());
                    else
                        downPaymentEdit.setText("0.0");
                    if (vehicleType.getPeriods() != null)
                        periodsText.setText(vehicleType.getPeriods());
                    else
                        periodsText.setText("12");
                    // periodsText has no watcher, so the restored period only affects the figures
                    // through this explicit call. It runs before the share is restored, so the
                    // share's watcher works on the restored loan and rate.
                    updateLoanDetails();
                    if (vehicleType.getBusinessDiscountRate() != null)
                        merchantBearProportionEdit.setText(vehicleType.getBusinessDiscountRate());
                    else
                        merchantBearProportionEdit.setText("0");
                } else {
                    priceEdit.setText("");
                }
                break;
            case R.id.delete_vehicle_form_tv:
                if (callback != null)
                    callback.onDelete(this);
                break;
            case R.id.add_vehicle_form_tv:
                // All four inputs must be filled in, price and down payment as numbers, before
                // saving; a save then collapses and locks the form.
                if (CommonUtils.isValidNumber(priceEdit.getText().toString()) && !vehicleSelectText.getText().toString().equals("") && CommonUtils.isValidNumber(downPaymentEdit.getText().toString()) && !merchantBearProportionEdit.getText().toString().equals("")) {
                    saveVehicleInfo();
                    allInfoLayout.setVisibility(View.GONE);
                    priceEdit.setEnabled(false);
                    vehicleSelectLayout.setEnabled(false);
                    vehicleSelectText.setEnabled(false);
                }else{
                    ToastUtils.showToast(context, "活动车型信息填写不完全，无法保存");
                }
                break;

            case R.id.six_periods_tv:
                // Each period option closes the dialog and clears the reference, then sets the
                // count and recalculates.
                if (periodsDialog != null) {
                    periodsDialog.dismiss();
                    periodsDialog = null;
                }
                periodsText.setText("6");
                updateLoanDetails();
                break;
            case R.id.twelve_periods_tv:
                if (periodsDialog != null) {
                    periodsDialog.dismiss();
                    periodsDialog = null;
                }
                periodsText.setText("12");
                updateLoanDetails();
                break;
            case R.id.twenty_four_periods_tv:
                if (periodsDialog != null) {
                    periodsDialog.dismiss();
                    periodsDialog = null;
                }
                periodsText.setText("24");
                updateLoanDetails();
            // The 24-period case has no break and continues into default, which only breaks.
            default:
                break;
        }
    }


    public void setCallback(VehicleActionCallback callback) {
        this.callback = callback;
    }

    public ApplicationDiscountVehicleType getApplicationDiscountVehicleType() {
        return vehicleType;
    }

    /**
     * Replacing the model changes what cancel restores and what save writes into; the form texts
     * are left as they are.
     */
    public void setApplicationDiscountVehicleType(ApplicationDiscountVehicleType type) {
        vehicleType = type;
    }

    private void showPeriodsDialog() {
        // A new cancellable, non-expanded dialog is built on each tap. Its three options send
        // their clicks back to onClick, where their ids select the period.
        com.orhanobut.dialogplus.ViewHolder viewHolder = new com.orhanobut.dialogplus.ViewHolder(R.layout.item_select_periods_view);
        periodsDialog = com.orhanobut.dialogplus.DialogPlus.newDialog(context)
                .setContentHolder(viewHolder)
                .setExpanded(false)
                .setCancelable(true)
                .create();
        View root = viewHolder.getInflatedView();
        root.findViewById(R.id.six_periods_tv).setOnClickListener(this);
        root.findViewById(R.id.twelve_periods_tv).setOnClickListener(this);
        root.findViewById(R.id.twenty_four_periods_tv).setOnClickListener(this);
        periodsDialog.show();
    }

    /**
     * Copies each form text into the model as a string and marks it collapsed. Monthly supply is
     * loan divided by periods, for example 30000 over 12 periods gives 2500.0.
     */
    private void saveVehicleInfo() {
        vehicleType.setPrice(priceEdit.getText().toString());
        vehicleType.setStockName(vehicleSelectText.getText().toString());
        vehicleType.setStockId(vehicleSelectText.getTag().toString());
        vehicleType.setDownPayment(downPaymentEdit.getText().toString());
        vehicleType.setLoanAmount(loanPriceText.getText().toString());
        vehicleType.setPeriods(periodsText.getText().toString());
        vehicleType.setInterestRate(interestRateText.getText().toString());
        vehicleType.setGrossInterestRate(totalInterestRateText.getText().toString());
        vehicleType.setBusinessDiscountAmount(merchantBearPriceText.getText().toString());
        vehicleType.setBusinessDiscountRate(merchantBearProportionEdit.getText().toString());
        vehicleType.setInterestRatio(interestProportionText.getText().toString());
        vehicleType.setInterestAmount(interestPriceText.getText().toString());
        vehicleType.setServicechargeRatio(serviceProportionText.getText().toString());
        vehicleType.setServicechargeAmount(servicePriceText.getText().toString());
        vehicleType.setGps(gpsInfoText.getText().toString());
        vehicleType.setCyvemexSpree(cyvemexPackageText.getText().toString());
        vehicleType.setHandlingCharge(orderSheetPriceText.getText().toString());
        vehicleType.setMonthlySupply(String.valueOf(Double.valueOf(loanPriceText.getText().toString())/Double.valueOf(periodsText.getText().toString())));
        vehicleType.setOpen("0");
    }
}
