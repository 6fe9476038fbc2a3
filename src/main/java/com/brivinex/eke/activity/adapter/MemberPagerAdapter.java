/*
 * Supplies the three pages of a member screen as fragments: customers, labels and chat records.
 * Tab titles come from TAB_TITLES in the same order as the cases in getItem. getCount is the
 * length of the title array, so adding a tab needs both a new title and a new case.
 */
package com.brivinex.eke.activity.adapter;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivinex.eke.activity.view.fragment.MemberChatRecordFragment;
import com.brivinex.eke.activity.view.fragment.MemberLabelFragment;
import com.brivinex.eke.activity.view.fragment.MemberListFragment;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;

public class MemberPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TAB_TITLES = { "客户", "标签", "聊天记录" };

    public MemberPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        BaseHttpEventDispatchMultiFragment fragment = null;
        // A position outside 0 to 2 matches no case, and the method returns null.
        switch (position) {
            case 0:
                fragment = MemberListFragment.newInstance();
                break;
            case 1:
                fragment = MemberLabelFragment.newInstance();
                break;
            case 2:
                fragment = MemberChatRecordFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_TITLES[position];
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
