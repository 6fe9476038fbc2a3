/*
 * Entry screen for coupon write-off by phone number, with a pair of views for phone mode and code
 * mode. Confirming a trimmed input of at least 11 characters opens CouponListOfPhoneFragment with
 * the input as the "phone" extra, which that fragment reads in initData. Choosing code mode
 * launches the scanner activity instead.
 */
package com.brivinex.eke.activity.view.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.ZxingCaptureActivity;
import com.fennonix.lib.manager.view.fragment.BaseMultiFragment;
import com.cyvemex.activity.R;

/**
 * 优惠券核销。(根据手机号码填写)
 */
public class CouponOfPhoneInputFragment extends BaseMultiFragment<GuideAppLike> implements View.OnClickListener {

    private EditText phoneEditText;
    private ImageView backImageView;
    private TextView rightTextView;
    private TextView writeByPhoneView, writeByCodeView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coupon_of_phone_input;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        phoneEditText = (EditText) findViewById(R.id.phone_edit_text);
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        rightTextView = (TextView) findViewById(R.id.right_text_view);
        writeByPhoneView = (TextView) findViewById(R.id.coupon_write_by_phone_text_view);
        writeByCodeView = (TextView) findViewById(R.id.coupon_write_by_code_text_view);
    }

    @Override
    protected void initListeners() {
        backImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        writeByCodeView.setOnClickListener(this);

        rightTextView.setText(R.string.sure);
        // Marks the phone view as the active mode; of the two mode views, only the code view gets
        // a click listener, and that listener leaves this screen.
        writeByPhoneView.setSelected(true);
        writeByCodeView.setSelected(false);
        // Shows the keyboard for the phone field 500 ms later, posted through a view's message
        // queue rather than directly during initListeners.
        writeByPhoneView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard(phoneEditText);
            }
        }, 500l);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.right_text_view:
                String input = phoneEditText.getText().toString().trim();
                // Uses the same acceptance rule as the list screen's search: an empty input or one
                // shorter than 11 characters shows an error on the field instead.
                if (!TextUtils.isEmpty(input) && input.length() >= 11) {
                    Intent intent = new Intent(getActivity(), CouponListOfPhoneFragment.class);
                    intent.putExtra("phone", input);
                    startFragmentForResult(intent, 0);
                } else {
                    phoneEditText.setError("请输入手机号码");
                }
                break;
            case R.id.coupon_write_by_code_text_view:
                // Hides the keyboard before leaving for the scanner; the extras and request code
                // 1046 are passed to ZxingCaptureActivity as given.
                hideKeyboard();
                Intent intent = new Intent(activity, ZxingCaptureActivity.class);
                intent.putExtra("type", 7);
                intent.putExtra("status", 3);
                startActivityForResult(intent, 1046);
                break;
            default:
                break;
        }
    }
}
