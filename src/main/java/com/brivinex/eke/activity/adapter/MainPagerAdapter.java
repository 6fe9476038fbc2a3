/*
 * Serves five fixed home pages to a ViewPager, in this order by position: orders, market centre,
 * desk, sales store and store. FragmentPagerAdapter calls getItem only when a page's fragment is
 * not already in the FragmentManager, so each call creates a new fragment and keeps it in a field.
 * forwardActivityResult passes activity results on to the orders page.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.brivinex.eke.activity.view.fragment.HomePages.DeskPage.DeskPageFragment;
import com.brivinex.eke.activity.view.fragment.HomePages.MarketCenter.MarketCenterFragment;
import com.brivinex.eke.activity.view.fragment.HomePages.MyOrders.MyOrdersFragment;
import com.brivinex.eke.activity.view.fragment.HomePages.StoreInfo.StoreFragment;
import com.brivinex.eke.activity.view.fragment.SalesStoreFragment;
import com.fennonix.lib.manager.view.fragment.BaseMultiFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private DeskPageFragment deskFragment;
    private MyOrdersFragment ordersFragment;
    private SalesStoreFragment salesFragment;
    private MarketCenterFragment marketFragment;
    private StoreFragment storeFragment;

    @Override
    public Fragment getItem(int position) {
        BaseMultiFragment fragment = null;
        switch (position) {
            case 0:
                fragment = ordersFragment = new MyOrdersFragment();
                break;
            case 1:
                fragment = marketFragment = new MarketCenterFragment();
                break;
            case 2:
                fragment = deskFragment = new DeskPageFragment();
                break;
            case 3:
                fragment = salesFragment = new SalesStoreFragment();
                break;
            case 4:
                fragment = storeFragment = new StoreFragment();
            default:
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After recreation, the FragmentManager can return a restored fragment without calling
        // getItem. Re-reading position 0 here keeps ordersFragment pointing at the page actually
        // shown, which forwardActivityResult relies on.
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
            ordersFragment = (MyOrdersFragment) item;
        }
        return item;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public int getCount() {
        return 5;
    }

    public void forwardActivityResult(int requestCode, Intent data) {
        // Does nothing until the orders page has been created or restored.
        if (ordersFragment != null) {
            ordersFragment.dispatchActivityResult(requestCode, data);
        }
    }

}
