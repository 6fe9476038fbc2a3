/*
 * Signs a user in with a numeric username and a password, always requesting the salesperson role.
 * Two text watchers keep the sign-in button grey until the username is non-empty and the trimmed
 * password has at least six characters; the password watcher also shows the forgot-password link
 * only while the password is empty. login repeats those checks, replaces the password with its hex
 * digest and dispatches a ROLE_LOGIN event whose reply goes to onHttpResponse. Activity results
 * with code 1026 trigger a re-login from the returned credentials, and code 1027 shows a toast.
 * Root-layout resizes feed adjustForKeyboard, which records keyboard measurements in preferences.
 */
package com.brivinex.eke.activity.view.fragment.UserAccount;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.controller.business.RecoveryAccountControlActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.brivinex.eke.activity.view.widget.ResizeRelativeLayout;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.DigestUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.model.vo.OneMultiEvent;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleMultiFragment;
import com.fennonix.lib.manager.view.widget.ClearableEditText;
import com.cyvemex.activity.R;
import com.ycdyng.onemulti.b;

import java.util.HashMap;
import java.util.Map;

public class SignInFragment extends BaseTitleMultiFragment<GuideAppLike> {

    private ResizeRelativeLayout rootLayout;
    private Button signInButton;
    private ClearableEditText usernameEditText;
    private ClearableEditText passwordEditText;
    private TextView forgetPasswordTextView;
    /**
     * Digest of the most recent submitted password; it is both sent and placed in the event
     * bundle.
     */
    private String encryptedPassword;

    private String username;//用户名（手机号）

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }

    @Override
    protected void initViews() {
        rootLayout = (ResizeRelativeLayout) findView(R.id.root_layout);
        signInButton = (Button) findView(R.id.sign_in_button);
        usernameEditText = (ClearableEditText) findView(R.id.username_edit_text);
        passwordEditText = (ClearableEditText) findView(R.id.password_edit_text);
        forgetPasswordTextView = (TextView) findView(R.id.forget_password_text_view);
    }

    @Override
    protected void initListeners() {

        // Each size change of the root layout is treated as the keyboard showing or hiding; the
        // return value of adjustForKeyboard is ignored.
        rootLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldW, int oldH) {
                // keyboard show/hide
                adjustForKeyboard();
            }
        });

        titleTextView.setText(getResources().getString(R.string.title_sign_in));

        // The right title action opens a web page; see onClick.
        rightTextView.setOnClickListener(this);
        rightTextView.setText("");
        rightTextView.setVisibility(View.VISIBLE);
        // Reset signIn button background
        usernameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String account = usernameEditText.getText().toString().trim();

                // Both watchers apply the same rule, so the colour follows whichever field changed
                // last; e.g. a password of "12345" stays grey, while "123456" turns the button
                // dominant once the username is non-empty. Only the background changes: the button
                // stays clickable, and login re-checks the input.
                if (passwordEditText.getText().toString().trim().length() < 6
                        || TextUtils.isEmpty(account)) {
                    signInButton.setBackgroundResource(R.drawable.button_grey_bg);
                } else {
                    signInButton.setBackgroundResource(R.drawable.button_dominant_bg);
                }
            }
        });

        // digits only
        usernameEditText.setKeyListener(new NumberKeyListener() {

            @Override
            protected char[] getAcceptedChars() {
                // Only the digits 0-9 are accepted and any other typed character is dropped;
                // TYPE_CLASS_NUMBER brings up the numeric keyboard.
                char[] numberChars = {'1', '2', '3', '4',
                        '5', '6', '7', '8', '9', '0'};
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER;
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String account = usernameEditText.getText().toString().trim();

                String password = passwordEditText.getText().toString().trim();

                // The forgot-password link shows only while the password field is empty.
                if (TextUtils.isEmpty(password)) {
                    forgetPasswordTextView.setVisibility(View.VISIBLE);
                } else {
                    forgetPasswordTextView.setVisibility(View.GONE);
                }

                if (password.length() < 6 || TextUtils.isEmpty(account)) {
                    signInButton.setBackgroundResource(R.drawable.button_grey_bg);
                } else {
                    signInButton.setBackgroundResource(R.drawable.button_dominant_bg);
                }
            }
        });

        forgetPasswordTextView.setOnClickListener(this);
        signInButton.setOnClickListener(this);
    }

    /**
     * 结果返回
     *
     * @param eventMessage 返回的事件消息
     */
    @Override
    public void onHttpResponse(HttpResponseEventMessage eventMessage) {
        if (UserHttpAction.ROLE_LOGIN.equals(eventMessage.actionEnum)) {
            dismissProgressDialog();
            if (eventMessage.eventType != EventStatusEnum.SUCCESS.ordinal()) {
                CommonUtils.showHttpResponseToastWithRes(context, eventMessage, R.string.tip_login_in_fail);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                onBackPressed();
                break;
            case R.id.right_text_view:
                //跳联盟商
                Intent intent = new Intent(context, WebViewUIActivity.class);
                // The web view screen picks its fragment by simple class name and loads the "data"
                // URL.
                intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
                intent.putExtra("data", "https://shop.example/mall5/supplier.html");
                // onActivityResult checks only resultCode, so a result from this screen could also
                // reach its branches.
                startActivityForResult(intent, 1045);
                break;
            case R.id.forget_password_text_view:
                // Request code 0; the result comes back through onActivityResult.
                startActivityForResult(new Intent(getActivity(), RecoveryAccountControlActivity.class), 0);
                break;

            case R.id.sign_in_button:
                login();
                break;
            default:
                break;
        }
    }

    private void login() {
        username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        // Same order of checks as the watchers: empty fields first, then a trimmed password
        // shorter than six characters.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtils.showToast(context,
                    R.string.login_input_empty_hint);
        } else if (password.length() < 6) {
            ToastUtils.showToast(context,
                    R.string.tip_password_six);
        } else {
            // Only the digest leaves this method; the plain password is not stored in a field.
            encryptedPassword = DigestUtils.hexDigest(password + "");
            showProgressDialogById(R.string.logging_in, false);
            OneMultiEvent event = new OneMultiEvent();
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", username);
            params.put("password", encryptedPassword);
            params.put("", String.valueOf(true));

            params.put("clientType", String.valueOf(CommonUtils.getDeviceType(context)));
            //客户端版本号
            params.put("", AndroidUtils.getVersionName(context));
            params.put("androidToken", PreferenceUtils.getString(context, "push_token_id")); //推送token

            // The role is fixed at 2 here, unlike SelectLoginRoleFragment, where it depends on the
            // tile.
            params.put("loginRole", String.valueOf(2)); //业务员

            event.setHttpRequestParams(params);

            Bundle bundle = new Bundle();
            // The bundle carries login_type 1 with the username and the digest, not the plain
            // password.
            bundle.putInt("login_type", 1);
            bundle.putString("username", username);
            bundle.putString("password", encryptedPassword);
            event.setBundle(bundle);
            event.setActionEnum(UserHttpAction.ROLE_LOGIN);
            dispatchEvent(event);
        }
    }

    /**
     * 修改密码成功后用现有的账号和密码登录
     *
     * @param bundle 传递变量
     */
    private void loginWithSavedCredentials(Bundle bundle) {
        showProgressDialog(); // Show login indicator
        OneMultiEvent event = new OneMultiEvent();

        // Digests the returned plain password the same way login does, then swaps it into the
        // bundle.
        String mPassword = DigestUtils.hexDigest(bundle.getString("password") + "");

        bundle.remove("password");
        bundle.putString("password", mPassword);
        // loginRole goes in as the string "1".
        bundle.putString("loginRole", String.valueOf(1));

        event.setBundle(bundle);
        // Dispatched by method name rather than as an HTTP action, so its reply does not come
        // through the ROLE_LOGIN branch of onHttpResponse.
        event.setMethodName("login");
        dispatchEvent(event);
    }

    @Override
    protected boolean onBackPressed() {
        Intent intent = new Intent(getActivity(), SignInOrUpFragment.class);
        intent.setFlags(b.a);
        startFragment(intent);
        finish();
        return true;
    }

    /**
     * 处理修改成功信息
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回值
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //修改密码成功
        if (resultCode == 1026) {
            Bundle bundle = data.getExtras();
            loginWithSavedCredentials(bundle);
        }
        //注册成功
        else if (resultCode == 1027) {
            ToastUtils.showToastText(context, "注册成功，请登录");
        }
    }

    private boolean adjustForKeyboard() {
        // leave some bottom space
        int buffer = 10;
        // Gaps below the threshold, navigation bar height + 10, count as the resting offset;
        // larger gaps count as the keyboard.
        int threshold = getNavigationBarHeight() + buffer;

        Rect r = new Rect();

        // r will be populated with the coordinates of your view that area still visible
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int totalHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
        // The height hidden below the visible frame; e.g. totalHeight 1920 with r.bottom 1794
        // gives 126.
        int heightDiff = totalHeight - r.bottom;

        // A gap above 70% of the window is treated as the keyboard hiding; nothing is stored and
        // false is returned.
        if (heightDiff > totalHeight * 0.7) {
            // keyboard hide
            return false;
        } else {
            int smHeight = PreferenceUtils.getInt(context, "keyboard_size");
            int ofHeight = PreferenceUtils.getInt(context, "keyboard_offset_size");
            // With no stored offset and no gap, 0 is written, so the offset stays unset.
            if (ofHeight == 0 && heightDiff == 0) {
                PreferenceUtils.putInt(context, "keyboard_offset_size", heightDiff);
            } else if (ofHeight == 0 && heightDiff != 0) {
                // Worked case: with a navigation bar of 126 the threshold is 136. A first gap of
                // 126 is stored as keyboard_offset_size; a later gap of 920 falls to the next
                // branch and stores keyboard_size 920 - 126 = 794.
                if (heightDiff > threshold) {
                    // ofHeight is 0 on this branch, so the whole gap is stored as the keyboard
                    // size.
                    PreferenceUtils.putInt(context, "keyboard_size", heightDiff - ofHeight);
                } else {
                    PreferenceUtils.putInt(context, "keyboard_offset_size", heightDiff);
                }
            } else if (ofHeight != heightDiff) {
                if (heightDiff < threshold) {
                    PreferenceUtils.putInt(context, "keyboard_offset_size", heightDiff);
                } else if (smHeight + ofHeight != heightDiff) {
                    PreferenceUtils.putInt(context, "keyboard_size", heightDiff - ofHeight);
                }
            }
        }

        return true;
    }

    /**
     * Looks up the platform dimen navigation_bar_height by name; when that lookup returns 0, the
     * app's own navigation_bar_height dimen is used.
     */
    public int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        } else {
            height = CommonUtils.dimenPixels(context, R.dimen.navigation_bar_height);
        }
        return height;
    }


}
