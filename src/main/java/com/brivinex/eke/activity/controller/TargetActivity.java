/*
 * Hosts AddMainTargetFragment through BaseOneActivity and passes HTTP response events unchanged to
 * the base class.
 */
package com.brivinex.eke.activity.controller;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.target.AddMainTargetFragment;
import com.fennonix.lib.manager.activity.BaseOneActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述:记录目标
 */

public class TargetActivity extends BaseOneActivity<GuideAppLike> {

    @Override
    protected Class getFragmentClass() {
        return AddMainTargetFragment.class;
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        return super.onReceiveHttpResponseEvent(msg);
    }
}
