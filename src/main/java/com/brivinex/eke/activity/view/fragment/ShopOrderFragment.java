/*
 * Shows orders as swipeable tabs whose titles come from the main_tab_title string array, with a
 * sliding tab strip bound to a ViewPager. Each page is an OrderManagerContentFragment created with
 * an orderType and pickWay chosen from its tab position, and it is kept in the child fragment
 * manager.
 */
package com.brivinex.eke.activity.view.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.fennonix.lib.manager.view.fragment.BaseMultiFragment;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.Set;

public class ShopOrderFragment extends BaseMultiFragment<GuideAppLike>  {

    public static ShopOrderFragment newInstance() {
        return new ShopOrderFragment();
    }

    private String[] tabTitles = null;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;
    private int currentTab;
    private Set<String> loadedTabs =  new HashSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_manager;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // Titles are read before the adapter is created because getCount and getPageTitle read
        // this array.
        tabTitles = getResources().getStringArray(R.array.main_tab_title);
        slidingTabLayout = findView(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabStripColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return 0;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });
        slidingTabLayout.setTabViewIds(R.layout.order_type_tab_view, R.id.order_tab_content);
        viewPager =  findView(R.id.content_view_pager);
        pagerAdapter = new OrderPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        slidingTabLayout.setViewPager(viewPager);
    }

    public class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls this only when its fragment manager holds no page for the
            // position yet, so a tab's page is built once and reused after that.
            return createTabFragment(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }


    }

    /**
     * The defaults are orderType 2 and pickWay 0. Tab 0 gives (10, 0), tab 1 gives (2, 2), tab 2
     * gives (3, 0), and any later tab gives (0, 0).
     */
    private Fragment createTabFragment(int position) {
        int orderType = 2;
        int pickWay = 0;
        switch (position) {
            case 0:
                orderType = 10;
                break;
            case 1:
                pickWay = 2;
                break;
            case 2:
                orderType = 3;
                break;
            default:
                orderType = 0;
                break;
        }
        return OrderManagerContentFragment.newInstance(orderType, pickWay);
    }


    @Override
    protected void initListeners() {

    }
}
