/*
 * Hosts a single order fragment full-screen, chosen by the simple class name passed in the "name"
 * extra, as OrderListActivity does with NewOrderManagerFragment. The fragment replaces
 * android.R.id.content, so getLayoutId returns 0 and findViews and initViews do nothing. Back
 * presses are handed to a visible fragment's goBack when more than one fragment is attached, and
 * HTTP events are left to the fragments.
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
import com.brivinex.eke.activity.controller.orders.CloseOrderMemoFragment;
import com.brivinex.eke.activity.controller.orders.ConfirmOrderFragment;
import com.brivinex.eke.activity.controller.orders.InstallmentOrderFragment;
import com.brivinex.eke.activity.controller.orders.NewOrderManagerFragment;
import com.brivinex.eke.activity.controller.orders.OrderSearchFragment;
import com.fennonix.lib.manager.activity.BaseHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseFragment;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的订单主界面
 */
public class OrdersActivity extends BaseHttpEventDispatchActivity<GuideAppLike> {
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String fragmentName = null;
        if (intent.hasExtra("name")) {
            fragmentName = intent.getStringExtra("name");
        }
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A missing or unknown name commits no transaction and leaves the screen without a
        // fragment.
        if (!TextUtils.isEmpty(fragmentName)) {
            switch (fragmentName) {
                case "NewOrderManagerFragment":
                    ft.replace(android.R.id.content, new NewOrderManagerFragment());
                    ft.commit();
                    break;
                case "OrderSearchFragment":
                    ft.replace(android.R.id.content, new OrderSearchFragment());
                    ft.commit();
                    break;
                case "ConfirmOrderFragment":
                    ft.replace(android.R.id.content, new ConfirmOrderFragment());
                    ft.commit();
                    break;
                case "CloseOrderMemoFragment":
                    ft.replace(android.R.id.content, new CloseOrderMemoFragment());
                    ft.commit();
                    break;
                case "InstallmentOrderFragment":
                    ft.replace(android.R.id.content, new InstallmentOrderFragment());
                    ft.commit();
                    break;
            }
        }
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            int size = fragments.size();
            // With more than one fragment, the first visible one found from the end of the list
            // handles the press and the activity stays open; with one or none the default back
            // action runs.
            if (1 < size) {
                for (int i = size - 1; i >= 0; i--) {
                    // The cast requires every attached fragment to be a BaseFragment.
                    BaseFragment f = (BaseFragment) fragments.get(i);
                    if (f != null && f.getUserVisibleHint()) {
                        f.goBack();
                        break;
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
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Returns false for every event without consulting the base class.
        return false;
    }
}
