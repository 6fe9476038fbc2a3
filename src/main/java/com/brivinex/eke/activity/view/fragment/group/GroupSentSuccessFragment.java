/*
 * Shows the confirmation screen after a group send, with the title centred and the back arrow
 * hidden. The continue button returns to the previous screen through goBack. The home button
 * closes every activity except SaleMainTabActivity, then sends a local broadcast asking the app to
 * switch to the chat page.
 */
package com.brivinex.eke.activity.view.fragment.group;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.fennonix.lib.manager.view.fragment.BaseTitleFragment;
import com.cyvemex.activity.R;

/**
 * group send success page
 */
public class GroupSentSuccessFragment extends BaseTitleFragment<GuideAppLike> {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_sent_success;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
    }

    @Override
    protected void initData() {
        titleTextView.setText(R.string.send_to_group_success);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        // A rule value of -1 equals RelativeLayout.TRUE, which turns centring on without anchoring
        // the title to a sibling view.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        titleTextView.setLayoutParams(params);
        backImageView.setVisibility(View.GONE);

        findViewById(R.id.continue_send_to_group_bt).setOnClickListener(this);
        findViewById(R.id.goto_home_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This case has no effect here because the back arrow is hidden in initData.
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.continue_send_to_group_bt:
                goBack();
                break;
            case R.id.goto_home_bt:
                // finish all activity beside the SaleMainTabActivity
                app.finishAllActivityBeside(SaleMainTabActivity.class.getSimpleName());
                // switch to the chat page
                Intent i = new Intent();
                // This local broadcast reaches only receivers in this app that registered for this
                // action string.
                i.setAction("action_switch_to_chat_message");
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                break;
            default:
                break;
        }
    }
}
