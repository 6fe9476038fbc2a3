/*
 * Shows a paged list of store visit-return tasks, where a row can hold a store task and a matching
 * guide task and the user can switch between them with two tabs. loadStoreQuotaList sends a
 * request for one page, sized by pageIndex. onReceiveHttpResponseEvent parses the three JSON lists
 * and joins them in buildStoreMemberReturnList, then posts the result to ResultHandler.
 * ResultHandler changes storeList, pageIndex and the refresh layout on the handler's thread. Row
 * taps open a detail web page, the more icon leads to a confirmed delete, and a local broadcast or
 * refreshList reloads from the first page.
 */
package com.brivinex.eke.activity.view.fragment;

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
import android.view.ViewGroup;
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
import com.brivinex.eke.activity.view.fragment.target.ActivityListOfTargetFragment;
import com.brivinex.eke.activity.view.fragment.target.ClientVistFragment;
import com.brivinex.eke.activity.view.fragment.target.ClientVistTargetAddTimeFragment;
import com.brivinex.eke.activity.view.widget.TrapezoidTabView;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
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
 * Implements View.OnClickListener so that a single onClick serves the row tabs, the more icon, the
 * popup delete item and both create buttons, told apart by view id.
 */
public class StoreMemberReturnFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener {

    /**
     * What codes for ResultHandler. For MSG_LOAD_STORE_QUOTA, obj carries the built rows and arg1
     * carries the server's "all" flag. For MSG_DELETE_STORE_QUOTA, arg1 carries the row index to
     * remove.
     */
    private static final int MSG_LOAD_STORE_QUOTA = 1;
    private static final int MSG_DELETE_STORE_QUOTA = 2;

    /**
     * Backed by the same storeList instance that ResultHandler changes, so notifyDataSetChanged is
     * enough to show the changes.
     */
    private f<MemberReturnStoreVo> adapter;
    /**
     * Rows shown, in server order. It is appended to page by page and cleared only when a first
     * page arrives.
     */
    private List<MemberReturnStoreVo> storeList;
    private ResultHandler handler;
    private RefreshNestedListViewLayout refreshLayout;

    private LocalBroadcastManager localBroadcastManager;

    private LayoutInflater inflater;

    /**
     * Created in showMorePopupWindow and set to null when the delete item is tapped or the menu
     * key closes it.
     */
    private PopupWindow morePopupWindow;

    /**
     * Count of non-empty pages loaded so far. A refresh resets it to 0, and each page request uses
     * it to compute the offset.
     */
    private int pageIndex;
    /**
     * Set before the first load that visibility triggers, so that load runs at most once even if
     * it fails.
     */
    private boolean hasLoaded;

    /**
     * A new dialog is built on every showAddTargetDialog call. onStop dismisses it.
     */
    private Dialog addTargetDialog;

    /**
     * Reloads the list from the first page when another screen sends the refresh action through
     * LocalBroadcastManager.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matching is by suffix. The filter registered in registerRefreshReceiver holds only
            // this action.
            if (action.endsWith("com.fennonix.guide.refresh_store_vist_target")) {
                pageIndex = 0;
                loadStoreQuotaList();
            }
        }
    };

    /**
     * Static, and holds the fragment only weakly, so a queued message does not keep a destroyed
     * fragment alive. The no-argument Handler constructor binds it to the looper of the thread
     * that runs initData.
     */
    private static class ResultHandler extends Handler {

        private WeakReference<StoreMemberReturnFragment> fragmentRef;

        public ResultHandler(StoreMemberReturnFragment fragment) {
            fragmentRef = new WeakReference<StoreMemberReturnFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StoreMemberReturnFragment fragment = fragmentRef.get();
            // A message is dropped when the fragment has been collected or refreshLayout is not
            // set yet, which happens if a response arrives before initView.
            if (fragment != null && fragment.refreshLayout != null) {
                switch (msg.what) {
                    case MSG_LOAD_STORE_QUOTA:
                        // obj is null when the request failed, because onReceiveHttpResponseEvent
                        // sets obj only on success. In that case nothing is cleared or appended
                        // and hasMore stays false.
                        List<MemberReturnStoreVo> memberReturnStoreVoList = (List) msg.obj;
                        boolean hasMore = false;
                        // 加载第一页时清空旧数据
                        if (memberReturnStoreVoList != null && fragment.pageIndex == 0) {
                            // Clearing only when a non-null list arrives keeps the old rows on
                            // screen when a first-page request fails.
                            fragment.storeList.clear();
                            fragment.adapter.notifyDataSetChanged();
                        }
                        if (memberReturnStoreVoList != null && memberReturnStoreVoList.size() > 0) {
                            fragment.storeList.addAll(memberReturnStoreVoList);
                            fragment.adapter.notifyDataSetChanged();

                            // pageIndex grows only for a non-empty page. For example, 18 rows with
                            // "all" false give pageIndex 1 and hasMore true, so the next auto-load
                            // asks for index 18.
                            fragment.pageIndex++;
                            hasMore = msg.arg1 == 0;
                        }

                        if (fragment.storeList.size() >= 9) {
                            fragment.adapter.f(true);
                        }

                        // Auto-load is turned off once the server reports all rows sent, or when
                        // the page was empty or failed. Exactly one of the three layout calls then
                        // runs, chosen by the layout's state, and each receives the same hasMore.
                        fragment.refreshLayout.setAutoLoadUsable(hasMore);
                        if (fragment.refreshLayout.g()) {
                            fragment.refreshLayout.b(hasMore);
                        } else if (fragment.refreshLayout.i()) {
                            fragment.refreshLayout.c(hasMore);
                        } else {
                            fragment.refreshLayout.a(hasMore);
                        }
                        break;
                    case MSG_DELETE_STORE_QUOTA:
                        // The index comes from the Bundle that deleteStoreQuota attached to the
                        // request, which onReceiveHttpResponseEvent copied back into arg1.
                        int position = msg.arg1;
                        fragment.storeList.remove(position);
                        fragment.adapter.notifyDataSetChanged();
                        if (fragment.storeList.isEmpty()) {
                            fragment.refreshLayout.p();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quota;
    }

    @Override
    protected void initData() {
        // The handler must exist before any request is sent, because every response is delivered
        // through it.
        this.inflater = LayoutInflater.from(mContext);
        this.handler = new ResultHandler(this);
        this.storeList = new ArrayList();
        // Binds one row. The store tab is always present and the sales tab only when the row has a
        // guide task. Each clickable view is tagged with the row object so that onClick can
        // recover it.
        this.adapter = new f<MemberReturnStoreVo>(this.mContext, R.layout.item_store_member_return, storeList) {
            @Override
            protected void a(int position, c holder, MemberReturnStoreVo item) {
                TrapezoidTabView tabView = (TrapezoidTabView) holder.a(R.id.store_trapezoid_tab_view);
                TrapezoidTabView salesTabView = (TrapezoidTabView) holder.a(R.id.sales_trapezoid_tab_view);
                salesTabView.setVisibility(item.isSales() ? View.VISIBLE : View.GONE);
                tabView.setTag(item);
                salesTabView.setTag(item);
                tabView.setOnClickListener(StoreMemberReturnFragment.this);
                salesTabView.setOnClickListener(StoreMemberReturnFragment.this);

                MemberReturnVo memberReturnVo;
                View moreImageView = holder.a(R.id.more_image_view);
                // showIndex 0 shows the store task: the more icon, and so delete, appears only
                // here, and the store tab is brought forward as selected. Any other value shows
                // the guide task with the sales tab in front.
                if (item.getShowIndex() == 0) {
                    moreImageView.setVisibility(View.VISIBLE);
                    moreImageView.setTag(item);
                    moreImageView.setOnClickListener(StoreMemberReturnFragment.this);
                    tabView.bringToFront();
                    tabView.setSelected(true);
                    // The sales tab is hidden for rows without a guide task, so its selection
                    // state is only reset when it is shown.
                    if (item.isSales()) {
                        salesTabView.setSelected(false);
                    }
                    memberReturnVo = item.getStoreMemberReturnVo();
                } else {
                    moreImageView.setVisibility(View.GONE);
                    salesTabView.bringToFront();
                    salesTabView.setSelected(true);
                    tabView.setSelected(false);
                    memberReturnVo = item.getSalesMemberReturnVo();
                }

                // Title, date and content come from whichever MemberReturnVo the selected tab
                // chose above.
                holder.a(R.id.title_text_view, memberReturnVo.getTitle());
                holder.a(R.id.date_text_view, memberReturnVo.getDate());
                holder.a(R.id.content_text_view, memberReturnVo.getContent());

                // Only the first row shows the create button, so it appears once at the top of the
                // list. Every other row passes View.GONE for that view, because row views are
                // reused as the list scrolls.
                if (position == 0) {
                    TextView createMemberReturnTextView = (TextView) holder.a(R.id.create_member_return_text_view);
                    createMemberReturnTextView.setVisibility(View.VISIBLE);
                    createMemberReturnTextView.setOnClickListener(StoreMemberReturnFragment.this);
                } else {
                    holder.g(R.id.create_member_return_text_view, View.GONE);
                }

                // Status 0 gives the not-started text in the dominant color and 2 gives the ended
                // text in grey. Status 1, the in-progress value from buildStoreMemberReturnList,
                // falls to default and shows no text in the dominant color. The progress text uses
                // the same color.
                int statusColor;
                String statusText = "";
                switch (memberReturnVo.getStatus()) {
                    case 0:
                        statusText = "任务未开始";
                        statusColor = R.color.dominant_color;
                        break;
                    case 2:
                        statusText = "任务已结束";
                        statusColor = R.color.grey;
                        break;
                    default:
                        statusColor = R.color.dominant_color;
                        break;
                }
                int color = mContext.getResources().getColor(statusColor);

                TextView statusTextView = (TextView) holder.a(R.id.data_status_text_view);
                statusTextView.setText(statusText);
                statusTextView.setTextColor(color);
                TextView progressTextView = (TextView) holder.a(R.id.progress_text_view);
                progressTextView.setText(memberReturnVo.getProgress());
                progressTextView.setTextColor(color);
            }
        };

        // Registration here is paired with unregistration in onDestroy, so the receiver lives for
        // the whole fragment instance rather than for its view.
        registerRefreshReceiver();
    }

    @Override
    protected void initView() {
        this.refreshLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
    }

    @Override
    protected void initListeners() {
        // Needs initView to have set refreshLayout and initData to have built the adapter.
        refreshLayout.setAdapter(adapter);
        refreshLayout.setEmptyLayoutResourceId(R.layout.view_store_member_return_empty_view);
        // The add button in the empty view goes to onClick, where it shares the create-button
        // case.
        refreshLayout.getEmptyLayout().findViewById(R.id.add_target_button).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Pull-to-refresh starts again at offset 0. The auto-load listener below keeps
                // pageIndex, so it fetches the next page.
                pageIndex = 0;
                loadStoreQuotaList();
            }
        });

        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                loadStoreQuotaList();
            }
        });

        RefreshListView refreshListView = (RefreshListView) refreshLayout.getRefreshableView();
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks whose position lies outside storeList are ignored.
                if (position >= 0 && position < storeList.size()) {
                    MobclickAgent.onEvent(mContext.getApplicationContext(), "sa14");
                    StringBuilder urlBuilder = new StringBuilder(128);
                    QuotaSettingBean quotaSettingBean;
                    QuotaBean quotaBean;
                    QuotaItemBean quotaItemBean;
                    MemberReturnVo memberReturnVo;
                    MemberReturnStoreVo memberReturnStoreVo = storeList.get(position);
                    // The page address depends on the selected tab. The store view uses the store
                    // quota's first item and one route. The guide view uses the guide quota's
                    // first item, another route, and also passes the setting id and end time. Both
                    // pass the sales id and the token.
                    if (memberReturnStoreVo.getShowIndex() == 0) {
                        memberReturnVo = memberReturnStoreVo.getStoreMemberReturnVo();
                        quotaSettingBean = memberReturnVo.getQuotaSettingBean();
                        quotaBean = memberReturnVo.getQuotaBean();
                        quotaItemBean = quotaBean.getItemVoList().get(0);
                        urlBuilder.append("https://mall.example/mall5/appadvice.html")
                                .append("#/managerreturnadvice?")
                                .append("quotaItemId=").append(quotaItemBean.getId())
                                .append("&finish=").append(quotaItemBean.getComplete())
                                .append("&total=").append(quotaItemBean.getObjective())
                                .append("&unit=").append(quotaSettingBean.getUnit())
                                .append("&scale=").append(quotaSettingBean.getScale())
                                .append("&title=").append(quotaBean.getQuotaName())
                                .append("&salesId=").append(mApp.getSalesId())
                                .append("&token=").append(mApp.getToken());
                    } else {
                        memberReturnVo = memberReturnStoreVo.getSalesMemberReturnVo();
                        quotaSettingBean = memberReturnVo.getQuotaSettingBean();
                        quotaBean = memberReturnVo.getQuotaBean();
                        quotaItemBean = quotaBean.getItemVoList().get(0);
                        urlBuilder.append("https://mall.example/mall5/appadvice.html")
                                .append("#/guidereturnadvice?")
                                .append("quotaItemId=").append(quotaItemBean.getId())
                                .append("&finish=").append(quotaItemBean.getComplete())
                                .append("&total=").append(quotaItemBean.getObjective())
                                .append("&unit=").append(quotaSettingBean.getUnit())
                                .append("&salesId=").append(mApp.getSalesId())
                                .append("&scale=").append(quotaSettingBean.getScale())
                                .append("&quotaSettingId=").append(quotaSettingBean.getId())
                                .append("&title=").append(quotaBean.getQuotaName())
                                .append("&finishTime=").append(quotaBean.getEndTime())
                                .append("&token=").append(mApp.getToken());
                    }

                    // WebViewUIActivity receives the simple class name of the fragment to host
                    // under "name" and the address under "data".
                    Intent intent = new Intent(mContext, WebViewUIActivity.class);
                    intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
                    intent.putExtra("data", urlBuilder.toString());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            // Loads lazily the first time the page becomes visible with a created view and an
            // empty list. Later visibility changes send nothing, because hasLoaded is already
            // true.
            if (isVisibleToUser && storeList.isEmpty() && !hasLoaded) {
                hasLoaded = true;
                refreshLayout.o();
                loadStoreQuotaList();
            }
        }
    }

    /**
     * 加载门店配额列表
     */
    private void loadStoreQuotaList() {
        // The offset is counted in rows with a fixed page size of 18. For example, pageIndex 2
        // requests index 36 with length 18.
        int index = pageIndex * 18;
        Map<String, String> params = new HashMap();
        params.put("token", mApp.getToken());
        params.put("index", Integer.toString(index));
        params.put("length", String.valueOf(18));
        params.put("forVisit", "1");
        sendHttpRequest(params, TargetHttpAction.GET_STORE_QUOTA_BY_STORE);
    }

    /**
     * The row index travels in the request Bundle, so the success response knows which row to
     * remove without searching again.
     */
    private void deleteStoreQuota(int position, long storeQuotaId) {
        MobclickAgent.onEvent(mContext.getApplicationContext(), "sa44");
        showLoadingDialog(false);
        Map<String, String> params = new HashMap();
        params.put("token", mApp.getToken());
        params.put("storeQuotaId", String.valueOf(storeQuotaId));

        Bundle data = new Bundle();
        data.putInt("position", position);
        sendHttpRequestWithData(params, TargetHttpAction.DELETE_STORE_QUOTA, data);
    }

    /**
     * POSTING runs the subscriber on the thread that posted the event, which is why every list and
     * layout change goes through the handler. The superclass gets the event first, and a true
     * result from it means it was already handled.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (TargetHttpAction.GET_STORE_QUOTA_BY_STORE.equals(event.actionEnum)) {
                Message msg = this.handler.obtainMessage(MSG_LOAD_STORE_QUOTA);
                // The three lists are read under the keys exactly as the server spells them: guide
                // quotas, store quotas and settings.
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject resultJson = JSONObject.parseObject((String) event.obj);
                    List<QuotaBean> guideQuotaList = JSONArray.parseArray(resultJson.getString("saleseQuotaVoList"), QuotaBean.class);
                    List<QuotaBean> storeQuotaList = JSONArray.parseArray(resultJson.getString("StoreQuotaVoList"), QuotaBean.class);
                    List<QuotaSettingBean> quotaSettingList = JSONArray.parseArray(resultJson.getString("storeQuotaSettingList"), QuotaSettingBean.class);
                    msg.obj = buildStoreMemberReturnList(quotaSettingList, storeQuotaList, guideQuotaList);
                    // "all" true becomes arg1 1, which makes hasMore false in the handler and
                    // stops auto-load.
                    msg.arg1 = resultJson.getBoolean("all") ? 1 : 0;
                } else {
                    // On failure the message is still sent with a null obj, so the handler still
                    // ends the layout's refresh or load state.
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
                this.handler.sendMessage(msg);
            } else if (TargetHttpAction.DELETE_STORE_QUOTA.equals(event.actionEnum)) {
                dismissLoadingDialog();
                // On failure the loading dialog is closed and the row stays in the list.
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Bundle data = event.getData();
                    Message msg = this.handler.obtainMessage(MSG_DELETE_STORE_QUOTA);
                    msg.arg1 = data.getInt("position");
                    this.handler.sendMessage(msg);
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
            }
        }
        // Always reports the event as handled, whatever its action.
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Setting the field to null after dismiss lets showAddTargetDialog build a fresh dialog
        // next time.
        if (addTargetDialog != null) {
            addTargetDialog.dismiss();
            addTargetDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_image_view:
                showMorePopupWindow(v);
                break;
            case R.id.delete_layout:
                morePopupWindow.dismiss();
                morePopupWindow = null;
                MemberReturnStoreVo memberReturnStoreVo = (MemberReturnStoreVo) v.getTag();
                // The row is found again by indexOf on the tagged object. Only the store task's
                // quota id is sent, matching the more icon being shown only on the store view.
                final int position = storeList.indexOf(memberReturnStoreVo);
                final long quotaId = memberReturnStoreVo.getStoreMemberReturnVo().getQuotaBean().getId();
                // The deletion request is sent only from the positive button. Cancelling or
                // tapping outside only closes the dialog.
                new MaterialDialog.Builder(mContext).content("确定要删除该店铺回访任务？")
                        .cancelable(true)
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
                MemberReturnStoreVo memberReturnStoreVoBack = (MemberReturnStoreVo) v.getTag();
                // Switching back to the store view matters only for rows with a guide task. Rows
                // without one always show the store view.
                if (memberReturnStoreVoBack.isSales()) {
                    memberReturnStoreVoBack.setShowIndex(0);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.sales_trapezoid_tab_view:
                MobclickAgent.onEvent(mContext.getApplicationContext(), "sa13");
                MemberReturnStoreVo memberReturnStoreVo1 = (MemberReturnStoreVo) v.getTag();
                // The sales tab is visible only on rows with a guide task, so showIndex 1 is only
                // set where a sales vo exists to bind.
                memberReturnStoreVo1.setShowIndex(1);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void showAddTargetDialog() {
        // Each option opens TargetActivity, naming the fragment to host under
        // "MULTI_FRAGMENT_CLASS_NAME". The two visit options also pass different "status" extras.
        addTargetDialog = new Dialog(mContext, R.style.pop_window_dialog);
        View view = View.inflate(mContext, R.layout.add_store_target_type_dialog, null);
        addTargetDialog.setContentView(view);

        view.findViewById(R.id.birthday_vist_target_relative_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TargetActivity.class);
                intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", ClientVistTargetAddTimeFragment.class.getName());
                intent.putExtra("status", 1);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.activity_target_relative_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TargetActivity.class);
                intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", ActivityListOfTargetFragment.class.getName());
                startActivity(intent);
            }
        });

        view.findViewById(R.id.client_vist_target_relative_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TargetActivity.class);
                intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", ClientVistFragment.class.getName());
                intent.putExtra("status", 2);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.close_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTargetDialog.dismiss();
            }
        });

        Window window = addTargetDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Size is relative to the screen. For example, 1080 by 1920 pixels gives a dialog of 972
        // by 1152, centered.
        params.width = (int) (AndroidUtils.getScreenWidth(mContext) * 0.9);
        params.height = (int) (AndroidUtils.getScreenHeight(mContext) * 0.6);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        addTargetDialog.show();
    }

    /**
     * 构建门店回访配额数据
     */
    private List<MemberReturnStoreVo> buildStoreMemberReturnList(List<QuotaSettingBean> settingList, List<QuotaBean> storeQuotaList, List<QuotaBean> guideQuotaList) {
        // Guide quotas are indexed by their own id and settings by theirs. A duplicate id keeps
        // the later entry, because put replaces it.
        LongSparseArray<QuotaBean> guideQuotaArray = new LongSparseArray();
        for (int i = 0; i < guideQuotaList.size(); i++) {
            QuotaBean bean = guideQuotaList.get(i);
            guideQuotaArray.put(bean.getId(), bean);
        }

        LongSparseArray<QuotaSettingBean> settingArray = new LongSparseArray();
        for (int i = 0; i < settingList.size(); i++) {
            QuotaSettingBean quotaSettingBean = settingList.get(i);
            settingArray.put(quotaSettingBean.getId(), quotaSettingBean);
        }

        List<MemberReturnStoreVo> result = new ArrayList();
        MemberReturnStoreVo memberReturnStoreVo;
        // Output follows the order of storeQuotaList. Each store quota is matched to a setting
        // through its first item's quotaSettingId, and to a guide quota through its own id.
        for (int i = 0; i < storeQuotaList.size(); i++) {
            memberReturnStoreVo = new MemberReturnStoreVo();
            QuotaBean bean = storeQuotaList.get(i);
            QuotaItemBean itemBean = bean.getItemVoList().get(0);
            QuotaSettingBean settingBean = settingArray.get(itemBean.getQuotaSettingId());
            // When no setting matches, the row is skipped.
            // The adapter and click handler read the vo without a null check.
            if (settingBean != null) {
                MemberReturnVo memberReturnVo = new MemberReturnVo();
                // An empty quota name falls back to the setting's name, and the guide row reuses
                // this title.
                if (TextUtils.isEmpty(bean.getQuotaName())) {
                    memberReturnVo.setTitle(settingBean.getSettingName());
                } else {
                    memberReturnVo.setTitle(bean.getQuotaName());
                }
                memberReturnVo.setDate(DateUtils.formatDate(bean.getBeginTime()) + " - " + DateUtils.formatDate(bean.getEndTime()));
                // The ratio is truncated to a whole percent. For example, complete 3.0 and
                // objective 4.0 give 0.75 times 100, so the text is 75%.
                memberReturnVo.setProgress((int) (itemBean.getComplete() / itemBean.getObjective() * 100d) + "%");
                // Scale 0 casts both numbers to int before adding the unit, so an objective of
                // 10.0 prints as 10. Any other scale prints the raw values, such as 10.0.
                memberReturnVo.setContent(settingBean.getScale() == 0 ? "目标：" + (int) itemBean.getObjective() + settingBean.getUnit() + " / 达成：" + (int) itemBean.getComplete() + settingBean.getUnit() : "目标：" + itemBean.getObjective() + settingBean.getUnit() + " / 达成：" + itemBean.getComplete() + settingBean.getUnit());
                // Status comes from the device clock. Before beginTime it is 0, between beginTime
                // and endTime inclusive it is 1, and after endTime it is 2.
                long currentTime = System.currentTimeMillis();
                if (currentTime < bean.getBeginTime()) {
                    memberReturnVo.setStatus(0);
                } else if (currentTime >= bean.getBeginTime() && currentTime <= bean.getEndTime()) {
                    memberReturnVo.setStatus(1);
                } else {
                    memberReturnVo.setStatus(2);
                }
                memberReturnVo.setQuotaSettingBean(settingBean);
                memberReturnVo.setQuotaBean(bean);
                memberReturnStoreVo.setStoreMemberReturnVo(memberReturnVo);

                // A guide row shares title, date, status and setting with the store row but takes
                // its progress and content from the guide quota's first item. Its presence sets
                // the sales flag that shows the second tab.
                QuotaBean guideBean = guideQuotaArray.get(bean.getId());
                if (guideBean != null) {
                    QuotaItemBean guideItemBean = guideBean.getItemVoList().get(0);
                    MemberReturnVo salesReturnVo = new MemberReturnVo();
                    salesReturnVo.setTitle(memberReturnVo.getTitle());
                    salesReturnVo.setDate(memberReturnVo.getDate());
                    salesReturnVo.setProgress((int) (guideItemBean.getComplete() / guideItemBean.getObjective() * 100d) + "%");
                    salesReturnVo.setContent(settingBean.getScale() == 0 ? "目标：" + (int) guideItemBean.getObjective() + settingBean.getUnit() + " / 达成：" + (int) guideItemBean.getComplete() + settingBean.getUnit() : "目标：" + guideItemBean.getObjective() + settingBean.getUnit() + " / 达成：" + guideItemBean.getComplete() + settingBean.getUnit());
                    salesReturnVo.setStatus(memberReturnVo.getStatus());
                    salesReturnVo.setQuotaSettingBean(settingBean);
                    salesReturnVo.setQuotaBean(guideBean);
                    memberReturnStoreVo.setSalesMemberReturnVo(salesReturnVo);
                    memberReturnStoreVo.setSales(true);
                }
                result.add(memberReturnStoreVo);
            }
        }
        return result;
    }

    private void showMorePopupWindow(View v) {
        View contentView = inflater.inflate(R.layout.custom_store_member_return_popup_window, null);
        View deleteView = contentView.findViewById(R.id.delete_layout);
        deleteView.setOnClickListener(this);
        deleteView.setTag(v.getTag());

        // contentView has not been measured or laid out yet, so getWidth() returns 0 here and
        // xOffset becomes minus the anchor's width.
        int width = contentView.getWidth();
        int xOffset = width - v.getWidth();
        // Raises the popup by a third of the anchor's height. For example, a 60-pixel icon gives
        // an offset of -20.
        int yOffset = -v.getHeight() / 3;
        morePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        morePopupWindow.setTouchable(true);
        morePopupWindow.setOutsideTouchable(true);
        // A non-null background drawable is set because PopupWindow needs one to close on outside
        // touches and the back key on older platform versions.
        morePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        morePopupWindow.getContentView().setFocusableInTouchMode(true);
        morePopupWindow.getContentView().setFocusable(true);
        // The content view is made focusable so that this key listener receives the menu key,
        // which closes the popup and consumes the key press.
        morePopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU
                        && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (morePopupWindow != null && morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                        morePopupWindow = null;
                    }
                    return true;
                }
                return false;
            }
        });
        morePopupWindow.showAsDropDown(v, xOffset, yOffset);
    }

    private void registerRefreshReceiver() {
        // The manager is fetched lazily once and kept, so unregisterRefreshReceiver can later use
        // the same instance.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennonix.guide.refresh_store_vist_target");
        localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in initData, so broadcasts stop reaching a destroyed fragment.
        unregisterRefreshReceiver();
    }

    /**
     * Public entry for a reload from outside. It scrolls to the top only when rows exist and then
     * requests the first page. The null check covers a call made before initData has created
     * storeList.
     */
    public void refreshList() {
        if (storeList != null && storeList.size() > 0) {
            ((RefreshListView) refreshLayout.getRefreshableView()).setSelection(0);
        }
        pageIndex = 0;
        loadStoreQuotaList();
    }
}
