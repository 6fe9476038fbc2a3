/*
 * Pages a ViewPager through a fixed list of ready-made views: instantiateItem adds the view for a
 * position and returns that view as its key, and destroyItem removes it again.
 */
package com.brivinex.eke.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    private LinearLayout.LayoutParams layoutParams;
    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
        // Full width and a height of 100 pixels, centred; the same params object is used for every
        // page.
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                100);
        layoutParams.gravity = Gravity.CENTER;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // The default result is POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild pages
        // that already exist.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), layoutParams);
        return views.get(position);
    }
}
