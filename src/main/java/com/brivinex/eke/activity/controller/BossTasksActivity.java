/*
 * Hosts one of three task screens, chosen by the "name" string extra, by replacing the window's
 * content view with a new fragment instance in initView. When more than one fragment is attached,
 * back presses go to the last visible fragment in the manager's list. Otherwise they fall through
 * to the default activity behaviour. HTTP response events arrive through EventBus on the posting
 * thread and are reported as not handled.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.tasks.BossAddOrEditTaskFragment;
import com.brivinex.eke.activity.controller.tasks.BossTaskCenterFragment;
import com.brivinex.eke.activity.controller.tasks.BossTaskRepeatTimeFragment;
import com.fennonix.lib.manager.activity.BaseHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseFragment;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BossTasksActivity extends BaseHttpEventDispatchActivity<GuideAppLike> {
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // to stays null when the extra is absent, and TextUtils.isEmpty treats null and an empty
        // string alike, so neither case adds a fragment.
        String to = null;
        if (intent.hasExtra("name")) {
            to = intent.getStringExtra("name");
        }
        // Kept in a field because onBackPressed reads it, so this assignment has to happen before
        // any back press.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!TextUtils.isEmpty(to)) {
            // A name that matches no case begins the transaction but never commits it, so nothing
            // is shown.
            switch (to) {
                case "BossTaskCenterFragment"://跳转到任务中心
                    // Replacing android.R.id.content puts the fragment straight into the window's
                    // root content container, so no layout resource is needed here.
                    transaction.replace(android.R.id.content, new BossTaskCenterFragment());
                    transaction.commit();
                    break;
                case "BossTaskRepeatTimeFragment"://跳转到重复设置
                    transaction.replace(android.R.id.content, new BossTaskRepeatTimeFragment());
                    transaction.commit();
                    break;
                case "BossAddOrEditTaskFragment"://跳转到添加或者修改任务
                    transaction.replace(android.R.id.content, new BossAddOrEditTaskFragment());
                    transaction.commit();
                    break;

            }
        }


    }

    @Override
    protected void initData() {

    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Returning false reports the event as not handled by this activity.
        return false;
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onBackPressed() {

        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            int size = fragments.size();
            // with more than one fragment, the topmost visible one handles the back press
            if (1 < size) {
                for (int i = size - 1; i >= 0; --i) {
                    // The cast assumes every attached fragment is a BaseFragment; any other type
                    // throws ClassCastException here.
                    BaseFragment fragment = (BaseFragment) fragments.get(i);
                    // Scanning from the end picks the most recently added fragment whose
                    // user-visible hint is true; if none is visible, the loop ends without
                    // returning and the back press is dropped.
                    if (fragment != null && fragment.getUserVisibleHint()) {
                        fragment.goBack();
                        return;
                    }
                }
            } else {
                // With a single fragment the default behaviour runs, which finishes the activity.
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
