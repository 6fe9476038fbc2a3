/*
 * Hosts one web-view fragment, chosen by the intent's "name" extra, in the window's content area.
 * onCreate fills allowedHosts before calling showFragment, so the fragment is built with the full
 * list. Back presses go to the topmost visible fragment's handleBack instead of closing the
 * activity.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.fennonix.lib.manager.view.wbcontainer.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 按 name 参数加载对应 fragment 的 webview 页面
 */
public class WebViewUIActivity extends FragmentActivity {

    /**
     * Passed to NormalWebViewFragment.newInstance, so every entry must be added before
     * showFragment runs.
     */
    protected ArrayList<String> allowedHosts = new ArrayList<>();
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        allowedHosts.add("https://mall.store.example");
        allowedHosts.add("shop-one.example");
        allowedHosts.add("shop-two.example");

        showFragment();
    }

    /**
     * 显示fragment
     */
    protected void showFragment() {
        Intent intent = getIntent();
        String name = null;
        if (intent.hasExtra("name")) {
            name = intent.getStringExtra("name");
        }

        // Assigned before the name check, so onBackPressed can use it even when no fragment is
        // shown.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A missing or empty name leaves the activity open with no fragment; an unknown name
        // closes it without committing.
        if (!TextUtils.isEmpty(name)) {
            switch (name) {
                case "NormalWebViewFragment":
                    fragmentTransaction.replace(android.R.id.content, NormalWebViewFragment.newInstance
                            (allowedHosts));
                    break;
                default:
                    finish();
                    return;
            }
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            // Walks from the last-added fragment down, so the topmost visible one handles back; if
            // none is visible, the press is ignored.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                WebViewFragment fragment = (WebViewFragment) fragments.get(i);
                if (fragment != null && fragment.getUserVisibleHint()) {
                    fragment.handleBack();
                    break;
                }
            }
        } else {
            // The activity closes on back only when it holds no fragments.
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

}
