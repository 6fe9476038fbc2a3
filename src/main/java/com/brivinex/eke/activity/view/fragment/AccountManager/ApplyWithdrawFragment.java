/*
 * Runs the withdrawal-request screen. Setup asks the server for the withdrawable and under-review
 * amounts, and the input watcher trims what the user types into a money amount. Confirm sends the
 * trimmed text with the app token as a SALES_APP_WITHDRAW request. The response handler picks its
 * branch by action and skips any message the base class already consumed. A successful withdrawal
 * sets RESULT_OK on both the fragment and the host activity, resets MyAccountFragment's navigation
 * flag and closes the screen, while a successful amount query fills the two amount labels.
 */
package com.brivinex.eke.activity.view.fragment.AccountManager;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.AccountHttpAction;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class ApplyWithdrawFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {
    private EditText amountInput;
    private ImageView clearButton;
    private Button confirmButton;
    private TextView recordButton;

    private TextView availableAmountView;
    private TextView frozenAmountView;
    private TextView titleHintView;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_withdraw;
    }

    @Override
    protected void findViews(LayoutInflater inflater) {
        // Binds all seven widgets before setupViews runs, because setupViews adds listeners to
        // them and makes three of them visible.
        availableAmountView = findView(R.id.tv_has_review);
        frozenAmountView = findView(R.id.tv_reviewing);
        titleHintView = findView(R.id.tv_title_hint);
        amountInput = findView(R.id.ed_apply_money);
        clearButton = findView(R.id.ig_delete);
        confirmButton = findView(R.id.tv_confirm_apply);
        recordButton = findView(R.id.tv_apply_withdraw_record);

    }

    @Override
    protected void setupViews() {
        availableAmountView.setVisibility(View.VISIBLE);
        frozenAmountView.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);

        titleView.setText(R.string.apply_withdrawal);
        titleHintView.setText(R.string.apply_withdraw_money);
        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        // The watcher changes the field inside onTextChanged. Each setText calls the watcher
        // again, but that call sees text that is already trimmed and makes no further change.
        amountInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With a decimal point the fraction is cut to two digits, e.g. "123.456": the
                // point is at index 3 and len = 7 - 1 - 3 = 3 > 2, so the text becomes "123.45".
                if (s.toString().contains(".")) {
                    int len = s.length() - 1 - s.toString().indexOf(".");
                    if (len > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        amountInput.setText(s);
                        amountInput.setSelection(amountInput.getText().length());
                    }
                    // The integer part before the point is capped at eight digits and the fraction
                    // is kept, e.g. "123456789.5" becomes "12345678.5". s was reassigned above, so
                    // this check reads the already trimmed text.
                    String strInt = s.toString().substring(0, s.toString().indexOf("."));
                    if (strInt.length() > 8) {
                        s = s.toString().substring(0, 8) + s.toString().substring(s.toString().indexOf("."));
                        amountInput.setText(s);
                        amountInput.setSelection(amountInput.getText().length());
                    }
                } else {
                    // Without a point the whole number is capped at eight characters, e.g.
                    // "123456789" becomes "12345678".
                    if (s.toString().length() > 8) {
                        s = s.toString().subSequence(0, 8);
                        amountInput.setText(s);
                        amountInput.setSelection(amountInput.getText().length());
                    }
                }

                // A lone "." becomes "0.", and the cursor goes to index 2, just after the point.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    amountInput.setText(s);
                    // 光标移到小数点后边
                    amountInput.setSelection(2);
                }

                // A leading zero may only be followed by a point. "05" or "012" collapses to "0",
                // while "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountInput.setText(s.subSequence(0, 1));
                        // 光标移到第一个字符后面
                        amountInput.setSelection(1);
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the Done action hides the keyboard. Returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                return false;
            }
        });

        loadCanWithdrawAmount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ig_delete:
                amountInput.setText("");
                break;
            case R.id.tv_confirm_apply:
                submitWithdraw();
                break;
            // back_image_view is not bound in findViews. This case handles clicks on the inherited
            // title bar's back button.
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.tv_apply_withdraw_record:
                openWithdrawRecord();
                break;
        }
    }

    public void submitWithdraw() {
        // Only emptiness is checked here. The trimmed text goes as typed, so its format rests on
        // the watcher's rules.
        String amount = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            ToastUtils.showToast(context, "请输入提现金额");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("amount", amount);
            params.put("token", app.getToken());
            sendRequest(params, AccountHttpAction.SALES_APP_WITHDRAW);
        }
    }

    /**
     * 获取能够提现的金额
     */
    public void loadCanWithdrawAmount() {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendRequest(params, AccountHttpAction.GET_CAN_WITHDRAW_AMOUNT);
    }

    @Override
    @Subscribe
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {

        // A true return from super means the base class has already dealt with the message, and
        // this fragment then skips it. The method returns true in every case.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (message.actionEnum.equals(AccountHttpAction.SALES_APP_WITHDRAW)) {
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    ToastUtils.showToast(context, "申请提现成功");
                    // The result is set on both the fragment and the host activity, and the
                    // navigation flag is reset before the fragment closes.
                    setFragmentResult(Activity.RESULT_OK);
                    hostActivity.setResult(Activity.RESULT_OK);
                    MyAccountFragment.resetCanNavigate();
                    finishFragment();
                } else {
                    CommonUtils.showHttpResponseToast(context, message);
                }
            } else if (message.actionEnum.equals(AccountHttpAction.GET_CAN_WITHDRAW_AMOUNT)) {
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String json = (String) message.obj;
                    // The response string is parsed and copied into a new JSONObject. A missing
                    // key comes back as null from get and appears in the label as the text "null".
                    JSONObject jsonObj = JSONObject.parseObject(json);
                    final JSONObject realObject = new JSONObject(jsonObj);
                    availableAmountView.setText("已审核通过金额:" + realObject.get("canWithdrawAmount") + "元");
                    frozenAmountView.setText("审核中金额:" + realObject.get("frozenAmount") + "元");

                } else {
                    CommonUtils.showHttpResponseToast(context, message);
                }
            }
        }

        return true;
    }

    private void openWithdrawRecord() {
        //点击进入提现记录页面
        startFragment(new WithDrawRecordDetailFragment());
    }


    @Override
    public void goBack() {
        // The keyboard is hidden before the fragment finishes. The navigation flag is reset here
        // as well, as in the success path.
        hideKeyboard();
        finishFragment();
        MyAccountFragment.resetCanNavigate();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // Amounts reload only when a child returns RESULT_OK with a non-null Intent. An OK result
        // without data does not trigger a reload.
        if (resultCode == Activity.RESULT_OK && data != null) {
            loadCanWithdrawAmount();
        }
    }
}
