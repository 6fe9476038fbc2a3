/*
 * Implementations are themselves page-change listeners, so a ViewPager can report page events
 * straight to the indicator.
 */
package com.brivinex.eke.activity.view.widget;

import android.support.v4.view.ViewPager;

public interface PagerIndicator extends ViewPager.OnPageChangeListener{

    void reset();

    void bindPager(ViewPager viewPager, int count);

    void setCurrentItem(int index);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void setViewPager(ViewPager viewPager);
}
