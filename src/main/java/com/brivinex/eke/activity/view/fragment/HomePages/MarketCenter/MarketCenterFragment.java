/*
 * Runs a market-center screen: a list with a fixed header, an inline tab bar and a floating copy
 * of that bar, whose rows come from limited-time stock, store activities or coupons, depending on
 * the selected tab. Selecting a tab calls switchFilter. It sets the adapter's item type and, for
 * most tabs, sends an HTTP request. onReceiveHttpResponseEvent parses the JSON reply and posts a
 * Message whose what code is a tab constant. MarketCenterHandler routes that message to a
 * handle*Result method, which rewrites one of the lists shared with the adapter. The share fields
 * are filled by shareStore or shareActivity before a share dialog opens, and that dialog's item
 * listener reads them afterwards.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.MarketCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ShareItemAdapter;
import com.brivinex.eke.activity.adapter.ShareItemAdapter2;
import com.brivinex.eke.activity.adapter.ShareItemAdapter3;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.foreground.ShareActionListener;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.DisplayUtils;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.CouponDetailActivity;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.controller.HomePage.MarketCenterActivity.MemberLabelActivity;
import com.brivinex.eke.activity.controller.HomePage.UserCenter.SalesNewCenterActivity;
import com.brivinex.eke.activity.controller.MemberActivity;
import com.brivinex.eke.activity.controller.WebViewActivity;
import com.brivinex.eke.activity.controller.activityApplication.ActivityApplicationActivity;
import com.brivinex.eke.activity.controller.goods.StockCountFragment;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.ActivityBean;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
import com.brivinex.eke.activity.model.vo.ShareItem;
import com.brivinex.eke.activity.model.vo.ShareItemInfo;
import com.brivinex.eke.activity.model.vo.Stock;
import com.brivinex.eke.activity.model.vo.Store;
import com.brivinex.eke.activity.view.widget.ProductSkuPopupDialog;
import com.brivinex.eke.activity.view.widget.SelectMarketCenterView;
import com.brivinex.eke.activity.view.widget.headerView.MarketCenterHeader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.fennonix.lib.manager.common.share.ShareHelper;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.k;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MarketCenterFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener {

    /**
     * Tab codes reported by SelectMarketCenterView. They are stored in filterType, passed to the
     * adapter as its item type, and reused as Message.what values that MarketCenterHandler
     * switches on.
     */
    private static final int TAB_HOME = 0;          //首页
    private static final int TAB_STOCK = 1;         //限时库存
    private static final int TAB_ACTIVITY = 2;      //营销活动
    private static final int TAB_SALES = 3;         //销售分享
    private static final int TAB_COUPON = 4;        //优惠券

    /**
     * Request code for the stock-count screen. It is used only when the user holds
     * modify_product_storecount, and onActivityResult then merges the returned pack back into
     * stockList.
     */
    private static final int REQUEST_STOCK_EDIT = 10;

    private static final int VIEW_TYPE_STOCK = 3;

    private static final int VIEW_TYPE_ACTIVITY = 1;

    /**
     * Created in initData. It must exist before any response arrives, because
     * onReceiveHttpResponseEvent obtains every result message from it.
     */
    private MarketCenterHandler handler;
    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;
    private MarketCenterHeader headerView;   //listview的头部
    private SelectMarketCenterView filterView;  //业务类型筛选
    private SelectMarketCenterView stickyFilterView;  //业务类型筛选
    private RelativeLayout titleLayout;     //标题布局
    private ImageView userCenterImg;        //用户中心

    /**
     * Each is captured on the first scroll callback where the child exists and is kept afterwards.
     * Their tops decide whether the title bar and the floating filter are shown.
     */
    private View firstItemView;             //头部view
    private View secondItemView;            //第二个view

    private int titleHeight;                //标题高度

    /**
     * Top of secondItemView converted from px to dp. onScroll compares it with 48 to decide
     * whether the floating filter bar is shown.
     */
    private int secondItemOffset;

    private int firstItemOffset;

    private int screenWidth;

    /**
     * Set in onScrollStateChanged. It is true when the last reported scroll state was 0, the idle
     * state of AbsListView.
     */
    private boolean isListIdle = true;

    private boolean pendingFilterShow = false; //待处理的标志
    private boolean isFilterShown = false;     //筛选布局是否显示

    /**
     * Highest first-visible-item index at which the floating filter may stay hidden. With 2, once
     * item 3 or later is first visible, the floating copy is shown whatever the offset.
     */
    private int filterScrollThreshold = 2;          //筛选布局悬停的阈值
    private int filterType = TAB_HOME;          //筛选类型
    /**
     * Page counter for the stock tab. loadStockList sends pageIndex*18 as the offset. The stock
     * response sets it to 1 after a first-page load and adds 1 after each further page.
     */
    private int pageIndex = 0;

    private k<ShareItemAdapter2> wrappedAdapter;
    private ShareItemAdapter2 listAdapter;

    /**
     * Filled in initData. It is passed to the stock popup and checked for
     * modify_product_storecount before the stock-count screen is opened for a result.
     */
    private Set<String> permissionCodes = new HashSet<>();
    /**
     * The three lists are created once in setupViews and handed to ShareItemAdapter2. The result
     * handlers therefore mutate them in place; assigning a new list here would leave the adapter
     * holding the old one.
     */
    private List<ProductSkuListPack> stockList;     //库存列表数据
    private List<ActivityBean> activityList;        //活动列表
    private List<SalesCouponVo> couponList;         //优惠券列表

    private DialogPlus shareDialog;
    private DialogPlus activityShareDialog;
    /**
     * Set by onGoodsMore before the stock popup opens. shareGoods and the stock-count intent read
     * it, so neither can run before a row's more action.
     */
    private ProductSkuListPack selectedStock;
    private PlatformActionListener shareListener = null;
    /**
     * Set in onActivityShare. activityShareMenuListener reads its own title and descs for the
     * first share channel.
     */
    private ActivityBean selectedActivity;
    private SalesBean salesBean;

    /**
     * Share payload shared by shareStore, shareActivity and both share-menu listeners. It is
     * whatever the last of those two methods wrote before the dialog opened.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareDesc;
    private String shareImage;

    /**
     * arg2 carries pageIndex after the response, so 1 means a first-page load (pageType 0) and
     * clears the old rows first. A later page arrives with 2, 3 and so on, and is appended. arg1
     * is 1 only when the server sent all=true.
     */
    private void handleStockResult(Message msg) {
        if (msg.arg2 == 1) {//refresh
            stockList.clear();
        }
        if (msg.obj != null) {
            List<ProductSkuListPack> productSkuListPacks = (List<ProductSkuListPack>) msg.obj;
            stockList.addAll(productSkuListPacks);
        }
        wrappedAdapter.notifyDataSetChanged();

        //刷新加载更多布局
        boolean all;
        // all is forced true for an empty list. Otherwise it follows arg1. Example: 18 rows arrive
        // with no "all" key, so arg1 stays 0, all is false and wrappedAdapter.a receives true.
        if (stockList != null && !stockList.isEmpty()) {
            all = msg.arg1 == 1;
        } else {
            all = true;
        }
        wrappedAdapter.a(!all);
    }

    /**
     * Replaces activityList with the response list. It empties the list when obj is null or empty;
     * on a failed request the message is still sent with a null obj, so the list is cleared.
     * wrappedAdapter.a always gets false here, since activities arrive in a single request with no
     * paging.
     */
    private void handleActivityResult(Message msg) {
        List<ActivityBean> list = (List<ActivityBean>) msg.obj;
        if (list != null && list.size() > 0) {
            activityList.clear();
            activityList.addAll(list);
            wrappedAdapter.notifyDataSetChanged();
        } else {
            activityList.clear();
            wrappedAdapter.notifyDataSetChanged();
        }
        wrappedAdapter.a(false);
        refreshLayout.setFocusable(false);
        refreshLayout.setFocusableInTouchMode(false);
    }

    @SuppressWarnings("unchecked")
    private void handleCouponResult(Message msg) {
        // A null obj means the reply had no salesCouponVoList, and the list is emptied and
        // redrawn. A non-null List replaces the current coupons.
        if (msg.obj != null) {
            couponList.clear();
            List<SalesCouponVo> list = msg.obj instanceof List ? (List<SalesCouponVo>) msg.obj : null;
            if (list != null && list.size() > 0) {
                couponList.addAll(list);
                wrappedAdapter.notifyDataSetChanged();
            }
        } else {
            couponList.clear();
            wrappedAdapter.notifyDataSetChanged();
        }
        wrappedAdapter.a(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_center;
    }

    /**
     * The sales bean is read once here. Later requests and share URLs dereference its sales, store
     * and storeSales, so it is expected to be non-null. The handler must be built before any
     * request is sent.
     */
    @Override
    protected void initData() {
        salesBean = CommonUtils.getSalesBean(context);
        handler = new MarketCenterHandler(this);
        shareListener = new ShareActionListener(context);

        // Cleared first so that repeated initialisation reloads the privilege codes rather than
        // adding to the old set.
        permissionCodes.clear();
        PrivilegeHelper.loadPrivileges(context, permissionCodes);
    }

    @Override
    protected void initView() {
        // The ListView comes from the refresh layout. Headers, scroll tracking and the adapter
        // attach to it through refreshLayout and listView.
        refreshLayout = (RefreshNestedListViewLayout) findView(R.id.ls_account_detail);
        listView = (ListView) refreshLayout.getRefreshableView();
        filterView = (SelectMarketCenterView) findView(R.id.real_filterView);
        titleLayout = (RelativeLayout) findView(R.id.market_center_title);
        userCenterImg = (ImageView) findView(R.id.user_center_img);
        userCenterImg.setOnClickListener(this);
    }

    @Override
    protected void setupViews() {
        titleHeight = DisplayUtils.dp2px(context, 98.0F);
        screenWidth = DisplayUtils.getScreenWidth(context);
        headerView = new MarketCenterHeader(context);
        headerView.setListener(headerListener);
        // Passing false for selectable keeps header rows from acting as list items. The header
        // sits at list position 0 and stickyFilterView at position 1, which is the child whose top
        // onScroll tracks when the list is at its top.
        listView.addHeaderView(headerView, null, false);                //listview添加头部布局

        stickyFilterView = new SelectMarketCenterView(context);
        stickyFilterView.setFilterListener(filterListener);
        listView.addHeaderView(stickyFilterView, null, false);          //筛选布局加到listview头部

        // filterView is the copy laid over the list. Both copies share filterListener, so a tap on
        // either one goes through switchFilter.
        filterView.setContext(context);
        filterView.setFilterListener(filterListener);                  //筛选布局也添加到顶层

        refreshLayout.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isListIdle = scrollState == 0;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getChildAt returns only visible children, so these stay null until the list has
                // laid out at least one or two rows.
                if (secondItemView == null) {
                    secondItemView = listView.getChildAt(1);
                }

                if (firstItemView == null) {
                    firstItemView = listView.getChildAt(0);
                }

                if (secondItemView != null) {
                    secondItemOffset = DisplayUtils.px2dp(context, secondItemView.getTop());   //第二个布局的视图展示
                }

                // The title bar appears once the first child's top has moved above the list's top,
                // giving a negative dp value. It is hidden again when that child returns to the
                // top.
                if (firstItemView != null) {
                    firstItemOffset = DisplayUtils.px2dp(context, firstItemView.getTop());
                    if (firstItemOffset < 0) {
                        titleLayout.setVisibility(View.VISIBLE);
                    } else {
                        titleLayout.setVisibility(View.INVISIBLE);
                    }
                }

                // Example: the inline bar's top is at 60 dp and the first visible item is 0, so
                // the floating bar is hidden and the inline bar gets the highlight. When that top
                // drops below 48 dp, or the first visible index passes 2, the floating bar is
                // shown and highlighted instead.
                if (secondItemOffset >= 48 && firstVisibleItem <= filterScrollThreshold) {
                    isFilterShown = false;
                    filterView.setVisibility(View.GONE);
                    // Both copies receive the current filterType, so the highlighted tab matches
                    // whichever bar is visible.
                    stickyFilterView.setSelectShareBg(filterType);
                } else {
                    isFilterShown = true;
                    filterView.setVisibility(View.VISIBLE);
                    filterView.setSelectShareBg(filterType);
                }

                if (pendingFilterShow && isFilterShown) {
                    pendingFilterShow = false;
                    filterView.scheduleHide(true);
                }
            }
        });

        stockList = new ArrayList<>();
        activityList = new ArrayList<>();
        couponList = new ArrayList<>();
        listAdapter = new ShareItemAdapter2(context, stockList, activityList, couponList);
        listAdapter.setItemType(TAB_HOME);
        listAdapter.setListener(adapterListener);
        // The adapter is wrapped in k and the wrapper is what refreshLayout receives. Every
        // refresh in this class therefore goes through wrappedAdapter rather than listAdapter.
        wrappedAdapter = new k<>(listAdapter);
        refreshLayout.setAdapter(wrappedAdapter);
        refreshLayout.setRefreshUsable(false);
        // The callback registered here acts only on the stock tab, where it requests the next page
        // with type 1. Activities and coupons are fetched whole.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                if (filterType == TAB_STOCK) {
                    loadStockList(1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the user-center icon is wired to this listener. Any other view id falls through
        // without action.
        switch (v.getId()) {
            //用户中心
            case R.id.user_center_img:
                startActivity(new Intent(context, SalesNewCenterActivity.class));
                break;
            default:
                break;
        }
    }

    //上侧标题栏回调
    private MarketCenterHeader.MarketCenterListener headerListener = new MarketCenterHeader.MarketCenterListener() {
        @Override
        public void onCustomerListClick() {
            //客户列表
            Intent intentCustomer = new Intent(context, MemberActivity.class);
            startActivity(intentCustomer);
        }

        @Override
        public void onTagLibraryClick() {
            //标签库
            Intent intentTagLibrary = new Intent(context, MemberLabelActivity.class);
            startActivity(intentTagLibrary);
        }

        @Override
        public void onUserCenterClick() {
            //用户中心activity
            Intent intentUserCenter = new Intent(context, SalesNewCenterActivity.class);
            startActivity(intentUserCenter);
        }

        @Override
        public void onApplyClick() {
            //申请活动
            Intent intentActivity = new Intent(context, ActivityApplicationActivity.class);
            intentActivity.putExtra("type", 3);
            startActivity(intentActivity);
        }

        @Override
        public void onSearchClick() {
            Intent intentSearch = new Intent(context, ActivityApplicationActivity.class);
            intentSearch.putExtra("type", 1);
            startActivity(intentSearch);
        }
    };

    //筛选相关
    private SelectMarketCenterView.OnShareFilterListener filterListener = new SelectMarketCenterView.OnShareFilterListener() {
        @Override
        public void onTabSelected(int type) {
            // filterType is set before switchFilter because switchFilter branches on it and
            // onScroll uses it to highlight the tab.
            filterType = type;
            switchFilter();  //点击刷新tabbar
        }
    };

    /**
     * Every branch resets pageIndex to 0, so a stock load always starts at offset 0. The home tab
     * sends a TAB_HOME message directly with no request. The sales tab only changes the item type.
     * The final else covers TAB_COUPON and any other code.
     */
    private void switchFilter() {
        //通过tabbar来判断点击不同类型的记录
        if (filterType == TAB_HOME) {
            pageIndex = 0;
            listAdapter.setItemType(TAB_HOME);
            handler.obtainMessage(TAB_HOME).sendToTarget();
        } else if (filterType == TAB_STOCK) {
            pageIndex = 0;
            listAdapter.setItemType(TAB_STOCK);
            loadStockList(0);     //限时库存拉数据
        } else if (filterType == TAB_ACTIVITY) {
            pageIndex = 0;
            listAdapter.setItemType(TAB_ACTIVITY);
            loadStoreActivities();    //拉营销活动数据
        } else if (filterType == TAB_SALES) {
            pageIndex = 0;
            listAdapter.setItemType(TAB_SALES);
        } else {
            pageIndex = 0;
            listAdapter.setItemType(TAB_COUPON);
            loadCouponList();     //拉优惠券数据
        }
    }

    //拉取限时库存数据
    private void loadStockList(int type) {
        // type is 0 for a first page and 1 for the next page. It travels in the request Bundle
        // under "data" and is read back from event.getData() to decide how pageIndex moves.
        // Example: pageIndex 2 gives index 36 and length 18. Rows are ordered by off_time,
        // descending.
        showLoading();
        int length = 18;
        int index = pageIndex * length;

        Map<String, String> params = new HashMap<>();
        params.put("stockType", "2");
        params.put("orderName", "off_time");
        params.put("orderType", "desc");
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(length));
        params.put("token", app.getToken());
        Bundle bundle = new Bundle();
        bundle.putInt("data", type);
        sendRequestWithData(params, GoodsHttpAction.STOCK_FOR_SALES, bundle);
    }

    //拉取营销活动记录
    private void loadStoreActivities() {
        // Sends sales, store and supplier ids taken from salesBean, so that bean and its sales,
        // store and storeSales parts must be non-null here.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("salesId", String.valueOf(salesBean.getSales().getId()));
        params.put("storeId", String.valueOf(salesBean.getStore().getId()));
        params.put("supplierId", String.valueOf(salesBean.getStoreSales().getSupplierId()));
        sendRequest(params, UserHttpAction.GET_STORE_ACTIVITY);

    }

    //拉取优惠券列表数据
    private void loadCouponList() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendRequest(params, OrderHttpAction.GET_COUPON_LIST);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(final HttpResponseEventMessage event) {
        // The base class gets the event first. The three actions below are handled only when it
        // returns false, and this method returns true in every case. With ThreadMode.POSTING it
        // runs on the posting thread, so it only parses the reply and passes results to the
        // handler.
        if (!super.onReceiveHttpResponseEvent(event)) {
            // A coupon message is sent only on success with parseable JSON. A missing
            // salesCouponVoList key gives a null obj, which the handler treats as an empty result.
            if (OrderHttpAction.GET_COUPON_LIST.equals(event.actionEnum)) {
                hideLoading();
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String str = (String) event.obj;
                    JSONObject jsonObject = JSONObject.parseObject(str);
                    if (jsonObject != null) {
                        Message msg = handler.obtainMessage(TAB_COUPON);
                        if (jsonObject.containsKey("salesCouponVoList")) {
                            List<SalesCouponVo> list = JSONArray.parseArray(jsonObject.getString("salesCouponVoList"), SalesCouponVo.class);
                            msg.obj = list;
                        } else {
                            msg.obj = null;
                        }
                        msg.sendToTarget();
                    }
                } else {
                    CommonUtils.handleHttpError(context, event);
                }
                //拉取营销活动数据
            } else if (UserHttpAction.GET_STORE_ACTIVITY.equals(event.actionEnum)) {
                hideLoading();
                // The activity message is sent in every case. On failure obj stays null, so the
                // handler clears activityList.
                Message msg = handler.obtainMessage(TAB_ACTIVITY);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String str = (String) event.obj;
                    JSONObject jsonObject = JSONObject.parseObject(str);
                    if (jsonObject != null && jsonObject.containsKey("list")) {
                        msg.obj = JSONArray.parseArray(jsonObject.getString("list"), ActivityBean.class);
                    }
                } else {
                    CommonUtils.handleHttpError(context, event);
                }
                handler.sendMessage(msg);
                //拉取限时库存的数据
            } else if (GoodsHttpAction.STOCK_FOR_SALES.equals(event.actionEnum)) {
                hideLoading();
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj != null) {
                        String str = (String) event.obj;
                        // Reads back the type that loadStockList placed in the request Bundle: 0
                        // for a first page, 1 for a further page.
                        int pageType = event.getData().getInt("data");
                        JSONObject jsonObject = JSONObject.parseObject(str);
                        if (jsonObject != null) {
                            Message msg = handler.obtainMessage(TAB_STOCK);
                            // When the reply has no "all" key, arg1 keeps its value of 0, so more
                            // pages are assumed while rows exist.
                            if (jsonObject.containsKey("all")) {
                                boolean allFlag = jsonObject.getBoolean("all");
                                msg.arg1 = allFlag ? 1 : 0;
                            }
                            if (jsonObject.containsKey("stockList")) {
                                List<ProductSkuListPack> list = JSONArray.parseArray(jsonObject.getString("stockList"), ProductSkuListPack.class);
                                // A first page sets pageIndex to 1 and a further page increments
                                // it. Its new value goes into arg2, which handleStockResult treats
                                // as a refresh only when it is 1. Without a stockList key, arg2
                                // stays 0 and nothing is cleared.
                                if (pageType == 0) {
                                    msg.obj = list;
                                    pageIndex = 1;
                                } else {
                                    msg.obj = list;
                                    ++pageIndex;
                                }
                                msg.arg2 = pageIndex;  //刷新的操作
                            }
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    CommonUtils.handleHttpError(context, event);
                }
            }
        }
        return true;
    }

    /**
     * Serves the store-share dialog using the share fields set by shareStore. The tap position
     * picks the channel, and the dialog is dismissed after any tap, including positions outside 0
     * to 6.
     */
    private OnItemClickListener shareMenuListener = new OnItemClickListener() {
        @Override
        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
            switch (position) {
                case 0:
                    ShareHelper.shareToWechatFriends(shareUrl, shareImage, shareTitle, shareDesc, shareListener);
                    break;
                case 1:
                    ShareHelper.shareToWechatMoments(shareUrl, shareImage, shareDesc, shareTitle, shareListener);
                    break;
                case 2:
                    ShareHelper.shareToQQ(shareUrl, shareImage, shareTitle, shareDesc, shareListener);
                    break;
                case 3:
                    ShareHelper.shareToQZone(shareUrl, shareImage, shareTitle, shareDesc, shareListener);
                    break;
                case 4:
                    // Builds a message map from the same four share fields and hands it to
                    // CommonUtils.shareToCustomers with code 1002.
                    final Map<String, Object> shareContentInfo = MessageBuilder.buildShareContent(shareTitle, shareDesc, shareImage, shareUrl, 0);
                    CommonUtils.shareToCustomers(context, 1002, shareContentInfo);
                    break;
                case 5:
                    CommonUtils.copyLink(context, shareUrl);
                    break;
                case 6:
                    // Besides the share fields, this passes the package name and the app label's
                    // resource id as a decimal string.
                    ShareHelper.shareToWeWork(shareUrl, shareImage, shareTitle, shareDesc, context.getPackageName(), String.valueOf(context.getApplicationInfo().labelRes), context);
                    break;
            }
            dialog.dismiss();
        }
    };

    private ShareItemAdapter2.OnItemActionListener adapterListener = new ShareItemAdapter2.OnItemActionListener() {

        @Override
        public void onShareStore() {
            shareStore();
        }

        @Override
        public void onGoodsMore(ProductSkuListPack stockInfo, int selectPosition, View anchorView) {
            // The row is stored before the popup opens because the popup's stock-count action
            // reads selectedStock, not its stockInfo argument.
            selectedStock = stockInfo;
            showStockMoreDialog(stockInfo);
        }

        @Override
        public void onCouponDetail(int position, SalesCouponVo salesCouponVo) {
            showCouponDetail(position);
        }

        @Override
        public void onPreviewClick(int position, String url) {
            Intent intentPreview = new Intent(context, WebViewActivity.class);
            intentPreview.putExtra("data", url);
            startActivity(intentPreview);
        }

        @Override
        public void onActivityShare(int position, ActivityBean bean) {
            selectedActivity = bean;
            // Activities of type 8 share their spread title, description and banner. All other
            // types use their plain title, description and banner.
            if (bean.getType() == 8) {
                shareActivity(position, bean.getSpreadTitle(), bean.getSpreadDescs(), bean.getSpreadBanner(), bean.getUrl());
            } else {
                shareActivity(position, bean.getTitle(), bean.getDescs(), bean.getBanner(), bean.getUrl());
            }
        }
    };

    //显示分享弹窗（商城）
    private void shareStore() {
        // The store page address carries the store id from storeSales and the sales id. The title
        // is fixed, and the description is built from the store name.
        shareUrl = "https://shop.example/mall/getStoreHomePage.htm?storeId=" + salesBean.getStoreSales().getStoreId() + "&salesId=" + salesBean.getSales().getId();
        shareTitle = "好东西！看过来！";
        shareDesc = "快来我的店铺看看：" + salesBean.getStore().getName();
        shareImage = salesBean.getStore().getLogo();
        showStoreShareDialog();
    }

    /**
     * Shows a four-column grid of the items from CommonUtils.getShareItems(2), with
     * shareMenuListener handling taps.
     */
    private void showStoreShareDialog() {
        List<ShareItem> items = CommonUtils.getShareItems(2);
        ShareItemAdapter3 adapter = new ShareItemAdapter3(context, items, true, false);

        GridHolder viewHolder = new GridHolder(4);

        activityShareDialog = DialogPlus.newDialog(context)
                .setHeader(R.layout.dialog_plus_social_share_header)
                .setContentHolder(viewHolder)
                .setOnItemClickListener(shareMenuListener)
                .setAdapter(adapter)
                .setExpanded(false)
                .setCancelable(true)
                .create();
        activityShareDialog.show();
    }

    //库存的更多(分享和去仓库查看库存弹窗）
    private void showStockMoreDialog(final ProductSkuListPack stockInfo) {
        // The popup receives the permission set and mode 1. Its share action opens the goods share
        // dialog. Its stock-count action opens GoodsActivity hosting StockCountFragment and asks
        // for a result only when the user may modify store counts.
        ProductSkuPopupDialog skuPopupDialog = new ProductSkuPopupDialog(context, R.style.pop_window_dialog, stockInfo, permissionCodes, 1);
        skuPopupDialog.showDialog(true);
        skuPopupDialog.setOnActionListener(new ProductSkuPopupDialog.SkuPopupListener() {
            @Override
            public void onAction(View v) {
                switch (v.getId()) {
                    case R.id.share_tv:
                        showGoodsShareDialog(stockInfo);
                        break;
                    case R.id.view_store_count_tv:
                        Intent intent = new Intent(context, GoodsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", selectedStock);
                        intent.putExtras(bundle);
                        intent.putExtra("name", StockCountFragment.class.getSimpleName());

                        if (permissionCodes.contains("modify_product_storecount")) {
                            startActivityForResult(intent, REQUEST_STOCK_EDIT);  //返回当前界面进行刷新
                        } else {
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Finds the first row whose stock has the same productId as the returned pack and replaces
     * that row, then redraws. Null rows are skipped, and with no match the list is left unchanged.
     * The returned pack's stock must be non-null.
     */
    private void updateStock(Intent data) {
        if (data.hasExtra("data")) {
            ProductSkuListPack pack = (ProductSkuListPack) data.getSerializableExtra("data");
            if (pack == null || stockList == null) {
                return;
            }
            Stock s = pack.getStock();
            ListIterator<ProductSkuListPack> listIterator = stockList.listIterator();
            while (listIterator.hasNext()) {
                ProductSkuListPack next = listIterator.next();
                if (next != null && s.getProductId().equals(next.getStock().getProductId())) {
                    listIterator.set(pack);
                    wrappedAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    //商品分享弹窗
    private void showGoodsShareDialog(final ProductSkuListPack packInfo) {
        // Seven share entries are built here. shareDialogListener dispatches on each entry's
        // titleResId rather than its position, so this order only affects the layout. The footer's
        // cancel_bt dismisses the dialog.
        List<ShareItemInfo> list = new ArrayList<>(8);
        ShareItemInfo friendInfo = new ShareItemInfo();
        friendInfo.imgResId = R.drawable.ic_wx_hy;
        friendInfo.titleResId = R.string.weixin_friends;
        list.add(friendInfo);

        ShareItemInfo friendCircleInfo = new ShareItemInfo();
        friendCircleInfo.imgResId = R.drawable.ic_wx_pyq;
        friendCircleInfo.titleResId = R.string.friends_circle;
        list.add(friendCircleInfo);

        ShareItemInfo qqInfo = new ShareItemInfo();
        qqInfo.imgResId = R.drawable.qq;
        qqInfo.titleResId = R.string.qq_friends;
        list.add(qqInfo);

        ShareItemInfo qzoneInfo = new ShareItemInfo();
        qzoneInfo.imgResId = R.drawable.ic_qq_kj;
        qzoneInfo.titleResId = R.string.qq_space;
        list.add(qzoneInfo);

        ShareItemInfo mclInfo = new ShareItemInfo();
        mclInfo.imgResId = R.drawable.ic_my_kh;
        mclInfo.titleResId = R.string.my_customer;
        list.add(mclInfo);

        ShareItemInfo cLinkInfo = new ShareItemInfo();
        cLinkInfo.imgResId = R.drawable.share_link;
        cLinkInfo.titleResId = R.string.copy_link;
        list.add(cLinkInfo);

        ShareItemInfo wxinfo = new ShareItemInfo();
        wxinfo.imgResId = R.drawable.share_wwk;
        wxinfo.titleResId = R.string.company_wechat;
        list.add(wxinfo);

        ShareItemAdapter shareItemAdapter = new ShareItemAdapter(context, true, list);

        int headerLayoutId = R.layout.goodslist_social_share_header;

        GridHolder viewHolder = new GridHolder(4);

        DialogPlusBuilder builder = DialogPlus.newDialog(context)
                .setHeader(headerLayoutId)
                .setContentHolder(viewHolder)
                .setPadding(8, 0, 8, 8)
                .setOnItemClickListener(shareDialogListener)
                .setAdapter(shareItemAdapter)
                .setExpanded(false)
                .setCancelable(true);

        View footer = LayoutInflater.from(context).inflate(R.layout.button_footer, null);
        builder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                if (view.getId() == R.id.cancel_bt) {
                    dialog.dismiss();
                }
            }
        });
        builder.setFooter(footer);

        shareDialog = builder.create();
        shareDialog.show();
    }

    //自定义分享
    private OnItemClickListener shareDialogListener = new OnItemClickListener() {
        @Override
        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
            final ShareItemInfo info = (ShareItemInfo) item;
            shareGoods(dialog, info);
        }
    };

    //商品分享
    private void shareGoods(DialogPlus dialog, final ShareItemInfo info) {
        SalesBean bean = CommonUtils.getSalesBean(context);
        if (bean == null) {
            return;
        }
        Store store = bean.getStore();
        Stock stock = selectedStock.getStock();
        String shareUrl = String.format("https://shop.example/mall/getStockInfoForCustomer.htm?stockId=%s&salesId=%s", stock.getId(), bean.getSales().getId());
        switch (info.titleResId) {
            //微信online聊天
            case R.string.weixin_friends:
                // Example: productPicUrl "a.jpg,b.jpg" yields "a.jpg". An empty or missing value
                // falls back to the store logo.
                String imgUrl1 = (selectedStock.getStock() == null || TextUtils.isEmpty(selectedStock.getStock().getProductPicUrl()))
                        ? null
                        : selectedStock.getStock().getProductPicUrl().split(",")[0];
                ShareHelper.shareToWechatFriends(shareUrl, CommonUtils.getImageUrl(TextUtils.isEmpty(imgUrl1) ?
                        store.getLogo() : imgUrl1), store.getName(), stock.getProductName(), shareListener);
                break;
            case R.string.company_wechat:
                String url = (selectedStock.getStock() == null || TextUtils.isEmpty(selectedStock.getStock().getProductPicUrl()))
                        ? null
                        : selectedStock.getStock().getProductPicUrl().split(",")[0];
                ShareHelper.shareToWeWork(shareUrl, CommonUtils.getImageUrl(TextUtils.isEmpty(url) ?
                                store.getLogo() : url), store.getName(), stock.getProductName(),
                        context.getPackageName(), String.valueOf(context.getApplicationInfo().labelRes), context);
                break;
            //朋友圈
            case R.string.friends_circle:
                String imgUrl = (selectedStock.getStock() == null || TextUtils.isEmpty(selectedStock.getStock().getProductPicUrl()))
                        ? null
                        : selectedStock.getStock().getProductPicUrl().split(",")[0];
                // The moments share passes the product name and an empty string in the text slots,
                // and no store name.
                ShareHelper.shareToWechatMoments(shareUrl,
                        CommonUtils.getImageUrl(TextUtils.isEmpty(imgUrl) ?
                                store.getLogo() :
                                imgUrl), stock.getProductName(), "", shareListener);
                break;
            case R.string.qq_friends:
                String tempImgUrl;
                tempImgUrl = (selectedStock.getStock() == null || TextUtils.isEmpty(selectedStock.getStock().getProductPicUrl()))
                        ? null
                        : selectedStock.getStock().getProductPicUrl().split(",")[0];
                tempImgUrl = TextUtils.isEmpty(tempImgUrl) ? store.getLogo() : tempImgUrl;
                // QQ and QZone shares add stock and owner parameters, repeating the stock id and
                // sales id, to the base address.
                ShareHelper.shareToQQ(shareUrl + "&stock=" + stock.getId() + "&owner=" + bean.getSales().getId(),
                        CommonUtils.getImageUrl(tempImgUrl),
                        store.getName(), stock.getProductName(), shareListener);
                break;
            case R.string.qq_space:
                tempImgUrl = (selectedStock.getStock() == null || TextUtils.isEmpty(selectedStock.getStock().getProductPicUrl()))
                        ? null
                        : selectedStock.getStock().getProductPicUrl().split(",")[0];
                tempImgUrl = TextUtils.isEmpty(tempImgUrl) ? store.getLogo() : tempImgUrl;
                ShareHelper.shareToQZone(shareUrl + "&stock=" + stock.getId() + "&owner=" + bean.getSales().getId(),
                        CommonUtils.getImageUrl(tempImgUrl),
                        store.getName(), stock.getProductName(), shareListener);
                break;
            // Copies the base address without the extra parameters that the QQ shares add.
            case R.string.copy_link:
                CommonUtils.copyLink(context, shareUrl);
                break;
            case R.string.my_customer:
                String picUrl = (selectedStock.getStock() == null || TextUtils.isEmpty(selectedStock.getStock().getProductPicUrl()))
                        ? null
                        : selectedStock.getStock().getProductPicUrl().split(",")[0];
                CommonUtils.shareToCustomers(context, 1002, MessageBuilder.buildShareContent(store.getName(), stock.getProductName(),
                        CommonUtils.getImageUrl(TextUtils.isEmpty(picUrl) ? store.getLogo() : picUrl), shareUrl, 0));
                break;
            default:
                break;
        }

        // Dismisses the dialog after any entry, including ones that match no case.
        dialog.dismiss();
    }

    //显示优惠券详情
    public void showCouponDetail(int position) {
        // position indexes couponList directly, so it must fall within that list. Request code
        // 1021 is matched in onActivityResult.
        Intent intent = new Intent(context, CouponDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putInt("select_item", position);
        bundle.putSerializable("data", couponList.get(position));
        intent.putExtras(bundle);
        startActivityForResult(intent, 1021);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for REQUEST_STOCK_EDIT update one stock row. Results for 1021 are passed on to
        // the host activity.
        switch (requestCode) {
            //刷新限时库存
            case REQUEST_STOCK_EDIT:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    updateStock(data);
                }
                break;
            case 1021:
                // Reads select_item from the returned extras and sends that coupon from couponList
                // to the host activity as its result, then calls finishActivity. On RESULT_OK,
                // data and its extras must be present.
                if (resultCode == Activity.RESULT_OK) {
                    int post = data.getExtras().getInt("select_item");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("select_item", post);
                    bundle.putSerializable("data", couponList.get(post));
                    intent.putExtras(bundle);
                    setActivityResult(Activity.RESULT_OK, intent);
                    finishActivity();
                }
                break;
        }
    }

    //自定义营销活动显示
    public void shareActivity(int position, String title, String desc, String imgUrl, String shareUrl) {
        // Stores the payload for activityShareMenuListener. An empty image falls back to the store
        // logo from a freshly read sales bean.
        this.shareUrl = shareUrl;
        this.shareTitle = title;
        this.shareDesc = desc;
        if (TextUtils.isEmpty(imgUrl)) {
            this.shareImage = CommonUtils.getSalesBean(context).getStore().getLogo();
        } else {
            this.shareImage = imgUrl;
        }
        showActivityShareDialog();
    }

    private void showActivityShareDialog() {
        List<ShareItem> items = CommonUtils.getShareItems(2);
        ShareItemAdapter3 adapter = new ShareItemAdapter3(context, items, true, false);

        GridHolder viewHolder = new GridHolder(4);

        // Uses the same items and grid as the store dialog, but attaches activityShareMenuListener
        // so taps reach the activity payload.
        activityShareDialog = DialogPlus.newDialog(context)
                .setHeader(R.layout.dialog_plus_social_share_header)
                .setContentHolder(viewHolder)
                .setOnItemClickListener(activityShareMenuListener)
                .setAdapter(adapter)
                .setExpanded(false)
                .setCancelable(true)
                .create();
        activityShareDialog.show();
    }

    private OnItemClickListener activityShareMenuListener = new OnItemClickListener() {
        @Override
        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
            // Position 0 takes the title and descs straight from selectedActivity. The other
            // channels use the share fields that shareActivity set.
            switch (position) {
                case 0:
                    ShareHelper.shareToWechatFriends(shareUrl, shareImage, selectedActivity.getTitle(), selectedActivity.getDescs(), shareListener);
                    break;
                case 1:
                    ShareHelper.shareToWechatMoments(shareUrl, shareImage, shareDesc, shareTitle, shareListener);
                    break;
                case 2:
                    ShareHelper.shareToQQ(shareUrl, shareImage, shareTitle, shareDesc, shareListener);
                    break;
                case 3:
                    ShareHelper.shareToQZone(shareUrl, shareImage, shareTitle, shareDesc, shareListener);
                    break;
                case 4:
                    final Map<String, Object> shareContentInfo = MessageBuilder.buildShareContent(shareTitle, shareDesc, shareImage, shareUrl, 0);
                    CommonUtils.shareToCustomers(context, 1002, shareContentInfo);
                    break;
                case 5:
                    CommonUtils.copyLink(context, shareUrl);
                    break;
                case 6:
                    ShareHelper.shareToWeWork(shareUrl, shareImage, shareTitle, shareDesc, context.getPackageName(), String.valueOf(context.getApplicationInfo().labelRes), context);
                    break;
            }
            dialog.dismiss();
        }
    };

    /**
     * Holds the fragment through a WeakReference, so a queued message does not keep it reachable.
     * Messages that arrive after the fragment is collected are dropped. It runs on the thread that
     * constructed it in initData, and what codes other than the four tabs are ignored.
     */
    private static class MarketCenterHandler extends Handler {
        private WeakReference<MarketCenterFragment> fragmentRef;

        public MarketCenterHandler(MarketCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                // The home tab loads nothing. It only redraws the current rows and passes false to
                // wrappedAdapter.a.
                case TAB_HOME:
                    fragmentRef.get().wrappedAdapter.notifyDataSetChanged();
                    fragmentRef.get().wrappedAdapter.a(false);
                    break;
                //限时库存
                case TAB_STOCK:
                    fragmentRef.get().handleStockResult(msg);
                    break;
                //营销活动
                case TAB_ACTIVITY:
                    fragmentRef.get().handleActivityResult(msg);
                    break;
                //优惠券
                case TAB_COUPON:
                    fragmentRef.get().handleCouponResult(msg);
                    break;
            }
        }
    }
}
