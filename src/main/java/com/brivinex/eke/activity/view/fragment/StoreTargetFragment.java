/*
 * Shows the current store's quota targets as a paged, pull-to-refresh list. Each row can switch
 * between a store-level card and a linked sales-level card. loadQuotas sends a paged request.
 * onReceiveHttpResponseEvent parses the JSON and builds view objects through buildStoreQuotaList
 * and buildQuotaVo, then posts them to StoreTargetHandler, which merges them into quotaList and
 * updates the adapter. Clicks are routed through the single onClick, which reads the bound object
 * back from each view's tag. Local broadcasts and a preference flag checked in onResume trigger
 * full reloads.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.foreground.ShareActionListener;
import com.brivinex.eke.activity.common.util.PriceFormatUtils;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.TargetActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.controller.business.OneMultiControlActivity;
import com.brivinex.eke.activity.http.TargetHttpAction;
import com.brivinex.eke.activity.model.vo.QuotaBean;
import com.brivinex.eke.activity.model.vo.QuotaItemBean;
import com.brivinex.eke.activity.model.vo.QuotaItemDailyVo;
import com.brivinex.eke.activity.model.vo.QuotaSalesVo;
import com.brivinex.eke.activity.model.vo.QuotaSettingBean;
import com.brivinex.eke.activity.model.vo.QuotaStoreSalesVo;
import com.brivinex.eke.activity.model.vo.QuotaStoreVo;
import com.brivinex.eke.activity.model.vo.QuotaVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.target.DivideNumberTargetForSalesFragment;
import com.brivinex.eke.activity.view.fragment.target.TargetStoreDetailFragment;
import com.brivinex.eke.activity.view.widget.TrapezoidTabView;
import com.fennonix.lib.manager.common.share.ShareHelper;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 门店目标Fragment
 *
 */
public class StoreTargetFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike>
		implements View.OnClickListener {

	// 消息
	private static final int MSG_LOAD_QUOTAS = 1;
	/**
	 * Message codes for StoreTargetHandler: MSG_LOAD_QUOTAS carries a built list in obj, the "all"
	 * flag in arg1 and a from-scratch marker in arg2; MSG_DELETE_QUOTA carries the row index in
	 * arg1.
	 */
	private static final int MSG_DELETE_QUOTA = 2;

	// 请求
	public static final int REQUEST_CREATE_QUOTA = 10;	// 添加目标
	// Intent-跳转码
	public static final int REQUEST_REDISTRIBUTE = 11;	// 重新分配目标

	private LayoutInflater mInflater;
	private PopupWindow popupWindow;
	private LocalBroadcastManager localBroadcastManager;
	private StoreTargetHandler mHandler;
	private RefreshNestedListViewLayout refreshLayout;
	/**
	 * Backing list shared by the adapter, the item-click handler and the handler; it is cleared
	 * and refilled only inside StoreTargetHandler, and rows are removed there on delete.
	 */
	private List<QuotaStoreSalesVo> quotaList;
	private f<QuotaStoreSalesVo> quotaAdapter;

	private PlatformActionListener mShareListener;

	/**
	 * Loaded lazily on the first share click and then reused, so later shares keep whatever store
	 * name was read first.
	 */
	private SalesBean salesInfo;

	// 当前的页码
	private int mCurrentPageIndex;

    private int dominantColor, blackColor, greyColor;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_quota;
	}

	@Override
	protected void initData() {
        greyColor = getResources().getColor(R.color.grey_text);
        blackColor = getResources().getColor(R.color.black);
        dominantColor = getResources().getColor(R.color.dominant_color);

		mInflater = LayoutInflater.from(mContext);

		mHandler = new StoreTargetHandler(this);
		quotaList = new ArrayList<>();
		// Binds one row. The row's showIndex picks the card: 0 draws the store quota card, any
		// other value draws the sales card. The same QuotaStoreSalesVo is set as the tag on both
		// tabs so onClick can flip showIndex on it.
		quotaAdapter = new f<QuotaStoreSalesVo>(mContext, R.layout.item_store_target, quotaList) {
			@Override
			protected void a(int position, c viewHolder, QuotaStoreSalesVo vo) {
				TrapezoidTabView storeTabView = (TrapezoidTabView) viewHolder.a(R.id.store_trapezoid_tab_view);
				TrapezoidTabView salesTabView = (TrapezoidTabView) viewHolder.a(R.id.sales_trapezoid_tab_view);

				// The sales tab exists only when buildStoreQuotaList found a sales quota with the
				// same id as this store quota.
				salesTabView.setVisibility(vo.isSales() ? View.VISIBLE : View.GONE);

				storeTabView.setTag(vo);
				salesTabView.setTag(vo);

				storeTabView.setOnClickListener(StoreTargetFragment.this);
				salesTabView.setOnClickListener(StoreTargetFragment.this);

				View moreImageView = viewHolder.a(R.id.more_image_view);
				// The more button, with its delete and share menu, is offered only on the store
				// card; rows are recycled, so the else branch must hide it again.
				if (vo.getShowIndex() == 0) {
					moreImageView.setVisibility(View.VISIBLE);
					moreImageView.setTag(vo);
					moreImageView.setOnClickListener(StoreTargetFragment.this);

					// Bringing the selected tab to the front makes it draw above the overlapping
					// tab, so the two tab views always swap stacking order together with the
					// selected state.
					storeTabView.bringToFront();
					storeTabView.setSelected(true);
					if (vo.isSales()) {
						salesTabView.setSelected(false);
					}

					QuotaStoreVo quotaStoreVo = vo.getQuotaStoreVo();
					bindStoreQuota(position, viewHolder, quotaStoreVo);
				} else {
					moreImageView.setVisibility(View.GONE);

					salesTabView.bringToFront();
					salesTabView.setSelected(true);
					storeTabView.setSelected(false);

					QuotaSalesVo quotaSalesVo = vo.getQuotaSalesVo();
					bindSalesQuota(position, viewHolder, quotaSalesVo);
				}

				// Only the first row carries the create-quota button; every other row hides it
				// explicitly because recycled views may still show it.
				if (position == 0) {
					TextView createQuotaView = (TextView) viewHolder.a(R.id.create_quota_text_view);
					createQuotaView.setVisibility(View.VISIBLE);
					createQuotaView.setOnClickListener(StoreTargetFragment.this);
				} else {
					viewHolder.g(R.id.create_quota_text_view, View.GONE);
				}
			}

		};

		// Registered here and unregistered in onDestroy, so the receiver stays live for the
		// fragment's whole lifetime, including while it is in the background.
		registerReceivers();

		mShareListener = new ShareActionListener(mContext);
	}

	@Override
	protected void findViews() {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		refreshLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
	}

	@Override
	protected void initViews() {
		refreshLayout.setAdapter(quotaAdapter);
        refreshLayout.setEmptyLayoutResourceId(R.layout.view_store_target_empty_view);
        refreshLayout.getEmptyLayout().findViewById(R.id.add_target_button).setOnClickListener(this);
		// Pull-to-refresh resets the page index before loading, so the request asks for index 0,
		// length 18, and the handler clears the old rows because the index is 0.
		refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
			@Override
			public void a() {
				mCurrentPageIndex = 0;
				loadQuotas(false);
			}
		});
		// Auto-load leaves mCurrentPageIndex as it is, so it requests the next 18 rows from
		// mCurrentPageIndex * 18 onward.
		refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
			@Override
			public void a() {
				loadQuotas(false);
			}
		});
		((RefreshListView) refreshLayout.<RefreshListView>getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check guards against positions outside the data, such as extra list
				// rows that have no quota behind them.
				if (position >= 0 && position < quotaList.size()) {
					MobclickAgent.onEvent(mContext.getApplicationContext(), "sa08");
					List<QuotaItemDailyVo> dailyVos = new ArrayList<>();
					QuotaStoreSalesVo salesVo = quotaList.get(position);
					QuotaStoreVo quotaStoreVo = salesVo.getQuotaStoreVo();
					List<QuotaVo> itemList = quotaStoreVo.getQuotaList();
					// Collects one QuotaItemDailyVo for each core quota that has an item with
					// data; settings with no item for this store are skipped.
					if (itemList != null) {
						for (QuotaVo item : itemList) {
							if (item.isHasData()) {
								QuotaSettingBean settingBean = item.getQuotaSettingBean();
								QuotaItemDailyVo dailyVo = new QuotaItemDailyVo();
								dailyVo.setItemName(settingBean.getSettingName());
								dailyVo.setUnit(settingBean.getUnit());
								dailyVo.setType(settingBean.getType());
								dailyVo.setQuotaSettingId(settingBean.getId());
								dailyVo.setQuotaId(item.getQuotaItemBean().getQuotaId());
								dailyVo.setScale(settingBean.getScale());
								dailyVos.add(dailyVo);
							}
						}
					}

					// Board quotas are appended after the core quotas, so the detail screen
					// receives both kinds in a single list, core first.
					List<QuotaVo> boardList = quotaStoreVo.getQuotaBoardList();
					if (boardList != null) {
						for (QuotaVo item : boardList) {
							if (item.isHasData()) {
								QuotaSettingBean settingBean = item.getQuotaSettingBean();
								QuotaItemDailyVo dailyVo = new QuotaItemDailyVo();
								dailyVo.setItemName(settingBean.getSettingName());
								dailyVo.setUnit(settingBean.getUnit());
								dailyVo.setType(settingBean.getType());
								dailyVo.setQuotaSettingId(settingBean.getId());
								dailyVo.setQuotaId(item.getQuotaItemBean().getQuotaId());
								dailyVo.setScale(settingBean.getScale());
								dailyVos.add(dailyVo);
							}
						}
					}

					// The detail screen opens only while the store card is shown; a click on a row
					// showing the sales card builds the list and then drops it.
					if (salesVo.getShowIndex() == 0) {
						Intent intent = new Intent(mContext, TargetActivity.class);
						intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", TargetStoreDetailFragment.class.getName());
						intent.putExtra("quota_id", salesVo.getQuotaStoreVo().getQuotaBean().getId());
						intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>)dailyVos);
						startActivity(intent);
					}

				}
			}
		});

		refreshLayout.o();
		loadQuotas(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the reload so that one setting of the preference triggers
		// exactly one reload. The getView check skips the reload until the view hierarchy exists.
		if (getView() != null && PreferenceUtils.getBoolean(mContext, "sales_report_data_flag", false)) {
			PreferenceUtils.putBoolean(mContext, "sales_report_data_flag", false);
			showLoadingDialog();
			loadQuotas(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch below reads its data from the clicked view's tag, which the bind methods or
		// showPopupMenu set earlier.
		switch (v.getId()) {
			case R.id.more_image_view:
				showPopupMenu(v);
				break;
			case R.id.delete_layout:
				popupWindow.dismiss();
				popupWindow = null;

				QuotaStoreSalesVo salesVo = (QuotaStoreSalesVo) v.getTag();
				// The row index is captured when the dialog opens and is later sent back through
				// the request Bundle. MSG_DELETE_QUOTA removes by this index, not by object.
				final int position = quotaList.indexOf(salesVo);
				final long quotaId = salesVo.getQuotaStoreVo().getQuotaBean().getId();

				MaterialDialog dialog = new MaterialDialog
						.Builder(mContext)
						.content("确定要删除该店铺指标任务？").cancelable(true)
						.positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
						.negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								dialog.dismiss();
								deleteQuota(position, quotaId);
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
								dialog.dismiss();
							}
						}).build();
				dialog.show();
				break;
			case R.id.share_layout:
				popupWindow.dismiss();
				popupWindow = null;

				// getSalesBean is read here only when no earlier share has cached it; the store
				// name in the share payload comes from it.
				if (salesInfo == null) {
					salesInfo = CommonUtils.getSalesBean(mContext);
				}
				MobclickAgent.onEvent(mContext.getApplicationContext(), "sa09");
				QuotaStoreSalesVo salesVo2 = (QuotaStoreSalesVo) v.getTag();
				long quotaId2 = salesVo2.getQuotaStoreVo().getQuotaBean().getId();
				String title = salesVo2.getQuotaStoreVo().getQuotaBean().getQuotaName();
				// The share page address is built from the quota id and the current store id, with
				// the quota name as title and the store name as description; results go to
				// mShareListener.
				ShareHelper.shareWechatWebpage("https://h5.example/mall5/appshare.html#/data?quotaId=" + quotaId2 + "&storeId=" + mApp.getStoreId() + "&share=true",
						CommonUtils.formatImageUrl("https://static.example/ic_target_e3510e1f5a0a410d33694adb2cff93c8"),
						title,
						salesInfo.getStore().getName(),
						mShareListener);
				break;
			case R.id.quota_item_layout:
			case R.id.first_quota_layout:
				MobclickAgent.onEvent(mContext.getApplicationContext(), "sa08");
				QuotaVo quotaVo4 = (QuotaVo) v.getTag();
				QuotaSettingBean settingBean4 = quotaVo4.getQuotaSettingBean();
				QuotaItemBean itemBean4 = quotaVo4.getQuotaItemBean();
				// Only reachable from the sales card: bindSalesQuota sets a tag and listener on
				// these layouts only when the QuotaVo has data, so the item and setting beans are
				// present here.
				String url4 = "https://h5.example/mall5/appadvice.html#/guideadvice?quotaId="
						+ itemBean4.getQuotaId() + "&quotaSettingId="
						+ settingBean4.getId() + "&finish="
						+ itemBean4.getComplete() + "&salesId="
						+ mApp.getSalesId() + "&total="
						+ itemBean4.getObjective() + "&unit="
						+ settingBean4.getUnit() + "&scale="
						+ settingBean4.getScale() + "&title="
						+ itemBean4.getQuotaItemName() + "&token="
						+ mApp.getToken();
				Intent intent4 = new Intent(mContext, WebViewUIActivity.class);
				intent4.putExtra("name", NormalWebViewFragment.class.getSimpleName());
				intent4.putExtra("data", url4);
				startActivity(intent4);
				break;
			case R.id.redistribute_text_view:
			case R.id.first_redistribute_text_view:
				// 二级目标
				QuotaVo quotaVo = (QuotaVo) v.getTag();
				Intent intent = new Intent(mContext, TargetActivity.class);
				intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", DivideNumberTargetForSalesFragment.class.getName());
				// The setting bean, a type value of 1, the item's surplus as a string and the item
				// id are passed to the division screen. Its result code is REQUEST_REDISTRIBUTE,
				// which onActivityResult accepts without reloading.
				intent.putExtra("sub_target_setting", (Parcelable) quotaVo.getQuotaSettingBean());
				intent.putExtra("type", 1);
				intent.putExtra("data", String.valueOf(quotaVo.getQuotaItemBean().getSurplus()));
				intent.putExtra("quota_item_id", quotaVo.getQuotaItemBean().getId());
				startActivityForResult(intent, REQUEST_REDISTRIBUTE);
				break;
			case R.id.submit_data_text_view:
				MobclickAgent.onEvent(mContext.getApplicationContext(), "sa11");
				QuotaBean salesQuotaBean = (QuotaBean) v.getTag();
				Intent intent2 = new Intent(getActivity(), OneMultiControlActivity.class);
				intent2.putExtra("MULTI_FRAGMENT_CLASS_NAME", SalesReportDataFragment.class.getName());
				intent2.putExtra("quotaId", salesQuotaBean.getId());
				intent2.putExtra("beginTime", salesQuotaBean.getBeginTime());
				intent2.putExtra("endTime", salesQuotaBean.getEndTime());
				getActivity().startActivity(intent2);
				break;
			case R.id.store_trapezoid_tab_view:
				MobclickAgent.onEvent(mContext.getApplicationContext(), "sa07");
				QuotaStoreSalesVo salesVo6 = (QuotaStoreSalesVo) v.getTag();
				// A row with no sales quota already shows the store card, so a click on its store
				// tab changes nothing and skips the adapter refresh.
				if (salesVo6.isSales()) {
					salesVo6.setShowIndex(0);
					quotaAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.sales_trapezoid_tab_view:
				MobclickAgent.onEvent(mContext.getApplicationContext(), "sa07");
				QuotaStoreSalesVo salesVo7 = (QuotaStoreSalesVo) v.getTag();
				// No isSales check is needed here, because the sales tab is visible only on rows
				// that have a sales quota.
				salesVo7.setShowIndex(1);
				quotaAdapter.notifyDataSetChanged();
				break;
			case R.id.create_quota_text_view:
				// 进入创建目标界面
				MobclickAgent.onEvent(mContext.getApplicationContext(), "sa06");
				startActivityForResult(new Intent(mContext, TargetActivity.class), REQUEST_CREATE_QUOTA);
				break;
            case R.id.add_target_button:
                MobclickAgent.onEvent(mContext.getApplicationContext(), "sa06");
                startActivityForResult(new Intent(mContext, TargetActivity.class), REQUEST_CREATE_QUOTA);
                break;
			default:
				break;
		}
	}

	/**
	 * 请求店铺目标
	 * 
	 * @param fromScratch true为刷新，false为加载
	 */
	private void loadQuotas(boolean fromScratch) {
		// Page size is fixed at 18 rows. A from-scratch reload re-requests every page loaded so
		// far in one call; a normal load asks for the next page only. Example with
		// mCurrentPageIndex 2: from scratch gives index 0, length 54; otherwise index 36, length
		// 18.
		final int index;
		final int length;
		if (fromScratch) {
			index = 0;
			length = (mCurrentPageIndex + 1) * 18;
		} else {
			index = mCurrentPageIndex * 18;
			length = 18;
		}

		Map<String, String> params = new HashMap<>();
		params.put("token", mApp.getToken());
		params.put("index", Integer.toString(index));
		params.put("length", String.valueOf(length));

		// Only from-scratch requests carry a Bundle; its presence on the response sets arg2 to 1,
		// which makes the handler clear the list even when mCurrentPageIndex is not 0.
		if (fromScratch) {
			Bundle data = new Bundle();
			data.putBoolean("type", fromScratch);
			sendHttpRequest(params, TargetHttpAction.GET_STORE_QUOTA_BY_STORE, data);
		} else {
			sendHttpRequest(params, TargetHttpAction.GET_STORE_QUOTA_BY_STORE);
		}
	}

	/**
	 * 删除门店目标
	 *
	 * @param position 所选指标的当前位置
	 * @param quotaId 指标ID
	 */
	private void deleteQuota(final int position, final long quotaId) {
		// The loading dialog is closed in onReceiveHttpResponseEvent. The position travels in the
		// request Bundle so the response knows which row to drop.
		MobclickAgent.onEvent(mContext.getApplicationContext(), "sa10");
		showLoadingDialog(false);

		Map<String, String> params = new HashMap<>();
		params.put("token", mApp.getToken());
		params.put("storeQuotaId", String.valueOf(quotaId));

		Bundle data = new Bundle();
		data.putInt("position", position);
		sendHttpRequest(params, TargetHttpAction.DELETE_STORE_QUOTA, data);
	}

	@Override
	@Subscribe(priority = 0,sticky = false, threadMode = ThreadMode.POSTING)
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage hreMessage) {
		// The base class gets first claim on every event; when it reports the event handled, this
		// fragment does nothing with it.
		if (super.onReceiveHttpResponseEvent(hreMessage)) {return true;}

		if (TargetHttpAction.GET_STORE_QUOTA_BY_STORE.equals(hreMessage.actionEnum)) {
			dismissLoadingDialog();

			// The message is sent on failure too, with a null obj. The handler then leaves the
			// list as it is, disables auto-load and ends the refresh or load state.
			Message message = mHandler.obtainMessage(MSG_LOAD_QUOTAS);
			if (hreMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
				JSONObject jsonObj = JSONObject.parseObject((String) hreMessage.obj);
				// 销售
				List<QuotaBean> salesQuotas = JSONArray.parseArray(jsonObj.getString("saleseQuotaVoList"), QuotaBean.class);
				// 门店
				List<QuotaBean> storeQuotas = JSONArray.parseArray(jsonObj.getString("StoreQuotaVoList"), QuotaBean.class);
				List<QuotaSettingBean> quotaSettingBeans = JSONArray.parseArray(jsonObj.getString("storeQuotaSettingList"), QuotaSettingBean.class);
				message.obj = buildStoreQuotaList(quotaSettingBeans, storeQuotas, salesQuotas);
				// arg1 1 means the server reported that all rows are loaded; the handler turns
				// this into autoLoadUsable false.
				message.arg1 = jsonObj.getBoolean("all") ? 1 : 0;
				if (hreMessage.getData() != null) {
					message.arg2 = 1;
				}
			} else {
				CommonUtils.showHttpResponseToast(mContext, hreMessage);
			}
			// List changes are deferred to mHandler, so the adapter and quotaList are touched only
			// on the thread that created the handler in initData.
			mHandler.sendMessage(message);
		} else if (TargetHttpAction.DELETE_STORE_QUOTA.equals(hreMessage.actionEnum)) {
			dismissLoadingDialog();
			if (hreMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
				// The Bundle is the one attached in deleteQuota, so "position" is always present
				// for this action.
				Bundle data = hreMessage.getData();
				Message message = mHandler.obtainMessage(MSG_DELETE_QUOTA);
				message.arg1 = data.getInt("position");
				mHandler.sendMessage(message);
			} else {
				CommonUtils.showHttpResponseToast(mContext, hreMessage);
			}
		}
		return true;
	}

	/**
	 * 构建数据结构，用于View展示
	 *
	 * @param quotaSettingBeans 指标
	 * @param storeQuotaBeans 门店指标
	 * @param salesQuotaBeans 销售指标
	 * @return 指标
	 */
	private List<QuotaStoreSalesVo> buildStoreQuotaList(List<QuotaSettingBean> quotaSettingBeans,
			List<QuotaBean> storeQuotaBeans, List<QuotaBean> salesQuotaBeans) {
		List<QuotaStoreSalesVo> list = new ArrayList<>();

		// Sales quotas are keyed by their own id, and a store quota is later paired with the sales
		// quota that has the same id. On duplicate ids the later entry replaces the earlier one.
		LongSparseArray<QuotaBean> hashMap = new LongSparseArray<>();
		for (int i = 0; i < salesQuotaBeans.size(); i++) {
			QuotaBean salesQuotaBean = salesQuotaBeans.get(i);
			hashMap.put(salesQuotaBean.getId(), salesQuotaBean);
		}

		for (int i = 0; i < storeQuotaBeans.size(); i++) {
			QuotaStoreSalesVo salesVo = new QuotaStoreSalesVo();
			QuotaBean storeQuotaBean = storeQuotaBeans.get(i);
			List<QuotaItemBean> itemBeans = storeQuotaBean.getItemVoList();
			// Items are keyed by setting id so each setting can find its item in one lookup; a
			// setting with no item yields null and is rendered as unset.
			LongSparseArray<QuotaItemBean> itemMap = new LongSparseArray<>();
			for (int j = 0; j < itemBeans.size(); j++) {
				QuotaItemBean itemBean = itemBeans.get(j);
				itemMap.put(itemBean.getQuotaSettingId(), itemBean);
			}

			QuotaStoreVo storeVo = new QuotaStoreVo();
			storeVo.setTitle(storeQuotaBean.getQuotaName());
			storeVo.setDate(DateUtils.formatDate(storeQuotaBean.getBeginTime()) + " - " + DateUtils.formatDate(storeQuotaBean.getEndTime()));
			List<QuotaVo> quotaVoList = new ArrayList<>();
			List<QuotaVo> quotaBoardVoList = new ArrayList<>();
			for (int j = 0; j < quotaSettingBeans.size(); j++) {
				QuotaSettingBean settingBean = quotaSettingBeans.get(j);
				// Setting type 1 becomes a core quota with a percentage progress line; every other
				// type becomes a board entry showing the achieved value alone. Both keep the order
				// of the settings list.
				if (settingBean.getType() == 1) {
					quotaVoList.add(buildQuotaVo(itemMap.get(settingBean.getId()), settingBean));
				} else {
					QuotaVo quotaBoardVo = new QuotaVo();
					quotaBoardVo.setQuotaSettingBean(settingBean);
					quotaBoardVo.setTitle(settingBean.getSettingName());
					QuotaItemBean itemBean = itemMap.get(settingBean.getId());
					quotaBoardVo.setQuotaItemBean(itemBean);
					if (itemBean != null) {
						// Amounts in the yuan unit use the price formatter. Scale 0 truncates to a
						// whole number, e.g. 12.9 becomes "12". Any other scale formats with that
						// many decimals, e.g. scale 2 and 3.456 give "3.46".
						String progress = settingBean.getUnit().equals("元") ? PriceFormatUtils.formatDecimalFixed(itemBean.getComplete()) :
								((settingBean.getScale() == 0) ? ((int)(itemBean.getComplete()) + "") :
										(String.format("%." + settingBean.getScale() + "f", itemBean.getComplete())));
						quotaBoardVo.setProgress(progress);
						quotaBoardVo.setHasData(true);
					} else {
						quotaBoardVo.setProgress("未设置指标");
					}
					quotaBoardVoList.add(quotaBoardVo);
				}
			}
			storeVo.setQuotaList(quotaVoList);
			storeVo.setQuotaBoardList(quotaBoardVoList);
			storeVo.setQuotaBean(storeQuotaBean);
			salesVo.setQuotaStoreVo(storeVo);

			// A sales card is built only for a matching sales quota. It reuses the store card's
			// title and date and includes only the type 1 settings, so the sales view has no board
			// grid.
			QuotaBean salesQuotaBean = hashMap.get(storeQuotaBean.getId());
			if (salesQuotaBean != null) {
				List<QuotaItemBean> salesItemBeans = salesQuotaBean.getItemVoList();
				LongSparseArray<QuotaItemBean> salesItemMap = new LongSparseArray<>();
				for (int j = 0; j < salesItemBeans.size(); j++) {
					QuotaItemBean itemBean = salesItemBeans.get(j);
					salesItemMap.put(itemBean.getQuotaSettingId(), itemBean);
				}

				QuotaSalesVo quotaSalesVo = new QuotaSalesVo();
				quotaSalesVo.setTitle(storeVo.getTitle());
				quotaSalesVo.setDate(storeVo.getDate());
				List<QuotaVo> saleQuotaVoList = new ArrayList<>();
				for (int j = 0; j < quotaSettingBeans.size(); j++) {
					QuotaSettingBean settingBean = quotaSettingBeans.get(j);
					if (settingBean.getType() == 1) {
						saleQuotaVoList.add(buildQuotaVo(salesItemMap.get(settingBean.getId()), settingBean));
					}
				}
				quotaSalesVo.setQuotaList(saleQuotaVoList);
				// Status compares the current time with the sales quota's inclusive window. With
				// begin 1000 and end 2000: now 999 gives 0 (not started), now 2000 gives 1
				// (running), now 2001 gives 2 (ended).
				long now = System.currentTimeMillis();
				if (now < salesQuotaBean.getBeginTime()) {
					quotaSalesVo.setQuotaStatus(0);
				} else if (now >= salesQuotaBean.getBeginTime() && now <= salesQuotaBean.getEndTime()) {
					quotaSalesVo.setQuotaStatus(1);
				} else {
					quotaSalesVo.setQuotaStatus(2);
				}
				quotaSalesVo.setQuotaBean(salesQuotaBean);
				salesVo.setQuotaSalesVo(quotaSalesVo);
				salesVo.setSales(true);
			}

			list.add(salesVo);
		}

		return list;
	}

	/**
	 * 构建view展示对象
	 *
	 * @param itemBean 指标
	 * @param settingBean 指标设置
	 * @return view展示对象
	 */
	private QuotaVo buildQuotaVo(QuotaItemBean itemBean, QuotaSettingBean settingBean) {
		QuotaVo vo = new QuotaVo();
		vo.setTitle(settingBean.getSettingName());
		vo.setQuotaItemBean(itemBean);
		vo.setQuotaSettingBean(settingBean);
		// Progress is complete divided by objective, scaled to percent and truncated. Example:
		// complete 30 and objective 120 give 0.25 × 100 = 25, shown as "25%"; 119 of 120 shows
		// "99%".
		if (itemBean != null) {
			vo.setProgress((int)((itemBean.getComplete() / itemBean.getObjective()) * 100) + "%");
			// The content line reads "target / achieved" with the unit after each number. Yuan
			// amounts go through the price formatter, scale 0 truncates both numbers to whole
			// values, and any other scale prints the raw numbers without rounding to the scale.
			String content = settingBean.getUnit().equals("元") ?
					("目标：" + PriceFormatUtils.formatDecimalFixed(itemBean.getObjective()) + settingBean.getUnit() + " / 达成："
							+ PriceFormatUtils.formatDecimalFixed(itemBean.getComplete()) + settingBean.getUnit()) :
					((settingBean.getScale() == 0) ? ("目标：" + (int) (itemBean.getObjective()) + settingBean.getUnit() + " / 达成："
                            + (int) (itemBean.getComplete()) + settingBean.getUnit()) :
						("目标：" + itemBean.getObjective() + settingBean.getUnit() + " / 达成：" + itemBean.getComplete() + settingBean.getUnit()));
			vo.setHasData(true);
			vo.setContent(content);
		} else {
			vo.setProgress("0%");
			vo.setContent("未设置指标");
		}
		return vo;
	}

	private void bindStoreQuota(int position, c viewHolder, QuotaStoreVo vo) {
		viewHolder.a(R.id.title_text_view, vo.getTitle());
		viewHolder.a(R.id.date_text_view, vo.getDate());

		List<QuotaVo> quotaList = vo.getQuotaList();

		// 一级指标
		QuotaVo quotaVo = quotaList.isEmpty() ? new QuotaVo() : quotaList.get(0);
		viewHolder.a(R.id.first_quota_name_text_view, quotaVo.getTitle());
		viewHolder.a(R.id.first_quota_progress_text_view, quotaVo.getProgress());
		viewHolder.a(R.id.first_quota_content_text_view, quotaVo.getContent());
		// The redistribute entry appears only when the first quota has an item with surplus above
		// zero; recycled rows need the explicit GONE branch.
		TextView redistributeView = (TextView) viewHolder.a(R.id.first_redistribute_text_view);
		// 判断是否显示“二级目标”的入口
		if (quotaVo.getQuotaItemBean() != null && quotaVo.getQuotaItemBean().getSurplus() > 0) {
			redistributeView.setVisibility(View.VISIBLE);
			redistributeView.setTag(quotaVo);
			redistributeView.setOnClickListener(this);
		} else {
			redistributeView.setVisibility(View.GONE);
		}

		View firstQuotaLayout = viewHolder.a(R.id.first_quota_layout);
		// Clickability is reset here because bindSalesQuota may have set a click listener on this
		// recycled layout, and setting a listener makes a view clickable again.
		firstQuotaLayout.setClickable(false);
		if (quotaVo.isHasData()) {
			firstQuotaLayout.setBackgroundResource(R.drawable.bg_quota_item_progress);
		} else {
			firstQuotaLayout.setBackgroundResource(R.drawable.bg_quota_item_progress_disable);
		}

		// 二级、三级指标
		GridLayout gridLayout = (GridLayout)viewHolder.a(R.id.quota_grid_layout);
		gridLayout.setColumnCount(2);
		gridLayout.removeAllViews();

		// Cell width is half of the grid's current width at bind time, e.g. 720px gives 360px
		// cells. The grid is emptied first because recycled rows still hold the previous row's
		// cells.
		int colWidth = gridLayout.getWidth() / 2;
		int i = 0;
		for (int a = 1; a < quotaList.size(); a++) {
			QuotaVo itemVo = quotaList.get(a);

			i++;

			View view = mInflater.inflate(R.layout.item_quota, gridLayout, false);
			// The counter starts at 1 for the second quota, so cells 2, 4, 6 and so on, which sit
			// in the right-hand column, get the divider background.
			if (i % 2 == 0) {
				view.setBackgroundResource(R.drawable.shape_quota_split);
			}
			TextView nameView = (TextView) view.findViewById(R.id.name_text_view);
			nameView.setText(itemVo.getTitle());
			TextView progressView = (TextView) view.findViewById(R.id.progress_text_view);
			progressView.setText(itemVo.getProgress());
			TextView contentView = (TextView) view.findViewById(R.id.content_text_view);
			contentView.setText(itemVo.getContent());

			if (itemVo.getQuotaItemBean() != null) {
				nameView.setTextColor(blackColor);
				progressView.setTextColor(dominantColor);
			} else {
				nameView.setTextColor(greyColor);
				progressView.setTextColor(greyColor);
			}

			// No else branch is needed here: each cell is freshly inflated, so its redistribute
			// view starts in the state the item layout defines.
			if (itemVo.getQuotaItemBean() != null && itemVo.getQuotaItemBean().getSurplus() > 0) {
				TextView redistributeView1 = (TextView) view.findViewById(R.id.redistribute_text_view);
				redistributeView1.setVisibility(View.VISIBLE);
				redistributeView1.setTag(itemVo);
				redistributeView1.setOnClickListener(this);
			}

			GridLayout.LayoutParams gridParam = new GridLayout.LayoutParams();
			gridParam.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
			gridParam.rowSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
			gridParam.width = colWidth;
			gridParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			gridLayout.addView(view, gridParam);
		}

		GridLayout gridBoardLayout = (GridLayout)viewHolder.a(R.id.quota_board_grid_layout);
		// Made visible again because bindSalesQuota hides this grid on recycled rows.
		gridBoardLayout.setVisibility(View.VISIBLE);
		gridBoardLayout.setColumnCount(4);
		gridBoardLayout.removeAllViews();

		colWidth = gridBoardLayout.getWidth() / 4;
		List<QuotaVo> quotaBoardList = vo.getQuotaBoardList();
		i = 0;
		for (int a = 0; a < quotaBoardList.size(); a++) {
			QuotaVo board = quotaBoardList.get(a);
			i++;
			View view = mInflater.inflate(R.layout.item_quota_board, gridBoardLayout, false);
			// With four columns, counts 1, 5, 9 and so on start a row; every other cell gets the
			// divider background on its side.
			if (i % 4 != 1) {
				view.setBackgroundResource(R.drawable.shape_quota_split);
			}
			TextView nameView = (TextView) view.findViewById(R.id.name_text_view);
			nameView.setText(board.getTitle());
			TextView progressView = (TextView) view.findViewById(R.id.progress_text_view);
			progressView.setText(board.getProgress());

			if (board.getQuotaItemBean() != null) {
				nameView.setTextColor(blackColor);
				progressView.setTextColor(dominantColor);
				// Board values with an item are drawn at 16dp, and the "not set" text at 12dp.
				progressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			} else {
				nameView.setTextColor(greyColor);
				progressView.setTextColor(greyColor);
				progressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}

			GridLayout.LayoutParams gridParam = new GridLayout.LayoutParams();
			gridParam.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
			gridParam.rowSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
			gridParam.width = colWidth;
			gridParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			gridBoardLayout.addView(view, gridParam);
		}
		// The submit button belongs to the sales card only, so it is hidden here in case the
		// recycled row last showed a sales card.
		viewHolder.g(R.id.submit_data_text_view, View.GONE);
	}

	private void bindSalesQuota(int position, c viewHolder, QuotaSalesVo vo) {
		viewHolder.a(R.id.title_text_view, vo.getTitle());
		viewHolder.a(R.id.date_text_view, vo.getDate());

		List<QuotaVo> quotaList = vo.getQuotaList();

		// 一级指标
		QuotaVo quotaVo = quotaList.isEmpty() ? new QuotaVo() : quotaList.get(0);
		viewHolder.a(R.id.first_quota_name_text_view, quotaVo.getTitle());
		viewHolder.a(R.id.first_quota_progress_text_view, quotaVo.getProgress());
		viewHolder.a(R.id.first_quota_content_text_view, quotaVo.getContent());
		// Sales targets cannot be redistributed from this card, so this entry is always hidden in
		// sales mode.
		viewHolder.g(R.id.first_redistribute_text_view, View.GONE);

		View firstQuotaLayout = viewHolder.a(R.id.first_quota_layout);
		// The first quota opens the advice page only when it has data; without data the layout
		// gets no tag, so onClick is never handed a QuotaVo lacking its beans.
		if (quotaVo.isHasData()) {
			firstQuotaLayout.setTag(quotaVo);
			firstQuotaLayout.setOnClickListener(this);
			firstQuotaLayout.setBackgroundResource(R.drawable.bg_quota_item_progress);
		} else {
			firstQuotaLayout.setClickable(false);
			firstQuotaLayout.setBackgroundResource(R.drawable.bg_quota_item_progress_disable);
		}

		// 二级、三级指标
		GridLayout gridLayout = (GridLayout)viewHolder.a(R.id.quota_grid_layout);
		// The board grid is hidden in sales mode; bindStoreQuota shows it again. Core cells reuse
		// the same two-column grid.
		viewHolder.g(R.id.quota_board_grid_layout, View.GONE);
		gridLayout.removeAllViews();

		int colWidth = gridLayout.getWidth() / 2;
		int i = 0;
		for (int a = 1; a < quotaList.size(); a++) {
			QuotaVo itemVo = quotaList.get(a);

			i++;

			View view = mInflater.inflate(R.layout.item_quota, gridLayout, false);
			// Only cells with data get a tag and listener, which routes them to the
			// quota_item_layout branch of onClick.
			if (itemVo.isHasData()) {
				view.setTag(itemVo);
				view.setOnClickListener(this);
			}
			if (i % 2 == 0) {
				view.setBackgroundResource(R.drawable.shape_quota_split);
			}
			TextView nameView = (TextView) view.findViewById(R.id.name_text_view);
			nameView.setText(itemVo.getTitle());
			TextView progressView = (TextView) view.findViewById(R.id.progress_text_view);
			progressView.setText(itemVo.getProgress());
			TextView contentView = (TextView) view.findViewById(R.id.content_text_view);
			contentView.setText(itemVo.getContent());

			if (itemVo.getQuotaItemBean() != null) {
				nameView.setTextColor(blackColor);
				progressView.setTextColor(dominantColor);
			} else {
				nameView.setTextColor(greyColor);
				progressView.setTextColor(greyColor);
			}

			GridLayout.LayoutParams gridParam = new GridLayout.LayoutParams();
			gridParam.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
			gridParam.rowSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
			gridParam.width = colWidth;
			gridParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			gridLayout.addView(view, gridParam);
		}
		TextView statusView = (TextView) viewHolder.a(R.id.submit_data_text_view);
		String status = "提报数据";
		int drawable = R.drawable.shape_half_round_bg_red;
		// Status 0 and 2 show grey "not started" and "ended" labels; 1 and any unlisted value keep
		// the red submit-data label. Every status stays clickable and opens the report screen with
		// the quota's time window.
		switch (vo.getQuotaStatus()) {
			case 0:
				status = "任务未开始";
				drawable = R.drawable.shape_half_round_bg_grey;
				break;
			case 1:
				status = "提报数据";
				drawable = R.drawable.shape_half_round_bg_red;
				break;
			case 2:
				status = "任务已结束";
				drawable = R.drawable.shape_half_round_bg_grey;
				break;
		}
		statusView.setText(status);
		statusView.setBackgroundResource(drawable);
		statusView.setVisibility(View.VISIBLE);
		statusView.setTag(vo.getQuotaBean());
		statusView.setOnClickListener(this);
	}

	/**
	 * 展示more图标下拉的列表
	 */
	private void showPopupMenu(View v) {
		// The popup's delete and share views receive the anchor's tag, the row's
		// QuotaStoreSalesVo, so onClick can recover the row from them.
		View popunWindwo = mInflater.inflate(R.layout.custom_store_quota_popup_window, null);
		View menuLayout = popunWindwo.findViewById(R.id.delete_layout);
		menuLayout.setOnClickListener(this);
		menuLayout.setTag(v.getTag());
		View shareLayout = popunWindwo.findViewById(R.id.share_layout);
		shareLayout.setOnClickListener(this);
		shareLayout.setTag(v.getTag());
		// The freshly inflated content has not been measured yet, so its width reads 0 and the
		// horizontal offset equals minus the anchor's width.
		int moveDistance = popunWindwo.getWidth() - v.getWidth();
		popupWindow = new PopupWindow(popunWindwo, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background lets an outside touch dismiss the popup on older Android versions;
		// the empty bitmap keeps it visually transparent.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		// 按菜单键时关闭弹窗
		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.getContentView().setFocusable(true);
		// Only the first key-down of the menu key is consumed: the popup closes and the field is
		// cleared, matching the delete and share branches of onClick.
		popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					return true;
				}
				return false;
			}
		});

		// Lifts the popup by a third of the anchor height, e.g. a 48px anchor moves it up 16px.
		popupWindow.showAsDropDown(v, moveDistance, -v.getHeight() / 3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. A successful create falls through into the redistribute case,
		// which is empty, and then breaks, so only a create triggers the from-scratch reload.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CREATE_QUOTA: // 创建目标成功
				{
					refreshLayout.o();
					loadQuotas(true);
				}
				case REQUEST_REDISTRIBUTE: { // 重新分配成功

				}
				break;
				default:
					break;
			}

		}
	}

	/**
	 * 注册广播
	 */
	private void registerReceivers() {
		// The manager instance is obtained once and kept so unregisterReceivers can use the same
		// one.
		if (localBroadcastManager == null) {
			localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fennonix.guide.dimiss_to_store_manager");
		intentFilter.addAction("com.fennonix.guide.refresh_store_core_target");
		localBroadcastManager.registerReceiver(quotaReceiver, intentFilter);
	}

	/**
	 * 反注册广播
	 */
	private void unregisterReceivers() {
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(quotaReceiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
	}

	/**
	 * Both actions lead to a from-scratch reload that keeps the current page count; only the first
	 * also calls the layout's o() beforehand.
	 */
	private BroadcastReceiver quotaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.endsWith("com.fennonix.guide.dimiss_to_store_manager")) {
				refreshLayout.o();
				loadQuotas(true);
			} else if (action.endsWith("com.fennonix.guide.refresh_store_core_target")) {
				loadQuotas(true);
			}
		}
	};

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a destroyed
	 * fragment alive. A message that arrives after the fragment is collected, or before findViews
	 * has run, is dropped.
	 */
	private static class StoreTargetHandler extends Handler {
		private WeakReference<StoreTargetFragment> fragmentWeakReference;

		public StoreTargetHandler(StoreTargetFragment fragment) {
			fragmentWeakReference = new WeakReference<>(fragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			StoreTargetFragment thizFragment = fragmentWeakReference.get();
			if (thizFragment == null) {
				return;
			} else if (thizFragment.refreshLayout == null) {
				return;
			}
			switch (msg.what) {
				case MSG_LOAD_QUOTAS: {
					List<QuotaStoreSalesVo> quotas = (List<QuotaStoreSalesVo>) msg.obj;
					boolean autoLoadUsable = false;
					// 刷新清除之前的数据
					if (quotas != null && (thizFragment.mCurrentPageIndex == 0 || msg.arg2 == 1)) {
						thizFragment.quotaList.clear();
						thizFragment.quotaAdapter.notifyDataSetChanged();
					}
					// The page index advances only after a non-empty batch, so an empty or failed
					// response retries the same offset on the next auto-load.
					if (quotas != null && quotas.size() > 0) {

						thizFragment.quotaList.addAll(quotas);
						thizFragment.quotaAdapter.notifyDataSetChanged();
						thizFragment.mCurrentPageIndex++;

						// Auto-load stays enabled only when rows arrived and the server did not
						// report that everything is loaded.
						autoLoadUsable = (msg.arg1 == 0);
					}
					if (thizFragment.quotaList.size() >= 9) {
						thizFragment.quotaAdapter.f(true);
					}
					thizFragment.refreshLayout.setAutoLoadUsable(autoLoadUsable);

					// Exactly one of three completion calls on the layout is made, chosen by the
					// layout's g() and i() checks, and each is given the same autoLoadUsable
					// value.
					if (thizFragment.refreshLayout.g()) {
						thizFragment.refreshLayout.b(autoLoadUsable);
					} else if (thizFragment.refreshLayout.i()) {
						thizFragment.refreshLayout.c(autoLoadUsable);

					} else {
						thizFragment.refreshLayout.a(autoLoadUsable);
					}

					break;
				}
				case MSG_DELETE_QUOTA: {
					// 删除门店指标
					int position = msg.arg1;
					// Removes by the index captured when the delete dialog opened; the empty-list
					// branch then calls the layout's p() once the last row is gone.
					thizFragment.quotaList.remove(position);
					thizFragment.quotaAdapter.notifyDataSetChanged();
					if (thizFragment.quotaList.isEmpty()) {
						thizFragment.refreshLayout.p();
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * 回到顶部
	 */
	public void reloadFromTop() {
		// Scrolls back only when rows exist. The page index is reset, so the load asks for index
		// 0, length 18, and the handler replaces the list.
		if (quotaList != null && quotaList.size() > 0) {
			((RefreshListView)refreshLayout.<RefreshListView>getRefreshableView()).setSelection(0);
		}
		mCurrentPageIndex = 0;
		loadQuotas(false);
	}
}
