package com.brivinex.eke.activity.view.widget.vpi;

/**
 * 为每页提供图标的 PagerAdapter 需实现本接口, 供 {@link IconWithTextPageIndicator} 使用
 */
public interface IconAdapter {
    /**
     * @return 第 index 页的图标资源
     */
    int getIconResId(int index);
}
