/*
 * Supplies the fragments for a performance screen's pager. The first page depends on whether the
 * context belongs to a store manager: store targets for managers, sales targets otherwise. The
 * second page is a rank list. Titles come from a fixed array indexed by position.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.view.fragment.HomePages.SalesPage.PerformanceRankListFragment;
import com.brivinex.eke.activity.view.fragment.SalesTargetFragment;
import com.brivinex.eke.activity.view.fragment.StoreMemberFragment;
import com.brivinex.eke.activity.view.fragment.StoreTargetFragment;

public class PerformancePagerAdapter extends FragmentPagerAdapter{
    private static final String[] pageTitles = {"业绩指标","龙虎榜","店铺群"};
    private boolean storeMode = false;
    public PerformancePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // Decided only here, so a change of role takes effect only with a new adapter.
        this.storeMode = CommonUtils.isStoreManager(context);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (storeMode) {
                    fragment = new StoreTargetFragment();
                } else {
                    fragment = new SalesTargetFragment();
                }
                break;
            case 1:
                fragment = new PerformanceRankListFragment();
                break;
            case 2:
                // Unlike the other pages, this one comes from a static factory rather than a new
                // instance.
                fragment = StoreMemberFragment.getInstance();
                break;

            // Any other position yields null.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Reports two pages, so the pager asks getItem and getPageTitle only for positions 0 and
        // 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    /**
     * Ignores attempts to unregister a null observer.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

}
