/*
 * Hosts one of several goods screens as a single fragment, chosen by the launching intent.
 * initData reads the "name" extra and replaces android.R.id.content with the matching fragment.
 * Some fragments are tagged with that name so they can be found by tag later, and an unknown name
 * closes the activity. The fragment manager fetched there is kept in a field and reused by
 * onBackPressed, which hands the back press to the topmost visible BaseFragment when more than one
 * fragment is attached.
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
import com.brivinex.eke.activity.controller.goods.GoodsDetailFragment;
import com.brivinex.eke.activity.controller.goods.GoodsListViewFragment;
import com.brivinex.eke.activity.controller.goods.GoodsMultiShareEditFragment;
import com.brivinex.eke.activity.controller.goods.GoodsOrderTypeFragment;
import com.brivinex.eke.activity.controller.goods.StockCountFragment;
import com.brivinex.eke.activity.controller.goods.VehicleTypeFragment;
import com.fennonix.lib.manager.activity.BaseHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseFragment;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsActivity extends BaseHttpEventDispatchActivity<GuideAppLike> {
    private static final String TAG = GoodsActivity.class.getSimpleName();
    private FragmentManager fragmentManager;

    @Override
    protected int getLayoutId() {
        // Returns 0 instead of a layout resource, because the visible content is the fragment
        // placed directly into android.R.id.content.
        return 0;
    }

    @Override
    protected void initData() {
        String fragmentName = null;

        Intent intent = getIntent();
        // Without the extra, fragmentName stays null, and a null or empty name skips the switch,
        // so no fragment is added.
        if (intent.hasExtra("name")) {
            fragmentName = intent.getStringExtra("name");
        }

        // Kept in a field because onBackPressed reads the attached fragments from this same
        // manager.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The "name" extra selects which fragment fills the content area
        if (!TextUtils.isEmpty(fragmentName)) {
            switch (fragmentName) {
                case "GoodsListViewFragment":
                    transaction.replace(android.R.id.content, new GoodsListViewFragment());
                    transaction.commit();
                    break;

                case "GoodsDetailFragment":
                    //商品详情
                    transaction.replace(android.R.id.content, new GoodsDetailFragment());
                    transaction.commit();
                    break;

                case "StockCountFragment":
                    // Passing the name as the tag means the fragment can be looked up later by the
                    // same string the intent carried.
                    transaction.replace(android.R.id.content, new StockCountFragment(),
                            fragmentName);
                    transaction.commit();
                    break;

                case "GoodsOrderTypeFragment":
                    transaction.replace(android.R.id.content, new GoodsOrderTypeFragment(),
                            fragmentName);
                    transaction.commit();
                    break;

                case "GoodsMultiShareEditFragment":
                    transaction.replace(android.R.id.content, new GoodsMultiShareEditFragment(),
                            fragmentName);
                    transaction.commit();
                    break;
                case "VehicleTypeFragment":
                    transaction.replace(android.R.id.content, new VehicleTypeFragment(),
                            fragmentName);
                    transaction.commit();
                    break;

                default:
                    // A name matching no case finishes the activity at once, and the transaction
                    // is never committed.
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setupView() {

    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null && !fragmentList.isEmpty()) {
            int count = fragmentList.size();
            // With only one attached fragment, the default back handling runs; with several, the
            // newest visible one is asked to go back instead.
            if (1 < count) {
                // Let the topmost visible fragment handle going back
                for (int i = count - 1; i >= 0; --i) {
                    // Every attached fragment is cast to BaseFragment, so each fragment this
                    // manager holds must extend it. If none reports a visible hint, the loop ends
                    // without calling super and the press is consumed.
                    BaseFragment baseFragment = (BaseFragment) fragmentList.get(i);
                    if (baseFragment != null && baseFragment.getUserVisibleHint()) {
                        baseFragment.goBack();
                        return;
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
        // Returns false for every response event and takes no action on it.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate because window features must be set before any content
        // view is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
