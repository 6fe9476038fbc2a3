/*
 * Shows the current store's logo, name, address, phone, business hours and introduction, all read
 * from the sales record returned by CommonUtils.getSalesBean. initView loads that record, initData
 * finds the views and makes the back icon finish the screen, and initListener fills the views, so
 * it relies on both earlier steps having run. Nothing is requested from the network; with no
 * record the views keep their layout contents.
 */
package com.brivinex.eke.activity.controller.HomePage.StoreInfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.Store;
import com.fennonix.lib.manager.activity.BaseActivity;
import com.cyvemex.activity.R;

/**
 * 门店信息
 */
public class StoreInfoActivity extends BaseActivity<GuideAppLike> {
    private ImageView backImageView, avatarImageView;
    private TextView storeNameView, addressView, phoneView,
            businessTimeView, describeView;
    /**
     * Read once in initView; when null, initListener fills nothing.
     */
    private SalesBean salesBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_store_info;
    }

    @Override
    protected void initView() {
        salesBean = CommonUtils.getSalesBean(mContext);
    }

    @Override
    protected void initData() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        avatarImageView = (ImageView) findViewById(R.id.avatar_image_view);
        storeNameView = (TextView) findViewById(R.id.store_name_info_tv);
        addressView = (TextView) findViewById(R.id.store_address_tv);
        phoneView = (TextView) findViewById(R.id.store_phone_tv);
        businessTimeView = (TextView) findViewById(R.id.store_business_time_tv);
        describeView = (TextView) findViewById(R.id.store_describe_tv);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListener() {
        if (salesBean != null) {
            Store store = salesBean.getStore();
            if (!TextUtils.isEmpty(store.getLogo())) {
                String url = CommonUtils.toJpgThumbnailUrl(store.getLogo(), CommonUtils.dimenPixels(mContext, R.dimen.avatar_m_width));
                // The URL is kept in the view's tag so an unchanged logo is not loaded again when
                // this runs a second time.
                if (avatarImageView.getTag() == null || !avatarImageView.getTag().equals(url)) {
                    avatarImageView.setTag(url);
                    mImageLoader.displayImage(url, avatarImageView, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
                }
            } else {
                // With no logo a null address is passed, leaving the AVATAR_L display options to
                // decide what the empty avatar shows.
                mImageLoader.displayImage(null, avatarImageView, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
            }
            storeNameView.setText(CommonUtils.nullToEmpty(store.getName()));
            // Province, city and district share the first line separated by spaces and the
            // detailed address goes on the second; missing parts become empty strings, so a
            // missing city leaves two adjacent spaces.
            addressView.setText(CommonUtils.nullToEmpty(store.getProvince()) + " " + CommonUtils.nullToEmpty(store.getCity()) + " " + CommonUtils.nullToEmpty(store.getDistrict()) + " " + "\n" + CommonUtils.nullToEmpty(store.getDetail()));
            phoneView.setText(CommonUtils.nullToEmpty(store.getPhone()));
            businessTimeView.setText(CommonUtils.nullToEmpty(store.getBusinessHours()));
            describeView.setText(CommonUtils.nullToEmpty(store.getIntro()));
        }
    }

}
