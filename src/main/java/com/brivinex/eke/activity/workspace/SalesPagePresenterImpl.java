/*
 * Presenter for the sales screen that turns each click into the matching open call on the view. It
 * fills the view from sales data that CommonUtils reads through the view's Context. It fills a set
 * of privilege keys once. buildUrl turns possibly relative menu URLs into absolute links that
 * carry the token.
 */
package com.brivinex.eke.activity.workspace;

import android.text.TextUtils;
import android.view.View;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.model.vo.SalesBean;

import java.util.HashSet;
import java.util.Set;

public class SalesPagePresenterImpl implements SalesPageContract.SalesPagePresenter{

    private SalesPageContract.SalesPageView view;
    /**
     * Filled by PrivilegeHelper on the first loadSalesData call and returned as the same set by
     * getKnownKeys.
     */
    private Set<String> knownKeys = new HashSet<>();

    public SalesPagePresenterImpl(SalesPageContract.SalesPageView view) {
        this.view = view;
    }

    @Override
    public String buildUrl(String url, SalesBean salesBean, String token) {
        StringBuilder urlBuilder = new StringBuilder();
        // A null or empty url yields an empty string with no token.
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("http:") && !url.contains("www.") && !url.contains("https:")) {
                urlBuilder.append("https://mall.example").append("/");
            }

            boolean isTemp = false;
            if (url.contains("[storeId]")) {
                url = url.replace("[storeId]", String.valueOf(salesBean.getStore().getId()));
                isTemp = true;
            }

            urlBuilder.append(url);
            if (isTemp) {
                urlBuilder.append("&");
            } else {
                urlBuilder.append("?");
            }
            urlBuilder.append("token=").append(token);
        }

        return urlBuilder.toString();
    }

    @Override
    public void loadSalesData() {
        SalesBean salesBean = CommonUtils.getSalesBean(this.view.getContext());
        if (salesBean != null && salesBean.getSales() != null) {
            this.view.showSales(salesBean);
        }

        // Privilege codes load only while the set is empty, so later calls reuse the first result.
        if (this.knownKeys.isEmpty()) {
            PrivilegeHelper.applyPrivilegeCodes(PrivilegeHelper.getPrivilegeMenus(this.view.getContext()), this.knownKeys);
        }
    }

    @Override
    public void onSalesClick(View view) {
        this.view.openSalesPage();
    }

    @Override
    public void onGoodsClick(View view) {
        this.view.openGoodsPage();
    }

    @Override
    public void onOrderClick(View view) {
        this.view.openOrderPage();
    }

    @Override
    public void onAssignClick(View view) {
        this.view.openAssignPage();
    }

    @Override
    public void onShipmentClick(View view) {
        this.view.openShipmentPage();
    }

    @Override
    public void onRefundClick(View view) {
        this.view.openRefundPage();
    }

    @Override
    public void onQrCodeClick(View view) {
        this.view.openQrCodePage();
    }

    @Override
    public void onCouponClick(View view) {
        this.view.openCouponPage();
    }

    @Override
    public void onActivityClick(View view) {
        this.view.openActivityPage();
    }

    @Override
    public void onSalesLoaded(SalesBean salesBean) {
        this.view.refreshUi();
    }

    @Override
    public Set<String> getKnownKeys() {
        return this.knownKeys;
    }
}
