/*
 * Gives fragments a fixed setup order built on BaseOneMultiFragment. The view is inflated from
 * getLayoutResId when that id is positive, and then initViews and onViewInflated run. Once the
 * activity is created, initData and initListeners run, in that order.
 */
package com.brivinex.eke.activity.view.widget.onemulti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennonix.lib.manager.app.FennonixApp;

public abstract class BaseActivityFragment<T extends FennonixApp> extends BaseOneMultiFragment<T> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        int layoutId = getLayoutResId();
        // With an id of 0 or less nothing is inflated, and whatever the view field already holds
        // is returned.
        if (layoutId > 0) {
            view = inflater.inflate(layoutId, container, false);
        }
        // Views are looked up before onViewInflated runs, so subclasses can use the fields that
        // initViews sets.
        initViews();
        onViewInflated(inflater);
        return view;
    }

    /**
     * 布局资源ID
     */
    protected abstract int getLayoutResId();

    /**
     * 初始化Views
     */
    protected void initViews() {}

    /**
     * 视图加载完成
     */
    protected abstract void onViewInflated(LayoutInflater inflater);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data is loaded before listeners are attached, both after the view exists.
        initData();
        initListeners();
    }

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化Listeners
     */
    protected abstract void initListeners();
}
