/*
 * Static intro page for the pro edition whose only action opens ContactInfoFragment. Views are
 * found in initViews, the title and the consult button's listener are set in initListeners, and
 * initData does nothing.
 */
package com.brivinex.eke.activity.view.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.TrialOrder.ContactInfoFragment;
import com.fennonix.lib.manager.view.fragment.BaseTitleMultiFragment;
import com.cyvemex.activity.R;

/**
 * 专业版介绍页（TrialOrderControlActivity 中的页面）：介绍专业版，“立即咨询”进入联系信息页提交购买意向。
 */
public class FennonixProIntroduceFragment extends BaseTitleMultiFragment<GuideAppLike> {

    private TextView consultButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fennonix_pro_introduce;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        consultButton = (TextView) findView(R.id.consult_button);
    }

    @Override
    protected void initListeners() {
        titleTextView.setText("专业版介绍");
        consultButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back finishes the host instead of popping a page; the consult button starts
        // ContactInfoFragment through an Intent naming the fragment class.
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.consult_button:
                startFragment(new Intent(getActivity(), ContactInfoFragment.class));
                break;
            default:
                break;
        }
    }
}
