/*
 * Profile page for the signed-in sales user. It shows the avatar and name from the stored sales
 * record and sends taps on each menu row to another screen. initData loads that record and fills
 * permissionCodes once from the stored privilege menus. initView binds the rows, hides the income,
 * gifts and feedback rows, and shows the professional row only for base product id 7. onClick maps
 * each view id to an intent, and buildH5Url builds the web address for the income page.
 */
package com.brivinex.eke.activity.view.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.controller.PerformaceDataActivity;
import com.brivinex.eke.activity.controller.SalesCommentActivity;
import com.brivinex.eke.activity.controller.SettingActivity;
import com.brivinex.eke.activity.controller.SettingFragmentActivity;
import com.brivinex.eke.activity.controller.UploadFileWebViewActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.controller.business.OneMultiControlActivity;
import com.brivinex.eke.activity.controller.business.TrialOrderControlActivity;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.fennonix.lib.manager.view.fragment.BaseEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 我的页面
 */

public class SalesSelfFragment extends BaseEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener {
    private TextView titleView;
    private ImageView avatarView;
    private TextView usernameView;
    private LinearLayout performanceLayout;
    private LinearLayout incomeLayout;
    private LinearLayout commentLayout;
    private LinearLayout privilegesLayout;
    private LinearLayout giftsLayout;
    private LinearLayout feedbackLayout;

    /**
     * Loaded in initData; initView reads its sales part without a check, so it must be present.
     */
    private SalesBean salesBean;
    /**
     * Filled once from the privilege menus; the performance row checks it for
     * "store_performance_query".
     */
    private Set<String> permissionCodes = new HashSet<>();
    private LinearLayout professionalLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sales_self;
    }

    @Override
    protected void initData() {
        this.salesBean = CommonUtils.getSalesBean(context);

        // The set lives as long as the fragment, so the guard keeps a repeated initData from
        // filling it again.
        if (permissionCodes.isEmpty()) {
            PrivilegeHelper.applyPrivilegeCodes(PrivilegeHelper.getPrivilegeMenus(context), permissionCodes);
        }
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findView(R.id.title_text_view);
        avatarView = (ImageView) findView(R.id.avatar_image_view);
        usernameView = (TextView) findView(R.id.username_text_view);
        performanceLayout = (LinearLayout) findView(R.id.performance_layout);
        incomeLayout = (LinearLayout) findView(R.id.income_layout);
        commentLayout = (LinearLayout) findView(R.id.comment_layout);
        privilegesLayout = (LinearLayout) findView(R.id.privileges_layout);
        giftsLayout = (LinearLayout) findView(R.id.gifts_layout);
        feedbackLayout = (LinearLayout) findView(R.id.feedback_layout);
        professionalLayout = (LinearLayout) findView(R.id.professional_layout);
    }

    @Override
    protected void initView() {
        titleView.setText("我的");
        // The avatar is loaded as a thumbnail sized to the avatar dimension. The view tag holds
        // the last loaded address, so the same image is not loaded twice; with no avatar, null is
        // passed with the same display option.
        if (!TextUtils.isEmpty(salesBean.getSales().getAvatar())) {
            String url2 = CommonUtils.toJpgThumbnailUrl(salesBean.getSales().getAvatar(), CommonUtils.dimenPixels(context, R.dimen.avatar_xxl_width));
            if (avatarView.getTag() == null || !avatarView.getTag().equals(url2)) {
                avatarView.setTag(url2);
                imageLoader.displayImage(url2, avatarView, ImageDisplayOptionEnum.AVATAR_XXL.getImageOption());
            }
        } else {
            imageLoader.displayImage(null, avatarView, ImageDisplayOptionEnum.AVATAR_XXL.getImageOption());
        }
        avatarView.setOnClickListener(this);
        usernameView.setText(salesBean.getSales().getName());

        performanceLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        privilegesLayout.setOnClickListener(this);
        giftsLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        // The listeners set above stay attached, but these three rows start hidden.
        incomeLayout.setVisibility(View.GONE);
        giftsLayout.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.GONE);
        // Only base product id 7 shows and wires the professional row; for others it keeps its
        // inflated visibility.
        if (appLike.getBaseProductId() == 7) {
            professionalLayout.setVisibility(View.VISIBLE);
            professionalLayout.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.avatar_image_view:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.feedback_layout: {
                //意见反馈
                SalesBean salesBean = CommonUtils.getSalesBean(context);
                Sales sales = salesBean.getSales();
                String url = "https://store.example/easekf/im.html?tenantId=TENANT_ID&salesId="+appLike.getSalesId()+
                        "&supplierId=" + salesBean.getStoreSales().getSupplierId() +
                        "&salesName=" + sales.getName();
                Intent intent = new Intent(context, UploadFileWebViewActivity.class);
                intent.putExtra("data", url);
                startActivity(intent);
                break;
            }
            case R.id.performance_layout:
                Intent intent1 = new Intent(context, PerformaceDataActivity.class);
                // Users with the store performance privilege open data type 3, all others type 1.
                intent1.putExtra("data_type", permissionCodes.contains("store_performance_query") ? 3 : 1);
                startActivity(intent1);
                break;
            case R.id.income_layout:
                Intent intent3 = new Intent(context, WebViewUIActivity.class);
                intent3.putExtra("name", "NormalWebViewFragment");
                // A relative page path, so buildH5Url adds the service base and the token.
                String url3 = buildH5Url("sales/account.htm", salesBean, appLike.getToken());
                intent3.putExtra("data", url3);
                startActivity(intent3);
                break;
            case R.id.comment_layout:
                startActivity(new Intent(context, SalesCommentActivity.class));
                break;
            case R.id.privileges_layout:
                Intent intent5 = new Intent(context, SettingFragmentActivity.class);
                // The target screen picks the fragment to show from this simple class name.
                intent5.putExtra("name", MyPrivilegesContentFragment.class.getSimpleName());
                startActivity(intent5);
                break;
            case R.id.gifts_layout:
                Intent intent6 = new Intent(getActivity(), OneMultiControlActivity.class);
                intent6.putExtra("MULTI_FRAGMENT_CLASS_NAME", InviteRegisterFragment.class.getName());
                getActivity().startActivity(intent6);
                break;
            case R.id.professional_layout:
                Intent intent7 = new Intent(context, TrialOrderControlActivity.class);
                intent7.putExtra("MULTI_FRAGMENT_CLASS_NAME", FennonixProIntroduceFragment.class.getName());
                startActivity(intent7);
                break;
        }
    }

    /**
     * 构建跳转至移动端的h5页面url链接
     *
     * @param url 后半部链接
     * @return 可跳转页面的url
     */
    public String buildH5Url(String url, SalesBean salesBean, String token) {
        //组装地址
        StringBuilder uri = new StringBuilder();
        // An empty or null path gives an empty string.
        if (!TextUtils.isEmpty(url)) {
            //不存在，设置服务端加权域名
            if (!(url.contains("http:") || url.contains("www.") || url.contains("https:"))) {
                uri.append("https://store.example").append("/");
            }
            boolean isStoreUrl = false;
            //替换url关键字
            if (url.contains("[storeId]")) {
                url = url.replace("[storeId]", String.valueOf(salesBean.getStore().getId()));
                isStoreUrl = true;
            }

            if (isStoreUrl) {
                uri.append(url);
                uri.append("&");
            } else {
                uri.append(url);
                uri.append("?");
            }
            uri.append("token=").append(token);
        }
        return uri.toString();
    }
}
