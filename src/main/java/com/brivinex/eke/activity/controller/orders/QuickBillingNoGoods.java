/*
 * Provides an amount-entry screen where the price field shows "0.00" as a placeholder. The field
 * clears the placeholder when it gains focus and restores it when it loses focus empty. A text
 * watcher recolours the price and its label on every change: black while the field is empty or
 * holds the placeholder, and the dominant colour once a real amount is typed.
 */
package com.brivinex.eke.activity.controller.orders;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuickBillingNoGoods extends NpcBaseHttpEventDispatchFragment<com.brivinex.eke.activity.app.GuideAppLike> implements View.OnClickListener {


    /**
     * The placeholder, compared against the trimmed field text both by the focus listener and by
     * updatePriceColors.
     */
    private String defaultPrice = "0.00";
    private EditText priceEditText;
    private TextView priceIdentifyView, priceSubmitView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quick_billing_no_goods;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        priceIdentifyView = findView(R.id.price_identify);
        priceEditText = findView(R.id.price_edit_text);
        priceSubmitView = findView(R.id.price_submit_text);
    }

    @Override
    protected void initData() {
        priceSubmitView.setOnClickListener(this);
        // Attached before the initial setText below, so setting the placeholder already runs a
        // colour update through the watcher.
        priceEditText.addTextChangedListener(new PriceTextWatcher());
        priceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final String content = priceEditText.getText().toString().trim();
                if (hasFocus) {
                    // Only an exact "0.00" is cleared; text such as "0.0" or "00.00" is kept.
                    if (defaultPrice.equals(content)) {
                        priceEditText.setText("");
                    }
                } else {
                    // Text that is empty after trimming, such as a few spaces, is replaced with
                    // the placeholder.
                    if (TextUtils.isEmpty(content)) {
                        priceEditText.setText(defaultPrice);
                    }
                }
            }
        });
        priceEditText.setText(defaultPrice);
        updatePriceColors();
    }

    private void updatePriceColors() {
        String price = priceEditText.getText().toString().trim();
        // For example, "" and "0.00" both stay black, while "12.5" switches to the dominant
        // colour.
        if (TextUtils.isEmpty(price) || defaultPrice.equals(price)) {
            priceIdentifyView.setTextColor(getResources().getColor(R.color.black_a));
            priceEditText.setTextColor(getResources().getColor(R.color.black_a));
        } else {
            priceIdentifyView.setTextColor(getResources().getColor(R.color.dominant_color));
            priceEditText.setTextColor(getResources().getColor(R.color.dominant_color));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Every response goes to the base class first, and this method returns true whatever that
        // call returns.
        if (super.onReceiveHttpResponseEvent(message)) {

        }
        return true;
    }

    /**
     * Only onTextChanged does work; it recolours the field on each edit, including the
     * programmatic setText calls made by the focus listener.
     */
    public class PriceTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updatePriceColors();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
