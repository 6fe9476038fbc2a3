/*
 * Hosts one account fragment in the window's content area, chosen by the "name" string extra, and
 * routes the back key to the visible fragment. initData maps "MyAccountFragment",
 * "WithDrawRecordFragment" or "MyBankCardFragment" to a new instance and replaces the content with
 * it. Any other name, or an empty one, adds nothing. onBackPressed relies on fragmentManager,
 * which initData sets.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.AccountManager.MyAccountFragment;
import com.brivinex.eke.activity.view.fragment.AccountManager.MyBankCardFragment;
import com.brivinex.eke.activity.view.fragment.AccountManager.WithDrawRecordFragment;
import com.fennonix.lib.manager.activity.BaseActivity;
import com.fennonix.lib.manager.view.fragment.BaseFragment;

import java.util.List;

public class AccountManageActivity extends BaseActivity<GuideAppLike> {


    private FragmentManager fragmentManager;

    @Override
    protected int getLayoutId() {
        return getLayoutResId();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        // Only forwards to setupViews, which is empty here.
        setupViews();
    }

    /**
     * Returns 0, which getLayoutId passes on as the layout id.
     */
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String name = null;
        if (intent.hasExtra("name")) {
            name = intent.getStringExtra("name");
        }
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A missing or empty name leaves the content area without a fragment.
        if (!TextUtils.isEmpty(name)) {
            switch (name) {
                case "MyAccountFragment":
                    fragmentTransaction.replace(android.R.id.content, new MyAccountFragment());
                    fragmentTransaction.commit();
                    break;
                case "WithDrawRecordFragment":
                    fragmentTransaction.replace(android.R.id.content, new WithDrawRecordFragment());
                    fragmentTransaction.commit();
                    break;
                case "MyBankCardFragment":
                    fragmentTransaction.replace(android.R.id.content, new MyBankCardFragment());
                    fragmentTransaction.commit();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void findViews() {

    }

    protected void setupViews() {

    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments=fragmentManager.getFragments();
        // With more than one fragment, the list is scanned from the last entry, and the first
        // fragment whose user-visible hint is set handles back through goBack. With one fragment
        // or none, the default back behavior runs.
        if (fragments != null && !fragments.isEmpty() && 1 < fragments.size()) {
            for (int i=fragments.size()-1;i>=0;i--) {
                // Every fragment found here is cast to BaseFragment.
                BaseFragment fragment = (BaseFragment) fragments.get(i);
                if (fragment != null &&
                    fragment.getUserVisibleHint()) {
                    fragment.goBack();
                    break;
                }
            }
        } else {
            super.onBackPressed();
        }
    }
}
