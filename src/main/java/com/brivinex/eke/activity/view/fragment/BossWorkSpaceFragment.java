/*
 * Builds the boss workspace screen: a grid of boss-menu privilege items, a title, a
 * notification-center entry with an unread dot, and an optional role switch. onCreate caches the
 * sales data and the store id and title text from the launching intent into fields that the title
 * and menu-URL code read later. Grid taps go through handleMenuItemClick, which starts the target
 * Activity by intent action or by reflection and passes a URL built by buildUrl. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, refreshes the unread dot from
 * the database cache.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.adapter.CommonAdapter;
import com.base.adapter.ViewHolder;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.dao.PrivilegeCacheHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.GrabPerformanceActivity;
import com.brivinex.eke.activity.controller.PickUpGoodsActivity;
import com.brivinex.eke.activity.controller.WebViewActivity;
import com.brivinex.eke.activity.controller.business.OneMultiControlActivity;
import com.brivinex.eke.activity.controller.business.PickUpGoodsControlActivity;
import com.brivinex.eke.activity.model.vo.PrivilegeMenuItem;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SalesManagerInfo;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 店长工作台
 */
public class BossWorkSpaceFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

    private TextView titleTextView;
    private TextView workspaceTitleTextView;
    private GridView menuGridView;
    /**
     * Backing list for the grid adapter, filled in initView; grid positions index straight into it
     * in onItemClick.
     */
    private ArrayList<PrivilegeMenuItem> menuItems = new ArrayList<>();
    private CommonAdapter menuAdapter;
    private DisplayImageOptions imageOptions;
    private RelativeLayout guideLayout;
    private SalesBean salesBean;
    /**
     * Set by showCloseGuideDialog and cleared after the close action, so the next tap on the close
     * icon builds a fresh dialog.
     */
    private Dialog closeGuideDialog;
    private TextView roleTextView;
    private SalesManagerInfo salesManagerInfo;
    /**
     * Zero means no store id arrived; only a non-zero id is also persisted to preferences.
     */
    private long dataId = 0;  // store id passed with the launching intent
    /**
     * Stays null unless the intent carries the "data" extra, and is then whatever "data_another"
     * holds, possibly null.
     */
    private String anotherData;
    /**
     * Created lazily in onCreate and registerStatusReceiver; switchLoginRole and
     * unregisterStatusReceiver do nothing while it is null.
     */
    private LocalBroadcastManager broadcastManager;
    private TextView unreadFlagTextView;

    public BossWorkSpaceFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_boss_work_space;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        salesBean = CommonUtils.getSalesBean(context);
        // Cached manager info decides, when the role detail is 5, whether initData and onResume
        // set titles at all.
        salesManagerInfo = CommonUtils.getSalesManagerInfo(context).getSalesManager();
        // Obtained before registerStatusReceiver so the receiver is attached to this same instance
        // and onDestroy can remove it.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
        registerStatusReceiver();

        // read the store id passed with the launching intent
        Intent intent = getActivity().getIntent();
        // getLongExtra falls back to 0 when the extra is absent or not a long, so e.g. data=42
        // gives dataId 42 while a missing value gives 0.
        if (intent.hasExtra("data")) {
            dataId = intent.getLongExtra("data", 0);
            anotherData = intent.getStringExtra("data_another");
            if (0 != dataId) {
                // A zero id is skipped, which leaves any store id stored earlier untouched.
                PreferenceUtils.putLong(context, "sales_manager_store_id", dataId);
            }
        }
    }


    @Override
    protected void initView(LayoutInflater inflater) {
        titleTextView = (TextView) findView(R.id.title_text_view);
        workspaceTitleTextView = (TextView) findView(R.id.workspace_title_text_view);
        menuGridView = (GridView) findView(R.id.menu_grid_view);
        roleTextView = (TextView) findView(R.id.role_text_view);
        unreadFlagTextView = (TextView) findView(R.id.unread_flag_text_view);
        // Role detail 5 shows the activity title bar, which has the back button, and hides the
        // workspace title; every other role gets the reverse.
        if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
            findView(R.id.workspace_title).setVisibility(View.GONE);
            findView(R.id.activity_title_bar).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.workspace_title).setVisibility(View.VISIBLE);
            findView(R.id.activity_title_bar).setVisibility(View.GONE);
        }
        // One options object shared by every grid cell: placeholder drawables for an empty URL, a
        // failure and loading, with memory and disk caching.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .showImageOnLoading(R.drawable.ic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        List<PrivilegeMenuItem> privilegeMenus = PrivilegeHelper.getPrivilegeMenus(context);
        // Only the items that PrivilegeHelper tags with the boss-menu field stay in the grid.
        List<PrivilegeMenuItem> resultList = PrivilegeHelper.filterMenusByField(privilegeMenus, PrivilegeHelper.FIELD_BOSS_MENU);
        menuItems.addAll(resultList);
        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside menuItems so get() cannot throw.
                if (position >= 0 && position < menuItems.size()) {
                    PrivilegeMenuItem menuItem = menuItems.get(position);
                    handleMenuItemClick(menuItem);
                }
            }
        });

        findView(R.id.left_image_view).setVisibility(View.GONE);
        findView(R.id.notify_container_rl).setOnClickListener(this);
        findView(R.id.seller_introduce_hint_tv).setOnClickListener(this);
        findView(R.id.seller_close_iv).setOnClickListener(this);
        findView(R.id.back_image_view).setOnClickListener(this);
        // Kept in a field because onResume and the dialog's close action both change its
        // visibility.
        guideLayout = (RelativeLayout) rootView.findViewById(R.id.seller_guide_relative_layout);

        TextView closeHintTextView = (TextView) rootView.findViewById(R.id.seller_introduce_hint_tv);
        Resources resources = getResources();
        String closeHintText = resources.getString(R.string.new_seller_introduce_close_hint);
        SpannableStringBuilder closeHintBuilder = new SpannableStringBuilder(closeHintText);
        ForegroundColorSpan fontColorSpan = new ForegroundColorSpan(resources.getColor(R.color.seller_introduce_text_color));
        // Colors from index 5 to the end; the first five characters keep the default color, and a
        // string shorter than five characters makes setSpan throw.
        closeHintBuilder.setSpan(fontColorSpan, 5, closeHintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        closeHintTextView.setText(closeHintBuilder);

        // The role switch appears only for users with more than one login role; its label depends
        // on isStoreManager, and a tap reaches switchLoginRole through onClick.
        if (PreferenceUtils.getBoolean(context, "more_login_role", false)) {
            String roleText = "服务顾问";
            if (CommonUtils.isStoreManager(context)) {
                roleText = "店长";
            }
            roleTextView.setText(roleText);
            roleTextView.setOnClickListener(this);
            roleTextView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initData() {
        // Pixel size worked out once and captured by the adapter, so every cell requests its icon
        // resized to the same dimension.
        final int iconSize = CommonUtils.dimenPixels(context, R.dimen.normal_image_height);
        // Cells are recycled, so each branch below sets the badge and icon visibility itself
        // instead of relying on what the previous binding left.
        menuAdapter = new CommonAdapter<PrivilegeMenuItem>(context, R.layout.item_maingrid_layout, menuItems) {

            @Override
            protected void convert(int position, ViewHolder viewHolder, PrivilegeMenuItem item) {
                viewHolder.setText(R.id.grid_title, item.name);
                String imageUrl = CommonUtils.toResizedImageUrl(item.pic, iconSize);
                viewHolder.setVisibility(R.id.grid_img, View.VISIBLE);
                viewHolder.setImageUrl(R.id.grid_img, imageUrl, imageLoader, imageOptions);
                // A positive count shows the number, for example 3 shows "3"; -1 is a special
                // marker handled below; zero and any other negative value hide the badge.
                int noReadCount = item.noReadno;
                TextView unreadCountTextView = (TextView) viewHolder.getView(R.id.unread_text_count);
                // 显示未读数目
                if (noReadCount > 0) {
                    unreadCountTextView.setText(String.valueOf(noReadCount));
                    unreadCountTextView.setVisibility(View.VISIBLE);
                } else if (-1 == noReadCount) {
                    ImageView menuAnimationIv = (ImageView) viewHolder.getView(R.id.menu_animation_iv);
                    // For the GrabPerformanceActivity item, -1 swaps the static icon for the frame
                    // animation in the cell's background; every other item with -1 shows an empty
                    // badge beside its icon.
                    if (item.androidClass.equals(GrabPerformanceActivity.class.getSimpleName())) { // 抢购
                        AnimationDrawable animationDrawable = (AnimationDrawable) menuAnimationIv.getBackground();
                        // Starts the animation only when it is not already running, so rebinding
                        // the cell does not restart it.
                        if (animationDrawable != null && !animationDrawable.isRunning()) {
                            menuAnimationIv.setVisibility(View.VISIBLE);
                            animationDrawable.start();
                        }
                        viewHolder.setVisibility(R.id.grid_img, View.GONE);
                        unreadCountTextView.setVisibility(View.GONE);
                    } else {
                        viewHolder.setVisibility(R.id.grid_img, View.VISIBLE);
                        unreadCountTextView.setText("");
                        unreadCountTextView.setVisibility(View.VISIBLE);
                        menuAnimationIv.setVisibility(View.GONE);
                    }
                } else {
                    unreadCountTextView.setVisibility(View.GONE);
                }

                int unreadFlagSize;
                int bgRes;
                // The flag picks both the badge background and its size; width and height get the
                // same pixel value, giving a square badge.
                if (item.isBigNonRead) {
                    unreadFlagSize = R.dimen.main_centre_red_bt_width;
                    bgRes = R.drawable.red_button;
                } else {
                    unreadFlagSize = R.dimen.medium_space_size;
                    bgRes = R.drawable.smal_red_button;
                }
                unreadCountTextView.setBackgroundResource(bgRes);
                // getDimensionPixelOffset turns the dimension into a whole number of pixels before
                // it is applied.
                int sizeOfRedPoint = context.getResources().getDimensionPixelOffset(unreadFlagSize);
                unreadCountTextView.setWidth(sizeOfRedPoint);
                unreadCountTextView.setHeight(sizeOfRedPoint);
            }
        };
        menuGridView.setAdapter(menuAdapter);
        // Role 5 takes its title from the intent's data_another text; other roles use the cached
        // boss name, and a missing boss leaves the layout's default text.
        if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
            if (null != salesManagerInfo) {
                this.titleTextView.setText(anotherData);
                workspaceTitleTextView.setText(anotherData);
            }
        } else {
            if (salesBean != null && salesBean.getBoss() != null) {
                this.titleTextView.setText(salesBean.getBoss().getBossName());
                workspaceTitleTextView.setText(salesBean.getBoss().getBossName());
            }
        }
        // Sets the notify dot at first bind; later changes arrive through statusReceiver.
        refreshUnreadFlag();
    }

    private String buildUrl(String url) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("http:") && !url.contains("www.") && !url.contains("https:")) {
                builder.append("https://mall.shop.example").append("/");
            }
            boolean containStoreIdRule = false;
            if (url.contains("[storeId]")) {
                containStoreIdRule = true;
                url = url.replace("[storeId]", String.valueOf(CommonUtils.getSalesBean(context).getStore().getId()));
            }
            builder.append(url);
            // A template with the placeholder is taken to carry a query string already, so the
            // token is joined with "&"; every other url gets "?".
            if (containStoreIdRule) {
                builder.append("&");
            } else {
                builder.append("?");
            }
            builder.append("token=").append(app.getToken());
        }
        return builder.toString();
    }

    /**
     * Only items whose field is 13 do anything. Within those, mode 0 opens an internal page and
     * mode 2 a multi-page container; any other mode records the analytics event but starts
     * nothing.
     */
    private void handleMenuItemClick(PrivilegeMenuItem menuItem) {
        if (menuItem.field == 13) {
            trackMenuClick(menuItem);
            if (menuItem.mode == 0) { // 内部页面
                // Here androidClass names an intent action and the menu url becomes the intent
                // data. For role 5, url "a/b" with dataId 42 becomes "a/b?loginRole=5&storeId=42".
                if (menuItem.androidClass.contains("android.intent.action")) { // 采用 intent 的方式
                    Intent intent = new Intent(menuItem.androidClass);
                    if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
                        intent.setData(Uri.parse(menuItem.url + "?loginRole=5&storeId=" + dataId));
                    } else {
                        intent.setData(Uri.parse(menuItem.url));
                    }
                    startActivity(intent);
                } else {
                    try {
                        // Otherwise androidClass is a simple class name under the controller
                        // package; an unknown name is printed and no screen opens.
                        Class<?> clazz = Class
                                .forName("com.brivinex.eke.activity.controller." + menuItem.androidClass);
                        Intent intent = new Intent(context, clazz);
                        String clazzString = null;
                        // androidParam is a JSON object with "name" and "value"; the value goes in
                        // as a String extra under that name and also decides below how the URL is
                        // passed.
                        if (!TextUtils.isEmpty(menuItem.androidParam)) {
                            JSONObject paramJson = JSONObject.parseObject(menuItem.androidParam);
                            if (paramJson.containsKey("name")) {
                                clazzString = paramJson.getString("value");
                                intent.putExtra(paramJson.getString("name"), clazzString);
                            }
                        }
                        // InviteCustomerQrCodeFragment receives the raw menu url. All other
                        // targets get buildUrl's result, to which role 5 adds
                        // "&loginRole=5&storeId=" plus dataId; the "&" is correct only because
                        // buildUrl ends a non-empty url with a token parameter.
                        if (!TextUtils.isEmpty(clazzString) && clazzString.equals("InviteCustomerQrCodeFragment")) {
                            intent.putExtra("data", menuItem.url);
                        } else {
                            String builtUrl = buildUrl(menuItem.url);
                            intent.putExtra("data", PreferenceUtils.getInt(context,
                                    "current_login_role_detail") == 5 ? builtUrl
                                    + "&loginRole=5&storeId=" + dataId : builtUrl);
                        }
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if (menuItem.mode == 2) { // 多页面容器
                try {
                    Class<?> clazz;
                    // OneMultiControlActivity is loaded from the business package, a
                    // PickUpGoodsActivity entry is redirected to PickUpGoodsControlActivity there,
                    // and any other name is resolved under the controller package.
                    if (menuItem.androidClass.equals(OneMultiControlActivity.class.getSimpleName())) {
                        clazz = Class.forName("com.brivinex.eke.activity.controller.business.OneMultiControlActivity");
                    } else if (menuItem.androidClass.equals(PickUpGoodsActivity.class.getSimpleName())) {
                        clazz = Class.forName("com.brivinex.eke.activity.controller.business."
                                + PickUpGoodsControlActivity.class.getSimpleName());
                    } else {
                        clazz = Class.forName("com.brivinex.eke.activity.controller." + menuItem.androidClass);
                    }
                    Intent intent = new Intent(context, clazz);
                    if (!TextUtils.isEmpty(menuItem.androidParam)) {
                        JSONObject paramJson = JSONObject.parseObject(menuItem.androidParam);
                        if (paramJson.containsKey("name")) {
                            String paramValue = paramJson.getString("value");
                            if (menuItem.androidClass.equals(OneMultiControlActivity.class.getSimpleName())) {
                                // The value must be a fully qualified fragment class. Loading it
                                // first makes an unknown name throw ClassNotFoundException before
                                // any Activity starts.
                                Class.forName(paramValue);
                                intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", paramValue);
                            } else {
                                if (paramJson.getString("name").equals("type")) {
                                    // A "type" parameter is passed as an Integer, so its value
                                    // must be numeric text or Integer.valueOf throws
                                    // NumberFormatException.
                                    intent.putExtra(paramJson.getString("name"), Integer.valueOf(paramValue));
                                } else {
                                    intent.putExtra(paramJson.getString("name"), paramValue);
                                }
                            }
                        }
                    }
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Sends an analytics event only for the three known menu codes and ignores the rest; a null
     * code throws, because a Java switch on a null String raises NullPointerException.
     */
    private void trackMenuClick(PrivilegeMenuItem menuItem) {
        switch (menuItem.code) {
            case "p_boss_data_center"://数据中心
                MobclickAgent.onEvent(context.getApplicationContext(), "ma03");
                break;
            case "p_boss_task_center"://任务中心
                MobclickAgent.onEvent(context.getApplicationContext(), "ma02");
                break;
            case "p_boss_quota_center"://目标中心
                MobclickAgent.onEvent(context.getApplicationContext(), "ma04");
                break;
            default:
                break;
        }
    }

    /**
     * 切换了登录角色
     */
    public void switchLoginRole() {
        // Does nothing before onCreate has set broadcastManager. Otherwise it stores role 2 as the
        // current login role and broadcasts the switch action locally.
        if (broadcastManager != null) {
            PreferenceUtils.putInt(context, "current_login_role", 2);
            Intent intent = new Intent();
            intent.setAction("com.fennonix.guide.switch_login_role");
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.seller_introduce_hint_tv:
                // Reads the sales data fresh from CommonUtils rather than the field and opens the
                // register guide page only when a boss is present, passing its supplier id and the
                // token.
                SalesBean mSalesBean = CommonUtils.getSalesBean(context);
                if (mSalesBean != null && mSalesBean.getBoss() != null) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("data", "https://mall.shop.example/registerGuide.htm"
                            + "?suid=" + mSalesBean.getBoss().getSupplierId()
                            + "&from=sales&token=" + app.getToken());
                    startActivity(intent);
                }
                break;
            case R.id.seller_close_iv:
                showCloseGuideDialog();
                break;
            case R.id.role_text_view:
                switchLoginRole();
                break;
            // This view lives in the dialog's layout; showCloseGuideDialog registers the fragment
            // as its listener. The hide flag is keyed by sales id, so it applies per account.
            case R.id.close_seller_introduce_tv:
                PreferenceUtils.putBoolean(context, "hide_new_boss_seller_guide_" + app.getSalesId(), true);
                guideLayout.setVisibility(View.GONE);
                if (null != closeGuideDialog) {
                    closeGuideDialog.hide();
                    closeGuideDialog = null;
                }
                break;
            // Opens the notification center by passing BossNotifyCenterFragment's fully qualified
            // name to the container Activity.
            case R.id.notify_container_rl:
                MobclickAgent.onEvent(context.getApplicationContext(),
                        "ma05");
                Intent intent = new Intent(context, OneMultiControlActivity.class);
                intent.putExtra("MULTI_FRAGMENT_CLASS_NAME",
                        BossNotifyCenterFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.back_image_view:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the cached sales data on every resume so the titles follow any change made while
        // the fragment was paused.
        salesBean = CommonUtils.getSalesBean(context);
        salesManagerInfo = CommonUtils.getSalesManagerInfo(context).getSalesManager();
        // Role 5 shows the manager's name in the workspace title; other roles show the boss name.
        // In both branches the guide layout ends up hidden whatever the stored hide flag says.
        if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
            if (null != salesManagerInfo) {
                if (null != this.titleTextView) {
                    this.titleTextView.setText(anotherData);
                }
                if (null != workspaceTitleTextView) {
                    workspaceTitleTextView.setText(salesManagerInfo.getName());
                }
                if (!PreferenceUtils.getBoolean(context, "hide_new_boss_seller_guide_" + app.getSalesId(), false)) {
                    if (guideLayout != null) {
                        guideLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (guideLayout != null) {
                        guideLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                guideLayout.setVisibility(View.GONE);
            }

        } else {
            if (null != salesBean) {
                if (null != this.titleTextView && salesBean.getBoss() != null) {
                    this.titleTextView.setText(anotherData);
                }
                if (null != workspaceTitleTextView && salesBean.getBoss() != null) {
                    workspaceTitleTextView.setText(salesBean.getBoss().getBossName());
                }
                if (!PreferenceUtils.getBoolean(context, "hide_new_boss_seller_guide_" + app.getSalesId(), false)) {
                    if (guideLayout != null) {
                        guideLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (guideLayout != null) {
                        guideLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                guideLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Handles no response and returns false for every event.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        return false;
    }

    /**
     * Reads the unread notification count for the current sales id from the local database cache;
     * the dot shows only when the count is above zero.
     */
    private void refreshUnreadFlag() {
        int count = PrivilegeCacheHelper.getUnreadNotifyCount(dbHelper, app.getSalesId());
        if (count > 0) {
            unreadFlagTextView.setVisibility(View.VISIBLE);
        } else {
            unreadFlagTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new dialog on each call with the fragment as the close button's listener, so the
     * close action is handled in onClick.
     */
    private void showCloseGuideDialog() {
        closeGuideDialog = new Dialog(context, R.style.full_DialogTheme);
        View closeGuideView = LayoutInflater.from(context).inflate(R.layout.new_seller_close_views, null);
        closeGuideView.findViewById(R.id.close_seller_introduce_tv).setOnClickListener(this);
        closeGuideDialog.setContentView(closeGuideView);
        closeGuideDialog.show();
    }

    /**
     * Reacts only to the notify-indicator action; exceptions are caught and printed so a failed
     * refresh does not propagate out of onReceive.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.fennonix.guide.update_notify_center_indicator".equals(intent.getAction())) {
                    refreshUnreadFlag();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called from onCreate and paired with unregisterStatusReceiver in onDestroy, which keeps
     * exactly one registration over the fragment's life.
     */
    private void registerStatusReceiver() {
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.update_notify_center_indicator");
        broadcastManager.registerReceiver(statusReceiver, filter);
    }

    private void unregisterStatusReceiver() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(statusReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops broadcasts from refreshing a dot in a view that is being
        // destroyed.
        super.onDestroy();
        unregisterStatusReceiver();
    }
}
