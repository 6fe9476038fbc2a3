/*
 * Shows a paged list of bound customers, either the salesperson's own or the whole store's,
 * filtered by a time range picked from the "type" intent extra. setupViews sets the title, builds
 * one filter JSON string and loads the first page. Later pages come from the auto-load listener.
 * Each HTTP response arrives through the event-bus subscriber, which parses it and posts a message
 * to CustomerListHandler. The handler then appends the rows, advances pageIndex and turns
 * auto-load on or off. pageIndex, customers and filterJson are shared by the loaders and the
 * handler.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.CustomerHttpAction;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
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

public class CustomerListActivity extends
		BaseTitleHttpEventDispatchActivity<GuideAppLike> implements
		View.OnClickListener {
	private final static String logTag = CustomerListActivity.class
			.getSimpleName();

	/**
	 * The values 0 to 7 are accepted in the "type" extra. The four SALE_ types query the sales
	 * endpoint and the four STORE_ types query the store endpoint. If the extra is missing,
	 * filterType stays 0, which is SALE_ALL_CUSTOMERS.
	 */
	public final static int SALE_ALL_CUSTOMERS = 0;
	public final static int SALE_TODAY_ADD_CUSTOMERS = 1;

	public final static int STORE_ALL_CUSTOMERS = 2;
	public final static int STORE_TODAY_ADD_CUSTOMERS = 3;

	public final static int SALE_WEEK_ADD_CUSTOMERS = 4;
	public final static int SALE_MONTH_ADD_CUSTOMERS = 5;

	public final static int STORE_WEEK_ADD_CUSTOMERS = 6;
	public final static int STORE_MONTH_ADD_CUSTOMERS = 7;

	/**
	 * This is the only message code that CustomerListHandler acts on.
	 */
	private final static int loadMessageWhat = 1;

	private int filterType;
	/**
	 * Built once in setupViews and sent unchanged with every page request. A value outside 0 to 7
	 * leaves it null and loads nothing.
	 */
	private String filterJson;
	private RefreshNestedListViewLayout listLayout;
	private CustomerListHandler handler;
	private List<CustomerBean> customers;
	private f<CustomerBean> adapter;
	private int avatarWidth;
	/**
	 * Counts the pages that returned at least one row. It is only advanced in the handler, so a
	 * failed or empty response retries the same offset.
	 */
	private int pageIndex = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_customer_list;
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Both the intent and its extras may be absent, in which case the default filter type is
		// kept.
		if (null != intent && null != intent.getExtras()) {
			if (intent.getExtras().containsKey("type")) {
				filterType = intent.getExtras().getInt("type");
			}
		}
		avatarWidth = CommonUtils.dimenPixels(mContext,
				R.dimen.avatar_l_width);
		customers = new ArrayList<>();
		// The row binder ignores null entries, so a null bean renders an unbound row instead of
		// failing.
		adapter = new f<CustomerBean>(mContext, R.layout.item_customer,
				customers) {

			@Override
			protected void a(int position, c holder,
					CustomerBean customer) {
				if (customer != null) {
					CommonUtils.bindCustomerItem(mApp, holder, customer,
							mImageLoader, avatarWidth);
				}
			}
		};
		// Created here so that it exists before setupViews fires the first request whose response
		// it must receive.
		handler = new CustomerListHandler(this);
	}

	@Override
	protected void initView() {
		listLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);
	}

	@Override
	protected void setupViews() {
		listLayout.setAdapter(adapter);
		// Pull-to-refresh is off, so the list grows only through auto-load, and pageIndex is never
		// reset back to 0.
		listLayout.setRefreshUsable(false);
		listLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
			@Override
			public void a() {
				// Picks the same loader as the first request, so follow-up pages reuse filterJson
				// and the current pageIndex.
				switch (filterType) {
				case SALE_TODAY_ADD_CUSTOMERS:
				case SALE_WEEK_ADD_CUSTOMERS:
				case SALE_MONTH_ADD_CUSTOMERS:
				case SALE_ALL_CUSTOMERS:
					loadSalesCustomers();
					break;
				case STORE_TODAY_ADD_CUSTOMERS:
				case STORE_WEEK_ADD_CUSTOMERS:
				case STORE_MONTH_ADD_CUSTOMERS:
				case STORE_ALL_CUSTOMERS:
					loadStoreCustomers();
					break;
				}
			}
		});
		((RefreshListView) listLayout.getRefreshableView())
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked row's bean supplies the id that CustomerDetailActivity
						// receives as "customer_id".
						CustomerBean customerBean = (CustomerBean) parent
								.getItemAtPosition(position);
						long customerId = customerBean.getId();
						Intent intent = new Intent(mContext,
								CustomerDetailActivity.class);
						intent.putExtra("customer_id", customerId);
						startActivity(intent);
					}
				});

		// Every case differs only in the title, allStore ("0" for the salesperson's own customers,
		// "1" for the whole store) and bindTime. Each case then requests page 0 at once.
		switch (filterType) {
		case SALE_TODAY_ADD_CUSTOMERS:
			titleView.setText("今日新增绑定会员");
			JSONObject json = new JSONObject();
			json.put("allStore", "0");
			json.put("bindTime", "今天");
			json.put("isBind", "是");
			json.put("isfilter", true);
			filterJson = json.toJSONString();
			loadSalesCustomers();
			break;
		case STORE_TODAY_ADD_CUSTOMERS:
			titleView.setText("全店今日新增绑定会员");
			json = new JSONObject();
			json.put("allStore", "1");
			json.put("bindTime", "今天");
			json.put("isBind", "是");
			json.put("isfilter", true);
			filterJson = json.toJSONString();
			loadStoreCustomers();
			break;
		case SALE_ALL_CUSTOMERS:
			titleView.setText("我的客户");
			json = new JSONObject();
			json.put("allStore", "0");
			json.put("bindTime", "全部");
			json.put("isBind", "是");
			json.put("isfilter", true);
			filterJson = json.toJSONString();
			loadSalesCustomers();
			break;
		case STORE_ALL_CUSTOMERS:
			titleView.setText("全店客户");
			json = new JSONObject();
			json.put("allStore", "1");
			json.put("bindTime", "全部");
			json.put("isBind", "是");
			json.put("isfilter", true);
			filterJson = json.toJSONString();
			loadStoreCustomers();
			break;
		case SALE_MONTH_ADD_CUSTOMERS:
			titleView.setText("近三十天新增绑定会员");
			json = new JSONObject();
			json.put("allStore", "0");
			json.put("bindTime", "最近30天");
			json.put("isBind", "是");
			json.put("isfilter", true);
			filterJson = json.toJSONString();
			loadSalesCustomers();
			break;
		case SALE_WEEK_ADD_CUSTOMERS:
			titleView.setText("近七天新增绑定会员");
			json = new JSONObject();
			json.put("allStore", "0");
			json.put("bindTime", "最近7天");
			json.put("isBind", "是");
			json.put("isfilter", true);
			filterJson = json.toJSONString();
			loadSalesCustomers();
			break;
		case STORE_MONTH_ADD_CUSTOMERS:
			titleView.setText("近三十天新增绑定会员");
			json = new JSONObject();
			json.put("allStore", "1");
			json.put("bindTime", "最近30天");
			json.put("isBind", "是");
			json.put("isfilter", true);
			filterJson = json.toJSONString();
			loadStoreCustomers();
			break;
		case STORE_WEEK_ADD_CUSTOMERS:
			titleView.setText("全店近七天新增绑定会员");
			json = new JSONObject();
			json.put("allStore", "1");
			json.put("bindTime", "最近7天");
			json.put("isBind", "是");
			json.put("isfilter", true);
			filterJson = json.toJSONString();
			loadStoreCustomers();
			break;
		}
	}

	private void loadSalesCustomers() {

		// Converts pages to a row offset with a fixed page size of 18. For example, after two
		// successful pages pageIndex is 2, so index is 36 and length is 18.
		int index = pageIndex * 18;

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", mApp.getToken());
		params.put("index", Integer.toString(index));
		params.put("length", String.valueOf(18));
		params.put("filter", filterJson);
		// the token is left out of the log
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("token");
		LogUtils.d(logTag, "params " + JSONObject.toJSONString(logParams));
		sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES);
	}

	private void loadStoreCustomers() {
		int index = pageIndex * 18;
		Map<String, String> params = new HashMap<String, String>();
		// The store endpoint gets the filter without "isfilter". The stripped string is written
		// back to filterJson, so later pages parse it again and find no key left to remove.
		JSONObject json = JSONObject.parseObject(filterJson);
		json.remove("isfilter");
		filterJson = json.toJSONString();
		params.put("token", mApp.getToken());
		params.put("index", Integer.toString(index));
		params.put("length", String.valueOf(18));
		params.put("filter", filterJson);
		// the token is left out of the log
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("token");
		LogUtils.d(logTag, "params " + JSONObject.toJSONString(logParams));
		sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_image_view:
			CustomerListActivity.this.finish();
			break;
		}
	}

	// handle event bus event flow.................................................

	@Override
	@Subscribe(priority = 0, threadMode = ThreadMode.POSTING)
	public boolean onReceiveHttpResponseEvent(
			final HttpResponseEventMessage event) {
		// Events the base class consumes stop here. Every other event is reported as handled,
		// whether or not it was a customer-list response.
		if (super.onReceiveHttpResponseEvent(event)) {
			return true;
		}

		if (CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE
				.equals(event.actionEnum)
				|| CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES
						.equals(event.actionEnum)) {
			// The message is taken before the outcome is known. On failure obj stays null, so the
			// handler treats the response as the end of the data and switches auto-load off.
			Message message = handler.obtainMessage(loadMessageWhat);
			if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
				JSONObject json = JSONObject.parseObject((String) event.obj);
				message.obj = JSONArray.parseArray(json.getString("list"),
						CustomerBean.class);
				// arg1 is 1 when the server's "all" flag says every row has been sent, and 0 when
				// more pages remain.
				message.arg1 = json.getBoolean("all") ? 1 : 0;
			} else {
				CommonUtils.showHttpResponseToast(mContext, event);
			}
			// The event may be delivered on the posting thread. Routing through the handler runs
			// the list and adapter updates on the looper the handler was built on.
			handler.sendMessage(message);
		}
		return true;
	}

	/**
	 * Holds the activity only weakly, so a pending message does not keep a finished activity
	 * alive. Messages arriving after the activity has been collected are dropped.
	 */
	private static class CustomerListHandler extends Handler {

		protected WeakReference<CustomerListActivity> activityRef;

		public CustomerListHandler(CustomerListActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomerListActivity activity = activityRef.get();
			if (null == activity || null == activity.listLayout) {
				return;
			}
			switch (msg.what) {
			case loadMessageWhat:
				@SuppressWarnings("unchecked")
				List<CustomerBean> list = (List<CustomerBean>) msg.obj;
				boolean hasMore = false;
				// An empty or null list leaves hasMore false and pageIndex unchanged.
				if (null != list && list.size() > 0) {
					// Page 0 replaces any rows already shown instead of appending to them.
					if (activity.pageIndex == 0) {
						activity.customers.clear();
					}
					activity.customers.addAll(list);
					activity.adapter.notifyDataSetChanged();
					activity.pageIndex++;
					// For example, a full page with "all" false sets hasMore to true, so scrolling
					// to the end triggers the next page at the new offset.
					if (msg.arg1 == 0) {
						hasMore = true;
					}
				}
				// Auto-load stays enabled only while hasMore is true. The same flag is then handed
				// to whichever layout call matches the result of i().
				activity.listLayout.setAutoLoadUsable(hasMore);
				if (activity.listLayout.i()) {
					activity.listLayout.c(hasMore);
				} else {
					activity.listLayout.a(hasMore);
				}
				break;
			}
		}
	}
}
