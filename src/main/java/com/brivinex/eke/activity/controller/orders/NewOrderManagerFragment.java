/*
 * Hosts two order lists in a non-swipeable pager: page 0 shows performance orders and page 1 shows
 * shop orders, switched by two header tabs whose text colour and indicator are toggled by hand.
 * onCreate reads the launching intent's extras and the user's privilege codes, and creates the
 * handler. initViews builds the pager and sends a request asking whether the external-order entry
 * should appear. The HTTP response arrives in onReceiveHttpResponseEvent, which posts a message to
 * ExtOrderHandler; the handler sets showExtOrder, and the title only opens the type-select popup
 * while that flag is 1. Popup entries start another activity and finish this one.
 */
package com.brivinex.eke.activity.controller.orders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.OrderListActivity;
import com.brivinex.eke.activity.controller.OrdersActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.fragment.PerformanceOrderFragment;
import com.brivinex.eke.activity.view.fragment.ShopOrderFragment;
import com.brivinex.eke.activity.view.widget.NoScrollViewPager;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseMultiFragment;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewOrderManagerFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {
    private static final String PAY_TIME_FROM_KEY = "payTimeFrom";
    private static final String PAY_TIME_TO_KEY = "payTimeTo";
    private static final String FUZZY_CODE_KEY="fuzzyCode";
    /**
     * Read from the "orders_view_type" extra and copied onto every intent this screen starts or
     * prepares.
     */
    private int ordersViewType;
    /**
     * Taken from the "data" extra and handed on as "data" when the search screen is opened.
     */
    private String searchData;
    /**
     * Set from the "time_type" extra and used only to derive timeFrom and timeTo in
     * parseIntentArguments.
     */
    private int timeType;
    private long timeFrom;
    private long timeTo;
    private ImageView backImageView;
    private String initialStatus;
    private View titleLinear,myOrderIndicator,storeOrderIndicator;
    private LinearLayout myOrderLayout, storeOrderLayout;
    private TextView myOrderText, storeOrderText;
    private NoScrollViewPager viewPager;
    private OrderPagerAdapter adapter;
    /**
     * Loaded in initViews before the adapter is attached, because the adapter's getCount and
     * getPageTitle read it.
     */
    private String[] titles = null;//标题
    private String searchKeyWords;

    private TextView titleTextView;
    private MaterialDialog loadingDialog;
    /**
     * From the "type" extra and 0 by default; the popup's my-orders entry relaunches only when
     * this is non-zero.
     */
    private int orderType = 0;
    private static final int MSG_CHECK_EXT_ORDER = 3;
    private int orderFlag=0;
    /**
     * Starts at 0 and becomes 1 only when the server answers isShow true, so the popup stays
     * disabled until that response arrives.
     */
    private int showExtOrder;
    private ExtOrderHandler handler;
    /**
     * -1 when no "status" extra is given; it selects the starting page only when it is above 0, so
     * both -1 and 0 leave page 0 selected.
     */
    private int initialStatusValue = -1;


    /**
     * Refilled in parseIntentArguments; holding "view_store_orders" makes search open with type 1
     * instead of 0.
     */
    private Set<String> privilegeCodes = new HashSet<>();

    /**
     * Maps pager position 0 to the performance-order list and 1 to the shop-order list; any other
     * position returns null.
     */
    private Fragment createFragment(int position) {
        BaseMultiFragment fragment=null;
        switch (position) {
            case 0:
                fragment=PerformanceOrderFragment.newInstance();
                break;
            case 1:
                fragment = ShopOrderFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it fills privilegeCodes and creates the handler that later HTTP
        // responses post to.
        parseIntentArguments();
        // clear the new-order indicator
        CommonUtils.saveBooleanAndBroadcast(context,app.getSalesId(),"new_order_index",
                false,"com.fennonix.guide.minus_my_new_indicator");
    }

    private void setupViewPager() {
        adapter = new OrderPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // For example, a status extra of 1 opens directly on the shop-order page.
        if (initialStatusValue > 0){
            viewPager.setCurrentItem(initialStatusValue);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_order_manager;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        // Must come before setupViewPager, which attaches the adapter whose page count is
        // titles.length.
        titles = getResources().getStringArray(R.array.order_type_title);
        myOrderLayout = findView(R.id.ll_my_order);
        storeOrderLayout = findView(R.id.ll_store_order);
        myOrderText = findView(R.id.tv_my_order);
        storeOrderText = findView(R.id.tv_store_order);
        myOrderIndicator = findView(R.id.v_show_1);
        storeOrderIndicator = findView(R.id.v_show_2);
        viewPager = findView(R.id.content_view_pager);
        titleLinear = findView(R.id.title_linear);
        setupViewPager();
        backImageView = findView(R.id.back_image_view);
        backImageView.setOnClickListener(this);
        findView(R.id.back_image_view).setOnClickListener(this);
        findView(R.id.search_image_view).setOnClickListener(this);
        titleTextView = findView(R.id.title_text_view);
        titleTextView.setText(getString(R.string.my_orders));
        // Starts with the drop-down arrow; ExtOrderHandler removes it if the server reports no
        // external orders.
        updateTitleArrow(true);
        titleTextView.setOnClickListener(this);
        storeOrderLayout.setOnClickListener(this);
        myOrderLayout.setOnClickListener(this);
        // Issued last, once titleTextView exists, because the response path may clear that view's
        // drawable.
        requestExtOrderShow();
    }

    @Override
    protected void initData() {
        // Highlights the my-order tab to match page 0, the pager's default selection.
        myOrderText.setTextColor(context.getResources().getColor(R.color.dominant_color));
        myOrderIndicator.setVisibility(View.VISIBLE);
        storeOrderText.setTextColor(Color.parseColor("#333333"));
        storeOrderIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_image_view:
                int type = 0;
                // Users with store-order privilege search with type 1; everyone else uses type 0.
                if (privilegeCodes.contains("view_store_orders")) {
                    type = 1;
                }
                // The search arguments are written onto the host activity's own intent, not onto a
                // new intent or the fragment's arguments.
                Intent intent = activity.getIntent();
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putString("data",searchData);
                intent.putExtra("orders_view_type", ordersViewType);
                intent.putExtras(bundle);
                OrderSearchFragment fragment = new OrderSearchFragment();
                startFragment(fragment);
                break;
            case R.id.back_image_view:
                activity.finish();
                break;
            case R.id.title_text_view:
                // Ignored until the server has confirmed external orders, so the title acts as a
                // plain label by default.
                if (showExtOrder==1) {
                    showTypeSelectWindow();
                }
                break;
            case R.id.ll_my_order:
                myOrderText.setTextColor(context.getResources().getColor(R.color.dominant_color));
                myOrderIndicator.setVisibility(View.VISIBLE);
                storeOrderText.setTextColor(Color.parseColor("#333333"));
                storeOrderIndicator.setVisibility(View.GONE);
                // The false argument switches pages without a scroll animation; the tab styling
                // above is set manually because the pager has no tab strip.
                viewPager.setCurrentItem(0,false);
                break;
            case R.id.ll_store_order:
                storeOrderText.setTextColor(context.getResources().getColor(R.color.dominant_color));
                storeOrderIndicator.setVisibility(View.VISIBLE);
                myOrderText.setTextColor(Color.parseColor("#333333"));
                myOrderIndicator.setVisibility(View.GONE);
                viewPager.setCurrentItem(1,false);
                break;
            default:
                break;
        }
    }

    /**
     * Each extra is read only when the intent and its extras exist and the key is present;
     * otherwise the field keeps its default.
     */
    protected void parseIntentArguments() {
        privilegeCodes.clear();
        PrivilegeHelper.applyUserPrivileges(context, privilegeCodes);
        Intent intent = activity.getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("type")) {
                orderType = intent.getExtras().getInt("type");
            }
        }
        if (intent != null && intent.getExtras() != null) {
            if(intent.getExtras().containsKey("data")){
                searchData = intent.getExtras().getString("data");
            }
        }
        if (intent != null && intent.getExtras() != null) {
            if(intent.getExtras().containsKey("search_key_words")){
                searchKeyWords = intent.getExtras().getString("search_key_words");
            }
        }
        if (intent != null && intent.getExtras() != null) {
            if(intent.getExtras().containsKey("status")){
                initialStatusValue = intent.getExtras().getInt("status");
            }
        }
        if (intent != null && intent.getExtras() != null) {
            if(intent.getExtras().containsKey("time_type")){
                timeType = intent.getExtras().getInt("time_type");
                // Values other than 1–3 leave timeFrom and timeTo at 0.
                switch (timeType) {
                    case 1://今天
                        // Range runs from midnight today up to the current moment.
                        timeFrom = DateUtils.getTodayStart();
                        timeTo = System.currentTimeMillis();
                        break;
                    case 2://昨天
                        // Covers exactly one day, from yesterday's midnight to today's midnight.
                        timeFrom = DateUtils.getYesterdayStart();
                        timeTo = DateUtils.getTodayStart();
                        break;
                    case 3://本月
                        // Runs from the first day of the month to today's midnight, so today's
                        // orders are excluded.
                        timeFrom = DateUtils.getMonthStart();
                        timeTo = DateUtils.getTodayStart();
                        break;
                }
            }
        }
        if (intent != null && intent.getExtras() != null) {
            if(intent.getExtras().containsKey("orders_view_type")){
                ordersViewType = intent.getExtras().getInt("orders_view_type");
            }
        }
        // Created here rather than in initViews so it exists before the ext-order request is sent.
        handler = new ExtOrderHandler(this);
    }

    /**
     * Each page's fragment comes from createFragment; the page count and titles come from the
     * titles string array.
     */
    public class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * true shows the drop-down arrow and false the drop-up arrow; bounds are set because
     * setCompoundDrawables draws nothing without them.
     */
    private void updateTitleArrow(boolean haveArrow) {
        int id = R.drawable.ic_arrow_drop_down_white;
        if (!haveArrow) {
            id = R.drawable.ic_arrow_drop_up_white;
        }
        Drawable drawable = this.getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        titleTextView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Builds a full-screen popup with a shadow area; tapping the shadow only dismisses it, while
     * the two entries navigate away.
     */
    private void showTypeSelectWindow() {
        View view = View.inflate(context, R.layout.new_order_manager_type_select_window, null);
        final PopupWindow popupWindow = new PopupWindow();
        ImageView myOrdersIv = (ImageView) view.findViewById(R.id.my_orders_iv);
        TextView myOrdersTv = (TextView) view.findViewById(R.id.my_orders_tv);
        if (showExtOrder==0){
            view.findViewById(R.id.ext_order_rl).setVisibility(View.GONE);
        }
        // The my-orders entry is always drawn as the selected one.
        myOrdersIv.setVisibility(View.VISIBLE);
        myOrdersTv.setTextColor(getResources().getColor(R.color.dominant_color));
        view.findViewById(R.id.my_orders_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // When orderType is already 0 this entry just closes the popup; otherwise
                // OrdersActivity is restarted with type 0.
                if (orderType != 0) {
                    openOrdersActivity(0);
                }
            }
        });
        view.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.ext_order_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Opens the external-order list with the current orderType and a true "status"
                // flag, then closes this screen.
                Intent intent = new Intent(context, OrderListActivity.class);
                intent.putExtra("name", ExtOrderFragment.class.getSimpleName());
                Bundle bundle = new Bundle();
                bundle.putInt("type", orderType);
                bundle.putBoolean("status",true);
                intent.putExtra("orders_view_type", ordersViewType);
                intent.putExtras(bundle);
                startActivity(intent);
                activity.finish();
            }
        });
        // Any dismissal, whether from an entry, the shadow, or an outside touch, restores the
        // drop-down arrow that was flipped at showing time.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateTitleArrow(true);
            }
        });
        updateTitleArrow(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        // On API level 24 exactly, the popup is placed by window coordinates: y is the title bar's
        // top plus its height, so a top of 50 and a height of 96 gives 146. This casts context to
        // Activity.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            titleLinear.getLocationInWindow(location);
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    0, location[1] + titleLinear.getHeight());
        } else {
            popupWindow.showAsDropDown(titleLinear);
        }
    }

    /**
     * Restarts the orders screen with the chosen type and the same view type, and finishes the
     * current one.
     */
    private void openOrdersActivity (int type) {
        Intent intent = new Intent(context, OrdersActivity.class);
        intent.putExtra("name", NewOrderManagerFragment.class.getSimpleName());
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtra("orders_view_type", ordersViewType);
        intent.putExtras(bundle);
        startActivity(intent);
        activity.finish();
    }


    @Override
    public void onBackPressed() {
        activity.finish();
    }

    /**
     * Builds the dialog lazily; dismissLoading clears the reference, so the next call builds a
     * fresh one.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .content(R.string.loading_data)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Holds the fragment only weakly, so a queued message does not keep it alive.
     */
    private class ExtOrderHandler extends Handler {
        private WeakReference<NewOrderManagerFragment> fragmentRef;

        public ExtOrderHandler(NewOrderManagerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewOrderManagerFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case MSG_CHECK_EXT_ORDER:
                    // arg1 is 1 only when the server said isShow true; every other value,
                    // including the default 0, disables the popup.
                    if (msg.arg1==1){
                        fragment.showExtOrder=1;
                    }else {
                        fragment.showExtOrder=0;
                    }
                    if (fragment.showExtOrder==0){
                        // With no external orders the title loses its arrow, since tapping it will
                        // do nothing.
                        fragment.titleTextView.setCompoundDrawables(null,null,null,null);
                    }
                    break;
            }
        }
    }
    /**
     * Sends only the user's token; the answer is matched by the IS_SHOW_EXT_ORDER action in
     * onReceiveHttpResponseEvent.
     */
    private void requestExtOrderShow(){
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendHttpRequest(params, OrderHttpAction.IS_SHOW_EXT_ORDER);
    }
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        dismissLoading();
        if (OrderHttpAction.IS_SHOW_EXT_ORDER.equals(message.actionEnum)) {
            dismissLoading();
            // A freshly obtained message has arg1 0, so a response without an "isShow" key ends up
            // hiding the option.
            Message msg = handler.obtainMessage(MSG_CHECK_EXT_ORDER);
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                if (message.obj == null) {
                    // An empty success body returns here without posting the message or calling
                    // the base class, so showExtOrder stays 0 and the arrow stays visible.
                    return true;
                }
                String responseString = (String) message.obj;
                JSONObject response = JSONObject.parseObject(responseString);
                if (response != null) {
                    if (!response.isEmpty() && response.containsKey("isShow")) {
                        boolean show = response.getBoolean("isShow");
                        msg.arg1= show ? 1 : 0;
                    }
                }
            } else {
                // On failure the option is hidden and the error is shown to the user as a toast.
                msg.arg1=0;
                CommonUtils.showHttpResponseToast(context, message);
            }
            handler.sendMessage(msg);
        }
        // All other actions, and completed ext-order checks, fall through to the base class's
        // dispatch.
        return super.onReceiveHttpResponseEvent(message);
    }
}
