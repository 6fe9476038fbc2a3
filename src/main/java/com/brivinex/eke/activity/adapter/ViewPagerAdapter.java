/*
 * Feeds a fixed list of views to a ViewPager. Each page's key object is the view itself, added to
 * the container when the pager creates the page and removed when the pager drops it, so
 * isViewFromObject compares by identity.
 */
package com.brivinex.eke.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter backed by a list of views.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // addView throws IllegalStateException if the view still has a parent, so a page must be
        // destroyed before it is instantiated again.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
