/*
 * Hosts a tabbed category picker: a ViewPager with one page per entry of the title string array,
 * linked to a sliding tab strip. Page 0 is StoreCategoryListFragment and every later page is
 * AllCategoryListFragment. HTTP events are passed to the base class unchanged, and the back button
 * finishes the screen.
 */
package com.brivinex.eke.activity.controller.goods;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分类选择页面
 */

public class GoodsCategorySelectFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {

    /**
     * Loaded in initView before setupViewPager, because the pager adapter's page count and tab
     * titles read it.
     */
    private String[] titles = null;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private CategoryPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_category_select;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        titles = getResources().getStringArray(R.array.category_list_title);
        tabLayout = (SlidingTabLayout) findView(R.id.sliding_tabs);
        // This colorizer and the tab view ids below are replaced inside setupViewPager, so the
        // later values are the ones in place when the pager is attached.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabStripColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return Color.TRANSPARENT;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });

        tabLayout.setTabViewIds(R.layout.view_custom_tab_view, R.id.order_main_tab_content);
        viewPager = (ViewPager) findView(R.id.content_view_pager);

        setupViewPager();
        afterInitView();
    }

    @Override
    protected void initData() {
        titleTextView.setText(getResources().getString(R.string.goods_type_choice));
    }

    private void setupViewPager() {

        // Uses the child fragment manager so the page fragments are owned by this fragment, not by
        // the host activity.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabStripColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.dominant_color);
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });

        tabLayout.setTabViewIds(R.layout.normal_list_tab_view, R.id.order_tab_content);
        // Called last, after the adapter, colorizer and tab view ids are set, so the tabs are
        // built with those values.
        tabLayout.setViewPager(viewPager);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Adds no handling of its own; the override exists to carry the Subscribe annotation and
        // return whatever the base class returns.
        return super.onReceiveHttpResponseEvent(message);
    }


    /**
     * Inner, not static, because getCount and getPageTitle read the outer titles array.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Only position 0 gets the store list; with a three-entry title array, positions 1 and
            // 2 would both get an AllCategoryListFragment.
            return position == 0 ? new StoreCategoryListFragment() : new AllCategoryListFragment();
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
}
