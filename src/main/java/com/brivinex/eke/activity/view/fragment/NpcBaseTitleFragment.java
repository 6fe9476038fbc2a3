/*
 * Titled-fragment base that backfills, in onCreate, any shared field the parent left null: context
 * from the host activity, app from the GuideAppLike singleton, and the DAO objects and image
 * loader from those.
 */
package com.brivinex.eke.activity.view.fragment;

import android.os.Bundle;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.view.fragment.BaseTitleFragment;

/**
 * fragment基类
 *
 */
public abstract class NpcBaseTitleFragment<T extends FennonixApp> extends BaseTitleFragment<T> {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(this.context == null) {
            this.context = getActivity();
        }
        // Order matters here: daoSession and daoMaster below dereference app, so app must be
        // filled first.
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
