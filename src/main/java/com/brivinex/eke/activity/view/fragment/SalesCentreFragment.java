/*
 * Builds the salesperson's "My" page: a header with avatar, name and store, plus menu rows that
 * open other screens. initData loads the privilege codes once. initViews looks up the views, and
 * initListeners sets the title, hooks clicks, hides some rows and fills the header.
 * refreshSalesInfo re-reads the saved sales data each time it runs. It is called from
 * initListeners, from onResume once the view exists, and after the sales info or settings screens
 * return RESULT_OK under request code 1029. buildWebUrl produces the page address opened by the
 * income row.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.controller.PerformaceDataActivity;
import com.brivinex.eke.activity.controller.SalesCommentActivity;
import com.brivinex.eke.activity.controller.SalesInfoActivity;
import com.brivinex.eke.activity.controller.SettingActivity;
import com.brivinex.eke.activity.controller.SettingFragmentActivity;
import com.brivinex.eke.activity.controller.UploadFileWebViewActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.controller.business.OneMultiControlActivity;
import com.brivinex.eke.activity.controller.business.TrialOrderControlActivity;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.widget.SaleSettingMenuItemView;
import com.fennonix.lib.manager.view.fragment.BaseMultiFragment;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

/**
 * 我的Fragment: 我的信息、设置
 */
public class SalesCentreFragment extends BaseMultiFragment<GuideAppLike> implements
        View.OnClickListener {
    private TextView titleTextView;
    private ImageView settingsImageView;
    private RelativeLayout salesInfoLayout;
    private ImageView avatarImageView;
    private TextView salesNameTextView;
    private TextView storeNameTextView;
    private SaleSettingMenuItemView performanceLayout;
    private SaleSettingMenuItemView incomeLayout;
    private SaleSettingMenuItemView commentLayout;
    private SaleSettingMenuItemView privilegesLayout;
    private SaleSettingMenuItemView giftsLayout;
    private SaleSettingMenuItemView feedbackLayout;
    /**
     * Set by refreshSalesInfo and read later by the income row through buildWebUrl.
     */
    private SalesBean salesBean;
    private SaleSettingMenuItemView professionalLayout;

    /**
     * Holds privilege codes. The performance row checks it for store_performance_query.
     */
    private Set<String> functionPermissions = new HashSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale_settings;
    }

    @Override
    protected void initData() {
        // Loading only while the set is empty keeps repeated initData calls from querying the
        // privilege menus again.
        if (functionPermissions.isEmpty()) {
            PrivilegeHelper.applyPrivilegeCodes(PrivilegeHelper.getPrivilegeMenus(context), functionPermissions);
        }
    }

    @Override
    protected void initViews() {
        titleTextView = (TextView) findView(R.id.title_text_view);
        settingsImageView = (ImageView) findView(R.id.settings_image_view);
        salesInfoLayout = (RelativeLayout) findView(R.id.sales_info_layout);
        avatarImageView = (ImageView) findView(R.id.avatar_image_view);
        salesNameTextView = (TextView) findView(R.id.sales_name_text_view);
        storeNameTextView = (TextView) findView(R.id.store_name_text_view);
        performanceLayout = (SaleSettingMenuItemView) findView(R.id.performance_layout);
        incomeLayout = (SaleSettingMenuItemView) findView(R.id.income_layout);
        commentLayout = (SaleSettingMenuItemView) findView(R.id.comment_layout);
        privilegesLayout = (SaleSettingMenuItemView) findView(R.id.privileges_layout);
        giftsLayout = (SaleSettingMenuItemView) findView(R.id.gifts_layout);
        feedbackLayout = (SaleSettingMenuItemView) findView(R.id.feedback_layout);
        professionalLayout = (SaleSettingMenuItemView) findView(R.id.professional_layout);
    }

    @Override
    protected void initListeners() {
        titleTextView.setText("我的");
        settingsImageView.setVisibility(View.VISIBLE);
        settingsImageView.setImageResource(R.drawable.ic_settings_white);
        settingsImageView.setOnClickListener(this);

        salesInfoLayout.setOnClickListener(this);

        // Fills the header before the menu rows are wired, using whatever sales data is saved at
        // this point.
        refreshSalesInfo();

        performanceLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        privilegesLayout.setOnClickListener(this);
        giftsLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        // The income, gifts and feedback rows are hidden, so their onClick branches run only if
        // those views are made visible again.
        incomeLayout.setVisibility(View.GONE);  //隐藏"我的收益"
        // The professional row is shown and given a listener only when the base product id equals
        // 7. Otherwise its layout visibility is left unchanged.
        boolean isBy = app.getBaseProductId() == 7;
        if (isBy) {//显示“专业版介绍”功能
            professionalLayout.setVisibility(View.VISIBLE);
            professionalLayout.setOnClickListener(this);
        }
        giftsLayout.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.GONE);
        //隐藏我的收益
        incomeLayout.setVisibility(View.GONE);
    }

    private void refreshSalesInfo() {
        // Does nothing when no sales data is saved, so the header keeps its previous content.
        salesBean = CommonUtils.getSalesBean(context);
        if (salesBean != null) {
            if (!TextUtils.isEmpty(salesBean.getSales().getAvatar())) {
                // Requests a JPG thumbnail sized to the avatar_m_width dimension in pixels.
                String avatarUrl = CommonUtils.toJpgThumbnailUrl(salesBean.getSales().getAvatar(),
                        CommonUtils.dimenPixels(context, R.dimen.avatar_m_width));
                // The view's tag remembers the last URL loaded, so a resume with an unchanged
                // avatar does not reload the image.
                if (avatarImageView.getTag() == null || !avatarImageView.getTag().equals(avatarUrl)) {
                    avatarImageView.setTag(avatarUrl);
                    imageLoader.displayImage(avatarUrl, avatarImageView, ImageDisplayOptionEnum.AVATAR_L
                            .getImageOption());
                }
            } else {
                // A null URL lets the AVATAR_L display options show their default image in place
                // of an avatar.
                imageLoader.displayImage(null, avatarImageView, ImageDisplayOptionEnum.AVATAR_L
                        .getImageOption());
            }
            salesNameTextView.setText(salesBean.getSales().getName());
            storeNameTextView.setText(salesBean.getStore().getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both SalesInfoActivity and SettingActivity are started with 1029, so RESULT_OK from
        // either refreshes the header. Other codes and results are ignored.
        if (requestCode == 1029) {
            if (resultCode == Activity.RESULT_OK) {
                refreshSalesInfo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before the view exists. The guard avoids touching the views in that
        // case.
        if (getView() != null) {
            refreshSalesInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sales_info_layout:
                startActivityForResult(new Intent(context, SalesInfoActivity.class),
                        1029);
                break;
            case R.id.feedback_layout: {
                // Builds the chat page address from the sales id, the supplier id taken from store
                // sales, and the sales name, all appended to the query as they are.
                SalesBean salesBean = CommonUtils.getSalesBean(context);
                Sales sales = salesBean.getSales();
                String s = "https://mall.shop.example/easekf/im.html?tenantId=YOUR_TENANT_ID&salesId="
                        + app.getSalesId() + "&supplierId=" + salesBean.getStoreSales().getSupplierId() + "&salesName="
                        + sales.getName();
                Intent intent = new Intent(context, UploadFileWebViewActivity.class);
                intent.putExtra("data", s);
                startActivity(intent);
                break;
            }
            // Uses the same request code as the sales info row, so returning from settings also
            // refreshes the header.
            case R.id.settings_image_view:
                startActivityForResult(new Intent(context, SettingActivity.class),
                        1029);
                break;
            case R.id.performance_layout:   // 销售数据
                Intent intent1 = new Intent(context, PerformaceDataActivity.class);
                // Sends data_type 3 when the store_performance_query privilege is held and 1
                // otherwise.
                intent1.putExtra("data_type", functionPermissions.contains("store_performance_query") ? 3 : 1);
                startActivity(intent1);
                break;
            case R.id.income_layout:
                Intent intent2 = new Intent(context, WebViewUIActivity.class);
                intent2.putExtra("name", "NormalWebViewFragment");
                // Relies on salesBean having been set by refreshSalesInfo, because this reads the
                // field and not a fresh copy.
                String webUrl = buildWebUrl("sales/account.htm", salesBean, app.getToken());
                intent2.putExtra("data", webUrl);
                startActivity(intent2);
                break;
            case R.id.comment_layout:
                startActivity(new Intent(context, SalesCommentActivity.class));
                break;
            case R.id.privileges_layout:
                Intent intent3 = new Intent(context, SettingFragmentActivity.class);
                intent3.putExtra("name", MyPrivilegesContentFragment.class.getSimpleName());
                startActivity(intent3);
                break;
            case R.id.gifts_layout:
                // Records the analytics event before opening the invite screen.
                MobclickAgent.onEvent(context.getApplicationContext(), "sa41");
                Intent intent4 = new Intent(getActivity(), OneMultiControlActivity.class);
                // The target activity picks its fragment from the class name passed under
                // MULTI_FRAGMENT_CLASS_NAME.
                intent4.putExtra("MULTI_FRAGMENT_CLASS_NAME", InviteRegisterFragment.class.getName());
                getActivity().startActivity(intent4);

                break;
            case R.id.professional_layout://专业版介绍入口
                Intent intent5 = new Intent(context, TrialOrderControlActivity.class);
                intent5.putExtra("MULTI_FRAGMENT_CLASS_NAME", FennonixProIntroduceFragment.class.getName());
                startActivity(intent5);
                break;
            default:
                break;
        }

    }

    /**
     * 构造销售端web网页url
     *
     * @param path       网页路径，其中的[storeId]会被替换
     * @param salesBean  销售数据对象
     * @param authToken  鉴权token
     * @return 拼接了token参数的网址
     */
    public String buildWebUrl(String path, SalesBean salesBean, String authToken) {
        // Returns an empty string when path is null or empty.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(path)) {
            // 相对路径前加上商城地址
            if (!(path.contains("http:") || path.contains("www.") || path.contains("https:"))) {
                sb.append("https://mall.shop.example").append("/");
            }

            boolean isHasPara = false;

            //处理storeId
            if (path.contains("[storeId]")) {
                path = path.replace("[storeId]",String.valueOf(salesBean.getStore().getId()));
                isHasPara = true;
            }

            sb.append(path);
            if (isHasPara) {
                sb.append("&");
            }
            else{
                sb.append("?");
            }
            // For example, "sales/account.htm" with token T ends as the mall base address followed
            // by "/sales/account.htm?token=T".
            sb.append("token=").append(authToken);
        }
        return sb.toString();
    }
}
