/*
 * Hosts one sales-task screen, chosen by the "name" string extra, by placing it directly into
 * android.R.id.content, and forwards the back key to the visible fragment. The FragmentManager
 * that initView saves is what onBackPressed inspects. Back handling covers two fragment kinds:
 * BaseFragment through goBack and WebViewFragment through handleBack. The HTTP event hook is
 * subscribed but handles nothing and always returns false.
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
import com.brivinex.eke.activity.controller.tasks.SaleOverTimeTaskListFragment;
import com.brivinex.eke.activity.controller.tasks.SaleTaskCenterFragment;
import com.brivinex.eke.activity.controller.tasks.SaleTaskPictureUploadFragment;
import com.brivinex.eke.activity.controller.tasks.TaskWebViewFragment;
import com.fennonix.lib.manager.activity.BaseHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseFragment;
import com.fennonix.lib.manager.view.wbcontainer.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SaleTasksActivity extends BaseHttpEventDispatchActivity<GuideAppLike> {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before the base onCreate, because window features must be set before any
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        // Zero means no layout of its own; the chosen fragment supplies all content.
        return 0;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        String findFragmentName = null;
        if (intent.hasExtra("name")) {
            findFragmentName = intent.getStringExtra("name");
        }

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Without a non-empty "name", or with an unknown one, no fragment is added and the
        // transaction is never committed.
        if (!TextUtils.isEmpty(findFragmentName)) {
            switch (findFragmentName) {
                case "SaleTaskPictureUploadFragment":
                    SaleTaskPictureUploadFragment saleTaskPictureUploadFragment = new SaleTaskPictureUploadFragment();
                    transaction.replace(android.R.id.content, saleTaskPictureUploadFragment);
                    transaction.commit();
                    break;

                case "SaleTaskCenterFragment":
                    SaleTaskCenterFragment saleTaskCenterFragment = new SaleTaskCenterFragment();
                    transaction.replace(android.R.id.content, saleTaskCenterFragment);
                    transaction.commit();
                    break;

                case "SaleOverTimeTaskListFragment":
                    SaleOverTimeTaskListFragment saleOverTimeTaskListFragment = new SaleOverTimeTaskListFragment();
                    transaction.replace(android.R.id.content, saleOverTimeTaskListFragment);
                    transaction.commit();
                    break;
                case "TaskWebViewFragment":
                    // The three strings are passed, in this order, as the list argument of
                    // TaskWebViewFragment.newInstance.
                    ArrayList<String> keys = new ArrayList<>();
                    keys.add("https://mall.shop.example");
                    keys.add("guide.example");
                    keys.add("partner.example");
                    transaction.replace(android.R.id.content, TaskWebViewFragment.newInstance(keys));
                    transaction.commit();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            int fragmentCount = fragments.size();
            // More than one fragment means back is delegated to a fragment; one fragment or none
            // falls through to the default back.
            if (1 < fragmentCount) {
                // Scans from newest to oldest and stops at the first fragment of a known kind
                // whose visible hint is true.
                for (int i = fragmentCount - 1; i >= 0; i--) {
                    Fragment currentFragmentObject = fragments.get(i);
                    if (currentFragmentObject instanceof BaseFragment) {
                        BaseFragment currentFragment = (BaseFragment) currentFragmentObject;
                        if (currentFragment.getUserVisibleHint()) {
                            currentFragment.goBack();
                            break;
                        }
                    } else if (currentFragmentObject instanceof WebViewFragment) {
                        WebViewFragment webViewFragment = (WebViewFragment) currentFragmentObject;
                        if (webViewFragment.getUserVisibleHint()) {
                            webViewFragment.handleBack();
                            break;
                        }
                    }
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        // Returns false for every response without calling the base handler.
        return false;
    }

}
