/*
 * Reuses the invite-customer web page, changing only the title and loading a fixed page with the
 * login token.
 */
package com.brivinex.eke.activity.view.fragment;

/**
 * 商家福利页（设置 - 商家福利），在网页中展示面向商家的福利活动。
 */
public class FennonixSellerWelfareFragment extends InviteCustomerQrCodeFragment {

    @Override
    protected String getTitleText() {
        return "商家福利";
    }

    @Override
    protected String buildUrl(String template) {
        return "https://mall.shop.example/sales/sellerWelfare.htm?token=" + app.getToken();
    }
}
