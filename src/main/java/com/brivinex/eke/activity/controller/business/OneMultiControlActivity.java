/*
 * Subscribes to HTTP response events on the posting thread and defers each one to the base
 * activity, adding no handling of its own.
 */
package com.brivinex.eke.activity.controller.business;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.fennonix.lib.manager.activity.BaseOneActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneMultiControlActivity extends BaseOneActivity<GuideAppLike> {

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        if (!super.onReceiveHttpResponseEvent(message)) {

        }
        // Reports true for every event, whatever the base returned.
        return true;
    }
}
