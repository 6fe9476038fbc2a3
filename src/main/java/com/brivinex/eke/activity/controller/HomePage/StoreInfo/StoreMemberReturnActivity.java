/*
 * Shows a paged list of store visit quotas, where a row may pair the store quota with a matching
 * sales quota, and lets the user switch between the two, open a detail web page, delete a store
 * quota or start adding a new target. loadStoreQuotas sends a request with a page offset. The
 * response arrives on the event bus, is merged into rows by buildMemberReturnVos and is posted to
 * ActivityHandler, which updates dataList and ends the refresh layout's loading state. A delete
 * request carries the row position in its bundle so the response can remove that row. A local
 * broadcast, pull-to-refresh and refresh() all restart loading from page 0.
 */
package com.brivinex.eke.activity.controller.HomePage.StoreInfo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.TargetActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.http.TargetHttpAction;
import com.brivinex.eke.activity.model.vo.MemberReturnStoreVo;
import com.brivinex.eke.activity.model.vo.MemberReturnVo;
import com.brivinex.eke.activity.model.vo.QuotaBean;
import com.brivinex.eke.activity.model.vo.QuotaItemBean;
import com.brivinex.eke.activity.model.vo.QuotaSettingBean;
import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.brivinex.eke.activity.view.fragment.target.ActivityListOfTargetFragment;
import com.brivinex.eke.activity.view.fragment.target.ClientVistFragment;
import com.brivinex.eke.activity.view.fragment.target.ClientVistTargetAddTimeFragment;
import com.brivinex.eke.activity.view.widget.TrapezoidTabView;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.ScreenUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.adapter.ViewHolder;
import com.ycdyng.refreshnestedlayout.widget.adapter.BaseRecordAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreMemberReturnActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

	private static final int MSG_LOAD_QUOTAS = 1;
	private static final int MSG_DELETE_QUOTA = 2;
	
	private RefreshNestedListViewLayout refreshLayout;
	/**
	 * Zero-based number of the next page to request. ActivityHandler raises it only when a
	 * non-empty page arrives, and every full reload sets it back to 0 first.
	 */
	private int pageIndex;
	private List<MemberReturnStoreVo> dataList;
	private BaseRecordAdapter<MemberReturnStoreVo> adapter;
	private LayoutInflater inflater;
	/**
	 * Set on the first resume that starts a load, so later resumes do not reload just because the
	 * list came back empty.
	 */
	private boolean hasRequested;
	/**
	 * Holds the open "more" popup so the delete click and the menu-key handler can dismiss it. It
	 * is set back to null after each dismiss.
	 */
	private PopupWindow popupWindow;
	private ActivityHandler handler;
	
	/**
	 * The add-target dialog currently shown, if any. onStop dismisses and clears it.
	 */
	private Dialog dialog;
	private LocalBroadcastManager localBroadcastManager;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_quota;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // dataList is created in initData, so that must run before this resume for the check to
	    // work.
	    if (dataList.isEmpty() && !hasRequested) {
	        hasRequested = true;
			refreshLayout.showLoadingLayout();
	        loadStoreQuotas();
	    }
	}

	@Override
	protected void initData() {
		inflater = LayoutInflater.from(mContext);
		handler = new ActivityHandler(this);
		dataList = new ArrayList<MemberReturnStoreVo>();
		// Each row shows either its store quota or its sales quota, chosen by the item's
		// showIndex. Tabs, the more button and the create button all send their clicks to the
		// activity's onClick, which reads the item back from the view tag.
		adapter = new BaseRecordAdapter<MemberReturnStoreVo>(mContext, R.layout.item_store_member_return, dataList) {
			@Override
			protected void convert(int index, ViewHolder holder, MemberReturnStoreVo item) {
				TrapezoidTabView storeTrapezoidTabView = (TrapezoidTabView) holder.getView(R.id.store_trapezoid_tab_view);
				TrapezoidTabView salesTrapezoidTabView = (TrapezoidTabView) holder.getView(R.id.sales_trapezoid_tab_view);
				// The sales tab appears only when buildMemberReturnVos attached a sales quota to
				// the row.
				salesTrapezoidTabView.setVisibility(item.isSales() ? View.VISIBLE : View.GONE);
				storeTrapezoidTabView.setTag(item);
				salesTrapezoidTabView.setTag(item);
				storeTrapezoidTabView.setOnClickListener(StoreMemberReturnActivity.this);
				salesTrapezoidTabView.setOnClickListener(StoreMemberReturnActivity.this);
				MemberReturnVo memberReturnVo = null;
				int resId = R.color.dominant_color;
				
				View moreView = holder.getView(R.id.more_image_view);
				// showIndex 0 selects the store quota. Only that view shows the more button,
				// because the delete it leads to targets the store quota's id.
				if (item.getShowIndex() == 0) {
					moreView.setVisibility(View.VISIBLE);
					moreView.setTag(item);
					moreView.setOnClickListener(StoreMemberReturnActivity.this);
					storeTrapezoidTabView.bringToFront();
					storeTrapezoidTabView.setSelected(true);
					if (item.isSales()) {
						salesTrapezoidTabView.setSelected(false);
					}
					memberReturnVo = item.getStoreMemberReturnVo();
				} else {
					moreView.setVisibility(View.GONE);
					salesTrapezoidTabView.bringToFront();
					salesTrapezoidTabView.setSelected(true);
					storeTrapezoidTabView.setSelected(false);
					memberReturnVo = item.getSalesMemberReturnVo();
				}
				
				holder.setText(R.id.title_text_view, memberReturnVo.getTitle());
				holder.setText(R.id.date_text_view, memberReturnVo.getDate());
				holder.setText(R.id.content_text_view, memberReturnVo.getContent());
				// The create button is shown only on the first row. Views are recycled, so every
				// other row must hide it explicitly.
				if (index == 0) {
					TextView createTextView = (TextView) holder.getView(R.id.create_member_return_text_view);
					createTextView.setVisibility(View.VISIBLE);
					createTextView.setOnClickListener(StoreMemberReturnActivity.this);
				} else {
					holder.setVisibility(R.id.create_member_return_text_view, View.GONE);
				}

				// Status 0 (not yet begun) uses the dominant colour and status 2 (ended) uses
				// grey. Status 1 falls to default, leaving empty text and the dominant colour set
				// at the start of convert. The same colour is applied to the progress text.
				int status = memberReturnVo.getStatus();
				String statusStr = "";
				switch (status) {
					case 0:
						statusStr = "任务未开始";
						resId = R.color.dominant_color;
						break;
					case 2:
						statusStr = "任务已结束";
						resId = R.color.grey;
						break;
					default:
						break;
				}
				int color = mContext.getResources().getColor(resId);
				TextView dataStatusView = (TextView) holder.getView(R.id.data_status_text_view);
				dataStatusView.setText(statusStr);
				dataStatusView.setTextColor(color);
				
				TextView progressView = (TextView) holder.getView(R.id.progress_text_view);
				progressView.setText(memberReturnVo.getProgress());
				progressView.setTextColor(color);
			}
		};
		registerRefreshReceiver();
	}
	
	@Override
	protected void initViews() {
		refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);
		titleTextView.setText("会员回访");
	}
	
	@Override
	protected void setListeners() {
		refreshLayout.setAdapter(adapter);
		refreshLayout.setEmptyLayoutResourceId(R.layout.view_store_member_return_empty_view);
		// The empty layout has its own add button, routed to the same onClick case as the create
		// button on the first row.
		refreshLayout.getEmptyLayout().findViewById(R.id.add_target_button).setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new RefreshNestedLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh reloads from the first page. Auto-load keeps pageIndex so that
				// it fetches the next page.
				pageIndex = 0;
				loadStoreQuotas();
			}
		});
		
		refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.OnAutoLoadListener() {
			@Override
			public void onAutoLoad() {
				loadStoreQuotas();
			}
		});
		
		RefreshListView refreshListView = (RefreshListView) refreshLayout.getRefreshableView();
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside dataList are ignored, so only real data rows open the detail
				// page.
				if (position >= 0 && position < dataList.size()) {
					MobclickAgent.onEvent(mContext.getApplicationContext(), "sa14");
					StringBuilder search = new StringBuilder(128);
					MemberReturnStoreVo item = dataList.get(position);
					// The store and sales views build different page parameters. Both read the
					// first entry of the quota's item list, and the sales URL also carries the
					// setting id and the quota end time.
					if (item.getShowIndex() == 0) {
						MemberReturnVo memberReturnVo = item.getStoreMemberReturnVo();
						QuotaSettingBean setting = memberReturnVo.getQuotaSettingBean();
						QuotaBean quota = memberReturnVo.getQuotaBean();
						QuotaItemBean itemBean = quota.getItemVoList().get(0);
						search.append("https://mall.example/mall5/appadvice.html")
							.append("#/managerreturnadvice?")
							.append("quotaItemId=").append(itemBean.getId())
							.append("&finish=").append(itemBean.getComplete())
							.append("&total=").append(itemBean.getObjective())
							.append("&unit=").append(setting.getUnit())
							.append("&scale=").append(setting.getScale())
							.append("&title=").append(quota.getQuotaName())
							.append("&salesId=").append(mApp.getSalesId())
							.append("&token=").append(mApp.getToken());
					} else {
						MemberReturnVo memberReturnVo = item.getSalesMemberReturnVo();
						QuotaSettingBean setting = memberReturnVo.getQuotaSettingBean();
						QuotaBean quota = memberReturnVo.getQuotaBean();
						QuotaItemBean itemBean = quota.getItemVoList().get(0);
						search.append("https://mall.example/mall5/appadvice.html")
							.append("#/guidereturnadvice?").append("quotaItemId=").append(itemBean.getId())
							.append("&finish=").append(itemBean.getComplete())
							.append("&total=").append(itemBean.getObjective())
							.append("&unit=").append(setting.getUnit())
							.append("&salesId=").append(mApp.getSalesId())
				            .append("&scale=").append(setting.getScale())
				            .append("&quotaSettingId=").append(setting.getId())
				            .append("&title=").append(quota.getQuotaName())
				            .append("&finishTime=").append(quota.getEndTime())
							.append("&token=").append(mApp.getToken());
					}

					// The page opens inside WebViewUIActivity, which is told by name which
					// fragment to host and given the URL as "data".
					Intent intent = new Intent(mContext, WebViewUIActivity.class);
					intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
					intent.putExtra("data", search.toString());
					startActivity(intent);
				}
			}
		});
	}
	
	private void loadStoreQuotas() {
		// Pages are 18 rows long. For example, pageIndex 2 gives index 36 and length 18.
		int index = pageIndex * 18;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", mApp.getToken());
		params.put("index", Integer.toString(index));
		params.put("length", String.valueOf(18));
		// forVisit is fixed at "1" on every load request.
		params.put("forVisit", "1");
		sendHttpRequest(params, TargetHttpAction.GET_STORE_QUOTA_BY_STORE);
	}
	
	private void deleteStoreQuota(int position, long storeQuotaId) {
		MobclickAgent.onEvent(mContext.getApplicationContext(), "sa44");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", mApp.getToken());
		params.put("storeQuotaId", String.valueOf(storeQuotaId));
		Bundle data = new Bundle();
		// The row position travels with the request so the success response can tell
		// ActivityHandler which row to remove.
		data.putInt("position", position);
		sendHttpRequestWithData(params, TargetHttpAction.DELETE_STORE_QUOTA, data);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_image_view:
				StoreMemberReturnActivity.this.finish();
				break;
			case R.id.more_image_view:
				showMorePopupWindow(view);
				break;
			// The tag on the delete view is the row item, copied from the more button's tag in
			// showMorePopupWindow.
			case R.id.delete_layout:
				popupWindow.dismiss();
				popupWindow = null;
				
				MemberReturnStoreVo item = (MemberReturnStoreVo) view.getTag();
				// The position and id are captured now, while the confirmation dialog is open, and
				// used only if the user confirms.
				final int position = dataList.indexOf(item);
				final long quotaId = item.getStoreMemberReturnVo().getQuotaBean().getId();
				
				new MaterialDialog.Builder(mContext).content("确定要删除该店铺回访任务？").cancelable(true)
					.positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
					.negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							dialog.dismiss();
							deleteStoreQuota(position, quotaId);
						}
						
						@Override
						public void onNegative(MaterialDialog dialog) {
							dialog.dismiss();
						}
					})
				.build().show();
				break;
			case R.id.create_member_return_text_view:
			case R.id.add_target_button:
				MobclickAgent.onEvent(mContext.getApplicationContext(), "sa12");
				showAddTargetDialog();
				break;
			case R.id.store_trapezoid_tab_view:
				MobclickAgent.onEvent(mContext.getApplicationContext(), "sa13");
				item = (MemberReturnStoreVo) view.getTag();
				// Switching back to the store view matters only for rows that have a sales view. A
				// row without one is already showing its store quota.
				if (item.isSales()) {
					item.setShowIndex(0);
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.sales_trapezoid_tab_view:
				MobclickAgent.onEvent(mContext.getApplicationContext(), "sa13");
				item = (MemberReturnStoreVo) view.getTag();
				// This tab is visible only on rows with a sales quota, so showIndex 1 is set only
				// where the sales view exists.
				item.setShowIndex(1);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	@Override
	@Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
		// The base class gets the first chance at the event. If it reports the event handled,
		// nothing here runs.
		if (super.onReceiveHttpResponseEvent(event)) {
			return true;
		}
		if (TargetHttpAction.GET_STORE_QUOTA_BY_STORE.equals(event.actionEnum)) {
			// The subscriber runs on the posting thread (ThreadMode.POSTING), so results are
			// handed to the handler. The handler changes the views and the list on the thread that
			// created it in initData.
			Message msg = handler.obtainMessage(MSG_LOAD_QUOTAS);
			if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
				JSONObject json = JSONObject.parseObject((String) event.obj);
				// The three lists are read from fixed JSON keys, spelled exactly as the response
				// uses them.
				List<QuotaBean> salesQuotaVoList = JSONArray.parseArray(json.getString("saleseQuotaVoList"), QuotaBean.class);
				List<QuotaBean> storeQuotaVoList = JSONArray.parseArray(json.getString("StoreQuotaVoList"), QuotaBean.class);
				List<QuotaSettingBean> settingList = JSONArray.parseArray(json.getString("storeQuotaSettingList"), QuotaSettingBean.class);
				msg.obj = buildMemberReturnVos(settingList, storeQuotaVoList, salesQuotaVoList);
				// "all" true means there are no more pages. ActivityHandler turns arg1 0 into
				// hasMore true.
				msg.arg1 = json.getBoolean("all") ? 1 : 0;
			} else {
				CommonUtils.showHttpErrorMessage(mContext, event);
			}
			// On failure the message is still sent with a null obj. The list then stays as it was,
			// hasMore is false, and the layout still leaves its refreshing or loading state.
			handler.sendMessage(msg);
		} else if (TargetHttpAction.DELETE_STORE_QUOTA.equals(event.actionEnum)) {
			if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
				Bundle data = event.getData();
				Message msg = handler.obtainMessage(MSG_DELETE_QUOTA);
				msg.arg1 = data.getInt("position");
				handler.sendMessage(msg);
			} else {
				CommonUtils.showHttpErrorMessage(mContext, event);
			}
		}
		// Returns true for every event that reaches this point, including actions this class does
		// not handle.
		return true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Dismissing here keeps the add-target dialog from staying open while the activity is
		// stopped. Clearing the field leaves no stale reference, and the next showAddTargetDialog
		// builds a fresh dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	private void showAddTargetDialog() {
		// A new dialog is built on every call, replacing whatever the field held before.
		dialog = new Dialog(mContext, R.style.pop_window_dialog);
		View view = View.inflate(mContext, R.layout.add_store_target_type_dialog, null);
		dialog.setContentView(view);
		
		view.findViewById(R.id.birthday_vist_target_relative_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, TargetActivity.class);
				intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", ClientVistTargetAddTimeFragment.class.getName());
				// Two of the three targets start TargetActivity with a fragment class name and a
				// status extra: 1 for the time-based target, 2 for the client visit list. The
				// activity target passes no status.
				intent.putExtra("status", 1);
				startActivity(intent);
			}
		});
		
		view.findViewById(R.id.activity_target_relative_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, TargetActivity.class);
				intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", ActivityListOfTargetFragment.class.getName());
				startActivity(intent);
			}
		});
		
		view.findViewById(R.id.client_vist_target_relative_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, TargetActivity.class);
				intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", ClientVistFragment.class.getName());
				intent.putExtra("status", 2);
				startActivity(intent);
			}
		});
		
		view.findViewById(R.id.close_image_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog takes 90% of the screen width and 60% of its height. On a 1080×1920 screen
		// that gives 972×1152.
		lp.width = (int) (ScreenUtils.getScreenWidth(mContext) * 0.9);
		lp.height = (int) (ScreenUtils.getScreenHeight(mContext) * 0.6);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
		window.setAttributes(lp);
		dialog.show();
	}
	
	/**
	 * Joins the response lists into one row per store quota. Sales quotas are matched by the store
	 * quota's own id, and settings by the quota setting id of the store quota's first item. A
	 * store quota with no matching setting produces no row.
	 */
	private List<MemberReturnStoreVo> buildMemberReturnVos(List<QuotaSettingBean> settingList, List<QuotaBean> storeList, List<QuotaBean> salesList) {
		LongSparseArray<QuotaBean> salesMap = new LongSparseArray<QuotaBean>();
		// When two sales quotas share an id, the later one replaces the earlier in the map.
		for (int i = 0; i < salesList.size(); i++) {
			QuotaBean quota = salesList.get(i);
			salesMap.put(quota.getId(), quota);
		}
		
		LongSparseArray<QuotaSettingBean> settingMap = new LongSparseArray<QuotaSettingBean>();
		for (int i = 0; i < settingList.size(); i++) {
			QuotaSettingBean settingVo = settingList.get(i);
			settingMap.put(settingVo.getId(), settingVo);
		}
		
		List<MemberReturnStoreVo> storeMemberReturnVos = new ArrayList<MemberReturnStoreVo>();
		for (int i = 0; i < storeList.size(); i++) {
			MemberReturnStoreVo storeVo = new MemberReturnStoreVo();
			QuotaBean storeQuotaBean = storeList.get(i);
			// The setting is found through the first item's quota setting id. A row with no
			// matching setting is skipped.
			QuotaItemBean itemVo = storeQuotaBean.getItemVoList().get(0);
			QuotaSettingBean settingVo = settingMap.get(itemVo.getQuotaSettingId());
			if (settingVo != null) {
				MemberReturnVo returnVo = new MemberReturnVo();
				// If the quota has no name of its own, the setting's name is used as the title.
				if (TextUtils.isEmpty(storeQuotaBean.getQuotaName())) {
					returnVo.setTitle(settingVo.getSettingName());
				} else {
					returnVo.setTitle(storeQuotaBean.getQuotaName());
				}
				
				returnVo.setDate(DateUtils.formatDate(storeQuotaBean.getBeginTime())
					+ " - " + DateUtils.formatDate(storeQuotaBean.getEndTime()));
				// The progress shows complete divided by objective, times 100, rounded, with "%"
				// added. For example, complete equal to objective gives "100%".
				returnVo.setProgress(Math.round(itemVo.getComplete() / itemVo.getObjective() * 100.0) + "%");
				// A scale of 0 prints the target and the achieved value cast to whole numbers. Any
				// other scale prints the raw values. Each is followed by the setting's unit.
				returnVo.setContent(settingVo.getScale() == 0 ? "目标：" + (int) itemVo.getObjective() + settingVo.getUnit() + " / 达成：" + (int) itemVo.getComplete() + settingVo.getUnit() 
						: "目标：" + itemVo.getObjective() + settingVo.getUnit() + " / 达成：" + itemVo.getComplete() + settingVo.getUnit());
				
				// Status comes from the current time against the quota window, and both ends count
				// as inside. Before the begin time gives 0, within the window gives 1, and after
				// the end time gives 2.
				long now = System.currentTimeMillis();
				if (now < storeQuotaBean.getBeginTime()) {
					returnVo.setStatus(0);
				} else if (now >= storeQuotaBean.getBeginTime() && now <= storeQuotaBean.getEndTime()) {
					returnVo.setStatus(1);
				} else {
					returnVo.setStatus(2);
				}
				returnVo.setQuotaSettingBean(settingVo);
				returnVo.setQuotaBean(storeQuotaBean);
				storeVo.setStoreMemberReturnVo(returnVo);
				
				// A sales quota whose id matches this store quota's id becomes the row's sales
				// view. It shares the store view's title, date, status and setting but uses its
				// own first item for progress and content.
				QuotaBean salesQuota = salesMap.get(storeQuotaBean.getId());
				if (salesQuota != null) {
					itemVo = salesQuota.getItemVoList().get(0);
					MemberReturnVo salesReturnVo = new MemberReturnVo();
					salesReturnVo.setTitle(returnVo.getTitle());
					salesReturnVo.setDate(returnVo.getDate());
					salesReturnVo.setProgress(Math.round(itemVo.getComplete() / itemVo.getObjective() * 100.0) + "%");
					salesReturnVo.setContent(settingVo.getScale() == 0 ? "目标：" + (int) itemVo.getObjective() + settingVo.getUnit() + " / 达成：" + (int) itemVo.getComplete() + settingVo.getUnit() 
							: "目标：" + itemVo.getObjective() + settingVo.getUnit() + " / 达成：" + itemVo.getComplete() + settingVo.getUnit());
					salesReturnVo.setStatus(returnVo.getStatus());
					salesReturnVo.setQuotaSettingBean(settingVo);
					salesReturnVo.setQuotaBean(salesQuota);
					storeVo.setSalesMemberReturnVo(salesReturnVo);
					// The sales flag is what makes the adapter show the sales tab and lets the
					// store tab switch views.
					storeVo.setSales(true);
				}
				storeMemberReturnVos.add(storeVo);
			}
		}
		return storeMemberReturnVos;
	}
	
	private void showMorePopupWindow(View moreImageView) {
		View morePopWindow = inflater.inflate(R.layout.custom_store_member_return_popup_window, null);
		View deleteLayout = morePopWindow.findViewById(R.id.delete_layout);
		deleteLayout.setOnClickListener(this);
		// The row item travels from the more button to the delete view so onClick can find which
		// quota to delete.
		deleteLayout.setTag(moreImageView.getTag());
		int width = morePopWindow.getWidth();
		int xOffset = width - moreImageView.getWidth(); // x方向偏移量
		// Passing true makes the popup focusable, so it receives key events and touches outside
		// can close it.
		popupWindow = new PopupWindow(morePopWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// An empty bitmap background is set together with outside-touchable, so a touch outside
		// the popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		// The content view must be focusable to receive the menu key in the listener below.
		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.getContentView().setFocusable(true);
		// 监听menu键
		popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isConsumed = false;
				// Only the first, non-repeated press of the menu key closes the popup. That press
				// is consumed even when the popup is already gone.
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					isConsumed = true;
				}
				return isConsumed;
			}
		});
		// The popup is lifted by a third of the button's height. For example, a 48-pixel button
		// gives an offset of -16.
		int offsetY = -moreImageView.getHeight() / 3;
		popupWindow.showAsDropDown(moreImageView, xOffset, offsetY);
	}
	
	private void registerRefreshReceiver() {
		// The manager is fetched once and kept, so unregisterRefreshReceiver can use the same
		// instance.
		if (localBroadcastManager == null) {
			localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonix.guide.refresh_store_vist_target");
		localBroadcastManager.registerReceiver(refreshReceiver, filter);
	}
	
	private void unregisterRefreshReceiver() {
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(refreshReceiver);
		}
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast whose action ends with this string reloads the list from page 0. For
			// example, another screen can send it after adding a target.
			if (intent.getAction().endsWith("com.fennonix.guide.refresh_store_vist_target")) {
				pageIndex = 0;
				loadStoreQuotas();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is registered in initData and removed only here, so it stays active while
		// the activity is stopped.
		unregisterRefreshReceiver();
	}

	/**
	 * Scrolls back to the top if rows are showing, then reloads from page 0. The old rows stay
	 * visible until the new first page replaces them.
	 */
	public void refresh() {
		if (dataList != null && dataList.size() > 0) {
			RefreshListView refreshableView = (RefreshListView) refreshLayout.getRefreshableView();
			refreshableView.setSelection(0);
		}
		pageIndex = 0;
		loadStoreQuotas();
	}
	
	private static class ActivityHandler extends Handler {
		/**
		 * Held weakly so messages still queued do not keep a finished activity in memory.
		 */
		private WeakReference<StoreMemberReturnActivity> activityRef;
		
		public ActivityHandler(StoreMemberReturnActivity activity) {
			activityRef = new WeakReference<StoreMemberReturnActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StoreMemberReturnActivity activity = activityRef.get();
			// Messages arriving after the activity is gone, or before its views exist, are
			// dropped.
			if (activity != null && activity.refreshLayout != null) {
				int position = -1;
				switch (msg.what) {
				case MSG_LOAD_QUOTAS:
					List<MemberReturnStoreVo> storeVos = (List<MemberReturnStoreVo>) msg.obj;
					boolean hasMore = false;
					// Page 0 replaces the list, even when it is empty, and later pages append. An
					// empty page leaves hasMore false.
					if (storeVos != null && activity.pageIndex == 0) {
						activity.dataList.clear();
						activity.adapter.notifyDataSetChanged();
					}
					if (storeVos != null && storeVos.size() > 0) {
						activity.dataList.addAll(storeVos);
						activity.adapter.notifyDataSetChanged();
						activity.pageIndex++;
						hasMore = msg.arg1 == 0;
					}
					// The footer is turned on once 9 or more rows are loaded. No line here turns
					// it off again.
					if (activity.dataList.size() >= 9) {
						activity.adapter.setShowFooter(true);
					}
					activity.refreshLayout.setAutoLoadUsable(hasMore);
					// The method that ends loading must match how the load began: pull-to-refresh,
					// auto-load, or the first full-screen loading started in onResume.
					if (activity.refreshLayout.isRefreshing()) {
						activity.refreshLayout.onRefreshComplete(hasMore);
					} else if (activity.refreshLayout.isAutoLoading()){
						activity.refreshLayout.onAutoLoadComplete(hasMore);
					} else {
						activity.refreshLayout.onLoadingComplete(hasMore);
					}
					break;
				case MSG_DELETE_QUOTA:
					position = msg.arg1;
					// Removes by the position captured when the delete was confirmed. If the list
					// changed since then, a different row could be removed.
					activity.dataList.remove(position);
					activity.adapter.notifyDataSetChanged();
					if (activity.dataList.isEmpty()) {
						activity.refreshLayout.showEmptyLayout();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
}
