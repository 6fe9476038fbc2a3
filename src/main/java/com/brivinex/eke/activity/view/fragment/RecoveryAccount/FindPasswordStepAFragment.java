/*
 * Drives the password reset and change flow: first an image code, then an SMS or voice code, then
 * the new password. Every request goes through send, which wraps the action, parameters and a
 * bundle into a BaseEventMessage for the host. Results come back in onEventReceived, keyed by
 * action. The verify-code buttons are locked by a 60-second CountDownTimer that starts when a code
 * is requested and is reset early if that request fails. When type is 1 the phone number is filled
 * from the stored user info and locked, and the image code is fetched at once.
 */
package com.brivinex.eke.activity.view.fragment.RecoveryAccount;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.view.widget.onemulti.fragment.BaseTitleActivityFragment;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseEventMessage;
import com.fennonix.lib.manager.common.utils.DigestUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回/修改密码（RecoveryAccountControlActivity 的首个页面）。
 * 输入手机号与图形验证码后获取短信（或语音）验证码，再填写新密码提交 User.MODIFY_PASSWORD；
 * 成功后由宿主保存新密码并关闭。宿主 extras 的 type 为 1 时是“修改密码”（手机号取当前账号）。
 */
public class FindPasswordStepAFragment extends BaseTitleActivityFragment<GuideAppLike> {

    /**
     * Length of the resend lock: 60 × 1000L = 60000 ms, ticking every 1000 ms.
     */
    private static final int COUNT_DOWN_SECONDS = 60;

    private EditText phoneEditText;
    private EditText imageCodeEditText;
    private ImageView imageCodeImageView;
    private EditText verifyCodeEditText;
    private TextView getVerifyCodeText;
    private TextView voiceVerifyCodeText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private TextView submitButton;

    /**
     * 1 means changing the password of the stored account; 0, the default when no arguments are
     * given, or any other value means finding it.
     */
    private int type;
    /**
     * Only the latest timer is kept; onDestroyView cancels it so no tick touches the views after
     * they are gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_find_password;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater) {
        phoneEditText = (EditText) view.findViewById(R.id.phone_edit_text);
        imageCodeEditText = (EditText) view.findViewById(R.id.image_code_edit_text);
        imageCodeImageView = (ImageView) view.findViewById(R.id.image_code_image_view);
        verifyCodeEditText = (EditText) view.findViewById(R.id.verify_code_edit_text);
        getVerifyCodeText = (TextView) view.findViewById(R.id.get_verify_code_text_view);
        voiceVerifyCodeText = (TextView) view.findViewById(R.id.voice_verify_code_text_view);
        passwordEditText = (EditText) view.findViewById(R.id.password_edit_text);
        confirmPasswordEditText = (EditText) view.findViewById(R.id.confirm_password_edit_text);
        submitButton = (TextView) view.findViewById(R.id.submit_button);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
        if (type == 1) {
            // 修改密码：手机号为当前登录账号
            String userInfo = PreferenceUtils.getString(context, "current_user_info");
            if (!TextUtils.isEmpty(userInfo)) {
                LoginBean loginBean = JSONObject.parseObject(userInfo, LoginBean.class);
                if (loginBean != null && !TextUtils.isEmpty(loginBean.getAccount())) {
                    phoneEditText.setText(loginBean.getAccount());
                    phoneEditText.setEnabled(false);
                    requestImageCode();
                }
            }
        }
    }

    @Override
    protected void initListeners() {
        // The title text depends on type, which initData reads from the arguments.
        titleTextView.setText(type == 1 ? "修改密码" : "找回密码");
        imageCodeImageView.setOnClickListener(this);
        getVerifyCodeText.setOnClickListener(this);
        voiceVerifyCodeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private String getPhone() {
        return phoneEditText.getText().toString().trim();
    }

    /**
     * Accepts any trimmed text exactly 11 characters long; anything else shows a toast and stops
     * the caller.
     */
    private boolean checkPhone() {
        if (getPhone().length() != 11) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void send(Object action, Map<String, String> params, Bundle bundle) {
        BaseEventMessage message = new BaseEventMessage();
        message.setActionEnum(action);
        message.setHttpRequestParams(params);
        // A missing bundle is replaced by an empty one, so the message always carries a bundle.
        message.setBundle(bundle == null ? new Bundle() : bundle);
        sendRequest(message);
    }

    private void requestImageCode() {
        if (!checkPhone()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", getPhone());
        send(UserHttpAction.GET_IMAGE_AUTH_CODE, params, null);
    }

    private void requestVerifyCode(boolean voice) {
        if (!checkPhone()) {
            return;
        }
        String imageCode = imageCodeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            Toast.makeText(context, "请输入图形验证码", Toast.LENGTH_SHORT).show();
            // An empty image code field shows a toast, and if no image has loaded yet a fresh one
            // is requested so the user has something to type.
            if (imageCodeImageView.getDrawable() == null) {
                requestImageCode();
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", getPhone());
        params.put("imageCode", imageCode);
        send(voice ? UserHttpAction.GET_MODIFY_PASSWORD_VOICE_VERIFY_CODE
                : UserHttpAction.GET_MODIFY_PASSWORD_SMS_VERIFY_CODE, params, null);
        // The countdown starts right after sending, before any response; a failed response resets
        // the buttons through resetVerifyButtons.
        startCountDown();
    }

    private void startCountDown() {
        getVerifyCodeText.setEnabled(false);
        voiceVerifyCodeText.setEnabled(false);
        countDownTimer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left by integer division, e.g. 42500 ms left shows 42; only
                // the SMS button's text changes, while the voice button just stays disabled.
                getVerifyCodeText.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                resetVerifyButtons();
            }
        };
        countDownTimer.start();
    }

    private void resetVerifyButtons() {
        // Cancelling first stops a running timer from writing the countdown label back after the
        // reset; when this is called from onFinish the timer has already finished.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getVerifyCodeText.setEnabled(true);
        voiceVerifyCodeText.setEnabled(true);
        getVerifyCodeText.setText("获取验证码");
    }

    private void submit() {
        if (!checkPhone()) {
            return;
        }
        // All three fields are trimmed, so spaces around the password are neither counted nor
        // sent.
        String verifyCode = verifyCodeEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String confirmPassword = confirmPasswordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checks run in the order phone, code, length of at least 6, then match, and only the
        // first failure's toast is shown.
        if (password.length() < 6) {
            Toast.makeText(context, "密码不能少于6位", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(confirmPassword)) {
            Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", getPhone());
        params.put("verifyCode", verifyCode);
        // sent as entered, as the log-ins send it (enc=false); the host keeps the same text for the next log-in
        params.put("password", password);
        Bundle bundle = new Bundle();
        // 宿主在修改成功后把新密码存入当前账号信息
        bundle.putString("password", password);
        bundle.putString("username", getPhone());
        // The progress dialog opened here is dismissed when the MODIFY_PASSWORD response arrives,
        // on success or failure.
        showProgressDialog();
        send(UserHttpAction.MODIFY_PASSWORD, params, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                // Back closes the whole host activity, not just this page.
                hideSoftInput();
                finishActivity();
                break;
            case R.id.image_code_image_view:
                requestImageCode();
                break;
            case R.id.get_verify_code_text_view:
                requestVerifyCode(false);
                break;
            case R.id.voice_verify_code_text_view:
                requestVerifyCode(true);
                break;
            case R.id.submit_button:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventReceived(HttpResponseEventMessage event) {
        if (UserHttpAction.GET_IMAGE_AUTH_CODE.equals(event.actionEnum)) {
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject json = JSONObject.parseObject((String) event.obj);
                // The response carries a URL under imageUrl, which imageLoader loads into the
                // image view; tapping that view fetches a new one.
                if (json != null && json.containsKey("imageUrl")) {
                    imageLoader.displayImage(json.getString("imageUrl"), imageCodeImageView);
                }
            } else {
                CommonUtils.showHttpResponseToast(context, event);
            }
        } else if (UserHttpAction.GET_MODIFY_PASSWORD_SMS_VERIFY_CODE.equals(event.actionEnum)
                || UserHttpAction.GET_MODIFY_PASSWORD_VOICE_VERIFY_CODE.equals(event.actionEnum)) {
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show();
            } else {
                // On failure the lock is lifted and a new image code is fetched, so the user can
                // retry with a new code.
                resetVerifyButtons();
                CommonUtils.showHttpResponseToast(context, event);
                requestImageCode();
            }
        } else if (UserHttpAction.MODIFY_PASSWORD.equals(event.actionEnum)) {
            dismissProgressDialog();
            // Success only shows a toast here; nothing else on this page changes.
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show();
            } else {
                CommonUtils.showHttpResponseToast(context, event);
            }
        }
    }
}
