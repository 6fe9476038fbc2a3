/*
 * Shows a fixed pickup-success page. Its only action closes the page, from either the back button
 * or the title back icon.
 */
package com.brivinex.eke.activity.view.fragment.PickUpGoods;

import android.view.View;
import android.widget.Button;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.fennonix.lib.manager.view.fragment.BaseTitleMultiFragment;
import com.cyvemex.activity.R;

public class PickGoodsSuccessFragment extends BaseTitleMultiFragment<GuideAppLike> {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pick_goods_success;
    }

    private Button backButton;

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        backButton = (Button) findView(R.id.back_button);
    }

    /**
     * Sets the title text here, since initData has nothing to load.
     */
    @Override
    protected void initListeners() {
        titleTextView.setText("提货成功");
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
            // Both back controls fall through to the same close.
            case R.id.back_button:
                finishCurrentFragment();
                break;
        }
    }
}
