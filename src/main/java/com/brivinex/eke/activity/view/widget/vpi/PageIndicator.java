package com.brivinex.eke.activity.view.widget.vpi;

import android.support.v4.view.ViewPager;

/**
 * 与 ViewPager 联动的页面指示器
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 绑定 ViewPager
     */
    void setViewPager(ViewPager view);

    /**
     * 绑定 ViewPager 并定位到 initialPosition
     */
    void bindViewPager(ViewPager view, int initialPosition);

    /**
     * 适配器数据变化后刷新指示器
     */
    void refresh();

    /**
     * 切换 ViewPager 的当前页并更新指示器
     */
    void setCurrentItem(int item);

    /**
     * 指示器会占用 ViewPager 的页面监听, 需要页面事件时在这里设置
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
