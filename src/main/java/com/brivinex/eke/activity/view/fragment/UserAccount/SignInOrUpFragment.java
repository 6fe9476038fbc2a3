/*
 * Runs the combined sign-in and sign-up screen. The digits-only username field and the password
 * field feed login(), which checks the input, shows a progress dialog and dispatches a role-login
 * event. onHttpResponse later dismisses that dialog and shows a toast on failure. Taps on sign-in
 * and sign-up first pass through showPermissionSettingDialog and a storage-and-camera permission
 * request: if permission is already granted the action runs at once, and otherwise
 * onRequestPermissionsResult resumes the sign-up page. Results from the recovery and web
 * activities come back through onActivityResult, which can log in with the returned extras or open
 * the plain sign-in fragment.
 */
package com.brivinex.eke.activity.view.fragment.UserAccount;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PermissionHelper;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.controller.business.RecoveryAccountControlActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.DigestUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.model.vo.OneMultiEvent;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseMultiFragment;
import com.fennonix.lib.manager.view.widget.ClearableEditText;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录或注册页面
 */
public class SignInOrUpFragment extends BaseMultiFragment<GuideAppLike> implements View.OnClickListener,
		TextView.OnEditorActionListener {

	private ImageView logoImageView;
	private TextView logoTextView;
	private TextView forgetPasswordTextView;
	private TextView signUpTextView;

	private ClearableEditText usernameEditText;
	private ClearableEditText passwordEditText;

	private Button signInButton;

	/**
	 * Holds the trimmed username from the last login() call; the same value goes into both the
	 * request params and the event bundle.
	 */
	private String username;

	/**
	 * Two back presses closer together than this many milliseconds exit the app; see
	 * onBackPressed.
	 */
	private long exitIntervalMillis = 2000;
	/**
	 * Starts at 0, so the first back press always takes the toast branch instead of exiting.
	 */
	private long lastBackPressTime = 0;

	@Override
	protected void initData() {

		// 软键盘推动所有布局
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sign_in_or_up;
	}

	@Override
	protected void initViews() {
		signInButton = (Button) findView(R.id.sign_in_button);
		signUpTextView = (TextView) findView(R.id.sign_up_text_view);

		usernameEditText = (ClearableEditText) findView(R.id.username_edit_text);
		passwordEditText = (ClearableEditText) findView(R.id.password_edit_text);

		forgetPasswordTextView = (TextView) findView(R.id.forget_password_text_view);
		logoTextView = (TextView) findView(R.id.logo_text_view);
		logoImageView = (ImageView) findView(R.id.logo_image_view);
	}

	@Override
	protected void initListeners() {
		// Limits the username to the digits 0 to 9 and reports a number input type so a numeric
		// keyboard is offered; any other typed character is dropped.
		usernameEditText.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_NUMBER;
			}
		});

		// Both fields share onEditorAction, so pressing Done in either one submits the same way as
		// the sign-in button.
		usernameEditText.setOnEditorActionListener(this);
		passwordEditText.setOnEditorActionListener(this);
		forgetPasswordTextView.setOnClickListener(this);
		signInButton.setOnClickListener(this);
		signUpTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.forget_password_text_view:
				// Request code 0 has no branch of its own in onActivityResult; only a returned
				// result code of 1026 or 1027 changes what happens next.
				startActivityForResult(new Intent(getActivity(), RecoveryAccountControlActivity.class), 0);

				break;

			case R.id.sign_in_button:
				// A true return means the settings-guide dialog was shown, and the tap ends there;
				// otherwise permissions are requested with code 101, and login() runs only if the
				// helper reports them already granted.
				if (!showPermissionSettingDialog()) {
					boolean hasPermission = PermissionHelper.requestPermissions(getActivity(),
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101);
					if (hasPermission) {
						login();
					}
				}
				break;

			case R.id.sign_up_text_view:
				if (!showPermissionSettingDialog()) {
					boolean hasPermission2 = PermissionHelper.requestPermissions(getActivity(),
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 102);

					if (hasPermission2) {
						// Opens the sign-up web page in the web view host; request code 1045 is
						// matched in onActivityResult, which goes on to sign-in when the page
						// returns RESULT_OK.
						Intent intent = new Intent(context, WebViewUIActivity.class);
						intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
						intent.putExtra("data", "https://mall.storefront.example/mall5/supplier.html");
						startActivityForResult(intent, 1045);
					}
				}

				break;
		}
	}

	@Override
	public void onHttpResponse(HttpResponseEventMessage event) {
		// Both login actions close the progress dialog opened before dispatch; only a non-success
		// event shows a toast, and a success event does nothing further here.
		if (UserHttpAction.ROLE_LOGIN.equals(event.actionEnum)) {
			dismissProgressDialog();
			if (event.eventType != EventStatusEnum.SUCCESS.ordinal()) {
				CommonUtils.showHttpResponseToastWithRes(context, event, R.string.tip_login_in_fail);
			}
		} else if (UserHttpAction.SALES_LOGIN.equals(event.actionEnum)) {
			dismissProgressDialog();
			if (event.eventType != EventStatusEnum.SUCCESS.ordinal()) {
				CommonUtils.showHttpResponseToastWithRes(context, event, R.string.tip_login_in_fail);
			}
		}
	}

	/**
	 * 处理权限相关的信息
	 */
	private boolean showPermissionSettingDialog() {
		// Returns true only when the guide dialog was shown, which tells onClick to skip the
		// permission request for this tap.
		boolean needAddMethod = false;
		if (CommonUtils.shouldShowHuaweiGuide(context)) {
			MaterialDialog dialog = new MaterialDialog.Builder(context)
					.title(R.string.common_dialog_title)
					.customView(R.layout.dialog_ask_open_setting, true)
					.cancelable(true)
					.positiveColorRes(R.color.dominant_color)
					.positiveText(R.string.ok)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							dialog.dismiss();
						}
					})
					.build();
			View contentView = dialog.getCustomView();
			// The checkbox writes not_prompt_tag on every change, so checking and then unchecking
			// it stores false again.
			CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.no_prompt_later);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// 设置为不再弹出通知提示框
						PreferenceUtils.setBoolean(context, "not_prompt_tag", true);
					} else {
						// 取消设置
						PreferenceUtils.setBoolean(context, "not_prompt_tag", false);
					}
				}
			});

			dialog.show();
			needAddMethod = true;
		}

		return needAddMethod;
	}

	@Override
	public boolean onBackPressed() {

		long currentTimeMillis = System.currentTimeMillis();
		// For example, the first press at 10000 ms differs from 0 by at least 2000, so the time is
		// stored and the toast is shown; a second press at 11500 differs by 1500 and exits.
		if (currentTimeMillis - lastBackPressTime >= exitIntervalMillis) {
			lastBackPressTime = currentTimeMillis;
			Toast.makeText(context, R.string.app_exit_tip, Toast.LENGTH_SHORT).show();
		} else {
			// A press inside the window calls the app's forceExit and then finish(); both branches
			// return true, so the back event is always consumed.
			app.forceExit();
			finish();
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// When the combined grant result is not PERMISSION_GRANTED, a settings dialog appears only
		// if the denied-permission message is non-empty; when granted, only the sign-up code 102
		// is resumed here, and code 101 has no case.
		if (PermissionHelper.getPermissionResult(grantResults) != PackageManager.PERMISSION_GRANTED) {
			String result = PermissionHelper.buildDeniedMessage(context, permissions, grantResults);
			if (!TextUtils.isEmpty(result)) {
				PermissionHelper.showPermissionSettingsDialog(context, result);
			}
		} else {
			switch (requestCode) {
				// 注册
				case 102:
					Intent intent = new Intent(context, WebViewUIActivity.class);
					intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
					intent.putExtra("data", "https://mall.storefront.example/mall5/supplier.html");
					startActivityForResult(intent, 1045);

					break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录
		if (resultCode == 1026) {
			// The result code is checked before the request code, so any launched activity that
			// returns 1026 starts a login from its extras, and 1027 shows the success toast and
			// opens the sign-in fragment.
			loginWithExtras(data.getExtras());
		} else if (resultCode == 1027) {
			ToastUtils.showToast(context, "注册成功，请登录");
			startFragment(new Intent(getActivity(), SignInFragment.class));
		} else if (requestCode == 1045 && resultCode == Activity.RESULT_OK) {
			startFragment(new Intent(getActivity(), SignInFragment.class));
		}
	}

	/**
	 * 登录方法
	 */
	private void login() {
		// Both values are trimmed before checking, so surrounding spaces never count toward the
		// six-character minimum; for example, "  12345 " trims to five characters and is rejected.
		username = usernameEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();

		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			ToastUtils.showToast(context, R.string.login_input_empty_hint);
			return;
		}

		if (password.length() < 6) {
			ToastUtils.showToast(context, R.string.tip_password_six);
			return;
		}

		// The dialog cannot be cancelled, so it stays up until onHttpResponse dismisses it for
		// ROLE_LOGIN.
		showProgressDialogById(R.string.logging_in, false);

		OneMultiEvent event = new OneMultiEvent();

		Map<String, String> params = new HashMap<>();
		// The password is sent as typed, with loginRole "2"; the bundle carries the same
		// credentials with login_type 1.
		params.put("username", username);
		params.put("password", password);
		params.put("", String.valueOf(false));
		params.put("clientType", String.valueOf(CommonUtils.getDeviceType(context)));
		params.put("", AndroidUtils.getVersionName(context));
		params.put("androidToken", PreferenceUtils.getString(context, "push_token_id"));
		params.put("loginRole", String.valueOf(2));

		event.setHttpRequestParams(params);

		Bundle bundle = new Bundle();
		bundle.putInt("login_type", 1);
		bundle.putString("username", username);
		bundle.putString("password", password);
		event.setBundle(bundle);
		event.setActionEnum(UserHttpAction.ROLE_LOGIN);
		dispatchEvent(event);
	}

	/**
	 * 处理webView带过来的数据
	 */
	private void loginWithExtras(Bundle extras) {
		showProgressDialog();
		OneMultiEvent event = new OneMultiEvent();
		// Replaces the returned password with its DigestUtils.hexDigest and marks loginRole "1";
		// the whole extras bundle becomes the event, which is dispatched by the method name login
		// rather than by an action enum.
		String encodePsw = DigestUtils.hexDigest(extras.getString("password") + "");
		extras.remove("password");
		extras.putString("password", encodePsw);
		extras.putString("loginRole", 1 + "");
		event.setBundle(extras);
		event.setMethodName("login");
		dispatchEvent(event);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only IME_ACTION_DONE is consumed; any other action returns false, so the default editor
		// handling still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			hideSoftKeyboard();
			onClick(signInButton);
			return true;
		}

		return false;
	}

}
