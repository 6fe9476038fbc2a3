/*
 * Hosts one client or group-message fragment, chosen by the "name" string extra, and routes the
 * back key to it. The activity has no layout of its own. initView places the fragment straight
 * into android.R.id.content and keeps the FragmentManager in a field that onBackPressed later
 * reads.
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
import com.brivinex.eke.activity.view.fragment.client.AddNewGroupMessageFragment;
import com.brivinex.eke.activity.view.fragment.client.ClientSiftFragment;
import com.brivinex.eke.activity.view.fragment.client.ClientSiftResultFragment;
import com.brivinex.eke.activity.view.fragment.group.GroupSentSuccessFragment;
import com.brivinex.eke.activity.view.fragment.group.SelectContentFragment;
import com.fennonix.lib.manager.activity.BaseActivity;
import com.fennonix.lib.manager.view.fragment.BaseFragment;

import java.util.List;

public class SaleClientsActivity extends BaseActivity<GuideAppLike> {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the base onCreate sets any content, so this
        // line has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // Zero means no layout resource; all content comes from the fragment added in initView.
        return 0;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        String findFragmentName = null;
        // A missing or empty "name" skips the switch, which leaves the transaction uncommitted and
        // the screen with no fragment.
        if (intent.hasExtra("name")) {
            findFragmentName = intent.getStringExtra("name");
        }

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!TextUtils.isEmpty(findFragmentName)) {
            switch (findFragmentName) {
                // Only this case registers a tag, so only this fragment can be found later with
                // findFragmentByTag("ClientSiftFragment").
                case "ClientSiftFragment":
                    ClientSiftFragment clientSiftFragment = new ClientSiftFragment();
                    transaction.replace(android.R.id.content, clientSiftFragment, "ClientSiftFragment");
                    transaction.commit();
                    break;
                case "ClientSiftResultFragment":
                    ClientSiftResultFragment clientSiftResultFragment = new ClientSiftResultFragment();
                    transaction.replace(android.R.id.content, clientSiftResultFragment);
                    transaction.commit();
                    break;
                case "AddNewGroupMessageFragment":
                    AddNewGroupMessageFragment addNewGroupMessageFragment = new AddNewGroupMessageFragment();
                    transaction.replace(android.R.id.content, addNewGroupMessageFragment);
                    transaction.commit();
                    break;
                case "GroupSentSuccessFragment":
                    GroupSentSuccessFragment groupSentSuccessFragment = new GroupSentSuccessFragment();
                    transaction.replace(android.R.id.content, groupSentSuccessFragment);
                    transaction.commit();
                    break;
                case "SelectContentFragment":
                    SelectContentFragment selectContentFragment = new SelectContentFragment();
                    transaction.replace(android.R.id.content, selectContentFragment);
                    transaction.commit();
                    break;
                // An unrecognised name adds nothing and commits nothing.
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
        // Relies on the fragmentManager that initView set.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            int fragmentCount = fragments.size();
            // With one fragment or none, the default back behaviour runs. With more than one, the
            // newest visible fragment handles back itself; for example, if the last two of three
            // report a visible hint, index 2 gets goBack and the scan stops.
            if (1 < fragmentCount) {
                for (int i = fragmentCount - 1; i >= 0; i--) {
                    // Each entry is cast to BaseFragment, so every fragment in the manager must be
                    // one; null entries are passed over by the check below.
                    BaseFragment currentFragment = (BaseFragment) fragments.get(i);
                    // If no fragment reports a visible hint, the key press is consumed with no
                    // action.
                    if (currentFragment != null && currentFragment.getUserVisibleHint()) {
                        currentFragment.goBack();
                        break;
                    }
                }
            }

            else {
                super.onBackPressed();
            }
        }

        else {
            super.onBackPressed();
        }
    }
}
