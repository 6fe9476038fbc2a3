/*
 * Provides the two quick-billing tabs: position 0 bills with selected goods and position 1 bills
 * without goods. Each tab's title comes from the titles array.
 */
package com.brivinex.eke.activity.adapter;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivinex.eke.activity.controller.orders.QuickBillingNoGoods;
import com.brivinex.eke.activity.controller.orders.QuickBillingWithGoods;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;

public class QuickBillingPagerAdapter extends FragmentPagerAdapter {

    /**
     * The index matches the page position in getItem.
     */
    private String[] titles = {"选择商品", "不选商品，直接开单"};

    public QuickBillingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        NpcBaseHttpEventDispatchFragment fragment = null;

        // Positions other than 0 and 1 return null; getCount keeps the pager within that range.
        switch (position) {
            case 0:
                fragment = new QuickBillingWithGoods();
                break;

            case 1:
                fragment = new QuickBillingNoGoods();
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
