/*
 * Runs the launch screen: it records screen size and start time, asks the server for app
 * configuration, then checks for a newer app version, and only after that decides where the user
 * goes. Server replies arrive through onReceiveHttpResponseEvent, which chains the steps: the
 * config reply triggers the version check, and the version reply either starts the update flow or
 * calls autoLogin. autoLogin waits until 2.5 s have passed since startTime, then reads saved login
 * state and either opens the account screen or sends a role login, whose reply picks the role's
 * main or profile screen. SplashHandler delivers the delayed retries, and permission results and
 * the updater callback resume the same chain.
 */
package com.brivinex.eke.activity.controller;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.ViewAnimationHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PermissionHelper;
import com.brivinex.eke.activity.controller.business.SalesStoreControlActivity;
import com.brivinex.eke.activity.controller.business.UserAccountControlActivity;
import com.brivinex.eke.activity.db.dao.DaoSession;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.service.PushCoreService;
import com.brivinex.eke.activity.view.fragment.SalesStore.SalesPerfectInfoFragment;
import com.brivinex.eke.activity.view.fragment.UserAccount.BossPerfectInfoFragment;
import com.brivinex.eke.activity.view.fragment.UserAccount.SelectLoginRoleFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fennonix.lib.manager.activity.BaseHttpEventDispatchActivity;
import com.fennonix.lib.manager.app.AppState;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.AppUpdater;
import com.fennonix.lib.manager.model.vo.AppVersionInfo;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 启动页
 */
public class SplashActivity extends BaseHttpEventDispatchActivity<GuideAppLike> {
	private static final String TAG = SplashActivity.class.getSimpleName();
	private static final int MSG_SHOW_SPLASH = 1;
	/**
	 * Only MSG_UPDATE_CONTENT and MSG_AUTO_LOGIN are handled by SplashHandler; other codes are
	 * ignored there.
	 */
	private static final int MSG_UPDATE_CONTENT = 2;
	private static final int MSG_CHECK_TIMER = 3;
	private static final int MSG_AUTO_LOGIN = 4;

	private ImageView splashImageView;
	private ImageView advImageView;
	private TextView versionNameView;
	private DisplayImageOptions imageOptions;
	private SplashHandler mHandler;
	/**
	 * Set in loadSplashContent; both updateContentView and autoLogin measure their delays from it,
	 * so it must be set before either runs.
	 */
	private long startTime; // 记录启动时间

	// 广告页图片url
	private String advImageUrl = "";
	/**
	 * Kept from the version reply so the permission callbacks can resume the update with the same
	 * info after the user answers.
	 */
	private AppVersionInfo versionInfo;// 版本信息

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void initData() {
		// 登录之前赋supplierId默认值
		mApp.setSupplierId(0L);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Stores the content of a push message passed under "key_message" as "temp_chat_info", so
	 * later screens can read it; called for the launching intent and for any new intent delivered
	 * to this activity.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null && intent.hasExtra("key_message")) {
			MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
			if (message != null && !TextUtils.isEmpty(message.getContent())) {
				PreferenceUtils.putString(mContext, "temp_chat_info", message.getContent());
			}
		}
	}

	/**
	 * Starts PushCoreService with type 100 and empty content; the patch handling in the config
	 * reply sends the same type with the patch JSON as content.
	 */
	private void startPushService() {
		Intent intent = new Intent(mContext, PushCoreService.class);
		intent.putExtra("type", 100);
		intent.putExtra("content", "");
		mContext.startService(intent);
	}

	@Override
	protected void initViews() {
		splashImageView = (ImageView) findViewById(R.id.splash_image_view);
		advImageView = (ImageView) findViewById(R.id.adv_image_view);
		versionNameView = (TextView) findViewById(R.id.version_name);
		// The handler keeps only a weak reference, so pending delayed messages do not keep a
		// finished activity alive.
		mHandler = new SplashHandler(SplashActivity.this);
	}

	@Override
	protected void loadSplashContent() {
		DisplayMetrics dm = new DisplayMetrics();
		// Screen size is saved on mApp because the config reply later builds its resolution key
		// from mApp, not from these metrics.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mApp.setScreenWidth(dm.widthPixels);
		mApp.setScreenHeight(dm.heightPixels);

		String preferenceUrl = PreferenceUtils.getString(mContext, "adv_image_url");
		// With no saved URL, a default ad image URL is built with the resolution suffix for this
		// display.
		if (TextUtils.isEmpty(preferenceUrl)) {
			advImageUrl = "https://cdn.example/a40b280460ed0cb6ca54e469dd9706d5_"
					+ CommonUtils.getResolutionSuffix(dm.widthPixels, dm.heightPixels);
		} else {
			advImageUrl = preferenceUrl;
		}
		// Built here so the prefetch in the config reply can use it; images are cached on disk
		// only, so the later splash can load from disk without holding bitmaps in memory.
		imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri((Drawable) null).showImageOnFail(null).showImageOnLoading((Drawable) null).cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		versionNameView.setText("V" + AndroidUtils.getVersionName(mContext));

		startTime = System.currentTimeMillis();
		// Starts the chain: config reply, then version check, then autoLogin.
		requestAppConfig();
	}

	/**
	 * Polls until the splash has shown for at least 1 s, then cross-fades from splash to ad image;
	 * past 2.5 s it does nothing. Example: a call at 400 ms reschedules at about 700 ms and 1000
	 * ms, and the call at 1000 ms fades the ad in and the splash out.
	 */
	public void updateContentView() {
		long diff = System.currentTimeMillis() - startTime;
		if (diff >= 2500L) {
			return;
		} else if (diff < 1000L) {
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_CONTENT, 300L);
		} else {
			// The visibility checks make repeat calls harmless: each fade runs only while the view
			// is still in its starting state.
			if (advImageView.getVisibility() == View.GONE) {
				ViewAnimationHelper.fadeIn(advImageView);
			}
			if (splashImageView.getVisibility() == View.VISIBLE) {
				versionNameView.setVisibility(View.GONE);
				ViewAnimationHelper.fadeOut(splashImageView);

			}
		}
	}

	/**
	 * Waits for 2.5 s of splash time by re-posting itself every 300 ms. Example: if the version
	 * reply arrives at 1200 ms, retries run near 1500, 1800, 2100, 2400 and 2700 ms, and the last
	 * one proceeds.
	 */
	public void autoLogin() {
		// 当前时间距离开始已经超过2.5S，说明splash界面已经显示完成，下一步完成
		if (System.currentTimeMillis() - startTime > 2500L) {
			String userInfo = PreferenceUtils.getString(mContext, "current_user_info");
			boolean isBindStore = PreferenceUtils.getBoolean(mContext, "isBindStore", false);
			boolean isUserExit = PreferenceUtils.getBoolean(mContext, "is_user_exit", false);
			int loginRole = PreferenceUtils.getInt(mContext, "current_login_role");

			// intent中指定了角色时以其为准
			Intent intent = getIntent();
			// A "status" extra in the launching intent overrides the saved role, using the saved
			// role as default if the extra cannot be read as an int.
			if (intent != null && intent.hasExtra("status")) {
				loginRole = intent.getIntExtra("status", loginRole);
			}

			// Any missing prerequisite sends the user to the account screen: no saved user info,
			// no bound store, an explicit exit flag, or role 0.
			if (TextUtils.isEmpty(userInfo) || !isBindStore || isUserExit || loginRole == 0) {
				// 第一次进入用户登录界面
				openAccountControl();

			} else {
				// 前往主界面
				if (loginRole == 2 || loginRole == 1 || loginRole == 5) {
					// 店老板、店员、店老板经理界面登录
					loginWithRole(JSON.parseObject(userInfo, LoginBean.class), loginRole);
				} else if (loginRole == 100) {
					// 角色100，以店员角色登录
					login(JSON.parseObject(userInfo, LoginBean.class));
				} else {
					// 第一次进入用户登录界面
					openAccountControl();
				}
			}
		} else {
			// 没结束，延时0.3S
			mHandler.sendEmptyMessageDelayed(MSG_AUTO_LOGIN, 300L);
		}
	}

	/**
	 * Finishes this activity so Back does not return to the splash.
	 */
	private void openAccountControl() {
		startActivity(new Intent(SplashActivity.this, UserAccountControlActivity.class));
		finish();
	}

	@Override
	@Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
		// The base class gets the event first; if it reports it handled, nothing here runs.
		if (super.onReceiveHttpResponseEvent(message)) {
			return true;
		}
		if (UserHttpAction.SALES_LOGIN.equals(message.actionEnum)) {
			if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
				LoginBean loginBean = JSONObject.parseObject((String) message.obj, LoginBean.class);
				// Only a reply with no product, base product 1 and a role list leads to role
				// selection, carrying the credentials from the request data; every other reply
				// opens the account screen.
				if (loginBean.getHasProduct() == 0 && loginBean.getBaseProductId() == 1 && loginBean.getRoleList() != null) {
					String username = message.getData().getString("username");
					String password = message.getData().getString("password");
					PreferenceUtils.putBoolean(mContext, "more_login_role", true);
					// 转到选择角色界面
					Intent intent = new Intent(mContext, UserAccountControlActivity.class);
					intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", SelectLoginRoleFragment.class.getName());
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					startActivity(intent);
					finish();
				} else {
					// 第一次进入用户登录界面
					openAccountControl();
				}
			} else {
				CommonUtils.showHttpError(mContext, message);
				// 第一次进入用户登录界面
				openAccountControl();
			}
		} else if (UserHttpAction.ROLE_LOGIN.equals(message.actionEnum)) {
			if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
				LoginBean loginBean = JSONObject.parseObject((String) message.obj, LoginBean.class);
				// The same reply body is parsed twice, once as the login record and once for the
				// sales, store and boss details.
				SalesBean salesBean = JSONObject.parseObject((String) message.obj, SalesBean.class);

				if (loginBean == null || salesBean == null) {
					int loginRole = PreferenceUtils.getInt(mContext, "current_login_role");
					logout(loginRole);
					// 第一次进入用户登录界面
					openAccountControl();
				} else {
					// Logs out with the saved role when the account has a product, or when a
					// role-2 user is marked dimission 1 or lacks sales, store-sales or store data.
					if (loginBean.getHasProduct() == 1 ||
							(loginBean.getLoginRole() == 2
							&& (loginBean.getDimission() == 1 ||
							salesBean.getSales() == null || salesBean.getStoreSales() == null ||
									salesBean.getStore() == null))) {
						// 退出登录
						int loginRole = PreferenceUtils.getInt(mContext, "current_login_role");
						logout(loginRole);
						// 第一次进入用户登录界面
						openAccountControl();
					} else {
						if (loginBean.getLoginRole() == 2) {
							String supplierCache = PreferenceUtils.getString(mContext, salesBean.getSales().getId() + "_sales_supplier_id");
							// Composite key supplierId_storeId_salesId, kept per sales id; a
							// stored value that differs from the current one means the sales
							// person's binding changed.
							String supplier = salesBean.getStoreSales().getSupplierId() + "_" + salesBean.getStore().getId() + "_" + salesBean.getSales().getId();
							if (!TextUtils.isEmpty(supplierCache) && !supplierCache.equals(supplier)) {
								// 缓存的供应商信息与当前不一致，清除后重新登录
								PreferenceUtils.putString(mContext, salesBean.getSales().getId() + "_sales_supplier_id", null);
								CommonUtils.clearLoginInfo(mContext, mApp);
								logout(2);
								openAccountControl();
								// Returns at once so none of the login info below is saved for the
								// stale binding.
								return true;
							} else {
								// 保存相关信息
								PreferenceUtils.putString(mContext, salesBean.getSales().getId() + "_sales_supplier_id", supplier);
							}
						}
						String managerName = "";
						if (loginBean.getLoginRole() == 5) {
							// Role 5 replies are expected to carry a sales manager object.
							managerName = loginBean.getSalesManager().getName();
						}
						//保存用户信息
						LoginBean loginBeanFromPref = JSONObject.parseObject(PreferenceUtils.getString(mContext, "current_user_info"), LoginBean.class);
						CommonUtils.saveLoginInfo(mContext, mApp, (String) message.obj, loginBeanFromPref.getAccount(), loginBeanFromPref.getPassword(), 0);
						// The branch is chosen from mApp's role as read after saveLoginInfo, not
						// from loginBean directly.
						if (mApp.getLoginRole() == 2) {
							PreferenceUtils.putInt(mContext, "current_login_role_detail", 2);
							mApp.setStoreId(salesBean.getStoreSales().getStoreId());
							mApp.setPermission(salesBean.getStoreSales().getPermission());
							mApp.setSupplierId(salesBean.getStoreSales().getSupplierId());
							Sales sales = salesBean.getSales();
							// A sales person missing either name or real name is sent to fill in
							// the profile before reaching the main tabs.
							if (TextUtils.isEmpty(sales.getName()) || TextUtils.isEmpty(sales.getRealName())) {
								Intent intent = new Intent(mContext, SalesStoreControlActivity.class);
								intent.putExtra("fragment_class", SalesPerfectInfoFragment.class);
								startActivity(intent);
								finish();
							} else {
								// 取消全屏
								getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
								startActivity(new Intent(mContext, SaleMainTabActivity.class));
								finish();
							}

						} else if (mApp.getLoginRole() == 1) {
							PreferenceUtils.putInt(mContext, "current_login_role_detail", 1);
							String name = salesBean.getBoss().getBossName();
							// An empty boss name, or one containing a phone-number-like sequence,
							// counts as incomplete, so the boss profile form opens with type 1.
							Matcher matcher = Patterns.PHONE.matcher(name == null ? "" : name);
							if (TextUtils.isEmpty(name) || matcher.find()) {
								Intent intent = new Intent(mContext, UserAccountControlActivity.class);
								intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", BossPerfectInfoFragment.class.getName());
								intent.putExtra("type", 1);
								startActivity(intent);
								finish();
							} else {
								startActivity(new Intent(mContext, BossMainTabActivity.class));
								finish();
							}
						} else if (mApp.getLoginRole() == 5) {
							PreferenceUtils.putInt(mContext, "current_login_role_detail", 5);
							Patterns.PHONE.matcher(managerName == null ? "" : managerName);
							// Role 5 opens the boss tabs, telling them with the loginRole extra
							// that a manager is signed in.
							Intent intent = new Intent(mContext, BossMainTabActivity.class);
							intent.putExtra("loginRole", 5);
							startActivity(intent);
							finish();
						}
					}
				}
			} else {
				CommonUtils.showHttpError(mContext, message);
				// 第一次进入用户登录界面
				openAccountControl();
			}
		} else if (UserHttpAction.APP_CONFIG_VALUE.equals(message.actionEnum)) {
			// Config parsing runs only on success; on failure the error is shown, and in both
			// cases the version check follows.
			if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
				// 解析数据时，解析整个根节点
				JSONObject obj = JSONObject.parseObject((String) message.obj);
				JSONArray appConfigArray = obj.getJSONArray("appConfigList");
				String url = "";
				if (appConfigArray != null && !appConfigArray.isEmpty()) {
					// Key for this screen size, starting with "s" and using the same suffix helper
					// as the fallback ad URL.
					String key = "s" + CommonUtils.getResolutionSuffix(mApp.getScreenWidth(), mApp.getScreenHeight());
					for (int index = 0; index < appConfigArray.size(); index++) {
						JSONObject appConfig = appConfigArray.getJSONObject(index);
						if (appConfig == null || !appConfig.containsKey("key")) {
							continue;
						}

						String keyApi = appConfig.getString("key");
						// The other checks match when the config key contains a fixed marker;
						// several can fire for one entry.
						if (keyApi.contains("desk_banner")) {
							PreferenceUtils.putString(mContext, "desk_banner", appConfig.getString("value"));
						}

						if (keyApi.contains("fennonix_welcome")) {
							PreferenceUtils.putString(mContext, "welcome_key", appConfig.getString("value"));
						}
						if (keyApi.contains("camera_mask_resource")) {
							PreferenceUtils.putString(mContext, "new_mask_resource_version", appConfig.getString("value"));
						}
						// Reverse test: the entry matches when its key is a substring of the
						// resolution key; if several match, the last one in the list wins.
						if (key.contains(appConfig.getString("key"))) {
							url = appConfig.getString("value");
						}

						//店员分享二维码，版本控制
						if (keyApi.contains("published_version")) {
							String temp = appConfig.getString("value");
							PreferenceUtils.putString(mContext, "sale_qr_code_version", temp);
						}
						// 补丁信息
						if (keyApi.contains("android_patch_info")) {
							String value = appConfig.getString("value");
							// Values of two characters or fewer, such as an empty array "[]", are
							// skipped before parsing.
							if (!TextUtils.isEmpty(value) && value.length() > 2) {
								JSONArray array = JSONArray.parseArray(value);
								if (array != null && array.size() > 0) {
									for (int i = 0; i < array.size(); i++) {
										JSONObject jsonObject = array.getJSONObject(i);
										if (jsonObject == null) {
											continue;
										}
										String patchJson = jsonObject.toJSONString();
										// Each patch object is checked one by one, and every
										// accepted one is handed to PushCoreService as its own
										// service start.
										boolean result = CommonUtils.shouldApplyPatch(mContext, patchJson);
										if (result) {
											Intent patchIntent = new Intent(mContext, PushCoreService.class);
											patchIntent.putExtra("type", 100);
											patchIntent.putExtra("content", patchJson);
											mContext.startService(patchIntent);
										}
									}
								}
							}
						}
						// 版本更新说明
						if (keyApi.contains("app_version_describe")) {
							String versionDescribe = appConfig.getString("value");
							PreferenceUtils.putString(mContext, "app_version_describe", versionDescribe);
						}
					}
				}

				// A new URL is saved and fetched into the disk cache without display; one already
				// contained in the current URL is ignored, so a repeat launch does not fetch
				// again.
				if (!TextUtils.isEmpty(url) && !url.contains(advImageUrl)) {
					advImageUrl = url;
					PreferenceUtils.putString(mContext, "adv_image_url", advImageUrl);
					mImageLoader.loadImage(advImageUrl, imageOptions, null);
				}
			} else {
				CommonUtils.showHttpError(mContext, message);
			}
			// 获取检测最新版本
			checkAppVersion();
		} else if (UserHttpAction.GET_NEW_VERSION_BY_APP.equals(message.actionEnum)) {
			// 服务器返回最新版本内容
			boolean hasActionUpdate = false;
			if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
				JSONObject dataObj = JSONObject.parseObject((String) message.obj);
				// 1、判断是否有更新
				if (dataObj != null && !dataObj.isEmpty() && dataObj.containsKey("newVersionByType")) {
					versionInfo = JSON.parseObject(dataObj.getString("newVersionByType"), AppVersionInfo.class);
					if (versionInfo != null) {
						AppUpdater updater = new AppUpdater(mContext);
						// Once an update is found, autoLogin is no longer called here; the
						// permission callbacks or updateListener must continue the flow.
						hasActionUpdate = updater.isNewVersion(versionInfo);
						// 2、判断是否有权限更新
						if (hasActionUpdate) {
							String[] requestPermissions = {
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.CAMERA
							};
							// A false return means permissions are being requested;
							// onRequestPermissionsResult with code 101 resumes the update.
							if (!PermissionHelper.requestPermissions(this, requestPermissions, 101)) {
								return true;
							}
							// On Android 8.0 and later, installing the downloaded package also
							// needs install permission; code 108 resumes after that request.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
										108);
								return true;
							}
							updater.checkUpdate(versionInfo, updateListener);
						}
					}
				}
			}

			// Covers a failed request, a missing or empty body, no version info, and a version
			// that is not newer.
			if (!hasActionUpdate) {
				// 无更新或请求失败，直接调用自动登录
				autoLogin();
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The app state is set before the base onCreate runs, so setup run from the superclass
		// already sees it.
		AppState.getInstance().setState(2);
		super.onCreate(savedInstanceState);
		startPushService();
		boolean isChatDataException = PreferenceUtils.getBoolean(mContext, "chat_data_exception", false);
		// The flag is cleared after the chat tables are emptied, so the clean-up runs once per
		// time the flag is raised.
		if (isChatDataException) {
			clearChatData();
			PreferenceUtils.putBoolean(mContext, "chat_data_exception", false);
		}
	}

	// 以店员角色登录
	public void login(LoginBean loginBean) {
		Bundle bundle = new Bundle();
		bundle.putString("username", loginBean.getAccount());
		bundle.putString("password", loginBean.getPassword());
		Map<String, String> params = new HashMap<>();
		params.put("username", loginBean.getAccount());
		params.put("password", loginBean.getPassword());
		params.put("enc", String.valueOf(false));
		params.put("clientType", String.valueOf(CommonUtils.getClientType(mContext)));
		params.put("ver", AndroidUtils.getVersionName(mContext));
		params.put("androidToken", PreferenceUtils.getString(mContext, "push_token_id"));
		params.put("loginRole", String.valueOf(2));
		sendHttpRequest(params, UserHttpAction.ROLE_LOGIN, bundle);
	}

	// 自动登录
	private void loginWithRole(LoginBean loginBean, int role) {
		Map<String, String> params = new HashMap<>();
		params.put("username", loginBean.getAccount());
		params.put("password", loginBean.getPassword());
		params.put("enc", String.valueOf(false));
		params.put("clientType", String.valueOf(CommonUtils.getClientType(mContext)));
		params.put("ver", AndroidUtils.getVersionName(mContext));
		params.put("androidToken", PreferenceUtils.getString(mContext, "push_token_id"));
		params.put("loginRole", String.valueOf(role));
		sendHttpRequest(params, UserHttpAction.ROLE_LOGIN);
	}
	/**
	 * Sends the current token with the role; the reply is not handled in this class, and callers
	 * open the account screen without waiting.
	 */
	private void logout(int loginRole) {
		Map<String, String> params = new HashMap<>();
		params.put("token", mApp.getToken());
		params.put("loginRole", String.valueOf(loginRole));
		sendHttpRequest(params, UserHttpAction.LOG_OUT);
	}

	private void requestAppConfig() {
		sendHttpRequest(new HashMap<String, String>(), UserHttpAction.APP_CONFIG_VALUE);
	}

	private void checkAppVersion() {
		Map<String, String> params = new HashMap<>();
		// The version check sends the app type, the installed version code, the OS SDK string and
		// the device model.
		params.put("appType", "201");
		params.put("appVersion", AndroidUtils.getVersionCode(mContext) + "");
		params.put("osVersion", Build.VERSION.SDK);
		params.put("devicesVer", Build.MODEL);
		sendHttpRequest(params, UserHttpAction.GET_NEW_VERSION_BY_APP);
	}

	/**
	 * 聊天数据异常时清除
	 */
	private void clearChatData() {
		((DaoSession) mDaoSession).getChatInfoDao().deleteAll();
		((DaoSession) mDaoSession).getMoreCustomerChatDao().deleteAll();
	}

	private static class SplashHandler extends Handler {
		private WeakReference<SplashActivity> activityWeakRef;

		public SplashHandler(SplashActivity logActivity) {
			activityWeakRef = new WeakReference<>(logActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the message is dropped and the retry loop ends.
			SplashActivity activity = activityWeakRef.get();
			if (activity != null) {
				switch (msg.what) {
				case MSG_UPDATE_CONTENT:
					activity.updateContentView();
					break;

				case MSG_AUTO_LOGIN:
					activity.autoLogin();
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Decides whether the launch continues after the update dialog; a compulsory update that is
	 * confirmed leaves the user on this screen.
	 */
	private AppUpdater.UpdateCallback updateListener = new AppUpdater.UpdateCallback() {
		private int checkResult; // 0 未操作 -1 取消 1 确认

		@Override
		public void onConfirm(AppVersionInfo info) {
			checkResult = 1;
			// 非强制更新时继续登录
			if (!info.isCompulsory()) {
				autoLogin();
			}
		}

		@Override
		public void onCancel() {
			checkResult = -1;
			autoLogin();
		}

		// Continues only when neither confirm nor cancel ran first, so a dismiss right after
		// either does not call autoLogin a second time.
		@Override
		public void onDismiss(AppVersionInfo info) {
			if (checkResult == 0) {
				autoLogin();
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 101:
				// If storage or camera is denied, a hint is shown and login goes ahead unless the
				// update is compulsory, in which case the launch stops here.
				if (PermissionHelper.checkGrantResults(grantResults) != PackageManager.PERMISSION_GRANTED) {
					String message = PermissionHelper.getDeniedMessage(mContext, permissions, grantResults);
					if (!TextUtils.isEmpty(message)) {
						PermissionHelper.showPermissionTip(mContext, message);
					}
					// 非强制更新时继续登录
					if (!versionInfo.isCompulsory()) {
						autoLogin();
					}
					break;
				}
				// With storage and camera granted, install permission is still needed on Android
				// 8.0 and later before the updater can run.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
							108);
					break;
				}
				new AppUpdater(mContext).checkUpdate(versionInfo, updateListener);
				break;
			case 108:
				// The updater runs after the install-permission request whatever the user
				// answered.
				new AppUpdater(mContext).checkUpdate(versionInfo, updateListener);
				break;
			default:
				break;
		}
	}
}
