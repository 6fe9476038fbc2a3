/*
 * Base for HTTP-event fragments. After the parent's onCreate, it fills context, app, DAO session,
 * DAO master and image loader from the activity and singletons wherever the parent left them null.
 */
package com.brivinex.eke.activity.view.fragment;

import android.os.Bundle;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchFragment;

/**
 * fragment基类
 *
 */
public abstract class NpcBaseHttpEventDispatchFragment<T extends FennonixApp> extends BaseHttpEventDispatchFragment<T> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(this.context == null) {
            this.context = getActivity();
        }
        // app is resolved before daoSession and daoMaster because both are read from it. Fields
        // the parent already set are kept.
        if(this.app == null) {
            this.app = (T) GuideAppLike.getInstance();
        }
        if(this.daoSession == null) {
            this.daoSession = app.getDaoSession();
        }
        if(this.imageLoader == null) {
            this.imageLoader = ImageLoader.getInstance();
        }
        if(this.daoMaster == null) {
            this.daoMaster = app.getDaoMaster();
        }
    }
}
