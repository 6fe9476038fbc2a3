/*
 * Lets staff enter an 11-digit phone number to look up goods for pick-up, or switch to the pick-up
 * code screen. The field accepts digits only, and the title bar's right "next" text is enabled
 * only while the trimmed input has exactly 11 characters. Confirming on the keyboard runs through
 * the same onClick path. A valid number is handed to PickGoodsDetailFragment under "data", and
 * this fragment is then closed.
 */
package com.brivinex.eke.activity.view.fragment.PickUpGoods;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.business.PickUpGoodsControlActivity;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.view.fragment.BaseTitleMultiFragment;
import com.cyvemex.activity.R;

public class PickGoodsByPhoneFragment extends BaseTitleMultiFragment<GuideAppLike>{

    private TextView pickByPhoneTextView;
    private TextView pickByCodeTextView;
    private EditText phoneEditText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pick_goods_by_phone;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        pickByPhoneTextView = (TextView) findViewById(R.id.pick_by_phone_text_view);
        pickByCodeTextView = (TextView) findViewById(R.id.pick_by_code_text_view);
        phoneEditText = (EditText) findViewById(R.id.phone_edit_text);
    }

    @Override
    protected void initListeners() {
        // The next action starts disabled and is enabled by the text watcher below once the number
        // has the right length.
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setTextColor(getResources().getColorStateList(R.color.selected_white));
        rightTextView.setText(R.string.next);
        rightTextView.setOnClickListener(this);
        rightTextView.setEnabled(false);
        pickByPhoneTextView.setOnClickListener(this);
        // Marks the phone tab as the selected one; clicking it matches no case in onClick.
        pickByPhoneTextView.setSelected(true);
        pickByCodeTextView.setOnClickListener(this);

        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard Done action reuses the next-button path, so the length check in
                // onClick still applies. Other actions return false and are left to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    onClick(rightTextView);
                    handled = true;
                }
                return handled;
            }
        });
        // Limiting keys to the ten digits keeps spaces and symbols out of the field, so the trim
        // in the watcher and the plain length in onClick measure the same text.
        phoneEditText.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER;
            }
        });
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing the eleventh digit enables and selects the next text, and
                // deleting one disables it again.
                if (s.toString().trim().length() == 11) {
                    rightTextView.setEnabled(true);
                    rightTextView.setSelected(true);
                } else {
                    rightTextView.setEnabled(false);
                    rightTextView.setSelected(false);
                }
            }
        });

        // The soft keyboard is requested 500 ms later instead of at once during setup.
        phoneEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(phoneEditText);
            }
        }, 500);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                finishCurrentFragment();
                break;
            case R.id.right_text_view:
            case R.id.next_button:
                String value = phoneEditText.getText().toString();
                // The length is checked again because this path is also reached from the keyboard
                // Done action, which the disabled state does not block.
                if (TextUtils.isEmpty(value) || value.length() != 11) {
                    ToastUtils.showToast(context, "请输入正确的手机号码！");
                } else {
                    hideKeyboard();
                    // The phone number goes to the detail fragment as the "data" extra before this
                    // fragment is closed.
                    Intent intent = new Intent(context, PickGoodsDetailFragment.class);
                    intent.putExtra("data", value);
                    startFragment(intent);
                    finishCurrentFragment();
                }
                break;
            case R.id.pick_by_code_text_view:
                // The code entry opens in a new PickUpGoodsControlActivity, which is given the
                // class name of the fragment to host under "MULTI_FRAGMENT_CLASS_NAME".
                Intent intent1 = new Intent(context, PickUpGoodsControlActivity.class);
                intent1.putExtra("MULTI_FRAGMENT_CLASS_NAME", PickUpCodeFragment.class.getName());
                startActivity(intent1);
                break;
        }
    }
}
