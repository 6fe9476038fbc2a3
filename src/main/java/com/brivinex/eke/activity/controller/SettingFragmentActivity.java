/*
 * Hosts one fragment, chosen by the "name" extra, in the window's content view with no title bar.
 * initData reads the extra and, for four known names, replaces android.R.id.content with a new
 * instance; InviteSaleQRCodeFragment is added without a tag, while the other three are tagged with
 * their name. "EaseChatFragment", unknown names and a missing or empty extra add nothing. HTTP
 * response events are consumed by returning true.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.InviteCustomerQrCodeFragment;
import com.brivinex.eke.activity.view.fragment.InviteSaleQRCodeFragment;
import com.brivinex.eke.activity.view.fragment.MyPrivilegesContentFragment;
import com.brivinex.eke.activity.view.fragment.FennonixSellerWelfareFragment;
import com.fennonix.lib.manager.activity.BaseEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingFragmentActivity extends BaseEventDispatchActivity<GuideAppLike> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // No layout of its own; the fragment placed in android.R.id.content provides the screen.
        return 0;
    }


    @Override
    protected void initData() {
        String name = null;
        Intent intent = getIntent();
        if (intent.hasExtra("name")) {
            name = intent.getStringExtra("name");
        }
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // With no usable name, the transaction is begun but never committed, so the activity stays
        // blank.
        if (!TextUtils.isEmpty(name)) {
            switch (name) {
                case "InviteSaleQRCodeFragment":
                    transaction.replace(android.R.id.content, new InviteSaleQRCodeFragment());
                    transaction.commit();
                    break;
                case "InviteCustomerQrCodeFragment":
                    transaction.replace(android.R.id.content, new InviteCustomerQrCodeFragment(), name);
                    transaction.commit();
                    break;
                case "FennonixSellerWelfareFragment":
                    transaction.replace(android.R.id.content, new FennonixSellerWelfareFragment(), name);
                    transaction.commit();
                    break;
                case "MyPrivilegesContentFragment":
                    transaction.replace(android.R.id.content, new MyPrivilegesContentFragment(), name);
                    transaction.commit();
                    break;
                case "EaseChatFragment":
                    break;
            }
        }

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {

    }



    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Claims every HTTP response event without acting on it.
        return true;
    }

}
