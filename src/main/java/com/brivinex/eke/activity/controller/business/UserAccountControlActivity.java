/*
 * Hosts sign-in and registration, starting at SignInOrUpFragment, and routes the user after login.
 * Fragments call login, getSaleInfo or onUserExit. Each sends an HTTP request, and the response
 * returns through onReceiveHttpResponseEvent, which dispatches on the action to a handler. The
 * handlers parse the JSON reply into LoginBean and SalesBean, record login data and role flags in
 * preferences and app state, then open the next screen according to role and profile completeness,
 * finishing this activity. Logins can chain: a sales login may re-send a role login, and a
 * successful register logs in with role "2".
 */
package com.brivinex.eke.activity.controller.business;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.session.SessionCleaner;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.BossMainTabActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.BossInfo;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.brivinex.eke.activity.view.fragment.SalesStore.SalesPerfectInfoFragment;
import com.brivinex.eke.activity.view.fragment.UserAccount.BossPerfectInfoFragment;
import com.brivinex.eke.activity.view.fragment.UserAccount.SelectLoginRoleFragment;
import com.brivinex.eke.activity.view.fragment.UserAccount.SignInOrUpFragment;
import com.fennonix.lib.manager.activity.BaseOneActivity;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.onemulti.b;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserAccountControlActivity extends
		BaseOneActivity<GuideAppLike> {

	@Override
	protected Class getFragmentClass() {
		return SignInOrUpFragment.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The screen size is stored on the app each time this activity is created.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mApp.setScreenWidth(dm.widthPixels);
		mApp.setScreenHeight(dm.heightPixels);
		
		// Resets the supplier id to 0 on entry; it is set again from the store binding after a
		// sales login succeeds.
		mApp.setSupplierId(0L);
	}
	
	
	/**
	 * bundle must carry "username", "password" and "loginRole" as strings. It travels with the
	 * request and comes back as messageEvent.getData(), where the handlers also read "login_type".
	 */
	public void login(Bundle bundle){
		String username = bundle.getString("username");
		String password = bundle.getString("password");
		String loginRole=bundle.getString("loginRole");
		Map<String, String> params = new HashMap<>();
		params.put("username", username);
		params.put("password", password);
		// The password is sent as given, marked by enc="false".
		params.put("enc", String.valueOf(false));
		params.put("clientType", String.valueOf(CommonUtils.getDeviceType(mContext)));
		// 本地版本名
		params.put("ver", AndroidUtils.getVersionName(mContext));
		params.put("androidToken", PreferenceUtils.getStringPref(mContext,
				"push_token_id"));
		params.put("loginRole", loginRole);
		// 发送登录请求
		sendHttpRequest(params, UserHttpAction.ROLE_LOGIN,bundle);
	}

	/**
	 * Unlike TrialOrderControlActivity, the role is read from the "current_login_role" preference
	 * rather than from the app.
	 */
	private void logout() {
		int loginRole = PreferenceUtils.getIntPref(mContext,
				"current_login_role");

		// 发送登出请求
    	Map<String, String> params = new HashMap<>();
		params.put("token",mApp.getToken());
		params.put("loginRole", String.valueOf(loginRole));
		sendHttpRequest(params, UserHttpAction.LOG_OUT);

	}

	/**
	 * The logout request is fired and local state is cleared at once, without waiting for its
	 * response. bundle may be null; only type 2 leads back to the sign-in fragment.
	 */
	public void onUserExit(Bundle bundle) {
		logout();

		
		SessionCleaner.clearSession(mContext);

		CommonUtils.sendTcpRequest(2,null);
        
		PreferenceUtils.saveBooleanPref(mContext,
				"is_user_exit",
				true);
		
		// Overwrites the stored user info and sales bean with empty strings rather than removing
		// the keys.
		PreferenceUtils.saveStringPref(mContext, "current_user_info", "");
		PreferenceUtils.saveStringPref(mContext, "sales_bean_data", "");

		if(bundle!=null) {
			if (bundle.containsKey("type") && bundle.getInt("type") == 2) {
				Intent intent = new Intent(this, SignInOrUpFragment.class);
				intent.setFlags(b.b);
				startFragment(intent);
			}
		}
	}


	public void getSaleInfo(Bundle bundle){
		Map<String, String> params = new HashMap<>();
		params.put("token", mApp.getToken());
		sendHttpRequest(params, UserHttpAction.GET_SALES_INFO,bundle);
	}



	@Override
	@Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
	public boolean onReceiveHttpResponseEvent(
			HttpResponseEventMessage messageEvent) {
		// The base class sees each response first; only when it returns false is the action
		// dispatched here. CHECK_MOBILE, GET_VERIFY_CODE and the voice-code action are only
		// forwarded to onActivityResult.
		if (!super.onReceiveHttpResponseEvent(messageEvent)) {

			if (UserHttpAction.GET_SALES_INFO.equals(messageEvent
					.actionEnum)) {
				handleSalesInfo(messageEvent);
			} else if (UserHttpAction.CHECK_MOBILE.equals(messageEvent
					.actionEnum)) {
				onActivityResult(messageEvent);
			} else if (UserHttpAction.GET_VERIFY_CODE.equals(messageEvent
					.actionEnum)) {
				onActivityResult(messageEvent);
			} else if (UserHttpAction.GET_MODIFY_PASSWORD_VOICE_VERIFY_CODE.equals(messageEvent
					.actionEnum)) {
				onActivityResult(messageEvent);
			} else if (UserHttpAction.REGISTER.equals(messageEvent
					.actionEnum)) {
				handleRegister(messageEvent);
			} else if (UserHttpAction.SALES_LOGIN.equals(messageEvent
					.actionEnum)) {
				handleSalesLogin(messageEvent);
			} else if (UserHttpAction.ROLE_LOGIN.equals(messageEvent
					.actionEnum)) {
				handleRoleLogin(messageEvent);
			} else if (UserHttpAction.UPDATE_SALES_INFO.equals(messageEvent
					.actionEnum)) {
				handleUpdateSalesInfo(messageEvent);
			} else if (UserHttpAction.UPDATE_BOSS_INFO.equals(messageEvent
					.actionEnum)) {
				handleUpdateBossInfo(messageEvent);
			}
		}
		
		// Returns true whether or not any branch matched the action.
		return true;
	}

	/**
	 * Flow: first set the role flags, then let sales users who have left or have no store go to
	 * role login. Otherwise, step 0 or 4 goes to role selection or a re-sent login depending on
	 * hasProduct and baseProductId, and any other step opens a web page.
	 */
	private void handleSalesLogin(HttpResponseEventMessage messageEvent){
		onActivityResult(messageEvent);
		if (messageEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {
			String data = (String) messageEvent.obj;
			LoginBean loginBean = JSONObject.parseObject(data, LoginBean.class);
			SalesBean salesBean = JSONObject.parseObject(data, SalesBean.class);
			if (loginBean == null || salesBean == null) {
				ToastUtils.showToast(mContext, R.string.tip_request_exception);
			} else {

				// Each list entry with role 5 or 1 sets its own flag preference; with no list, the
				// single loginRole decides. The flags are only ever set here, never cleared.
				if(loginBean!=null&&loginBean.getRoleList()!=null){
					for (int i=0;i<loginBean.getRoleList().size();i++){
						if (loginBean.getRoleList().get(i).getLoginRole() == 5){
							PreferenceUtils.saveIntPref(mContext,
									"current_login_role_issales_manager",
									5);
						}else if(loginBean.getRoleList().get(i).getLoginRole() == 1){
							PreferenceUtils.saveIntPref(mContext,
									"current_login_role_issales_boss",
									1);
						}
					}
				}else {
					if (loginBean.getLoginRole() == 5){
						PreferenceUtils.saveIntPref(mContext,
								"current_login_role_issales_manager",
								5);
					}else if(loginBean.getLoginRole() == 1){
						PreferenceUtils.saveIntPref(mContext,
								"current_login_role_issales_boss",
								1);
					}
				}

				if(loginBean.getLoginRole() == 2){
					//当门店员工是已经离职和没绑定门店的时候，都可以直接登录
					if(loginBean.getDimission()==1|| salesBean.getStoreSales()==null) {
						PreferenceUtils.saveBooleanPref(mContext,
								"more_login_role", false);
						handleRoleLogin(messageEvent);
						return;
					}
				}

				// Example: step 0 with hasProduct 1 re-sends login with loginRole "1"; step 4,
				// hasProduct 0, baseProductId 1 and a role list opens role selection; step 2 opens
				// the web page.
				int step=loginBean.getStep();
				if(step==0||step==4) {
					int registerState=loginBean.getHasProduct();  //是否有产品 0没有，1有
					int productId=loginBean.getBaseProductId();
					if (registerState == 0) {
						if (productId == 1) {

							if(loginBean!=null&&loginBean.getRoleList()!=null){
								String username = messageEvent.getData().getString("username");
								String password = messageEvent.getData().getString("password");
								int loginType = messageEvent.getData().getInt("login_type");

								PreferenceUtils.saveBooleanPref(mContext,
										"more_login_role", true);

								// Carries username, password and login_type so that the
								// role-selection fragment can log in again. The loginRole extra is
								// set to 5 only when the list holds role 5.
								Intent moreSelect=new Intent(this, SelectLoginRoleFragment.class);

								for (int i=0;i<loginBean.getRoleList().size();i++){
									if (loginBean.getRoleList().get(i).getLoginRole() == 5){
										moreSelect.putExtra("loginRole", 5);
										PreferenceUtils.saveIntPref(mContext,
												"current_login_role_issales_manager",
												5);
									}else if(loginBean.getRoleList().get(i).getLoginRole() == 1){
										PreferenceUtils.saveIntPref(mContext,
												"current_login_role_issales_boss",
												1);
									}
								}

								moreSelect.putExtra("username", username);
								moreSelect.putExtra("password", password);
								moreSelect.putExtra("login_type", loginType);

								startFragment(moreSelect);
							}else {
								PreferenceUtils.saveBooleanPref(mContext,
										"more_login_role", false);
								handleRoleLogin(messageEvent);
							}

						} else {
							if(loginBean!=null&&loginBean.getRoleList()!=null) {
								String username=messageEvent.getData().getString("username");
								String password=messageEvent.getData().getString("password");
								int loginType = messageEvent.getData().getInt("login_type");
								Bundle bundle=new Bundle();
								bundle.putString("username",username);
								bundle.putString("password",password);
								bundle.putInt("login_type",loginType);
								bundle.putString("loginRole",String.valueOf(2));
								// Re-sends the login as role "2"; its response arrives as
								// ROLE_LOGIN and is handled by handleRoleLogin.
								login(bundle);
							}else {
								PreferenceUtils.saveBooleanPref(mContext,
										"more_login_role", false);
								handleRoleLogin(messageEvent);
							}
						}
					} else {
						String username=messageEvent.getData().getString("username");
						String password=messageEvent.getData().getString("password");
						int loginType = messageEvent.getData().getInt("login_type");
						Bundle bundle=new Bundle();
						bundle.putString("username",username);
						bundle.putString("password",password);
						bundle.putInt("login_type",loginType);
						bundle.putString("loginRole",String.valueOf(1));
						login(bundle);
					}
				}else {
					// Any step other than 0 or 4 opens the supplier account page in a web view,
					// with the username as the phone parameter. The result returns under request
					// code 1045.
					String url = "https://mall.vendor.example/mall5/supplier.html#/account?phone=" +  messageEvent.getData().getString("username");

					Intent intent = new Intent(mContext, WebViewUIActivity.class);
					intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
					intent.putExtra("data", url);

					startActivityForResult(intent, 1045);

				}
			}
		}
	}
	
	/**
	 * Clears "is_user_exit" and then routes. A role-2 user with no usable store is sent to join a
	 * store; otherwise the login is saved and the user is routed by the app's hasProduct and login
	 * role.
	 */
	@SuppressWarnings("unchecked")
	private void handleRoleLogin(HttpResponseEventMessage messageEvent) {
		onActivityResult(messageEvent);

		if (messageEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {
			String data = (String) messageEvent.obj;
			LoginBean loginBean = JSONObject.parseObject(data, LoginBean.class);
			SalesBean salesBean = JSONObject.parseObject(data, SalesBean.class);
			if (loginBean == null || salesBean == null) {
				ToastUtils.showToast(mContext, R.string.tip_request_exception);
			} else {
				PreferenceUtils.saveBooleanPref(mContext,
						"is_user_exit", false);
				String username = messageEvent.getData().getString(
						"username");
				String password = messageEvent.getData().getString(
						"password");
				int loginType = messageEvent.getData().getInt(
						"login_type");

				if (loginBean.getLoginRole() == 2) {
					// Passing this check guarantees getSales, getStoreSales and getStore are
					// non-null for the supplier-key block below.
					if (loginBean.getDimission() == 1
							|| salesBean.getSales() == null
							|| salesBean.getStoreSales() == null
							|| salesBean.getStore() == null) {
						CommonUtils.saveLoginInfo(mContext, mApp, (String) messageEvent.obj,username, password,loginType);
						redirectToJoinStore(salesBean);
						return;
					}
				}

				if (loginBean.getLoginRole() == 2) {
					String lastSupplierIdSales = PreferenceUtils.getStringPref(mContext,salesBean.getSales().getId()+"_sales_supplier_id");
					// Key format is supplierId_storeId_salesId, e.g. supplier 7, store 12, sales
					// 30 gives "7_12_30", stored under "30_sales_supplier_id".
					String currentSupplierIdSales = salesBean.getStoreSales()
							.getSupplierId() + "_" + salesBean.getStore().getId() + "_"+salesBean.getSales().getId();
					//判断供应商是否切换掉
					if(!TextUtils.isEmpty(lastSupplierIdSales)){
						// On a mismatch the saved key is set to null and local data is cleared, so
						// the next login finds it empty and saves the new key.
						if(!lastSupplierIdSales.equals(currentSupplierIdSales)){
							PreferenceUtils.saveStringPref(mContext, salesBean.getSales().getId()+"_sales_supplier_id", null);
							CommonUtils.clearLocalData(mContext, mApp);
						}else{
							PreferenceUtils.saveStringPref(mContext, salesBean.getSales().getId()+"_sales_supplier_id", currentSupplierIdSales);
						}
					}else{
						PreferenceUtils.saveStringPref(mContext, salesBean.getSales().getId()+"_sales_supplier_id", currentSupplierIdSales);
					}
				}
				// mApp.getHasProduct and mApp.getLoginRole are read only after this call.
				CommonUtils.saveLoginInfo(mContext, mApp, (String) messageEvent.obj,
						username, password,loginType);
				// A hasProduct of 1 goes to the trial-order flow instead of a role-specific main
				// screen.
				if(mApp.getHasProduct()==1){
					PreferenceUtils.saveBooleanPref(mContext,
							"more_login_role", true);
					Intent intent = new Intent(mContext,TrialOrderControlActivity.class);
					startActivity(intent);
					finish();
				}else{
					//登录成功，跳过选择产品页面
					if (mApp.getLoginRole() == 2) {
						mApp.setStoreId(salesBean.getStoreSales()
								.getStoreId());
						mApp.setPermission(salesBean.getStoreSales()
								.getPermission());
						mApp.setSupplierId(salesBean.getStoreSales()
								.getSupplierId());

						PreferenceUtils.saveIntPref(mContext,
								"current_login_role_detail",
								2);

						Sales sales = salesBean.getSales();
						// A missing name or real name sends the user to profile completion first.
						if (TextUtils.isEmpty(sales.getName())
								|| TextUtils.isEmpty(sales.getRealName())) {
							Intent intent = new Intent(mContext,
									SalesStoreControlActivity.class);
							intent.putExtra(
									"fragment_class",
									SalesPerfectInfoFragment.class);
							startActivity(intent);
							finish();
						} else {
							startActivity(new Intent(mContext,
									SaleMainTabActivity.class));
							finish();
						}
					} else if (mApp.getLoginRole() == 1) {
						String phone = salesBean.getBoss().getBossName();
						Matcher matcher = android.util.Patterns.PHONE
								.matcher(phone == null ? "" : phone);

						PreferenceUtils.saveIntPref(mContext,
								"current_login_role_detail",
								1);

						// A boss name that is empty or contains a phone-number match counts as not
						// yet set, so the profile fragment opens with type 1. Example: an
						// all-digit name such as "13800001111" matches.
						if (TextUtils.isEmpty(phone) || matcher.find()) {
							Intent intent = new Intent(this,
									BossPerfectInfoFragment.class);
							intent.putExtra("type", 1);
							startFragment(intent);
						} else {
							startActivity(new Intent(mContext,
									BossMainTabActivity.class));
							finish();
						}
					} else if (mApp.getLoginRole() == 5) {
						String phone = loginBean.getSalesManager().getName();
						Matcher matcher = android.util.Patterns.PHONE
								.matcher(phone == null ? "" : phone);

						PreferenceUtils.saveIntPref(mContext,
								"current_login_role_detail",
								5);


						// Role 5 shares BossMainTabActivity, told apart by the loginRole extra 5.
						Intent intent = new Intent(mContext,
								BossMainTabActivity.class);
						intent.putExtra("loginRole", 5);
						startActivity(intent);
						finish();
					}
				}

			}
		}
	}
	
	/**
	 * On success the request bundle (username, password, login_type) is reused with loginRole "2"
	 * to log in at once. On failure the response is only forwarded.
	 */
	private void handleRegister(HttpResponseEventMessage messageEvent) {
		if (messageEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {
			Bundle data=messageEvent.getData();
			data.putString("loginRole",String.valueOf(2));
			login(data);
		} else {
			onActivityResult(messageEvent);
		}
	}
	
	private void handleSalesInfo(HttpResponseEventMessage messageEvent) {
		onActivityResult(messageEvent);

		if (messageEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {
			String data = (String) messageEvent.obj;
			SalesBean salesBean = JSONObject.parseObject(data, SalesBean.class);


			// With a store binding, the store, permission and supplier go into app state. Without
			// one, "isBindStore" is false and the store-joining screen opens. The bean JSON is
			// saved in both cases.
			if (salesBean != null&& salesBean.getStoreSales() != null) {
				mApp.setStoreId(salesBean.getStoreSales().getStoreId());
				mApp.setPermission(salesBean.getStoreSales().getPermission());
				mApp.setSupplierId(salesBean.getStoreSales().getSupplierId());

				PreferenceUtils.saveBooleanPref(mContext, "isBindStore",
						true);

				PreferenceUtils.saveStringPref(mContext, "sales_bean_data", JSONObject.toJSONString(salesBean));

				Sales sales = salesBean.getSales();
				if (TextUtils.isEmpty(sales.getName()) || TextUtils.isEmpty(sales.getRealName())) {
					Intent intent = new Intent(mContext, SalesStoreControlActivity.class);
					intent.putExtra("fragment_class", SalesPerfectInfoFragment.class);
					startActivity(intent);
					finish();
				} else {
					startActivity(new Intent(mContext, SaleMainTabActivity.class));
					finish();
				}
			} else {
				PreferenceUtils.saveBooleanPref(mContext, "isBindStore",
						false);
				PreferenceUtils.saveStringPref(mContext, "sales_bean_data", JSONObject.toJSONString(salesBean));
				startActivity(new Intent(mContext, SalesStoreControlActivity.class));
				finish();
			}
		}
	}
	
	/**
	 * Replaces only the sales part of the stored bean with the reply's; the store and boss parts
	 * stay as stored. Type 1 opens the sales main screen, otherwise the activity returns
	 * RESULT_OK.
	 */
	private void handleUpdateSalesInfo(HttpResponseEventMessage messageEvent) {
		onActivityResult(messageEvent);
		if (messageEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {
			
			String data = (String) messageEvent.obj;
			SalesBean salesBean1 = JSONObject.parseObject(data, SalesBean.class);
			
			SalesBean salesBean2 = CommonUtils.getSalesBean(mContext);
			salesBean2.setSales(salesBean1.getSales());
			
			PreferenceUtils.saveStringPref(mContext, "sales_bean_data", JSONObject.toJSONString(salesBean2));
			if (salesBean2.getStoreSales() != null) {
				mApp.setStoreId(salesBean2.getStoreSales().getStoreId());
				PreferenceUtils.saveBooleanPref(mContext, "isBindStore",
						true);
			}
			
			if (messageEvent.getData().getInt("type") == 1) {
				startActivity(new Intent(mContext, SaleMainTabActivity.class));
				finish();
			}else{
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	private void handleUpdateBossInfo(HttpResponseEventMessage messageEvent) {
		onActivityResult(messageEvent);
		if (messageEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {

			JSONObject jsonObject = JSONObject.parseObject((String) messageEvent.obj);
			// Without a "boss" key in the reply nothing is saved and the activity stays open.
			if (jsonObject.containsKey("boss")) {
				BossInfo boss = JSONObject.parseObject(jsonObject.getString("boss"),BossInfo.class);
				SalesBean salesBean2 = CommonUtils.getSalesBean(mContext);
				salesBean2.setBoss(boss);
				PreferenceUtils.saveStringPref(mContext, "sales_bean_data",
						JSONObject.toJSONString(salesBean2));

				// Type 1 opens the boss main screen; any other type finishes with RESULT_OK.
				if (messageEvent.getData().getInt("type") == 1) {
					startActivity(new Intent(mContext, BossMainTabActivity.class));
					finish();
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}

		}
	}

	/**
	 * Used when a role-2 login has left the store or lacks sales, store or store-binding data. It
	 * saves the bean so the store screen can read it, and marks the user unbound.
	 */
	private void redirectToJoinStore(SalesBean salesBean) {
		PreferenceUtils.saveBooleanPref(mContext,
				"isBindStore", false);
		
		PreferenceUtils.saveStringPref(mContext, "sales_bean_data", JSONObject.toJSONString(salesBean));


		ToastUtils.showToast(mContext, R.string.tip_join_store);
		startActivity(new Intent(mContext, SalesStoreControlActivity.class));
		finish();
	}

}
