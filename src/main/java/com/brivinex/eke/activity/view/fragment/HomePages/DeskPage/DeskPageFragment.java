/*
 * Shows the sales user's home desk: a statistics header, a two-tab filter and a list of locally
 * stored notifications, with an optional banner row at the top. Notifications are read in pages of
 * 18 from one of two greenDAO queries by ChatPageTask and come back as MSG_LOAD_FINISHED messages
 * to DeskPageHandler, which fills notifyList and advances pageIndex. The header figures come from
 * an HTTP request sent whenever the fragment becomes visible, and the reply arrives through the
 * EventBus response handler. A local broadcast inserts newly assigned notifications at the top.
 * The scroll listener switches between the in-list filter and a pinned copy of it. setUpViews
 * relies on the handler and queries that initData creates.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.DeskPage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.NotifyDetailAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.dao.NotifyDetailFactory;
import com.brivinex.eke.activity.common.util.NotifyIntentFactory;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.DisplayUtils;
import com.brivinex.eke.activity.controller.ExtensionManagerActivity;
import com.brivinex.eke.activity.controller.FittingRoomActivity;
import com.brivinex.eke.activity.controller.HomePage.MessageNotify.MessageNotifyActivity;
import com.brivinex.eke.activity.controller.HomePage.UserCenter.SalesNewCenterActivity;
import com.brivinex.eke.activity.controller.MemberActivity;
import com.brivinex.eke.activity.controller.SettingFragmentActivity;
import com.brivinex.eke.activity.db.dao.NotifyDetail;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.service.task.ChatPageTask;
import com.brivinex.eke.activity.view.widget.SelectDeskView;
import com.brivinex.eke.activity.view.widget.headerView.DeskHeader;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.k;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class DeskPageFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener {
    /**
     * Inner list of the refresh layout; its first two children are measured by the scroll listener
     * to track how far the headers have moved.
     */
    private ListView listView;

    /**
     * Taken once as list child 0 on the first scroll callback that finds it; its top in dp decides
     * whether the title bar shows.
     */
    private View firstChildView;

    /**
     * Taken once as list child 1; a top below 48 dp pins the filter copy in the layout.
     */
    private View secondChildView;

    private int headerHeightPx;

    /**
     * Tops of the cached children converted to dp; they persist between callbacks, so a child that
     * is still null leaves the previous value, 0 at first.
     */
    private int secondChildOffset;

    private int firstChildOffset;


    /**
     * 标签类型
     */
    private static final int TAB_TYPE_ALL = 0;

    /**
     * 标签类型
     */
    private static final int TAB_TYPE_TWO = 2;
    private int screenWidthPx;

    private DeskHeader deskHeader;

    /**
     * Receives page results from the ChatPageTask instances; see DeskPageHandler.
     */
    private DeskPageHandler handler;

    /**
     * Only message code the handler acts on; messages with any other code are ignored.
     */
    private static final int MSG_LOAD_FINISHED = 1;
    private RefreshNestedListViewLayout refreshLayout;

    /**
     * Number of pages loaded for the current tab; the next auto-load starts at offset pageIndex *
     * 18, so after two pages it reads from 36. A value of 0 makes the next result replace the list
     * instead of extending it.
     */
    private int pageIndex;

    /**
     * Two copies of the tab filter share filterListener: this one comes from the layout and is
     * shown above the list once it has scrolled, and listFilterView is added as the list's second
     * header.
     */
    private SelectDeskView headerFilterView;
    private SelectDeskView listFilterView;
    //list是否停止滚动
    private boolean listIdle = true;

    /**
     * Becomes visible only once the list's first child has scrolled above the top edge.
     */
    private RelativeLayout titleBar;
    private ImageView userCenterImg;
    private SalesBean salesBean;
    /**
     * Id of the logged-in sales user; it scopes both queries and the lookup of broadcast
     * notifications.
     */
    private long salesId;
    private ImageView newsImg;


    /**
     * 全部
     */
    private QueryBuilder<NotifyDetail> allNotifyQuery;

    /**
     * 待处理
     */
    private QueryBuilder<NotifyDetail> pendingNotifyQuery;

    /**
     * Backing list shared with notifyAdapter and changed in place by the handler, the receiver and
     * deleteNotify; each change is followed by notifyDataSetChanged on loadMoreAdapter.
     */
    private List<NotifyDetail> notifyList;

    /**
     * Row built from the stored desk_banner JSON; it stays null when the preference is empty or
     * lacks either URL, and otherwise it is put first whenever page 0 rebuilds the list.
     */
    private NotifyDetail bannerNotify;

    /**
     * Created on first registration; if it is still null at destroy, nothing was registered and
     * unregistering is skipped.
     */
    private LocalBroadcastManager localBroadcastManager;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_desk_page;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null)
            requestPersonalCenterData();
    }

    @Override
    protected void initData() {

        salesBean = CommonUtils.getSalesBean(context);
        salesId = salesBean.getSales().getId();

        handler = new DeskPageHandler(this);

        allNotifyQuery = NotifyDetailFactory.queryAll(database, salesId);
        pendingNotifyQuery = NotifyDetailFactory.queryPending(database, salesId);
    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.ls_account_detail);
        listView = (ListView) refreshLayout.getRefreshableView();

        headerFilterView = (SelectDeskView) findViewById(R.id.real_filterView);

        titleBar = (RelativeLayout) findViewById(R.id.desk_title_bar);
        userCenterImg = (ImageView) findViewById(R.id.user_center_img);
        newsImg = (ImageView) findViewById(R.id.news_img);
        newsImg.setOnClickListener(this);
        userCenterImg.setOnClickListener(this);

        // Expected to hold a JSON object with banner_url and jump_url.
        String bannerData = PreferenceUtils.getString(context, "desk_banner");
        registerNotifyReceiver();
        if (TextUtils.isEmpty(bannerData)) {
            return;
        }

        JSONObject jsonMap = JSON.parseObject(bannerData);
        // Both keys are required, so a partial banner leaves bannerNotify null and no banner row
        // appears.
        if (jsonMap == null || !jsonMap.containsKey("banner_url") || !jsonMap.containsKey("jump_url"))
            return;

        bannerNotify = new NotifyDetail();
        // Given type 9999; the image URL is stored in content and the jump URL in extra.
        bannerNotify.setType(9999);
        bannerNotify.setContent(jsonMap.getString("banner_url"));
        bannerNotify.setExtra(jsonMap.getString("jump_url"));
    }


    @Override
    protected void setUpViews() {
        headerHeightPx = DisplayUtils.dipToPx(context, 98.0F);
        screenWidthPx = DisplayUtils.getScreenWidth(context);

        deskHeader = new DeskHeader(context);
        deskHeader.setListener(headerListener);
        //添加deskHeader
        listView.addHeaderView(deskHeader, null, false);

        listFilterView = new SelectDeskView(context);
        // 设置切换tab变化监听
        listFilterView.setFilterListener(filterListener);
        // Added second, so before any scrolling it is list child 1, the view whose top decides
        // when the filter copy is pinned.
        listView.addHeaderView(listFilterView, null, false);

        headerFilterView.setContext(context);
        headerFilterView.setFilterListener(filterListener);

        refreshLayout.setOnScrollListener(scrollListener);

        notifyList = new ArrayList<>();
        notifyAdapter = new NotifyDetailAdapter(context, notifyList);
        notifyAdapter.setListener(notifyItemListener);
        // The layout gets this wrapper, so every list change is announced through loadMoreAdapter
        // rather than notifyAdapter.
        loadMoreAdapter = new k<>(notifyAdapter);
        refreshLayout.setAdapter(loadMoreAdapter);
        refreshLayout.setRefreshUsable(false);
        // Auto-load fetches the next 18 rows for the selected tab from offset pageIndex * 18; the
        // handler switches auto-load on or off after each page.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                if (filterIndex == TAB_TYPE_ALL) {
                    new ChatPageTask<>(handler, allNotifyQuery, MSG_LOAD_FINISHED).execute(pageIndex * 18, 18);
                } else {
                    new ChatPageTask<>(handler, pendingNotifyQuery, MSG_LOAD_FINISHED).execute(pageIndex * 18, 18);
                }
            }
        });

        // First page is offset 0 with 18 rows from the All query, which matches the starting
        // filterIndex of 0.
        new ChatPageTask<>(handler, allNotifyQuery, MSG_LOAD_FINISHED).execute(0, 18);

    }


    /**
     * 向服务器发送网络请求
     */

    private void requestPersonalCenterData() {
        // Sends the token with roleName 2 for a store manager and 1 otherwise; the reply is
        // handled in onReceiveHttpResponseEvent.
        Map<String, String> params = new HashMap<>();
        params.put("token", appLike.getToken());
        if (CommonUtils.isStoreManager(context))
            params.put("roleName", "2");
        else
            params.put("roleName", "1");
        sendHttpRequest(params, UserHttpAction.GET_SALES_PERSONAL_OR_STPRE_CENTER_DARA);
    }


    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        if (!super.onReceiveHttpResponseEvent(msg)) {
            if (msg.actionEnum.equals(UserHttpAction.GET_SALES_PERSONAL_OR_STPRE_CENTER_DARA)) {
                if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // Each of the three figures is set only when its key is present, so a missing
                    // key keeps the header's previous value.
                    JSONObject savedDataStr = JSONObject.parseObject((String) msg.obj);

                    if (savedDataStr != null && !savedDataStr.isEmpty() && savedDataStr.containsKey("todayOrderPayment"))
                        deskHeader.setPayment(savedDataStr.getString("todayOrderPayment"));

                    if (savedDataStr != null && !savedDataStr.isEmpty() && savedDataStr.containsKey("orderCount"))
                        deskHeader.setOrderCount(savedDataStr.getString("orderCount"));

                    if (savedDataStr != null && !savedDataStr.isEmpty() && savedDataStr.containsKey("customerCount"))
                        deskHeader.setCustomerCount(savedDataStr.getString("customerCount"));

                } else {
                    // Any status other than success goes to the shared error handler and leaves
                    // the header unchanged.
                    CommonUtils.handleHttpError(context, msg);
                }
            }
        }
        return true;
    }

    /**
     * tab选中状态监听类
     */
    private SelectDeskView.OnFilterListener filterListener = new SelectDeskView.OnFilterListener() {
        @Override
        public void onTabSelected(int position) {
            // Resetting pageIndex makes the handler treat the result as page 0 and replace the
            // list. Any position other than TAB_TYPE_ALL loads the pending query.
            filterIndex = position;

            pageIndex = 0;

            if (filterIndex == TAB_TYPE_ALL) {
                new ChatPageTask<>(handler, allNotifyQuery, MSG_LOAD_FINISHED).execute(0, 18);
            } else {
                new ChatPageTask<>(handler, pendingNotifyQuery, MSG_LOAD_FINISHED).execute(0, 18);
            }

        }
    };


    private boolean filterVisible = false;

    private boolean pendingFilterReset = false;

    /**
     * Positions 0 and 1 are the two header views, so a first visible position above 2 means both
     * headers and at least one row have scrolled past.
     */
    private int scrollThreshold = 2;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            listIdle = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Children do not exist until the list has laid out, so they are looked up lazily and
            // then kept for later callbacks.
            if (secondChildView == null) {
                secondChildView = listView.getChildAt(1);
            }
            if (firstChildView == null) {
                firstChildView = listView.getChildAt(0);
            }

            if (secondChildView != null) {
                secondChildOffset = DisplayUtils.pxToDip(context, secondChildView.getTop());
            }
            if (firstChildView != null) {
                firstChildOffset = DisplayUtils.pxToDip(context, firstChildView.getTop());
                // A negative top means the header has started to pass under the top edge, so the
                // title bar is shown; at 0 or above it is made invisible but keeps its space.
                if (firstChildOffset < 0) {
                    titleBar.setVisibility(View.VISIBLE);
                } else {
                    titleBar.setVisibility(View.INVISIBLE);
                }
            }


            // The filter copy is pinned once the in-list filter's top drops below 48 dp, for
            // example to 40, or once the list passes the threshold. The tab highlight is copied
            // onto whichever copy is showing so it matches filterIndex.
            if (secondChildOffset < 48 || firstVisibleItem > scrollThreshold) {
                filterVisible = true;
                headerFilterView.setVisibility(View.VISIBLE);
                headerFilterView.setSelectShareBg(filterIndex);
            } else {
                filterVisible = false;
                headerFilterView.setVisibility(View.GONE);
                listFilterView.setSelectShareBg(filterIndex);
            }

            if (pendingFilterReset && filterVisible) {
                pendingFilterReset = false;
                headerFilterView.scheduleHide(true);
            }
        }
    };


    /**
     * deskHeader 监听类
     */
    private DeskHeader.DeskHeaderListener headerListener = new DeskHeader.DeskHeaderListener() {
        @Override
        public void onOrderDispatchClick() {
            // Each header action opens a screen, and some pass a name extra that names a fragment.
            Intent intent = new Intent(context, ExtensionManagerActivity.class);
            intent.putExtra("name", "ExpressOrderFragment");
            startActivity(intent);
        }

        @Override
        public void onFullOrderClick() {
            Intent intent = new Intent(context, FittingRoomActivity.class);
            startActivity(intent);
        }

        @Override
        public void onInviteCustomerClick() {
            Intent intent = new Intent(context, SettingFragmentActivity.class);
            intent.putExtra("name", "InviteCustomerQrCodeFragment");
            // The data extra is a path template whose bracketed placeholders are passed unfilled.
            intent.putExtra("data", "sales/qrCodeOfSales.htm?sale=[saleId]&tempId=[accountId]&myId=[saleId]");
            startActivity(intent);
        }

        @Override
        public void onMyCustomerClick() {
            Intent intent = new Intent(context, MemberActivity.class);
            startActivity(intent);
        }

        @Override
        public void onUserCenterClick() {
            Intent intent = new Intent(context, SalesNewCenterActivity.class);
            startActivity(intent);
        }


        @Override
        public void onNewsClick() {
            Intent intent = new Intent(context, MessageNotifyActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Listens only for the assign-order action on the app-local broadcast manager; onDestroy
     * undoes this through unregisterNotifyReceiver.
     */
    private void registerNotifyReceiver() {
        if (localBroadcastManager == null)
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.update.notify_assign_order");
        localBroadcastManager.registerReceiver(notifyAssignReceiver, filter);
    }

    private void unregisterNotifyReceiver() {
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(notifyAssignReceiver);
    }

    /**
     * Holds the fragment weakly so a pending page result does not keep it in memory; results are
     * dropped if the fragment is gone or refreshLayout is not set.
     */
    private static class DeskPageHandler extends Handler {

        private WeakReference<DeskPageFragment> fragmentRef;

        public DeskPageHandler(DeskPageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            DeskPageFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.refreshLayout == null)
                return;

            switch (msg.what) {


                case MSG_LOAD_FINISHED:
                    // A non-empty page 0 rebuilds the list with the banner first, while later
                    // pages append; in both cases pageIndex advances, and canLoadMore is true only
                    // when the task reports arg1 as 0.
                    List<NotifyDetail> addData = (List<NotifyDetail>) msg.obj;
                    boolean canLoadMore;
                    if (addData != null && addData.size() > 0) {

                        if (fragment.pageIndex == 0) {
                            fragment.notifyList.clear();
                            if (fragment.bannerNotify != null)
                                fragment.notifyList.add(fragment.bannerNotify);
                            fragment.notifyList.addAll(addData);
                            fragment.loadMoreAdapter.notifyDataSetChanged();
                        } else {
                            fragment.notifyList.addAll(addData);
                            fragment.loadMoreAdapter.notifyDataSetChanged();
                        }
                        fragment.pageIndex++;
                        canLoadMore = msg.arg1 == 0;
                    } else {
                        // An empty result for page 0 clears the list, including any banner row. Any
                        // empty result turns off auto-loading. With a banner present on page 0, the
                        // load-more adapter is also told so through f(true).
                        if (fragment.pageIndex == 0 && fragment.bannerNotify != null)
                            fragment.loadMoreAdapter.f(true);
                        if (fragment.pageIndex == 0)
                            fragment.notifyList.clear();
                        fragment.loadMoreAdapter.notifyDataSetChanged();
                        canLoadMore = false;
                    }
                    fragment.refreshLayout.setAutoLoadUsable(canLoadMore);
                    if (fragment.refreshLayout.g()) {
                        fragment.refreshLayout.b(canLoadMore);
                    } else if (fragment.refreshLayout.i()) {
                        fragment.refreshLayout.c(canLoadMore);
                    }
                    break;
            }
        }
    }

    private NotifyDetailAdapter notifyAdapter;
    private k<NotifyDetailAdapter> loadMoreAdapter;

    /**
     * Selected tab, 0 for All; auto-load reads it to pick a query and the scroll listener reads it
     * to highlight a tab.
     */
    private int filterIndex = 0;


    /**
     * The adapter's detail, delete and action callbacks go to openNotify, dialCustomer and
     * deleteNotify respectively.
     */
    private NotifyDetailAdapter.OnNotifyDetailActionListener notifyItemListener = new NotifyDetailAdapter.OnNotifyDetailActionListener() {

        @Override
        public void onDetailClick(int position, NotifyDetail data) {
            openNotify(data);
        }

        @Override
        public void onDeleteClick(int position, NotifyDetail data) {
            dialCustomer(data);
        }

        @Override
        public void onActionClick(final int position, final NotifyDetail data) {

            // Deletion asks for confirmation unless delete_notify_without_confirm is set. Ticking
            // the dialog's checkbox stores that preference at once, even if the dialog is then
            // cancelled.
            boolean without = PreferenceUtils.getBoolean(context, "delete_notify_without_confirm", false);
            if (without) {
                deleteNotify(position, data);
            } else {
                MaterialDialog dialogBuilder = new MaterialDialog.Builder(context)
                        .customView(R.layout.dialog_ask_delete_notify_withou_comfirm, true)
                        .cancelable(true)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                deleteNotify(position, data);
                            }
                        }).build();
                CheckBox box = (CheckBox) dialogBuilder.getCustomView().findViewById(R.id.check_box);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            PreferenceUtils.putBoolean(context, "delete_notify_without_confirm", true);
                        } else {
                            PreferenceUtils.putBoolean(context, "delete_notify_without_confirm", false);
                        }
                    }
                });
                dialogBuilder.show();
            }
        }
    };

    /**
     * Categories 5 and 8 also clear their new-item indicator key before the screen built by
     * NotifyIntentFactory opens.
     */
    private void openNotify(NotifyDetail notifyDetail) {
        if (notifyDetail.getCategoryType() == 5) {
            CommonUtils.updateNewIndicator(context, appLike.getSalesId(), "new_book_index", false, "com.fennonix.guide.minus_my_new_indicator");
        } else if (notifyDetail.getCategoryType() == 8) {
            CommonUtils.updateNewIndicator(context, appLike.getSalesId(), "new_refund_index", false, "com.fennonix.guide.minus_my_new_indicator");
        }
        startActivity(NotifyIntentFactory.createIntent(context, notifyDetail));
    }


    /**
     * Only type 5 acts. It reads customerPhone from the JSON extra and opens the dialer with a
     * tel: URI. A toast is shown when the extra or the number is missing or when dialing is not
     * allowed.
     */
    private void dialCustomer(NotifyDetail data) {
        if (data.getType() == 5) {
            JSONObject content = JSONObject.parseObject(data.getExtra());
            if (content == null) {
                ToastUtils.showText(context, "该客户没有联系电话！");
                return;
            }
            String contractNum = content.getString("customerPhone");
            if (TextUtils.isEmpty(contractNum)) {
                ToastUtils.showText(context, "该客户没有联系电话！");
                return;
            } else {
                if (!AndroidUtils.canDial(context)) {
                    ToastUtils.showRes(context, R.string.forbid_dial_hint);
                    return;
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data1 = Uri.parse("tel:" + contractNum);
                    intent.setData(data1);
                    startActivity(intent);
                }
            }
        } else if (data.getType() == 60) {
        } else if (data.getType() == 61) {
        } else if (data.getType() == 62) {}
    }

    /**
     * The database row is deleted first, and the list row is removed only when position is in
     * range, so an out-of-range position changes the database but not the list.
     */
    private void deleteNotify(int position, final NotifyDetail data) {
        NotifyDetailFactory.deleteNotify(database, appLike.getSalesId(), data);
        if (position >= 0 && position < notifyList.size()) {
            notifyList.remove(position);
            loadMoreAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_center_img://跳转个人中心的界面
                Intent userCenterIntent = new Intent(context, SalesNewCenterActivity.class);
                startActivity(userCenterIntent);
                break;
            case R.id.news_img://跳转消息页面
                Intent newsIntent = new Intent(context, MessageNotifyActivity.class);
                startActivity(newsIntent);
                break;
        }
    }


    /**
     * Inserts a newly assigned notification at the top of the list, below the banner when there is
     * one and the list is not empty; with a banner and 5 rows, the new row goes to index 1. A
     * missing notifyId defaults to 0 and is ignored, as is an id not found for salesId.
     */
    private BroadcastReceiver notifyAssignReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.fennonix.guide.update.notify_assign_order".equals(intent.getAction())) {
                    long notifyId = intent.getLongExtra("notifyId", 0);
                    if (notifyId == 0) {
                        return;
                    }
                    NotifyDetail notifyDetail = NotifyDetailFactory.loadNotify(database, salesId, notifyId);
                    if (notifyDetail != null) {
                        int index = bannerNotify != null && !notifyList.isEmpty() ? 1 : 0;
                        notifyList.add(index, notifyDetail);
                        loadMoreAdapter.notifyDataSetChanged();
                        if (notifyList.size() == 1) {
                            refreshLayout.q();
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions from loading or inserting are printed and do not leave onReceive.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNotifyReceiver();
    }
}
