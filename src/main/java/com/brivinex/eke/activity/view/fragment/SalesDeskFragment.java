/*
 * Runs a sales workbench screen with two parts: a four-column grid of tool entries taken from the
 * user's privilege menus, and a pull-to-refresh list of locally stored notifications that can
 * start with a banner card built from a saved preference. initData prepares the data, the database
 * query, the row heights, the broadcast receiver and the banner; findViews and initView then build
 * the grid and wire up the list, and the first page of 18 notifications is loaded through
 * ChatPageTask, whose result comes back to DeskHandler as LOAD_NOTIFY_MSG. Tapping a tool opens an
 * activity found by class name or intent action. Notification actions send grab or confirm
 * requests; their responses return through onReceiveHttpResponseEvent and update the stored
 * status, while local broadcasts and resumes recompute the red flags on tools. When a delivery
 * tool is present, DeskHandler also checks shipment orders every five minutes to set that tool's
 * flag.
 */
package com.brivinex.eke.activity.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.NotifyListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.animation.BossItemAnimator;
import com.brivinex.eke.activity.common.dao.NotifyDetailFactory;
import com.brivinex.eke.activity.common.foreground.AppForegroundMonitor;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.NotifyIntentFactory;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.AccountManageActivity;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.controller.DepositManageActivity;
import com.brivinex.eke.activity.controller.OrdersActivity;
import com.brivinex.eke.activity.controller.PickUpGoodsActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.controller.activityApplication.ActivityApplicationActivity;
import com.brivinex.eke.activity.controller.business.OneMultiControlActivity;
import com.brivinex.eke.activity.controller.business.PickUpGoodsControlActivity;
import com.brivinex.eke.activity.db.dao.CustomerChatRecord;
import com.brivinex.eke.activity.db.dao.CustomerChatRecordDao;
import com.brivinex.eke.activity.db.dao.DaoMaster;
import com.brivinex.eke.activity.db.dao.NotifyDetail;
import com.brivinex.eke.activity.http.GrabHttpAction;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.model.vo.PrivilegeMenuItem;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.service.task.ChatPageTask;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshRecyclerView;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
*销售工作台
 */

public class SalesDeskFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener {

    /**
     * Message codes for DeskHandler. LOAD_NOTIFY_MSG is passed to every ChatPageTask so its page
     * result arrives under this code. CHECK_SHIPMENT_MSG makes the handler call
     * checkShipmentOrders.
     */
    private static final int LOAD_NOTIFY_MSG = 1;
    private static final int CHECK_SHIPMENT_MSG = 2;

    private TextView titleTextView;
    private GridLayout toolsGridLayout;
    private LinearLayout handleLayout;
    private ImageView arrowImageView;
    /**
     * Created in initData before any page task or shipment check is started. It is shared by both
     * flows.
     */
    private DeskHandler deskHandler;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    /**
     * The adapter handed to refreshLayout, wrapping notifyAdapter. Changes to notifyList are
     * reported through this object's methods, not through notifyAdapter.
     */
    private l<NotifyListAdapter> wrapperAdapter;
    private NotifyListAdapter notifyAdapter;

    private SalesBean salesBean;
    private long salesId;
    /**
     * Zero means the next page result replaces the whole list. A pull-to-refresh resets it to
     * zero, and DeskHandler increments it only for pages that returned rows.
     */
    private int pageIndex;
    /**
     * The same list instance is shared by notifyAdapter, the click listeners, the receiver and
     * DeskHandler. After a first-page load, index 0 holds the banner whenever banner is non-null.
     */
    private List<NotifyDetail> notifyList;
    /**
     * Built once in initData for salesId and reused by every ChatPageTask, so all pages come from
     * the same query.
     */
    private QueryBuilder<NotifyDetail> notifyQuery;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * A synthetic notification of type 9999 with no id. It stays null unless the saved preference
     * carries both banner keys.
     */
    private NotifyDetail banner;

    /**
     * Pixel height of one grid row. It is the collapsed height used by HeightAnimator.
     */
    private int toolHeight;
    /**
     * Height needed to show every row of four tools. It is computed in initData from the menu
     * count.
     */
    private int toolsExpandedHeight;
    private boolean toolsExpanded;
    private HeightAnimator heightAnimator;
    /**
     * Tools shown in the grid, in display order. Grid position i matches index i here, which
     * refreshNewFlags relies on for its first-row test.
     */
    private List<PrivilegeMenuItem> menuItems = new ArrayList<>();
    /**
     * Passed to PrivilegeHelper.applyUserPrivileges in initData and later checked for
     * "view_store_orders" to choose store-wide order lists.
     */
    private Set<String> privilegeCodes = new HashSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sales_desk;
    }

    @Override
    protected void initData() {
        // salesId is read once here and keys the notification query, status updates and the
        // chat-record count.
        salesBean = CommonUtils.getSalesBean(context);
        salesId = salesBean.getSales().getId();
        deskHandler = new DeskHandler(this);
        notifyList = new ArrayList<>();
        notifyAdapter = new NotifyListAdapter(context, notifyList);
        notifyAdapter.setNotifyItemListener(notifyActionListener);
        wrapperAdapter = new l<>(notifyAdapter);
        // daoMaster and daoSession come from the base class. They are opened here only when not
        // already set, so notifyQuery and all later DAO calls have a session.
        if (daoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "new-fennonix-db.db", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
            daoSession = daoMaster.newSession();
        }

        // Must follow the session setup above, because the query is bound to daoSession.
        notifyQuery = NotifyDetailFactory.queryPrimaryNotifies(daoSession, salesId);

        List<PrivilegeMenuItem> list = PrivilegeHelper.getPrivilegeMenus(context);
        // Only menus that pass the FIELD_CASHIER_PRIVILEGE filter reach the grid.
        menuItems.addAll(PrivilegeHelper.filterMenusByField(list, PrivilegeHelper.FIELD_CASHIER_PRIVILEGE));
        toolHeight = getResources().getDimensionPixelOffset(R.dimen.item_tool_height);
        // Rounds the row count up. For example, 8 tools give 8 / 4 = 2 rows, while 9 tools give 9
        // / 4 + 1 = 3 rows, so the expanded height becomes three times toolHeight.
        if (menuItems.size() % 4 == 0) {
            toolsExpandedHeight = toolHeight * (menuItems.size() / 4);
        } else {
            toolsExpandedHeight = toolHeight * (menuItems.size() / 4 + 1);
        }

        // Registered here and unregistered in onDestroy, so the receiver lives for the fragment's
        // whole lifetime rather than only while it is visible.
        registerNotifyReceiver();

        String bannerJson = PreferenceUtils.getString(context, "desk_banner");
        // Both "banner_url" and "jump_url" must be present. If either is missing, or the
        // preference is empty, banner stays null and the list gets no leading card.
        if (!TextUtils.isEmpty(bannerJson)) {
            JSONObject object = JSON.parseObject(bannerJson);
            if (object != null && object.containsKey("banner_url") && object.containsKey("jump_url")) {
                banner = new NotifyDetail();
                // The type 9999 is what the item click listener and updateNotifyStatus use to tell
                // this card apart from stored notifications. Content holds the image url and extra
                // holds the link.
                banner.setType(9999);
                banner.setContent(object.getString("banner_url"));
                banner.setExtra(object.getString("jump_url"));
            }
        }

        PrivilegeHelper.applyUserPrivileges(context, privilegeCodes);
    }

    @Override
    protected void findViews() {
        titleTextView = (TextView) findView(R.id.title_text_view);
        toolsGridLayout = (GridLayout) findView(R.id.tools_grid_layout);
        arrowImageView = (ImageView) findView(R.id.arrow_image_view);
        handleLayout = (LinearLayout) findView(R.id.handle_layout);
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_recycler_view_layout);
    }

    @Override
    protected void initView() {
        titleTextView.setText("工作台");
        // Four columns match the division by 4 in initData and the i > 3 test in refreshNewFlags.
        toolsGridLayout.setColumnCount(4);
        for (int i = 0; i < menuItems.size(); i++) {
            PrivilegeMenuItem item = menuItems.get(i);
            // Schedules the first shipment check one second after setup, and only when the
            // delivery tool is granted. Each later check reschedules itself from
            // checkShipmentOrders or from the response handler.
            if (item.code.equals("new_deliver_goods")) {
                deskHandler.sendEmptyMessageDelayed(CHECK_SHIPMENT_MSG, 1000L);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.item_tool, null, false);
            // The tag is the menu item itself. onClick reads it back, and refreshNewFlags finds
            // this view again with findViewWithTag.
            view.setTag(item);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon_image_view);
            imageLoader.displayImage(item.pic, imageView, ImageDisplayOptionEnum.ICON_IMAGE.getImageOption());
            TextView textView = (TextView) view.findViewById(R.id.name_text_view);
            textView.setText(item.name);
            view.setOnClickListener(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Integer.MIN_VALUE is GridLayout.UNDEFINED, so the column is auto-placed. A weight of
            // 1 gives all four columns equal width.
            params.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0F);
            toolsGridLayout.addView(view, params);
        }
        // 设置按钮
        if (menuItems.size() <= 4) {
            // Four or fewer tools fit in the single collapsed row, so there is nothing to expand
            // and the handle is hidden.
            handleLayout.setVisibility(View.GONE);
        } else {
            handleLayout.setVisibility(View.VISIBLE);
            handleLayout.setOnClickListener(this);
        }
        //设置下拉刷新控件
        refreshLayout.setAdapter(wrapperAdapter);
        refreshLayout.setEmptyLayoutResourceId(R.layout.default_desk_empty_layout);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // A refresh sets pageIndex back to 0 so DeskHandler replaces the list instead of
                // appending. The task reads 18 rows from offset 0.
                pageIndex = 0;
                new ChatPageTask<NotifyDetail>(deskHandler, notifyQuery, LOAD_NOTIFY_MSG)
                        .execute(new Integer[]{pageIndex * 18, 18});
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // The offset counts only real notifications. For example, with the banner plus 36
                // loaded rows, notifyList.size() is 37, so the next page starts at offset 36 and
                // reads 18 more.
                new ChatPageTask<NotifyDetail>(deskHandler, notifyQuery, LOAD_NOTIFY_MSG)
                        .execute(new Integer[]{notifyList.size() - (banner == null ? 0 : 1), 18});
            }
        });
        ((RefreshRecyclerView) refreshLayout.getRefreshableView()).setItemAnimator(new BossItemAnimator());
        ((RefreshRecyclerView) refreshLayout.getRefreshableView()).setOnItemClickListener(new RefreshRecyclerView.a_2() {
            @Override
            public void a(RecyclerView view, int position, View itemView) {
                // The position indexes notifyList directly, so with a banner present, position 0
                // is the banner card.
                NotifyDetail notifyDetail = notifyList.get(position);
                // A banner tap opens the web view with the saved jump url. Nothing happens if that
                // url is empty.
                if (notifyDetail.getType().intValue() == 9999) {
                    String url = notifyDetail.getExtra();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(context, WebViewUIActivity.class);
                        intent.putExtra("name", "NormalWebViewFragment");
                        intent.putExtra("data", url);
                        startActivity(intent);
                    }
                } else if (notifyDetail.getIsShowDetail() == null
                        || notifyDetail.getIsShowDetail().intValue() != 1
                        || notifyDetail.getType().intValue() == 20
                        || notifyDetail.getType().intValue() == 21) {
                    // A stored notification opens its detail only when isShowDetail is null or not
                    // 1, or when its type is 20 or 21. Otherwise a row tap does nothing here, and
                    // the adapter's own buttons handle it.
                    openNotifyDetail(notifyDetail);
                }
            }
        });
        // 监听列表滚动
        ((RefreshRecyclerView) refreshLayout.getRefreshableView()).a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state collapses an expanded grid by animating from the full
                // height back to one row.
                if (toolsExpanded) {
                    toolsExpanded = false;
                    heightAnimator = new HeightAnimator(toolsExpandedHeight, toolHeight);
                    heightAnimator.run();
                }
            }
        });

        // Initial load of the first 18 rows. pageIndex is still 0 from its default, so the result
        // replaces the empty list and adds the banner first.
        new ChatPageTask<NotifyDetail>(deskHandler, notifyQuery, LOAD_NOTIFY_MSG)
                .execute(new Integer[]{0, 18});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flags are stored in preferences that other screens may change, so they are recomputed
        // whenever the fragment resumes.
        refreshNewFlags();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The getView() check skips calls made before the view exists, when toolsGridLayout and
        // handleLayout are still null.
        if ((getView() != null) && (isVisibleToUser)) {
            refreshNewFlags();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.handle_layout:
                // The state flips first, then a new animator runs from the current size to the
                // target: collapsing goes from toolsExpandedHeight to toolHeight, expanding the
                // other way.
                if (toolsExpanded) {
                    toolsExpanded = false;
                    heightAnimator = new HeightAnimator(toolsExpandedHeight, toolHeight);
                } else {
                    toolsExpanded = true;
                    heightAnimator = new HeightAnimator(toolHeight, toolsExpandedHeight);
                }
                heightAnimator.run();
                break;
            // Tool views reach this case because the root of the item_tool layout carries this id.
            case R.id.item_tool:
                PrivilegeMenuItem item = (PrivilegeMenuItem) v.getTag();
                openMenuItem(item);
                break;
        }
    }

    private void openMenuItem(PrivilegeMenuItem item) {
        // Only items whose field byte is 27 are acted on. Inside, mode 0 and mode 2 each have a
        // branch, and any other mode opens nothing.
        if (item.field.byteValue() == 27) {//工作台
            trackMenuClick(item);
            if (item.mode.byteValue() == 0) {
                // Opening the refund or appointment list through this tool clears that module's
                // new flag first. The broadcast tells listeners for that action to update their
                // indicator.
                if (item.url.contains("refundList")) {
                    CommonUtils.saveBooleanAndBroadcast(context, app.getSalesId(), "new_refund_index", false, "com.fennonix.guide.minus_my_new_indicator");
                } else if (item.url.contains("appointmentList")) {
                    CommonUtils.saveBooleanAndBroadcast(context, app.getSalesId(), "new_book_index", false, "com.fennonix.guide.minus_my_new_indicator");
                }
                // An androidClass holding an intent action is used as the action itself, with the
                // menu url as the data, so the system chooses the handler.
                if (item.androidClass.contains("android.intent.action")) {
                    Intent intent = new Intent(item.androidClass);
                    intent.setData(Uri.parse(item.url));
                    startActivity(intent);
                } else {
                    try {
                        // Otherwise the name is resolved under the controller package. If the
                        // class is missing, the catch below shows a toast asking the user to
                        // upgrade instead of opening anything.
                        Class<?> cls = Class.forName("com.brivinex.eke.activity.controller." + item.androidClass);
                        Intent intent = new Intent(context, cls);
                        String toolName = null;
                        if (!TextUtils.isEmpty(item.androidParam)) {
                            JSONObject object = JSONObject.parseObject(item.androidParam);
                            // androidParam is JSON whose "name" gives the extra key and whose
                            // "value" gives the extra value. For example,
                            // {"name":"name","value":"InviteCustomerQrCodeFragment"} puts that
                            // value under "name" and selects the raw-url branch below.
                            if (object.containsKey("name")) {
                                toolName = object.getString("value");
                                intent.putExtra(object.getString("name"), toolName);
                            }
                        }
                        // 邀请二维码直接传递原始url
                        if (!TextUtils.isEmpty(toolName) && toolName.equals("InviteCustomerQrCodeFragment")) {
                            intent.putExtra("data", item.url);
                        } else {
                            // Every other tool gets its url through buildH5Url, which makes it
                            // absolute and appends the token.
                            intent.putExtra("data", buildH5Url(item.url));
                        }
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.show(context, "当前版本过低，请升级至最新版本");
                    }
                }
            } else if (item.mode.byteValue() == 2) {
                try {
                    // Mode 2 maps three class names to other packages: OneMultiControlActivity to
                    // the business package, PickUpGoodsActivity to PickUpGoodsControlActivity in
                    // the business package, and ActivityApplicationActivity to its own package.
                    // Any other name is resolved under the controller package.
                    Class<?> cls = item.androidClass.equals(OneMultiControlActivity.class.getSimpleName()) ?
                            Class.forName("com.brivinex.eke.activity.controller.business.OneMultiControlActivity") :
                            item.androidClass.equals(PickUpGoodsActivity.class.getSimpleName()) ?
                                    Class.forName("com.brivinex.eke.activity.controller.business." + PickUpGoodsControlActivity.class.getSimpleName()) :
                                    item.androidClass.equals(ActivityApplicationActivity.class.getSimpleName()) ?
                                            Class.forName("com.brivinex.eke.activity.controller.activityApplication." + item.androidClass) :
                                            Class.forName("com.brivinex.eke.activity.controller." + item.androidClass);
                    Intent intent = new Intent(context, cls);
                    if (!TextUtils.isEmpty(item.androidParam)) {
                        JSONObject jsonObject = JSONObject.parseObject(item.androidParam);
                        if (jsonObject.containsKey("name")) {
                            String toolName = jsonObject.getString("value");
                            if (item.androidClass.equals(OneMultiControlActivity.class.getSimpleName())) {
                                // Loading the named class only checks that it exists. If it is
                                // missing, the same ClassNotFoundException path shows the upgrade
                                // toast and the activity is not started.
                                Class.forName(toolName);
                                intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", toolName);
                            } else if (jsonObject.getString("name").equals("type")) {
                                // An extra named "type" is stored as an Integer so that the
                                // receiving screen reads it as an int. Other names are stored as
                                // strings.
                                intent.putExtra(jsonObject.getString("name"), Integer.valueOf(toolName));
                            } else {
                                intent.putExtra(jsonObject.getString("name"), toolName);
                            }
                        }

                    }

                    // OrdersActivity handle orders list for sales or for store

                    if (item.androidClass.equals(OrdersActivity.class.getSimpleName())) {
                        // A user who may view store orders gets type 1, which opens the order list
                        // for the store. Without that privilege no type is passed.
                        if (privilegeCodes.contains("view_store_orders")) {
                            intent.putExtra("type", 1);
                        }
                    } else if (item.androidClass.equals(AccountManageActivity.class.getSimpleName())) {
                        intent.putExtra("name", "MyAccountFragment");
                    } else if (item.androidClass.equals(DepositManageActivity.class.getSimpleName())) {
                        intent.putExtra("name", "DepositFragment");
                    }
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "当前版本过低，请升级至最新版本");
                }

            }
        }
    }

    /**
     * track menu click by code
     */
    private void trackMenuClick(PrivilegeMenuItem item) {
        // Maps each known tool code to an analytics event id and reports it through the analytics
        // SDK. Codes not listed send no event.
        switch (item.code) {
            case "p_opencard":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa15");
                break;
            case "p_code_verify":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa16");
                break;
            case "p_new_invite":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa17");
                break;
            case "p_member":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa18");
                break;
            case "p_new_activity_share":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa19");
                break;
            case "p_task":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa20");
                break;
            case "p_quick_bind_order":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa21");
                break;
            case "new_fennonix_cashier":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa22");
                break;
            case "p_new_product_manage":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa23");
                break;
            case "p_new_order_manage":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa24");
                break;
            case "p_new_refund_manage":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa25");
                break;
            case "new_deliver_goods":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa26");
                break;
            case "p_new_appointment":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa27");
                break;
            case "p_assign_orders":
                MobclickAgent.onEvent(context.getApplicationContext(), "sa28");
                break;
        }
    }

    /**
     * Builds the launch url for web tools. Relative urls get the fixed mall host and a slash, a
     * "[storeId]" placeholder is replaced with the current store id, and the token is appended.
     * For example, "list?sid=[storeId]" with store 42 becomes host + "/list?sid=42&token=" +
     * token. An empty input returns an empty string.
     */
    private String buildH5Url(String menuUrl) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(menuUrl)) {
            if (!(menuUrl.contains("http:") || menuUrl.contains("www.") || menuUrl.contains("https:"))) {
                builder.append("https://mall.example").append("/");
            }
            boolean hasParam = false;
            if (menuUrl.contains("[storeId]")) {
                hasParam = true;
                menuUrl = menuUrl.replace("[storeId]", String.valueOf(CommonUtils.getSalesBean(context).getStore().getId()));
            }
            builder.append(menuUrl);
            // The separator depends only on whether a placeholder was replaced. A replaced url is
            // joined with "&", any other with "?".
            if (hasParam) {
                builder.append("&");
            } else {
                builder.append("?");
            }
            builder.append("token=").append(app.getToken());
        }
        return builder.toString();
    }

    /**
     * grabOrder, grabConsult and confirmOrder all send the token and a business id. The
     * notification id travels in the bundle under "data" so the response handler can update that
     * notification's status.
     */
    private void grabOrder(String orderCode, long notifyId) {
        showProgressDialog();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", app.getToken());
        paramMap.put("id", orderCode);
        Bundle bundle = new Bundle();
        bundle.putLong("data", notifyId);
        sendHttpRequest(paramMap, GrabHttpAction.GRAB_ORDER, bundle);
    }

    private void grabConsult(String consultCode, long notifyId) {
        showProgressDialog();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", app.getToken());
        paramMap.put("id", consultCode);
        Bundle bundle = new Bundle();
        bundle.putLong("data", notifyId);
        sendHttpRequest(paramMap, GrabHttpAction.GRAB_CONSULT, bundle);
    }

    private void confirmOrder(String orderCode, long notifyId) {
        showProgressDialog();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", app.getToken());
        paramMap.put("id", orderCode);
        Bundle bundle = new Bundle();
        bundle.putLong("data", notifyId);
        sendHttpRequest(paramMap, OrderHttpAction.GRAB_CONFIRM_ORDER, bundle);
    }

    /**
     * One polling step for the delivery tool. Every path ends by scheduling the next step five
     * minutes later, either directly here or from the response handler.
     */
    private void checkShipmentOrders() {
        // check foreground and new index
        AppForegroundMonitor monitor = AppForegroundMonitor.getInstance(app.getApplication());
        // The request is skipped while the shipment flag is already set or the app is in the
        // background. The check is rescheduled for 300000 ms, which is five minutes, instead.
        if (PreferenceUtils.getSalesBoolean(context, "new_shipment_index", app.getSalesId())
                || (monitor != null && monitor.isInBackground())) {
            deskHandler.sendEmptyMessageDelayed(CHECK_SHIPMENT_MSG, 300000L);
            return;
        }

        Map<String, String> paramMap = new HashMap<>();
        // Asks for the first 5 orders with status 10. Only whether the returned list is empty
        // matters to the response handler.
        paramMap.put("status", String.valueOf(10));
        paramMap.put("index", String.valueOf(0));
        paramMap.put("length", String.valueOf(5));
        paramMap.put("token", app.getToken());
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        // Users with the store-orders privilege query all store orders with allStore=1. Other
        // users query only their own orders.
        if (privilegeCodes.contains("view_store_orders")) {
            paramMap.put("allStore", String.valueOf(1));
            sendHttpRequest(paramMap, OrderHttpAction.ORDER_OF_STORE, bundle);
        } else {
            sendHttpRequest(paramMap, OrderHttpAction.ORDER_OF_SALES, bundle);
        }
    }

    /**
     * With ThreadMode.POSTING, EventBus calls this on the thread that posted the event. The
     * actions here are handled only when the base class did not consume the event, and true is
     * returned on every path.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        if (!super.onReceiveHttpResponseEvent(eventMessage)) {
            if (GrabHttpAction.GRAB_ORDER.equals(eventMessage.actionEnum)) {
                dismissProgressDialog();
                long notifyId = eventMessage.getData().getLong("data");
                // On success the notification is stored with status 100. If the response JSON has
                // a "customer" object, a chat with that customer opens at once.
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Toast.makeText(context, R.string.grab_order_success, Toast.LENGTH_SHORT).show();
                    updateNotifyStatus(notifyId, 100);
                    JSONObject jsonObject = JSONObject.parseObject((String) eventMessage.obj);
                    if (jsonObject.containsKey("customer")) {
                        CustomerVo customerVo = JSONObject.parseObject(jsonObject.getString("customer"), CustomerVo.class);
                        if (customerVo != null) {
                            Intent intent = new Intent(context, ChatCustomerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("customer_info", customerVo);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } else {
                    CommonUtils.showHttpResponseToastWithMessage(context, eventMessage, getString(R.string.grab_order_fail));
                    // On failure a toast is shown. A NOT_ZERO result also marks the notification
                    // with status 100, the same as success, while other failures leave it
                    // unchanged.
                    if (eventMessage.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                        updateNotifyStatus(notifyId, 100);
                    }
                }
            } else if (GrabHttpAction.GRAB_CONSULT.equals(eventMessage.actionEnum)) {
                dismissProgressDialog();
                long notifyId = eventMessage.getData().getLong("data");
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Toast.makeText(context, R.string.grab_consult_success, Toast.LENGTH_SHORT).show();
                    updateNotifyStatus(notifyId, 100);
                    JSONObject jsonObject = JSONObject.parseObject((String) eventMessage.obj);
                    if (jsonObject.containsKey("customer")) {
                        CustomerVo customerVo = JSONObject.parseObject(jsonObject.getString("customer"), CustomerVo.class);
                        if (customerVo != null) {
                            Intent intent = new Intent(context, ChatCustomerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("customer_info", customerVo);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } else {
                    CommonUtils.showHttpResponseToastWithMessage(context, eventMessage, getString(R.string
                            .grab_consult_fail));
                    // The consult flow follows the order flow above: status 100 on success or on a
                    // NOT_ZERO failure, and a chat opens when a customer is returned.
                    if (eventMessage.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                        updateNotifyStatus(notifyId, 100);
                    }
                }
            } else if (OrderHttpAction.GRAB_CONFIRM_ORDER.equals(eventMessage.actionEnum)) {
                dismissProgressDialog();
                long notifyId = eventMessage.getData().getLong("data");
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Toast.makeText(context, R.string.confirm_order_success, Toast.LENGTH_SHORT).show();
                    updateNotifyStatus(notifyId, 100);
                } else {
                    CommonUtils.showHttpResponseToast(context, eventMessage);
                    if (eventMessage.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                        updateNotifyStatus(notifyId, 100);
                    }
                }
            } else if (OrderHttpAction.ORDER_OF_STORE.equals(eventMessage.actionEnum)
                    || OrderHttpAction.ORDER_OF_SALES.equals(eventMessage.actionEnum)) {
                // Shipment check response. A non-empty "orderList" sets the per-sales shipment
                // flag and an empty or unparsable list clears it. A response without "orderList"
                // leaves the flag as it was.
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) eventMessage.obj);
                    if (jsonObject != null && jsonObject.containsKey("orderList")) {
                        List<OrderListVo> vos = JSONArray.parseArray(jsonObject.getString("orderList"), OrderListVo.class);
                        if (vos != null && vos.size() > 0) {
                            PreferenceUtils.putSalesBoolean(context, "new_shipment_index", app.getSalesId(), true);
                        } else if (vos == null || vos.size() == 0) {
                            PreferenceUtils.putSalesBoolean(context, "new_shipment_index", app.getSalesId(), false);
                        }
                    }
                } else {
                    CommonUtils.showHttpResponseToast(context, eventMessage);
                }
                // Reschedules the next check after every response, successful or not, so polling
                // continues, then redraws the flags with the new shipment state.
                deskHandler.sendEmptyMessageDelayed(CHECK_SHIPMENT_MSG, 300000L);
                refreshNewFlags();
            }
        }

        return true;
    }

    /**
     * Notifications of category 5 clear the appointment flag and those of category 8 clear the
     * refund flag before NotifyIntentFactory builds the target screen.
     */
    private void openNotifyDetail(NotifyDetail notifyDetail) {
        // clear the new book or refund index before entering the module
        if (notifyDetail.getCategoryType() == 5) {
            CommonUtils.saveBooleanAndBroadcast(context, app.getSalesId(), "new_book_index", false, "com.fennonix.guide.minus_my_new_indicator");
        } else if (notifyDetail.getCategoryType() == 8) {
            CommonUtils.saveBooleanAndBroadcast(context, app.getSalesId(), "new_refund_index", false, "com.fennonix.guide.minus_my_new_indicator");
        }
        startActivity(NotifyIntentFactory.createIntent(context, notifyDetail));
    }

    /**
     * Runs the action button of a notification by type. Type 5 dials the customer, 60 confirms an
     * order using bizInfo, 61 grabs an order using extra, and 62 grabs a consult using bizInfo.
     * Other types do nothing.
     */
    private void handleNotifyAction(NotifyDetail notifyDetail) {
        if (notifyDetail.getType() == 5) {
            // The phone number comes from "customerPhone" inside the extra JSON. A null JSON or an
            // empty phone both show the toast saying the customer has no contact phone.
            JSONObject jsonObject = JSONObject.parseObject(notifyDetail.getExtra());
            if (jsonObject == null) {
                ToastUtils.show(context, "该客户没有联系电话！");
            } else {
                String phone = jsonObject.getString("customerPhone");
                if (!TextUtils.isEmpty(phone)) {
                    // Even with a number, the dialer opens only when AndroidUtils.canDial allows
                    // it. Otherwise a hint toast is shown.
                    if (!AndroidUtils.canDial(context)) {
                        ToastUtils.showRes(context, R.string.forbid_dial_hint);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.show(context, "该客户没有联系电话！");
                }
            }
        } else if (notifyDetail.getType() == 60) {
            confirmOrder(notifyDetail.getBizInfo(), notifyDetail.getId());
        } else if (notifyDetail.getType() == 61) {
            grabOrder(notifyDetail.getExtra(), notifyDetail.getId());
        } else if (notifyDetail.getType() == 62) {
            grabConsult(notifyDetail.getBizInfo(), notifyDetail.getId());
        }
    }

    /**
     * The row is deleted from the database first. The in-memory list and adapter are touched only
     * when pos is within range, so an out-of-range position leaves the list unchanged.
     */
    private void deleteNotify(int pos, NotifyDetail notifyDetail) {
        NotifyDetailFactory.deleteNotifyDetail(daoSession, app.getSalesId(), notifyDetail);
        if (pos >= 0 && pos < notifyList.size()) {
            notifyList.remove(pos);
            wrapperAdapter.l(pos);
        }

    }

    private NotifyListAdapter.NotifyItemListener notifyActionListener = new NotifyListAdapter.NotifyItemListener() {
        @Override
        public void onDetailClick(int pos, NotifyDetail notifyDetail) {
            openNotifyDetail(notifyDetail);
        }

        @Override
        public void onActionClick(int pos, NotifyDetail notifyDetail) {
            handleNotifyAction(notifyDetail);
        }

        @Override
        public void onDeleteClick(final int pos, final NotifyDetail notifyDetail) {
            // Despite its name, showDialog is true when the user chose to skip confirmation. In
            // that case the row is deleted at once and no dialog is built.
            boolean showDialog = PreferenceUtils.getBoolean(context, "delete_notify_without_confirm", false);
            if (showDialog) {
                deleteNotify(pos, notifyDetail);
            } else {
                MaterialDialog dialog = new MaterialDialog.Builder(context).customView(R.layout.dialog_ask_delete_notify_withou_comfirm, true)
                        .cancelable(true).positiveColorRes(R.color.dominant_color).positiveText(R.string
                                .confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                deleteNotify(pos, notifyDetail);
                            }
                        }).build();
                CheckBox checkBox = (CheckBox) dialog.getCustomView().findViewById(R.id.check_box);
                // The checkbox writes the preference as soon as it changes, whether or not the
                // user then confirms, so cancelling the dialog still keeps the choice.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            PreferenceUtils.putBoolean(context, "delete_notify_without_confirm", true);
                        } else {
                            PreferenceUtils.putBoolean(context, "delete_notify_without_confirm", false);
                        }
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * The cast requires the grid's parent to be a LinearLayout. requestLayout makes the new height
     * take effect on the next layout pass.
     */
    private void setToolsHeight(int height) {
        ((LinearLayout.LayoutParams) toolsGridLayout.getLayoutParams()).height = height;
        toolsGridLayout.requestLayout();
    }

    /**
     * Recomputes the red flag on each tool from per-sales preference keys, then shows the handle's
     * "new" text if a flagged tool lies outside the first row of four.
     */
    private void refreshNewFlags() {
        boolean anyShown = false;
        for (int i = 0; i < menuItems.size(); i++) {
            PrivilegeMenuItem item = menuItems.get(i);
            View gridItem = toolsGridLayout.findViewWithTag(item);
            if (gridItem != null) {
                boolean flagShown = false;
                if (TextUtils.isEmpty(item.code)) {
                    return;
                }
                // Each tool code reads its own preference key. Codes not listed keep flagShown
                // false, so their flag view is hidden.
                switch (item.code) {
                    case "p_member":
                        // The member tool is flagged if any of three checks passes, tried in
                        // order: the new-member preference, the cached unread-message preference,
                        // and then a database count of unread chat records.
                        flagShown = PreferenceUtils.getSalesBoolean(context, "new_member_index", app.getSalesId());
                        if (!flagShown) {
                            // 聊天室还有未读消息
                            flagShown = PreferenceUtils.getSalesBoolean(context, "new_member_message_index", app.getSalesId());
                            if (!flagShown) {
                                // 查询本地未读聊天记录
                                QueryBuilder<CustomerChatRecord> chatQuery = daoSession.queryBuilder(CustomerChatRecord.class);
                                // Counts chat records owned by this salesId with type 0, a non-8
                                // value for other, and unReadSum above 0. A hit is cached in the
                                // preference so later passes skip the query.
                                if (chatQuery.where(chatQuery.and(CustomerChatRecordDao.Properties.OwnId.eq(salesId),
                                        CustomerChatRecordDao.Properties.Type.eq(0),
                                        CustomerChatRecordDao.Properties.Other.notEq(8),
                                        CustomerChatRecordDao.Properties.UnReadSum.gt(0)),
                                        new WhereCondition[0]).count() > 0L) {
                                    PreferenceUtils.putSalesBoolean(context, "new_member_message_index", app.getSalesId(), true);
                                    flagShown = true;
                                }
                            }
                        }
                        break;
                    case "p_new_activity_share":
                        flagShown = PreferenceUtils.getSalesBoolean(context, "new_activity_index", app.getSalesId());
                        break;
                    case "p_task":
                        flagShown = PreferenceUtils.getSalesBoolean(context, "new_task_index", app.getSalesId());
                        break;
                    case "p_quick_bind_order":
                        flagShown = PreferenceUtils.getSalesBoolean(context, "new_grab_index", app.getSalesId());
                        break;
                    case "p_new_product_manage":
                        flagShown = PreferenceUtils.getSalesBoolean(context, "new_goods_index", app.getSalesId());
                        break;
                    case "p_new_order_manage":
                        flagShown = PreferenceUtils.getSalesBoolean(context, "new_order_index", app.getSalesId());
                        break;
                    case "p_new_refund_manage":
                        flagShown = PreferenceUtils.getSalesBoolean(context, "new_refund_index", app.getSalesId());
                        break;
                    case "new_deliver_goods":
                        flagShown = PreferenceUtils.getSalesBoolean(context, "new_shipment_index", app.getSalesId());
                        break;
                    case "p_new_appointment":
                        flagShown = PreferenceUtils.getSalesBoolean(context, "new_book_index", app.getSalesId());
                        break;
                    case "p_assign_orders":
                        flagShown = PreferenceUtils.getSalesBoolean(context, "new_assign_index", app.getSalesId());
                        break;
                }
                gridItem.findViewById(R.id.flag_view).setVisibility(flagShown ? View.VISIBLE : View.GONE);
                // Indices 0 to 3 form the first row. Only a flagged tool at index 4 or beyond
                // turns on the handle text, so for example a flag at index 5 shows it while a flag
                // at index 2 does not.
                if (!anyShown && flagShown && i > 3) {
                    anyShown = true;
                }
            }
        }
        TextView flagTextView = (TextView) handleLayout.findViewById(R.id.new_flag_text_view);
        flagTextView.setVisibility(anyShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the stored row first, if it is found, then the first in-memory item with the same
     * id, and redraws only that position.
     */
    private void updateNotifyStatus(long notifyId, int status) {
        NotifyDetail notifyDetail = NotifyDetailFactory.findNotifyDetail(daoSession, salesId, notifyId);
        if (notifyDetail != null) {
            notifyDetail.setStatus(status);
            NotifyDetailFactory.updateNotifyDetail(daoSession, salesId, notifyDetail);
        }
        for (int i = 0; i < notifyList.size(); i++) {
            NotifyDetail detail = notifyList.get(i);
            // The null-id check skips the banner, which has no id. This prevents a
            // NullPointerException when the Long is unboxed for the comparison.
            if (detail.getId() != null && detail.getId() == notifyId) {
                detail.setStatus(status);
                wrapperAdapter.k(i);
                break;
            }
        }
    }

    private void registerNotifyReceiver() {
        // The manager is fetched once and reused, so unregisterNotifyReceiver removes the receiver
        // from the same instance it was registered with.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.update_notify_center_indicator");
        filter.addAction("com.fennonix.guide.add_user");
        filter.addAction("com.fennonix.guide.user_message");
        filter.addAction("com.fennonix.guide.new_activity");
        filter.addAction("com.fennonix.guide.new_robed_order");
        filter.addAction("com.fennonix.guide.new_robed_consult");
        filter.addAction("com.fennonix.guide.service_newproduct");
        filter.addAction("com.fennonix.guide.service_neworder");
        filter.addAction("com.fennonix.guide.new_refund_order");
        filter.addAction("com.fennonix.guide.new_subscribe");
        filter.addAction("com.fennonix.guide.order_dispatch");
        filter.addAction("com.fennonix.guide.chat_assign");
        localBroadcastManager.registerReceiver(notifyReceiver, filter);
    }

    private void unregisterNotifyReceiver() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(notifyReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNotifyReceiver();
    }

    private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("com.fennonix.guide.update_notify_center_indicator".equals(action)) {
                    // A missing notifyId reads as 0 and is ignored, as is an id with no stored
                    // row.
                    long notifyId = intent.getLongExtra("notifyId", 0);
                    if (notifyId != 0) {
                        NotifyDetail detail = NotifyDetailFactory.findNotifyDetail(daoSession, salesId, notifyId);
                        if (detail != null) {
                            // A new notification goes to the top of the list, or just below the
                            // banner when one occupies index 0.
                            int index = banner == null ? 0 : 1;
                            notifyList.add(index, detail);
                            wrapperAdapter.m(index);
                            // When the inserted row is the only item in notifyList,
                            // refreshLayout.q() is also called.
                            if (notifyList.size() == 1) {
                                refreshLayout.q();
                            }
                        }
                    }
                } else if ("com.fennonix.guide.add_user".equals(action)
                        || "com.fennonix.guide.user_message".equals(action)) {
                    refreshNewFlags();
                } else if ("com.fennonix.guide.new_activity".equals(action)) {
                    refreshNewFlags();
                } else if ("com.fennonix.guide.new_robed_order".equals(action)
                        || "com.fennonix.guide.new_robed_consult".equals(action)) {
                    refreshNewFlags();
                } else if ("com.fennonix.guide.service_newproduct".equals(action)) {
                    refreshNewFlags();
                } else if ("com.fennonix.guide.service_neworder".equals(action)) {
                    refreshNewFlags();
                } else if ("com.fennonix.guide.new_refund_order".equals(action)) {
                    refreshNewFlags();
                } else if ("com.fennonix.guide.new_subscribe".equals(action)) {
                    refreshNewFlags();
                } else if ("com.fennonix.guide.order_dispatch".equals(action)
                        || "com.fennonix.guide.chat_assign".equals(action)) {
                    refreshNewFlags();
                }
            } catch (Exception ex) {
                // Any exception in handling a broadcast is printed and dropped, so one bad
                // broadcast does not reach the caller.
                ex.printStackTrace();
            }
        }
    };

    /**
     * the handler allow a weak reference pointing to the desk fragment, avoiding memory leaks
     */
    private static class DeskHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while delayed messages are still
         * queued. Messages that arrive after that are ignored.
         */
        private WeakReference<SalesDeskFragment> fragmentRef;

        public DeskHandler(SalesDeskFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SalesDeskFragment theFragment = fragmentRef.get();
            if (theFragment != null) {
                // A null refreshLayout means findViews has not run yet, so the message is dropped.
                // A dropped CHECK_SHIPMENT_MSG does not reschedule itself.
                if (theFragment.refreshLayout == null) {
                    return;
                }
                switch (msg.what) {
                    case LOAD_NOTIFY_MSG:
                        boolean auto = false;
                        // msg.obj carries the page list produced by ChatPageTask for
                        // LOAD_NOTIFY_MSG.
                        List<NotifyDetail> result = (List<NotifyDetail>) msg.obj;
                        if (result != null && result.size() > 0) {
                            // On the first page the list is rebuilt as banner plus rows, and
                            // wrapperAdapter.p() is called. Later pages are appended.
                            if (theFragment.pageIndex == 0) {
                                theFragment.notifyList.clear();
                                if (theFragment.banner != null) {
                                    theFragment.notifyList.add(theFragment.banner);
                                }
                                theFragment.notifyList.addAll(result);
                                theFragment.wrapperAdapter.p();
                            } else {
                                theFragment.notifyList.addAll(result);
                                // The start position passed to the wrapper adapter is the first
                                // newly appended index in notifyList. A change here must keep it
                                // in step with the wrapper's item positions.
                                theFragment.wrapperAdapter.a(theFragment.notifyList.size() - result.size(),
                                        result.size());
                            }
                            // pageIndex counts pages already loaded; the next auto-load starts at
                            // the number of notifications loaded, not counting the banner. The
                            // count only advances when the page actually returned rows.
                            theFragment.pageIndex++;
                            // Auto-load stays on only for a non-empty page whose arg1 is 0.
                            auto = msg.arg1 == 0;
                        } else {
                            // An empty first page still resets the list to just the banner when
                            // one exists, so the card stays visible. An empty later page leaves
                            // the list unchanged and turns auto-load off.
                            if (theFragment.pageIndex == 0 && theFragment.banner != null) {
                                theFragment.notifyList.clear();
                                theFragment.notifyList.add(theFragment.banner);
                                theFragment.wrapperAdapter.p();
                            }
                            auto = false;
                        }
                        // The count includes the banner. For example, banner plus two rows gives 3
                        // and passes true, while a lone banner passes false.
                        if (theFragment.notifyList.size() >= 3) {
                            theFragment.wrapperAdapter.h(true);
                        } else {
                            theFragment.wrapperAdapter.h(false);
                        }
                        theFragment.refreshLayout.setAutoLoadUsable(auto);
                        // Exactly one of the three refreshLayout calls runs, chosen by g() and
                        // i(). Each is passed the same auto value.
                        if (theFragment.refreshLayout.g()) {
                            theFragment.refreshLayout.b(auto);
                        } else if (theFragment.refreshLayout.i()) {
                            theFragment.refreshLayout.c(auto);
                        } else {
                            theFragment.refreshLayout.a(auto);
                        }
                        break;
                    case CHECK_SHIPMENT_MSG:
                        theFragment.checkShipmentOrders();
                        break;
                }
            }
        }
    }

    // the animation for tools
    final class HeightAnimator implements Runnable {
        /**
         * Animates the grid's height from startHeight to endHeight over durationMs, reposting
         * itself on each animation frame until the target is reached. It then sets the arrow to
         * match the direction.
         */
        private final int startHeight;
        private final int endHeight;
        private final long durationMs = 250;
        private final Interpolator interpolator;
        private long startTime = -1;
        /**
         * The -1 start values act as sentinels: the first run only records the start time, and
         * because currentHeight still differs from endHeight, it always schedules a second frame.
         */
        private int currentHeight = -1;

        public HeightAnimator(int startHeight, int endHeight) {
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            this.interpolator = new LinearInterpolator();
        }

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time is scaled to 0..1000 and clamped. For example, 125 ms into the 250
                // ms animation gives 500, a ratio of 0.5, so going from 100 to 300 pixels sets the
                // height to 100 + round(0.5 × 200) = 200.
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / durationMs;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                float delta = endHeight - startHeight;
                float interpolatedRatio = interpolator.getInterpolation(normalizedTime / 1000f);
                currentHeight = Math.round(interpolatedRatio * delta) + startHeight;
                setToolsHeight(currentHeight);
            }
            // Once the clamp reaches 1000 the ratio is 1, so currentHeight equals endHeight
            // exactly and the reposting stops.
            if (currentHeight != endHeight) {
                ViewCompat.postOnAnimation(toolsGridLayout, this);
            } else {
                // A shrinking animation, which is a collapse, shows the downward arrow. A growing
                // one shows the upward arrow.
                if (startHeight > endHeight) {
                    arrowImageView.setImageResource(R.drawable.bottom_light_arrow);
                } else {
                    arrowImageView.setImageResource(R.drawable.top_light_arrow);
                }
            }
        }
    }
}
