/*
 * Hosts a pager of performance pages with a tab indicator and lets other screens choose which tab
 * opens through the quota_index_flag preference. When it first sets up, and again when it becomes
 * visible or refresh is called, applyQuotaIndexFlag reads that flag, asks every attached child
 * page to reload, moves to the requested tab and clears the flag. A click on the right icon opens
 * the customer chat screen. A click on the role text rewrites the stored login role and announces
 * the change with a local broadcast.
 */
package com.brivinex.eke.activity.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.adapter.PerformancePagerAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.view.widget.vpi.TabPageIndicator;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.view.fragment.BaseMultiFragment;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SalesStoreFragment extends BaseMultiFragment<GuideAppLike> implements View.OnClickListener {

    private TextView roleTextView;
    private ImageView rightImageView;
    private ViewPager storeViewPager;
    private TabPageIndicator tabPageIndicator;

    /**
     * Obtained in initData and used only by switchLoginRole, which returns early while it is still
     * null.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sales_store;
    }

    @Override
    protected void initData() {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected void initViews() {
        roleTextView = findView(R.id.role_text_view);
        rightImageView = findView(R.id.right_image_view);
        storeViewPager = findView(R.id.store_view_pager);
        tabPageIndicator = findView(R.id.tab_page_indicator);
    }

    @Override
    protected void initListeners() {
        roleTextView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);
        rightImageView.setOnClickListener(this);

        // The pages live in the child fragment manager, which is where applyQuotaIndexFlag later
        // looks for them.
        PerformancePagerAdapter adapter = new PerformancePagerAdapter(context, getChildFragmentManager());
        storeViewPager.setAdapter(adapter);
        tabPageIndicator.setViewPager(storeViewPager);

        storeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MobclickAgent.onEvent(context.getApplicationContext(), "sa04");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Applies any pending tab request during setup; if no child page is attached yet, the flag
        // stays set and a later visibility change or refresh call applies it.
        applyQuotaIndexFlag();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only once the view exists, because the pager and indicator fields are assigned in
        // initViews and the visibility hint can arrive before that.
        if (getView() != null && isVisibleToUser) {
            applyQuotaIndexFlag();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_image_view:
                MobclickAgent.onEvent(context.getApplicationContext(), "sa03");

                Intent intent = new Intent(context, ChatCustomerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 8);
                bundle.putSerializable("customer_info", CommonUtils.createDefaultCustomerVo(context));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.role_text_view:
                MobclickAgent.onEvent(context.getApplicationContext(), "sa05");
                switchLoginRole();
                break;
        }
    }

    /**
     * Does nothing unless the more_login_role preference is true, the base product id is not 7 and
     * the broadcast manager exists. Otherwise it writes 5 to current_login_role when
     * current_login_role_issales_manager holds 5, and 1 for any other stored value. It then sends
     * the switch_login_role action through the local broadcast manager so in-process receivers can
     * react to the new role.
     */
    private void switchLoginRole() {
        if (!PreferenceUtils.getBooleanPref(context, "more_login_role", false)) return;
        if (app.getBaseProductId() == 7) return;
        if (broadcastManager == null) return;

        if (PreferenceUtils.getIntPref(context, "current_login_role_issales_manager") == 5) {
            PreferenceUtils.saveIntPref(context, "current_login_role", 5);
        } else {
            PreferenceUtils.saveIntPref(context, "current_login_role", 1);
        }

        Intent intent = new Intent();
        intent.setAction("com.fennonix.guide.switch_login_role");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * 已在本页时由首页调用：按刚写入的 quota_index_flag 刷新各子页并切换标签。
     */
    public void refresh() {
        applyQuotaIndexFlag();
    }

    /**
     * Only flag values 1 and 2 do anything: 1 selects tab 0 and 2 selects tab 1, and any other
     * value, including the 0 written after a handled request, is ignored. Each attached child page
     * of a known type reloads, the pager and indicator move to the tab, and the flag is reset so
     * the request is applied once.
     */
    public void applyQuotaIndexFlag() {
        int index = PreferenceUtils.getIntPref(context, "quota_index_flag");
        if (index == 1 || index == 2) {
            int selectedIndex = index == 1 ? 0 : 1;
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof StoreTargetFragment) {
                        ((StoreTargetFragment) fragment).reloadFromTop();
                    } else if (fragment instanceof SalesTargetFragment) {
                        ((SalesTargetFragment) fragment).refreshData();
                    } else if (fragment instanceof StoreMemberReturnFragment) {
                        ((StoreMemberReturnFragment) fragment).refreshList();
                    } else if (fragment instanceof SalesMemberReturnFragment) {
                        ((SalesMemberReturnFragment) fragment).refreshData();
                    }
                }

                storeViewPager.setCurrentItem(selectedIndex);
                tabPageIndicator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabPageIndicator.setCurrentItem(selectedIndex);
                    }
                }, 50);

                PreferenceUtils.saveIntPref(context, "quota_index_flag", 0);
            }
        }
    }

}
