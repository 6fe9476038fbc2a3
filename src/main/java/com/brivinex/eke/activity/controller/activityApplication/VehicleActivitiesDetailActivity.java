/*
 * Screen activity that gives its layout resource to a base title/HTTP-dispatch activity and
 * receives HTTP response events through EventBus. Its view, data and listener setup hooks and its
 * click handler are empty, so the screen does nothing beyond what the base class provides.
 */
package com.brivinex.eke.activity.controller.activityApplication;

import android.view.View;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VehicleActivitiesDetailActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike>implements View.OnClickListener{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vehicle_activities_detail;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage httpResponseEventMessage) {
        if (super.onReceiveHttpResponseEvent(httpResponseEventMessage)) {
            return true;
        }
        return true;
    }
}
