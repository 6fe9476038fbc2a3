/*
 * Hosts the phone-number coupon input fragment as the single content of a one-fragment base
 * activity. It re-declares the event-bus subscriber so that HTTP responses are handled entirely by
 * the base class's handler.
 */
package com.brivinex.eke.activity.controller;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.CouponOfPhoneInputFragment;
import com.fennonix.lib.manager.activity.BaseOneActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponWriteActivity extends BaseOneActivity<GuideAppLike> {
    @Override
    protected Class getFragmentClass() {
        return CouponOfPhoneInputFragment.class;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        return super.onReceiveHttpResponseEvent(eventMessage);
    }
}
