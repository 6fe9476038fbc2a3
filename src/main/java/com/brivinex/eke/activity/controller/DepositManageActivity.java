/*
 * Shows a single fragment chosen by the "name" extra inside android.R.id.content. Only
 * "DepositFragment" is recognized, so any other or missing name leaves the screen without a
 * fragment. When more than one fragment is attached, back presses go to the most recently added
 * visible BaseFragment; otherwise the default back behavior runs.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.DepositManage.DepositFragment;
import com.fennonix.lib.manager.activity.BaseActivity;
import com.fennonix.lib.manager.view.fragment.BaseFragment;

import java.util.List;

public class DepositManageActivity extends BaseActivity<GuideAppLike> {

	private FragmentManager fragmentManager;
	
	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void initView() {

		String name = null;
		Intent intent = getIntent();
		if(intent.hasExtra("name")){
			name = intent.getStringExtra("name");
		}
		
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTrasaction = fragmentManager.beginTransaction();
		if(!TextUtils.isEmpty(name)){
			switch (name) {
				case "DepositFragment":
					fragmentTrasaction.replace(android.R.id.content, new DepositFragment());
					fragmentTrasaction.commit();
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
		if(fragments != null && !fragments.isEmpty()){
			int count = fragments.size();
			if(1<count){
				// Searches from the end, so the most recently added fragment that is visible
				// receives goBack first.
				for(int i=count-1; i>=0; --i){
					// The cast assumes every attached fragment is a BaseFragment.
					BaseFragment fragment = (BaseFragment) fragments.get(i);
					if (fragment != null && fragment.getUserVisibleHint()){
						fragment.goBack();
						return;
					}
				}
			}else{
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}

}
