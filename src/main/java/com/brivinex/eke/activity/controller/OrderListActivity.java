/*
 * Hosts the order list screen in one of two modes chosen by the "status" extra. In external-call
 * mode it places ExtOrderFragment into a container when the "name" extra asks for it, hides the
 * tab labels and pager, and turns the title into a drop-down offering a switch to the user's own
 * orders in OrdersActivity. In normal mode it asks the server whether the external order tab may
 * be shown; the reply is posted through MessageHandler, which sets pageMode and only then builds
 * the ViewPager, so the pager has no adapter until that reply arrives. The tab labels and the
 * pager keep their selection in step in both directions.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.OrderPagerAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.orders.ExtOrderFragment;
import com.brivinex.eke.activity.controller.orders.NewOrderManagerFragment;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.fennonix.lib.manager.activity.BaseHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 訂單列表
 */

public class OrderListActivity extends BaseHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {
    /**
     * Message code used by the reply handler to tell MessageHandler the external tab check has
     * finished.
     */
    private static final int MSG_CHECK_EXT_ORDER = 0X03;

    private View titleLayout;

    private ImageView backImageView, searchImageView;

    private TextView titleTextView;

    private TextView historyOrderTextView, extOrderCodeTextView;

    private ViewPager orderListViewPager;

    private OrderPagerAdapter pagerAdapter;

    /**
     * Tab mode handed to OrderPagerAdapter: 1 when the server allows the external order tab,
     * otherwise 0; only MessageHandler sets it.
     */
    private int pageMode;

    private int orderType = 0;

    /**
     * Keyword from the "data" extra, forwarded to the search screen when not empty.
     */
    private String searchKeyword;

    private MaterialDialog loadingDialog;

    /**
     * True for external-call mode, read from the "status" extra; it decides both the layout shown
     * and whether the server is asked about the tab.
     */
    private boolean isExtMode;

    private MessageHandler messageHandler;

    private Set<String> orderIdSet = new HashSet<String>();
    private FragmentManager fragmentManager;
    private String fragmentName;
    /**
     * Forwarded unchanged to OrdersActivity when switching to the user's orders.
     */
    private int ordersViewType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void initData() {
        this.messageHandler = new MessageHandler(this);
        Intent intent = getIntent();

        // Each extra is read only when present, so missing ones keep their defaults: type 0, no
        // keyword, normal mode and view type 0.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            orderType = intent.getExtras().getInt("type");
        }

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
            searchKeyword = intent.getExtras().getString("data");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("status")) {
            isExtMode = intent.getExtras().getBoolean("status");  //是否外呼
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("orders_view_type")) {
            ordersViewType = intent.getExtras().getInt("orders_view_type");
        }
        if (intent != null && intent.getExtras() != null && intent.hasExtra("name")) {
            fragmentName = intent.getStringExtra("name");
        }

        // A fragment is placed only in external-call mode and only for the name ExtOrderFragment;
        // any other name leaves the container empty.
        if (isExtMode) {
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!TextUtils.isEmpty(fragmentName)) {
                switch (fragmentName) {
                    case "ExtOrderFragment":
                        transaction.replace(R.id.ext_order_fl, new ExtOrderFragment());
                        transaction.commit();
                        break;
                    default:
                        break;
                }
            }

        }

        PrivilegeHelper.applyUserPrivileges(mContext, orderIdSet);
    }

    @Override
    protected void findViews() {
        this.titleLayout = findViewById(R.id.title_rl);
        this.backImageView = (ImageView) findViewById(R.id.back_image_view);
        this.searchImageView = (ImageView) findViewById(R.id.search_image_view);
        this.titleTextView = (TextView) findViewById(R.id.title_text_view);
        this.historyOrderTextView = (TextView) findViewById(R.id.history_order_text_view);
        this.extOrderCodeTextView = (TextView) findViewById(R.id.ext_order_code_text_view);
        this.orderListViewPager = (ViewPager) findViewById(R.id.order_list_view_pager);
    }

    @Override
    protected void initViews() {
        backImageView.setOnClickListener(this);
        searchImageView.setOnClickListener(this);
        titleTextView.setOnClickListener(this);
        historyOrderTextView.setOnClickListener(this);
        extOrderCodeTextView.setOnClickListener(this);
        // The first label starts selected, matching the pager's first page.
        historyOrderTextView.setSelected(true);
        if (isExtMode) {
            historyOrderTextView.setVisibility(View.GONE);
            extOrderCodeTextView.setVisibility(View.GONE);
            orderListViewPager.setVisibility(View.GONE);
            titleTextView.setText(R.string.ext_order_code);
            updateTitleArrow(true);
        } else {
            // In normal mode the dialog stays up until the visibility reply arrives, and the pager
            // is built only after it.
            showLoadingDialog();
            requestExtOrderVisibility();
            // The title is hidden in normal mode, so the type drop-down can only be opened in
            // external-call mode.
            titleTextView.setVisibility(View.GONE);
        }

    }

    private void updateTitleArrow(boolean isDown) {
        // The down arrow marks the closed drop-down and the up arrow the open one.
        int id = isDown ? R.drawable.ic_arrow_drop_down_white : R.drawable.ic_arrow_drop_up_white;
        Drawable drawable = getResources().getDrawable(id);

        // setCompoundDrawables uses the drawable's bounds as given, so it is sized to its minimum
        // size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleTextView.setCompoundDrawables(null, null, drawable, null);
    }

    private void setupViewPager() {
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());

        int mode = pageMode;
        pagerAdapter.setTabMode(mode);
        orderListViewPager.setAdapter(pagerAdapter);
        // Page 0 selects the history label and any other page the external label, mirroring the
        // label clicks below.
        orderListViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    historyOrderTextView.setSelected(true);
                    extOrderCodeTextView.setSelected(false);
                } else {
                    historyOrderTextView.setSelected(false);
                    extOrderCodeTextView.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                hidenSoftInput();
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.title_text_view:
                showTypeSelectWindow();
                break;
            case R.id.history_order_text_view:
                orderListViewPager.setCurrentItem(0);
                break;
            case R.id.ext_order_code_text_view:
                orderListViewPager.setCurrentItem(1);
                break;

            case R.id.search_image_view:
                Intent intent = new Intent(OrderListActivity.this, OrderSearchActivity.class);
                // External mode always searches type 1; otherwise the current page index is
                // passed, so page 0 searches type 0 and page 1 type 1.
                if (isExtMode) {
                    intent.putExtra("type", 1);
                } else {
                    intent.putExtra("type", orderListViewPager.getCurrentItem());
                }

                if (!TextUtils.isEmpty(searchKeyword)) {
                    intent.putExtra("data", searchKeyword);
                }
                startActivity(intent);
                break;
        }
    }

    private void showTypeSelectWindow() {
        View popView = View.inflate(mContext, R.layout.new_order_manager_type_select_window, null);
        final PopupWindow popupWindow = new PopupWindow(popView);

        final TextView extOrderTextView = (TextView) popView.findViewById(R.id.ext_order_tv);

        // The external entry is marked as the current choice with its icon and highlight colour.
        popView.findViewById(R.id.ext_order_iv).setVisibility(View.VISIBLE);
        extOrderTextView.setTextColor(getResources().getColor(R.color.dominant_color));

        popView.findViewById(R.id.my_orders_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the user's orders opens OrdersActivity and also closes this screen.
                popupWindow.dismiss();
                // 打开我的订单
                openOrdersPage(0);
            }
        });
        popView.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Choosing the external entry only closes the window, since that list is the one already
        // shown.
        popView.findViewById(R.id.ext_order_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Any dismissal, by entry, shadow or outside touch, restores the down arrow.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateTitleArrow(true);
            }
        });

        // The arrow flips up before the window is shown, and the dismiss listener above flips it
        // back.
        updateTitleArrow(false);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On API 24 the window is placed by hand at the title bar's bottom edge instead of with
        // showAsDropDown; a bar at y 50 with height 120 puts the window's top at 170.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) { // Nougat (API 24)
            int locations[] = new int[2];
            titleLayout.getLocationInWindow(locations);
            popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
                    locations[1] + titleLayout.getHeight());
        } else {
            popupWindow.showAsDropDown(titleLayout);
        }
    }

    /**
     * Reuses a dialog that still exists; hideLoadingDialog clears the field, so the next call
     * builds a new one.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.loading_data)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();

    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void openOrdersPage(int tabType) {
        Intent intent = new Intent(mContext, OrdersActivity.class);
        // The target activity picks its fragment by this simple class name.
        intent.putExtra("name", NewOrderManagerFragment.class.getSimpleName());
        Bundle data = new Bundle();
        data.putInt("type", tabType);
        // The tab type travels in a Bundle and the view type as a direct extra; both end up in the
        // same intent extras.
        intent.putExtra("orders_view_type", ordersViewType);
        intent.putExtras(data);
        startActivity(intent);

        this.finish();
    }


    /**
     * 请求是否显示外呼订单
     */
    private void requestExtOrderVisibility() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", mApp.getToken());
        this.sendHttpRequest(param, OrderHttpAction.IS_SHOW_EXT_ORDER);
    }

    @Override
    public
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Only the external-tab visibility reply is handled here; every event is still passed to
        // the base class.
        if (OrderHttpAction.IS_SHOW_EXT_ORDER.equals(event.actionEnum)) {
            //是否显示外呼
            hideLoadingDialog();
            // An obtained message starts with arg1 0, so the tab stays hidden unless the reply
            // explicitly says isShow is true.
            Message msg = messageHandler.obtainMessage(MSG_CHECK_EXT_ORDER);

            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // A null body posts the message with arg1 0, so the pager is set up without the
                // external tab.
                if (event.obj == null) {
                    messageHandler.sendMessage(msg);
                    // Returning here skips the later send, so the message is posted just once.
                    return super.onReceiveHttpResponseEvent(event);
                }

                JSONObject jsonObject = JSONObject.parseObject(((String) event.obj));
                // A reply without an isShow key keeps arg1 at 0; a body of {"isShow":true} sets it
                // to 1 and enables the extra tab.
                if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("isShow")) {
                    boolean isShow = jsonObject.getBoolean("isShow");
                    msg.arg1 = isShow ? 1 : 0;
                }
            } else {
                // On failure the pager is still built, in mode 0, and an error toast is shown.
                msg.arg1 = 0;
                CommonUtils.showHttpResponseToast(mContext, event);
            }
            messageHandler.sendMessage(msg);
        }
        return super.onReceiveHttpResponseEvent(event);
    }

    /**
     * Built with no Looper argument, so it runs on the Looper of the thread that creates it in
     * initData; it holds the activity only through a weak reference.
     */
    private class MessageHandler extends Handler {
        private WeakReference<OrderListActivity> activityRef;

        public MessageHandler(OrderListActivity activity) {
            activityRef = new WeakReference<OrderListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final OrderListActivity activity = activityRef.get();
            switch (msg.what) {
                case MSG_CHECK_EXT_ORDER:
                    // arg1 1 shows the external tab label and selects mode 1; any other value
                    // selects mode 0 and leaves the label's visibility as it is.
                    if (msg.arg1 == 1) {
                        activity.extOrderCodeTextView.setVisibility(View.VISIBLE);
                        activity.pageMode = 1;
                    } else {
                        activity.pageMode = 0;
                    }
                    // This is the only place the pager is built, after pageMode has been set.
                    activity.setupViewPager();
                    break;
            }
        }
    }
}
