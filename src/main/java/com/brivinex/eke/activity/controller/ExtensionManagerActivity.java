/*
 * Shows at most one of two extension fragments, chosen by the name extra, in the window's content
 * area, and passes back presses to whichever fragment is visible.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.ExtensionApp.ExpressOrderFragment;
import com.brivinex.eke.activity.view.fragment.ExtensionApp.ExtensionCenterFragment;
import com.fennonix.lib.manager.activity.BaseActivity;
import com.fennonix.lib.manager.view.fragment.BaseFragment;

import java.util.List;

public class ExtensionManagerActivity extends BaseActivity<GuideAppLike> {
    private FragmentManager fragmentManager;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        // A missing or unrecognised name commits nothing, so the screen stays empty.
        Intent intent = getIntent();
        String fragmentTitle = null;
        if (intent.hasExtra("name")){
            fragmentTitle = intent.getStringExtra("name");
        }
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!TextUtils.isEmpty(fragmentTitle)){
            if ("ExtensionCenterFragment".equals(fragmentTitle)){
                ft.replace(android.R.id.content,new ExtensionCenterFragment());
                ft.commit();
            }else if ("ExpressOrderFragment".equals(fragmentTitle)){
                ft.replace(android.R.id.content,new ExpressOrderFragment());
                ft.commit();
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
        // With no fragments or only one, the default back handling runs.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if ((fragmentList == null) || fragmentList.isEmpty()) {
            super.onBackPressed();
            return;
        }

        int fragmentCount = fragmentList.size();
        if (1 < fragmentCount) {
            // Walks from the newest fragment to the oldest and hands the press to the first
            // visible one's goBack. Every fragment is cast to BaseFragment.
            for (int i = fragmentCount - 1; i >= 0; --i) {
                BaseFragment fragment = (BaseFragment) fragmentList.get(i);
                if (fragment != null && fragment.getUserVisibleHint()) {
                    fragment.goBack();
                    return;
                }
            }

            // When several fragments exist but none is visible, the press is consumed with no
            // effect.
            return;
        }

        // 只有一个, 则直接返回键处理
        super.onBackPressed();
    }
}
