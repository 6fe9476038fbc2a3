/*
 * Pages through product images with one ProductImageFragment per path. FragmentStatePagerAdapter
 * destroys pages far from the current one and keeps their saved state.
 */
package com.brivinex.eke.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brivinex.eke.activity.common.util.ImageThumbnailUtils;
import com.brivinex.eke.activity.controller.goods.ProductImageFragment;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class ProductImagePagerAdapter extends FragmentStatePagerAdapter {

    public ArrayList<String> imagePaths;

    public ProductImagePagerAdapter(FragmentManager fm, ArrayList<String> paths) {
        super(fm);
        imagePaths = paths;
    }

    @Override
    public int getCount() {
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public Fragment getItem(int position) {
        String path = imagePaths.get(position);
        if (!ImageThumbnailUtils.isHttpUrl(path)) {
            path = ImageDownloader.Scheme.FILE.wrap(path);
        }

        return ProductImageFragment.newInstance(path);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged rebuilds all pages after the
        // public imagePaths list is edited.
        return POSITION_NONE;
    }

}
