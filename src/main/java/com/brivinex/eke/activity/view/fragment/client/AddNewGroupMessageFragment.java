/*
 * Offers three ways to start a group message: choosing clients by hand, choosing by label, or
 * filtering clients. Each tile click records an analytics event and then adds the matching
 * fragment with a tag. The back image closes this fragment.
 */
package com.brivinex.eke.activity.view.fragment.client;

import android.view.LayoutInflater;
import android.view.View;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.fennonix.lib.manager.view.fragment.BaseTitleFragment;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 群发消息页面
 */
public class AddNewGroupMessageFragment extends BaseTitleFragment<GuideAppLike> {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_new_group_message;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        // The three tile containers send their clicks to onClick, which opens one fragment for
        // each tile.
        findViewById(R.id.manual_container_ll).setOnClickListener(this);
        findViewById(R.id.label_container_ll).setOnClickListener(this);
        findViewById(R.id.filter_container_ll).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The title is set in initData, so the base class is expected to have created
        // titleTextView by then.
        titleTextView.setText(R.string.add_group);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                // Closes only this fragment; fragments opened from the tiles are handled on their
                // own.
                closeFragment();

                break;
            case R.id.manual_container_ll:
                // 友盟统计
                MobclickAgent.onEvent(context.getApplicationContext(), "");
                addFragmentWithTag(new ManualSelectClientFragment(), ManualSelectClientFragment.class.getSimpleName());

                break;
            case R.id.label_container_ll:
                // 友盟统计
                MobclickAgent.onEvent(context.getApplicationContext(), "");
                addFragmentWithTag(new GroupLabelSelectFragment(), ManualSelectClientFragment.class.getSimpleName());

                break;
            case R.id.filter_container_ll:
                // 友盟统计
                MobclickAgent.onEvent(context.getApplicationContext(), "");
                addFragmentWithTag(new ClientSiftFragment(), ClientSiftFragment.class.getSimpleName());

                break;
        }
    }
}
