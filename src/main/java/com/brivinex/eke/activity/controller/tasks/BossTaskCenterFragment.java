/*
 * Hosts two task list pages in a ViewPager under sliding tabs, plus a button that opens the
 * add-task page for a result. The titles array sets the page count, so it is loaded before the
 * adapter is attached. Page 0 is cached in listFragment so activity results can be forwarded to
 * it. A local broadcast receiver is registered in onCreate and removed in onDestroy; it takes the
 * count sent by the status-1 list page and appends it to the first tab's title.
 */
package com.brivinex.eke.activity.controller.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 任务中心Fragment，按任务状态分标签页展示任务列表
 */
public class BossTaskCenterFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private TaskPagerAdapter pagerAdapter;
    /**
     * Tab titles from the string array. Its length is the page count, and entry 0 gets the count
     * suffix.
     */
    private String[] titles = null;
    private static final int REQUEST_CODE_ADD_TASK = 2;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The page 0 list, kept so activity results can be forwarded to it. The page 1 list is created
     * by the adapter and not stored here.
     */
    private BossTaskListFragment listFragment;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_boss_task_center;
	}

	@Override
	protected void initView(LayoutInflater inflater) {
        // Must be loaded before setupViewPager, because the adapter's getCount and getPageTitle
        // read this array.
        titles = getResources().getStringArray(R.array.boss_task_center_title);
        tabLayout = (SlidingTabLayout) findView(R.id.sliding_tabs);
        viewPager = (ViewPager) findView(R.id.content_view_pager);
        setupViewPager();
		
		((TextView)rootView.findViewById(R.id.title_text_view)).setText(R.string.task_center);
        findView(R.id.push_task_tv).setOnClickListener(this);

        // 角色 5 不能发布任务
        int roleId = PreferenceUtils.getInt(context, "current_login_role_detail");
        if(roleId == 5){
            findView(R.id.push_task_tv).setVisibility(View.GONE);
        }else {
            findView(R.id.push_task_tv).setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered in onCreate and unregistered in onDestroy, so count updates are heard for the
		// whole fragment lifetime, not just while the view exists.
		registerCountReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.back_image_view: {
                goBack();
                break;
            }
            case R.id.push_task_tv:{
                // Reuses the hosting activity's own Intent, so the add_or_edit flag stays set on
                // it after this call. The result returns under REQUEST_CODE_ADD_TASK through
                // dispatchActivityResult.
                Intent intent = activity.getIntent();
                BossAddOrEditTaskFragment bossAddOrEditTaskFragment = new BossAddOrEditTaskFragment();
                intent.putExtra("add_or_edit", true);
                startFragmentForResult(intent, REQUEST_CODE_ADD_TASK, bossAddOrEditTaskFragment);
                break;
            }
		}
	}


    private void setupViewPager() {
        pagerAdapter = new TaskPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabStripColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.red);
            }

            @Override
            public int getDividerColor(int position) {
                // 0 as an ARGB color int is fully transparent, so no divider is visible between
                // tabs.
                return 0;
            }
        });
        //设置textView的ID
        tabLayout.setTabViewIds(R.layout.normal_list_tab_view, R.id.order_tab_content);

        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCountReceiver();
    }

    @Override
    public void goBack() {
        // Pops every back-stack entry down to and including the one tagged with this class's
        // simple name, then finishes the host activity so the whole page closes.
        getActivity().getSupportFragmentManager().popBackStackImmediate(
                BossTaskCenterFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getActivity().finish();


    }


    public class TaskPagerAdapter extends FragmentPagerAdapter {

        public TaskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are handled: page 0 lists status 1 and page 1 lists status 2.
            // Position 0 reuses the cached listFragment so results forwarded later reach the
            // instance that is on screen.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (listFragment == null) {
                        listFragment = BossTaskListFragment.newInstance(1);
                    }
                    fragment = listFragment;
                    break;
                case 1:
                    fragment = BossTaskListFragment.newInstance(2);
                    break;
            }


            return fragment;

        }

        @Override
        public int getCount() {
            // The page count follows the title array, so the array length and the cases in getItem
            // must agree.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];

        }
    }


    private BroadcastReceiver countUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The title is rebuilt from titles[0] on every update, so a new count replaces the old
            // one instead of stacking. For example, a count of 3 yields titles[0], then three
            // spaces, then 3.
            if ("com.fennonix.guide.task_center_count_update".equals(intent.getAction())) {
                if (intent.hasExtra("data")) {
                    int count = intent.getIntExtra("data", 0);
                    tabLayout.setTabTitle(0, titles[0] + "   " + count);
                }
            }
        }
    };

    private void registerCountReceiver() {
        // Created once. unregisterCountReceiver uses its non-null value as the sign that a
        // registration took place.
        if(localBroadcastManager == null){
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.task_center_count_update");
        localBroadcastManager.registerReceiver(countUpdateReceiver, filter);
    }

    private void unregisterCountReceiver() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(countUpdateReceiver);
        }
    }

    /**
     * Forwards results only to the cached first page, which reloads from page 0. The second page
     * does not receive them.
     */
    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        if (listFragment != null) {
            listFragment.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(sticky = false, priority = 0, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventAction) {
        // Adds no handling of its own. Any event the base class does not consume is reported as
        // not consumed.
        if (super.onReceiveHttpResponseEvent(eventAction)) {
            return true;
        }

        return false;
    }
}
