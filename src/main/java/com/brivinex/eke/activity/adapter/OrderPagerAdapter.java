/*
 * Supplies fragments to an order-tab ViewPager: position 0 is a HistoryOrderFragment and position
 * 1 is an ExtOrderFragment. tabMode 1 exposes both tabs, and any other value, including the
 * default 0, exposes only the first. setTabMode should be called before the pager reads getCount,
 * or followed by notifyDataSetChanged.
 */
package com.brivinex.eke.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivinex.eke.activity.controller.orders.ExtOrderFragment;
import com.brivinex.eke.activity.controller.orders.HistoryOrderFragment;

public class OrderPagerAdapter extends FragmentPagerAdapter {

    private int tabMode;

    public OrderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTabMode(int tabMode) {
        this.tabMode = tabMode;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 and 1 would return null, but getCount never allows them.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = HistoryOrderFragment.newInstance();
                break;
            case 1:
                fragment = ExtOrderFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabMode == 1 ? 2 : 1;
    }
}
