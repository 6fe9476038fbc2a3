/*
 * Hosts the group-notice flow with NoticeViewerFragment as its starting fragment. Once the base
 * class has declined an event, it forwards the result of publishing a notice back through
 * onActivityResult.
 */
package com.brivinex.eke.activity.controller.business;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.BossHttpAction;
import com.brivinex.eke.activity.view.fragment.GroupNotice.NoticeViewerFragment;
import com.brivinex.eke.activity.view.widget.onemulti.activity.BaseOneMultiActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupNoticeControlActivity extends BaseOneMultiActivity<GuideAppLike> {
    @Override
    protected Class getFragmentClass() {
        return NoticeViewerFragment.class;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Only responses the base handler returns false for are examined here.
        // PUBLISH_GROUP_NOTICE is the sole action handled, and the method returns true whatever
        // the action.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (BossHttpAction.PUBLISH_GROUP_NOTICE.equals(message.actionEnum)) {
                onActivityResult(message);
            }
        }
        return true;
    }
}
