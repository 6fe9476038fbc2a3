/*
 * Drives the screen where a departing service advisor's fans are moved to other advisors before
 * the advisor is dismissed. The user picks one of three transfer modes from a bottom wheel dialog.
 * For the two targeted modes, the user also picks a receiving advisor from the store list, and for
 * the partial mode ticks fans in a paged list. onClick validates these choices and sends the
 * transfer request. Every HTTP reply arrives in onReceiveHttpResponseEvent, which turns it into a
 * Message for TransferHandler, and the handler updates the lists and views. After a successful
 * transfer the fan list is reloaded, and a fan count of zero offers the dismissal request through
 * HintLevel and levelWork.
 */
package com.brivinex.eke.activity.controller.manage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.CustomerSelectAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.SalesManageHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerInfoVo;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.SalesSimpleInfo;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.k;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferFansActivity extends
		BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * What codes shared by onReceiveHttpResponseEvent, which builds the messages, and
     * TransferHandler.handleMessage, which switches on them.
     */
    private static final int MSG_LOAD_SALES             = 1;
    private static final int MSG_LOAD_FANS              = 2;
    private static final int MSG_SHARE_DONE             = 3;
    private static final int MSG_LEAVE_DONE             = 4;

    /**
     * The array index is used directly as transferWay and as the "type" sent to the server, so the
     * order must match the codes in the shareCustomerOfSales Javadoc: 0 average split, 1 all to
     * one advisor, 2 selected fans to one advisor.
     */
    private static final String[] transferWayOptions    = new String[] { "同门店平均分配", "全部转给指定服务顾问", "部分粉丝转给指定服务顾问" };

	private int fansCount;                   //粉丝数量
	private int salesId;                     //服务顾问ID
	private String realName;                 //服务顾问姓名
	private String storeName;                //门店名称
	/**
	 * Stays 0 until the sales picker is confirmed, and onClick rejects modes 1 and 2 while it is
	 * still 0 or less.
	 */
	private int toSalesId;                   //将粉丝分配给滴服务顾问ID
	/**
	 * -1 means no mode has been picked yet; otherwise it holds the wheel index 0 to 2 chosen in
	 * showTransferWayDialog.
	 */
	private int transferWay            = -1; //转移方式

	private TextView totalFansText;
	private TextView hintText;
    private RelativeLayout transferWayLayout;
    private TextView transferWayText;
    private RelativeLayout selectSalesLayout;
    private TextView salesNameText;
    private RefreshNestedListViewLayout fansListLayout;
    private TextView confirmText;

	private CustomerSelectAdapter fansAdapter;
	private k<CustomerSelectAdapter> fansListAdapterWrapper;
	
	private TransferHandler handler;

	/**
	 * An empty list means the store's advisors have not been fetched, so a tap on the advisor row
	 * requests them instead of opening the picker.
	 */
	private List<SalesSimpleInfo> salesList;
	private List<String> salesNames;
	private List<CustomerInfoVo> fansList;
	private MaterialDialog hintDialog;

	/**
	 * Set after a successful transfer so that the next fan-list reply replaces the list rather
	 * than appending to it.
	 */
	private boolean reloadOnNextLoad      = false;//在下次加载数据时，重新加载
	/**
	 * Number of fan pages already held; getSalesOfFans multiplies it by the page size of 18 to get
	 * the start offset.
	 */
	private int pageIndex                 = 0;    //当前页的索引

	private Dialog transferWayDialog;
    private Dialog salesDialog;

    private MaterialDialog loadingDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_image_view:
				finish();
				break;
			case R.id.tv_confirm:
				// A mode must be chosen before any request is sent.
				if(transferWay == -1){
					ToastUtils.showToast(this, "请选择转移服务顾问方式");
					return;
				}

				// Mode 0 needs no target advisor and no fan ids, so empty strings are sent for
				// both.
				if(transferWay == 0){
					shareCustomerOfSales("", transferWay,"");
				}else if(transferWay == 1){
					if(toSalesId <= 0){
						ToastUtils.showToast(this, "请选择服务顾问");
						return;
					}
					shareCustomerOfSales(String.valueOf(toSalesId), transferWay,"");
				}else if(transferWay == 2){
					if(toSalesId <= 0){
						ToastUtils.showToast(this, "请选择服务顾问");
						return;
					}
					// Builds an underscore-joined id string from the ticked fans, for example ids
					// 5, 9 and 12 give "5_9_12". The empty check tells the first id apart, so no
					// leading separator is added.
					String customerIds = "";
					for(int i = 0; i < fansList.size(); i++){
						CustomerInfoVo customerInfoVo = fansList.get(i);
						CustomerVo customerVo = customerInfoVo.getCustomerVo();
						if(customerInfoVo.getSelectStatus() == 1){
							if(TextUtils.isEmpty(customerIds))
								customerIds = String.valueOf(customerVo.getId());
							else{
								customerIds = customerIds + "_" + customerVo.getId();
							}
						}
					}
					// At least one fan must be ticked in partial mode.
					if(TextUtils.isEmpty(customerIds)){
						ToastUtils.showToast(this, "请选择粉丝");
						return;
					}
					shareCustomerOfSales(String.valueOf(toSalesId), transferWay,customerIds);
				}
				break;
			case R.id.rl_transfer_way:
				showTransferWayDialog();
				break;
			case R.id.rl_select_sales:
				// Fetching the advisors first leads to MSG_LOAD_SALES, which fills the lists and
				// then opens the picker itself.
				if(salesList.size() == 0){
					getStoreOfSale();
				}else{
					showSalesDialog();
				}
				break;
			default:break;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_transfer_fans;
	}

	@Override
	protected void initData() {
		// Creates the collections before any view or click handler can read them. The handler
		// holds the activity only weakly.
		handler = new TransferHandler(this);
		fansList = new ArrayList<>();
		salesList = new ArrayList<>();
		salesNames = new ArrayList<>();
		Intent data = getIntent();
		// Missing extras fall back to 0 or null. A null storeName or realName is then shown
		// literally in the hint text.
		fansCount = data.getIntExtra("count", 0);
		salesId = data.getIntExtra("salesId", 0);
		realName = data.getStringExtra("realName");
		storeName = data.getStringExtra("storeName");
	}

	@Override
	protected void findViews() {
		totalFansText = (TextView) findViewById(R.id.tv_total_fans);
		hintText = (TextView) findViewById(R.id.tv_hint);
		transferWayLayout = (RelativeLayout)findViewById(R.id.rl_transfer_way);
		transferWayText = (TextView) findViewById(R.id.tv_transfer_way);
		selectSalesLayout = (RelativeLayout) findViewById(R.id.rl_select_sales);
		salesNameText = (TextView) findViewById(R.id.tv_sales_name);
		fansListLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_fans_list_layout);
		confirmText = (TextView) findViewById(R.id.tv_confirm);
	}

	@Override
	protected void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// This header is inflated without a parent and added to the list's refreshable view as a
		// header row above the fans.
		View fansProfileLayout = inflater.inflate(R.layout.header_customer_list_layout, null);

		fansAdapter = new CustomerSelectAdapter(this, fansList);
		fansAdapter.setListener(new CustomerSelectAdapter.OnCustomerSelectListener() {
			@Override
			public void onSelect(View view, int position) {
				// 切换粉丝的选中状态
				if(fansList.get(position).getSelectStatus() == 0){
					fansList.get(position).setSelectStatus(1);
				}else{
					fansList.get(position).setSelectStatus(0);
				}
				fansListAdapterWrapper.notifyDataSetChanged();
			}
		});
		// The adapter is wrapped in k, and the wrapper is what the list layout gets and what is
		// notified after changes.
		fansListAdapterWrapper = new k<>(fansAdapter);

		fansListLayout.setAdapter(fansListAdapterWrapper);
		((RefreshListView) fansListLayout.getRefreshableView()).addHeaderView(fansProfileLayout);
		fansListLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
			@Override
			public void a() {
				// Pull-to-refresh restarts from the first page, so the handler clears the list
				// before adding the reply.
				pageIndex = 0;
				getSalesOfFans();
			}
		});

		fansListLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
			@Override
			public void a() {
				// Auto-load keeps pageIndex, so the request asks for the next page, and the
				// handler appends it.
				getSalesOfFans();
			}
		});
        titleTextView.setText(R.string.transfer_sales_of_fans);

        totalFansText.setText("共计粉丝数  " + fansCount + "人");
        // States which store and advisor is being dismissed, built from the intent extras.
        hintText.setText("您正在对IDO("+ storeName + "，服务顾问" +realName + ")操作离职，请先对该服务顾问的粉丝进行转移。");
        transferWayLayout.setOnClickListener(this);
        selectSalesLayout.setOnClickListener(this);
        confirmText.setOnClickListener(this);
	}
    private void showLoadingDialog() {
        // Built once and reused until dismissLoadingDialog drops it, after which the next call
        // builds a new one.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false).cancelable(true).build();
        }
        loadingDialog.show();
    }
	/**
	 * Asks for confirmation to dismiss the advisor. It is called when a fan-list reply reports a
	 * count of 0, and only the positive button sends the levelWork request.
	 */
	public void HintLevel() {
		hintDialog = new MaterialDialog.Builder(mContext)
				.backgroundColor(Color.WHITE)
				.content("服务顾问："+ realName +"，粉丝数为0，是否确认对其进行离职操作")
				.positiveColorRes(R.color.dominant_color)
				.positiveText(R.string.confirm)
				.negativeColorRes(R.color.grey_text)
				.negativeText(R.string.cancel)
				.cancelable(true)
				.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							levelWork();
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
						}
					}).build();
		hintDialog.show();
	}

    /**
     * Clearing the field as well as dismissing lets showLoadingDialog build a fresh dialog next
     * time.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

	/**
	 * The reply carries the store's advisors and is handled as MSG_LOAD_SALES.
	 */
	public void getStoreOfSale() {
		Map<String, String> params = new HashMap<>();
		params.put("token", mApp.getToken());
		sendHttpRequest(params, SalesManageHttpAction.GET_SALE_VO_LIST);
	}

	public void getSalesOfFans() {
		// Offset is page number times 18, for example pageIndex 2 requests records starting at 36
		// with length 18.
		int startRecord = pageIndex * 18;

		Map<String, String> params = new HashMap<>();
		params.put("salesId", String.valueOf(salesId));
		params.put("token", mApp.getToken());
		params.put("index", Integer.toString(startRecord));
		params.put("length", String.valueOf(18));
		sendHttpRequest(params, SalesManageHttpAction.GET_BIND_CUSTOMER_LIST);
	}

	/**转移顾问名下的粉丝
	 * @param sellId 接收粉丝的服务顾问ID
	 * @param shareType 转移方式(0:同门店平均分配，1:全部转给指定服务顾问，
	 *                  2:部分粉丝转给指定服务顾问)
	 * @param ids 所选粉丝的ID，以"_"分隔
	 */
	public void shareCustomerOfSales(String sellId, int shareType, String ids) {
        // The loading dialog stays up until the request fails or MSG_SHARE_DONE runs about a
        // second after success.
        showLoadingDialog();

		Map<String, String> params = new HashMap<>();
		params.put("salesId", String.valueOf(salesId));
		params.put("token", mApp.getToken());
		params.put("toSalesId", sellId);
		params.put("type", String.valueOf(shareType));
		params.put("customerIds", ids);  // 0_1_2
		sendHttpRequest(params, SalesManageHttpAction.SHARE_CUSTOMER_OF_SALES);
	}

	/**
	 * Sends the dismissal request for salesId. Its reply finishes the activity through
	 * MSG_LEAVE_DONE.
	 */
	public void levelWork() {
		Map<String, String> params = new HashMap<>();
		params.put("token", mApp.getToken());
		params.put("salesId", String.valueOf(salesId));
		sendHttpRequest(params, SalesManageHttpAction.DI_MISSION_SALES);
	}

	private void showTransferWayDialog() {
		// A new dialog is built on each call, and the field keeps only the latest one for the
		// button listeners to dismiss.
		transferWayDialog = new Dialog(this, R.style.pop_window_dialog);
		View timer = View.inflate(this, R.layout.custom_and_titlr_layout, null);
		View itemWheel = timer.findViewById(R.id.timer_picker);
		final WheelDatePicker wheelPicker = new WheelDatePicker(itemWheel, false);
		wheelPicker.screenHeight = AndroidUtils.getScreenHeight(this);
		wheelPicker.setItems(transferWayOptions);

		TextView confirm = (TextView) timer.findViewById(R.id.right_tv);
		TextView cancel = (TextView) timer.findViewById(R.id.left_tv);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transferWayDialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wheel's current position indexes transferWayOptions and becomes transferWay.
				int index = wheelPicker.getItemWheel().getCurrentItem();
				transferWayText.setText(transferWayOptions[index]);
				transferWay = index;
				// Mode 0 hides both the advisor row and the fan list, mode 1 shows only the
				// advisor row, and mode 2 shows both.
				if(index == 0){
					selectSalesLayout.setVisibility(View.GONE);
					fansListLayout.setVisibility(View.GONE);
				}else if (index == 1){
					selectSalesLayout.setVisibility(View.VISIBLE);
					fansListLayout.setVisibility(View.GONE);
				}else{
					selectSalesLayout.setVisibility(View.VISIBLE);
					fansListLayout.setVisibility(View.VISIBLE);
					// The first page is fetched only when no fans are held, so switching modes
					// again keeps the loaded pages.
					if(fansList.size() == 0){
						getSalesOfFans();
					}
				}
				transferWayDialog.dismiss();
			}
		});
		confirm.setText(R.string.confirm);
		transferWayDialog.setContentView(timer);
		Window dialogWindow = transferWayDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.window_animation);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog spans the full screen width and sits at the bottom, like a bottom sheet.
		lp.width = AndroidUtils.getScreenWidth(this);
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		transferWayDialog.show();
	}

    /**
     * This must run only after salesNames is filled. Both callers check that salesList is
     * non-empty first.
     */
    private void showSalesDialog() {
        salesDialog = new Dialog(this, R.style.pop_window_dialog);
        View timer = View.inflate(this, R.layout.custom_and_titlr_layout, null);
        View itemWheel = timer.findViewById(R.id.timer_picker);
        final WheelDatePicker wheelPicker = new WheelDatePicker(itemWheel, false);
        wheelPicker.screenHeight = AndroidUtils.getScreenHeight(this);
        wheelPicker.setItems(salesNames);


        TextView confirm = (TextView) timer.findViewById(R.id.right_tv);
        TextView cancel = (TextView) timer.findViewById(R.id.left_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salesDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = wheelPicker.getItemWheel().getCurrentItem();
                salesNameText.setText(salesNames.get(index));
                // Relies on salesNames and salesList sharing indexes to map the chosen name back
                // to its advisor id.
                toSalesId = salesList.get(index).getSalesId();
                salesDialog.dismiss();
            }
        });
        confirm.setText(R.string.confirm);
        salesDialog.setContentView(timer);
        Window dialogWindow = salesDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = AndroidUtils.getScreenWidth(this);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        salesDialog.show();
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps the loading dialog from staying attached once the screen is no
		// longer visible.
		dismissLoadingDialog();
	}

	@Override
	@Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
		// Events the base class consumes stop here.
		if(super.onReceiveHttpResponseEvent(event)){
			return true;
		}

		if(SalesManageHttpAction.GET_SALE_VO_LIST.equals(event.actionEnum)){
			if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
				Message msg = handler.obtainMessage(MSG_LOAD_SALES);
				// arg1 defaults to 0 and takes the reply's "count" when present. obj stays null if
				// "salesVoList" is missing, which the handler reports as an empty store.
				msg.arg1 = 0;

				JSONObject resultObj = JSONObject.parseObject((String)event.obj);
				if(resultObj != null && resultObj.containsKey("count")){
					msg.arg1 = resultObj.getInteger("count");
				}
				if (resultObj != null && resultObj.containsKey("salesVoList")) {
					List<SalesSimpleInfo> ssiList = JSONArray.parseArray(resultObj.getString("salesVoList"),
							SalesSimpleInfo.class);
					msg.obj = ssiList;
				}
				// handleMessage is called directly, not posted, so it runs at once on the thread
				// delivering the event (ThreadMode.POSTING).
				handler.handleMessage(msg);
			} else {
				CommonUtils.showHttpResponseToast(this,event);
			}
		}else if(SalesManageHttpAction.GET_BIND_CUSTOMER_LIST.equals(event.actionEnum)){
			if (event.eventType == EventStatusEnum.SUCCESS.ordinal()){
				JSONObject returnObj = JSONObject.parseObject((String) event.obj);
				Message msg = handler.obtainMessage(MSG_LOAD_FANS);
				if (returnObj != null && returnObj.containsKey("customerInfoVoList")) {
					List<CustomerInfoVo> fansList = JSONArray.parseArray(
							returnObj.getString("customerInfoVoList"),
							CustomerInfoVo.class);
					msg.obj = fansList;
				}
				// When the server flags that all fans are returned, arg1 becomes 1, and the
				// handler then turns auto-load off. arg2 carries the total count.
				msg.arg1 = returnObj.getBoolean("all") ? 1 : 0;
				msg.arg2 = returnObj.getInteger("count");
				handler.handleMessage(msg);
			}else {
				CommonUtils.showHttpResponseToast(this, event);
			}
		}else if(SalesManageHttpAction.SHARE_CUSTOMER_OF_SALES.equals(event.actionEnum)){
			if (event.eventType == EventStatusEnum.SUCCESS.ordinal()){
				Message informMassage = handler.obtainMessage(MSG_SHARE_DONE);
                // Only this reply goes through the queue, with a 1000 ms delay before the success
                // toast and reload.
                handler.sendMessageDelayed(informMassage, 1000);
			}else{
                dismissLoadingDialog();
				CommonUtils.showHttpResponseToast(this, event);
			}
		}else if(SalesManageHttpAction.DI_MISSION_SALES.equals(event.actionEnum)){
			Message dialogMassage = handler.obtainMessage(MSG_LEAVE_DONE);
			if (event.eventType == EventStatusEnum.SUCCESS.ordinal()){
				// A success reply with a null body triggers nothing, so the screen stays open.
				if(event.obj != null){
					dialogMassage.obj = event.obj;
					handler.handleMessage(dialogMassage);
				}
			}else{
				CommonUtils.showHttpResponseToast(mContext,event);
			}
		}
		// Every event that reaches this point is reported as consumed, including actions not
		// matched above.
		return true;
	}

	private static class TransferHandler extends Handler {

		/**
		 * The weak reference lets the activity be collected while a delayed MSG_SHARE_DONE is
		 * still queued, and a null referent makes handleMessage do nothing.
		 */
		private WeakReference<TransferFansActivity> activityRef;

		public TransferHandler(TransferFansActivity activity) {
			super();
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TransferFansActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
					case MSG_LOAD_SALES: {
						List<SalesSimpleInfo> ssiList = (List<SalesSimpleInfo>) msg.obj;
						// Removes the departing advisor from the store list so fans cannot be sent
						// back to them. At most one entry is removed.
						for(int i = 0; ssiList != null && i < ssiList.size(); i++){
							if(ssiList.get(i).getSalesId() == activity.salesId){
								ssiList.remove(i);
								break;
							}
						}
						// Only a non-empty list replaces the cached lists, so an empty store
						// leaves any earlier list in place and shows a toast.
						if (ssiList != null && ssiList.size() > 0) {
							activity.salesList.clear();
							activity.salesNames.clear();
							activity.salesList.addAll(ssiList);
							for(int i=0; i < ssiList.size(); i++){
								// salesNames is cleared and refilled together with salesList, so
								// the two stay index-aligned.
								activity.salesNames.add(ssiList.get(i).getSalesName());
							}
                            activity.showSalesDialog();
                        }else{
							ToastUtils.showToast(activity.mContext,"门店里没有服务顾问!");
						}
						break;
					}

					case MSG_LOAD_FANS: {
						List<CustomerInfoVo> fansList = (List<CustomerInfoVo>) msg.obj;
						boolean loadMoreUsable = false;
						// An empty or missing page leaves fansList unchanged and turns auto-load
						// off.
						if (fansList != null && fansList.size() > 0) {
							// 转移粉丝成功后需要重新加载数据
							if (activity.reloadOnNextLoad) {
								activity.reloadOnNextLoad = false;
								activity.fansList.clear();
								activity.fansList.addAll(fansList);
								activity.fansListAdapterWrapper.notifyDataSetChanged();
								activity.pageIndex = 1;
								loadMoreUsable = msg.arg1 == 0;
							}
							// 刷新或获取下一页数据
							else {
								// Page 0 comes from a refresh, so old rows are dropped. Later
								// pages are appended, for example pageIndex 1 becomes 2 after the
								// second page.
								if (activity.pageIndex == 0) {
									activity.fansList.clear();
								}
								activity.fansList.addAll(fansList);
								activity.fansListAdapterWrapper.notifyDataSetChanged();
								activity.pageIndex += 1;
								loadMoreUsable = msg.arg1 == 0;
							}
						}
						// Further pages are requested only while the server has not flagged the
						// whole list as returned.
						activity.fansListLayout.setAutoLoadUsable(loadMoreUsable);
						if (activity.fansListLayout.g()) {
							activity.fansListLayout.b(loadMoreUsable);
						} else if (activity.fansListLayout.i()) {
							activity.fansListLayout.c(loadMoreUsable);
						} else {
							activity.fansListLayout.a(loadMoreUsable);
						}
						// The header total comes from the server's count, not from the number of
						// rows held.
						activity.totalFansText.setText("共计粉丝数  " + msg.arg2 + "人");
						// A count of 0 means nothing is left to transfer, so the dismissal
						// confirmation opens.
						if(msg.arg2 == 0){
							activity.HintLevel();
						}
						break;
					}

					case MSG_SHARE_DONE:
						ToastUtils.showToast(activity.mContext, "转移服务顾问的粉丝成功");
                        activity.dismissLoadingDialog();
						// Setting the flag and resetting to page 0 before the request makes the
						// reply replace the stale list.
						activity.reloadOnNextLoad = true;
                        activity.pageIndex = 0;
                        activity.getSalesOfFans();
						break;

					case MSG_LEAVE_DONE: {
						// Finishing first and then showing the toast works because the toast uses
						// the context reference still held here.
						activity.finish();
						ToastUtils.showToast(activity.mContext, "服务顾问"+activity.realName+"离职成功");
						break;
					}
				}
			}
		}
	}
}
