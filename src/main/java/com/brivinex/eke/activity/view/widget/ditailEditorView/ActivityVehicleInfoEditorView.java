/*
 * A form row for one activity vehicle that keeps an ApplicationDiscountVehicleType in step with
 * its inputs as the user edits. The subsidy and sale-quantity watchers and the three period
 * buttons write straight into that model. Vehicle choice, adding a plan and deleting the row are
 * handed to the host through ActivityVehicleInfoCallback, with this row as the argument. The host
 * fills in the chosen vehicle with setPackInfo and reads the result with
 * getApplicationDiscountVehicleType. All child views are looked up in onFinishInflate, so the row
 * must be inflated from a layout holding those ids before any other method is called.
 */
package com.brivinex.eke.activity.view.widget.ditailEditorView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.ApplicationDiscountVehicleType;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.cyvemex.activity.R;

/**
 * 活动车型设置
 */

public class ActivityVehicleInfoEditorView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private LinearLayout selectLayout;//车型选择
    private TextView selectText;
    private EditText subsidyMoney;//厂商补贴
    private EditText saleQuantity;//销售数量
    private RadioButton sixPeriods;//6期
    private RadioButton twelvePeriods;//12期
    private RadioButton twentyFourPeriods;//24期
    private TextView addPlanText;
    private TextView deleteInfoText;
    private ActivityVehicleInfoCallback callback;
    /**
     * Model this row edits. The watchers and click handlers read this field each time they fire,
     * so after setApplicationDiscountVehicleType they write into the new object.
     */
    private ApplicationDiscountVehicleType vehicleType;//申请优惠车型

    public ActivityVehicleInfoEditorView(Context context) {
        super(context);
        this.context = context;
    }

    public ActivityVehicleInfoEditorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each inflated row starts with its own empty model, so rows never share state unless the
        // host swaps models in.
        vehicleType = new ApplicationDiscountVehicleType();
        selectLayout = (LinearLayout) findViewById(R.id.activity_vehicle_select_ll);
        selectText = (TextView) findViewById(R.id.activity_vehicle_select_tv);
        subsidyMoney = (EditText) findViewById(R.id.subsidy_money_et);
        saleQuantity = (EditText) findViewById(R.id.sell_vehicle_number_et);
        sixPeriods = (RadioButton) findViewById(R.id.six_periods_tv);
        twelvePeriods = (RadioButton) findViewById(R.id.twelve_periods_tv);
        twentyFourPeriods = (RadioButton) findViewById(R.id.twenty_four_periods_tv);
        addPlanText = (TextView) findViewById(R.id.add_vehicle_plan_tv);
        deleteInfoText = (TextView) findViewById(R.id.delete_vehicle_info_tv);
        // One listener, this view, serves every clickable child; onClick tells them apart by view
        // id.
        selectLayout.setOnClickListener(this);
        addPlanText.setOnClickListener(this);
        deleteInfoText.setOnClickListener(this);
        sixPeriods.setOnClickListener(this);
        twelvePeriods.setOnClickListener(this);
        twentyFourPeriods.setOnClickListener(this);
        subsidyMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field also clears the stored subsidy, so the model follows the text.
                if (s != null) {
                    vehicleType.setSubsidy(CommonUtils.safeString(subsidyMoney.getText().toString()));
                }
            }
        });
        saleQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // As with the subsidy, deleting all digits clears the sale quantity in the model.
                if (s != null) {
                    vehicleType.setSaleQuantity(CommonUtils.safeString(saleQuantity.getText().toString()));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Vehicle selection, add and delete only notify the host and are ignored while no callback
        // is set. The period buttons update the model directly.
        switch (v.getId()) {
            case R.id.activity_vehicle_select_ll:
            case R.id.activity_vehicle_select_tv:
                if (callback != null) {
                    callback.onSelect(this);
                }
                break;
            // Periods are stored as the strings "6", "12" or "24". They change only when one of
            // these buttons is clicked.
            case R.id.six_periods_tv:
                vehicleType.setPeriods("6");
                break;
            case R.id.twelve_periods_tv:
                vehicleType.setPeriods("12");
                break;
            case R.id.twenty_four_periods_tv:
                vehicleType.setPeriods("24");
                break;
            case R.id.add_vehicle_plan_tv:
                if (callback != null) {
                    callback.onAdd(this);
                }
                break;
            case R.id.delete_vehicle_info_tv:
                if (callback != null) {
                    callback.onDelete(this);
                }
                break;
        }
    }

    /**
     * Shows the stock's nickname and copies the stock's id (as a string) and nickname into the
     * model. pack and pack.getStock() must be non-null, and the row must already be inflated.
     */
    public void setPackInfo(ProductSkuListPack pack) {
        selectText.setText(CommonUtils.safeString(pack.getStock().getProductNick()));
        vehicleType.setStockId(String.valueOf(pack.getStock().getId()));
        vehicleType.setStockName(CommonUtils.safeString(pack.getStock().getProductNick()));
    }

    public void setCallback(ActivityVehicleInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host that owns the rows; each call passes the row that raised it, so one
     * handler can serve many rows.
     */
    public interface ActivityVehicleInfoCallback {
        void onSelect(ActivityVehicleInfoEditorView view);

        void onAdd(ActivityVehicleInfoEditorView view);

        void onDelete(ActivityVehicleInfoEditorView view);
    }

    public ApplicationDiscountVehicleType getApplicationDiscountVehicleType() {
        return vehicleType;
    }

    /**
     * Replaces the model without refreshing the views, so the fields keep showing what was typed
     * before.
     */
    public void setApplicationDiscountVehicleType(ApplicationDiscountVehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }
}
