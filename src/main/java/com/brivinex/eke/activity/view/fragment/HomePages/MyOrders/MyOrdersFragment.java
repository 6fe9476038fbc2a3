/*
 * Shows a five-tab orders screen: each tab row (text plus underline view) is wired to this
 * fragment's click handler, which restyles the tabs and jumps a NoScrollViewPager to the matching
 * page without animation. OrderPagerAdapter creates the five child fragments and keeps references
 * to them in this fragment's fields, so later calls such as refreshPage and dispatchActivityResult
 * can reach them. On the four non-dispatch tabs the title can open a full-screen popup that
 * toggles orderType between 0 and 1. Each toggle is written to preferences under "selectStoreTupe"
 * and reloads the current page's list. initViews must run before the pager is usable, because
 * getCount reads the titles array loaded there.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.MyOrders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.HomePage.MessageNotify.MessageNotifyActivity;
import com.brivinex.eke.activity.controller.HomePage.UserCenter.SalesNewCenterActivity;
import com.brivinex.eke.activity.view.widget.NoScrollViewPager;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.view.fragment.BaseMultiFragment;
import com.cyvemex.activity.R;

public class MyOrdersFragment extends BaseMultiFragment<GuideAppLike> implements View.OnClickListener {
    private View dispatchOrdersIndicator, microShopOrdersIndicator, installmentOrdersIndicator, fullOrdersIndicator, peripheralOrdersIndicator;
    private LinearLayout dispatchOrdersLayout, microShopOrdersLayout, installmentOrdersLayout, fullOrdersLayout, peripheralOrdersLayout;
    private TextView dispatchOrdersText, microShopOrdersText, installmentOrdersText, fullOrdersText, peripheralOrdersText;

    private NoScrollViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;
    private String[] titles;

    private ImageView userCenterImage, newsImage; // toolbar 用户中心
    private TextView titleTextView;

    private OrderAssignFragment orderAssignFragment;
    private MicroShopFragment microShopFragment;
    private InstallmentOrderListFragment installmentOrderListFragment;
    private PeripheryOrderFragment peripheryOrderFragment;
    private FullOrderFragment fullOrderFragment;

    /**
     * Page to open once the adapter is attached; only values above 0 move the pager, since page 0
     * is already the default.
     */
    private int pendingPage = -1;

    /**
     * Public so a caller can set it before initData runs, which writes it to the "selectStoreTupe"
     * preference.
     */
    public int orderType = 0; // 0：我的订单；1：ext_order_code
    /**
     * Tab position minus one: -1 for the dispatch tab, 0 to 3 for pager pages 1 to 4. refreshPage
     * uses this value as its switch key.
     */
    private int selectedOrderType = -1;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_orders_page;
    }

    @Override
    protected void initData() {
        // Stores the starting order type under the same preference key the popup later updates.
        PreferenceUtils.putInt(context, "selectStoreTupe", orderType);
    }

    /**
     * 设置viewpager
     */
    private void setupViewPager() {
        // The adapter is built on the fragment manager from getFragmentManager(), and pages are
        // added to viewPager through it.
        FragmentManager fragmentManager = getFragmentManager();
        pagerAdapter = new OrderPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        // With pendingPage left at -1 the pager stays on page 0, the dispatch page; for example, a
        // pendingPage of 3 would open the full orders page.
        if (pendingPage > 0) {
            viewPager.setCurrentItem(pendingPage);
        }
    }

    @Override
    protected void initViews() {
        // Loaded before setupViewPager because OrderPagerAdapter.getCount and getPageTitle read
        // this array.
        titles = getResources().getStringArray(R.array.fragment_my_orders_title);

        dispatchOrdersLayout = (LinearLayout) findView(R.id.dispatch_orders_ll);
        microShopOrdersLayout = (LinearLayout) findView(R.id.micro_shop_orders_ll);
        installmentOrdersLayout = (LinearLayout) findView(R.id.installment_orders_ll);
        fullOrdersLayout = (LinearLayout) findView(R.id.full_orders_ll);
        peripheralOrdersLayout = (LinearLayout) findView(R.id.peripheral_orders_ll);

        dispatchOrdersText = (TextView) findView(R.id.dispatch_orders_tv);
        microShopOrdersText = (TextView) findView(R.id.micro_shop_orders_tv);
        installmentOrdersText = (TextView) findView(R.id.installment_orders_tv);
        fullOrdersText = (TextView) findView(R.id.full_orders_tv);
        peripheralOrdersText = (TextView) findView(R.id.peripheral_orders_tv);

        dispatchOrdersIndicator = findView(R.id.dispatch_orders_view);
        microShopOrdersIndicator = findView(R.id.micro_shop_orders_view);
        installmentOrdersIndicator = findView(R.id.installment_orders_view);
        fullOrdersIndicator = findView(R.id.full_orders_view);
        peripheralOrdersIndicator = findView(R.id.peripheral_orders_view);

        viewPager = (NoScrollViewPager) findView(R.id.content_view_pager);
        setupViewPager();

        // The title starts as plain text; it only gets an arrow and this fragment as click
        // listener once a non-dispatch tab is chosen and CommonUtils.canSwitchOrderType allows it.
        titleTextView = (TextView) findView(R.id.title_text_view);
        titleTextView.setText(getString(R.string.my_orders));

        userCenterImage = (ImageView) findView(R.id.user_center_img);
        newsImage = (ImageView) findView(R.id.news_img);
        userCenterImage.setOnClickListener(this);
        newsImage.setOnClickListener(this);

        dispatchOrdersLayout.setOnClickListener(this);
        microShopOrdersLayout.setOnClickListener(this);
        installmentOrdersLayout.setOnClickListener(this);
        fullOrdersLayout.setOnClickListener(this);
        peripheralOrdersLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Marks the dispatch tab as selected at start, matching page 0 of the pager.
        dispatchOrdersText.setTextColor(getResources().getColor(R.color.white));
        dispatchOrdersIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only reachable after a non-dispatch tab has registered this fragment as the title's
            // click listener.
            case R.id.title_text_view:
                showTypeSelectWindow();
                break;

            case R.id.user_center_img: // 用户中心
                Intent userCenterIntent = new Intent(context, SalesNewCenterActivity.class);
                startActivity(userCenterIntent);
                break;

            case R.id.news_img: // 消息中心
                Intent notifyManageIntent = new Intent(context, MessageNotifyActivity.class);
                startActivity(notifyManageIntent);
                break;

            case R.id.dispatch_orders_ll:
                // The dispatch page has no order type, so -1 makes any later refreshPage call fall
                // to its default case.
                selectedOrderType = -1;
                if (CommonUtils.canSwitchOrderType(context)) {
                    titleTextView.setText(getString(R.string.my_orders));
                    // Removes the arrow and disables the title, so the type popup cannot open
                    // while dispatch orders are shown.
                    titleTextView.setCompoundDrawables(null, null, null, null);
                    titleTextView.setEnabled(false);
                }
                resetTabs();
                dispatchOrdersText.setTextColor(getResources().getColor(R.color.white));
                dispatchOrdersIndicator.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0, false);
                break;

            case R.id.micro_shop_orders_ll:
                selectedOrderType = 0;
                if (CommonUtils.canSwitchOrderType(context)) {
                    // When orderType is 0 the title is left unchanged; it normally still reads
                    // my_orders from initViews, the dispatch tab or the popup.
                    if (orderType == 1) {
                        titleTextView.setText(getString(R.string.ext_order_code));
                    }
                    // true draws the down arrow, the closed state of the type popup.
                    updateTitleArrow(true);
                    titleTextView.setEnabled(true);
                    titleTextView.setOnClickListener(this);
                }
                // resetTabs greys every tab first, so exactly one tab ends up white with its
                // underline showing.
                resetTabs();
                microShopOrdersText.setTextColor(getResources().getColor(R.color.white));
                microShopOrdersIndicator.setVisibility(View.VISIBLE);
                // false switches pages without the swipe animation.
                viewPager.setCurrentItem(1, false);
                break;

            case R.id.installment_orders_ll:
                selectedOrderType = 1;
                if (CommonUtils.canSwitchOrderType(context)) {
                    if (orderType == 1) {
                        titleTextView.setText(getString(R.string.ext_order_code));
                    }
                    updateTitleArrow(true);
                    titleTextView.setEnabled(true);
                    titleTextView.setOnClickListener(this);
                }
                resetTabs();
                installmentOrdersText.setTextColor(getResources().getColor(R.color.white));
                installmentOrdersIndicator.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(2, false);
                break;

            case R.id.full_orders_ll:
                selectedOrderType = 2;
                if (CommonUtils.canSwitchOrderType(context)) {
                    if (orderType == 1) {
                        titleTextView.setText(getString(R.string.ext_order_code));
                    }
                    updateTitleArrow(true);
                    titleTextView.setEnabled(true);
                    titleTextView.setOnClickListener(this);
                }
                resetTabs();
                fullOrdersText.setTextColor(getResources().getColor(R.color.white));
                fullOrdersIndicator.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(3, false);
                break;

            case R.id.peripheral_orders_ll:
                selectedOrderType = 3;
                if (CommonUtils.canSwitchOrderType(context)) {
                    if (orderType == 1) {
                        titleTextView.setText(getString(R.string.ext_order_code));
                    }
                    updateTitleArrow(true);
                    titleTextView.setEnabled(true);
                    titleTextView.setOnClickListener(this);
                }
                resetTabs();
                peripheralOrdersText.setTextColor(getResources().getColor(R.color.white));
                peripheralOrdersIndicator.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(4, false);
                break;
        }
    }

    /**
     * 切换选项之前先重置为默认样式
     * */
    private void resetTabs() {
        // Every tab goes back to the white_disable colour with its underline hidden; callers then
        // highlight the chosen tab.
        dispatchOrdersText.setTextColor(getResources().getColor(R.color.white_disable));
        microShopOrdersText.setTextColor(getResources().getColor(R.color.white_disable));
        installmentOrdersText.setTextColor(getResources().getColor(R.color.white_disable));
        fullOrdersText.setTextColor(getResources().getColor(R.color.white_disable));
        peripheralOrdersText.setTextColor(getResources().getColor(R.color.white_disable));

        dispatchOrdersIndicator.setVisibility(View.GONE);
        microShopOrdersIndicator.setVisibility(View.GONE);
        installmentOrdersIndicator.setVisibility(View.GONE);
        fullOrdersIndicator.setVisibility(View.GONE);
        peripheralOrdersIndicator.setVisibility(View.GONE);
    }

    /**
     * 根据不同的使用场景更新TitleTextView
     * @param isDown 是否需要向下箭头
     * */
    private void updateTitleArrow(boolean isDown) {
        // The name says left, but setCompoundDrawables receives it in the right slot, so the arrow
        // appears after the title text.
        Drawable leftDrawable;
        if (!isDown) {
            leftDrawable = getResources().getDrawable(R.drawable.ic_arrow_drop_up_white);
        } else {
            leftDrawable = getResources().getDrawable(R.drawable.ic_arrow_drop_down_white);
        }
        // setCompoundDrawables draws nothing unless bounds are set, so the bounds are set to the
        // drawable's minimum size.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        titleTextView.setCompoundDrawables(null, null, leftDrawable, null);
    }

    /**
     * 弹出订单类型选择窗口
     */
    private void showTypeSelectWindow() {
        View view = View.inflate(context, R.layout.new_order_manager_type_select_window, null);
        final PopupWindow popupWindow = new PopupWindow();
        final ImageView mMyOrdersIv = (ImageView) view.findViewById(R.id.my_orders_iv);
        final TextView mMyOrdersTv = (TextView) view.findViewById(R.id.my_orders_tv);
        final ImageView mExtOrderIv = (ImageView) view.findViewById(R.id.ext_order_iv);
        final TextView mExtOrderTv = (TextView) view.findViewById(R.id.ext_order_tv);
        // Highlights whichever of the two rows matches the current orderType: check icon visible
        // and dominant_color text; the other row gets a hidden icon and black_a text.
        if (orderType == 0) {
            mMyOrdersIv.setVisibility(View.VISIBLE);
            mMyOrdersTv.setTextColor(getResources().getColor(R.color.dominant_color));
            mExtOrderIv.setVisibility(View.GONE);
            mExtOrderTv.setTextColor(getResources().getColor(R.color.black_a));
        } else {
            mMyOrdersIv.setVisibility(View.GONE);
            mMyOrdersTv.setTextColor(getResources().getColor(R.color.black_a));
            mExtOrderIv.setVisibility(View.VISIBLE);
            mExtOrderTv.setTextColor(getResources().getColor(R.color.dominant_color));
        }
        view.findViewById(R.id.my_orders_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the type already active only closes the popup; a real change updates
                // the title, saves the value and reloads the list of the current page.
                if (orderType == 1) {
                    titleTextView.setText(getString(R.string.my_orders));
                    orderType = 0;
                    PreferenceUtils.putInt(context, "selectStoreTupe", orderType);
                    // selectedOrderType is the tab position minus one, so for example on the full
                    // orders tab (page 3) it is 2 and refreshes fullOrderFragment.
                    pagerAdapter.refreshPage(selectedOrderType);
                }
                popupWindow.dismiss();
            }
        });
        // The shadow view fills the area outside the menu, so a tap there closes the popup without
        // changing the type.
        view.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.ext_order_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderType == 0) {
                    titleTextView.setText(getString(R.string.ext_order_code));
                    orderType = 1;
                    PreferenceUtils.putInt(context, "selectStoreTupe", orderType);
                    pagerAdapter.refreshPage(selectedOrderType);
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing the popup (row tap, shadow tap, outside touch) puts the
                // arrow back to pointing down.
                updateTitleArrow(true);
            }
        });
        // The up arrow is shown while the popup is open.
        updateTitleArrow(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        // Focusable and outside-touchable together let back presses and outside touches dismiss
        // the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        // 显示PopupWindow
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            titleTextView.getLocationInWindow(location);
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1]+ titleTextView.getHeight());
        } else {
            // Other API levels anchor the popup directly below the title view.
            popupWindow.showAsDropDown(titleTextView);
        }
    }

    /**
     * 创建Fragment
     */
    private Fragment createPageFragment(int position) {
        // Besides returning the new page, each case stores it in its field so refreshPage and
        // dispatchActivityResult can reach it; a position outside 0 to 4 returns null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                orderAssignFragment = new OrderAssignFragment();
                fragment = orderAssignFragment;
                break;
            case 1:
                microShopFragment = MicroShopFragment.newInstance();
                fragment = microShopFragment;
                break;
            case 2:
                installmentOrderListFragment = InstallmentOrderListFragment.newInstance();
                fragment = installmentOrderListFragment;
                break;
            case 3:
                fullOrderFragment = FullOrderFragment.newInstance();
                fragment = fullOrderFragment;
                break;
            case 4:
                peripheryOrderFragment = PeripheryOrderFragment.newInstance();
                fragment = peripheryOrderFragment;
                break;
        }
        return fragment;
    }

    /**
     * 用于dispatch指派订单页面的回调数据
     */
    public void dispatchActivityResult(int requestCode,
                                       Intent data) {
        // Stays null until the dispatch page has been created or restored, in which case the
        // result is dropped.
        if (orderAssignFragment != null) {
            // Calls the two-argument onActivityResult of OrderAssignFragment; no result code is
            // passed along.
            orderAssignFragment.onActivityResult(requestCode, data);
        }
    }

    public class OrderPagerAdapter extends FragmentPagerAdapter {
        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createPageFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may hand back a fragment it finds in the FragmentManager
            // instead of calling getItem. Reassigning the fields here keeps them pointing at the
            // fragments actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    orderAssignFragment = (OrderAssignFragment) fragment;
                    break;
                case 1:
                    microShopFragment = (MicroShopFragment) fragment;
                    break;
                case 2:
                    installmentOrderListFragment = (InstallmentOrderListFragment) fragment;
                    break;
                case 3:
                    fullOrderFragment = (FullOrderFragment) fragment;
                    break;
                case 4:
                    peripheryOrderFragment = (PeripheryOrderFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count comes from the title array, so it must match the five positions
            // handled by createPageFragment and instantiateItem.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Expects selectedOrderType, not a pager index: 0 to 3 map to pages 1 to 4. The dispatch
         * value -1 hits the default case and nothing reloads. A page that was never created leaves
         * its field null and is skipped.
         */
        public void refreshPage(int position) {
            switch (position) {
                case 0:
                    if (microShopFragment != null) {
                        microShopFragment.reloadOrders();
                    }
                    break;

                case 1:
                    if (installmentOrderListFragment != null) {
                        installmentOrderListFragment.reloadOrders();
                    }
                    break;

                case 2:
                    if (fullOrderFragment != null) {
                        fullOrderFragment.reloadOrders();
                    }
                    break;

                case 3:
                    if (peripheryOrderFragment != null) {
                        // The peripheral page reloads through refreshFirstPage, while the other
                        // three use reloadOrders.
                        peripheryOrderFragment.refreshFirstPage();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
