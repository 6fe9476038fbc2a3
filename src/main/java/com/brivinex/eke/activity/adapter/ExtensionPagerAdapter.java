/*
 * Creates one ExtensionImageFragment per QR code URL, passing the URL and page index, in a
 * FragmentStatePagerAdapter. The page count follows the list size, and a null list gives zero
 * pages.
 */
package com.brivinex.eke.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brivinex.eke.activity.view.fragment.ExtensionApp.ExtensionImageFragment;

import java.util.ArrayList;

/**
 * 推广二维码分页：第 0 页为 Android 下载码，其余为 iOS 下载码。
 */
public class ExtensionPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> qrCodeUrls;

    public ExtensionPagerAdapter(FragmentManager fm, ArrayList<String> qrCodeUrls) {
        super(fm);
        this.qrCodeUrls = qrCodeUrls;
    }

    @Override
    public Fragment getItem(int position) {
        return ExtensionImageFragment.newInstance(qrCodeUrls.get(position), position);
    }

    @Override
    public int getCount() {
        return qrCodeUrls == null ? 0 : qrCodeUrls.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page 0 is titled "Android" and every later page "IOS", whatever its URL.
        return position == 0 ? "Android" : "IOS";
    }
}
