/*
 * Builds one horizontal row in code: a fixed-width name label, a numeric input that fills the
 * remaining width, a unit label and a divide action. setStoreQuotaSetting binds a
 * QuotaSettingBean; its name and unit are shown, and getCodeTag returns its code. Focus on the
 * input and taps on the divide action are reported to the TargetClickListener, and the divide
 * callback carries the bound bean and this row.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.QuotaSettingBean;

/**
 * 添加门店目标时的一条子指标: 指标名称、总数输入框、单位和"手动拆分"按钮.
 * 子控件由本类自己创建, 布局文件中只需声明本控件.
 */
public class SubTargetItemView extends LinearLayout {

    /**
     * Both callbacks are skipped while no listener is set.
     */
    public interface TargetClickListener {
        /**
         * 总数输入框获得焦点
         */
        void onTotalEditFocused();

        /**
         * 点击手动拆分
         */
        void onDivideClicked(QuotaSettingBean bean, SubTargetItemView itemView);
    }

    private TextView nameTextView;
    private EditText totalEditText;
    private TextView unitTextView;
    private TextView divideTextView;
    /**
     * Bound bean, null until setStoreQuotaSetting; onDivideClicked receives it, so a tap before
     * binding passes null.
     */
    private QuotaSettingBean storeQuotaSetting;
    private TargetClickListener targetClickListener;

    public SubTargetItemView(Context context) {
        super(context);
        initView();
    }

    public SubTargetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(16), dp(6), dp(16), dp(6));
        nameTextView = new TextView(getContext());
        nameTextView.setTextColor(0xFF333333);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A fixed 96dp width makes the inputs line up when several rows are stacked.
        addView(nameTextView, new LayoutParams(dp(96), LayoutParams.WRAP_CONTENT));
        totalEditText = new EditText(getContext());
        // Number class only, so the keyboard offers digits; the value is still read back as a
        // string.
        totalEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        totalEditText.setSingleLine(true);
        totalEditText.setHint("请输入");
        totalEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(totalEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        unitTextView = new TextView(getContext());
        unitTextView.setTextColor(0xFF666666);
        unitTextView.setPadding(dp(4), 0, dp(8), 0);
        addView(unitTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        divideTextView = new TextView(getContext());
        divideTextView.setText("手动拆分");
        divideTextView.setTextColor(0xFFFF5A5F);
        divideTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(divideTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Fires only when focus is gained, not when it is lost.
        totalEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && targetClickListener != null) {
                    targetClickListener.onTotalEditFocused();
                }
            }
        });
        divideTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetClickListener != null) {
                    targetClickListener.onDivideClicked(storeQuotaSetting, SubTargetItemView.this);
                }
            }
        });
    }

    public QuotaSettingBean getStoreQuotaSetting() {
        return storeQuotaSetting;
    }

    public void setStoreQuotaSetting(QuotaSettingBean storeQuotaSetting) {
        this.storeQuotaSetting = storeQuotaSetting;
        // A null bean is stored but leaves the previous name and unit text on screen.
        if (storeQuotaSetting != null) {
            nameTextView.setText(storeQuotaSetting.getSettingName());
            unitTextView.setText(storeQuotaSetting.getUnit());
        }
    }

    /**
     * @return 指标编码
     */
    public String getCodeTag() {
        // Null when no bean is bound.
        return storeQuotaSetting != null ? storeQuotaSetting.getSettingCode() : null;
    }

    public EditText getTotalEditText() {
        return totalEditText;
    }

    public String getTotalString() {
        // Trimmed, so an input of only spaces reads as an empty string.
        return totalEditText.getText().toString().trim();
    }

    public void setTotalString(String totalString) {
        totalEditText.setText(totalString);
    }

    public void setTargetClickListener(TargetClickListener targetClickListener) {
        this.targetClickListener = targetClickListener;
    }
}
