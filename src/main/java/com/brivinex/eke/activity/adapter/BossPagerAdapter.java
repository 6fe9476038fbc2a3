/*
 * Supplies the two pages of a ViewPager: position 0 creates a new BossWorkSpaceFragment and
 * position 1 a new BossSettingsFragment, and each new instance is also kept in its field. getCount
 * fixes the page count at 2, so the pager never requests a position that would reach the default
 * branch and return null.
 */
package com.brivinex.eke.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivinex.eke.activity.view.fragment.BossSettingsFragment;
import com.brivinex.eke.activity.view.fragment.BossWorkSpaceFragment;

/**
 * 老板首页的两个标签页：0 工作台，1 我的（设置）。
 */
public class BossPagerAdapter extends FragmentPagerAdapter {

    private BossWorkSpaceFragment workSpaceFragment;
    private BossSettingsFragment settingsFragment;

    public BossPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = workSpaceFragment = new BossWorkSpaceFragment();
                break;
            case 1:
                fragment = settingsFragment = new BossSettingsFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
